/*
 * Lets the user enter a new standard contact's names, phone, email and optional photo, then sends
 * it through the task dispatcher and waits for an event bus reply. A photo comes either from a
 * camera capture into photoFile or from a gallery pick whose Uri is resolved to a path. Both kinds
 * go through setAvatarFromPath, which fills avatarBytes and avatarUri. On Done, validateInput must
 * pass before buildContact and submitContact run, and a progress dialog stays up until a result
 * arrives. Success and failure events become messages on MessageHandler, so the dialog, the toasts
 * and finish all run on the handler's thread.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.chat.request.ContactSyncRequest;
import app.contacts.model2.LogSection;
import app.contacts.model3.ContactInfo;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.phone.MaskedEditText;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CTAddStandardContactActivity extends ScreenActivity implements UiEventListener {
    public static final String EXTRA_FIRST_NAME = "FIRST_NAME";
    public static final String EXTRA_LAST_NAME = "LAST_NAME";
    public static final String EXTRA_PHONE = "PHONE";
    public static final String EXTRA_EMAIL = "EMAIL";
    public static final String EXTRA_AVATAR = "AVATAR";
    private static final String TAG = CTAddStandardContactActivity.class.getSimpleName();
    private static final String STATE_PHOTO_PATH = "PHOTO_PATH";
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    public static final int PERMISSION_REQUEST_GALLERY = 9005;
    public static final int PERMISSION_REQUEST_CAMERA = 9006;
    public static final int REQUEST_CODE = 1000;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to that thread's looper. handleUIEvent routes bus events through it.
     */
    CTAddStandardContactActivity.MessageHandler handler = new MessageHandler();
    ProgressDialog progressDialog;
    private SecureTextView headerTitle;
    private View cancelButton;
    private View doneButton;
    private ImageView avatarView;
    private ImageButton galleryButton;
    private ImageButton takePictureButton;
    private SecureEditText firstNameInput;
    private SecureEditText lastNameInput;
    private MaskedEditText phoneInput;
    private SecureEditText emailInput;

    /**
     * Target file of the latest camera capture. It is saved across recreation in
     * onSaveInstanceState so the camera result can still be read afterwards.
     */
    private File photoFile = null;
    /**
     * Pixel side of the square avatar view, read from a dimension resource in onCreate before any
     * avatar is drawn.
     */
    private int avatarSize;
    /**
     * Encoded image shown in the avatar view: the default PNG from onCreate until a picked image
     * replaces it with JPEG bytes.
     */
    private byte[] avatarBytes;
    /**
     * File Uri string of the picked image, or null when nothing was picked; buildContact sends it
     * as the thumbnail Uri.
     */
    private String avatarUri;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start; otherwise a pending camera file path may have been
        // saved before recreation.
        String photoPath = savedInstanceState != null ? savedInstanceState.getString(STATE_PHOTO_PATH) : null;
        if (photoPath != null) {
            photoFile = new File(photoPath);
        }

        setContentView(R.layout.activity_add_to_contacts);
        // Must run before setClickListeners and before any use of the view fields, which stay null
        // until they are assigned here.
        findViews();
        setClickListeners();
        
        headerTitle.setText(getString(R.string.addContactTitle));
        avatarSize = (int) getResources().getDimension(R.dimen.userAvatarSize);
        
        initProgressDialog();
        // Listeners are added here and removed in onDestroy, so each activity instance registers
        // and unregisters exactly once.
        registerEvents();
        
        // Draw default avatar.
        ByteArrayOutputStream bos = null;
        try {
            // The bundled default image is scaled to a square of avatarSize on each side, so
            // aspect ratio is not kept: a 96 by 64 source becomes avatarSize by avatarSize.
            Bitmap defAvatar = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_default_avatar), avatarSize, avatarSize, false);
            bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 does not change the output.
            defAvatar.compress(Bitmap.CompressFormat.PNG, 0, bos);
            // These bytes are also what setAvatarFromPath redraws if a later decode returns null.
            avatarBytes = bos.toByteArray();
            // The scaled bitmap is no longer needed once its bytes are copied, so its pixel memory
            // is released.
            defAvatar.recycle();
            avatarView.setBackground(BitmapUtils.avatarFromBytes(avatarBytes, avatarSize, avatarSize));
        } catch (NullPointerException e) {
            Logger.errorWithException(TAG, "Draw default avatar", e);
        } finally {
            // bos stays null if scaling threw before the stream was created, and the close is then
            // skipped.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Logger.logError(TAG, LogSection.Network, "bos.close() exception: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set only by takePhoto, so nothing is saved when no capture was started.
        if (photoFile != null) {
            outState.putString(STATE_PHOTO_PATH, photoFile.getAbsolutePath());
        }
    }

    private void findViews() {
        headerTitle = findViewById(R.id.add_new_unit_header_title);
        avatarView = findViewById(R.id.user_avatar);
        galleryButton = findViewById(R.id.get_picture_from_gallery_btn);
        takePictureButton = findViewById(R.id.take_picture_btn);
        firstNameInput = findViewById(R.id.first_name);
        lastNameInput = findViewById(R.id.last_name);
        phoneInput = findViewById(R.id.phone);
        emailInput = findViewById(R.id.email_id);
        cancelButton = findViewById(R.id.cancel_btn);
        doneButton = findViewById(R.id.done_btn);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If any storage permission is missing, the result is dropped and a toast is shown
        // instead, whatever the request code.
        if (PermissionHelper.missingStoragePermissions(this).isEmpty()) {
            switch (requestCode) {
                // REQUEST_PICK_IMAGE is the code takePhoto hands to the camera, so the image is
                // read from photoFile rather than from the returned Intent.
                case REQUEST_PICK_IMAGE:
                    if (resultCode == RESULT_OK) {
                        String imagePath = photoFile.getAbsolutePath();
                        setAvatarFromPath(imagePath);
                    }
                    break;
                // REQUEST_TAKE_PHOTO is the code pickImageFromGallery uses, so the picked content
                // Uri comes back in data and is resolved to a file path.
                case REQUEST_TAKE_PHOTO:
                    if (resultCode == RESULT_OK) {
                        Uri selectedImage = data.getData();
                        String imagePath = MediaFileUtils.getRealPath(this, selectedImage);
                        setAvatarFromPath(imagePath);
                    }

                    break;
            }
        } else {
            Toast.makeText(this, R.string.storagePermissionsDeniedToast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The picked image is re-encoded at the stored size as JPEG bytes, and its file Uri is kept
     * for the add request. If decoding returns null, the previous avatarBytes and Uri are kept and
     * redrawn.
     */
    private void setAvatarFromPath(String imagePath) {
        try {
            // The integer resource is passed to the decoder as both target width and height.
            int sizeToStore = getResources().getInteger(R.integer.sizeOfAvatarToStoreInDB);
            Bitmap bitmap = BitmapUtils.decodeRotatedFile(imagePath, sizeToStore, sizeToStore);
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 keeps JPEG loss as low as it goes; these bytes replace the previous
                // avatar.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                avatarBytes = stream.toByteArray();
                // The Uri is rebuilt from the local path, so a gallery pick is stored as a file
                // Uri, not as the content Uri it arrived with.
                avatarUri = Uri.fromFile(new File(imagePath)).toString();
                stream.close();
                bitmap.recycle();
            } else {
                Logger.warn(TAG, "Took Photo bitmap is null");
            }
            // Runs whether or not decoding succeeded, so a null decode redraws the avatar that was
            // already shown.
            avatarView.setBackground(BitmapUtils.avatarFromBytes(avatarBytes, avatarSize, avatarSize));
        } catch (FileNotFoundException e) {
            Logger.errorWithException(TAG, "File not found", e);
        } catch (IOException e) {
            Logger.errorWithException(TAG, "IO Exception", e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 0 means no enter animation: only the closing screen animates, the same way as the cancel
        // and success exits.
        overridePendingTransition(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_picture_from_gallery_btn:
                // When this returns false nothing happens here; the gallery is opened later from
                // onRequestPermissionsResult if PERMISSION_REQUEST_GALLERY comes back granted.
                if (PermissionHelper.requestStoragePermission(CTAddStandardContactActivity.this, PERMISSION_REQUEST_GALLERY)) {
                    pickImageFromGallery();
                }
                break;
            case R.id.take_picture_btn:
                if (PermissionHelper.requestStoragePermission(this, PERMISSION_REQUEST_CAMERA)) {
                    takePhoto();
                }
                break;
            case R.id.cancel_btn:
                // RESULT_CANCELED tells the calling screen that no contact was added.
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0, R.anim.screen_vertical_disappear);
                break;
            case R.id.done_btn:
                // Nothing is built or sent unless every check passes; the failing check has
                // already shown its own toast.
                if (validateInput()) {
                    ContactSyncRequest contactSyncRequest = buildContact();
                    submitContact(contactSyncRequest);
                }
                break;
        }
    }

    private ContactSyncRequest buildContact() {
        // Trimmed the same way as in validateInput, so the values sent are the ones that were
        // checked.
        String firstName = firstNameInput.getText().toString().trim();
        String lastName = lastNameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();

        // The picked avatar goes as the thumbnail Uri; the add result uploads it for the new contact.
        return new ContactSyncRequest(firstName,null, lastName, null, avatarUri, null, phone, -1, email, false );

    }
    private void setClickListeners() {
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user. It is dismissed on success or failure.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.addingContactProgressDialog));
    }

    private void submitContact(ContactSyncRequest contactSyncRequest) {
        // Shown before dispatch so it is already up if a reply comes quickly. Only the success
        // runnable or the failure message dismisses it.
        progressDialog.show();
        // The activity learns the outcome only through the two bus events registered in
        // registerEvents.
        TaskDispatcher.getInstance().addStandardContact(this, contactSyncRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the two listeners added in onCreate.
        unregisterEvents();
    }

    private void registerEvents() {
        EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT", this);
        EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);
    }

    private void unregisterEvents() {
        EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT", this);
        EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);
    }

    //Function for picking image from gallery.
    private void pickImageFromGallery() {
        // ACTION_GET_CONTENT with an image type lets any app that supplies images return one as a
        // content Uri.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * photoFile is replaced on each call, so onActivityResult reads back only the latest capture.
     */
    private void takePhoto() {
        //start camera intent
        photoFile = BitmapUtils.startCameraCapture(this, REQUEST_PICK_IMAGE);
    }

    /**
     * Checks run in order and stop at the first failure, each showing one toast. First name is
     * required and must pass isAllowedName; last name, phone and email are optional and checked
     * only when non-empty.
     */
    private boolean validateInput() {
        String firstName = firstNameInput.getText().toString().trim();
        String lastName = lastNameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();


        if (TextUtils.isEmpty(firstName)) {
            Toast.makeText(this, R.string.firstNameIsRequired, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!ContactSyncRequest.isAllowedName(firstName)) {
            Toast.makeText(this, R.string.firstNameNotValid, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!TextUtils.isEmpty(lastName) && !ContactSyncRequest.isAllowedName(lastName)) {

            Toast.makeText(this, R.string.lastNameNotValid, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Formatting characters are stripped first, so only the remaining characters count against
        // the length rule.
        if (!TextUtils.isEmpty(phone) && !TextFormatUtils.isValidPhoneLength(TextFormatUtils.stripPhoneChars(phone))) {
            Toast.makeText(this, R.string.phoneNumberNotValid, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!TextUtils.isEmpty(email) && !TextFormatUtils.isValidEmail(email)) {
            Toast.makeText(this, R.string.emailNotValid, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onResponse(String event, Object requestPayload, Object response) throws Exception { }

    @Override
    public void handleUIEvent(String event, Object payload) {

        // arg1 encodes the outcome: 0 for an unknown event, 1 for success and 2 for failure. Only
        // nonzero codes are sent to the handler.
        Message message = handler.obtainMessage();
        message.arg1 = 0;
        switch (event) {
            case "EVENT_ADD_STANDARD_CONTACT":
                message.arg1 = 1;
                message.obj = payload;
                break;
            case "EVENT_ADD_STANDARD_CONTACT_FAILURE":
                    message.arg1 = 2;
                    message.obj = payload;
        }

        if (message.arg1 > 0) {
            handler.sendMessage(message);
        }

    }

    /**
     * Shows the failure text carried by the failure event as a short toast.
     */
    class ToastRunnable implements Runnable {

        String message;

        ToastRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(CTAddStandardContactActivity.this, message, Toast.LENGTH_SHORT).show();
        }

    }

    class SuccessRunnable implements Runnable {

        Object response;

        SuccessRunnable(Object response) {
            this.response = response;
        }

        @Override
        public void run() {
            // Only a ContactInfo payload dismisses the dialog and closes the screen; any other
            // payload leaves both as they are.
            if( response instanceof ContactInfo)
            {

                     progressDialog.dismiss();
            Toast.makeText(CTAddStandardContactActivity.this, R.string.standardContactAddedSuccessfully, Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(0, R.anim.screen_vertical_disappear);
            }
        }

    }

    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                case 1:
                    // The Thread is used only as a Runnable and is never started, so its run
                    // executes on this handler's thread after 50 ms.
                    postDelayed(new Thread(new SuccessRunnable(msg.obj)), 50);
                    break;
                case 2:
                    progressDialog.dismiss();
                    // The failure payload is cast to String, and any other type throws
                    // ClassCastException. The dialog is dismissed at once, before the delayed
                    // toast.
                    postDelayed(new Thread(new ToastRunnable((String) msg.obj)), 50);
                    break;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts true only if results came back, so an empty grantResults counts as denied.
        boolean permissionGranted = grantResults.length > 0;
        if (requestCode == PERMISSION_REQUEST_GALLERY || requestCode == PERMISSION_REQUEST_CAMERA) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(TAG, "Permission Granted: " + permissions[i]);
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // &= false always yields false, so a single denied entry clears the flag.
                    // Entries that are neither granted nor denied leave it unchanged.
                    permissionGranted &= false;
                    Logger.warn(TAG, "Permission Denied: " + permissions[i]);
                }

            }
        } else {
            // Other request codes go to the base class and skip the retry below.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        switch (requestCode) {
            case PERMISSION_REQUEST_GALLERY:
                if (permissionGranted) {
                    // With permission now granted, the action the user tapped is carried out here.
                    pickImageFromGallery();
                } else {
                    showToast(R.string.storagePermissionsDeniedToast);
                }
                break;
            case PERMISSION_REQUEST_CAMERA:
                if (permissionGranted) {
                    takePhoto();
                } else {
                    showToast(R.string.storagePermissionsDeniedToast);
                }
                break;
        }
    }
}
