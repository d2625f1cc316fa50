/*
 * Fills the four view fields of CropImageDialog from the inflated layout and sets them back to
 * null on unbind. findRequiredViewAsType throws if an id is missing from the layout or its view
 * has the wrong class.
 */
package com.soltador.logomaker.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;

public class CropImageDialog_ViewBinding implements Unbinder {
  private CropImageDialog target;

  @UiThread
  public CropImageDialog_ViewBinding(CropImageDialog target, View source) {
    this.target = target;

    target.mImageParent = Utils.findRequiredViewAsType(source, R.id.crop_image_container, "field 'mImageParent'", FrameLayout.class);
    target.mImageCrop = Utils.findRequiredViewAsType(source, R.id.image_crop, "field 'mImageCrop'", ImageView.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.crop_image_cancel, "field 'mBtnCancel'", Button.class);
    target.mBtnDone = Utils.findRequiredViewAsType(source, R.id.crop_image_done, "field 'mBtnDone'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CropImageDialog target = this.target;
    // Unbinding can happen only once; target is cleared first, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageParent = null;
    target.mImageCrop = null;
    target.mBtnCancel = null;
    target.mBtnDone = null;
  }
}
