/*
 * Lets the user pick a color with a ring picker that feeds a diamond picker, or type a six-digit
 * hex, and reports each chosen color to the host activity through OnButtonClicked. onAttach must
 * bind the activity as the callback before onCreateView wires the views, because the hex watcher
 * calls it. The diamond's listener writes the hex field, and the field's watcher parses it back
 * into mCustomColor and sends it out, so both input paths reach the callback through that watcher.
 * The transparent switch, the radio swatch and the transparent icon toggle one shared mode that
 * disables the pickers and the hex field.
 */
package com.soltador.logomaker.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soltador.logomaker.R;
import com.soltador.logomaker.colorpicker.ColorPicker;
import com.soltador.logomaker.colorpicker.ColorPickerView;
import com.soltador.logomaker.dialogs.ColorPickerDialog;

public class ColorPickerFragment extends Fragment implements View.OnClickListener {
  Bundle bundle;
  private OnButtonClicked mCallback;
  /**
   * Latest chosen color as an opaque ARGB int; it is also passed as the stroke color when the
   * swatch border is removed.
   */
  private int mCustomColor;
  Unbinder unBinder;

  @BindView (R.id.action_bar) LinearLayout mActionBar;
  @BindView (R.id.test_color) RadioButton tester;
  @BindView (R.id.hex_text) EditText mHexText;
  @BindView (R.id.show_grid_text) TextView mShowGridText;
  @BindView (R.id.transparent_color) ImageView transparent;
  @BindView (R.id.color_picker_diamond) ColorPickerView mColorPickerDiamond;
  @BindView (R.id.color_picker_ring) ColorPicker mColorPickerRing;
  @BindView (R.id.switch_grid) Switch mShowGrid;

  private GradientDrawable gradientBackground;
  private boolean istransparent;
  /**
   * Read from the "key" argument; it stays null without arguments, which takes the non-background
   * layout branch.
   */
  private ColorPickerDialog.Type type;

  /**
   * Hex text saved while the field shows the "- - -" placeholder, so it can be restored when the
   * pickers are re-enabled.
   */
  String mLastSelectedColor = "";

  public interface OnButtonClicked {
    void OnCustomColor(int color,ColorPickerDialog.Type type);

    void OnTransparent(boolean isEnabled);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View inflatedView = inflater.inflate(R.layout.color_palette_layout, container, false);
    unBinder = ButterKnife.bind(this, inflatedView);
    mActionBar.setVisibility(View.GONE);
    if (getArguments() != null) {
      type = (ColorPickerDialog.Type) getArguments().getSerializable("key");
    }
    mShowGrid.setOnClickListener(this);

    LinearLayout parentLayout = (LinearLayout) inflatedView.findViewById(R.id.parent_view);
    parentLayout.setBackgroundResource(R.drawable.gradient_rounded_bg);

    tester.setOnClickListener(this);
    transparent.setOnClickListener(this);

    TextView heading = (TextView) inflatedView.findViewById(R.id.title);
    inflatedView.findViewById(R.id.change_color).setVisibility(View.GONE);
    // Both branches show the swatch and selected-color row and hide the color list; they differ
    // only in the title and in whether the transparent option is visible.
    if (type == ColorPickerDialog.Type.BACKGROUND) {
      heading.setText(getResources().getString(R.string.title_bg));
      inflatedView.findViewById(R.id.test_color).setVisibility(View.VISIBLE);
      inflatedView.findViewById(R.id.transparent_color).setVisibility(View.VISIBLE);
      inflatedView.findViewById(R.id.selected_color_layout).setVisibility(View.VISIBLE);
      inflatedView.findViewById(R.id.linear_color_layout).setVisibility(View.GONE);
      transparent.setVisibility(View.VISIBLE);
    } else {
      heading.setText(getResources().getString(R.string.pick_color));
      inflatedView.findViewById(R.id.linear_color_layout).setVisibility(View.GONE);
      inflatedView.findViewById(R.id.test_color).setVisibility(View.VISIBLE);
      inflatedView.findViewById(R.id.transparent_color).setVisibility(View.VISIBLE);
      inflatedView.findViewById(R.id.selected_color_layout).setVisibility(View.VISIBLE);
      transparent.setVisibility(View.GONE);
    }
    // The cast requires the swatch's background to be a GradientDrawable; its fill and stroke are
    // then changed in place by the listeners and click handlers.
    gradientBackground = (GradientDrawable) tester.getBackground();
    mColorPickerDiamond.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
      @Override
      public void onColorChanged(int color) {
        mCustomColor = color;
        gradientBackground.setColor(color);
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 formats to "#336699" and the
        // field receives "336699".
        String hex = String.format("#%06X", (0xFFFFFF & color));
        // Once the watcher is attached, setting the text runs it, which parses the hex back into
        // mCustomColor and sends it to the callback.
        mHexText.setText(hex.substring(1));
        // In solid mode the swatch keeps a white border of width 5 around the new fill.
        if (tester.isChecked()) {
          gradientBackground.setStroke(5, Color.WHITE);
        }
      }
    });

    mColorPickerRing.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
      @Override
      public void onColorChanged(int color) {
        // The ring only forwards its color to the diamond picker; it never touches the swatch or
        // the hex field itself.
        mColorPickerDiamond.setColor(color,true);
      }
    });

    // The initial hex is written before the watcher is added below, so opening the picker shows
    // the ring's color without sending it to the callback.
    gradientBackground.setColor(mColorPickerRing.getColor());
    mColorPickerRing.setColor(mColorPickerRing.getColor());
    String hex = String.format("#%06X", (0xFFFFFF & mColorPickerRing.getColor()));
    mHexText.setText(hex.substring(1));

    mHexText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {

        try {
          // While disabled the field shows the "- - -" placeholder, which is not hex, so edits are
          // ignored here.
          if (!mHexText.isEnabled()) {
            return;
          }
          String value = mHexText.getText().toString();
          // An empty field counts as "0", which yields opaque black.
          if (TextUtils.isEmpty(value))
            value = "0";

          // Subtracting 0x1000000 from a six-digit value sets the alpha byte to FF: "FF0000" gives
          // 0xFF0000 - 0x1000000 = 0xFFFF0000, opaque red, and "FFFFFF" gives -1, opaque white.
          mCustomColor = Integer.parseInt(value, 16) - 0x1000000;
        } catch (Exception e) {
          // Setting text here runs this watcher again; "FFFFFF" parses to opaque white, which
          // that pass stores in mCustomColor before execution continues below.
          mHexText.setText("FFFFFF");
        }
        gradientBackground.setColor(mCustomColor);
        // Every accepted hex edit, typed or written by the diamond listener, reaches the activity
        // here together with the picker type.
        mCallback.OnCustomColor(mCustomColor,type);
      }
    });

    return inflatedView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity is the only callback source; one that does not implement OnButtonClicked
    // fails here with a ClassCastException naming it.
    FragmentActivity activity = getActivity();
    try {
      mCallback = (OnButtonClicked) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement this interface");
    }
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()) {
      // Checking the switch runs the same steps as tapping the transparent icon, and unchecking
      // runs the same steps as tapping the swatch.
      case R.id.switch_grid:
        Switch asSwitch = (Switch) view;
        if (asSwitch.isChecked()) {
          mShowGridText.setTextColor(Color.WHITE);
          mShowGrid.setChecked(true);
          istransparent = true;
          gradientBackground.setStroke(0, mCustomColor);
          transparent.setBackgroundResource(R.drawable.tranparent_rounded_bg);
          tester.setChecked(false);
          mCallback.OnTransparent(istransparent);
          setColorPickerStatus(true);
        } else {
          mShowGridText.setTextColor(Color.parseColor("#565252"));
          mShowGrid.setChecked(false);
          istransparent = false;
          gradientBackground.setStroke(6, Color.WHITE);
          transparent.setBackground(null);
          tester.setChecked(true);
          setColorPickerStatus(false);
        }
        break;
      // Selecting the solid swatch clears transparency, restores a white border of width 6,
      // unchecks the switch and re-enables the pickers and hex field.
      case R.id.test_color:
        istransparent = false;
        gradientBackground.setStroke(6, Color.WHITE);
        transparent.setBackground(null);
        tester.setChecked(true);
        mShowGrid.setChecked(false);
        setColorPickerStatus(false);
        break;
      // Transparent mode removes the swatch border, is reported through OnTransparent(true), and
      // then disables the pickers and swaps the hex for the placeholder.
      case R.id.transparent_color:
        istransparent = true;
        gradientBackground.setStroke(0, mCustomColor);
        transparent.setBackgroundResource(R.drawable.tranparent_rounded_bg);
        tester.setChecked(false);
        mCallback.OnTransparent(istransparent);
        mShowGrid.setChecked(true);
        setColorPickerStatus(true);
        break;
    }
  }

  /**
   * Disabling stores the current hex, unless it is the placeholder, so that enabling can restore
   * it; enabling a field that shows a hex keeps that hex. Setting the text also runs the watcher,
   * which returns early while the field is disabled.
   */
  private void setColorPickerStatus(boolean disableColorPicker) {
    mColorPickerRing.setDisable(disableColorPicker);
    mColorPickerDiamond.setDisable(disableColorPicker);
    if (disableColorPicker) {
      String currentHex = mHexText.getText().toString();
      if (!currentHex.equals("- - -")) {
        mLastSelectedColor = currentHex;
      }
      mHexText.setEnabled(false);
      mHexText.setFocusable(false);
      mHexText.setText("- - -");
    } else {
      String currentHex = mHexText.getText().toString();
      if (!currentHex.equals("- - -")) {
        mLastSelectedColor = currentHex;
      }
      mHexText.setEnabled(true);
      mHexText.setFocusable(true);
      mHexText.setFocusableInTouchMode(true);
      mHexText.setText(mLastSelectedColor);
      mHexText.requestFocus();
      mHexText.invalidate();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // unBinder stays null if no view was created, and a second unbind throws
    // IllegalStateException; both are caught and printed.
    try {
      unBinder.unbind();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
