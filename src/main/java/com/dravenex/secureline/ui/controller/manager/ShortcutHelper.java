/*
 * Builds the launcher's dynamic app shortcuts for messages, dialpad and contacts, each opening one
 * tab of the main screen. The enum maps each type to an intent and to a ShortcutInfo whose id is
 * the constant's name. publishShortcuts first clears the existing dynamic shortcuts and then adds
 * all three. Both public methods need API 26 and return false when no ShortcutManager is
 * available.
 */
package com.dravenex.secureline.ui.controller.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class ShortcutHelper {
    /**
     * Replaces the action the intent factory set, on every shortcut intent.
     */
    public static final String SHORTCUT_ACTION = "com.dravenex.sl2.shortcut_action";

    public enum ShortcutType {
        MESSAGES_LIST, DIALPAD, CONTACTS_LIST;
        // A new type needs a case in both buildIntent and buildShortcutInfo


        public Intent buildIntent(Context context) {
            Intent intent;
            // Each type opens its main-screen tab with id 0, so the three shortcuts differ only in
            // the tab they open.
            switch (this) {
                case MESSAGES_LIST:
                    intent = ScreenIntents.mainScreenIntent(context, MainScreenTabHolderActivity.TabPosition.CT_MESSAGES, 0L);
                    break;
                case DIALPAD:
                    intent = ScreenIntents.mainScreenIntent(context, MainScreenTabHolderActivity.TabPosition.CT_CALLS, 0L);
                    break;
                case CONTACTS_LIST:
                    intent = ScreenIntents.mainScreenIntent(context, MainScreenTabHolderActivity.TabPosition.CT_CONTACTS, 0L);
                    break;
                default:
                    throw new IllegalStateException("Shortcut enum item should be listed in method getIntent()");
            }
            intent.setAction(SHORTCUT_ACTION);
            return intent;
        }

        public ShortcutInfo buildShortcutInfo(Context context) {
            ShortcutInfo.Builder builder;
            switch (this) {
                case MESSAGES_LIST:
                    // The id is the constant's name, for example "DIALPAD". Ids must be unique
                    // among dynamic shortcuts, and the three names are distinct.
                    builder = new ShortcutInfo.Builder(context, name());
                    builder
                            .setShortLabel(context.getString(R.string.shortcutsConversationsListShort))
                            .setLongLabel(context.getString(R.string.shortcutsConversationsListLong))
                            .setIcon(Icon.createWithResource(context, R.drawable.chat_gray_icon))
                            .setIntent(buildIntent(context));
                    break;
                case DIALPAD:
                    builder = new ShortcutInfo.Builder(context, name());
                    // The dialpad shortcut uses the same string for its short and long labels.
                    builder
                            .setShortLabel(context.getString(R.string.shortcutsDialpad))
                            .setLongLabel(context.getString(R.string.shortcutsDialpad))
                            .setIcon(Icon.createWithResource(context, R.drawable.dialpad_gray))
                            .setIntent(buildIntent(context));
                    break;
                case CONTACTS_LIST:
                    builder = new ShortcutInfo.Builder(context, name());
                    builder.setShortLabel(context.getString(R.string.shortcutsContactsListShort))
                            .setLongLabel(context.getString(R.string.shortcutsContactsListLong))
                            .setIcon(Icon.createWithResource(context, R.drawable.user_default_avatar))
                            .setIntent(buildIntent(context));
                    break;
                default:
                    throw new IllegalStateException("Shortcut enum item should be listed in method getShortcutInfo()");
            }

            return builder.build();
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean clearShortcuts(Context context) {
        ShortcutManager manager = getShortcutManager(context);
        if (manager == null) {
            return false;
        }

        // Removes only dynamic shortcuts; shortcuts the user has pinned are not removed by this
        // call.
        manager.removeAllDynamicShortcuts();
        return true;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean publishShortcuts(Context context) {
        // Remove existing dynamic shortcuts before adding the current set
        clearShortcuts(context);
        ShortcutManager manager = getShortcutManager(context);
        if (manager == null) {
            return false;
        }

        ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
        shortcuts.add(ShortcutType.MESSAGES_LIST.buildShortcutInfo(context));
        shortcuts.add(ShortcutType.DIALPAD.buildShortcutInfo(context));
        shortcuts.add(ShortcutType.CONTACTS_LIST.buildShortcutInfo(context));
        // All three are added in one call, in the order messages, dialpad, contacts.
        manager.addDynamicShortcuts(shortcuts);

        return true;
    }

    @Nullable
    private static ShortcutManager getShortcutManager(Context context) {
        // Class-based getSystemService returns null when the service is unavailable, and the
        // public methods turn that into a false result.
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);

        if (manager == null) {
            return null;
        }

        return manager;
    }
}
