/*
 * Shows a license error screen. The error code and log from the starting intent are sent as
 * analytics events, the code goes into the title, and a fixed message is shown. The code NL swaps
 * that message for an internet-check one. The OK button opens the rating flow only for codes other
 * than NL, then closes the screen.
 */
package com.soltador.logomaker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soltador.common.util.CommonUtils;
import com.soltador.logomaker.util.FabricLog;

public class PiracyActivity extends AppCompatActivity {


    /**
     * Intent extra keys the starting code must use for the error code and its log text.
     */
    public static final String ERROR_NAME = "error_name";
    public static final String ERROR_LOG_NAME = "error_log_name";
    @BindView(R.id.pirated_title)
    TextView mPiratedTitle;
    @BindView(R.id.pirated_uid)
    TextView mPiratedUid;
    @BindView(R.id.pirated_message)
    TextView mPiratedMessage;
    @BindView(R.id.piracy_ok)
    Button mPiracyOk;
    /**
     * Set in onCreate for the NL code and read by onClick to skip the rating prompt.
     */
    boolean isNotYetLicenced = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piracy);
        ButterKnife.bind(this);
        String error = null;
        try {
            // If there are no extras this throws and is caught, leaving error null, so the NL
            // check below is skipped. Both events are sent only when both extras are non-empty.
            Bundle args = getIntent().getExtras();
            error = args.getString(ERROR_NAME, "");
            String errorLog = args.getString(ERROR_LOG_NAME, "");
            if (!TextUtils.isEmpty(error) && !TextUtils.isEmpty(errorLog)) {
                FabricLog.logCustomEvent("AppPiracy", error, errorLog);
                FabricLog.logCustomEvent(errorLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String title = getString(R.string.pirated_title, error);
        String titleBody = "" + title;
        // The platform name is formatted in twice, with the title between.
        String message = getString(R.string.pirated_description_1) + "\n\n" + getString(R.string.pirated_description_3
                , AppConstants.PLATFORM.getPlatform(), title, AppConstants.PLATFORM.getPlatform());


        mPiratedTitle.setText(titleBody);
        mPiratedUid.setVisibility(View.GONE);
        mPiratedMessage.setText(message);

        // "NL": the license could not be checked yet
        if (!TextUtils.isEmpty(error) && error.equalsIgnoreCase("NL")) {
            isNotYetLicenced = true;
            String message1 = getString(R.string.internet_connection_license_check);
            mPiratedMessage.setText(message1);
        }
    }

    @OnClick(R.id.piracy_ok)
    public void onClick() {
        // For NL the user is only returned, without the rating prompt.
        if (!isNotYetLicenced)
            CommonUtils.rateUs(this);
        finish();
    }
}
