/*
 * Holds the app's notification channel ids and creates each channel on first request with a fixed
 * importance and badge setting. The get...ChannelId methods return the id directly below API O;
 * from O on they look the channel up and create it only when it is missing. The check methods read
 * the importance the user has set on a channel and return a NotificationAlertSettings describing
 * what needs to change, or null when nothing does. getNotificationSettingsIntent turns that result
 * into a system settings screen intent. The NotificationManager is fetched lazily from the first
 * context passed in and cached on the singleton.
 */
package com.dravenex.secureline.ui.controller.manager.alert;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dravenex.sl2_bb.R;

/**
 * Utilities to manage various notifications channels
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
@RequiresApi(Build.VERSION_CODES.O)
public class NotificationChannels {

  // Created lazily with double-checked locking; volatile publishes the constructed object safely
  // to other threads.
  volatile private static NotificationChannels instance;


  public static final String voiceServiceChannelId = "com.dravenex.sl2.notification_channel.voice_service";
  public static final String bulkImportChannelId = "com.dravenex.sl2.notification_channel.bulk_import";
  public static final String callsChannelId = "com.dravenex.sl2.notification_channel.calls";
  public static final String missedCallsVoicemailsChannelId = "com.dravenex.sl2.notification_channel.missed_calls_voicemails";
  public static final String unreadMessagesChannelId = "com.dravenex.sl2.notification_channel.unread_messages";
  public static final String incomingCallsChannelId = "com.dravenex.sl2.notification_channel.incoming_calls";
  public static final String fcmChannelId = "com.dravenex.sl2.notification_channel.fcm";

  // Cached after the first lookup, so later context arguments are not used to fetch it again.
  private NotificationManager notificationManager;

  public static NotificationChannels getInstance() {
    if (instance == null) {
      synchronized(NotificationChannels.class){
        if (instance == null) {
          instance = new NotificationChannels();
        }
      }
    }
    return instance;
  }

  private NotificationManager getNotificationManager(Context context) {
    if (notificationManager == null) {
      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    return notificationManager;
  }

  // Gives the user-visible channel name. Any id without a case here, including fcmChannelId, gets
  // the default channel name.
  static String getChannelName(@NonNull Context context, @NonNull String channelId) {
    switch(channelId) {
      case voiceServiceChannelId: return context.getString(R.string.voiceServiceNotificationChannelName);
      case bulkImportChannelId: return context.getString(R.string.voiceServiceNotificationChannelName);
      case callsChannelId: return context.getString(R.string.callsNotificationChannelName);
      case incomingCallsChannelId: return context.getString(R.string.incomingCallsNotificationChannelName);
      case missedCallsVoicemailsChannelId: return context.getString(R.string.missedCallsVoiceMailsNotificationChannelName);
      case unreadMessagesChannelId: return context.getString(R.string.unreadMessagesNotificationChannelName);
      default: return context.getString(R.string.defaultNotificationChannelName);
    }
  }

  // Opens the system page for one channel of this app. The check methods store a channel id in
  // channelName, which is what EXTRA_CHANNEL_ID expects.
  private static Intent channelSettingsIntent(@NonNull Context context, @NonNull String channelId) {
    return new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
            .putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
  }

  private static Intent appSettingsIntent(@NonNull Context context) {
    return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
  }

  public static Intent getNotificationSettingsIntent(Context context, @NonNull NotificationAlertSettings settings) {

    // mode 0: channel blocked, 1: channel importance lowered, 2: app notifications disabled
    switch (settings.mode) {
      case 0:
      case 1:
        // A blocked channel and a lowered importance both lead to the same per-channel screen.
        return channelSettingsIntent(context, settings.channelName);

      case 2:
        return appSettingsIntent(context);

    }
    // Any mode other than 0, 1 or 2 falls back to the app-level notification settings page.
    return appSettingsIntent(context);
  }

  @Nullable
  @RequiresApi(api = Build.VERSION_CODES.N)
  public NotificationAlertSettings checkAllNotificationsEnabled(Context context) {
    NotificationAlertSettings settings = null;
    // Returns null while app notifications are enabled; otherwise the result asks for all
    // notifications to be enabled.
    if (!getNotificationManager(context).areNotificationsEnabled()) {
      settings = new NotificationAlertSettings();
      settings.mode = NotificationAlertSettings.MODE_ENABLE_ALL;
    }
    return settings;
  }

  @Nullable
  @RequiresApi(api = Build.VERSION_CODES.Q)
  public NotificationAlertSettings checkIncomingCallsChannel(Context context) {
    // A channel that hasn't been created yet is not reported as a problem.
    NotificationChannel channel = getChannel(getNotificationManager(context), incomingCallsChannelId);

    if( channel == null ) {
      return null;
    }

    NotificationAlertSettings settings = new NotificationAlertSettings();
    settings.channelName = incomingCallsChannelId;
    settings.importance = NotificationManager.IMPORTANCE_HIGH;

    // Blocked gives MODE_ENABLE; any importance other than HIGH gives MODE_CHANGE. For example, a
    // user who lowered the channel to IMPORTANCE_DEFAULT gets MODE_CHANGE, while HIGH returns
    // null.
    if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
      settings.mode = NotificationAlertSettings.MODE_ENABLE;
      return settings;

    } else if (channel.getImportance() != NotificationManager.IMPORTANCE_HIGH) {
      settings.mode = NotificationAlertSettings.MODE_CHANGE;
      return settings;
    }

    return null;
  }

  @Nullable
  @RequiresApi(api = Build.VERSION_CODES.O)
  public NotificationAlertSettings checkMissedCallsVoicemailsChannel(Context context) {
    NotificationChannel channel =
            getChannel(getNotificationManager(context), missedCallsVoicemailsChannelId);

    // Only a fully blocked channel is reported here; a lowered importance returns null.
    if( channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE ) {
      return null;
    }

    NotificationAlertSettings settings = new NotificationAlertSettings();
    settings.channelName = missedCallsVoicemailsChannelId;
    settings.importance = NotificationManager.IMPORTANCE_HIGH;
    settings.mode = NotificationAlertSettings.MODE_ENABLE;

    return settings ;
  }

  @Nullable
  @RequiresApi(api = Build.VERSION_CODES.O)
  public NotificationAlertSettings checkUnreadMessagesChannel(Context context) {
    NotificationChannel channel = getChannel(getNotificationManager(context), unreadMessagesChannelId);

    // Like the missed-calls check, only a blocked channel yields settings.
    if( channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE ) {
      return null;
    }

    NotificationAlertSettings settings = new NotificationAlertSettings();
    settings.channelName = unreadMessagesChannelId;
    settings.importance = NotificationManager.IMPORTANCE_HIGH;
    settings.mode = NotificationAlertSettings.MODE_ENABLE;

    return settings;
  }

  @Nullable
  @RequiresApi(api = Build.VERSION_CODES.O)
  private static NotificationChannel getChannel(@NonNull NotificationManager notificationManager, String channelId) {

  return notificationManager.getNotificationChannel(channelId);

  }

  private static String createChannel(
          @NonNull Context context,
          @NonNull NotificationManager notificationManager,
        @NonNull String channelId,
        int importance,
        boolean showBadge) {
    NotificationChannel channel;

    CharSequence name = getChannelName(context, channelId);

    // Importance and the badge flag are fixed at creation. The getters below call this only when
    // no channel with the id exists yet.
    channel = new NotificationChannel(channelId, name, importance);

    channel.setShowBadge(showBadge);

    notificationManager.createNotificationChannel(channel);

    // Returning the id lets each getter return this call's result directly.
    return channelId;
  }

  String getCallsChannelId(Context context) {
    // Below API O there are no channels, so the id is returned without touching
    // NotificationManager.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return callsChannelId;
    }

    NotificationChannel channel
      = getChannel(getNotificationManager(context), callsChannelId);

    if (channel != null) {
      return callsChannelId;
    }

    // Calls channel: low importance and no badge.
    return createChannel(
            context,
            getNotificationManager(context),
            callsChannelId,
          NotificationManager.IMPORTANCE_LOW,
          false);

  }

  String getBulkImportChannelId(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return bulkImportChannelId;
    }

    NotificationChannel channel
      = getChannel(getNotificationManager(context), bulkImportChannelId);

    if (channel != null) {
      return bulkImportChannelId;
    }

    // Created with the same low importance and no badge as the calls channel.
    return createChannel(
          context, getNotificationManager(context),
          bulkImportChannelId,
          NotificationManager.IMPORTANCE_LOW,
          false);

  }

  String getFcmChannelId(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return fcmChannelId;
    }

    NotificationChannel channel = getChannel(getNotificationManager(context), fcmChannelId);

    if (channel != null) {
      return fcmChannelId;
    }

    // Falls back to the default channel name, since getChannelName has no case for this id.
    return createChannel(context, getNotificationManager(context), fcmChannelId, NotificationManager.IMPORTANCE_LOW, false);

  }

  String getIncomingCallsChannelId(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return incomingCallsChannelId;
    }

    NotificationChannel channel
            = getChannel(getNotificationManager(context), incomingCallsChannelId);

    if (channel != null) {
      return incomingCallsChannelId;
    }

    // Created at IMPORTANCE_HIGH, the level checkIncomingCallsChannel treats as correct.
    return createChannel(context, getNotificationManager(context),
            incomingCallsChannelId,
            NotificationManager.IMPORTANCE_HIGH,
            false);
  }

  // Returns the missed-calls/voicemail id, creating that channel on first use.
  String getMissedCallsChannelId(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return missedCallsVoicemailsChannelId;
    }

    NotificationChannel oldChannel
            = getChannel(getNotificationManager(context), missedCallsVoicemailsChannelId);

    if (oldChannel != null) {
      return missedCallsVoicemailsChannelId;
    }

      // Missed calls and voicemails are created at high importance with a badge.
      return createChannel(context, getNotificationManager(context),
              missedCallsVoicemailsChannelId, NotificationManager.IMPORTANCE_HIGH, true);
  }

  // Builds a diagnostic text listing all seven channel ids, each with its current importance value
  // or "NOT CREATED YET". It never creates a channel.
  public String describeChannels(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return "CHANNELS: are not available for this API Level";
    }

    String[] channelIds = {
            voiceServiceChannelId,
            bulkImportChannelId,
            callsChannelId,
            incomingCallsChannelId,
            missedCallsVoicemailsChannelId,
            unreadMessagesChannelId,
            fcmChannelId};

    StringBuilder sb = new StringBuilder();
    sb.append("CHANNELS:\n");
    for ( String id : channelIds ) {
      NotificationChannel ch = getChannel(getNotificationManager(context), id);
      sb.append("Channel=").append(id).append(":");
      if (ch != null) {
        sb.append("Importance:").append(ch.getImportance());
      } else {
        sb.append("NOT CREATED YET");
      }
      sb.append("\n");
    }

    return sb.toString();
  }

  // Returns the unread-messages id, creating the channel on first use.
  String getUnreadMessagesChannelId(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return unreadMessagesChannelId;
    }

    NotificationChannel channel
            = getChannel(getNotificationManager(context), unreadMessagesChannelId);

    if (channel != null) {
      return unreadMessagesChannelId;
    }

    // Unread messages are created at high importance with a badge, and checkUnreadMessagesChannel
    // inspects this same channel.
    return createChannel(context, getNotificationManager(context),
              unreadMessagesChannelId, NotificationManager.IMPORTANCE_HIGH, true);
  }

  // Returns the voice-service id, creating the channel on first use.
  String getVoiceServiceChannelId(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return voiceServiceChannelId;
    }

    NotificationChannel channel
            = getChannel(getNotificationManager(context), voiceServiceChannelId);

    if (channel != null) {
      return voiceServiceChannelId;
    }

    // Voice service channel: low importance and no badge.
    return createChannel(context, getNotificationManager(context), voiceServiceChannelId,
      NotificationManager.IMPORTANCE_LOW, false);
  }
}
