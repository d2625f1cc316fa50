/*
 * Connects the promo dialog's two image views to its fields and sends their clicks to its onClick,
 * implementing ButterKnife's Unbinder. The constructor finds each required view by id, casts it to
 * ImageView, stores it in the target and installs a debouncing click listener. unbind reverses all
 * of this exactly once, clearing the target's fields and both listeners.
 */
package com.soltador.logomaker.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;

public class ProfessionalLogoPromoDialog_ViewBinding implements Unbinder {
  private ProfessionalLogoPromoDialog target;

  /**
   * Kept so unbind can remove the click listeners it installed.
   */
  private View promoImageView;
  private View promoBtnCloseView;

  @UiThread
  public ProfessionalLogoPromoDialog_ViewBinding(final ProfessionalLogoPromoDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this descriptive message if the layout has no view with this
    // id.
    view = Utils.findRequiredView(source, R.id.promo_image, "field 'mPromoImage' and method 'onClick'");
    target.mPromoImage = Utils.castView(view, R.id.promo_image, "field 'mPromoImage'", ImageView.class);
    promoImageView = view;
    // DebouncingOnClickListener ignores a rapid second click, so a quick double tap on the image
    // opens the page only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.promo_btn_close, "field 'mPromoBtnClose' and method 'onClick'");
    target.mPromoBtnClose = Utils.castView(view, R.id.promo_btn_close, "field 'mPromoBtnClose'", ImageView.class);
    promoBtnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfessionalLogoPromoDialog target = this.target;
    // A second unbind throws. The dialog calls unbind once per onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPromoImage = null;
    target.mPromoBtnClose = null;

    // Clearing the listeners drops the view's reference to the dialog through the anonymous
    // listener.
    promoImageView.setOnClickListener(null);
    promoImageView = null;
    promoBtnCloseView.setOnClickListener(null);
    promoBtnCloseView = null;
  }
}
