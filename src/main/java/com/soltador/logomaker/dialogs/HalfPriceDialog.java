/*
 * Shows a half-price banner in a translucent frameless dialog. Tapping anywhere except the close
 * button starts the purchase through the hosting AppBaseActivity, and any tap dismisses the
 * dialog. isShowDialog is the daily gate: it stores today's day of month in shared preferences and
 * reports whether that day differs from the one stored last.
 */
package com.soltador.logomaker.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltador.common.util.SharedPreference;
import com.soltador.logomaker.AppBaseActivity;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Half price offer dialog, shown at most once per day.
 */
public class HalfPriceDialog extends DialogFragment implements View.OnClickListener {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_half_price, container);

        view.setOnClickListener(this);

        ImageView halfPriceImage = (ImageView) view.findViewById(R.id.half_price_image);
        halfPriceImage.getLayoutParams();
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.half_price_banner);
        halfPriceImage.setImageBitmap(bitmap);

        final RelativeLayout bannerContainer = (RelativeLayout) view.findViewById(R.id.banner_container);
        ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
        // The banner container takes the decoded bitmap's pixel size, and decodeResource applies
        // density scaling, so the container matches the banner as it is drawn.
        layoutParams.width = bitmap.getWidth();
        layoutParams.height = bitmap.getHeight();
        bannerContainer.setLayoutParams(layoutParams);
        bannerContainer.invalidate();

        view.findViewById(R.id.close_dialog).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            // Taps on the root view or any other clickable area count as a purchase tap. If the
            // host activity is not an AppBaseActivity, the cast throws and dismiss is skipped,
            // since it sits inside the same try.
            if (v.getId() != R.id.close_dialog) {
                AppBaseActivity appBaseActivity = (AppBaseActivity) getActivity();
                appBaseActivity.doPurchase(AppConstants.IAP_UNLOCK_SHAPES_3_49);
            }
            dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The current day is stored on every call, so checking also uses up the day. On day 5 the
     * first call returns true and later calls return false. Only the day of month is compared, so
     * a check on the 5th of the next month with no call in between returns false. The very first
     * call returns true, because the default 0 is never a day of the month.
     */
    public static boolean isShowDialog(Context context) {
        int prevDay = SharedPreference.getInt(context, "HALF_PRICE_DIALOG_DAY", 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        SharedPreference.putInt(context,"HALF_PRICE_DIALOG_DAY",currentDay);
        return prevDay != currentDay;
    }
}
