/*
 * Shows a full-screen action popup for one participant. It lists a Message option and, for group
 * members when deleting is allowed, a Delete option. onAttach copies the identifiers and flags
 * from the arguments and keeps the host activity, and onCreateView builds one row per option,
 * tagging each row with the option's ordinal. onClick turns the tag back into the option, calls
 * the host through one of the nested listener interfaces chosen by which ids are set, and then
 * dismisses.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

@Deprecated
public class CTGroupOrConversationParticipantPopupDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = CTGroupOrConversationParticipantPopupDialog.class.getSimpleName();

    private static final String KEY_PARTICIPANT_ID = "PARTICIPANT_ID_LONG_EXTRA";
    private static final String KEY_MEMBER_ID = "MEMBER_ID_LONG_EXTRA";
    private static final String KEY_CONTACT_ID = "STANDARD_CONTACT_ID_LONG_EXTRA";
    private static final String KEY_USERNAME = "PARTICIPANT_USERNAME_STRING_EXTRA";
    private static final String KEY_ALLOW_DELETE = "ALLOW_DELETE_OPTION_BOOLEAN_EXTRA";
    private static final String KEY_IS_GROUP = "IS_GROUP_BOOLEAN_EXTRA";


    private Context host;

    private long participantId;
    private long memberId;
    private long contactId;
    private String username;
    private boolean allowDelete;
    private boolean isGroup;

    /**
     * Default for ids missing from the arguments. onClick treats both this value and 0 as no id.
     */
    private static final long NO_ID = -1;

// the ordinal is used as the clicked item's tag
    private enum PopupOption {
        MESSAGE(R.drawable.ct_im_icon, R.string.message),
        DELETE(R.drawable.ct_cancel, R.string.delete);

        /**
         * Resource ids. The constructor takes the icon first and the label second.
         */
        private final int labelRes;
        private final int iconRes;

        private PopupOption(int drawableRes, int titleRes) {
            this.labelRes = titleRes;
            this.iconRes = drawableRes;
        }

        private Drawable loadIcon(Context context) {
            return ContextCompat.getDrawable(context, iconRes);
        }

        private String loadLabel(Context context) {
            return context.getString(labelRes);
        }
    }

    private PopupOption[] options;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        if (args != null) {
            // participantId is stored only when newInstance got a non-null value, so otherwise it
            // reads back as NO_ID. isGroup defaults to false.
            participantId = args.getLong(KEY_PARTICIPANT_ID, NO_ID);
            memberId = args.getLong(KEY_MEMBER_ID, NO_ID);
            contactId = args.getLong(KEY_CONTACT_ID, NO_ID);
            username = args.getString(KEY_USERNAME, null);
            allowDelete = args.getBoolean(KEY_ALLOW_DELETE, false);
            isGroup = args.getBoolean(KEY_IS_GROUP);
        }

        host = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        host = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        host = null;
    }

    /**
     * A null participantId or username is left out of the bundle, so onAttach falls back to its
     * defaults for it.
     */
    public static CTGroupOrConversationParticipantPopupDialog newInstance(@Nullable Long participantId, long memberId, long contactId,
                                                                          @Nullable String username, boolean isGroup, boolean allowDelete) {
        CTGroupOrConversationParticipantPopupDialog fragment = new CTGroupOrConversationParticipantPopupDialog();
        Bundle args = new Bundle();
        if (participantId != null) {
            args.putLong(KEY_PARTICIPANT_ID, participantId);
        }
        args.putLong(KEY_MEMBER_ID, memberId);

        args.putLong(KEY_CONTACT_ID, contactId);
        if (username != null) {
            args.putString(KEY_USERNAME, username);
        }
        args.putBoolean(KEY_ALLOW_DELETE, allowDelete);
        args.putBoolean(KEY_IS_GROUP, isGroup);
        fragment.setArguments(args);
        return fragment;
    }

    private void configureWindow() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();
        final View fragmentRoot = inflater.inflate(R.layout.dialog_pick_layout, null);

        LinearLayout container_items = (LinearLayout) fragmentRoot.findViewById(R.id.itemsContainer);

        // DELETE appears only for a group member with allowDelete set; in every other case only
        // MESSAGE is shown.
        if (allowDelete && isGroup) {
            options = new PopupOption[]{PopupOption.MESSAGE, PopupOption.DELETE};
        } else {
            options = new PopupOption[]{PopupOption.MESSAGE};
        }
        addAllOptions(inflater, container_items);

        return fragmentRoot;
    }

    private void addAllOptions(LayoutInflater inflater, LinearLayout container_items) {
        for (PopupOption option : options) {
            addOptions(inflater, container_items, option);
        }
    }

    private void addOptions(LayoutInflater inflater, LinearLayout container_items, PopupOption option) {
        View view = inflater.inflate(R.layout.dialog_pick_static_item, null);
        View clickableArea = view.findViewById(R.id.clickableArea);
        TextView nameTv = ((SecureTextView) view.findViewById(R.id.itemName));
        ImageView iconIv = (ImageView) view.findViewById(R.id.itemIcon);

        // The ordinal is boxed; onClick checks for an Integer tag before indexing
        // PopupOption.values() with it.
        clickableArea.setTag(Integer.valueOf(option.ordinal()));
        clickableArea.setOnClickListener(this);

        nameTv.setText(option.loadLabel(nameTv.getContext()));
        iconIv.setImageDrawable(option.loadIcon(nameTv.getContext()));

        container_items.addView(clickableArea);
    }

    @Override
    public void onClick(View v) {
        // The host is checked only against OnMessageRequestListener. The branches below cast it to
        // OnContactActionListener or OnGroupMemberActionListener, so a host that reaches them must
        // implement those as well, or the cast throws.
        if (v.getTag() != null && v.getTag() instanceof Integer && host instanceof OnMessageRequestListener) {
            int clickedOption = ((Integer) v.getTag()).intValue();
            PopupOption option = PopupOption.values()[clickedOption];
            switch (option) {
                case MESSAGE:
                    // Order of preference is member id, then contact id, then username. Example:
                    // with memberId 0 and contactId 42, the first branch is skipped and
                    // onMessageContact(42) is called; with both at 0 or -1, onMessageUsername gets
                    // username, which may be null.
                    if (memberId != 0 && memberId != NO_ID) {
                        ((OnMessageRequestListener) host).onMessageRequested(memberId);
                    } else if (contactId != 0 && contactId != NO_ID) {
                        ((OnContactActionListener) host).onMessageContact(contactId);
                    } else {
                        ((OnContactActionListener) host).onMessageUsername(username);
                    }
                    break;
                case DELETE:
                    // A group member is removed by memberId. Otherwise the contact is deleted by
                    // participantId, but only when one was supplied.
                    if (isGroup) {
                        ((OnGroupMemberActionListener) host).onDeleteGroupMember(memberId);
                    } else if (participantId != NO_ID) {
                        ((OnContactActionListener) host).onDeleteContact(participantId);
                    }
                    break;

                default:
                    // do nothing
            }
        }
        // Runs on every click, including clicks with no usable tag and clicks when the host is not
        // a listener.
        dismiss();
    }

    public interface OnMessageRequestListener {
        void onMessageRequested(long memberId);
    }

    public interface OnContactActionListener extends OnMessageRequestListener {
        void onDeleteContact(long participantId);

        void onMessageUsername(String username);

        void onMessageContact(long contactId);
    }

    public interface OnGroupMemberActionListener extends OnMessageRequestListener {
        void onDeleteGroupMember(long memberId);
    }
}
