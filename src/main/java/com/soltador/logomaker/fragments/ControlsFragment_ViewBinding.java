/*
 * Binds the fifteen views of the controls layout to ControlsFragment's fields through ButterKnife,
 * and clears them again. The constructor does every lookup at once against the given root view.
 * unbind releases the views and may run only once per binding, because a second call throws.
 */
package com.soltador.logomaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;
import com.soltador.logomaker.components.CustomSeekBar;

public class ControlsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, so it also serves as the flag that marks whether
   * bindings have been cleared.
   */
  private ControlsFragment target;

  /**
   * Runs on the UI thread. Each required lookup throws if the id is absent from the source view or
   * the view has another type, and the quoted text names the field in that error.
   */
  @UiThread
  public ControlsFragment_ViewBinding(ControlsFragment target, View source) {
    this.target = target;

    target.addIconTextGroup = Utils.findRequiredViewAsType(source, R.id.add_icon_text_layout, "field 'addIconTextGroup'", ViewGroup.class);
    target.textEditLayoutGroup = Utils.findRequiredViewAsType(source, R.id.edit_txt_container, "field 'textEditLayoutGroup'", ViewGroup.class);
    target.progressBarFont = Utils.findRequiredViewAsType(source, R.id.font_progress_bar, "field 'progressBarFont'", ProgressBar.class);
    target.mFontRecyclerView = Utils.findRequiredViewAsType(source, R.id.font_listView, "field 'mFontRecyclerView'", RecyclerView.class);
    target.mCategoryRecyclerView = Utils.findRequiredViewAsType(source, R.id.category_listview, "field 'mCategoryRecyclerView'", RecyclerView.class);
    target.mHorizontalRecyclerView = Utils.findRequiredViewAsType(source, R.id.horizontal_listview, "field 'mHorizontalRecyclerView'", RecyclerView.class);
    target.mShapeToolsRecyclerView = Utils.findRequiredViewAsType(source, R.id.shape_tool_listview, "field 'mShapeToolsRecyclerView'", RecyclerView.class);
    target.mTextToolsRecyclerView = Utils.findRequiredViewAsType(source, R.id.text_tool_listview, "field 'mTextToolsRecyclerView'", RecyclerView.class);
    target.logoEditText = Utils.findRequiredViewAsType(source, R.id.logo_text, "field 'logoEditText'", EditText.class);
    target.btnTextEditDone = Utils.findRequiredViewAsType(source, R.id.text_done_btn, "field 'btnTextEditDone'", ImageButton.class);
    // seekContainer is kept as a plain View, so no type check is made for it.
    target.seekContainer = Utils.findRequiredView(source, R.id.seekbar_container, "field 'seekContainer'");
    target.commonSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'commonSeekBar'", SeekBar.class);
    target.customSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_custom, "field 'customSeekBar'", CustomSeekBar.class);
    target.seekBarTitle = Utils.findRequiredViewAsType(source, R.id.seek_tool_name, "field 'seekBarTitle'", TextView.class);
    target.seekBarValue = Utils.findRequiredViewAsType(source, R.id.seek_tool_value, "field 'seekBarValue'", TextView.class);
  }

  /**
   * Subclasses that override this must call it.
   */
  @Override
  @CallSuper
  public void unbind() {
    ControlsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeat call stops at the check above instead of
    // nulling the fields twice.
    this.target = null;

    // Dropping every view reference lets the views be freed while the fragment object lives on;
    // the fragment must not use these fields after this point.
    target.addIconTextGroup = null;
    target.textEditLayoutGroup = null;
    target.progressBarFont = null;
    target.mFontRecyclerView = null;
    target.mCategoryRecyclerView = null;
    target.mHorizontalRecyclerView = null;
    target.mShapeToolsRecyclerView = null;
    target.mTextToolsRecyclerView = null;
    target.logoEditText = null;
    target.btnTextEditDone = null;
    target.seekContainer = null;
    target.commonSeekBar = null;
    target.customSeekBar = null;
    target.seekBarTitle = null;
    target.seekBarValue = null;
  }
}
