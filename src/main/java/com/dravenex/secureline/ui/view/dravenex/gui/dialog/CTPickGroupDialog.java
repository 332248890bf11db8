package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.common.util.AppPreferences;
import app.contacts.model2.ContactGroup;
import app.data.manager.GroupRepository;
import app.data.manager.ResultCallback;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * Full-screen picker that lists the member's groups, loaded asynchronously, followed by the group
 * list and new group rows. Taps go to the host activity first. Group rows then also open the group
 * profile.
 */
public class CTPickGroupDialog extends DialogFragment {

    // dialog associated TAG
    public static final String  TAG                  = CTPickGroupDialog.class.getSimpleName();

    // bundle argument
    private static final String ARG_GROUP_LIST_SIZE  = "GROUP_LIST_SIZE_ARGS";

    // items tags
    public static final String  GROUP_LIST_TAG       = "GROUP_LIST_TAG";
    public static final String  NEW_GROUP_TAG        = "NEW_GROUP_TAG";

    // members
    private Context             context;
    private LinearLayout        itemsContainer;
    /**
     * Integer rather than int so that "no size" can be passed as null. It is handed to loadGroups
     * unchanged.
     */
    private Integer             groupListSize;

    // listeners
    private View.OnClickListener itemClickListener   = new View.OnClickListener() {

                                                  @Override
                                                  public void onClick(View view) {
                                                      ((View.OnClickListener) context).onClick(view);
                                                      // Runs after the host has seen the tap. Only
                                                      // ContactGroup tags open a screen. The string tags of
                                                      // the static rows are ignored here.
                                                      openItem(view.getTag());
                                                      dismiss();
                                                  }

                                              };

    /**
     * Fill the items rows for each group item
     */
    private void addContactGroups(ArrayList<ContactGroup> items, LayoutInflater inflater, LinearLayout root) {
        // A null or empty result adds no group rows. The caller still appends the static rows.
        if (items == null || items.isEmpty()) {
            return;
        }

        // each item in the response
        for (final ContactGroup item : items) {

            // inflate group item view
            View view = inflater.inflate(R.layout.dialog_pick_item, null);

            // get components
            View itemClickableArea = view.findViewById(R.id.clickableArea);
            ImageView avatarImage = (ImageView) view.findViewById(R.id.itemAvatar);
            SecureTextView avatarTitle = (SecureTextView) view.findViewById(R.id.itemTitle);
            SecureTextView countIndicator = (SecureTextView) view.findViewById(R.id.countIndicator);

            countIndicator.setVisibility(View.GONE);

            // set data to the UI
            AvatarManager.getInstance().showGroupAvatar(avatarImage, item.getGroupId(), false, ImageSize.CONTACT_ITEM);
            avatarTitle.setText(item.getName());

            // adds view to viewgroup
            root.addView(view);

            // tag with ContactGroup
            itemClickableArea.setTag(item);
            // The tag is the ContactGroup itself, so openItem can read the group id from it.
            itemClickableArea.setOnClickListener(itemClickListener);
        }
    }

    private void addStaticItems(LayoutInflater inflater, LinearLayout root) {

        // get components
        View view = inflater.inflate(R.layout.dialog_pick_static_item, null);

        View itemClickableArea = view.findViewById(R.id.clickableArea);
        ImageView avatarImage = (ImageView) view.findViewById(R.id.itemIcon);
        SecureTextView avatarTitle = (SecureTextView) view.findViewById(R.id.itemName);

        // adds listener to item
        itemClickableArea.setTag("GROUP_LIST_TAG");
        // The tag set just above is a literal equal to GROUP_LIST_TAG. Keep the two in step.
        itemClickableArea.setOnClickListener(itemClickListener);

        // set data to the UI
        avatarImage.setImageResource(R.drawable.msg_menu_list);
        avatarTitle.setText(R.string.groupList);

        // adds view to the UI
        root.addView(view);

        // CREATE NEW GROUP VIEW
        // inflate static item view
        view = inflater.inflate(R.layout.dialog_pick_static_item, null);

        // get components
        itemClickableArea = view.findViewById(R.id.clickableArea);
        avatarImage = (ImageView) view.findViewById(R.id.itemIcon);
        avatarTitle = (SecureTextView) view.findViewById(R.id.itemName);

        // adds listener to item
        itemClickableArea.setTag(NEW_GROUP_TAG);
        itemClickableArea.setOnClickListener(itemClickListener);

        // set data to the UI
        avatarImage.setImageResource(R.drawable.plus);
        avatarTitle.setText(R.string.newGroup);

        // adds view to the UI
        root.addView(itemClickableArea);
    }

    /**
     * Creates a new instance of this dialog
     * 
     * @return {@link CTPickGroupDialog} instance
     */
    public static CTPickGroupDialog newInstance(@Nullable Integer groupListSize) {

        // create new instance
        final CTPickGroupDialog dlg = new CTPickGroupDialog();

        // set arguments
        final Bundle bundle = new Bundle();
        // putSerializable keeps null distinct from 0, which putInt could not.
        bundle.putSerializable(CTPickGroupDialog.ARG_GROUP_LIST_SIZE, groupListSize);
        dlg.setArguments(bundle);

        // return
        return dlg;
    }

    /**
     * Opens the group profile when the tapped item is a group
     */
    private void openItem(Object tag) {

        if (tag instanceof ContactGroup) {
            final ContactGroup item = (ContactGroup) tag;

            startActivity(ScreenIntents.groupProfileIntent(getActivity(), item.getGroupId()));
        }
    }

    /**
     * Set dialog to match_parent height and transparent background
     */
    private void setupWindow() {

        // get window attributes
        final WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();

        // set MATCH_PARENT to the attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // set new configuration
        getDialog().getWindow().setAttributes(wlp);

        // allow click to cancel
        getDialog().setCancelable(true);

        // request no title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // request transparent window
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setGravity(Gravity.CENTER);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // get arguments
        final Bundle bundle = getArguments();

        // get arguments
        if (bundle != null) {
            // groupListSize stays null when the argument was null or there is no bundle.
            groupListSize = (Integer) bundle.getSerializable(CTPickGroupDialog.ARG_GROUP_LIST_SIZE);
        }

        // set activity
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // configure dialog
        setupWindow();

        // inflate the root inflater
        View root = inflater.inflate(R.layout.dialog_pick_layout, null);

        // initiate UI components
        itemsContainer = (LinearLayout) root.findViewById(R.id.itemsContainer);

        // fill static rows
        addStaticItems(inflater, itemsContainer);

        // current member id
        final long memberId = AppPreferences.getCachedTimestamp(getActivity());

        // load the groups of the member
        GroupRepository.getInstance().loadGroupsAsync(memberId, groupListSize, new ResultCallback<ArrayList<ContactGroup>>() {

            // The static rows added before the load are removed here and re-added after the
            // groups, so the groups always come first.
            @Override
            public void onResult(ArrayList<ContactGroup> items) {

                // The result can arrive after onDestroy has nulled the container. It is dropped
                // then.
                if (itemsContainer != null) {

                    // clear out the container before the items are added
                    itemsContainer.removeAllViews();

                    // fill dynamic rows
                    addContactGroups(items, inflater, itemsContainer);

                    // fill static rows
                    addStaticItems(inflater, itemsContainer);
                }
            }
        });

        // return view
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        // Nulling the container is what turns a late load result into a no-op.
        itemsContainer = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
