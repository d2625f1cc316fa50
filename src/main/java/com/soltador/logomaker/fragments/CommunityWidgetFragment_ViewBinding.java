/*
 * Binds CommunityWidgetFragment's loader and logo container by id in the constructor and nulls
 * both in unbind; the required lookups fail if either view is missing or has another type.
 */
package com.soltador.logomaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;

public class CommunityWidgetFragment_ViewBinding implements Unbinder {
  private CommunityWidgetFragment target;

  @UiThread
  public CommunityWidgetFragment_ViewBinding(CommunityWidgetFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.community_loader, "field 'progressBar'", ProgressBar.class);
    target.logoContainer = Utils.findRequiredViewAsType(source, R.id.community_logo_container, "field 'logoContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityWidgetFragment target = this.target;
    // Clearing target first makes a second unbind throw rather than run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.logoContainer = null;
  }
}
