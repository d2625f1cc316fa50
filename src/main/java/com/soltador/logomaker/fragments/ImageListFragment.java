/*
 * Shows shape images in a swipeable pager with Free and Premium pages, plus a bottom-sheet search
 * bar whose results fill a separate grid. Typing in the search field is debounced by 200 ms and
 * then queried through LogoDAO into mSearchList. A click on any image goes through onImageClick,
 * which either hands the shape to the listener (downloading it first if needed) or opens a
 * purchase prompt. The static AppConstants flags drive this unlocking and also decide whether ads
 * are shown on each resume or cleared by onPurchaseSuccess. setData must run before
 * onActivityCreated for the selected page to take effect.
 */
package com.soltador.logomaker.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.soltador.admediation.AdMobNativeBanner;
import com.soltador.ads.AdManager;
import com.soltador.common.util.Logger;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.adapters.ImageGridAdapter;
import com.soltador.logomaker.adapters.ImagePageAdapter;
import com.soltador.logomaker.components.GradientTextView;
import com.soltador.logomaker.db.LogoDAO;
import com.soltador.logomaker.dialogs.IapDialog;
import com.soltador.logomaker.util.DownloadResourceImages;
import com.soltador.logomaker.util.FirebaseActionListener;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.ShapeVO;

import java.util.ArrayList;

/**
 * Receives tab callbacks and the image clicks and dialog requests of both the page adapter and the
 * search adapter.
 */
public class ImageListFragment extends Fragment implements TabLayout.OnTabSelectedListener, ImageGridAdapter.OnImageClickListener {

    /**
     * Used as the category of the placeholder entries that give the pager its pages.
     */
    public static final String FREE_TAB = "Free";
    public static final String PREMIUM_TAB = "Premium";


    /**
     * These views exist only between onCreateView and onDestroyView; unbind sets them back to
     * null.
     */
    @BindView(R.id.category_tab_layout) TabLayout mTabLayout;
    @BindView(R.id.view_pager) ViewPager mViewPager;
    @BindView(R.id.action_back) ImageButton mActionBack;
    @BindView(R.id.search_title_text) GradientTextView mTitleText;
    @BindView(R.id.search_edittext) EditText mSearchEditText;
    @BindView(R.id.action_search) ImageButton mActionSearch;
    @BindView(R.id.bottom_sheet_search_bar) LinearLayout mBottomSheetSearchActionBar;

    @BindView(R.id.image_grid) RecyclerView mSearchRecyclerView;
    @BindView(R.id.adContainer) RelativeLayout mAdContainer;
    @BindView(R.id.pro_pack_info_container) LinearLayout mProPackInfoContainer;


    ImagePageAdapter mImagePageAdapter;
    ImageGridAdapter mImageSearchAdapter;
    private ControlsListener mListener;
    /**
     * Holds one placeholder entry per page and is passed directly to ImagePageAdapter.
     */
    private ArrayList<ShapeVO> mAllCategory = new ArrayList<>();
    /**
     * Shared with mImageSearchAdapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    ArrayList<ShapeVO> mSearchList = new ArrayList<>();
    /**
     * Read only in onActivityCreated, where it picks the pager page: 0 is Free, 1 is Premium.
     */
    private int mSelectedIndex;
    private Unbinder unbinder;
    BottomSheetBehavior bottomSheetBehavior;

    public ImageListFragment() {
    }

    public void setListener(ControlsListener listener) {
        this.mListener = listener;
    }

    /**
     * A null list leaves mAllCategory unchanged, but the index is always stored.
     */
    public void setData(ArrayList<ShapeVO> list, int selectedIndex){
        if (list!=null){
            mAllCategory.clear();
            mAllCategory.addAll(list);
        }
        mSelectedIndex = selectedIndex;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        mTitleText.setVisibility(View.VISIBLE);
        mSearchEditText.setVisibility(View.GONE);

        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetSearchActionBar);
        // Any state other than expanded, including dragging and settling, shows the title and
        // hides the keypad.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    mTitleText.setVisibility(View.GONE);
                    mSearchEditText.setVisibility(View.VISIBLE);
                    mSearchEditText.requestFocus();
                } else {
                    mTitleText.setVisibility(View.VISIBLE);
                    mSearchEditText.setVisibility(View.GONE);
                    LogoUtils.hideKeyPad(getActivity(), mSearchEditText);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Added once per created view; the watcher object itself lives as long as the fragment.
        mSearchEditText.addTextChangedListener(textWatcher);

        // Only warns the user; the screen still loads.
        if (!LogoUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.unable_to_connect_internet, Toast.LENGTH_SHORT).show();
        }
        if (AppConstants.isShapesUnlocked || AppConstants.isSubscribed) {
            mProPackInfoContainer.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Debounces input so the database is queried once per typing pause instead of once per
     * keystroke.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        final Runnable workRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the current field text rather than the CharSequence from the callback, so
                // the search always uses the latest input; once the view is gone there is none.
                if (mSearchEditText == null) {
                    return;
                }
                onSearchTextChanged(mSearchEditText.getText().toString());
            }
        };

        final Handler handler = new Handler();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: typing 'a' posts the search for 200 ms later; typing 'b' 100 ms after that
            // cancels it and reposts, so a single search runs with "ab" 300 ms after the first
            // key.
            handler.removeCallbacks(workRunnable);
            handler.postDelayed(workRunnable, 200L /*delay*/);
        }



        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Both inserts use index 0, so Free ends up before Premium and the list reads [Free,
        // Premium].
        mAllCategory.clear();

        ShapeVO firstPremium = new ShapeVO();
        firstPremium.setCategory(PREMIUM_TAB);
        mAllCategory.add(0, firstPremium);
        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setText(PREMIUM_TAB);
        mTabLayout.addTab(tab);

        ShapeVO firstFreeVO = new ShapeVO();
        firstFreeVO.setCategory(FREE_TAB);
        mAllCategory.add(0, firstFreeVO);
        tab = mTabLayout.newTab();
        tab.setText(FREE_TAB);
        mTabLayout.addTab(tab);
        mTabLayout.addOnTabSelectedListener(this);

        mImagePageAdapter = new ImagePageAdapter(getActivity(), mAllCategory, this);
        mViewPager.setAdapter(mImagePageAdapter);
        // Set before setupWithViewPager so the tab selection follows this starting page.
        mViewPager.setCurrentItem(mSelectedIndex);
        mTabLayout.setupWithViewPager(mViewPager);

        // Uses one more column than AppManager.getSpan(); for example, a span of 3 gives a
        // 4-column search grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), AppManager.getSpan() + 1);
        mSearchRecyclerView.setLayoutManager(gridLayoutManager);
        mImageSearchAdapter = new ImageGridAdapter(getActivity(), mSearchList, this);
        mSearchRecyclerView.setAdapter(mImageSearchAdapter);
        mImageSearchAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so a purchase made elsewhere removes the ad the next time the
        // screen shows.
        showAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        AdMobNativeBanner.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, which the search runnable's null check relies on.
        unbinder.unbind();
    }

    @OnClick({R.id.action_back, R.id.action_search, R.id.search_title_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                // Back first collapses an open search bar, and only leaves the screen when the bar
                // is already collapsed.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }else if (mListener!=null){
                    mListener.onBackClicked();
                }
                break;
            case R.id.action_search:
            case R.id.search_title_text:
                // Tapping the search icon or the title toggles the bar open or closed.
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    mSearchEditText.requestFocus();
                    LogoUtils.showKeyPad(getActivity(), mSearchEditText);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    LogoUtils.hideKeyPad(getActivity(), mSearchEditText);
                }
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * A shape is usable when shapes are unlocked, the user is subscribed, or the shape is free;
     * any other shape opens the premium dialog.
     */
    @Override
    public void onImageClick(final ShapeVO shapeVO) {
        if (shapeVO == null) {
            return;
        }

        if (AppConstants.isShapesUnlocked || AppConstants.isSubscribed || shapeVO.isFree) {
            // A file already on disk is used at once; otherwise the shape is fetched when the
            // network is up.
            if (shapeVO.getFile(getActivity()).exists() && mListener != null) {
                mListener.onAddIconClicked(shapeVO);
            } else {
                if (LogoUtils.isNetworkAvailable(getActivity())) {
                    ArrayList<ShapeVO> list = new ArrayList<>();
                    list.add(shapeVO);
                    // Downloads a one-item list, and on completion passes the same shape to the
                    // listener.
                    new DownloadResourceImages().getResource(getActivity(), list, new FirebaseActionListener() {
                        @Override
                        public void onComplete(String data) {
                            super.onComplete(data);
                            if (mListener != null) {
                                mListener.onAddIconClicked(shapeVO);
                            }
                        }
                    });

                } else {
                    Toast.makeText(getActivity(), R.string.unable_to_connect_internet, Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            showPremiumDialog(shapeVO);
        }
    }

    /**
     * Lets adapter items open the purchase dialog directly, without the premium message first.
     */
    @Override
    public void showIapDialog() {
        new IapDialog(getActivity()).show();
    }

    /**
     * Records a tap event; OK opens the purchase dialog and closes this one.
     */
    protected void showPremiumDialog(final ShapeVO shapeVO){
        LogoUtils.trackEvent("TapOnPremium");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.premium_dialog_msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new IapDialog(getActivity()).show();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Empty text just clears the grid; for example, "star" replaces the grid contents with
     * whatever LogoDAO.getSearch returns for "star".
     */
    public void onSearchTextChanged(String text) {
        mSearchList.clear();
        if (!TextUtils.isEmpty(text)) {
            LogoDAO dao = LogoDAO.getInstace(getActivity());
            mSearchList.addAll(dao.getSearch(getActivity(), text));
        }
        mImageSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Each resume reaches one of three outcomes: the ad is cleared for users who paid, nothing
     * happens while AdManager is uninitialised, or an ad is shown.
     */
    protected void showAd() {
        try {
            if (AppConstants.isAdFree || AppConstants.isShapesUnlocked || AppConstants.isSubscribed) {
                mAdContainer.removeAllViews();
                mAdContainer.setVisibility(View.GONE);
                AdMobNativeBanner.onDestroy();
                return;
            }
            // Returns without touching the container, so the next onResume tries again.
            if (!AdManager.isInitialized()) {
                return;
            }
            int adType = AdManager.getAdType(getActivity());
            // Type 0 shows a banner; any other value shows a native banner.
            switch (adType) {
                case 0:
                    AdManager.showBannerAd(getActivity(), mAdContainer);
                    break;

                default:
                    AdMobNativeBanner.showNativeBanner(getActivity(), mAdContainer);
                    break;
            }
        } catch (Exception e) {
            Logger.print(e);
        }
    }

    /**
     * Applies a purchase at once: the ad is removed and both adapters redraw so locked items show
     * as unlocked.
     */
    public void onPurchaseSuccess() {

        try {
            if (AppConstants.isAdFree || AppConstants.isShapesUnlocked || AppConstants.isSubscribed) {
                mAdContainer.removeAllViews();
                mAdContainer.setVisibility(View.GONE);
                AdMobNativeBanner.onDestroy();
                if (mImagePageAdapter !=null) {
                    mImagePageAdapter.notifyDataSetChanged();
                    mImagePageAdapter.refreshView();
                }
                if (mImageSearchAdapter !=null) {
                    mImageSearchAdapter.notifyDataSetChanged();
                }
                // Ad-free alone keeps the pro pack info visible; it is hidden only when shapes are
                // unlocked or the user is subscribed.
                if (AppConstants.isShapesUnlocked || AppConstants.isSubscribed) {
                    mProPackInfoContainer.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
