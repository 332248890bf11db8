package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.solmetro.gd.spwnx.zrc;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract class for sensors that collect data about installed apps
 */


abstract class ApplicationSensorBase extends SensorBase {

    /**
     * Set in start. getApplicationDetails needs start to have run first.
     */
    PackageManager packageManager;

    /**
     * Returns an empty list for an empty array, or when SHA-256 is unavailable.
     */
    private ArrayList<String> computeSha256Hashes(Signature[] signatures) {

        // Use SHA-256 to compute hashes of app signatures, and
        // format them in capital hex
        ArrayList<String> signaturesList = new ArrayList<>();
        if (signatures.length > 0) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                for (int i = 0; i < signatures.length; i++) {
                    // digest() resets the instance after each call, so one MessageDigest serves
                    // every signature.
                    byte[] hash = md.digest(signatures[i].toByteArray());
                    // BigInteger(1, ...) reads the bytes as unsigned. %064X pads to 64 hex digits
                    // (32 bytes × 2), so a hash starting 0x00 0x1F gives "001F…" rather than
                    // dropping the leading zeros.
                    String encoded = String.format("%064X", new BigInteger(1, hash));
                    signaturesList.add(encoded);
                }
            } catch (NoSuchAlgorithmException e) {
                zrc.zxx("DCBA", "", e);
            }
        }
        return signaturesList;
    }

    @Override
    public void start(Context context) throws Exception {
        super.start(context);
        zrc.zxx(new Throwable(), "DCBA", "");
        // Store PackageManager for use in sensor tasks
        packageManager = context.getPackageManager();
    }

    HashMap<String, Object> getApplicationDetails(String appId) {

        HashMap<String, Object> appDetails = new HashMap<>();

        // If the package is not found, the error is logged and the map is returned with whatever
        // was filled so far, possibly empty.
        try {
            // Get package info and application info to pull all necessary details
            PackageInfo packageInfo = packageManager.getPackageInfo(appId, PackageManager.GET_SIGNATURES);
            ApplicationInfo ai = packageInfo.applicationInfo;

            // Application-provided data
            appDetails.put("applicationName", packageManager.getApplicationLabel(ai).toString());

            // Package manager data
            String installerId = packageManager.getInstallerPackageName(appId);
            // Exactly one of applicationPath and applicationPaths is set. For split packages the
            // base path comes first, then the splits.
            if (ai.sourceDir != null) // Skip inaccessible app paths
            {
                if (ai.splitSourceDirs == null) {
                    // Originally single path
                    appDetails.put("applicationPath", ai.sourceDir);
                } else if (ai.splitSourceDirs != null) {
                    // Split into multiple packages, so add each one separately to an array
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(ai.sourceDir);
                    for (String splitSourceDir : ai.splitSourceDirs) {
                        paths.add(splitSourceDir);
                    }
                    appDetails.put("applicationPaths", paths.toArray());
                }
            } else {
                appDetails.put("applicationPath", "");
            }

            // Null string values are stored as "", so these keys always hold a string.
            if (appId != null) {
                appDetails.put("applicationPackage", appId);
            } else {
                appDetails.put("applicationPackage", "");
            }
            if (installerId != null) {
                appDetails.put("applicationInstallerPackage", installerId);
            } else {
                appDetails.put("applicationInstallerPackage", "");
            }
            if (packageInfo.versionName != null) {
                appDetails.put("applicationPackageVersion", packageInfo.versionName);
            } else {
                appDetails.put("applicationPackageVersion", "");
            }

            appDetails.put("applicationPackageVersionCode", packageInfo.versionCode);
            appDetails.put("applicationFirstInstallTime", packageInfo.firstInstallTime);
            appDetails.put("applicationLastUpdateTime", packageInfo.lastUpdateTime);

            // Any one of the three flags marks a system app. The result is stored as 1 or 0, not a
            // boolean.
            boolean isSysApp = (ai.flags & (ApplicationInfo.FLAG_SYSTEM |
                    ApplicationInfo.FLAG_PERSISTENT |
                    ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0;
            appDetails.put("isSystemApplication", isSysApp ? 1 : 0);

            // Signature hashes, if at least one SHA-256 hash is present
            if (packageInfo.signatures != null) {
                ArrayList<String> signatures = computeSha256Hashes(packageInfo.signatures);
                // The key is omitted entirely when no hash was computed.
                if (!signatures.isEmpty()) {
                    appDetails.put("applicationSignatures", signatures.toArray());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore package/app detail if can't be processed
            zrc.zxx("DCBA", "", e);
        }
        return appDetails;
    }

}
