/*
 * Shows a bitmap in a frameless full-screen dialog, inside a container sized to the board
 * dimensions, and on Done renders that container into a new bitmap for a CropImageListener.
 * setData and setListener should be called before the dialog is shown, since onCreateView reads
 * mBitmap and Done needs the listener. ButterKnife binds the views in onCreateView and the binding
 * is released in onDestroy.
 */
package com.soltador.logomaker.dialogs;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soltador.logomaker.R;
import com.soltador.logomaker.util.LogoUtils;

public class CropImageDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Stays null if setData was never called, in which case the image view shows nothing.
     */
    Bitmap mBitmap;
    @BindView(R.id.crop_image_container)
    FrameLayout mImageParent;
    @BindView(R.id.image_crop)
    ImageView mImageCrop;
    @BindView(R.id.crop_image_cancel)
    Button mBtnCancel;
    @BindView(R.id.crop_image_done)
    Button mBtnDone;
    Unbinder unbinder;
    private Object bitmap;
    private CropImageListener mListener;

    public static CropImageDialog newInstance() {
        return new CropImageDialog();
    }

    public void setData(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public void setListener(CropImageListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Set again in onStart, so the window goes back to full screen each time the dialog
        // becomes visible.
        getDialog().getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        View view = inflater.inflate(R.layout.dialog_crop_image, container, false);
        unbinder = ButterKnife.bind(this, view);


        if (mImageParent != null) {
            // The container takes the board's size, for example a 1080x1080 rect gives a 1080x1080
            // container, so the captured bitmap matches the board's proportions.
            Rect rect = LogoUtils.getBoardDimension(getActivity());
            ViewGroup.LayoutParams params = mImageParent
                    .getLayoutParams();
            params.width = rect.width();
            params.height = rect.height();
        }

        if (mImageCrop != null) {
            mImageCrop.setImageBitmap(mBitmap);
        }

        mBtnCancel.setOnClickListener(this);
        mBtnDone.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView ever ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.crop_image_cancel:
                dismiss();
                break;
            case R.id.crop_image_done:
                // Renders the container at its current laid-out size; the dialog is dismissed only
                // when a listener exists, so without one Done leaves the dialog open.
                final Bitmap bitmap = LogoUtils.getBitmap(mImageParent, mImageParent.getWidth(), mImageParent.getHeight());
                if (mListener != null) {
                    mListener.onCropSuccess(bitmap);
                    dismiss();
                }
                break;
        }
    }

    public interface CropImageListener {
        void onCropSuccess(Bitmap bitmap);
    }
}
