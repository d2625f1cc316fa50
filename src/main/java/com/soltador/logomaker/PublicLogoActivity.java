/*
 * Puts the toolbar in as action bar, shows a fixed title in the app font, adds the community tab
 * fragment once and closes on the back button.
 */
package com.soltador.logomaker;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.soltador.common.util.FontManager;
import com.soltador.logomaker.fragments.CommunityTabFragment;

/**
 * The community's public logos, opened from CommunityLogoFragment without extras: hosts
 * CommunityTabFragment with its New and Popular tabs under a toolbar with a back button.
 */
public class PublicLogoActivity extends AppBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden so that only title_text, in the app font, shows one.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.back_btn).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setTypeface(FontManager.PROXIMA_NOVA_REGULAR);
        title.setText(R.string.main_tab_community);

        // A restored activity gets its fragment back from the fragment manager, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, CommunityTabFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button has this listener, so any click closes the screen.
        finish();
    }
}
