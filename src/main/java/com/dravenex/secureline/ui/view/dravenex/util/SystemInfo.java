/*
 * Static helpers that report device and app facts: battery percentage, a manufacturer, model and
 * SDK string, a phone-type label and the app's version name. Several of them read the application
 * context from CTAppExtension instead of taking one as a parameter. logMemoryUsage writes Java and
 * native heap figures to the debug log.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;

import app.log.Logger;

import com.dravenex.sl2_bb.CTAppExtension;

public class SystemInfo
{
    public static float getBatteryLevel(Context context)
    {
        int level;
        int scale;
        try {
            // Registering a null receiver for the sticky battery broadcast returns the last such
            // intent without leaving a receiver registered. A null result throws inside the try,
            // and the method then also returns -1.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        catch(Exception e)
        {
            Logger.error("BatteryLevel","Can't get battery level. Error: " + e.getMessage());
            return -1f;
        }

        if(level == -1 || scale == -1) {
            return -1f;
        }

        // The level is scaled to a percentage. For example, level 45 with scale 100 gives 45.0,
        // and level 3 with scale 5 gives 60.0.
        return ((float)level / (float)scale) * 100.0f;
    }


    public static String getDeviceDescription()
    {
        return String.format("Manufacturer:%s ModelNumber:%s OS:%s",
                Build.MANUFACTURER,
                Build.MODEL,
                String.valueOf(Build.VERSION.SDK_INT));
    }

    public static String getNetworkType()
    {
        TelephonyManager manager = (TelephonyManager) CTAppExtension.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than GSM, including none or SIP, gets the CDMA label.
        int carrierId = manager.getPhoneType();
        if (carrierId == TelephonyManager.PHONE_TYPE_GSM)
        {
            return "Android-GSM";
        }
        else
        {
            return "Android-CDMA";
        }
    }

    public static String getAppVersionName()
    {
        String buildVersion = "Unknown";
        try
        {
            // Any lookup failure leaves the "Unknown" default in place.
            PackageInfo pInfo = CTAppExtension.getAppContext().getPackageManager().getPackageInfo(CTAppExtension.getAppContext().getPackageName(), 0);
            buildVersion = pInfo.versionName;
        } catch (Exception e) {

        }
        
        return buildVersion;
        
        
    }

	public static void logMemoryUsage()
	{
		Runtime rt = Runtime.getRuntime();
		// 1048576 bytes make one megabyte, and integer division drops the remainder, so every
		// figure is whole megabytes.
		long userB   = ( rt.totalMemory() - rt.freeMemory() )/ 1048576;
		long maxBSSS = rt.maxMemory() / 1048576;
		Logger.debug( SystemInfo.class.getSimpleName() , "1.MaxHeapSizeMB=" + maxBSSS );
		Logger.debug( SystemInfo.class.getSimpleName() , "1.UserMemoryMB=" + userB );
		Logger.debug( SystemInfo.class.getSimpleName() , "1.AvailableHeapSizeMB=" + (maxBSSS - userB) );


		long nativeHeapSize = (Debug.getNativeHeapSize() / 1048576 );
		long nativeHeapFreeSize = (Debug.getNativeHeapFreeSize() / 1048576 );
		long used = nativeHeapSize - nativeHeapFreeSize;

		// The percentage is computed from the truncated megabyte values. For example, a 40 MB heap
		// with 10 MB free gives 30 used and 75.
		long percentage = 100 * used / nativeHeapSize;

		Logger.debug( SystemInfo.class.getSimpleName() , "2.nativeHeapSize=" + nativeHeapSize );
		Logger.debug( SystemInfo.class.getSimpleName() , "2.nativeHeapFreeSize=" + nativeHeapFreeSize );
		Logger.debug( SystemInfo.class.getSimpleName() , "2.usedMemInBytes=" + used );
		Logger.debug( SystemInfo.class.getSimpleName() , "2.usedMemInPercentage=" + percentage );
	}
}
