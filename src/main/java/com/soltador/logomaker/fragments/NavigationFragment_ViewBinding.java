/*
 * ButterKnife binding for NavigationFragment: the constructor finds the six annotated views in the
 * inflated layout and assigns them to the fragment's fields, and unbind sets those fields back to
 * null. NavigationFragment reaches it through ButterKnife.bind and keeps the result as its
 * Unbinder.
 */
package com.soltador.logomaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobeta.android.dslv.DragSortListView;
import com.soltador.logomaker.R;

public class NavigationFragment_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind; null afterwards marks the bindings as released.
   */
  private NavigationFragment target;

  @UiThread
  public NavigationFragment_ViewBinding(NavigationFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has the wrong type, naming the
    // field in the message.
    target.mLayerListView = Utils.findRequiredViewAsType(source, R.id.layer_listview, "field 'mLayerListView'", DragSortListView.class);
    target.mBtnManageLayer = Utils.findRequiredViewAsType(source, R.id.nav_manage_layer_btn, "field 'mBtnManageLayer'", Button.class);
    target.mDeleteContainer = Utils.findRequiredView(source, R.id.nav_manage_layer_delete_container, "field 'mDeleteContainer'");
    target.mBtnDeleteLayer = Utils.findRequiredViewAsType(source, R.id.nav_manage_layer_delete_btn, "field 'mBtnDeleteLayer'", ImageButton.class);
    target.mBtnCancelDelete = Utils.findRequiredViewAsType(source, R.id.nav_manage_layer_cancel_btn, "field 'mBtnCancelDelete'", ImageButton.class);
    target.mChkAll = Utils.findRequiredViewAsType(source, R.id.nav_manage_layer_check_all, "field 'mChkAll'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationFragment target = this.target;
    // A second unbind fails here; NavigationFragment.onDestroy catches and prints it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayerListView = null;
    target.mBtnManageLayer = null;
    target.mDeleteContainer = null;
    target.mBtnDeleteLayer = null;
    target.mBtnCancelDelete = null;
    target.mChkAll = null;
  }
}
