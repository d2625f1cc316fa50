/*
 * Looks up five required views of BackgroundActivity in a root view and stores them in its fields,
 * then clears them on unbind. Either constructor must run on the UI thread after the activity's
 * layout is set, because each lookup fails when its view is missing or has another type.
 */
package com.soltador.logomaker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.components.GradientTextView;

public class BackgroundActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as spent.
   */
  private BackgroundActivity target;

  @UiThread
  public BackgroundActivity_ViewBinding(BackgroundActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackgroundActivity_ViewBinding(BackgroundActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is absent or the view has
    // another type.
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.bg_tool_bar, "field 'mToolBar'", Toolbar.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'mBtnBack'", ImageButton.class);
    target.mBtnDone = Utils.findRequiredViewAsType(source, R.id.done_color, "field 'mBtnDone'", GradientTextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager_color_image, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout_color_image, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackgroundActivity target = this.target;
    // A second unbind is an error rather than a no-op, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mBtnBack = null;
    target.mBtnDone = null;
    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
