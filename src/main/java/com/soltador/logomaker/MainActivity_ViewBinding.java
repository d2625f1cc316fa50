/*
 * Connects MainActivity's annotated view fields to views in its layout and clears them again on
 * unbind.
 */
package com.soltador.logomaker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.components.SheetLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // When no root view is given, views are searched from the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a wrong type fails here; the quoted string names
    // the field in that error.
    target.mSheetLayout = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'mSheetLayout'", SheetLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mFab = Utils.findRequiredViewAsType(source, R.id.create_logo_fab, "field 'mFab'", FloatingActionButton.class);
    target.mShopBtn = Utils.findRequiredView(source, R.id.shop_icon, "field 'mShopBtn'");
    target.mNeedProfessionLogo = Utils.findRequiredView(source, R.id.need_profession_logo, "field 'mNeedProfessionLogo'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is nulled on the first call, so unbinding a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSheetLayout = null;
    target.toolbar = null;
    target.mFab = null;
    target.mShopBtn = null;
    target.mNeedProfessionLogo = null;
  }
}
