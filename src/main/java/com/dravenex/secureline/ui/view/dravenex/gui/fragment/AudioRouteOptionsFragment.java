/*
 * Shows an audio-route menu and turns each tap into an event on the shared EventBus. onCreateView
 * inflates the layout, bindViews stores the three route buttons and the cancel frame, and
 * setListeners makes this fragment the one click handler for all of them. onClick then maps the
 * tapped view's id to a single event name and passes the fragment itself as the payload.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.events.EventBus;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class AudioRouteOptionsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = AudioRouteOptionsFragment.class.getSimpleName();

    private SecureTextView bluetoothButton;
    private SecureTextView speakerButton;
    private SecureTextView handsetButton;
    private FrameLayout cancelButton;

    private void bindViews(View view) {
        bluetoothButton = (SecureTextView) view.findViewById(R.id.buttonBluetooth);
        speakerButton = (SecureTextView) view.findViewById(R.id.buttonSpeaker);
        handsetButton = (SecureTextView) view.findViewById(R.id.buttonHandset);
        cancelButton = (FrameLayout) view.findViewById(R.id.buttonCancel);
    }

    public static AudioRouteOptionsFragment newInstance() {
        return new AudioRouteOptionsFragment();
    }

    private void setListeners() {
        bluetoothButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        handsetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the four bound ids send an event. Any other id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.buttonBluetooth:
                EventBus.getInstance().dispatchEvent("EVENT_BLUETOOTH_SELECTED", this);
                break;
            case R.id.buttonSpeaker:
                EventBus.getInstance().dispatchEvent("EVENT_SPEAKER_SELECTED", this);
                break;
            case R.id.buttonHandset:
                EventBus.getInstance().dispatchEvent("EVENT_HANDSET_SELECTED", this);
                break;
            case R.id.buttonCancel:
                EventBus.getInstance().dispatchEvent("EVENT_AUDIO_ROUTE_SELECTION_CANCELED_BY_USER", this);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_attached_menu_audio_route_options, container, false);
        // bindViews must run before setListeners, because setListeners uses the fields that
        // bindViews fills. In the reverse order the first setOnClickListener call would throw a
        // NullPointerException.
        bindViews(rootView);
        setListeners();
        return rootView;
    }

}
