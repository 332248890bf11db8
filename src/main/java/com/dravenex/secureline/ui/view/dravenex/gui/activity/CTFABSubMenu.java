/*
 * Shows a floating-action-button submenu as its own activity. The launching intent picks a
 * SubMenuType by ordinal, createMenuItems builds the matching ComposeOption list, and
 * populateSubmenu inflates one row per option into fab_submenu_container. For MESSAGES the list is
 * built only after ContactManager reports a contact count, which decides whether the dispatch and
 * group entries are enabled. Tapping a FAB closes the screen and, after a delay, broadcasts
 * EVENT_FAB_SUBMENU_CLICKED with the chosen OptionType; tapping the disappear area just closes it.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.data.manager.ContactManager;
import app.data.manager.ResultCallback;
import app.events.EventBus;
import app.chat.member.model.ComposeOption;
import app.common.util.AppPreferences;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Collections;

public class CTFABSubMenu extends ScreenActivity {

    /**
     * Its ordinal is what callers pass in SCREEN_EXTRA, so reordering the constants changes which
     * menu a launcher opens.
     */
    public enum SubMenuType {
        GROUPS,
        MESSAGES,
        CALL,
        CONTACTS
    }

    public static final String SCREEN_EXTRA = "screen_extra";

    /**
     * Touch area outside the buttons; this class gives it no OptionType tag, so a tap on it only
     * closes the screen.
     */
    private View disappearArea;
    private void findDisappearArea() {
        disappearArea = findViewById(R.id.disappearArea);
    }

    /**
     * Builds a new list on each call with fixed priorities per type; limitedContacts is read only
     * in the MESSAGES case, where it switches off the dispatch and group entries.
     */
    private ArrayList<ComposeOption> createMenuItems(SubMenuType subMenuType, boolean limitedContacts) {
        ArrayList<ComposeOption> composeOptions = new ArrayList<>();

        switch (subMenuType) {
            case MESSAGES:
                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.SCHEDULED_MESSAGE)
                        .withPriority(1)
                        .withLabel(getString(R.string.fabScheduledMessages))
                        .withIconRes(R.drawable.scheduled_message_icon_white)
                        .build());

                // With limitedContacts true this option is built with enabled false, which
                // populateSubmenu reads for tint and click handling.
                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.DISPATCH_MESSAGE)
                        .withPriority(2)
                        .withLabel(getString(R.string.fabDispatchMessage))
                        .withIconRes(R.drawable.msg_broadcast)
                        .withEnabled(!limitedContacts)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.GROUP_MESSAGE)
                        .withPriority(3)
                        .withLabel(getString(R.string.fabGroupMessage))
                        .withIconRes(R.drawable.ct_groups)
                        .withEnabled(!limitedContacts)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.WRITE_MESSAGE)
                        .withPriority(4)
                        .withLabel(getString(R.string.fabWriteMessage))
                        .withIconRes(R.drawable.edit_white_toolbar_icon)
                        .build());
                break;

            case CALL:
                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.VOICE_MAIL)
                        .withPriority(1)
                        .withLabel(getString(R.string.fabVoiceMail))
                        .withIconRes(R.drawable.voicemail_white_icon)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.RECENT_CALL)
                        .withPriority(2)
                        .withLabel(getString(R.string.fabRecentCall))
                        .withIconRes(R.drawable.recent_white_icon)
                        .build());
                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.CALL_CONTACT_LIST)
                        .withPriority(3)
                        .withLabel(getString(R.string.fabContactList))
                        .withIconRes(R.drawable.call_icon_transparent)
                        .build());
                break;

            case CONTACTS:
                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.CONTACT_MANUALLY)
                        .withPriority(1)
                        .withLabel(getString(R.string.fabContactAddManually))
                        .withIconRes(R.drawable.add_contacts)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.CONTACT_FROM_SERVER)
                        .withPriority(2)
                        .withLabel(getString(R.string.fabContactFromServer))
                        .withIconRes(R.drawable.add_contacts)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.CONTACT_FROM_DEVICE)
                        .withPriority(3)
                        .withLabel(getString(R.string.fabContactFromDevice))
                        .withIconRes(R.drawable.add_contacts)
                        .build());
                break;

            // GROUPS has a single entry, so populateSubmenu leaves its one FAB at full size.
            case GROUPS:
                composeOptions.add(ComposeOption.builder()
                        .withType(ComposeOption.OptionType.NEW_GROUP)
                        .withPriority(1)
                        .withLabel(getString(R.string.fabNewGroup))
                        .withIconRes(R.drawable.ct_icon_plus)
                        .build());
                break;

        }
        return composeOptions;
    }

    /**
     * Static, so another activity whose layout contains fab_submenu_container can reuse it with
     * its own click listener.
     */
    public static void populateSubmenu(Activity activity,
                                       View.OnClickListener onClickListener,
                                       ArrayList<ComposeOption> composeOptions) {
        // Sorts the caller's list in place by ComposeOption's natural ordering, which also decides
        // which item ends up last and keeps the full size.
        Collections.sort(composeOptions);
        LinearLayout fabContainer = activity.findViewById(R.id.fab_submenu_container);
        for(int i = 0; i < composeOptions.size(); i ++) {
            ComposeOption composeOption = composeOptions.get(i);
            View subMenuItem = activity.getLayoutInflater().inflate(R.layout.fab_submenu_item, fabContainer, false);
            // The cast means the description view in fab_submenu_item must be a SecureTextView, or
            // a ClassCastException is thrown.
            TextView submenuText = (SecureTextView) subMenuItem.findViewById(R.id.fab_submenu_description);
            View fab = subMenuItem.findViewById(R.id.fab);
            submenuText.setText(composeOption.getLabel());
            if (composeOption.isEnabled()) {
                submenuText.setTextColor(ContextCompat.getColor(activity, R.color.blackTransparent20));
            }

            //decrease size of all FABs but last one
            if (i < composeOptions.size()-1) {
                // Every row except the last gets the secondary FAB size; with four options, rows 0
                // to 2 shrink and row 3 keeps the layout's size.
                fab.getLayoutParams().height = (int)activity.getResources().getDimension(R.dimen.floatingActionButtonSecondarySize);
                fab.getLayoutParams().width = (int)activity.getResources().getDimension(R.dimen.floatingActionButtonSecondarySize);
            }
            //change icon
            ImageView icon = subMenuItem.findViewById(R.id.fab_icon);
            icon.setImageDrawable(ContextCompat.getDrawable(activity, composeOption.getIconRes()));
            // Options whose isEnabled returns true get the same blackTransparent20 multiply filter
            // on the icon as on the label.
            if (composeOption.isEnabled()) {
                icon.getDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.blackTransparent20), PorterDuff.Mode.MULTIPLY);
            }

            // The tag carries the OptionType that onClick checks and forwards as the event
            // payload.
            fab.setTag(composeOption.getType());
            // A listener is attached only when isEnabled returns false; the other rows get none.
            fab.setOnClickListener(!composeOption.isEnabled() ? onClickListener : null);

            fabContainer.addView(subMenuItem);
        }
    }

    private void setDisappearAreaListener(){
        disappearArea.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation; the screen fades out with screen_alpha_disappear, the same exit used
        // on every close path here.
        overridePendingTransition(0, R.anim.screen_alpha_disappear);
    }

    @Override
    public void onClick(final View view) {
        // Only FAB rows carry an OptionType tag; other views skip the event and just close the
        // screen.
        if (view.getTag() != null && view.getTag() instanceof ComposeOption.OptionType) {
            // The event is posted with a delay of activityAppearDuration milliseconds on a Handler
            // for the current thread's looper, while finish runs at once, so listeners get it
            // after this screen starts closing.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    EventBus.getInstance().dispatchEvent("EVENT_FAB_SUBMENU_CLICKED", view.getTag());
                }
            }, getResources().getInteger(R.integer.activityAppearDuration));

        }
        finish();
        overridePendingTransition(0, R.anim.screen_alpha_disappear);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the flag is already set while the base class's onCreate
        // runs.
        setStartupCheckEnabled(false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fab_submenu_activity);

        // Setup stops here when ensureLaunched returns false, leaving the menu unbuilt.
        if (!ensureLaunched()) {
            return;
        }

        // The caller must put a SubMenuType ordinal under SCREEN_EXTRA; without it the default -1
        // makes values()[-1] throw ArrayIndexOutOfBoundsException.
        final SubMenuType menuType = SubMenuType.values()[getIntent().getIntExtra(SCREEN_EXTRA, -1)];
        findDisappearArea();
        setDisappearAreaListener();
        if (menuType.equals(SubMenuType.MESSAGES)) {
            // The count is fetched for the cached timestamp and the menu is built in the callback,
            // so the MESSAGES rows appear only once a result arrives.
            ContactManager.getInstance().fetchCount(AppPreferences.getCachedTimestamp(this), new ResultCallback<Integer>() {
                @Override
                public void onResult(@Nullable Integer result) {
                    // A null result or a count above 1 marks contacts as limited; for example 0 or
                    // 1 enables dispatch and group messages, while 2 disables them.
                    boolean limitedContacts = result == null || result > 1;
                    ArrayList<ComposeOption> menuItems = createMenuItems(menuType, limitedContacts);
                    if (menuItems != null) {
                        populateSubmenu(CTFABSubMenu.this, CTFABSubMenu.this, menuItems);
                    } else {
                        finish();
                        overridePendingTransition(0, R.anim.screen_alpha_disappear);
                    }
                }
            });
        } else {
            // Other menu types ignore limitedContacts, so true is passed without a count lookup.
            ArrayList<ComposeOption> menuItems = createMenuItems(menuType, true);
            if (menuItems != null) {
                populateSubmenu(CTFABSubMenu.this, CTFABSubMenu.this, menuItems);
            } else {
                finish();
                overridePendingTransition(0, R.anim.screen_alpha_disappear);
            }
        }
    }

    @Override
    public void onResponse(String requestName, Object response, Object requestExtra) throws Exception {
        return;
    }
}
