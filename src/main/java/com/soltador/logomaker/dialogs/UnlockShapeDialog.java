/*
 * Offers two ways to unlock shapes, buying the pro pack or watching a video, and forwards the
 * tapped choice to an UnlockShapeListener. The dialog only wires the two buttons in onCreate and
 * never dismisses itself, so the listener decides what happens next. Clicks are ignored while no
 * listener is set.
 */
package com.soltador.logomaker.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.soltador.logomaker.R;

public class UnlockShapeDialog extends Dialog implements View.OnClickListener {


    FrameLayout mWatchVideo;
    LinearLayout mContainerUnlock;

    /**
     * Optional. It is read at click time, so it can be set before or after the dialog is shown.
     */
    private UnlockShapeListener mListener;

    public void setListener(UnlockShapeListener mListener) {
        this.mListener = mListener;
    }

    private Context mContext;

    public UnlockShapeDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlock_shape);

        mContainerUnlock = (LinearLayout) findViewById(R.id.unlock_all_btn);
        mWatchVideo = (FrameLayout) findViewById(R.id.btn_watch_video);

        mContainerUnlock.setOnClickListener(this);
        mWatchVideo.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id, sending the video button to watchVideo and the unlock container
        // to onBuyProPack.
        switch (v.getId()) {
            case R.id.btn_watch_video:
                if (mListener != null) {
                    mListener.watchVideo();
                }
                break;
            case R.id.unlock_all_btn:
                if (mListener != null) {
                    mListener.onBuyProPack();
                }
                break;
        }
    }


    public interface UnlockShapeListener {
        void onBuyProPack();

        void watchVideo();
    }
}
