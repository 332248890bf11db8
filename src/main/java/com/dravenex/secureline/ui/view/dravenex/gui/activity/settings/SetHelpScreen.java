/*
 * Builds the help and settings menu: onCreate inflates the layout, sends row clicks to the single
 * onClick dispatcher and subscribes to account events, which onStop removes again. Most rows open
 * another screen through an intent from ScreenIntents and play a vertical slide-in. The two camera
 * rows instead flip a stored preference and relabel themselves in place. Both camera labels are
 * read from AppPreferences when the views are set up, so the screen opens showing the persisted
 * choice. A separate branch writes the UI and core databases out through CacheUtils and reports
 * the outcome.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.cache.util.CacheUtils;
import app.common.util.AppPreferences;
import app.log.Logger;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.events.ConversationCallback;
import com.dravenex.secureline.ui.controller.manager.events.AccountEventBus;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;

public class SetHelpScreen extends BaseAnimatedActivity implements ConversationCallback {

    /**
     * Only the back row is kept in a field; the other rows are locals because they are needed just
     * long enough to attach the listener.
     */
    private LinearLayout backButton;

    /**
     * Must run after setContentView, since findViewById resolves against the inflated layout. The
     * activity itself is the listener for each row, so clicks land in onClick, which picks a
     * branch by view id.
     */
    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.backButton);
        LinearLayout contactUs = (LinearLayout) findViewById(R.id.contact_us);
        LinearLayout privacyPolicy = (LinearLayout) findViewById(R.id.privacy_policy_page);
        LinearLayout attributionsPage = findViewById(R.id.attributions_page);
        LinearLayout thirdPartyNoticePage = findViewById(R.id.third_party_page);
        LinearLayout termsOfServices = (LinearLayout) findViewById(R.id.terms_of_services_page);
        LinearLayout showLogs = (LinearLayout) findViewById(R.id.show_logs_page);
        LinearLayout history = (LinearLayout) findViewById(R.id.show_history_page);
        LinearLayout about = (LinearLayout) findViewById(R.id.about_page);
        LinearLayout exportDb = findViewById(R.id.export_page);
        backButton.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        thirdPartyNoticePage.setOnClickListener(this);
        termsOfServices.setOnClickListener(this);
        showLogs.setOnClickListener(this);
        history.setOnClickListener(this);
        about.setOnClickListener(this);
        attributionsPage.setOnClickListener(this);

        findViewById(R.id.cameraAppForImages).setOnClickListener(this);
        findViewById(R.id.cameraAppForVideo).setOnClickListener(this);
        // The labels are seeded from the stored flags so they match the persisted choice before
        // any click; for example, isUseCameraxImage returning true shows the sl2AppCamera text.
        updateCameraAppLabel((SecureTextView) findViewById(R.id.appForImage), AppPreferences.isUseCameraxImage(this));
        updateCameraAppLabel((SecureTextView) findViewById(R.id.appForVideo), AppPreferences.isUseCameraxVideo(this));
    }

    //cameraApp: true for SL, false for system default
    private void updateCameraAppLabel(SecureTextView textView, boolean cameraApp) {
        final int cameraStringRes = cameraApp ? R.string.sl2AppCamera : R.string.defaultAppCamera;
        textView.setText(cameraStringRes);
    }

    /**
     * Reads the stored flag, inverts it, saves it, then relabels with the new value: a stored
     * false becomes true and the label switches from defaultAppCamera to sl2AppCamera. The
     * preference, not the label text, decides the next toggle.
     */
    private void toggleImageCameraApp(final SecureTextView textView) {
        boolean useSl2App = !AppPreferences.isUseCameraxImage(this);
        AppPreferences.setUseCameraxImage(this, useSl2App);
        updateCameraAppLabel(textView, useSl2App);
    }

    /**
     * Same read, invert, save and relabel sequence as the image toggle, applied to the video flag,
     * so the two choices change independently.
     */
    private void toggleVideoCameraApp(final SecureTextView textView) {
        boolean useSl2App = !AppPreferences.isUseCameraxVideo(this);
        AppPreferences.setUseCameraxVideo(this, useSl2App);
        updateCameraAppLabel(textView, useSl2App);
    }

    @Override
    public void onBackPressed() {
        // The back key and the back row leave the same way: no enter animation (0) and the
        // vertical disappear animation.
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton: {
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                break;
            }
            case R.id.contact_us: {
                // Each navigation branch calls overridePendingTransition right after
                // startActivity, which is when Android applies the vertical slide-in to that
                // transition.
                final Intent contactScreenIntent =  ScreenIntents.contactUsIntent(this);
                startActivity(contactScreenIntent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
                break;
            }
            case R.id.privacy_policy_page: {
                final Intent policeScreenIntent = ScreenIntents.privacyPolicyIntent(this);
                startActivity(policeScreenIntent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
                break;
            }
            case R.id.attributions_page: {
                final Intent attributionsIntent = ScreenIntents.attributionsSettingsIntent(this);
                startActivity(attributionsIntent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
                break;
            }
            case R.id.third_party_page: {
                final Intent thirdPartyIntent = ScreenIntents.thirdPartyNoticeIntent(this);
                startActivity(thirdPartyIntent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
                break;
            }
            case R.id.terms_of_services_page: {
                final Intent ulaIntent = ScreenIntents.ulaSettingsIntent(this);
                startActivity(ulaIntent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
                break;
            }
            case R.id.show_logs_page: {
                final Intent sectionIntent = ScreenIntents.logSectionsIntent(this);
                startActivity(sectionIntent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
                break;
            }
            case R.id.show_history_page: {
                final Intent sectionIntent = ScreenIntents.historyIntent(this);
                startActivity(sectionIntent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
                break;
            }
            case R.id.about_page: {
                final Intent sectionIntent = ScreenIntents.aboutSettingsIntent(this);
                startActivity(sectionIntent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
                break;
            }
            case R.id.cameraAppForImages:
                // The label is looked up among the clicked row's descendants rather than the whole
                // activity, so in the layout it must sit inside cameraAppForImages.
                toggleImageCameraApp((SecureTextView) view.findViewById(R.id.appForImage));
                break;
            case R.id.cameraAppForVideo:
                toggleVideoCameraApp((SecureTextView) view.findViewById(R.id.appForVideo));
                break;
            case R.id.export_page: {
                // exported starts true and is AND-ed with each result. The compound &= evaluates
                // both exports even when the first fails, so the core database is still written,
                // and the toast appears only if both returned true.
                boolean exported = true;
                exported &= CacheUtils.exportUiDb(this);
                exported &= CacheUtils.exportCoreDb(this);
                if (exported) {
                    Toast.makeText(this, "DB Exported", Toast.LENGTH_SHORT).show();
                } else {
                    // On failure only a log entry is written; the user gets no message.
                    Logger.error(SetHelpScreen.class.getSimpleName(), "DB WASN'T EXPORTED! PLEASE CHECK PERMISSIONS");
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
        setContentView(R.layout.set_help_screen);
        initViews();
        // Listeners are added here once and removed in onStop; onResponse has an empty body, so
        // account events received in between change nothing on this screen.
        registerEvents();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterEvents();
    }

    public void registerEvents() {
        AccountEventBus.getInstance().addListener("EVENT_ACCOUNT_REGISTERED", this);
        AccountEventBus.getInstance().addListener("EVENT_ACCOUNT_UNREGISTERED", this);
    }

    public void unregisterEvents() {
        AccountEventBus.getInstance().removeListener("EVENT_ACCOUNT_REGISTERED", this);
        AccountEventBus.getInstance().removeListener("EVENT_ACCOUNT_UNREGISTERED", this);
    }

    @Override
    public void onResponse(String eventType, Object objValue, Object feedback) throws Exception {

    }



}
