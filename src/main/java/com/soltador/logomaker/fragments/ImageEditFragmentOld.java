/*
 * Shows a supplied bitmap in a GPU image view and lets two seek bars drive a blur or brightness
 * filter on it. The host calls setData and setEditImageListener before the view is created,
 * because onCreateView reads the bitmap only once. A touch-down on a seek bar picks the filter
 * type. When the type changes, the currently filtered image is baked in as the new source and a
 * new filter of that type replaces the old one. Seek bar moves then feed the shared adjuster, and
 * getImageData reads the settings back out.
 */
package com.soltador.logomaker.fragments;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soltador.logomaker.R;
import com.soltador.logomaker.components.CustomSeekBar;
import com.soltador.logomaker.enums.Tools;
import com.soltador.logomaker.gpuimage.FilterType;
import com.soltador.logomaker.gpuimage.GPUImageFilter;
import com.soltador.logomaker.gpuimage.GPUImageView;
import com.soltador.logomaker.gpuimage.utils.GPUImageFilterTools;
import com.soltador.logomaker.vo.BgImageVO;

/**
 * Editor for a background image with blur and brightness controls.
 */
public class ImageEditFragmentOld extends Fragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, CustomSeekBar.OnSeekBarChangeListener {

    /**
     * The parent activity callback listener
     */
    ImageEditListener mListener;

    /**
     * The original bitmap which will be edited
     */
    private Bitmap mBitmap;

    /**
     * Gpuimage view to show the bitmap with brightness/blur filter
     */
    @BindView(R.id.gpu_image_view)
    GPUImageView mGPUImageView;

    /**
     * Integer blur bar ranging from 0 to the Tools.BLUR maximum; its progress is also passed along
     * with every brightness adjustment.
     */
    @BindView(R.id.seek_bar_blur)
    SeekBar mSeekBarBlur;

    /**
     * Brightness bar holding a double within the absolute range from Tools.BRIGHTNESS; the value
     * is converted to a percentage before it reaches the filter.
     */
    @BindView(R.id.seek_bar_brightness)
    CustomSeekBar mSeekBarBrightness;

    /**
     * The textvalue of the blur amount
     */
    @BindView(R.id.seek_bar_blur_value)
    TextView mTxtBlur;

    /**
     * Text value of the brightness
     */
    @BindView(R.id.seek_bar_brightness_value)
    TextView mTxtBrightness;

    /**
     * Button whose click is forwarded to the listener's onChangeImageClick.
     */
    @BindView(R.id.image_edit_btn_change)
    ImageButton mChangeImage;


    /**
     * Adjuster bound to the current filter and recreated whenever switchFilterTo swaps the filter;
     * the callbacks skip work while it is null.
     */
    GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

    /**
     * Filter currently set on the view; switchFilterTo compares its class with a candidate to
     * decide whether to swap.
     */
    GPUImageFilter mFilterBlurBrightness;

    /**
     * Last raw brightness value from any of the three brightness callbacks; getImageData turns it
     * into a percentage. It stays 0 until the bar is used.
     */
    private double mBrightnessValue;

    /**
     * Unbinder to unbind the views on destroy.
     */
    Unbinder mUnbinder;

    /**
     * Filter type chosen by the most recent touch-down; onCreateView starts it at BLUR.
     */
    FilterType mFilterType = null;

    /**
     * Type that was last baked in; null at start, so the first touch-down always bakes the image.
     */
    FilterType mPreviousFilterType = null;

    /**
     * Passed image id, used as the file name of the edited image.
     */
    private int imageId;

    /**
     * Must be called before onCreateView for the bitmap to appear; getImageData later returns this
     * same bitmap.
     */
    public void setData(Bitmap bitmap, int imageId) {
        mBitmap = bitmap;
        this.imageId = imageId;
    }

    public void setEditImageListener(ImageEditListener listener) {
        mListener = listener;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_image_edit, null, false);


        // Binds the annotated fields, so every view access below must come after this call; the
        // unbinder is kept for onDestroy.
        mUnbinder = ButterKnife.bind(this, rootView);


        // A null bitmap leaves the view without an image but still sets up the filter and bars.
        if (mBitmap != null) {
            mGPUImageView.setImage(mBitmap);
        }

        mFilterType = FilterType.BLUR;

        mFilterBlurBrightness = GPUImageFilterTools.createFilterForType(getActivity(), mFilterType);

        mGPUImageView.setFilter(mFilterBlurBrightness);
        mGPUImageView.requestRender();

        // The adjuster wraps the same filter instance the view renders, so adjust calls change
        // what the next render shows.
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilterBlurBrightness);

        mSeekBarBlur.setOnSeekBarChangeListener(this);
        mSeekBarBlur.setOnTouchListener(this);
        // Blur starts at zero, which means no blur; the upper limit comes from Tools.BLUR.
        mSeekBarBlur.setProgress(0);
        mSeekBarBlur.setMax(Tools.BLUR.getProgressMax(null));

        mSeekBarBrightness.setOnSeekBarChangeListener(this);
        mSeekBarBrightness.setOnTouchListener(this);
        mSeekBarBrightness.setProgress(0d);
        // Brightness starts at 0 within the absolute min and max from Tools.BRIGHTNESS.
        mSeekBarBrightness.setAbsoluteMinMaxValue(Tools.BRIGHTNESS.getProgressMin(), Tools.BRIGHTNESS.getProgressMax(null));

        mChangeImage.setOnClickListener(this);

        Resources resources = getActivity().getResources();
        int resourceId = resources
                .getIdentifier("status_bar_height", "dimen", "android");
        int statusbarHeight = resources.getDimensionPixelSize
                (resourceId);

        int controlsHeight = resources.getDimensionPixelSize(R.dimen.controls_height);

        int actionBarHeight = 0;

        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();


        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;


        return rootView;
    }

    /**
     * Applies the blur progress alone to the adjuster, re-renders and updates the label; nothing
     * happens until onCreateView has created the adjuster.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
            mGPUImageView.requestRender();

            mTxtBlur.setText(Tools.BLUR.getFormattedText(progress, null));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Sends both the blur progress and the brightness percentage to the adjuster; the int cast
     * truncates, so 42.7 becomes 42. The label shows the raw value truncated the same way.
     */
    @Override
    public void onSeekBarValueChange(CustomSeekBar seekbar, double value) {

        mBrightnessValue = value;

        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(mSeekBarBlur.getProgress(), (int) seekbar.getPercentageValue(value));

            mGPUImageView.requestRender();

            mTxtBrightness.setText(Tools.BRIGHTNESS.getFormattedText((int) value, null));
        }
    }

    /**
     * Same adjustment as a value change but without a label update.
     */
    @Override
    public void onSeekBarStartTracking(CustomSeekBar seekbar, double value) {
        mBrightnessValue = value;

        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(mSeekBarBlur.getProgress(), (int) seekbar.getPercentageValue(value));

            mGPUImageView.requestRender();
        }
    }

    /**
     * Applies the final brightness value when the drag ends, again without touching the label.
     */
    @Override
    public void onSeekBarStopTracking(CustomSeekBar seekbar, double value) {
        mBrightnessValue = value;

        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(mSeekBarBlur.getProgress(), (int) seekbar.getPercentageValue(value));

            mGPUImageView.requestRender();
        }
    }

    /**
     * Only ACTION_DOWN is handled; returning false lets the seek bar still process the touch and
     * move normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Within this class only the two seek bars register this listener, so the
            // BLUR_BRIGHTNESS default is reached only by other views.
            switch (v.getId()) {
                case R.id.seek_bar_blur:
                    mFilterType = FilterType.BLUR;
                    break;

                case R.id.seek_bar_brightness:
                    mFilterType = FilterType.BRIGHTNESS;
                    break;

                default:
                    mFilterType = FilterType.BLUR_BRIGHTNESS;

            }

            // Bake the current filter into the image before switching to another filter type
            if (mFilterType != mPreviousFilterType) {
                // The render with the current filter becomes the new source image, so earlier
                // edits stay as pixels. For example, after blurring, touching the brightness bar
                // brightens the already blurred image.
                mGPUImageView.setImage(mGPUImageView.getGPUImage().getBitmapWithFilterApplied());
                mPreviousFilterType = mFilterType;
            }

            // A new filter is created on every touch-down, but switchFilterTo drops it when it has
            // the same class as the current one.
            switchFilterTo(GPUImageFilterTools.createFilterForType(getActivity(), mFilterType));

        }

        return false;
    }


    /**
     * Swaps only when there is no current filter or the new filter's class differs. A null filter
     * leaves an existing one in place. Two touches on the blur bar keep the same filter and
     * adjuster, so their state carries over.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilterBlurBrightness == null || filter != null && !mFilterBlurBrightness.getClass().equals(filter.getClass())) {
            mFilterBlurBrightness = filter;
            mGPUImageView.setFilter(filter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(filter);
            mGPUImageView.requestRender();
        }
    }

    /**
     * Only the change-image button is handled; if no listener is set, the click does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.image_edit_btn_change:

                if (mListener != null) {
                    mListener.onChangeImageClick();
                }

                break;
        }
    }


    /**
     * Packs the bitmap from setData (not the baked render), the blur progress, the brightness as
     * an int percentage and a file name built from the id, so id 7 gives "7.jpg".
     */
    public BgImageVO getImageData() {
        BgImageVO vo = new BgImageVO();
        vo.setBitmap(mBitmap);
        vo.setBlur(mSeekBarBlur.getProgress());
        vo.setBrightness((int) mSeekBarBrightness.getPercentageValue(mBrightnessValue));
        vo.setFileName(imageId + ".jpg");
        return vo;
    }

    /**
     * Failures from unbinding are printed rather than thrown, for example when onCreateView never
     * ran and the unbinder is null.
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


    /**
     * Interface to communicate with parent activity
     */
    public interface ImageEditListener {
        /**
         * Called when the change-image button is clicked.
         */
        void onChangeImageClick();
    }
}
