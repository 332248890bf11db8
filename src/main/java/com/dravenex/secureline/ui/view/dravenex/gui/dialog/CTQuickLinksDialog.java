/*
 * Presents four fixed quick links for a conversation in a full-screen transparent dialog: view
 * contact profile, voice call, video call and delete conversation. The conversation travels in the
 * arguments as a Serializable and is read in onAttach. onCreateView inflates one row per link and
 * tags each clickable area with a LongPressAction built from the conversation and one of the
 * ACTION_ strings. A tap is first passed to the host activity as a plain View.OnClickListener,
 * then the dialog is dismissed, and finally the optional QuickLinkListener receives the tag.
 */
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.contacts.model2.Conversation;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class CTQuickLinksDialog extends DialogFragment {

    /**
     * Each row's LongPressAction stores one of these keys, so a receiver can tell which link was
     * tapped.
     */
    public static final String ACTION_VIEW_CONTACT_PROFILE = "view_contact_profile";
    public static final String ACTION_VOICE_CALL = "voice_call";
    public static final String ACTION_VIDEO_CALL = "video_call";
    public static final String ACTION_DELETE_CONVERSATION = "delete_conversation";

    public static final String ARG_CONVERSATION = "conversation_args";

    public static final String TAG = CTQuickLinksDialog.class.getSimpleName();

    private Conversation conversation;
    /**
     * Set to the attaching activity and used by the row listener as the click target. It is
     * cleared in onDetach and onDestroy.
     */
    private Context context;
    /**
     * Only the deprecated constructor sets this, so it is null for dialogs made with the
     * no-argument constructor, including ones the framework recreates.
     */
    private QuickLinkListener listener;
    private View.OnClickListener onLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((View.OnClickListener) context).onClick(view);

            dismiss();

            // The listener is only reached for the clickableArea views tagged in onCreateView. It
            // receives the LongPressAction after dismiss has already been requested.
            if (view.getId() == R.id.clickableArea) {
                if (listener != null && view.getTag() instanceof LongPressAction) {
                    listener.onQuickLinkSelected((LongPressAction) view.getTag());
                }
            }
        }
    };

    public interface QuickLinkListener {

        void onQuickLinkSelected(@NonNull LongPressAction action);
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration change or a process restore.
     */
    public CTQuickLinksDialog(){
        //Empty constructor is required for DialogFragment!
    }

    @Deprecated
    public CTQuickLinksDialog(QuickLinkListener listener) {
        this.listener = listener;
    }

    /**
     * Method for configuring the dialog window.
     */
    private void configureWindow() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    /**
     * Builds and returns a separate dialog. The instance this is called on is left unconfigured,
     * so callers must show the returned one.
     */
    public CTQuickLinksDialog setup(QuickLinkListener listener, @NonNull Conversation conversation) {
        CTQuickLinksDialog quickLinkDialog = new CTQuickLinksDialog(listener);
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONVERSATION, conversation);
        quickLinkDialog.setArguments(args);

        return quickLinkDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, conversation stays null, and each row's LongPressAction then
            // receives a null conversation.
            conversation = (Conversation) bundle.getSerializable(ARG_CONVERSATION);
        }

        context = activity;
    }

    /**
     * Life cycle method onCreateView
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureWindow();

        View rootView = inflater.inflate(R.layout.dialog_pick_layout, null);
        LinearLayout itemsLayout = rootView.findViewById(R.id.itemsContainer);

        View itemView = inflater.inflate(R.layout.dialog_pick_static_item, null);
        View linkView = itemView.findViewById(R.id.clickableArea);
        ImageView iconView = itemView.findViewById(R.id.itemIcon);
        TextView nameView = (SecureTextView) itemView.findViewById(R.id.itemName);

        // Every row follows the same steps: inflate a fresh item layout, tag and wire its
        // clickable area, set the icon and label, then add only the clickable area to the
        // container.
        linkView.setTag(new LongPressAction(conversation, ACTION_VIEW_CONTACT_PROFILE));
        linkView.setOnClickListener(onLinkClickListener);
        iconView.setImageResource(R.drawable.contact_request);
        nameView.setText(R.string.viewContactProfile);

        itemsLayout.addView(linkView);

        itemView = inflater.inflate(R.layout.dialog_pick_static_item, null);
        linkView = itemView.findViewById(R.id.clickableArea);
        iconView = itemView.findViewById(R.id.itemIcon);
        nameView = (SecureTextView) itemView.findViewById(R.id.itemName);

        linkView.setTag(new LongPressAction(conversation, ACTION_VOICE_CALL));
        linkView.setOnClickListener(onLinkClickListener);
        iconView.setImageResource(R.drawable.profile_call_btn);
        nameView.setText(R.string.voiceCall);

        itemsLayout.addView(linkView);

        itemView = inflater.inflate(R.layout.dialog_pick_static_item, null);
        linkView = itemView.findViewById(R.id.clickableArea);
        iconView = itemView.findViewById(R.id.itemIcon);
        nameView = (SecureTextView) itemView.findViewById(R.id.itemName);

        linkView.setTag(new LongPressAction(conversation, ACTION_VIDEO_CALL));
        linkView.setOnClickListener(onLinkClickListener);
        iconView.setImageResource(R.drawable.profile_video_btn);
        nameView.setText(R.string.videoCall);

        itemsLayout.addView(linkView);

        itemView = inflater.inflate(R.layout.dialog_pick_static_item, null);
        linkView = itemView.findViewById(R.id.clickableArea);
        iconView = itemView.findViewById(R.id.itemIcon);
        nameView = (SecureTextView) itemView.findViewById(R.id.itemName);

        linkView.setTag(new LongPressAction(conversation, ACTION_DELETE_CONVERSATION));
        linkView.setOnClickListener(onLinkClickListener);
        iconView.setImageResource(R.drawable.ct_cancel);
        nameView.setText(R.string.deleteConversation);

        // Rows appear in the order they are added: profile, voice call, video call, delete.
        itemsLayout.addView(linkView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference here as well as in onDestroy drops the activity as soon as the
        // fragment detaches.
        context = null;
    }
}
