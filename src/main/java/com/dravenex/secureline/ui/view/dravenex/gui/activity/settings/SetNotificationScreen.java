/*
 * Shows five notification and startup preferences as toggle rows and writes each change to
 * UserSettings. initViews seeds each toggle from its stored value and routes clicks to onClick,
 * which reads the toggle's current on state, stores the opposite and then calls the toggle's
 * handleClick. The is...On getters report the widget state, not the stored setting, so onClick's
 * decision depends on the widget matching storage. On Android 10 and later the launch-on-reboot
 * row is hidden.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.view.dravenex.component.ToggleButtonRelativeLayout;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.UserSettings;
import com.dravenex.sl2_bb.R;

public class SetNotificationScreen extends BaseAnimatedActivity implements ConversationCallback {

    private View backButton;
    private ToggleButtonRelativeLayout inAppSoundSwitch;
    private ToggleButtonRelativeLayout inAppVibrateSwitch;
    private ToggleButtonRelativeLayout overrideVolumeSwitch;
    private ToggleButtonRelativeLayout launchOnRebootSwitch;
    private ToggleButtonRelativeLayout notificationBannersSwitch;
    private ImageView iconView;
    private boolean flag = false;

    private void initViews() {
        backButton = findViewById(R.id.backButton);
        inAppSoundSwitch = (ToggleButtonRelativeLayout) findViewById(R.id.in_app_sound_switch);
        inAppVibrateSwitch = (ToggleButtonRelativeLayout) findViewById(R.id.in_app_vibrate_switch);
        overrideVolumeSwitch = (ToggleButtonRelativeLayout) findViewById(R.id.override_volume_setting_switch);
        launchOnRebootSwitch = (ToggleButtonRelativeLayout) findViewById(R.id.launch_app_on_reboot_switch);
        notificationBannersSwitch = (ToggleButtonRelativeLayout) findViewById(R.id.notificationBanners);

        // Each toggle is set from UserSettings before the listeners are attached, so the displayed
        // state matches storage when the screen opens.
        inAppSoundSwitch.setTurnedOn(UserSettings.getSoundNotificationEnabled(this));
        inAppVibrateSwitch.setTurnedOn(UserSettings.getVibrationNotificationEnabled(this));
        overrideVolumeSwitch.setTurnedOn(UserSettings.getOverrideDeviceVolume(this));
        launchOnRebootSwitch.setTurnedOn(UserSettings.getLaunchAppOnReboot(this));
        notificationBannersSwitch.setTurnedOn(UserSettings.getNotificationBannerEnabled(this));

        backButton.setOnClickListener(this);
        inAppSoundSwitch.setOnClickListener(this);
        inAppVibrateSwitch.setOnClickListener(this);
        overrideVolumeSwitch.setOnClickListener(this);
        launchOnRebootSwitch.setOnClickListener(this);
        notificationBannersSwitch.setOnClickListener(this);

        // Build.VERSION_CODES.Q is API level 29. From there on, the launch-on-reboot container is
        // hidden, though the switch inside is still seeded with its stored value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findViewById(R.id.launchAppOnDeviceRestartContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    /**
     * Each toggle branch reads the widget's on state, stores the opposite value in UserSettings
     * and then calls handleClick on that widget. Both arms call handleClick in the same way, so
     * only the stored value depends on the test; for example, with sound shown as on, false is
     * stored. The test must come before handleClick, so the decision uses the state the user saw.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backButton: {
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            }
            case R.id.in_app_sound_switch: {
                if(isInAppSoundOn()) {
                    UserSettings.setSoundNotificationEnabled(this, false);
                    inAppSoundSwitch.handleClick(inAppSoundSwitch);
                }else {
                    UserSettings.setSoundNotificationEnabled(this, true);
                    inAppSoundSwitch.handleClick(inAppSoundSwitch);
                }
                break;
            }case R.id.in_app_vibrate_switch: {
                if(isInAppVibrateOn()) {
                    UserSettings.setVibrationNotificationEnabled(this, false);
                    inAppVibrateSwitch.handleClick(inAppVibrateSwitch);
                } else {
                    UserSettings.setVibrationNotificationEnabled(this, true);
                    inAppVibrateSwitch.handleClick(inAppVibrateSwitch);
                }
                break;
            }case R.id.override_volume_setting_switch: {
                if(isOverrideVolumeOn()) {
                    UserSettings.setOverrideDeviceVolume(this, false);
                    overrideVolumeSwitch.handleClick(overrideVolumeSwitch);
                }else {
                    UserSettings.setOverrideDeviceVolume(this, true);
                    overrideVolumeSwitch.handleClick(overrideVolumeSwitch);
                }
                break;
            }case R.id.launch_app_on_reboot_switch: {
                if(isLaunchOnRebootOn()) {
                    UserSettings.setLaunchAppOnReboot(this, false);
                    launchOnRebootSwitch.handleClick(launchOnRebootSwitch);
                } else {
                    UserSettings.setLaunchAppOnReboot(this, true);
                    launchOnRebootSwitch.handleClick(launchOnRebootSwitch);
                }
                break;
            }case R.id.notificationBanners: {
                if(isNotificationBannersOn()) {
                    UserSettings.setNotificationBannerEnabled(this, false);
                    notificationBannersSwitch.handleClick(notificationBannersSwitch);
                } else {
                    UserSettings.setNotificationBannerEnabled(this, true);
                    notificationBannersSwitch.handleClick(notificationBannersSwitch);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_notification_screen);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * These getters read the widget, not UserSettings; onClick relies on them to decide which
     * value to store.
     */
    public boolean isLaunchOnRebootOn() {
        return launchOnRebootSwitch.isTurnedOn();
    }

    public boolean isNotificationBannersOn() {
        return notificationBannersSwitch.isTurnedOn();
    }

    public boolean isOverrideVolumeOn() {
        return overrideVolumeSwitch.isTurnedOn();
    }

    public boolean isInAppSoundOn() {
        return inAppSoundSwitch.isTurnedOn();
    }

    public boolean isInAppVibrateOn() {
        return inAppVibrateSwitch.isTurnedOn();
    }

    @Override
    public void onResponse(String eventType, Object objValue, Object feedback) throws Exception {
    }

}
