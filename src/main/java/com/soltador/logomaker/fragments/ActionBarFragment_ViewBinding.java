/*
 * Connects ActionBarFragment's fields to the views of an inflated layout and later disconnects
 * them. The constructor looks up each view by id and expected type and stores it in the matching
 * field of the fragment, and unbind sets those same fields back to null. One instance serves one
 * binding, and a second unbind call fails.
 */
package com.soltador.logomaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;

public class ActionBarFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; its null value marks the bindings as already cleared.
   */
  private ActionBarFragment target;

  @UiThread
  public ActionBarFragment_ViewBinding(ActionBarFragment target, View source) {
    this.target = target;

    target.btnSave = Utils.findRequiredViewAsType(source, R.id.action_save, "field 'btnSave'", Button.class);
    target.btnHome = Utils.findRequiredViewAsType(source, R.id.action_home, "field 'btnHome'", Button.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.action_share, "field 'btnShare'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.action_cancel, "field 'btnCancel'", ImageButton.class);
    target.btnCancel2 = Utils.findRequiredViewAsType(source, R.id.action_cancel2, "field 'btnCancel2'", ImageButton.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.action_done, "field 'btnDone'", ImageButton.class);
    target.btnDone2 = Utils.findRequiredViewAsType(source, R.id.action_done2, "field 'btnDone2'", ImageButton.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.action_back, "field 'btnBack'", ImageButton.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.action_search, "field 'btnSearch'", ImageButton.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'searchText'", EditText.class);
    target.btnEdit = Utils.findRequiredViewAsType(source, R.id.action_edit, "field 'btnEdit'", ImageButton.class);
    target.newViewGroup = Utils.findRequiredViewAsType(source, R.id.new_view_group, "field 'newViewGroup'", ViewGroup.class);
    target.titleTextTools = Utils.findRequiredViewAsType(source, R.id.title_text_tools, "field 'titleTextTools'", TextView.class);
    target.mFontExpand = Utils.findRequiredViewAsType(source, R.id.action_up, "field 'mFontExpand'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionBarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSave = null;
    target.btnHome = null;
    target.btnShare = null;
    target.btnCancel = null;
    target.btnCancel2 = null;
    target.titleText = null;
    target.btnDone = null;
    target.btnDone2 = null;
    target.btnBack = null;
    target.btnSearch = null;
    target.searchText = null;
    target.btnEdit = null;
    target.newViewGroup = null;
    target.titleTextTools = null;
    target.mFontExpand = null;
  }
}
