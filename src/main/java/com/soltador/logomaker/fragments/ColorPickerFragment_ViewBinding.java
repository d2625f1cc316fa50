/*
 * Connects a ColorPickerFragment to the views of its inflated layout: the constructor looks up
 * each annotated field's view by id and casts it, and unbind clears them all again. The fragment
 * keeps the returned Unbinder and calls unbind from onDestroy.
 */
package com.soltador.logomaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;
import com.soltador.logomaker.colorpicker.ColorPicker;
import com.soltador.logomaker.colorpicker.ColorPickerView;

public class ColorPickerFragment_ViewBinding implements Unbinder {
  private ColorPickerFragment target;

  @UiThread
  public ColorPickerFragment_ViewBinding(ColorPickerFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception that includes the quoted field description if the id is
    // missing or the view has another type, so the layout must contain all eight views.
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", LinearLayout.class);
    target.tester = Utils.findRequiredViewAsType(source, R.id.test_color, "field 'tester'", RadioButton.class);
    target.mHexText = Utils.findRequiredViewAsType(source, R.id.hex_text, "field 'mHexText'", EditText.class);
    target.mShowGridText = Utils.findRequiredViewAsType(source, R.id.show_grid_text, "field 'mShowGridText'", TextView.class);
    target.transparent = Utils.findRequiredViewAsType(source, R.id.transparent_color, "field 'transparent'", ImageView.class);
    target.mColorPickerDiamond = Utils.findRequiredViewAsType(source, R.id.color_picker_diamond, "field 'mColorPickerDiamond'", ColorPickerView.class);
    target.mColorPickerRing = Utils.findRequiredViewAsType(source, R.id.color_picker_ring, "field 'mColorPickerRing'", ColorPicker.class);
    target.mShowGrid = Utils.findRequiredViewAsType(source, R.id.switch_grid, "field 'mShowGrid'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorPickerFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views once its layout is released.
    target.mActionBar = null;
    target.tester = null;
    target.mHexText = null;
    target.mShowGridText = null;
    target.transparent = null;
    target.mColorPickerDiamond = null;
    target.mColorPickerRing = null;
    target.mShowGrid = null;
  }
}
