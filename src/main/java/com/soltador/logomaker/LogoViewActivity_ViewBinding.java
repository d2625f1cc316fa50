/*
 * Binds LogoViewActivity's back button from a root view and clears it on unbind. Construction must
 * happen on the UI thread after the layout exists, since the lookup fails if the id is missing or
 * not an ImageButton; unbinding twice throws IllegalStateException.
 */
package com.soltador.logomaker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LogoViewActivity_ViewBinding implements Unbinder {
  private LogoViewActivity target;

  @UiThread
  public LogoViewActivity_ViewBinding(LogoViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogoViewActivity_ViewBinding(LogoViewActivity target, View source) {
    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'btnBack'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
  }
}
