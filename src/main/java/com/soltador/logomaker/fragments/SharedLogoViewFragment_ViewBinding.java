/*
 * Fills the fragment's bound view fields from a layout root and clears them again. The constructor
 * looks each view up by id; unbind nulls every field and may run only once.
 */
package com.soltador.logomaker.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltador.logomaker.R;
import com.soltador.logomaker.widget.DonutProgress;

public class SharedLogoViewFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; null marks the bindings as cleared.
     */
    private SharedLogoViewFragment target;

    @UiThread
    public SharedLogoViewFragment_ViewBinding(SharedLogoViewFragment target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has another type; the quoted field name goes
        // into the error message.
        target.downloadProgress = Utils.findRequiredViewAsType(source, R.id.donut_progress, "field 'downloadProgress'", DonutProgress.class);
        target.likeProgress = Utils.findRequiredViewAsType(source, R.id.like_progress, "field 'likeProgress'", DonutProgress.class);
        target.likeBtn = Utils.findRequiredViewAsType(source, R.id.shared_like_btn, "field 'likeBtn'", ImageButton.class);
        target.viewText = Utils.findRequiredViewAsType(source, R.id.view_count, "field 'viewText'", TextView.class);
        target.likeText = Utils.findRequiredViewAsType(source, R.id.text_likes, "field 'likeText'", TextView.class);
        target.downloadText = Utils.findRequiredViewAsType(source, R.id.text_downloads, "field 'downloadText'", TextView.class);
        target.logoImageView = Utils.findRequiredViewAsType(source, R.id.shared_imageview, "field 'logoImageView'", ImageView.class);
        // Any View is accepted here, so no type check is done.
        target.mLoadingContainer = Utils.findRequiredView(source, R.id.loading_container, "field 'mLoadingContainer'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SharedLogoViewFragment target = this.target;
        // A second unbind throws; the fragment's onDestroy catches it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets fragment code test a view for null after unbind, as onComplete
        // does with mLoadingContainer.
        target.downloadProgress = null;
        target.likeProgress = null;
        target.likeBtn = null;
        target.viewText = null;
        target.likeText = null;
        target.downloadText = null;
        target.logoImageView = null;
        target.mLoadingContainer = null;

    }
}
