package com.soltador.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.soltador.common.Platform;
import com.soltador.crosspromo.R;

/**
 * Holds the app-wide static fields filled by init and builds the event strings sent to Google
 * Analytics.
 */
public class BaseGAlog {

    public static final String LAUNCH = "Launch";
    public static final String INSTALL = "Install";
    public static Platform PLATFORM = Platform.GOOGLE_PLAY;

    /** IMPORTANT : MUST be set to the name of the application **/
    public static String APP_NAME;
    /** Version name of the application, prefixed with "v" once resolved. **/
    public static String APP_VERSION;

    /**
     * A field to specify the Device type. Values must be according to Google Analytics
     * specifications.
     * <br/>Values are:
     * <ul>
     * <li>ammob - Amazon</li>
     * <li>pb - PlayBook</li>
     * <li>anmob - Android</li>
     * <li>kf - Kindle Fire</li>
     * </ul>
     **/
    public static String DEVICE_TYPE;

    /** Set once during init. **/
    public static boolean IS_SMART_PHONE;


    // --------------------------------------------------------------------------------------------

    public static final String SLASH = "/";

    protected static final int TABLET_MIN_DP_WEIGHT = 450;

    private static boolean _isSmartphone = false, _findSmartphone = false;

    /**
     * The appVersion argument is only a fallback, because getAppVersion replaces it with "v" plus
     * the package versionName when that can be read.
     */
    protected static void init(Context context, String appName, String appVersion, Platform platform) {
        try {
            APP_NAME = appName;
            APP_VERSION = appVersion;
            PLATFORM = platform;
            DEVICE_TYPE = getDeviceType(context, platform);
            APP_VERSION = getAppVersion(context);
            IS_SMART_PHONE = isSmartphone(context);
        } catch (Exception e) {
            // Any failure is rethrown as an Error, so callers catching Exception will not see it.
            throw new Error(e.getMessage());
        } finally {
            // This check runs even after a failure. An empty name, version or device type throws
            // NullPointerException, which replaces any Error thrown by the catch block.
            if (TextUtils.isEmpty(APP_NAME) || TextUtils.isEmpty(APP_VERSION) || TextUtils.isEmpty(DEVICE_TYPE))
                throw new NullPointerException("One or more feilds are either null or empty!");

        }
    }

    @Deprecated
    public static String getPlatform(Platform platform) {
        return platform.getPlatform();
    }

    /**
     * Get a Value of String as per the specified app name, device, type and platform type.
     *
     * @param eventName Name of the Event being tracked.
     * @return Generated String specific to the current APP and platform.
     */
    public static String frameEvent(String deviceType, String eventName) {
        // For example, APP_NAME "Game", deviceType "anmob", eventName "Launch" and APP_VERSION
        // "v1.2" give "Game/anmob/Launch/v1.2". A null field appears as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(APP_NAME);
        sb.append(SLASH);
        sb.append(deviceType);
        sb.append(SLASH);
        sb.append(eventName);
        sb.append(SLASH);
        sb.append(APP_VERSION);
        return sb.toString();
    }

    /**
     * Get the App Version for the given Application ID.
     *
     * @param context Context Reference
     * @return APP Version.
     */
    protected static String getAppVersion(Context context) {
        // Starting from the current APP_VERSION means a failed lookup keeps whatever init stored
        // from the caller.
        String buildVersion = APP_VERSION;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            buildVersion = "v" + packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Falls back when the lookup left an empty value.
            if (TextUtils.isEmpty(buildVersion))
                buildVersion = APP_VERSION;
        }
        return buildVersion;
    }

    /**
     * This method returns the Device Type to be sent to Google Analytics servers.
     *
     * @param context Context Reference
     * @return Device Type String
     */
    protected static String getDeviceType(Context context, Platform platform) {

        // The platform's own string is compared with Build.MANUFACTURER. The comparison is
        // case-sensitive here, unlike in _getDeviceTypeForXML.
        String _manufacturer = platform.getPlatform();

        boolean isSmartPhone = isSmartphone(context);

        if (isSmartPhone) {
            // OTHERS is checked before the BlackBerry test, so an OTHERS build on a BlackBerry
            // phone still reports "ormob".
            if (platform == Platform.OTHERS)
                return "ormob"; // All others for smartphones.

            // Specific check for BB10 devices.
            if (Build.MANUFACTURER.equals(Platform.BLACKBERRY.getPlatform()))
                return "bb10";

            // Any android device which is not made by any of these manufacturers
            // will be treated as generic Android Device!!
            if (Build.MANUFACTURER.equals(_manufacturer) || platform == Platform.AMAZON) {
                // Reached when the device maker matches the platform string or the build targets
                // AMAZON.
                return "ammob"; // Amazon smartphone....
            } else {
                return "anmob"; // Generic Android for smart phones.
            }

        } else {
            // The only tablet-specific codes here are "ortab" and "pb". Other tablets get the same
            // "ammob" and "anmob" codes as phones.
            if (platform == Platform.OTHERS)
                return "ortab";// All others for tablets. (NO ANDROID ONE FOR TABS.)

            // Specific check for BB10 devices.
            if (Build.MANUFACTURER.equals(Platform.BLACKBERRY.getPlatform()))
                return "pb"; // Blackberry PlayBook. for compatibility. please also refer to BB10 check for phones

            // Any non kindle device which is not made by any of these manufacturers
            // will be treated as generic Android Device!!
            if (Build.MANUFACTURER.equals(_manufacturer) || (platform == Platform.AMAZON)) {
                //Amazon non kindle devices... i.e. rare tabs... :)
                return "ammob";
            } else {
                return "anmob"; // Generic Android for tablet devices.
            }
        }
    }

    /**
     * This method returns the Device Type to be used with the app flavors.xml.
     *
     * @param platform Target platform
     * @return Device Type String to be embedded inside the XML.
     */
    public static String _getDeviceTypeForXML(Platform platform) {

        String _manufacturer = platform.getPlatform();

        // This reads IS_SMART_PHONE, which stays false until init runs, so before init every
        // device takes the tablet branch.
        if (IS_SMART_PHONE) {
            if (platform == Platform.SAMSUNG)
                return "ss"; // SAMSUNG SMARTPHONES.

            // Specific check for BB10 devices.
            if (Build.MANUFACTURER.equals(Platform.BLACKBERRY.getPlatform()))
                return "bb10";

            // Any android device which is not made by any of these manufacturers
            // will be treated as generic Android Device!!
            if (Build.MANUFACTURER.equalsIgnoreCase(_manufacturer) || platform == Platform.AMAZON) {
                return "ammob";// Amazon smartphone.
            } else {
                return "anmob"; // Generic Android for smart phones.
            }

        } else {

            // SAMSUNG is decided before any manufacturer check. Unlike getDeviceType, this method
            // has no OTHERS case.
            if (platform == Platform.SAMSUNG)
                return "ss"; // SAMSUNG TABLETS.

            // Specific check for BB10 devices.
            if (Build.MANUFACTURER.equals(Platform.BLACKBERRY.getPlatform()))
                return "pb"; // Blackberry PlayBook. for compatibility. please also refer to BB10 check for phones

            // Any non kindle device which is not made by any of these manufacturers
            // will be treated as generic Android Device!!
            if (Build.MANUFACTURER.equalsIgnoreCase(_manufacturer)) {
                // A maker match yields "kf" even when the platform is not AMAZON.
                return "kf"; // Amazon Kindle Fire devices.
            } else if (platform == Platform.AMAZON) {
                return "amtab"; //Amazon non kindle devices... i.e. rare tabs... :)
            } else {
                return "antab";
            }
        }
    }

    /**
     * Check if the device is a smart phone or a tablet.
     *
     * @param context Context reference
     * @return boolean
     */
    protected static boolean isSmartphone(Context context) {
        // The answer comes from the is_mobile_device boolean resource, so resource qualifiers
        // decide phone versus tablet.
        return context.getResources().getBoolean(R.bool.is_mobile_device);
    }

    public static boolean isBB10() {
        // Requires init, because DEVICE_TYPE is null before then and calling equals on it would
        // throw.
        return DEVICE_TYPE.equals("bb10");
    }

    public static boolean isPlaybook() {
        return DEVICE_TYPE.equals("pb");
    }

}
