/*
 * Shows one saved logo through a LogoViewFragment declared in the layout and reacts to its edit,
 * delete and close callbacks. onCreate reads the logo from AppManager's shared data and the
 * fragment mode from the TYPE extra, defaulting to GALLERY. Editing hands the same logo back
 * through AppManager, starts EditActivity with this screen's extras and closes this screen.
 * Deleting removes the logo's icon and data files but leaves the screen open.
 */
package com.soltador.logomaker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soltador.common.util.FontManager;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.fragments.LogoViewFragment;
import com.soltador.logomaker.vo.LogoVO;

import java.io.File;

public class LogoViewActivity extends AppBaseActivity implements View.OnClickListener, LogoViewFragment.LogoViewListener {

    @BindView(R.id.back_btn)
    ImageButton btnBack;
    FragmentType type;
    Unbinder mUnbinder;

    private LogoVO viewLogoVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_promate);
        // Binding must follow setContentView, since it looks up btnBack in the inflated layout;
        // the returned Unbinder is released in onDestroy.
        mUnbinder = ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        btnBack.setOnClickListener(this);

        LogoViewFragment viewFragment;

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setTypeface(FontManager.PROXIMA_NOVA_REGULAR);

        Intent initialIntent = getIntent();

        if (initialIntent.hasExtra("TYPE")) {
            // The default 4 applies only when TYPE is present but not stored as an int.
            int code = initialIntent.getIntExtra("TYPE", 4);
            type = FragmentType.gerFromCode(code);
        } else {
            type = FragmentType.GALLERY;
        }

        viewLogoVo = AppManager.getData();
        // The fragment must exist under this id, or the next line fails.
        viewFragment = (LogoViewFragment) getSupportFragmentManager().findFragmentById(R.id.logo_view_fragment);
        viewFragment.setListener(this);
        viewFragment.setData(type);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so any click closes the screen.
        finish();
    }

    @Override
    public void onEditClicked() {
        // Restores the logo to AppManager's shared slot before EditActivity starts; the intent
        // itself carries only this screen's extras.
        AppManager.setData(viewLogoVo);

        Intent editIntent = new Intent(this, EditActivity.class);
        // Copies the launching intent's extras, if it had any.
        editIntent.putExtras(getIntent());
        startActivity(editIntent);
        finish();
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDeleteClicked() {
        if (viewLogoVo != null) {
            File iconFile = new File(viewLogoVo.iconPath);
            // File.delete results are ignored, so a file that cannot be removed raises no error.
            iconFile.delete();
            File dataFile = new File(viewLogoVo.dataPath);
            dataFile.delete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // A second unbind throws IllegalStateException; it is caught and printed.
            mUnbinder.unbind();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
