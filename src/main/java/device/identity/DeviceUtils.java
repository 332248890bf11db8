/*
 * Static helpers that read device, network, SIM, build and app details from Android system
 * services, Build fields, settings and package info, and return them mostly as strings. Telephony
 * calls go through getTelephonyManager and connectivity calls through getConnectivityManager; both
 * look up the service on every call, and nothing is kept between calls. Several getters catch
 * exceptions and return null, a placeholder string or false instead of throwing. getDeviceId and
 * getOrCreateAndroidId can fall back to randomly generated values, so their result can differ from
 * one call to the next.
 */
package device.identity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.core.app.NotificationManagerCompat;

import app.log.Logger;

import com.dravenex.sl2_bb.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.UUID;

/**
 * Convenience class for getting the current device info
 */

public class DeviceUtils {

    /**
     * The first three labels are the possible results of getDeviceType.
     */
    public static final String MOBILE_PHONE = "Mobile Phone";
    public static final String TABLET_WIFI_ONLY = "Tablet (WiFi Only)";
    public static final String TABLET_WIFI_SIM = "Tablet (WiFi + SIM)";
    public static final String ANDROID = "Android";

    public static final String ANDROID_UTILS_TAG = "AndroidUtils";

    /**
     * Returned by the two network helpers when no network is connected. The SIM-state and
     * data-activity name methods return their own literal "NOT_AVAILABLE" instead, so callers
     * comparing results must check the right spelling.
     */
    private static final String NOT_AVAILABLE = "Not Available";


    /*
    TelephonyManager wrapper methods
     */

    public static String getNetworkOperatorName(Context context) {
        return getTelephonyManager(context).getNetworkOperatorName();
    }

    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm= getConnectivityManager(context);

        // getActiveNetworkInfo returns null when no network is active, so null is checked before
        // isConnected. A network that is present but not yet connected also gives NOT_AVAILABLE.
        // Otherwise the result is the type name, such as WIFI or MOBILE.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null &&
                activeNetwork.isConnected()) {
            return activeNetwork.getTypeName();
        }
        return NOT_AVAILABLE;
    }

    public static String getSimCountryIso(Context context) {
        return getTelephonyManager(context).getSimCountryIso();
    }

    public static String getSimStateName(Context context) {
        final int state = getTelephonyManager(context).getSimState();

        // Maps the SIM state constant to its own name. States with no case here, such as card
        // restricted, fall to the default.
        switch (state) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return "SIM_STATE_ABSENT";
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return "SIM_STATE_NETWORK_LOCKED";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return "SIM_STATE_PIN_REQUIRED";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return "SIM_STATE_PUK_REQUIRED";
            case TelephonyManager.SIM_STATE_READY:
                return "SIM_STATE_READY";
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return "SIM_STATE_UNKNOWN";
            default:
                return "NOT_AVAILABLE";
        }
    }

    /*
    Build methods
     */

    public static final int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }


    /**
     * Reads system properties through reflection on SystemProperties, passing "Error" as the
     * default so that a missing property can be detected. It tries sys.serialnumber, then
     * ril.serialnumber, then Build.SERIAL. If reflection throws, the exception is logged and the
     * last value assigned is returned; when the first lookup fails, that is the initial
     * placeholder.
     */
    public static final String getSerialNumber(Context context) {
        String serial = "SERIAL_NUMBER_UNAVAILABLE";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is a static method, so the receiver passed to invoke is ignored.
            serial = (String) (get.invoke(c, "sys.serialnumber", "Error"));
            if (serial.equals("Error")) {
                serial = (String) (get.invoke(c, "ril.serialnumber", "Error"));
            }
            if (serial.equals("Error")) {
                serial = android.os.Build.SERIAL;
            }
        } catch (Exception ex) {
            Logger.errorWithException(ANDROID_UTILS_TAG,"getSerialNumber: ", ex);
        }
        return serial;
    }

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static final String getSerial() {
        // Build.getSerial exists from API 26 and throws SecurityException without
        // READ_PHONE_STATE, hence the annotation. Older releases read the Build.SERIAL field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Build.getSerial();
        }else {
            return Build.SERIAL;
        }
    }

    /**
     * Returns the device unique Subscriber ID
     *
     * @return the device unique Subscriber ID
     **/
    @SuppressLint("MissingPermission")
    @Nullable
    public static String getSubscriberId(Context context) {
        try{
            // Any exception, including a SecurityException for a missing permission, becomes null,
            // so callers must handle null.
            return getTelephonyManager(context).getSubscriberId();
        }catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager getTelephonyManager(Context context){
        // Fetched again on every call rather than cached.
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Returns OS version (examples: 5.0)
     *
     * @return OS version
     **/
    public static final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns device name
     *
     * @return device name
     */
    @Deprecated
    public static final String getDeviceName(Context context) {
        // Settings.System.getString returns null when the key is not set.
        return Settings.System.getString(context.getContentResolver(), "device_name");
    }

    /**
     * Returns the manufacturer and model names separated by a space
     *
     * @return manufacturer and model name
     */
    public static final String getDeviceModelName() {
        // Joins the two names with a char; for example, manufacturer "Google" and model "Pixel 7"
        // give "Google Pixel 7".
        return getManufacturer() + ' ' + getModel();
    }

    /**
     * Retrieves device type: tablet or mobile phone.
     *
     * @param context Context object
     * @return Device type
     */
    public static String getDeviceType(Context context) {
        // isTablet comes from a boolean resource, so the choice follows whatever resource
        // qualifiers set it. A tablet counts as having a SIM when the radio reports the GSM or
        // CDMA phone type. PHONE_TYPE_NONE or SIP gives the WiFi-only label.
        final boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            final TelephonyManager telephonyManager = getTelephonyManager(context);
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ||
                    telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                return TABLET_WIFI_SIM;
            }
            return TABLET_WIFI_ONLY;
        }

        return MOBILE_PHONE;
    }

    /**
     * Builds a 15 character device ID
     *
     * @return IMEI if available, otherwise serial number, otherwise random digits; padded or cut to 15 characters
     */
    @Deprecated
    @SuppressLint("MissingPermission")
    public static final String getDeviceId(Context context) {
        String deviceId = null;
        // 1. Try to get IMEI number
        try {
            // Without the phone-state permission this throws; the catch maps any exception to null
            // so that the fallbacks run.
            deviceId = getTelephonyManager(context).getDeviceId();
        } catch (Exception e) {
            deviceId = null;
        }
        // 2. Try to get Serial Number
        if (deviceId == null) {
            deviceId = android.os.Build.SERIAL;
        }
        // 3. Android ID is queried, but its value is not used
        if (deviceId == null) {
            android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        //4. In the worst case, generate 15 random digits (to emulate Devices ID - International Mobile Equipment Identity)
        if (deviceId == null) {
            // Reached only when both the IMEI and the serial are null; these digits change on
            // every call.
            deviceId = generateRandomDigits();
        }
        //5. IMEI has 15 and more digits
        if (deviceId.length() < 15) {
            // Pads short IDs with random digits. For example, a 6-character serial gets 15 - 6 = 9
            // digits appended, and an empty ID gets all 15. The substring length stays between 1
            // and 15, within the 15 digits generated.
            deviceId = deviceId + generateRandomDigits().substring(0, 15 - deviceId.length());
        }
        // 6. Cut it to 15 characters
        if (deviceId.length() > 15) {
            // Longer IDs keep their first 15 characters. An ID of exactly 15 characters passes
            // both checks unchanged.
            deviceId = deviceId.substring(0, 15);
        }

        return deviceId;
    }

    @SuppressLint("MissingPermission")
    @Nullable
    public static String getLine1Number(Context context) {
        // Any exception is logged with its message and gives null. A null or empty number from the
        // platform is passed through unchanged.
        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            return telephonyManager.getLine1Number();
        } catch (Exception e) {
            Logger.warn(ANDROID_UTILS_TAG, "Error getting Line1Number: " + e.getMessage());
        }
        return null;
    }

    /**
     * Retrieves device manufacturer name
     *
     * @return Device Manufacturer name
     */
    public static final String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Retrieves device model name
     *
     * @return Device Model name
     */
    public static final String getModel() {
        return android.os.Build.MODEL;
    }

    public static final String getProduct() {
        return android.os.Build.PRODUCT;
    }

    /**
     * Returns the MCC of the current network, or "0" if it is not available
     *
     * @return the MCC (Mobile Country Code) string
     */
    public static String getMccCode(Context context) {
        String networkOperator = getNetworkOperator(context);
        // parseInt drops leading zeros. For example, operator "23402" gives MCC "234", and an
        // empty or null operator gives "0". The operator string must hold at least three digits.
        return String.valueOf(!TextUtils.isEmpty(networkOperator) ? Integer.parseInt(networkOperator.substring(0, 3)) : 0);
    }

    public static String getNetworkCountryIso(Context context) {
        return getTelephonyManager(context).getNetworkCountryIso();
    }

    /**
     * Returns the numeric name (MCC+MNC) of current registered operator.
     *
     * @return the mobile country codes (MCC) + the mobile network code (MNC)
     */
    private static String getNetworkOperator(Context context) {
        return getTelephonyManager(context).getNetworkOperator();
    }

    /**
     * Returns the MNC of the current network, or "0" if it is not available
     *
     * @return the MNC (Mobile Network Code) string
     */
    public static String getMncCode(Context context) {
        String networkOperator = getNetworkOperator(context);
        // Everything after the first three characters is the MNC. For example, "23402" gives "2"
        // because the leading zero is dropped, and "310260" gives "260".
        return String.valueOf(!TextUtils.isEmpty(networkOperator) ? Integer.parseInt(networkOperator.substring(3)) : 0);
    }

    /**
     * Returns the numeric name (MCC+MNC) of current SIM operator.
     *
     * @return the mobile country codes (MCC) + the mobile network code (MNC)
     */
    public String getSimOperator(Context context) {
        // An instance method, unlike most neighbours, so it needs a DeviceUtils object.
        return getTelephonyManager(context).getSimOperator();
    }

    public int getDataState(Context context) {
        // Returns the raw TelephonyManager data-state constant, not a name.
        return getTelephonyManager(context).getDataState();
    }

    private static String getFingerprintPartB() {
        // Fixed suffix piece used only by getDeviceKey.
        return "B";
    }

    private static String getFingerprintPartP() {
        return "P";
    }

    /**
     * Generates 15 digits string to emulate IMEI
     *
     * @return 15 random digits
     */
    private static String generateRandomDigits() {
        // Each of the 15 positions draws independently from the ten digits, so leading zeros are
        // possible. A new Random is created on each call.
        char[] chars = "0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 15; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    /*
    General Telephony methods
     */

    @SuppressLint("HardwareIds")
    public static String getOrCreateAndroidId(Context context) {
        // Gets the Android-assigned ID for this device
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // If unavailable, generates a random UUID instead
        if (androidId == null || androidId.isEmpty()) {
            Logger.debug(ANDROID_UTILS_TAG,"Android ID is NULL or empty!");
            // The fallback UUID is not stored, so on a device with no Android ID each call returns
            // a different value.
            androidId =  UUID.randomUUID().toString();
        }
        return androidId;
    }

    /**
     * Returns the Android ID with fixed suffixes appended.
     */
    public static final String getDeviceKey(Context context) {
        String fPartB = getFingerprintPartB();
        String fPartP = getFingerprintPartP();

        // Reads the Android ID directly, without the UUID fallback of getOrCreateAndroidId. A null
        // ID is concatenated as the text "null" before the two suffixes.
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID) + fPartB + fPartP;
    }

    /**
     * Returns the application name as it is in AndroidManifest.
     * @return the application label
     */
    public static String getAppName(Context context) {
        // The manifest label must be a string resource; labelRes is 0 when the label is a literal
        // string.
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    @NonNull
    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 requests no extra package details. On NameNotFoundException the error is
            // logged and an empty string is returned.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithException(ANDROID_UTILS_TAG, "getApplicationVersion", e);
        }
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return "";
    }

    /**
     * Retrieves brand variable from Build class
     * (i.e. Google, Samsung, etc)
     *
     * @return Name of the device manufacturer
     */
    public static final String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getDataActivityName(Context context) {
        int dataState = getTelephonyManager(context).getDataActivity();
        // Maps the data activity constant to its name. Traffic in both directions
        // (DATA_ACTIVITY_INOUT) has no case and falls to the default.
        switch (dataState) {
            case TelephonyManager.DATA_ACTIVITY_DORMANT:
                return "DATA_ACTIVITY_DORMANT";
            case TelephonyManager.DATA_ACTIVITY_IN:
                return "DATA_ACTIVITY_IN";
            case TelephonyManager.DATA_ACTIVITY_NONE:
                return "DATA_ACTIVITY_NONE";
            case TelephonyManager.DATA_ACTIVITY_OUT:
                return "DATA_ACTIVITY_OUT";
            default:
                return "NOT_AVAILABLE";
        }
    }

    /**
     * Requesting Android ID for device.
     *
     * @return Device ID
     */
    public static String getAndroidId(Context context) {
        // Unlike getOrCreateAndroidId, this can return null.
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String getNetworkConnectionState(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Same null-then-isConnected check as getNetworkTypeName, reduced to two labels.
        final boolean isNetworkAvailable = activeNetwork != null && activeNetwork.isConnected();
        return isNetworkAvailable ? "Connected" : "Disconnected";
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public String getPlaceholder() {
        // Always returns an empty string.
        return "";
    }

    public static int getCountryId(Context context) {

        final String iso = getNetworkCountryIso(context).toUpperCase();

        final String[] entries = context.getResources().getStringArray(R.array.CountryId);
        String countryId = "";
        // Each array entry is read as "id,ISO" and must contain a comma. The first entry whose
        // second field matches the upper-cased ISO wins. For example, ISO "gb" matches an entry
        // "7,GB" and yields 7.
        for (String entry : entries) {
            String[] country = entry.split(",");
            if (country[1].trim().equals(iso.trim())) {
                countryId = country[0];
                break;
            }
        }

        // With no match, countryId stays empty and the result is 0. The id field is parsed without
        // trimming, so it must hold digits only.
        return (countryId != null && !countryId.equalsIgnoreCase(""))? Integer.parseInt(countryId) : 0;
    }

    /**
     * Gets notification status from NotificationManager
     */
    @Deprecated
    public static boolean isNotificationEnabled(Context context) {

        try {
            // Asks AppOpsManager, through reflection on checkOpNoThrow and the
            // OP_POST_NOTIFICATION constant, whether this app's uid may post notifications. Any
            // reflection failure is logged and ends in false.
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClazz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClazz.getMethod("checkOpNoThrow", Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the argument passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);

            int status = (int) checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg);
            // Only MODE_ALLOWED counts as enabled; every other mode gives false.
            return (status == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            Logger.errorWithException(ANDROID_UTILS_TAG,"isNotificationEnabled", e);
        } catch (NoSuchMethodException e) {
            Logger.errorWithException(ANDROID_UTILS_TAG,"isNotificationEnabled", e);
        } catch (NoSuchFieldException e) {
            Logger.errorWithException(ANDROID_UTILS_TAG,"isNotificationEnabled", e);
        } catch (InvocationTargetException e) {
            Logger.errorWithException(ANDROID_UTILS_TAG,"isNotificationEnabled", e);
        } catch (IllegalAccessException e) {
            Logger.errorWithException(ANDROID_UTILS_TAG,"isNotificationEnabled", e);
        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch and
            // the throwable logger.
            Logger.errorWithThrowable(ANDROID_UTILS_TAG,"isNotificationEnabled", e);
        }

        return false;
    }

    public static boolean areNotificationsEnabled(Context context) {
        // Needs no reflection, unlike isNotificationEnabled, and logs the result before returning
        // it.
        boolean areNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        Logger.debug(ANDROID_UTILS_TAG, "AreNotificationsEnabledCompat = " + areNotificationEnabled);
        return areNotificationEnabled;
    }

    public static boolean hasSim(Context context){
        final TelephonyManager telephonyManager = getTelephonyManager(context);
        boolean hasSim = false;
        // From API 26, slots 0, 1 and 2 are each queried and OR-ed, so one active slot is enough.
        // Slots beyond index 2 are not checked.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            hasSim |= isSimStateActiveForSlot(telephonyManager,0);
            hasSim |= isSimStateActiveForSlot(telephonyManager,1);
            hasSim |= isSimStateActiveForSlot(telephonyManager,2);
        } else {
            // Older releases expose only the default SIM state.
            hasSim = isSimStateActive(telephonyManager);
        }
        return hasSim;
    }

    private static boolean isSimStateActive(TelephonyManager telephonyManager){
        final int state = telephonyManager.getSimState();
        // Any state other than absent, unknown or card restricted counts as a SIM, so PIN-locked
        // or network-locked cards count too.
        return state != TelephonyManager.SIM_STATE_ABSENT
                && state != TelephonyManager.SIM_STATE_UNKNOWN
                && state != TelephonyManager.SIM_STATE_CARD_RESTRICTED;
    }

    @TargetApi(26)
    private static boolean isSimStateActiveForSlot(TelephonyManager telephonyManager,int slotId){
        // getSimState(int) exists from API 26, which matches the TargetApi annotation and the
        // caller's version check.
        final int state = telephonyManager.getSimState(slotId);
        return state != TelephonyManager.SIM_STATE_ABSENT
                && state != TelephonyManager.SIM_STATE_UNKNOWN
                && state != TelephonyManager.SIM_STATE_CARD_RESTRICTED;
    }

    public static void prepareLooper(){
        // Looper.prepare throws if the thread already has a looper, so the check lets this be
        // called repeatedly. The caller must still run Looper.loop for messages to be processed.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
