/*
 * Static helpers shared by UI screens. They sort contacts and members by the saved name order, and
 * run throttled checks on notification channels, background restriction and log clearing. They
 * also convert pixels, handle the keyboard and dialogs, and tint icons. The sorting methods
 * reorder the given list in place and return that same list. Each throttled check keeps its own
 * last-run time in AppPreferences and stores it before doing the work. The fragment helpers cast
 * the given Context to FragmentActivity, so they need an activity context.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.util.AppPreferences;
import app.tests.vcard.TaskExecutor;
import app.core.base.feature.data.manager.SyncManager;
import app.log.Logger;
import app.contacts.model3.ServiceType;
import app.contacts.model3.MemberInfo;
import app.contacts.model3.PresenceStatus;
import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;
import app.contacts.model2.LogSection;
import app.chat.member.model.Domain;
import app.member.MemberAccount;

import com.dravenex.enums.ContactsSortBy;
import com.dravenex.secureline.executive.service.ClearingPeriodicJobService;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationAlertSettings;
import com.dravenex.secureline.ui.controller.manager.alert.NotificationChannels;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.BaseFragmentV4;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonUtils {
    private static final String TAG = "b0";

    /**
     * Contract for sortBySortOrder: both sort keys must be non-null because they are compared
     * directly, while the deprecated name getters are read only by sortByNameLegacy, which copes
     * with null names.
     */
    public interface SortableContact {
        @NonNull String getFirstNameSortKey();

        @NonNull String getLastNameSortKey();

        @Deprecated
        @Nullable String getFirstName();

        @Deprecated
        @Nullable String getLastName();
    }

     /**
      * Sorts in place by the saved order and returns the same list; if a ClassCastException is
      * raised it is logged and the input list is returned as it then stands.
      */
     public static ArrayList<ContactBean> sortSortables(ArrayList<ContactBean> arrUsers) {
        try {
            return (ArrayList<ContactBean>) sortBySortOrder(arrUsers);
        } catch (ClassCastException e) {
            Logger.error(TAG, "ContactsBean should implement IUserSort interface");
        }
        return arrUsers;
    }

    /**
     * Stable in-place sort that puts inactive numbers before active ones and, within each group,
     * puts VoiceAndMessaging numbers after the rest; other type pairs keep their order. Example:
     * inactive VoiceAndMessaging, active other, inactive other becomes inactive other, inactive
     * VoiceAndMessaging, active other.
     */
    public static ArrayList<MobileNumber> sortContactsByStatus(@NonNull ArrayList<MobileNumber> phoneNumbers){
        Collections.sort(phoneNumbers, new Comparator<MobileNumber>() {
            @Override
            public int compare(MobileNumber o1, MobileNumber o2) {
                if (o1.isActive() == o2.isActive()) {
                    if (o1.getType() == o2.getType()) {
                        return 0;
                    }
                    return o1.getType() == ServiceType.VoiceAndMessaging.ordinal() ? 1 : o2.getType() == ServiceType.VoiceAndMessaging.ordinal() ? -1 : 0;
                }
                // Activity differs, so the inactive number goes first.
                return !o1.isActive() ? -1 : 1;
            }
        });
        return phoneNumbers;
    }

    /**
     * Same in-place sort as sortSortables, applied to member records.
     */
    public static ArrayList<app.member.model.MemberInfo> sortMembers(ArrayList<app.member.model.MemberInfo> members) {
        try {
            return (ArrayList<app.member.model.MemberInfo>) sortBySortOrder(members);
        } catch (ClassCastException e) {
            Logger.error(TAG, "Member should implement IUserSort interface");
        }
        return members;
    }

    @Deprecated
    private static ArrayList<? extends SortableContact> sortByNameLegacy(ArrayList<? extends SortableContact> arrItems) {
        if (arrItems != null) {
            ContactsSortBy sortBy = ContactsSortBy.loadSaved(CTAppExtension.getAppContext());
            switch (sortBy) {
                case LAST_NAME:
                    Collections.sort(arrItems, new Comparator<SortableContact>() {
                        @Override
                        public int compare(SortableContact o1, SortableContact o2) {
                            // The key falls back to the first name when the last name is empty,
                            // then to an empty string, so an entry with only the first name Brown
                            // sorts among last names as Brown.
                            String lastName1 = !TextUtils.isEmpty(o1.getLastName())? o1.getLastName() : o1.getFirstName() != null? o1.getFirstName() : "";
                            String lastName2 = !TextUtils.isEmpty(o2.getLastName())? o2.getLastName() : o2.getFirstName() != null? o2.getFirstName() : "";
                            int diff = lastName1.compareToIgnoreCase(lastName2);
                            // On equal keys an empty first name goes first; the o2 check runs
                            // last, so when both first names are empty the result is 1.
                            if (diff == 0) {
                                if (TextUtils.isEmpty(o1.getFirstName())) {
                                    diff = -1;
                                }
                                if (TextUtils.isEmpty(o2.getFirstName())) {
                                    diff = 1;
                                }
                                if (diff == 0) {
                                    diff = o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
                                }
                            }
                            return diff;
                        }
                    });
                    break;
                case FIRST_NAME:
                    Collections.sort(arrItems, new Comparator<SortableContact>() {
                        @Override
                        public int compare(SortableContact o1, SortableContact o2) {
                            // Empty first names sort before all others, and this is checked before
                            // any comparison, so compareToIgnoreCase below never sees a null first
                            // name.
                            if (TextUtils.isEmpty(o1.getFirstName()))
                                return -1;
                            if (TextUtils.isEmpty(o2.getFirstName()))
                                return 1;
                            int diff = o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
                            if(diff == 0){
                                // So both first names are equal => sort by last name
                                if(TextUtils.isEmpty(o1.getLastName()))
                                    diff = -1;
                                // As with first names, this check on o2 overrides the one on o1
                                // when both last names are empty.
                                if(TextUtils.isEmpty(o2.getLastName()))
                                    diff = 1;
                                if(diff == 0) {
                                    diff = o1.getLastName().compareToIgnoreCase(o2.getLastName());
                                }
                            }
                            return diff;
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        return arrItems;
    }
    /**
     * Reads the saved ContactsSortBy from the application context on every call and sorts in place
     * by the matching key, ignoring case; any other saved value leaves the order unchanged and a
     * null list is returned as null. Collections.sort is stable, so equal keys keep their input
     * order.
     */
    private static ArrayList<? extends SortableContact> sortBySortOrder(ArrayList<? extends SortableContact> arrItems) {
        if (arrItems != null) {
            ContactsSortBy sortBy = ContactsSortBy.loadSaved(CTAppExtension.getAppContext());
            switch (sortBy) {
                case LAST_NAME:
                    Collections.sort(arrItems, (o1, o2) -> o1.getLastNameSortKey().compareToIgnoreCase(o2.getLastNameSortKey()));
                    break;
                case FIRST_NAME:
                    Collections.sort(arrItems, (o1, o2) -> o1.getFirstNameSortKey().compareToIgnoreCase(o2.getFirstNameSortKey()));
                    break;
                default:
                    break;
            }
        }
        return arrItems;
    }

    /**
     * getForegroundState returns only STATE_ACTIVE or STATE_PAUSED from these values.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_LOCKED = 3;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    /**
     * Global mutable flags that any class may set; none of the methods in this class read or write
     * them.
     */
    public static boolean debugMode;
    public static long lastCheckTime;
    public static boolean fallbackEnabled;
    public static boolean callActive;
    public static boolean screenLocked;
    public static boolean keyboardVisible;
    /** Set while the chat screen is shown; lastCheckTime then holds its conversation id. */
    public static boolean isConversationVisible;

    ////////////////// API 24 ///////////////////////
    @Nullable
    public static NotificationAlertSettings fetchIfStaleApi24(Context context) {
        // On API 24 and above this returns a result at most once per two hours (7,200,000 ms);
        // otherwise it returns null, which means not checked rather than disabled. The time is
        // saved before the check runs, so a check that throws still delays the next one. Example:
        // a last check 90 minutes ago gives 5,400,000 ms, below the limit, so the result is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            long timeSinceLastCheck = System.currentTimeMillis() - AppPreferences.getAllNotificationsEnabledLastCheckTime(context);
            final long TWO_HOURS = 2 * 60 * 60 * 1000;
            if (timeSinceLastCheck > TWO_HOURS) {
                AppPreferences.setAllNotificationsEnabledLastCheckTime(context, System.currentTimeMillis());
                return NotificationChannels.getInstance().checkAllNotificationsEnabled(context);
            }
        }
        return null;
    }

    ////////////////// API 29 /////////////////////////
    @Nullable
    public static NotificationAlertSettings fetchIfStaleApi29(Context context) {
        // Same two-hour throttle as fetchIfStaleApi24 but with its own stored time, so the
        // incoming-calls check runs independently; returns null below API 29 or inside the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            long timeSinceLastCheck = System.currentTimeMillis() - AppPreferences.getIncomingCallsNotificationChannelLastCheckTime(context);
            final long TWO_HOURS = 2 * 60 * 60 * 1000;
            if (timeSinceLastCheck > TWO_HOURS) {
                AppPreferences.setIncomingCallsNotificationChannelLastCheckTime(context, System.currentTimeMillis());
                return NotificationChannels.getInstance().checkIncomingCallsChannel(context);
            }
        }
        return null;
    }

    ////////////////// API 26 /////////////////////////

    @Nullable
    public static NotificationAlertSettings fetchIfStaleApi26(Context context) {
        // Same throttle for the missed calls and voicemails channel, with its own stored time;
        // returns null below API 26 or inside the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            long timeSinceLastCheck = System.currentTimeMillis() - AppPreferences.getMissedCallsVoicemailsNotificationChannelLastCheckTime(context);
            final long TWO_HOURS = 2 * 60 * 60 * 1000;
            if (timeSinceLastCheck > TWO_HOURS) {
                AppPreferences.setMissedCallsVoicemailsNotificationChannelLastCheckTime(context, System.currentTimeMillis());
                return NotificationChannels.getInstance().checkMissedCallsVoicemailsChannel(context);
            }
        }
        return null;
    }

    @Nullable
    public static NotificationAlertSettings fetchUnreadMessagesIfStaleApi26(Context context) {
        // Same throttle for the unread messages channel, with a separate stored time from
        // fetchIfStaleApi26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            long timeSinceLastCheck = System.currentTimeMillis() - AppPreferences.getUnreadMessagesNotificationChannelLastCheckTime(context);
            final long TWO_HOURS = 2 * 60 * 60 * 1000;
            if (timeSinceLastCheck > TWO_HOURS) {
                AppPreferences.setUnreadMessagesNotificationChannelLastCheckTime(context, System.currentTimeMillis());
                return NotificationChannels.getInstance().checkUnreadMessagesChannel(context);
            }
        }
        return null;
    }

    /** Clears the logs in the background, at most once a day. */
    public static void clearLogsIfDue() {
        // Nothing is scheduled until the launcher is bootstrapped and the main app is initialized;
        // the elapsed-time check then runs on the executor thread, not on the caller's.
        if (SecureLauncherActivity.isBootstrapped() && MainAppManager.mainAppInitialized) {
            TaskExecutor.getInstance().execute(() -> {
                long prevCheck = AppPreferences.getWipingLogsLastCheckTime(CTAppExtension.getAppContext());
                long timeSinceCheck = System.currentTimeMillis() - prevCheck;
                // 86,400,000 ms is 24 hours; a time stored 23 hours ago makes the task return
                // early and leave the stored time as it is.
                if (timeSinceCheck < 86400000L) {
                    return;
                }
                // The result is only logged.
                boolean cleared = ClearingPeriodicJobService.canClearLogs(null);
                Logger.debug(TAG, "Logs are cleared=" + cleared);
                // The check time is stored even if clearing failed.
                AppPreferences.setWipingLogsLastCheckTime(CTAppExtension.getAppContext(), System.currentTimeMillis());
            });
        }
    }

    /** Converts device independent pixels into absolute screen pixels */
    public static float dpToPx(float dp, Context context) {
        // Multiplies by getDensity, which is densityDpi divided by 160; at 480 dpi the factor is
        // 3.0, so 10 dp becomes 30 px.
        return dp * getDensity(context);
    }

    /** Converts absolute screen pixels into device independent pixels */
    public static float pxToDp(float px, Context context) {
        // Divides by the same factor getDensity computes, so at 480 dpi 30 px becomes 10 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * On API 11 and above the field keeps a text input type and becomes selectable; below that it
     * gets no input type and is only made focusable.
     */
    public static void setupReadOnlyInput(SecureEditText searchView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchView.setRawInputType(InputType.TYPE_CLASS_TEXT);
            searchView.setTextIsSelectable(true);
        } else {
            searchView.setRawInputType(InputType.TYPE_NULL);
            searchView.setFocusable(true);
        }
        // Applied in both branches, so focusing the field never opens the keyboard by itself.
        searchView.setShowSoftInputOnFocus(false);
    }

    /**
     * The context must be a FragmentActivity or the cast throws; nothing happens when no fragment
     * has the tag, and commitAllowingStateLoss lets the removal run even after the activity state
     * is saved.
     */
    public static void removeFragmentByTag(Context context, String tag) {
        Fragment fragmentToRemove = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(tag);
        if (fragmentToRemove != null) {
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            ft.remove(fragmentToRemove);
            ft.commitAllowingStateLoss();
        }
    }

    public static int getForegroundState() {
        return isAppInForeground(CTAppExtension.getAppContext()) ? STATE_ACTIVE : STATE_PAUSED;
    }

    public static float getDensity(Context context) {
        // Scale factor from dp to px: densityDpi over 160, for example 2.0 at 320 dpi.
        return (float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Always returns a Domain; the organization name and member id are filled only when
     * SyncManager has a MemberInfo for orgId, otherwise the defaults stay.
     */
    public static Domain buildRecordById(long orgId) {
        Domain domain = new Domain();
        MemberInfo recipient = SyncManager.getInstance().getMemberAvatar(orgId);
        if (recipient != null) {
            domain.setOrganizationName(recipient.getOrganization());
            domain.setMemberId(orgId);
        }
        return domain;
    }

    /**
     * Builds one Domain per account in list order; arrAccounts must not be null. Each account
     * whose member id equals defaultSelectedUserId is marked as default, so the result may have
     * none marked or several.
     */
    public static List<Domain> buildListModels(ArrayList<MemberAccount> arrAccounts, long defaultSelectedUserId, Context appContext) {
        int nSize = arrAccounts.size();
        List<Domain> arrModels = new ArrayList<>();
        Domain model;
        for (int nCount = 0; nCount < nSize; nCount++) {
            model = new Domain();

            model.setOrganizationName(arrAccounts.get(nCount).getOrganizationName());

            model.setMemberId(arrAccounts.get(nCount).getMemberId());

            if (arrAccounts.get(nCount).getMemberId() == defaultSelectedUserId) {
                model.setDefaultSelect( true);
            }else{
                model.setDefaultSelect(false);
            }
            // Adding at index nCount is the same as appending, because the list grows by one on
            // each pass.
            arrModels.add(nCount, model);
        }

        return arrModels;
    }

    /**
     * Hides the soft keyboard from the focused view of an activity context.
     */
    public static void hideKeyboard(Context context) {
        // Only an Activity has a focused view whose window token can be used; other contexts, or
        // an activity with nothing focused, are left alone.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than shows, so if the keyboard is already up this call hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Checks if the app's processes are currently in the foreground.
     */
    @Deprecated
    public static boolean isAppInForegroundLegacy(Context context) {
        // Scans every running process without stopping early and returns true if any foreground
        // process lists this package. Any exception, including one from a null process list in the
        // for-each loop, is logged and gives false.
        boolean isInForeGround = false;
        try
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] activeProcesses = info.pkgList;
                    for (String process : activeProcesses) {
                        if (process.equals(context.getPackageName())) {
                            isInForeGround = true;
                        }
                    }
                }
            }
        }catch(Exception ex)
        {
            Logger.errorWithException(TAG, "Error thrown isAppIsInForeground", ex);
        }
        return isInForeGround;
    }

    /**
     * Returns true at the first process that lists this package and has foreground importance; a
     * null process list or any exception gives false.
     */
    public static boolean isAppInForeground(Context context) {
        try {
            final String packageName = context.getPackageName();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();
            if (appProcessInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.errorWithException(TAG, "Error thrown isAppIsInForeground2", ex);
        }
        return false;
    }

    public static boolean isBackgroundRestricted(@NonNull Context context) {
        // On API 28 and above this asks ActivityManager at most once every five minutes (300,000
        // ms). Between checks, and below API 28, it returns false, so false can mean not checked
        // rather than unrestricted; the time is stored before the query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            long timeSinceLastCheck = System.currentTimeMillis() - AppPreferences.getBackgroundRestrictionLastCheckTime(context);
            final long FIVE_MINUTES = 5 * 60 * 1000;
            if (timeSinceLastCheck > FIVE_MINUTES) {
                AppPreferences.setBackgroundRestrictionLastCheckTime(context, System.currentTimeMillis());
                final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                return activityManager.isBackgroundRestricted();
            }
        }
        return false;
    }

    public static boolean isLockScreenActive(@NonNull Context context) {
        try {
            // Any exception from the keyguard service is logged as a warning and reported as not
            // locked.
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception ex) {
            Logger.warn(TAG, "Error getting state of lock screen - " + ex.getMessage());
        }
        return false;
    }

    /**
     * Sets the resource for a ImageView to the appropriate icon depending of the presence status. If the current status
     * is not provided then this icon is invisible.
     * @param target target ImageView where the icon must be shown.
     * @param status status associated to the contact.
     */
    public static void setIconResource(ImageView target, @Nullable Integer status) {
        // The status is a PresenceStatus ordinal; a null status, or one that fromOrdinal does not
        // map, leaves the icon hidden.
        if (status == null) {
            target.setVisibility(View.GONE);
            return;
        }
        target.setVisibility(View.VISIBLE);
        PresenceStatus presenceStatus = PresenceStatus.fromOrdinal(status);
        if (presenceStatus != null) {
            target.setImageResource(presenceStatus.getIconRes());       // Otherwise, show the appropriate status.
        } else {
            target.setVisibility(View.GONE);
        }
    }

    /**
     * Clears and then sets a MULTIPLY tint on both the drawable and the view, so earlier filters
     * from either place are removed; a non-null capture must already hold a drawable, and either
     * null argument is skipped.
     */
    public static void applyAvailableColor(Context context, ImageView capture, SecureTextView secureTextView){
        if(capture!=null) {
            capture.getDrawable().clearColorFilter();
            capture.clearColorFilter();
            capture.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.iconsColorAvailableScreen), PorterDuff.Mode.MULTIPLY);
            capture.setColorFilter(ContextCompat.getColor(context, R.color.iconsColorAvailableScreen), PorterDuff.Mode.MULTIPLY);
        }
        if(secureTextView!=null)
            secureTextView.setTextColor(ContextCompat.getColor(context, R.color.iconsColorAvailableScreen));
    }

    /**
     * Same steps as applyAvailableColor, using the dialpad colour.
     */
    public static void applyDialpadColor(Context context, ImageView capture, SecureTextView secureTextView){
        if(capture!=null) {
            capture.getDrawable().clearColorFilter();
            capture.clearColorFilter();
            capture.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.dialpadSecureColor), PorterDuff.Mode.MULTIPLY);
            capture.setColorFilter(ContextCompat.getColor(context, R.color.dialpadSecureColor), PorterDuff.Mode.MULTIPLY);
        }
        if(secureTextView!=null)
            secureTextView.setTextColor(ContextCompat.getColor(context, R.color.dialpadSecureColor));
    }

    /**
     * The earlier dialog with this tag is removed in the same transaction that shows the new one,
     * so only one stays under the tag. If show throws IllegalStateException after state was saved,
     * a warning is logged and no dialog appears; the context must be a FragmentActivity.
     */
    public static void showDialogSafely(Context context, String tag, DialogFragment dialogFragment) {
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment prevDialog = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(tag);
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }
        try {
            dialogFragment.show(ft, tag);
        } catch (IllegalStateException ex) {
            Logger.logWarning(TAG, LogSection.General, "Error displaying dialog, after onSaveInstanceState() was called. TAG=" + tag);
        }
    }

    /**
     * Uses the target fragment's own manager; when that is null, only a warning is logged and no
     * dialog is shown.
     */
    public static void showDialogForFragment(BaseFragmentV4 targetFragment, String tag, DialogFragment dialogFragment, int requestCode) {
        FragmentManager fm = targetFragment.getFragmentManager();
        if (fm == null) {
            Logger.warn(TAG, "TargetFragment.getFragmentManager() is NULL. Dialog will not be displayed.");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prevDialog = fm.findFragmentByTag(tag);
        if (prevDialog != null) {
            ft.remove(prevDialog);
        }
        try {
            // Set before show so the dialog can deliver its result to targetFragment under this
            // requestCode.
            dialogFragment.setTargetFragment(targetFragment, requestCode);
            dialogFragment.show(ft, tag);
        } catch (IllegalStateException ex) {
            Logger.logWarning(TAG, LogSection.General, "Error displaying dialog, after onSaveInstanceState() was called. TAG=" + tag);
        }
    }
}
