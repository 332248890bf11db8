package com.solmetro.launcher.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.R;
import com.solmetro.launcher.presence.PresenceListener;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.util.MiscUtils;

/**
 * The launch pad's profile row: the user's picture and name, and the user's presence as the
 * presence server reports it.
 */
public class ProfileFragment extends Fragment {
    private ImageView photoView;
    private TextView nameView;
    private TextView presenceView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        int photoSize = getResources().getDimensionPixelSize(R.dimen.launchpad_profile_photo_height);
        photoView = new ImageView(inflater.getContext());
        row.addView(photoView, new LinearLayout.LayoutParams(photoSize, photoSize));
        LinearLayout texts = new LinearLayout(inflater.getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(inflater.getContext());
        presenceView = new TextView(inflater.getContext());
        texts.addView(nameView);
        texts.addView(presenceView);
        row.addView(texts);
        return row;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        HostingApp.HostingAppUi ui = HostingApp.getInstance().getUi();
        ui.setItemListener(new HostingApp.HostingAppUi.ItemListener() {
            @Override
            public void onClick() {
                nameView.setText("");
                photoView.setImageDrawable(null);
            }

            @Override
            public void onItemUpdate(String name, Drawable picture) {
                nameView.setText(name);
                photoView.setImageDrawable(picture);
            }
        });
        ui.setUiListener(new HostingApp.HostingAppUi.UiListener() {
            @Override
            public void onEvent(String statusText, int statusIcon) {
                presenceView.setText(statusText);
                presenceView.setCompoundDrawablesRelativeWithIntrinsicBounds(statusIcon, 0, 0, 0);
            }

            @Override
            public void onClose() {
                presenceView.setText("");
                presenceView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        });
        String user = MiscUtils.getUserId();
        ui.setTitle(user);
        ui.setSubtitle(user);
    }

    @Override
    public void onDestroyView() {
        HostingApp.HostingAppUi ui = HostingApp.getInstance().getUi();
        PresenceManager.getInstance().removeListener((PresenceListener) ui);
        ui.setItemListener(null);
        ui.setUiListener(null);
        super.onDestroyView();
    }
}
