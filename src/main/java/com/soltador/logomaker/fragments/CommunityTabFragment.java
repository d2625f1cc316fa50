/*
 * Hosts a two-tab bar, New and Popular, that swaps a NewPopularFragment of the matching
 * FragmentType into a child container and logs a content-view event for each switch. The first
 * tab's content is loaded by calling onTabSelected directly before the listener is attached, so
 * the initial screen is filled without waiting for a selection.
 */
package com.soltador.logomaker.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.crashlytics.android.answers.ContentViewEvent;
import com.soltador.logomaker.R;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.util.FabricLog;

public class CommunityTabFragment extends Fragment implements TabLayout.OnTabSelectedListener {
  boolean isActivated;

  public static CommunityTabFragment newInstance() {
    return new CommunityTabFragment();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View inflate = inflater.inflate(R.layout.fragment_community_tab, container, false);
    ButterKnife.bind(this, inflate);
    TabLayout communityTab = (TabLayout) inflate.findViewById(R.id.tab_layout_community_tab);
    communityTab.addTab(communityTab.newTab().setText(getString(R.string.community_tab_new)));
    communityTab.addTab(communityTab.newTab().setText(getString(R.string.community_tab_popular)));
    // Called by hand because the listener is not yet registered when the tabs are added.
    onTabSelected(communityTab.getTabAt(0));
    communityTab.setOnTabSelectedListener(this);
    return inflate;
  }

  @Override public void onTabSelected(TabLayout.Tab tab) {
    ContentViewEvent event = new ContentViewEvent();
    // replace discards the previous child fragment, so each selection builds a fresh list; any
    // other position leaves the holder unchanged and logs the empty event created above.
    switch (tab.getPosition()) {
      case 0:
        NewPopularFragment newFrag = NewPopularFragment.newInstance(FragmentType.NEW);
        getChildFragmentManager().beginTransaction().replace(R.id.community_fragment_holder, newFrag).commit();
        event = new ContentViewEvent().putContentId("New-Logos").putContentType("New Logos");
        break;
      case 1:
        NewPopularFragment popularFrag = NewPopularFragment.newInstance(FragmentType.POPULAR);
        getChildFragmentManager().beginTransaction().replace(R.id.community_fragment_holder, popularFrag).commit();
        event = new ContentViewEvent().putContentId("Popular-Logos").putContentType("Popular Logos");
        break;
      default:
    }
    FabricLog.logContentView(event);
  }

  @Override public void onTabUnselected(TabLayout.Tab tab) {
  }

  /**
   * Reselecting does nothing, so tapping the current tab does not reload its list.
   */
  @Override public void onTabReselected(TabLayout.Tab tab) {
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }
}
