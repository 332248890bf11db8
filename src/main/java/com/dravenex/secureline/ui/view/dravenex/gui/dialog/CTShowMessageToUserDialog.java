/*
 * Shows a full-screen dialog on a transparent background with one title, one message and a single
 * OK button. newInstance puts both strings into the arguments bundle. onAttach copies them into
 * fields and keeps the attaching context. onCreateView fills a message item and places it inside
 * the generic edit layout's container. Pressing OK passes the click to the host context, dismisses
 * the dialog and sends a dismissal event on the shared EventBus. The host context is held only
 * from onAttach until onDetach.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.events.EventBus;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class CTShowMessageToUserDialog extends DialogFragment {

    public static final String TAG = CTShowMessageToUserDialog.class.getSimpleName();

    public static final String OK_BUTTON_TAG = "OK_BUTTON_TAG";

    private Context hostContext;
    private String message;
    private String title;

    private static final String MESSAGE_KEY = "MESSAGE";
    private static final String DIALOG_TITLE_KEY = "DIALOG_TITLE";

    /**
     * The cast requires the attaching context to implement View.OnClickListener, or the OK click
     * throws ClassCastException. The host's handler runs before dismiss, and the bus event goes
     * out last with null data.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.okButton) {
                // The host is expected to handle the OK click itself
                ((View.OnClickListener)hostContext).onClick(v);
                dismiss();
                EventBus.getInstance().dispatchEvent("EVENT_STANDARD_CONTACTS_IMPORT_RESULT_DIALOG_DISMISSED", null);
            }
        }
    };

    public static CTShowMessageToUserDialog newInstance(String message, String title) {
        CTShowMessageToUserDialog dialog = new CTShowMessageToUserDialog();
        Bundle args = new Bundle();

        args.putString(MESSAGE_KEY, message);
        args.putString(DIALOG_TITLE_KEY, title);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Must run before the dialog gets its content, because Window.requestFeature throws once
     * content has been set; that is why onCreateView calls this first.
     */
    private void configureWindow() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);


        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        getDialog().setCancelable(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Arguments exist only when the dialog was built by newInstance; without them title and
        // message stay null and both text views show empty text.
        Bundle args = getArguments();
        if(args != null) {
            this.title = args.getString(DIALOG_TITLE_KEY);
            this.message = args.getString(MESSAGE_KEY);
        }

        this.hostContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        configureWindow();
        View rootLayout = inflater.inflate(R.layout.dialog_edit_layout, null);
        LinearLayout itemsContainer = (LinearLayout) rootLayout.findViewById(R.id.itemsContainer);

        // The item is inflated without a parent and then added to itemsContainer, so the
        // container's layout decides its size.
        View itemLayout = inflater.inflate(R.layout.dialog_show_message_item, null);
        TextView itemTitle = (SecureTextView) itemLayout.findViewById(R.id.itemTitle);
        TextView itemBody = (SecureTextView) itemLayout.findViewById(R.id.itemBody);
        Button okButton = (Button) itemLayout.findViewById(R.id.okButton);
        itemTitle.setText(this.title);
        itemBody.setText(this.message);
        // The tag lets the host, which receives this same View through the forwarded click, tell
        // the OK button apart from its other views.
        okButton.setTag(OK_BUTTON_TAG);
        okButton.setOnClickListener(this.clickListener);
        itemsContainer.addView(itemLayout);

        return rootLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the detached fragment no longer holds a reference to its host.
        this.hostContext = null;
    }
}
