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

import app.core.sdk.client.data.manager.ContactDao;
import app.core.sdk.client.data.manager.ResultCallback;
import app.core.sdk.client.ui.view.common.events.EventBus;
import app.chat.member.model.ComposeOption;
import app.common.util.AppPreferences;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Overlay that lists floating action button sub-options for one SubMenuType. A tap on an option or
 * on the disappear area closes it. A chosen option's OptionType is sent through the EventBus.
 */
public class CTFABSubMenu extends ScreenActivity {

    public enum SubMenuType {
        GROUPS,
        MESSAGES,
        CALL,
        CONTACTS
    }

    public static final String SCREEN_EXTRA = "screen_extra";

    private View disappearArea;
    private void findDisappearArea() {
        disappearArea = findViewById(R.id.disappearArea);
    }

    /**
     * Builds the options for one menu type, numbered 1..n for sorting. In MESSAGES, the dispatch
     * and group options are disabled unless limitedContacts is true.
     */
    private ArrayList<ComposeOption> createMenuItems(SubMenuType subMenuType, boolean limitedContacts) {
        ArrayList<ComposeOption> composeOptions = new ArrayList<>();

        switch (subMenuType) {
            case MESSAGES:
                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.SCHEDULED_MESSAGE)
                        .position(1)
                        .label(getString(R.string.fabScheduledMessages))
                        .iconRes(R.drawable.scheduled_message_icon_white)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.DISPATCH_MESSAGE)
                        .position(2)
                        .label(getString(R.string.fabDispatchMessage))
                        .iconRes(R.drawable.msg_broadcast)
                        .disabled(!limitedContacts)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.GROUP_MESSAGE)
                        .position(3)
                        .label(getString(R.string.fabGroupMessage))
                        .iconRes(R.drawable.ct_groups)
                        .disabled(!limitedContacts)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.WRITE_MESSAGE)
                        .position(4)
                        .label(getString(R.string.fabWriteMessage))
                        .iconRes(R.drawable.edit_white_toolbar_icon)
                        .build());
                break;

            case CALL:
                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.VOICE_MAIL)
                        .position(1)
                        .label(getString(R.string.fabVoiceMail))
                        .iconRes(R.drawable.voicemail_white_icon)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.RECENT_CALL)
                        .position(2)
                        .label(getString(R.string.fabRecentCall))
                        .iconRes(R.drawable.recent_white_icon)
                        .build());
                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.CALL_CONTACT_LIST)
                        .position(3)
                        .label(getString(R.string.fabContactList))
                        .iconRes(R.drawable.call_icon_transparent)
                        .build());
                break;

            case CONTACTS:
                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.CONTACT_MANUALLY)
                        .position(1)
                        .label(getString(R.string.fabContactAddManually))
                        .iconRes(R.drawable.add_contacts)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.CONTACT_FROM_SERVER)
                        .position(2)
                        .label(getString(R.string.fabContactFromServer))
                        .iconRes(R.drawable.add_contacts)
                        .build());

                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.CONTACT_FROM_DEVICE)
                        .position(3)
                        .label(getString(R.string.fabContactFromDevice))
                        .iconRes(R.drawable.add_contacts)
                        .build());
                break;

            case GROUPS:
                composeOptions.add(ComposeOption.builder()
                        .type(ComposeOption.OptionType.NEW_GROUP)
                        .position(1)
                        .label(getString(R.string.fabNewGroup))
                        .iconRes(R.drawable.ct_icon_plus)
                        .build());
                break;

        }
        return composeOptions;
    }

    /**
     * Sorts the caller's list in place, so ComposeOption must be Comparable. The description view
     * must be a SecureTextView, or the cast throws.
     */
    public static void populateSubmenu(Activity activity,
                                       View.OnClickListener onClickListener,
                                       ArrayList<ComposeOption> composeOptions) {
        Collections.sort(composeOptions);
        LinearLayout fabContainer = activity.findViewById(R.id.fab_submenu_container);
        for(int i = 0; i < composeOptions.size(); i ++) {
            ComposeOption composeOption = composeOptions.get(i);
            View subMenuItem = activity.getLayoutInflater().inflate(R.layout.fab_submenu_item, fabContainer, false);
            TextView submenuText = (SecureTextView) subMenuItem.findViewById(R.id.fab_submenu_description);
            View fab = subMenuItem.findViewById(R.id.fab);
            submenuText.setText(composeOption.getLabel());
            if (composeOption.isEnabled()) {
                submenuText.setTextColor(ContextCompat.getColor(activity, R.color.blackTransparent20));
            }

            //decrease size of all FABs but last one
            if (i < composeOptions.size()-1) {
                fab.getLayoutParams().height = (int)activity.getResources().getDimension(R.dimen.floatingActionButtonSecondarySize);
                fab.getLayoutParams().width = (int)activity.getResources().getDimension(R.dimen.floatingActionButtonSecondarySize);
            }
            //change icon
            ImageView icon = subMenuItem.findViewById(R.id.fab_icon);
            icon.setImageDrawable(ContextCompat.getDrawable(activity, composeOption.getIconRes()));
            if (composeOption.isEnabled()) {
                icon.getDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.blackTransparent20), PorterDuff.Mode.MULTIPLY);
            }

            // The tag carries the OptionType that onClick looks for, to tell an option from the
            // disappear area.
            fab.setTag(composeOption.getType());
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
        overridePendingTransition(0, R.anim.screen_alpha_disappear);
    }

    @Override
    public void onClick(final View view) {
        if (view.getTag() != null && view.getTag() instanceof ComposeOption.OptionType) {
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
        // Set before super.onCreate so it is in effect while the base class is created.
        setStartupCheckEnabled(false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fab_submenu_activity);

        // The layout is already set, but no options are added when startup is not complete.
        if (!isStartupComplete()) {
            return;
        }

        // The extra must hold a SubMenuType ordinal. If it is missing, the default -1 makes the
        // array index throw.
        final SubMenuType menuType = SubMenuType.values()[getIntent().getIntExtra(SCREEN_EXTRA, -1)];
        findDisappearArea();
        setDisappearAreaListener();
        if (menuType.equals(SubMenuType.MESSAGES)) {
            // Only MESSAGES waits for the contact count. The menu is filled in the callback, so it
            // stays empty until the result arrives.
            ContactDao.getInstance().fetchCount(AppPreferences.getCachedTimestamp(this), new ResultCallback<Integer>() {
                @Override
                public void onResult(@Nullable Integer result) {
                    // A null count is treated like more than one contact. A count of 0 or 1
                    // disables the dispatch and group options.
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
