/*
 * Looks up six required views of EditActivity (the drawing board, line color picker, undo and redo
 * buttons, floating action menu and image list container) and stores them in its fields; unbind
 * clears them. Construction must follow the activity's setContentView on the UI thread, because
 * each lookup fails when its id is absent or the view has another type.
 */
package com.soltador.logomaker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;
import com.soltador.logomaker.colorpicker.LineColorPicker;
import com.soltador.logomaker.components.LogoPlane;

public class EditActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which sets it to null so a second unbind throws
   * IllegalStateException.
   */
  private EditActivity target;

  @UiThread
  public EditActivity_ViewBinding(EditActivity target) {
    // Without an explicit root, lookups search the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditActivity_ViewBinding(EditActivity target, View source) {
    this.target = target;

    target.logoPlane = Utils.findRequiredViewAsType(source, R.id.edit_board, "field 'logoPlane'", LogoPlane.class);
    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.color_picker, "field 'colorPicker'", LineColorPicker.class);
    target.undoBtn = Utils.findRequiredViewAsType(source, R.id.undo_btn, "field 'undoBtn'", ImageButton.class);
    target.redoBtn = Utils.findRequiredViewAsType(source, R.id.redo_btn, "field 'redoBtn'", ImageButton.class);
    target.fabMenu = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'fabMenu'", FloatingActionMenu.class);
    target.mImageListContainer = Utils.findRequiredViewAsType(source, R.id.image_list_container, "field 'mImageListContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoPlane = null;
    target.colorPicker = null;
    target.undoBtn = null;
    target.redoBtn = null;
    target.fabMenu = null;
    target.mImageListContainer = null;
  }
}
