/*
 * Shows a video call screen for one member. onCreate looks up member info with the cached value
 * from AppPreferences and wraps it in a ContactBean. bindViews then fills the name, the spaced
 * phone number and the avatar from it, and sends taps on the five buttons to onClick, where each
 * tap shows a toast naming its button.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.contacts.model3.MemberInfo;
import app.member.model.MemberFullInfoDao;

import com.dravenex.secureline.ui.view.dravenex.component.RoundedAvatarDrawable;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

public class CTVideoCallActivity extends ScreenActivity {

    private FrameLayout arrowsButton;
    private FrameLayout videoButton;
    private FrameLayout messageButton;
    private FrameLayout microphoneButton;
    private FrameLayout phoneButton;
    /**
     * Built once in onCreate and read by bindViews and setAvatar, so it must be set before either
     * runs.
     */
    private ContactBean callRecord;
    private SecureTextView nameTextView;
    private SecureTextView phoneTextView;
    private ImageView avatarImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        MemberFullInfoDao memberFullInfoDao = MemberFullInfoDao.getInstance();
        MemberInfo memberById = memberFullInfoDao.getMemberById(AppPreferences.getCachedTimestamp(this));
        callRecord = new ContactBean(memberById);
        // Runs after callRecord is assigned, since binding reads it to fill the text and the
        // avatar.
        bindViews();
    }

    /**
     * Decodes the avatar bytes into a bitmap and shows it in a rounded drawable with the video
     * call border color; without avatar data the image view keeps what the layout gives it.
     */
    private void setAvatar() {
        if (callRecord.getAvatarData() != null) {
            Bitmap avatarBitmap = BitmapFactory.decodeByteArray(callRecord.getAvatarData(),0, callRecord.getAvatarData().length);
            RoundedAvatarDrawable drawingAvatar = new RoundedAvatarDrawable(avatarBitmap, 6, true);
            drawingAvatar.setBorderColor(ContextCompat.getColor(this,R.color.avatarBorderVideoCallColor));
            avatarImageView.setImageDrawable(drawingAvatar);
        } else {
            float size = this.getResources().getDimension(R.dimen.dimAvatarSize);
        }
    }

    /**
     * Needs setContentView first, since every view is looked up in that layout; the activity
     * itself handles clicks on all five buttons.
     */
    private void bindViews() {
        nameTextView = (SecureTextView) findViewById(R.id.userName);
        phoneTextView = (SecureTextView) findViewById(R.id.userPhone);
        arrowsButton = (FrameLayout) findViewById(R.id.buttonArrows);
        videoButton = (FrameLayout) findViewById(R.id.buttonVideo);
        messageButton = (FrameLayout) findViewById(R.id.buttonMessage);
        microphoneButton = (FrameLayout) findViewById(R.id.buttonMicrophone);
        phoneButton = (FrameLayout) findViewById(R.id.buttonPhone);
        avatarImageView = (ImageView) findViewById(R.id.userAvatar);

        arrowsButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        microphoneButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        nameTextView.setText(callRecord.getDisplayName());
        phoneTextView.setText(TextFormatUtils.formatWithSpaces(callRecord.getPhoneNumber()));
        setAvatar();
    }

    @Override
    public void onResponse(String s, Object o, Object o2) throws Exception {

    }


    @Override
    public void onClick(View view) {
        // Each of the five button ids shows a short toast naming that button; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.buttonArrows:
                Toast.makeText(this, "click button Arrows", Toast.LENGTH_SHORT).show();
                break;
            case R.id.buttonVideo:
                Toast.makeText(this, "click button Video", Toast.LENGTH_SHORT).show();
                break;
            case R.id.buttonMessage:
                Toast.makeText(this, "click button Message", Toast.LENGTH_SHORT).show();
                break;
            case R.id.buttonMicrophone:
                Toast.makeText(this, "click button Microphone", Toast.LENGTH_SHORT).show();
                break;
            case R.id.buttonPhone:
                Toast.makeText(this, "click button Phone", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
