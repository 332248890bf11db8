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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.common.util.AppPreferences;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

/**
 * Full-screen picker of fixed contact rows. Each row's tag is forwarded to the host activity,
 * which must implement View.OnClickListener.
 */
public class CTPickContactDialog extends DialogFragment {

    // dialog associated Tag
    public static final String   TAG                        = CTPickContactDialog.class.getSimpleName();

    // bundle argument
    private static final String  ARG_CONTACT_REQUESTS_COUNT = "CONTACT_REQUESTS_COUNT_ARG";

    // items tags
    public static final String   CANCEL_BUTTON_TAG          = "CANCEL_BUTTON_TAG";
    /**
     * The host receives these values through view.getTag() in its own onClick, so changing a value
     * changes what the host sees.
     */
    public static final String   CONTACT_REQUESTS_TAG       = "CONTACT_REQUESTS_TAG";
    public static final String   CONTACT_LIST_TAG           = "CONTACT_LIST_TAG";
    public static final String   ADD_CONTACT_TAG            = "ADD_CONTACT_TAG";
    public static final String   OK_BUTTON_TAG              = "OK_BUTTON_TAG";

    // class members
    private Context              context;
    /**
     * Read from the arguments in onAttach and stays 0 when there are no arguments.
     */
    private int                  contactRequestsCount;

    // listeners
    private View.OnClickListener itemClickListener          = new View.OnClickListener() {

                                                                // Forwards the tapped view to the host before
                                                                // dismissing. The cast throws ClassCastException if
                                                                // the host activity does not implement
                                                                // View.OnClickListener.
                                                                @Override
                                                                public void onClick(View view) {
                                                                    ((View.OnClickListener) context).onClick(view);
                                                                    // A tap between onDetach and this call would hit a
                                                                    // null context, since context is cleared there.
                                                                    dismiss();
                                                                }
                                                            };

    /**
     * Static constructor (NOT TODO ANY DEPENDENCY HERE!!!)
     * 
     * @return a new dialog holding the given contact requests count
     */
    public static CTPickContactDialog newInstance(int contactRequestCounts) {

        // create new instance
        final CTPickContactDialog dlg = new CTPickContactDialog();

        // set arguments
        final Bundle bundle = new Bundle();
        // Kept in the arguments rather than a field so the value survives the fragment being
        // recreated.
        bundle.putInt(CTPickContactDialog.ARG_CONTACT_REQUESTS_COUNT, contactRequestCounts);
        dlg.setArguments(bundle);

        // return
        return dlg;
    }

    /**
     * Set attributes to dialog for MATCH_PARENT height and Transparent background
     */
    private void setupWindow() {

        // get window attributes
        final WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();

        // set MATCH_PARENT to the attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Width and height both fill the screen and the window background is transparent, so only
        // the inflated layout's own drawing is visible.
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // set attributes
        getDialog().getWindow().setAttributes(wlp);

        // request no title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // request transparent window
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setGravity(Gravity.CENTER);

        // allow click
        getDialog().setCancelable(true);
    }

    /**
     * getInt returns 0 when the key is absent. No bundle at all also leaves the count at 0.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // fetch arguments
        final Bundle bundle = getArguments();

        if (bundle != null) {
            contactRequestsCount = bundle.getInt(CTPickContactDialog.ARG_CONTACT_REQUESTS_COUNT);
        }

        // set activity
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // setupWindow runs before the returned view becomes the dialog's content, because
        // requestFeature is refused once content is set.
        // set dialog attributes
        setupWindow();

        // inflate root
        final View root = inflater.inflate(R.layout.dialog_pick_layout, null);

        // initiate & get components
        final LinearLayout items = (LinearLayout) root.findViewById(R.id.itemsContainer);

        // Only this first row uses the avatar layout. The rows after it use the static item
        // layout.
        View view = inflater.inflate(R.layout.dialog_pick_item, null);

        View itemClickableArea = view.findViewById(R.id.clickableArea);
        ImageView avatarImage = (ImageView) view.findViewById(R.id.itemAvatar);
        SecureTextView avatarTitle = (SecureTextView) view.findViewById(R.id.itemTitle);
        SecureTextView countIndicator = (SecureTextView) view.findViewById(R.id.countIndicator);

        // adds listener to item
        itemClickableArea.setTag(CANCEL_BUTTON_TAG);
        itemClickableArea.setOnClickListener(itemClickListener);

        // set data to the UI
        avatarImage.setImageResource(R.drawable.ct_icon_user);
        // The placeholder icon set just above stays visible until the loader supplies the member's
        // profile avatar.
        AvatarManager.getInstance().showConversationAvatar(avatarImage, AppPreferences.getCachedTimestamp(context), true, ImageSize.USER_PROFILE);
        avatarTitle.setText(R.string.showMyInfo);
        // This row has no counter, so the indicator is hidden.
        countIndicator.setVisibility(View.GONE);

        // add the item view to the UI
        items.addView(view);

        view = inflater.inflate(R.layout.dialog_pick_static_item, null);

        itemClickableArea = view.findViewById(R.id.clickableArea);
        avatarImage = (ImageView) view.findViewById(R.id.itemIcon);
        avatarTitle = (SecureTextView) view.findViewById(R.id.itemName);
        countIndicator = (SecureTextView) view.findViewById(R.id.countIndicator);

        // adds listener to item
        itemClickableArea.setTag(CONTACT_REQUESTS_TAG);
        itemClickableArea.setOnClickListener(itemClickListener);

        // set data to the UI
        countIndicator.setText(String.valueOf(contactRequestsCount));
        // The count is shown as plain text even when it is 0.
        countIndicator.setVisibility(View.VISIBLE);
        avatarImage.setImageResource(R.drawable.contact_request);
        avatarTitle.setText(R.string.contactRequests);

        view = inflater.inflate(R.layout.dialog_pick_static_item, null);

        itemClickableArea = view.findViewById(R.id.clickableArea);
        avatarImage = (ImageView) view.findViewById(R.id.itemIcon);
        avatarTitle = (SecureTextView) view.findViewById(R.id.itemName);

        // adds listener to item
        itemClickableArea.setTag(CONTACT_LIST_TAG);
        itemClickableArea.setOnClickListener(itemClickListener);

        // set data to the UI
        avatarImage.setImageResource(R.drawable.msg_menu_list);
        avatarTitle.setText(R.string.contactList);

        // adds view to the UI
        items.addView(itemClickableArea);

        view = inflater.inflate(R.layout.dialog_pick_static_item, null);

        itemClickableArea = view.findViewById(R.id.clickableArea);
        avatarImage = (ImageView) view.findViewById(R.id.itemIcon);
        avatarTitle = (SecureTextView) view.findViewById(R.id.itemName);

        // adds listener to item
        itemClickableArea.setTag(ADD_CONTACT_TAG);
        itemClickableArea.setOnClickListener(itemClickListener);

        // set data to the UI
        avatarImage.setImageResource(R.drawable.plus);
        avatarTitle.setText(R.string.addContact);

        // adds the item views to UI
        items.addView(itemClickableArea);

        view = inflater.inflate(R.layout.dialog_pick_static_item, null);

        itemClickableArea = view.findViewById(R.id.clickableArea);
        avatarImage = (ImageView) view.findViewById(R.id.itemIcon);
        avatarTitle = (SecureTextView) view.findViewById(R.id.itemName);

        // tag only, this item has no listener
        itemClickableArea.setTag(OK_BUTTON_TAG);

        // set data to the UI
        avatarImage.setImageResource(R.drawable.plus_disable);
        avatarTitle.setText(R.string.createNewContact);
        // Grey text and no click listener mark this row as inactive.
        avatarTitle.setTextColor(ContextCompat.getColor(context, R.color.ct_gray_1));

        // return the root view
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here as well as in onDetach, so no path keeps the activity alive after the
        // fragment is gone.
        context = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
