/*
 * Shows a full-screen list of actions for one chat message and hands the chosen action to the host
 * activity through MessageOptionsActions. newInstance packs the message and two flags into the
 * arguments, and onAttach unpacks them. onCreateView builds the rows, choosing which options
 * appear from the message type, its failure state and the flags. Each enabled row carries its
 * MessageOption ordinal as a tag; onClick turns that tag back into the option and calls the
 * matching method, checking the admin policy before downloads and offline availability. Every
 * click dismisses the dialog, whether or not a callback ran.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.data.manager.MessageManager;
import app.messages.response.AttachedFile;
import app.contacts.model2.MessageType;
import app.chat.member.model.Conversation;
import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;
import app.message.manager.MessageManager.AttachmentType;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class CTMessageOptionsDialog extends DialogFragment implements View.OnClickListener
{

    public static final String TAG = CTMessageOptionsDialog.class.getSimpleName();

    /**
     * Declaration order matters here: onClick maps ordinals back through values(), and addOptions
     * adds the options declared before AVAILABLE_IN_OFFLINE by index.
     */
    public enum MessageOption
    {
        COPY(R.string.popupOptionsMenuCopy),  //Message content
        STATUS(R.string.popupOptionsMenuStatus), //App message details
        AVAILABLE_IN_OFFLINE(R.string.popupOptionsMenuMakeAvailableInOffline),
        REMOVE_FROM_AVAILABLE_IN_OFFLINE(R.string.popupOptionsMenuRemoveFromAvailableInOffline),
        DELETE(R.string.popupOptionsMenuDelete),
        SEND_AGAIN(R.string.popupOptionsMenuSendAgain),  //Send Again (For failed messages)
        RESEND(R.string.popupOptionsMenuResend),
        DOWNLOAD(R.string.popupOptionsMenuDownload),
        SAVE_TO_BB_CONTAINER(R.string.popupOptionsMenuSave),
        VCF_ADD_TO_CONTACTS(R.string.popupOptionsMenuAddToContacts);

        //===========================
        //== Private Methods
        //===========================

        private String getLabel(android.content.Context context)
        {
            return context.getString(labelResId);
        }

        MessageOption(int labelResId)
        {
            this.labelResId = labelResId;
        }
        //===========================
        //== Table <Enum Items>
        //===========================

        /**
         * String resource used for the enum label
         */
        private final int labelResId;
    }

    /**
     * Implemented by the host activity; onClick calls it only when the attached context implements
     * it.
     */
    public interface MessageOptionsActions
    {
        void onStatus(Conversation message);
        void onShare(Conversation message);
        void onCopy(Conversation message);
        void onDelete(Conversation message);
        void onResend(Conversation message);
        void onSendAgain(Conversation message);
        void onDetails(Conversation message);
        void onAddToContacts(Conversation message);
        void onMakeAvailableOffline(Conversation message);
        void onRemoveFromOffline(Conversation message);
        void onDownload(Conversation message, MessageOption event);
    }

    //-- Table << Event >>
    private void addOption(LayoutInflater inflater, LinearLayout itemsContainer, MessageOption option)
    {
        // Inflates one row for the option and appends it to the container, taking the label from
        // the enum's string resource.
        View contentView = inflater.inflate(R.layout.dialog_pick_item_content_center, null);

        LinearLayout clickableArea = contentView.findViewById(R.id.clickableArea);

        SecureTextView labelTextView = contentView.findViewById(R.id.itemTitle);

        // On a deleted conversation every option except COPY is greyed out and gets no tag or
        // listener, so tapping it does nothing.
        if(isConversationDeleted && !option.equals(MessageOption.COPY)) //Copy should be enabled for deleted conversations
        {
            labelTextView.setTextColor(Color.GRAY);
        }
        else
        {
            //-- set tag
            clickableArea.setTag(option.ordinal());

            //-- set click listener
            clickableArea.setOnClickListener(this);
        }

        // Reads the label through the context saved in onAttach, so this must run while the dialog
        // is attached.
        labelTextView.setText(option.getLabel(context));

        itemsContainer.addView(clickableArea);
    }

    /**
     * Rows appear in the order of the calls below. For example, a failed text message with delete
     * allowed yields COPY, STATUS, DELETE, SEND_AGAIN and RESEND. A file message that has not
     * failed, has an id and may not be deleted yields STATUS and SAVE_TO_BB_CONTAINER, plus
     * VCF_ADD_TO_CONTACTS when its attachment reports audio.
     */
    private void addOptions(LayoutInflater inflater, LinearLayout itemsContainer)
    {
        // Only FILE is counted here; MMS is tested in the condition below, and either type drops
        // COPY by starting the loop at 1.
        boolean isFileOrMms = messageItem.getConversationType().equals(MessageType.FILE);
        AttachedFile message = null;

        //-- COPY is left out for file and MMS messages
        int start = 0;

        if(isFileOrMms || messageItem.getConversationType().equals(MessageType.MMS))
        {
            // The attachment is looked up only for a message that has not failed and has an id; in
            // every other case message stays null and VCF_ADD_TO_CONTACTS is not offered.
            if (!messageItem.isFailed() && messageItem.getMessageId() != null) {
                message = MessageManager.getInstance().getFileForMessage(messageItem.getMessageId());
                if (message != null) {
                    message.getFileTypeEnum().equals(AttachmentType.Document);
                }
            }
            start = 1;
        }

        // With COPY at 0, STATUS at 1 and AVAILABLE_IN_OFFLINE at 2, this adds COPY and STATUS for
        // other messages and only STATUS for file or MMS messages.
        for(int i = start; i < MessageOption.AVAILABLE_IN_OFFLINE.ordinal(); i++)
        {
            addOption(inflater, itemsContainer, MessageOption.values()[i]);
        }

        // DELETE appears only when the caller allowed it in newInstance.
        if (isDeleteAllowed)
            addOption(inflater, itemsContainer, MessageOption.DELETE);

        if(messageItem.isFailed())
        {
            //Add opt to resend
            addOption(inflater, itemsContainer, MessageOption.SEND_AGAIN);
            addOption(inflater, itemsContainer, MessageOption.RESEND);
        }


        // Saving is offered for any file or MMS message that has an id, including failed ones.
        if (messageItem.getMessageId() != null && (messageItem.getConversationType().equals(MessageType.FILE) ||
                                                        messageItem.getConversationType().equals(MessageType.MMS)))
        {
            //Save data
            addOption(inflater, itemsContainer, MessageOption.SAVE_TO_BB_CONTAINER);
        }
        if (message != null && message.isAudio())
        {
            addOption(inflater, itemsContainer, MessageOption.VCF_ADD_TO_CONTACTS);
        }

    }

    /**
     * Used to instantiate the CTMessageOptionsDialog class
     * @param messageItem
     *        The the content of the messageOptions Menu (This is a data class)
     * @param isConversationDeleted,
     *        Used to determine if the conversation has been deleted
     * @return This returns a reference of its own class instance
     */
    public static CTMessageOptionsDialog newInstance(Conversation messageItem, boolean isConversationDeleted, boolean isDeleteAllowed)
    {
        // Creates the instance through the no-argument constructor and puts all input into the
        // arguments, which the fragment keeps across recreation; onAttach reads them back.
        CTMessageOptionsDialog instance =  new CTMessageOptionsDialog();

        Bundle args = new Bundle();
        args.putSerializable(MESSAGE_ITEM_ARG_KEY, messageItem);
        args.putBoolean(IS_CONV_DELETED_ARG_KEY, isConversationDeleted);
        args.putBoolean(IS_DELETE_ALLOWED_ARG_KEY, isDeleteAllowed);
        instance.setArguments(args);

        return instance;
    }
    private void configureWindow()
    {
        // Makes the dialog full-screen, untitled and transparent so the inflated layout supplies
        // the visuals; requestFeature has to run before content is set, which is why this is
        // called at the start of onCreateView.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        //-- Retrieve arguments
        Bundle args = getArguments();
        if(args != null)
        {
            messageItem = (Conversation) args.getSerializable(MESSAGE_ITEM_ARG_KEY);
            // Missing flags default to false, so with no flags nothing is greyed out and DELETE is
            // hidden.
            isConversationDeleted = args.getBoolean(IS_CONV_DELETED_ARG_KEY, false);
            isDeleteAllowed = args.getBoolean(IS_DELETE_ALLOWED_ARG_KEY, false);
        }

        this.context = activity;
    }

    @Override
    public void onClick(View v)
    {

        //If the tag is NOT an integer, just dismiss the dialog
        if(v.getTag() != null && v.getTag() instanceof Integer)
        {
            // Callbacks run only while a message is loaded and the attached context implements
            // MessageOptionsActions. Both are cleared in onDetach and onDestroy, so a late click
            // only dismisses.
            if(messageItem != null && context instanceof MessageOptionsActions)
            {
                //-- Let parent activity handle the click
                int index = (int) v.getTag();
                // The tag holds the ordinal set in addOption, so indexing values() with it
                // restores the option.
                MessageOption messageOption = MessageOption.values()[index];
                switch (messageOption)
                {
                    case COPY:
                        ((MessageOptionsActions) context).onCopy(messageItem);
                        break;

                    case SEND_AGAIN:
                        ((MessageOptionsActions) context).onSendAgain(messageItem);
                        break;

                    case RESEND:
                        ((MessageOptionsActions) context).onResend(messageItem);
                        break;

                    case DELETE:
                        ((MessageOptionsActions) context).onDelete(messageItem);
                        break;

                    case STATUS:
                        //-- show the statuses
                        ((MessageOptionsActions) context).onStatus(messageItem);
                        break;

                    case DOWNLOAD:
                        // Downloading is allowed only when the policy reports biometrics enabled;
                        // otherwise a toast reports the denial and no callback runs.
                        if (accessPolicy.isBiometricEnabled()) {
                            ((MessageOptionsActions) context).onDownload(messageItem, MessageOption.DOWNLOAD);

                        }
                        else
                        {
                            Toast.makeText(getActivity(),getString(R.string.accessDeniedByAdmin),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Saving reuses onDownload with its own option so the activity can tell a save
                    // from a download.
                    case SAVE_TO_BB_CONTAINER:
                        ((MessageOptionsActions) context).onDownload(messageItem, MessageOption.SAVE_TO_BB_CONTAINER);
                        break;

                    case VCF_ADD_TO_CONTACTS:
                        ((MessageOptionsActions) context).onAddToContacts(messageItem);
                        break;

                    case AVAILABLE_IN_OFFLINE:
                        // Offline availability has the same biometric check as downloading, while
                        // removing it below has none.
                        if (accessPolicy.isBiometricEnabled()) {
                            ((MessageOptionsActions) context).onMakeAvailableOffline(messageItem);
                        }
                        else
                        {
                            Toast.makeText(getActivity(),getString(R.string.accessDeniedByAdmin),Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case REMOVE_FROM_AVAILABLE_IN_OFFLINE:
                        ((MessageOptionsActions) context).onRemoveFromOffline(messageItem);
                        break;

                    default:
                        break;
                }
            }
        }

        //-- Always dismiss the dialog
        dismiss();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        configureWindow();
        //-- Inflate Content View
        View contentView = inflater.inflate(R.layout.dialog_pick_layout, null);

        //-- Retrieve Content Area
        LinearLayout itemsContainer = contentView.findViewById(R.id.itemsContainer);
        addOptions(inflater, itemsContainer);

        //-- Return inflated contentView
        return contentView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        //-- Clear data
        messageItem = null;
        context = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        //-- Clear data
        messageItem = null;
        context = null;
    }
    /**
     * Loaded when the instance is constructed; onClick reads it for the download and offline
     * checks.
     */
    SecurePolicy accessPolicy = SecurePolicyStateFactory.getInstance().loadPolicy();

    //==========================
    //== Table << Static Data >>
    //==========================
    private static final String MESSAGE_ITEM_ARG_KEY = "MESSAGE_ITEM_ARG";
    private static final String IS_CONV_DELETED_ARG_KEY = "IS_CONV_DELETED_ARG";
    private static final String IS_DELETE_ALLOWED_ARG_KEY = "IS_DELETE_MSG_ALLOWED_ARG";

    //==========================
    //== Table << Data >>
    //==========================
    private Conversation messageItem;
    /**
     * When true, every option row except COPY is greyed out and cannot be clicked.
     */
    private boolean isConversationDeleted;
    /**
     * Controls whether the DELETE row is added.
     */
    private boolean isDeleteAllowed;
    /**
     * The activity from onAttach, used for the labels and as the callback target; it is cleared in
     * onDestroy and onDetach.
     */
    private Context context;

}
