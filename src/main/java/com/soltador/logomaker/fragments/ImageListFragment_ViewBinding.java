/*
 * Connects the fields of ImageListFragment to views found by ID in the inflated layout, and sends
 * clicks on the back button, search button and title to its onClick. The constructor runs from
 * ButterKnife.bind, and unbind undoes every assignment and listener.
 */
package com.soltador.logomaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;
import com.soltador.logomaker.components.GradientTextView;

public class ImageListFragment_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind, so a second unbind is detected and fails.
   */
  private ImageListFragment target;

  /**
   * The clickable views are kept here so unbind can detach their listeners.
   */
  private View viewActionBack;

  private View viewTitleText;

  private View viewActionSearch;

  @UiThread
  public ImageListFragment_ViewBinding(final ImageListFragment target, View source) {
    this.target = target;

    View view;
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.category_tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // Looked up and cast in two steps because the same view also gets a listener; the description
    // names both the field and the method for the error thrown when the view is missing.
    view = Utils.findRequiredView(source, R.id.action_back, "field 'mActionBack' and method 'onClick'");
    target.mActionBack = Utils.castView(view, R.id.action_back, "field 'mActionBack'", ImageButton.class);
    viewActionBack = view;
    // The debouncing listener ignores further clicks until a reset posted to the main thread has
    // run, which stops a double tap from toggling the search bar twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_title_text, "field 'mTitleText' and method 'onClick'");
    target.mTitleText = Utils.castView(view, R.id.search_title_text, "field 'mTitleText'", GradientTextView.class);
    viewTitleText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Views without a click handler are found and cast in a single required lookup.
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'mSearchEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.action_search, "field 'mActionSearch' and method 'onClick'");
    target.mActionSearch = Utils.castView(view, R.id.action_search, "field 'mActionSearch'", ImageButton.class);
    viewActionSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mBottomSheetSearchActionBar = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_search_bar, "field 'mBottomSheetSearchActionBar'", LinearLayout.class);
    target.mSearchRecyclerView = Utils.findRequiredViewAsType(source, R.id.image_grid, "field 'mSearchRecyclerView'", RecyclerView.class);
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'mAdContainer'", RelativeLayout.class);
    target.mProPackInfoContainer = Utils.findRequiredViewAsType(source, R.id.pro_pack_info_container, "field 'mProPackInfoContainer'", LinearLayout.class);
  }

  /**
   * Subclasses that override this must call it.
   */
  @Override
  @CallSuper
  public void unbind() {
    ImageListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call hits the exception above.
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mActionBack = null;
    target.mTitleText = null;
    target.mSearchEditText = null;
    target.mActionSearch = null;
    target.mBottomSheetSearchActionBar = null;
    target.mSearchRecyclerView = null;
    target.mAdContainer = null;
    target.mProPackInfoContainer = null;

    // Detaching the listeners stops the views from holding the fragment through their captured
    // target.
    viewActionBack.setOnClickListener(null);
    viewActionBack = null;
    viewTitleText.setOnClickListener(null);
    viewTitleText = null;
    viewActionSearch.setOnClickListener(null);
    viewActionSearch = null;
  }
}
