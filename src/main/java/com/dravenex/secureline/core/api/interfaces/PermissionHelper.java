/*
 * Checks and requests Android runtime permissions in named groups, and handles the system screen
 * for writing settings. Each group has a missing method that returns the permissions not yet
 * granted, in a fixed order. Most of these return an empty list below API level 23. The request
 * methods call that method and, if the list is non-empty, pass it to requestPermissions on an
 * Activity, a platform Fragment or an AndroidX Fragment and return false; they return true when
 * nothing is missing. The answer arrives later through the caller's onRequestPermissionsResult
 * with the requestCode given here, and handleWriteSettingsResult is one such handler that starts
 * voice once grants come back.
 */
package com.dravenex.secureline.core.api.interfaces;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class PermissionHelper {
    /**
     * Request code matched by handleWriteSettingsResult; any other code passed there falls through
     * the switch and returns true.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int REQUEST_WRITE_SETTINGS = 8000;

    /**
     * Returns true when writing system settings is already allowed, or when the device is below
     * API 23, where no separate grant exists. Otherwise it opens the system screen for this
     * package and returns false at once. The user's choice is not reported back to this method, so
     * canWriteSettings has to be checked again later.
     */
    public static boolean requestWriteSettings(Activity activity) {
        // A null activity yields false without opening anything, the same answer as not yet
        // allowed.
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(activity)) {
                return true;
            }

            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package URI makes the settings screen open on this app's own entry instead of
            // the full list of apps.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * For REQUEST_WRITE_SETTINGS it scans the results, returns false if any entry is
     * PERMISSION_DENIED, and otherwise asks MainAppManager to start voice. Example: two
     * permissions with results GRANTED and DENIED clear granted and return false. Empty arrays
     * leave granted true, so voice is started.
     */
    public static boolean handleWriteSettingsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS: {
                boolean granted = true;
                // grantResults is read at the positions of permissions, so it must be at least as
                // long or the loop throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < permissions.length; i++) {
                    // Values other than GRANTED or DENIED leave granted unchanged, so only an
                    // explicit denial stops the voice start.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // The user just granted the permission
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // The user just denied the permission
                        granted &= false;
                    }
                }

                if (!granted) {
                    return false;
                }

                // A failure while starting voice is shown as a short toast through the application
                // context and does not change the return value, which stays true.
                try {
                    MainAppManager.startVoiceWhenReady(activity);
                } catch (Exception e) {
                    Toast.makeText(CTAppExtension.getAppContext(), R.string.exception_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Reached both for a matched code with every grant present and for any other request code,
        // so true alone does not show that this method acted on the result.
        return true;
    }

    /**
     * True only when both CAMERA and RECORD_AUDIO are granted, as reported by
     * missingCameraAndAudioPermissions.
     */
    public static boolean hasCameraAndMicPermissions(Context context) {
        ArrayList<String> missingPermissions = missingCameraAndAudioPermissions(context);
        return missingPermissions.isEmpty();
    }

    public static boolean hasCameraPermission(Context context) {
        ArrayList<String> missingPermissions = missingCameraPermissions(context);
        return missingPermissions.isEmpty();
    }

    /**
     * Below API 23 the list is empty because runtime grants do not exist there.
     */
    private static ArrayList<String> missingCameraPermissions(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return new ArrayList<>();
        }
        int cameraPermission = context.checkSelfPermission(Manifest.permission.CAMERA);

        ArrayList<String> requests = new ArrayList<>();

        if (cameraPermission != PERMISSION_GRANTED) {
            requests.add(Manifest.permission.CAMERA);
        }
        return requests;
    }

    /**
     * The activity serves as the Context for the check and as the requester, so the answer comes
     * back to that activity's onRequestPermissionsResult.
     */
    public static boolean requestCameraPermission(Activity activity, int requestCode) {
        ArrayList<String> requests = missingCameraPermissions(activity);
        if (!requests.isEmpty()) {
            activity.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * The check uses the passed Context, but the request goes through the fragment, so the result
     * is delivered to that fragment's own onRequestPermissionsResult rather than the activity's.
     */
    public static boolean requestCameraPermissionFromFragment(Fragment fragment, Context activity, int requestCode) {
        ArrayList<String> requests = missingCameraPermissions(activity);
        if (!requests.isEmpty()) {
            fragment.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * Same flow as the platform Fragment variant, for an AndroidX Fragment.
     */
    public static boolean requestCameraPermissionFromSupportFragment(androidx.fragment.app.Fragment fragment, Context activity, int requestCode) {
        ArrayList<String> requests = missingCameraPermissions(activity);
        if (!requests.isEmpty()) {
            fragment.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * Below API 23 the list is empty, like missingCameraPermissions.
     */
    public static ArrayList<String> missingStoragePermissions(Context context) {
        // Only READ_EXTERNAL_STORAGE is checked; write access to storage is not part of this
        // group.
        ArrayList<String> requests = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 23) {
            return requests;
        }
        int readStoragePermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (readStoragePermission != PERMISSION_GRANTED) {
            requests.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return requests;
    }

    public static boolean requestStoragePermission(Activity activity, int requestCode) {
        ArrayList<String> requests = missingStoragePermissions(activity);
        if (!requests.isEmpty()) {
            activity.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    public static boolean requestStoragePermissionFromFragment(Fragment fragment, Context context, int requestCode) {
        ArrayList<String> requests = missingStoragePermissions(context);
        if (!requests.isEmpty()) {
            fragment.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    public static boolean requestStoragePermissionFromSupportFragment(androidx.fragment.app.Fragment fragment, Context context, int requestCode) {
        ArrayList<String> requests = missingStoragePermissions(context);
        if (!requests.isEmpty()) {
            fragment.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * Coarse is checked before fine, so with neither granted the list is ACCESS_COARSE_LOCATION
     * then ACCESS_FINE_LOCATION, and both are requested together.
     */
    public static ArrayList<String> missingLocationPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            int locationCoarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int locationFine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            ArrayList<String> requests = new ArrayList<>();

            if (locationCoarse != PERMISSION_GRANTED) {
                requests.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (locationFine != PERMISSION_GRANTED) {
                requests.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            return requests;
        }

        return new ArrayList<>();
    }

    public static boolean requestLocationPermission(Activity activity, int requestCode) {
        ArrayList<String> requests = missingLocationPermissions(activity);
        if (!requests.isEmpty()) {
            activity.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    public static ArrayList<String> missingNoPermissions(Context context) {
        return new ArrayList<String>();
    }

    /**
     * missingNoPermissions always returns an empty list, so this method always returns true
     * without calling requestPermissions.
     */
    public static boolean requestNoPermissions(Activity activity, int requestCode) {
        ArrayList<String> requests = missingNoPermissions(activity);
        if (!requests.isEmpty()) {
            activity.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    public static ArrayList<String> missingRecordAudioPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            int sndPermission = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);

            ArrayList<String> requests = new ArrayList<>();

            if (sndPermission != PERMISSION_GRANTED) {
                requests.add(Manifest.permission.RECORD_AUDIO);
            }

            return requests;
        }

        return new ArrayList<>();
    }

    public static boolean requestRecordAudioPermission(Activity activity, int requestCode) {
        ArrayList<String> requests = missingRecordAudioPermission(activity);
        if (!requests.isEmpty()) {
            activity.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * The else branch runs only when at least one list is non-empty, so the merged list is
     * non-empty and the result is false; true comes only from both lists being empty.
     */
    public static boolean hasAllCallPermissions(Context context) {
        ArrayList<String> phoneStatePermission = missingPhoneStatePermission(context);
        ArrayList<String> callPermissions = missingCallPermissions(context);
        boolean granted;
        if (phoneStatePermission.isEmpty() && callPermissions.isEmpty()) {
            granted = true;
        } else {
            ArrayList<String> requests = new ArrayList<>(phoneStatePermission);
            requests.addAll(callPermissions);
            granted = requests.isEmpty();
        }
        return granted;
    }

    /**
     * READ_PHONE_STATE goes first, then the call group in its own order, and the two groups share
     * no entry. Example: with phone state and CALL_PHONE missing, it requests READ_PHONE_STATE
     * then CALL_PHONE.
     */
    public static boolean requestAllCallPermissions(Activity activity, int requestCode) {
        ArrayList<String> phoneStatePermission = missingPhoneStatePermission(activity);
        ArrayList<String> callPermissions = missingCallPermissions(activity);
        if (phoneStatePermission.isEmpty() && callPermissions.isEmpty()) {
            return true;
        }
        ArrayList<String> requests = new ArrayList<>(phoneStatePermission);
        requests.addAll(callPermissions);
        activity.requestPermissions(requests.toArray(new String[requests.size()]),
                requestCode);
        return false;
    }

    public static ArrayList<String> missingPhoneStatePermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            int notGranted = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

            ArrayList<String> requests = new ArrayList<>();

            if (notGranted != PERMISSION_GRANTED) {
                requests.add(Manifest.permission.READ_PHONE_STATE);
            }

            return requests;
        }

        return new ArrayList<>();
    }

    public static boolean requestPhoneStatePermission(Activity activity, int requestCode) {
        ArrayList<String> requests = missingPhoneStatePermission(activity);
        if (!requests.isEmpty()) {
            activity.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    public static ArrayList<String> missingContactsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            int notGranted = context.checkSelfPermission(Manifest.permission.READ_CONTACTS);

            ArrayList<String> requests = new ArrayList<>();

            if (notGranted != PERMISSION_GRANTED) {
                requests.add(Manifest.permission.READ_CONTACTS);
            }

            return requests;
        }

        return new ArrayList<>();
    }

    public static boolean requestContactsPermission(Activity activity, int requestCode) {
        ArrayList<String> requests = missingContactsPermission(activity);
        if (!requests.isEmpty()) {
            activity.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * CAMERA is listed before RECORD_AUDIO; with both missing, the list is CAMERA then
     * RECORD_AUDIO.
     */
    private static ArrayList<String> missingCameraAndAudioPermissions(Context context) {
        int cameraPermission = context.checkSelfPermission(Manifest.permission.CAMERA);
        int audioPermission = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);

        ArrayList<String> requests = new ArrayList<>();

        if (cameraPermission != PERMISSION_GRANTED) {
            requests.add(Manifest.permission.CAMERA);
        }

        if (audioPermission != PERMISSION_GRANTED) {
            requests.add(Manifest.permission.RECORD_AUDIO);
        }

        return requests;

    }

    public static boolean requestCameraAndAudioPermissionsFromFragment(androidx.fragment.app.Fragment fragment, Context activity, int requestCode) {
        ArrayList<String> requests = missingCameraAndAudioPermissions(activity);
        if (!requests.isEmpty()) {
            fragment.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * Checks six permissions and adds them in a fixed order: RECORD_AUDIO, MODIFY_AUDIO_SETTINGS,
     * CALL_PHONE, WAKE_LOCK, BLUETOOTH, VIBRATE. Only those not granted appear, so with only
     * CALL_PHONE and VIBRATE missing the list is CALL_PHONE then VIBRATE.
     */
    public static ArrayList<String> missingCallPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            int recordAudio = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int modifyAudioSettings = context.checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            int callPhone = context.checkSelfPermission(Manifest.permission.CALL_PHONE);
            int wakeLockGranted = context.checkSelfPermission(Manifest.permission.WAKE_LOCK);
            int bluetoothGranted = context.checkSelfPermission(Manifest.permission.BLUETOOTH);
            int vibrateGranted = context.checkSelfPermission(Manifest.permission.VIBRATE);

            ArrayList<String> requests = new ArrayList<>();
            if (recordAudio != PERMISSION_GRANTED)
                requests.add(Manifest.permission.RECORD_AUDIO);
            if (modifyAudioSettings != PERMISSION_GRANTED)
                requests.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            if (callPhone != PERMISSION_GRANTED)
                requests.add(Manifest.permission.CALL_PHONE);
            if (wakeLockGranted != PERMISSION_GRANTED)
                requests.add(Manifest.permission.WAKE_LOCK);
            if (bluetoothGranted != PERMISSION_GRANTED)
                requests.add(Manifest.permission.BLUETOOTH);
            if (vibrateGranted != PERMISSION_GRANTED)
                requests.add(Manifest.permission.VIBRATE);

            return requests;
        }

        return new ArrayList<>();
    }

    public static boolean requestCallPermissions(Activity activity, int requestCode) {
        ArrayList<String> requests = missingCallPermissions(activity);
        if (!requests.isEmpty()) {
            activity.requestPermissions(requests.toArray(new String[requests.size()]),
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * Read-only counterpart to requestWriteSettings: below API 23 it returns true, otherwise it
     * reports Settings.System.canWrite without opening any screen.
     */
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(context);
        }

        return true;
    }
}
