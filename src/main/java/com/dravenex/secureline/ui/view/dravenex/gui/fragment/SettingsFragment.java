package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.member.MemberPresence;
import app.common.util.AppPreferences;
import b.a.a.a.a.f.enums.PresenceStatus;
import app.member.model.AvatarInfo;
import app.core.base.feature.data.manager.SyncManager;
import app.data.manager.ResultCallback;
import app.contacts.model3.MemberInfo;
import app.events.EventBus;
import app.events.UiEventListener;
import app.chat.member.event.MemberEvent;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.enums.ThemesOptions;
import com.dravenex.interfaces.SelectableEnumItem;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRadioButtonDialog;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.SystemInfo;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * A fragment that displays the user's settings options.
 */
public class SettingsFragment extends FabProgressFragment implements View.OnClickListener, UiEventListener {
  /**
   * Message codes must stay above 0, because handleUIEvent only sends a message when arg1 is
   * greater than 0. The value 0 means the event is ignored.
   */
  static final int POLL_DELAY_MS = 300;
  static final int RETRY_DELAY_MS = 300;

  private static final int MSG_PRESENCE_UPDATE = 1;
  // Message code signalling that the first or last name format preference has changed.
  private static final int MSG_NAME_REFRESH = 3;
  // Message code signalling that the user's presence status has changed.
  private static final int MSG_PRESENCE_CHANGED = 4;
  // Message code signalling that the dashboard activity should restart itself.
  private static final int MSG_DASHBOARD_RESTART = 5;
  // Message code signalling that the user's avatar has been updated.
  private static final int MSG_AVATAR_REFRESH = 6;

  // View displaying the user's presence status.
  private ImageView presenceStatusIcon;

  // User's first name
  private String firstName;

  // User's last name
  private String lastName;

  // Id of the logged-in member
  private long memberId;

  // View displaying the user's avatar
  private ImageView avatarView;

  // User's displayed name
  private SecureTextView nameText;

  // User's email address
  private SecureTextView emailText;

  // User's MBN
  private SecureTextView mbnText;

  // User's presence status
  private SecureTextView statusText;

  // User's chosen theme
  private SecureTextView themeNameText;

  // The currently selected theme.
  private ThemesOptions selectedTheme;

  /**
   * The no-argument Handler constructor binds to the Looper of the thread that creates the
   * fragment. All view updates below run on that thread.
   */
  private SettingsEventHandler eventHandler = new SettingsEventHandler();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Every view field stays null until bindViews runs, so any code that touches views depends on
    // the secure-launch check passing.
    final View root = inflater.inflate(R.layout.ct_settings, container, false);

    // If the secure launch check fails, the layout is returned unbound. The view fields stay null
    // and no profile is loaded.
    if (!ensureSecureLaunch())
      return root;

    bindViews(root);
    setupAvatarClick();
    setupPageClicks(root);
    loadProfile(root.getContext());

    SecureTextView versionName = root.findViewById(R.id.versionName);
    versionName.setText(SystemInfo.getAppVersionName());

    selectedTheme = ThemesOptions.loadSaved(getActivity());
    themeNameText.setText(selectedTheme.getLabel(getActivity()));
    CommonUtils.clearLogsIfDue();
    return root;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // These names must match the ones registered in onAttachContext exactly. A mismatch leaves the
    // fragment receiving events after it is detached.
    EventBus.getInstance().removeListener("EVENT_PROFILE_AVATAR_UPDATE", this);
    EventBus.getInstance().removeListener("EVENT_MEMBER_STATUS_UPDATED", this);
    EventBus.getInstance().removeListener("EVENT_PRESENCE_STATUS_CHANGED", this);
    EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT", this);
    EventBus.getInstance().removeListener("EVENT_THEMES_CHANGED", this);
  }

  @Override
  public void handleUIEvent(final String eventId, Object eventObject) {
    // The message targets eventHandler. arg1 starts at 0, so unmatched events are never sent.
    final Message message = eventHandler.obtainMessage();
    message.arg1 = 0;

    switch (eventId) {
      // if a user has updated their presence status, grab it from the event payload and
      // update the view
      case "EVENT_MEMBER_STATUS_UPDATED":
        final MemberPresence memberPresence = (MemberPresence) eventObject;
        // Only presence updates for the logged-in member change this screen. Updates for other
        // members are dropped.
        if (memberPresence.getMemberId() == memberId) {
          message.arg1 = MSG_PRESENCE_UPDATE;
          message.obj = eventObject;
        }
        break;
      case "EVENT_PROFILE_AVATAR_UPDATE":
        message.arg1 = MSG_AVATAR_REFRESH;
        message.obj = eventObject;
        break;
      case "EVENT_PRESENCE_STATUS_CHANGED":
        message.arg1 = MSG_PRESENCE_CHANGED;
        message.obj = eventObject;
        break;
      // No payload is needed, because the name is rebuilt from the stored firstName and lastName.
      case "EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT":
        message.arg1 = MSG_NAME_REFRESH;
        break;
      case "EVENT_THEMES_CHANGED":
        message.arg1 = MSG_DASHBOARD_RESTART;
        message.obj = eventObject;
        break;
      default:
        break;
    }

    // If our event was meant to be handled, process it here
    if (message.arg1 > 0) {
      // Listeners may be called off the handler thread. Sending the message moves the view updates
      // onto the handler's Looper.
      eventHandler.sendMessage(message);
    }
  }

  @Override
  protected void onAttachContext(Context context) {
    super.onAttachContext(context);
    EventBus.getInstance().addListener("EVENT_PROFILE_AVATAR_UPDATE", this);
    EventBus.getInstance().addListener("EVENT_MEMBER_STATUS_UPDATED", this);
    EventBus.getInstance().addListener("EVENT_PRESENCE_STATUS_CHANGED", this);
    EventBus.getInstance().addListener("EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT", this);
    EventBus.getInstance().addListener("EVENT_THEMES_CHANGED", this);
  }

  /**
   * Finds pointers to the various views that requires to be kept with the fragment for later
   * manipulation.
   *
   * @param root the fragment layout view
   */
  private void bindViews(View root) {
    presenceStatusIcon = root.findViewById(R.id.presenceStatus);
    avatarView = root.findViewById(R.id.userProfileAvatar);
    nameText = root.findViewById(R.id.userProfileName);
    emailText = root.findViewById(R.id.userProfileEmail);
    mbnText = root.findViewById(R.id.userProfileMBN);
    statusText = root.findViewById(R.id.status_txt);
    themeNameText = root.findViewById(R.id.themes_name);
  }

  /**
   * Fetches the logged-in user's profile and populates the views.
   *
   * @param ctx the context
   */
  private void loadProfile(Context ctx) {
    // memberId comes from getCachedTimestamp. MEMBER_ID_CHANGED and MemberAvatarRunnable read the
    // same value again later.
    memberId = AppPreferences.getCachedTimestamp(ctx);

    SyncManager.getInstance().fetchContactInfo(memberId, new ResultCallback<MemberInfo>() {
      @Override
      public void onResult(@Nullable MemberInfo member) {
        // A null result leaves every profile view unchanged.
        if (member != null) {
          // This must run before updateDisplayName, because it sets firstName and lastName.
          // Otherwise the name is formatted from nulls.
          applyProfile(member);

          String memberEmail = member.getEmail();
          String currentMBN = member.getOrganization();

          int currentStatus = member.getPresenceStatus();
          updatePresenceStatus(currentStatus);

          CommonUtils.setIconResource(presenceStatusIcon, currentStatus);
          updateDisplayName();
          emailText.setText(memberEmail);
          mbnText.setText(currentMBN);
        }
      }
    });
  }

  /**
   * Finds the settings rows and sets this fragment as their click listener.
   *
   * @param root the fragment layout view
   */
  private void setupPageClicks(View root) {
    LinearLayout myStatusRow = root.findViewById(R.id.my_status);
    LinearLayout themesRow = root.findViewById(R.id.themes_page);
    LinearLayout profileRow = root.findViewById(R.id.profile_page);
    LinearLayout accountRow = root.findViewById(R.id.account_page);
    LinearLayout serverSettingsRow = root.findViewById(R.id.server_settings_page);
    LinearLayout contactsRowSetting = root.findViewById(R.id.contacts_page);
    LinearLayout voiceSettingRow = root.findViewById(R.id.voice_settings_page);
    LinearLayout reportProblemRow = root.findViewById(R.id.report_problem_page);
    LinearLayout helpSettingsRow = root.findViewById(R.id.help_page);
    LinearLayout notificationsRow = root.findViewById(R.id.notification_settings_page);

    myStatusRow.setOnClickListener(this);
    themesRow.setOnClickListener(this);
    // The themes row keeps its listener but is hidden, so the themes_page click case is reached
    // only if the row is shown.
    themesRow.setVisibility(View.GONE);
    profileRow.setOnClickListener(this);
    accountRow.setOnClickListener(this);
    serverSettingsRow.setOnClickListener(this);
    voiceSettingRow.setOnClickListener(this);
    contactsRowSetting.setOnClickListener(this);
    reportProblemRow.setOnClickListener(this);
    helpSettingsRow.setOnClickListener(this);
    notificationsRow.setOnClickListener(this);
  }

  /**
   * Registers this fragment as a listener on the avatar view similar to some of the buttons.
   */
  private void setupAvatarClick() {
    avatarView.setOnClickListener(this);
  }

  /**
   * A Runnable used to refresh the user's name.
   */
  class NameRefreshRunnable implements Runnable {
    @Override
    public void run() {
      updateDisplayName();
    }
  }

  /**
   * Updates the user's displayed name based on their preferred name format.
   */
  private void updateDisplayName() {
    // getString and getActivity need an attached fragment. A detached fragment leaves the name
    // unchanged.
    if (isAdded()) {
      // FIRST_LAST passes first then last, and every other format passes last then first. For
      // example, "Ann" and "Lee" become ("Ann", "Lee") or ("Lee", "Ann").
      if (ContactsNameFormat.loadSaved(getActivity()).equals(ContactsNameFormat.FIRST_LAST)) {
        nameText.setText(getString(R.string.textWithTwoStringArg, firstName,
                lastName));
      } else {
        nameText.setText(getString(R.string.textWithTwoStringArg, lastName,
                firstName));
      }
    }
  }

  /**
   * A Runnable that is used to restart the dashboard activity when a theme change is detected
   */
  class DashboardRestartRunnable implements Runnable {
    @Override
    public void run() {
      if (isAdded()) {
        selectedTheme = ThemesOptions.loadSaved(getActivity());
        themeNameText.setText(selectedTheme.getLabel(getActivity()));

        Intent dashboard = new Intent(getActivity(), CTDashboardActivity.class);
        // With CLEAR_TOP, activities above an existing dashboard in the task are finished. The
        // dashboard then handles the intent, so the new theme can take effect.
        dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(dashboard);
      }
    }
  }

  /**
   * Updates the displayed presence status text, colour and icon for the busy and available states.
   *
   * @param presenceStatus the new presence status
   */
  private void updatePresenceStatus(int presenceStatus) {
    // Only codes 1 (busy) and 2 (available) change the display. Any other value leaves the text,
    // colour and icon as they were.
    switch (presenceStatus) {
      case 1:
        statusText.setText(R.string.textBusy);
        // The text is set even when detached, but the colour needs an attached activity.
        if (isAdded()) {
          statusText.setTextColor(ContextCompat.getColor(getActivity(),
                  R.color.holo_red_light));
        }
        CommonUtils.setIconResource(presenceStatusIcon, presenceStatus);
        break;
      case 2:
        statusText.setText(R.string.textAvailable);
        if (isAdded()) {
          statusText.setTextColor(ContextCompat.getColor(getActivity(),
                  R.color.green_toggle_on));
        }
        CommonUtils.setIconResource(presenceStatusIcon, presenceStatus);
        break;
      default:
        break;
    }
  }

  /**
   * Sets the displayed name and avatar.
   *
   * @param m the member whose basic info will be applied.
   */
  private void applyProfile(MemberInfo m) {
    // This does not refresh nameText. The shown name only changes when updateDisplayName runs
    // afterwards.
    AvatarManager.getInstance().showConversationAvatar(avatarView, m.getMemberId(), true, ImageSize.USER_PROFILE);
    firstName = m.getFirstName();
    lastName = m.getLastName();
  }

  /**
   * Displays a {@link CTRadioButtonDialog} that allows the user to choose their preferred theme.
   *
   * @param sortBy the list of acceptable themes
   * @param item the currently-selected theme
   * @param requestCode the code passed on to the dialog
   */
  public void showThemePicker(ArrayList<SelectableEnumItem> sortBy, @Nullable SelectableEnumItem item, int requestCode) {
    CTRadioButtonDialog selectDialog = CTRadioButtonDialog.newInstance(sortBy, item, requestCode);
    CommonUtils.showDialogSafely(getActivity(), CTRadioButtonDialog.TAG, selectDialog);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.my_status:
        startActivity(ScreenIntents.myStatusSettingsIntent(getActivity().getApplicationContext()));
        // Called right after startActivity so the vertical animation applies to that launch. An
        // exit animation of 0 means the current screen has none.
        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
        break;
      case R.id.server_settings_page:
        startActivity(ScreenIntents.serverSettingsIntent(getActivity().getApplicationContext()));
        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
        break;
      case R.id.profile_page:
      // The profile row and the avatar open the same screen, using the value stored for the
      // logged-in member.
      case R.id.userProfileAvatar:
        AppUtils.startConversationActivity(getActivity(), AppPreferences.getCachedTimestamp(getActivity().getApplicationContext()), -1L, false);
        break;
      case R.id.account_page:
        startActivity(ScreenIntents.accountSettingsIntent(getActivity().getApplicationContext()));
        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
        break;
      case R.id.notification_settings_page:
        startActivity(ScreenIntents.notificationSettingsIntent(getActivity()));
        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
        break;
      case R.id.voice_settings_page:
        startActivity(ScreenIntents.voiceSettingsIntent(getActivity().getApplicationContext()));
        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
        break;
      case R.id.contacts_page:
        startActivity(ScreenIntents.contactPreferencesIntent(getActivity().getApplicationContext()));
        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
        break;
      case R.id.help_page:
        startActivity(ScreenIntents.helpSettingsIntent(getActivity()));
        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
        break;
      case R.id.report_problem_page:
        startActivity(ScreenIntents.reportOtherProblemIntent(getActivity().getApplicationContext()));
        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
        break;
      case R.id.themes_page:
        selectedTheme = ThemesOptions.loadSaved(getActivity());
        showThemePicker(ThemesOptions.getSelectableItems(), selectedTheme, R.string.selectThemes);
        break;
      default:
        break;
    }
  }

  @Override
  public void handle(final MemberEvent p_event) {
    final MemberEvent e = p_event;
    switch (e) {
      case MEMBER_ID_CHANGED:
        memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        // This reads the contact synchronously, unlike the callback in loadProfile. It then
        // refreshes the avatar, MBN and presence, but not the displayed name.
        final MemberInfo loadedMember = SyncManager.getInstance().loadContactInfo(memberId);
        applyProfile(loadedMember);
        mbnText.setText(loadedMember.getOrganization());
        CommonUtils.setIconResource(presenceStatusIcon, loadedMember.getPresenceStatus());
        updatePresenceStatus(loadedMember.getPresenceStatus());
        break;
      default:
        break;
    }
  }

  /**
   * A Handler used to handle UI events.
   */
  public class SettingsEventHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      // Dispatch is by arg1, not by what, so arg1 must carry one of the MSG_ codes.
      if (msg.arg1 == MSG_PRESENCE_UPDATE) {
        final MemberPresence memberPresence = (MemberPresence) msg.obj;
        final int currentStatus = memberPresence.getPresenceStatus();
        // handle presence broadcasts for current user
        updatePresenceStatus(currentStatus);
        CommonUtils.setIconResource(presenceStatusIcon, currentStatus);
      } else if (msg.arg1 == MSG_NAME_REFRESH) {
        // The Thread is only used as a Runnable. postDelayed calls its run() on this handler's
        // Looper 50 ms later, and no new thread is started.
        final Thread nameRefreshThread = new Thread(new NameRefreshRunnable());
        postDelayed(nameRefreshThread, 50);
      } else if (msg.arg1 == MSG_DASHBOARD_RESTART) {
        final Thread dashboardRefreshThread = new Thread(new DashboardRestartRunnable());
        postDelayed(dashboardRefreshThread, 50);
      } else if (msg.arg1 == MSG_PRESENCE_CHANGED) {
        // The enum ordinal is used as the status code. Reordering PresenceStatus changes which
        // state is shown, because 1 means busy and 2 means available.
        final PresenceStatus ps = (PresenceStatus) msg.obj;
        updatePresenceStatus(ps.ordinal());
        CommonUtils.setIconResource(presenceStatusIcon, ps.ordinal());
      } else if (msg.arg1 == MSG_AVATAR_REFRESH) {
        final Thread avatarRefreshThread = new Thread(new MemberAvatarRunnable(msg.obj));
        postDelayed(avatarRefreshThread, 50);
      }

      super.handleMessage(msg);
    }
  }

  /**
   * A Runnable used by the {@link SettingsEventHandler} to set the user's updated avatar.
   */
  class MemberAvatarRunnable implements Runnable {
    Object payload = null;

    MemberAvatarRunnable(Object payload) {
      this.payload = payload;
    }

    @Override
    public void run() {
      // A null payload is ignored.
      if (payload != null) {
        final AvatarInfo avatarInfo = (AvatarInfo) payload;
        // memberId is read again so the comparison uses the current stored value, not the one from
        // when the view was created.
        memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

        // Only an avatar update whose media id equals the logged-in member's id reloads the
        // profile.
        if (avatarInfo.getMediaId() == memberId) {
          final MemberInfo contactRecord = SyncManager.getInstance().loadContactInfo(memberId);
          applyProfile(contactRecord);
        }
      }
    }
  }
}
