/*
 * Shows one tappable row per service provider in a full-screen dialog with a transparent
 * background, and reports the chosen provider on the app-wide event bus. newInstance stores the
 * provider list in the fragment arguments, and onAttach reads it back. onCreateView then inflates
 * one row per provider and tags each row's clickable area with its provider. A tap reads that tag,
 * dispatches "EVENT_SERVICE_PROVIDER_CHOSEN" with the provider as payload and dismisses the
 * dialog. Nothing is returned to the caller directly, so interested code has to subscribe to that
 * event.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.events.EventBus;

import com.dravenex.secureline.shim.android.service.SecureServiceProvider;
import com.dravenex.secureline.shim.container.good.service.SecureGDServiceProvider;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTPickServiceProviderDialog extends DialogFragment {
    private static final String ARG_PROVIDER_LIST = "PROVIDER_LIST_ARG";

    public static final String TAG = CTPickServiceProviderDialog.class.getSimpleName();

    private ArrayList<SecureServiceProvider> providers;
    /**
     * Every loop pass in onCreateView reuses these fields, so once the view is built they hold
     * only the last row's views.
     */
    private View rootView, itemView, clickableArea;
    private ImageView iconView;
    private SecureTextView nameView;
    private LinearLayout itemsContainer;
    private Context context;
    /**
     * All rows share this listener. The provider comes from the tapped view's tag, set in
     * onCreateView, so one listener serves any number of rows.
     */
    private View.OnClickListener onProviderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SecureServiceProvider provider = (SecureServiceProvider) v.getTag();

            EventBus.getInstance().dispatchEvent("EVENT_SERVICE_PROVIDER_CHOSEN", provider);

            dismiss();
        }
    };

    public static CTPickServiceProviderDialog newInstance(ArrayList<SecureGDServiceProvider> list) {
        CTPickServiceProviderDialog pmDialog = new CTPickServiceProviderDialog();
        Bundle args = new Bundle();
        // The list travels as a Serializable in the arguments, so it survives the fragment being
        // recreated and is read back in onAttach.
        args.putSerializable(ARG_PROVIDER_LIST, list);
        pmDialog.setArguments(args);
        return pmDialog;
    }

    private void bindIcon(ImageView view, SecureServiceProvider provider) {
        // A provider without a bitmap gets the generic user icon, so every row shows some image.
        if (provider.getImage() != null) {
            view.setImageBitmap(provider.getImage());
        } else {
            view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ct_icon_user));
        }
    }

    /**
     * Method for configuring the dialog window.
     */
    private void configureWindow() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
        // The no-title feature must be requested before the dialog's content is set, which is why
        // this runs first in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCancelable(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle bundle = getArguments();
        // With no arguments the provider list stays null, and onCreateView builds no rows.
        if (bundle != null) {
            providers = (ArrayList<SecureServiceProvider>) bundle.getSerializable(ARG_PROVIDER_LIST);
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

        rootView = inflater.inflate(R.layout.dialog_pick_layout, null);
        itemsContainer = rootView.findViewById(R.id.itemsContainer);

        // A null or empty list leaves the items container empty, but the dialog still shows and
        // can be cancelled.
        if (providers != null && !providers.isEmpty()) {
            for (SecureServiceProvider provider : providers) {
                itemView = inflater.inflate(R.layout.dialog_pick_bb_service_provider, null);
                clickableArea = itemView.findViewById(R.id.dialogClickableArea);
                iconView = (ImageView) itemView.findViewById(R.id.appIcon);
                nameView = (SecureTextView) itemView.findViewById(R.id.appName);

                String appName = provider.getTitle();

                bindIcon(iconView, provider);

                nameView.setText(appName);

                itemsContainer.addView(itemView);

                // The tag goes on the clickable area rather than the row because that is the view
                // the listener is attached to and reads from.
                clickableArea.setTag(provider);
                clickableArea.setOnClickListener(onProviderClickListener);
            }
        }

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
        context = null;
    }
}
