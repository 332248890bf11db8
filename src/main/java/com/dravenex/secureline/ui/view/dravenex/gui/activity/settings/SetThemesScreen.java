/*
 * Builds a theme screen with a single gallery button. onCreate sets the button's icon and label,
 * and a tap passes a fixed theme value to ThemeManager. Between onStart and onStop the screen is
 * registered for EVENT_RESET_URGENT_BUTTON. handleUIEvent is empty, so receiving that event
 * changes nothing on this screen.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.events.EventBus;
import app.events.UiEventListener;
import app.icons.ThemeManager;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.sl2_bb.R;

/**
 * Theme selection screen
 */

public class SetThemesScreen extends ScreenActivity implements UiEventListener, View.OnClickListener {
    public static final String TAG = SetThemesScreen.class.getSimpleName();

    public static final int REQUEST_CODE_THEME_GALLERY = 7001;
    public static final int REQUEST_CODE_THEME_CAMERA = 7002;

    private LinearLayout galleryButton;

    /**
     * Creates a new instance of this screen
     */
    public static SetThemesScreen createInstance() {
        return new SetThemesScreen();
    }

    private void setGalleryClickListener() {
        galleryButton.setOnClickListener(this);
    }

    private void applyTheme(int theme) {
        ThemeManager.setTheme(theme);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.buttonGallery: {
                // Passes the theme value 2 to ThemeManager; nothing on this screen is refreshed
                // afterwards.
                applyTheme(2);
                break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_background_screen);

        galleryButton = (LinearLayout) findViewById(R.id.buttonGallery);
        // The lookup is scoped to galleryButton, so it finds this button's own image and text even
        // if other views in the layout reuse the buttonImage and buttonText ids.
        ImageView galButtonImageView = galleryButton.findViewById(R.id.buttonImage);
        galButtonImageView.setImageResource(R.drawable.ic_panorama_grey_24dp);

        SecureTextView galButtonTextView = galleryButton.findViewById(R.id.buttonText);
        galButtonTextView.setText(R.string.textGallery);
        setGalleryClickListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added in onStart and removed in onStop, so the registration never outlives the visible
        // period.
        EventBus.getInstance().addListener("EVENT_RESET_URGENT_BUTTON", this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getInstance().removeListener("EVENT_RESET_URGENT_BUTTON", this);
    }

    @Override
    public void handleUIEvent(String eventName, Object obj) {

    }

    @Override
    public void onResponse(String requestMessageId, Object requestMessage,Object responseObject) throws Exception {

    }
}
