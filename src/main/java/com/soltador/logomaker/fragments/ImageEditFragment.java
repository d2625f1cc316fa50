/*
 * Lets the user adjust a background image with blur and brightness, and returns the framed result
 * as a named bitmap. setData must supply the bitmap before the view is created, because
 * onCreateView sizes and fills the GPU view only when a bitmap is present. Both seek bars drive
 * filters chained in a single filter group on the GPUImageView. Captures of the rendered frame
 * update a TouchImageView preview, and getImageData later snapshots the crop container.
 */
package com.soltador.logomaker.fragments;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.R;
import com.soltador.logomaker.components.CustomSeekBar;
import com.soltador.logomaker.components.TouchImageView;
import com.soltador.logomaker.enums.Tools;
import com.soltador.logomaker.gpuimage.FilterType;
import com.soltador.logomaker.gpuimage.GPUImageFilter;
import com.soltador.logomaker.gpuimage.GPUImageFilterGroup;
import com.soltador.logomaker.gpuimage.GPUImageView;
import com.soltador.logomaker.gpuimage.utils.GPUImageFilterTools;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.logomaker.vo.BgImageVO;

import java.util.Date;

public class ImageEditFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CustomSeekBar.OnSeekBarChangeListener {

    @BindView(R.id.crop_image_container)
    FrameLayout mCropImageContainer;
    @BindView(R.id.gpu_image_view)
    GPUImageView mGPUImageView;
    @BindView(R.id.preview_image)
    TouchImageView mPreviewImage;
    @BindView(R.id.image_edit_btn_change)
    ImageButton mChangeImage;
    @BindView(R.id.seek_bar_blur_value)
    TextView mTxtBlur;
    @BindView(R.id.seek_bar_blur)
    SeekBar mSeekBarBlur;
    @BindView(R.id.seek_bar_brightness_value)
    TextView mTxtBrightness;
    @BindView(R.id.seek_bar_brightness)
    CustomSeekBar mSeekBarBrightness;

    Unbinder mUnbinder;
    ImageEditListener mListener;
    /**
     * mBitmap is what onCreateView shows; mOriginalBitmap is what onResume reloads into the GPU
     * view after a stop.
     */
    private Bitmap mBitmap;
    private Bitmap mOriginalBitmap;
    /**
     * Set by onStop and cleared once onResume has reloaded the image, so the very first resume
     * reloads nothing.
     */
    private boolean wasStopped;
    private GPUImageFilter mBlurFilter;
    private GPUImageFilter mBrightnessFilter;

    private GPUImageFilterTools.FilterAdjuster mFilterAdjusterBlur;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjusterBrightness;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private int imageId;

    /**
     * Also records the bitmap's size, which onCreateView uses to give the GPU view the same aspect
     * ratio.
     */
    public void setData(Bitmap bitmap, int imageId) {
        mOriginalBitmap = Bitmap.createBitmap(bitmap);
        mBitmap = bitmap;
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
        this.imageId = imageId;
    }

    public void setEditImageListener(ImageEditListener listener) {
        mListener = listener;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mOriginalBitmap != null && mGPUImageView != null && wasStopped) {
            mGPUImageView.getGPUImage().deleteImage();
            mGPUImageView.setImage(mOriginalBitmap);
            wasStopped = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_edit, null, false);
        mUnbinder = ButterKnife.bind(this, view);
        // The crop frame takes the board's aspect ratio from its layout width. For example, a
        // 1000x500 board gives a ratio of 2.0, so a 600-pixel width becomes a 300-pixel height.
        Rect dimen = LogoUtils.getBoardDimension(getActivity());
        float aspectRatio = (float) dimen.right / (float) dimen.bottom;
        ViewGroup.LayoutParams cropLayoutParams = mCropImageContainer.getLayoutParams();
        int width = cropLayoutParams.width;
        cropLayoutParams.height = (int) (width / aspectRatio);

        if (mBitmap != null) {
            // The GPU view fills the screen width at the bitmap's ratio. For example, an 800x400
            // bitmap on a 1080-pixel-wide screen gets a height of 540.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            float ratio = (float) mBitmapWidth / (float) mBitmapHeight;
            float viewHeight = screenWidth / (ratio);
            ViewGroup.LayoutParams params = mGPUImageView.getLayoutParams();
            params.width = screenWidth;
            params.height = (int) viewHeight;
            mGPUImageView.setImage(mBitmap);
        }

        mBlurFilter = GPUImageFilterTools.createFilterForType(getActivity(), FilterType.BLUR);
        mBrightnessFilter = GPUImageFilterTools.createFilterForType(getActivity(), FilterType.BRIGHTNESS);

        mFilterAdjusterBlur = new GPUImageFilterTools.FilterAdjuster(mBlurFilter);
        mFilterAdjusterBrightness = new GPUImageFilterTools.FilterAdjuster(mBrightnessFilter);

        // Blur and then brightness apply to the same frame, so each adjuster changes its own
        // filter without undoing the other.
        final GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(mBlurFilter);
        filterGroup.addFilter(mBrightnessFilter);

        mGPUImageView.setFilter(filterGroup);

        // Listeners are attached only after both adjusters exist. Value ranges come from the Tools
        // enum, and the brightness bar takes both an absolute min and max.
        mSeekBarBlur.setOnSeekBarChangeListener(this);
        mSeekBarBlur.setProgress(0);
        mSeekBarBlur.setMax(Tools.BLUR.getProgressMax(null));
        mSeekBarBrightness.setOnSeekBarChangeListener(this);
        mSeekBarBrightness.setProgress(0.0);
        mSeekBarBrightness.setAbsoluteMinMaxValue(Tools.BRIGHTNESS.getProgressMin(), Tools.BRIGHTNESS.getProgressMax(null));

        mChangeImage.setOnClickListener(this);
        // The preview first shows the unfiltered bitmap, and a capture of the filtered GPU view
        // replaces it one second later.
        mPreviewImage.setImageBitmap(mBitmap);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                assignBitmapToPreviewImage();
            }
        }, 1000);
        return view;
    }


    /**
     * In this code, only the blur bar calls this method. The GPU view re-renders on every change,
     * but the capture into the preview runs only for changes made by the user, not for setProgress
     * calls.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mFilterAdjusterBlur != null) {
            mFilterAdjusterBlur.adjust(progress);
            mGPUImageView.requestRender();
            mTxtBlur.setText(Tools.BLUR.getFormattedText(progress, null));
            if (fromUser) {
                assignBitmapToPreviewImage();
            }
        }
    }

    /**
     * The brightness adjuster receives the bar's percentage for val, while the label shows val
     * itself cut to an int. The preview is captured on every change, with no check for whether the
     * user made it.
     */
    @Override
    public void onSeekBarValueChange(CustomSeekBar customSeekBar, double val) {
        if (mFilterAdjusterBrightness != null) {
            mFilterAdjusterBrightness.adjust((int) customSeekBar.getPercentageValue(val));
            mGPUImageView.requestRender();
            mTxtBrightness.setText(Tools.BRIGHTNESS.getFormattedText((int) val, null));
            assignBitmapToPreviewImage();
        }
    }

    @Override
    public void onSeekBarStartTracking(CustomSeekBar customSeekBar, double val) {

    }

    @Override
    public void onSeekBarStopTracking(CustomSeekBar customSeekBar, double val) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_edit_btn_change && mListener != null) {
            mListener.onChangeImageClick();
        }
    }

    /**
     * Any failure, such as a failed capture, is printed, and the previous preview image stays in
     * place.
     */
    private void assignBitmapToPreviewImage() {
        try {
            Bitmap filteredBitmap = mGPUImageView.capture();
            mPreviewImage.setImageBitmap(filteredBitmap);
            Logger.printD("Image Width", filteredBitmap.getWidth() + " : " + filteredBitmap.getHeight());
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }


    /**
     * Snapshots the crop container at its layout size and names the result from imageId and the
     * current time in milliseconds. For example, imageId 7 gives "7_<millis>.jpg", so saves made
     * at different milliseconds get different names.
     */
    public BgImageVO getImageData() {
        ViewGroup.LayoutParams layoutParams = mCropImageContainer.getLayoutParams();
        Bitmap bitmap = LogoUtils.getBitmap(mCropImageContainer, layoutParams.width, layoutParams.height);
        String txt = String.valueOf(imageId);
        long millisecond = new Date().getTime();
        BgImageVO vo = new BgImageVO();
        vo.setBitmap(bitmap);
        vo.setFileName(txt + "_" + millisecond + ".jpg");
        return vo;
    }


    public interface ImageEditListener {
        void onChangeImageClick();
    }

    /**
     * Any exception from unbind, such as when no view was ever bound and mUnbinder is null, is
     * printed instead of thrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mUnbinder.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
