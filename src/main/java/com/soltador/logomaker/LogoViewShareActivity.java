package com.soltador.logomaker;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.soltador.common.util.FontManager;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.fragments.SharedLogoViewFragment;

/**
 * Phone screen for one community logo: hosts SharedLogoViewFragment, which reads the logo from
 * AppManager.getSharedData(). The int extra "TYPE" (a FragmentType code, NEW or POPULAR) names the
 * list it was opened from and sets the title. The fragment finishes this screen once a download
 * opens the editor.
 */
public class LogoViewShareActivity extends AppBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.back_btn).setOnClickListener(this);

        FragmentType type = FragmentType.NEW;
        if (getIntent().hasExtra("TYPE")) {
            type = FragmentType.gerFromCode(getIntent().getIntExtra("TYPE", FragmentType.NEW.getCode()));
        }
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setTypeface(FontManager.PROXIMA_NOVA_REGULAR);
        switch (type) {
            case NEW:
                title.setText(R.string.community_tab_new);
                break;
            case POPULAR:
                title.setText(R.string.community_tab_popular);
                break;
            default:
                title.setText(R.string.main_tab_community);
                break;
        }

        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new SharedLogoViewFragment())
                    .commit();
        }
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
