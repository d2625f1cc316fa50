/*
 * Shows a full-screen promotional image up to DIALOG_SHOW_COUNT times per local calendar day, and
 * only to users without ad-free, the shape unlock or a subscription. ShowDialog is the entry
 * point: it checks those flags and then isShowDialog, which resets a per-day counter in
 * SharedPreference when the stored date is not today. onCreateView scales the image to the screen,
 * adds one to the counter and shows the close button after three seconds. Tapping the image logs
 * an event and opens a web page; the close button dismisses the dialog and notifies the optional
 * listener.
 */
package com.soltador.logomaker.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.soltador.common.util.CommonUtil;
import com.soltador.common.util.SharedPreference;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.R;
import com.soltador.logomaker.util.FabricLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfessionalLogoPromoDialog extends DialogFragment {


    /**
     * Preference keys for the per-day counter and the day it refers to. The date is stored as
     * yyyyMMdd.
     */
    public static final String PROFESSIONAL_LOGO_PROMO_COUNT = "professional_logo_promo_count";
    public static final String PROFESSIONAL_LOGO_PROMO_LAST_UPDATED_DATE = "professional_logo_promo_count_updated_date";

    /**
     * Daily cap. isShowDialog allows the dialog while the stored count is 0 or 1.
     */
    public static final int DIALOG_SHOW_COUNT = 2;
    public static final String CLD_CLICKED = "CLD_Clicked";

    @BindView(R.id.promo_image)
    ImageView mPromoImage;
    @BindView(R.id.promo_btn_close)
    ImageView mPromoBtnClose;

    private PromoDialogListener mListener;

    Unbinder unbinder;

    public void setListener(PromoDialogListener mListener) {
        this.mListener = mListener;
    }

    static Context mContext;

    public static void ShowDialog(Context context, FragmentManager fragmentManager) {
        // Any one of these purchase flags suppresses the promo before any preference is read or
        // written.
        if (AppConstants.isAdFree || AppConstants.isShapesUnlocked || AppConstants.isSubscribed)
            return;
        if (isShowDialog(context)) {
            ProfessionalLogoPromoDialog dialog = new ProfessionalLogoPromoDialog();
            dialog.setStyle(STYLE_NO_TITLE, R.style.ProfessionalLogoDialog);
            dialog.show(fragmentManager, "PromoDialog");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_professional_logo_promo, container, false);
        unbinder = ButterKnife.bind(this, view);
        mContext = getContext();
        Dialog d = getDialog();
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.getWindow().setGravity(Gravity.CENTER);
        // A touch outside the image dismisses the dialog, which also triggers onDismiss and the
        // listener.
        d.setCanceledOnTouchOutside(true);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.professional_logo_promo);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Fits the whole image on screen and keeps its aspect ratio. For example, a 1080x1920
        // screen and a 1200x1600 bitmap give ratios 0.9 and 1.2; the smaller one, 0.9, gives a
        // 1080x1440 target.
        float widthRatio = dm.widthPixels / (float) bitmap.getWidth();
        float heightRatio = dm.heightPixels / (float) bitmap.getHeight();
        float scalingRatio = Math.min(widthRatio, heightRatio);
        int targetWidth = (int) (bitmap.getWidth() * scalingRatio);
        int targetHeight = (int) (bitmap.getHeight() * scalingRatio);
        Bitmap orientedBitmap = CommonUtil.scaleBitmap(bitmap, targetWidth, targetHeight);
        mPromoImage.setImageBitmap(orientedBitmap);

        // The counter grows each time the view is created, not in ShowDialog, so a recreated view
        // counts as another showing.
        int professional_logo_promo_count = SharedPreference.getInt(getContext(), PROFESSIONAL_LOGO_PROMO_COUNT, 0);
        SharedPreference.putInt(getContext(), PROFESSIONAL_LOGO_PROMO_COUNT, ++professional_logo_promo_count);

        try {
            // The Handler is created on the UI thread, so the runnable runs there 3000 ms later.
            // The null check covers a view already unbound by onDestroyView if the dialog closed
            // sooner.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPromoBtnClose != null) {
                        mPromoBtnClose.setVisibility(View.VISIBLE);
                        mPromoBtnClose.animate().alpha(0.f).alphaBy(1);
                    }
                }
            }, 3000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.promo_image, R.id.promo_btn_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.promo_image:
                FabricLog.logCustomEvent(CLD_CLICKED);
                // Opens the promo page in whatever app handles ACTION_VIEW for a web URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10/a/promo/")));
                break;
            case R.id.promo_btn_close:
                dismiss();
                break;
        }
    }

    public interface PromoDialogListener {
        void onDismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is notified before the superclass finishes dismissing.
        if (mListener != null) {
            mListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    /**
     * Returns true while today's count is below the cap. When the stored date is not today, it
     * stores today's date and a zero count and returns true. When the date is today and the count
     * is already 2, it returns false.
     */
    public static boolean isShowDialog(Context context) {
        String curDate = getFormatDate();
        // When no date has been stored yet, the empty default counts as a new day, so today's date
        // is stored.
        String professional_logo_promo_count_date = SharedPreference.getString(context, PROFESSIONAL_LOGO_PROMO_LAST_UPDATED_DATE, "");
        int professional_logo_promo_count = 0;
        if (professional_logo_promo_count_date.equals(curDate)) {
            professional_logo_promo_count = SharedPreference.getInt(context, PROFESSIONAL_LOGO_PROMO_COUNT, 0);
        } else {
            SharedPreference.putString(context, PROFESSIONAL_LOGO_PROMO_LAST_UPDATED_DATE, curDate);
            SharedPreference.putInt(context, PROFESSIONAL_LOGO_PROMO_COUNT, professional_logo_promo_count);
        }
        return professional_logo_promo_count < DIALOG_SHOW_COUNT;
    }


    /**
     * Formats today with the default time zone, so the count resets at local midnight when
     * compared as a plain string.
     */
    private static String getFormatDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(cal.getTime());
    }
}
