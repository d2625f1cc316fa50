/*
 * Binds the search fragment's five view fields to views found by id in the inflated layout, and
 * clears them on unbind. The fragment keeps this object as its Unbinder.
 */
package com.soltador.logomaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class ImageSearchFragment_ViewBinding implements Unbinder {
  private ImageSearchFragment target;

  /**
   * Each lookup is required: a missing id, or a view of another type, fails here with the quoted
   * field name in the message.
   */
  @UiThread
  public ImageSearchFragment_ViewBinding(ImageSearchFragment target, View source) {
    this.target = target;

    target.mEditText = Utils.findRequiredViewAsType(source, R.id.pixabay_text_search, "field 'mEditText'", EditText.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view_image_search_result, "field 'mGridView'", GridViewWithHeaderAndFooter.class);
    target.mNoResults = Utils.findRequiredViewAsType(source, R.id.no_results, "field 'mNoResults'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mFragmentContainer'", FrameLayout.class);
  }

  /**
   * Allowed once only: the target is dropped first, so a second call finds null and throws;
   * afterwards the fragment's view fields are null.
   */
  @Override
  @CallSuper
  public void unbind() {
    ImageSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mGridView = null;
    target.mNoResults = null;
    target.mProgressBar = null;
    target.mFragmentContainer = null;
  }
}
