package com.soltador.logomaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soltador.logomaker.components.GradientTextView;
import com.soltador.logomaker.dialogs.ColorPickerDialog;
import com.soltador.logomaker.fragments.ColorPickerFragment;
import com.soltador.logomaker.fragments.ImageSearchFragment;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.BgImageVO;

/**
 * Picks the logo background on two pages: a colour page (ColorPickerFragment, with its transparent
 * choice) and an image page (ImageSearchFragment). Done returns RESULT_OK to EditActivity: on the
 * image page with an edited image, "type" "background_image" and the BgImageVO, whose bitmap is
 * first saved into the background folder; otherwise "type" (the one it was started with), "color"
 * and "isTransperant" once a colour or transparency was picked, or empty extras when nothing was.
 */
public class BackgroundActivity extends AppBaseActivity implements View.OnClickListener, ColorPickerFragment.OnButtonClicked {

    /** Extra key under which EditActivity reads the picked image. */
    private static final String BG_IMAGE_KEY = "com.soltador.logomaker.vo.BgImageVO";
    private static final int PAGE_IMAGE = 1;

    @BindView(R.id.bg_tool_bar)
    Toolbar mToolBar;
    @BindView(R.id.back_btn)
    ImageButton mBtnBack;
    @BindView(R.id.done_color)
    GradientTextView mBtnDone;
    @BindView(R.id.viewPager_color_image)
    ViewPager mViewPager;
    @BindView(R.id.tabLayout_color_image)
    TabLayout mTabLayout;

    private Unbinder mUnbinder;
    private ColorPickerDialog.Type mType;
    private ImageSearchFragment mImageSearchFragment;
    private int mColor;
    private boolean mIsTransparent;
    /** Set by the first colour or transparency the colour page reports. */
    private boolean mIsColorPicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        mUnbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // EditActivity sends "background"; the same type goes back with the colour.
        mType = ColorPickerDialog.Type.getFromString(getIntent().getStringExtra("type"));

        mBtnBack.setOnClickListener(this);
        mBtnDone.setOnClickListener(this);
        mViewPager.setAdapter(new BackgroundPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            LogoUtils.btnClicked(this);
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.done_color) {
            LogoUtils.btnClicked(this);
            Intent result = new Intent();
            if (mViewPager.getCurrentItem() == PAGE_IMAGE && mImageSearchFragment != null
                    && mImageSearchFragment.isImageEditIsActive()) {
                BgImageVO vo = mImageSearchFragment.getImageData();
                // The bitmap does not travel in the parcel: EditActivity loads the image by its file name
                // from the background folder.
                LogoUtils.saveBackgroundImage(this, vo.getBitmap(), vo.getFileName(), LogoUtils.JPG);
                result.putExtra("type", ColorPickerDialog.Type.BACKGROUND_IMAGE.getName());
                result.putExtra(BG_IMAGE_KEY, vo);
            } else if (mIsColorPicked) {
                result.putExtra("type", mType.getName());
                result.putExtra("color", mColor);
                result.putExtra("isTransperant", mIsTransparent);
            } else {
                // Empty extras tell EditActivity that nothing was picked.
                result.putExtras(new Bundle());
            }
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void OnCustomColor(int color, ColorPickerDialog.Type type) {
        // The colour page reports a colour only while its pickers are enabled, i.e. not transparent.
        mColor = color;
        mIsTransparent = false;
        mIsColorPicked = true;
    }

    @Override
    public void OnTransparent(boolean isEnabled) {
        mIsTransparent = isEnabled;
        mIsColorPicked = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mUnbinder.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The colour page and the image-search page, titled in the tab bar. */
    private class BackgroundPagerAdapter extends FragmentPagerAdapter {

        BackgroundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == PAGE_IMAGE) {
                return new ImageSearchFragment();
            }
            ColorPickerFragment fragment = new ColorPickerFragment();
            Bundle args = new Bundle();
            args.putSerializable("key", mType);
            fragment.setArguments(args);
            return fragment;
        }

        /** Keeps the image page, whether made now or restored by the fragment manager. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof ImageSearchFragment) {
                mImageSearchFragment = (ImageSearchFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == PAGE_IMAGE ? R.string.background_tab_image : R.string.background_tab_color);
        }
    }
}
