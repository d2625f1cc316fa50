/*
 * Binds PiracyActivity's three text views and OK button, and routes OK clicks to its onClick
 * through a debouncing listener; unbind reverses both.
 */
package com.soltador.logomaker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PiracyActivity_ViewBinding implements Unbinder {
  private PiracyActivity target;

  /**
   * Kept so that unbind can remove the click listener after the activity's fields are nulled.
   */
  private View piracyOkView;

  @UiThread
  public PiracyActivity_ViewBinding(PiracyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PiracyActivity_ViewBinding(final PiracyActivity target, View source) {
    this.target = target;

    View view;
    target.mPiratedTitle = Utils.findRequiredViewAsType(source, R.id.pirated_title, "field 'mPiratedTitle'", TextView.class);
    target.mPiratedUid = Utils.findRequiredViewAsType(source, R.id.pirated_uid, "field 'mPiratedUid'", TextView.class);
    target.mPiratedMessage = Utils.findRequiredViewAsType(source, R.id.pirated_message, "field 'mPiratedMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.piracy_ok, "field 'mPiracyOk' and method 'onClick'");
    target.mPiracyOk = Utils.castView(view, R.id.piracy_ok, "field 'mPiracyOk'", Button.class);
    piracyOkView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one double tap
    // does not run onClick and finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PiracyActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPiratedTitle = null;
    target.mPiratedUid = null;
    target.mPiratedMessage = null;
    target.mPiracyOk = null;

    // Removing the listener stops the view from holding the anonymous listener, which refers to
    // the activity.
    piracyOkView.setOnClickListener(null);
    piracyOkView = null;
  }
}
