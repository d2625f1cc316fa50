/*
 * Decides whether to ask a remote service which ad mediator to use, and keeps the answer in
 * AdMediatorPreference. The constructor does all the work. It reads the stored fetch time and
 * returns at once when fewer than two whole days have passed; otherwise it starts an
 * AdMediatorTask for the app's package name. On completion it stores the returned type and the
 * current time, and calls AdTypeListener.adTypeChanged only when that type differs from the one
 * stored before. Errors are only logged.
 */
package com.soltador.ads.admediation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

public class AdMediatorService {


    private static final String TAG = "AdMediatorService";
    private static final int DAYS_DIFFERENCE_TO_CHECK_JSON = 2;
    AdTypeListener mAdTypeListener;

    public AdMediatorService(final Context context, AdTypeListener adTypeListener) {
        this.mAdTypeListener = adTypeListener;

        String lastUpdatedMilliSecondsTime = AdMediatorPreference.getString(context,"last_updated_date","");
        long milliTime = 0;
        if (!TextUtils.isEmpty(lastUpdatedMilliSecondsTime)) {
            milliTime = Long.parseLong(lastUpdatedMilliSecondsTime);
        }
        // Skip the request while the stored data is still recent
        boolean isDataRecent = false;
        // An empty or missing stored time leaves milliTime at 0, so a first run always sends the
        // request.
        if (milliTime > 0) {
            isDataRecent = !checkDataDifference(milliTime, new Date().getTime());
        }
        if (isDataRecent) {
            return;
        }

        // Read before the request so onComplete can compare against it; 1 is used when no type has
        // been stored yet.
        final int lastAdType = AdMediatorPreference.getInt(context, "selected_ad_mediator", 1);
        String packageName = context.getApplicationContext().getPackageName();

        AdMediatorTask adMediatorTask = new AdMediatorTask(packageName, new AdMediatorTask.OnCompleteListener() {
            @Override
            public void onError(String msg) {
                Log.d(TAG, msg);
            }

            @Override
            public void onComplete(int adTypePref) {
                Log.d(TAG, "" + adTypePref);
                AdMediatorPreference.putInt(context,"selected_ad_mediator", adTypePref);
                // The time is saved only on completion, so after an error the next construction
                // requests again.
                AdMediatorPreference.putString(context,"last_updated_date", String.valueOf(new Date().getTime()));
                if (lastAdType != adTypePref && mAdTypeListener != null) {
                    mAdTypeListener.adTypeChanged();
                }
            }
        });
        adMediatorTask.execute();
    }

    /**
     * Returns true once at least DAYS_DIFFERENCE_TO_CHECK_JSON whole days separate the two times.
     * Integer division drops partial days, so 47 hours gives 169,200,000 / 86,400,000 = 1 and
     * false. A negative gap, with end before start, also gives false.
     */
    private boolean checkDataDifference(long startDate, long endDate) {

        long difference = endDate - startDate;
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = difference / daysInMilli;
        return elapsedDays >= DAYS_DIFFERENCE_TO_CHECK_JSON;

    }

    public interface AdTypeListener {
        public void adTypeChanged();
    }

}
