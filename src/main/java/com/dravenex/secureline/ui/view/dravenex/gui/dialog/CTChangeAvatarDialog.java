/*
 * Lets the user replace or delete an avatar for either the current member or one standard contact,
 * chosen by the target and contact ID that the two factory methods store in the fragment
 * arguments. onAttach reads those arguments and onViewCreated loads the member ID and the gallery
 * and camera allowances, so clicks only act correctly after both have run. A gallery pick or
 * camera capture comes back through onActivityResult. A picked URI either resolves to a local file
 * or is imported asynchronously through NativeCacheManager, and each successful path ends in
 * handleSelectedFile, which prepares the avatar, checks its size and dispatches an update request
 * through TaskDispatcher. A granted permission re-enters the same pick or capture method with
 * checking turned off.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import app.chat.request.DeleteMemberAvatarRequest;
import app.chat.request.DeleteStandardContactAvatarRequest;
import app.chat.request.UpdateMemberAvatarRequest;
import app.chat.request.UpdateStandardContactAvatarRequest;
import app.auth.policy.SecurePolicyStateFactory;
import app.cache.bitmap.MediaFile;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.contacts.model2.LogSection;
import app.data.manager.ContactManager;
import app.core.base.feature.data.manager.SyncManager;
import app.log.Logger;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.MediaFileUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.secureline.ui.view.dravenex.util.cache.PickCallback;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

/**
 * Full-screen transparent dialog; the host activity receives onAvatarChanged only if it implements
 * AvatarChangeListener.
 */
public class CTChangeAvatarDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Define the "Target" of the Avatar Update or Delete Action: the current member ("me") or a
     * standard Contact.
     */
    public enum AvatarTarget {
        MEMBER,
        STANDARD_CONTACT
    }

    public static final String TAG = CTChangeAvatarDialog.class.getSimpleName();

    /**
     * The target is stored as an enum ordinal, so reordering the AvatarTarget constants changes
     * what existing arguments decode to.
     */
    private static final String ARG_TARGET = "DIALOG_TARGET";
    private static final String ARG_CONTACT_ID = "STANDARD_CONTACT_ID";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAPTURE_IMAGE = 2;

    /**
     * Matched in onRequestPermissionsResult to resume the action that asked for the permission.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 7001;
    private static final int REQUEST_CAMERA_PERMISSION = 7002;

    /**
     * Set in onAttach only when the host context implements the interface, and cleared in
     * onDetach.
     */
    @Nullable private AvatarChangeListener listener;

    private View galleryIcon;
    private View cameraIcon;
    private Button cancelButton;
    private Button deleteButton;
    private View progressView;

    /**
     * Capture file created just before a camera launch and read back when REQUEST_CAPTURE_IMAGE
     * returns, so it must still be set at that point.
     */
    private MediaFile pendingFile;

    /**
     * Read from the arguments only for STANDARD_CONTACT, falling back to -1 there; for MEMBER it
     * keeps its default of 0.
     */
    private long contactId;

    /**
     * Loaded in onViewCreated from AppPreferences.getCachedTimestamp and used for the size checks
     * and the avatar lookups.
     */
    private long currentMemberId;

    private AvatarTarget target;

    /**
     * Computed in onViewCreated; false blocks the matching action with an access-denied toast
     * before any permission request.
     */
    private boolean galleryAllowed;
    private boolean cameraAllowed;

    private void bindViews(View view) {
       progressView = view.findViewById(R.id.preparingImageProgress);
        galleryIcon = view.findViewById(R.id.galleryIcon);
        cameraIcon = view.findViewById(R.id.cameraIcon);
        cancelButton = view.findViewById(R.id.cancel);
        deleteButton = view.findViewById(R.id.delete);
    }

    /**
     * Clears the currently set Avatar image.
     */
    private void deleteAvatar() {
        // Without a connection nothing is sent and the dialog stays open.
        if (!NetworkUtil.isNetworkAvailable(requireContext())) {
            Toast.makeText(requireContext(), R.string.noNetworkConnection, Toast.LENGTH_LONG).show();
            return;
        }

        switch (target) {
            case MEMBER:
                DeleteMemberAvatarRequest clearRequest = new DeleteMemberAvatarRequest();
                clearRequest.setMemberId(currentMemberId);
                TaskDispatcher.getInstance().deleteProfileAvatar(requireContext(), clearRequest);
                break;
            case STANDARD_CONTACT:
                DeleteStandardContactAvatarRequest contactClearRequest = new DeleteStandardContactAvatarRequest();
                contactClearRequest.setStandardContactId(contactId);
                TaskDispatcher.getInstance().deleteStandardContactAvatar(requireContext(), contactClearRequest);
                break;
        }

        // The toast and dismiss follow the dispatch at once, without waiting for the request's
        // outcome.
        Toast.makeText(requireContext(), R.string.deletingAvatar, Toast.LENGTH_LONG).show();
        dismiss();
    }

    /**
     * Enables the delete button only when the avatar target currently has an avatar.
     */
    private void updateDeleteButtonState() {
        switch (target) {
            case MEMBER:
                SyncManager repository = SyncManager.getInstance();
                // The lookup answers through a callback; a null or false result disables the
                // button, so only an explicit true enables it.
                repository.fetchHasAvatarThumbnail(currentMemberId, hasEmail -> deleteButton.setEnabled(hasEmail != null && hasEmail));
                break;
            case STANDARD_CONTACT:
                ContactManager contactDao = ContactManager.getInstance();
                // Both currentMemberId and contactId are passed; contactId comes from the fragment
                // arguments.
                contactDao.fetchHasRoute(currentMemberId, contactId, hasField -> deleteButton.setEnabled(hasField != null && hasField));
                break;
        }
    }

    /**
     * Common end point for gallery and camera results. It stops with a toast if the file is
     * missing, cannot be prepared, or exceeds the size limit; otherwise it dispatches an update
     * for the target, notifies the listener and dismisses. removeOriginal is true for camera
     * captures and imported copies and false for a file picked in place.
     */
    private void handleSelectedFile(MediaFile selectedFile, boolean removeOriginal) {
        if (selectedFile.exists()) {
            // The upload uses the file returned here, not selectedFile; a null result or one
            // without a name or file is reported as unprocessable.
            MediaFile file = BitmapUtils.prepareAvatar(selectedFile, MediaFile.StorageAction.CACHE);
            if (file != null && file.getName() != null && file.getFile() != null) {
                if (removeOriginal) {
                    // The cached copy is used from now on; remove the original
                    boolean isOriginalRemoved = selectedFile.isValid();
                    Logger.debug(TAG, "Original File is removed=" + isOriginalRemoved);
                }

                // The size limit is checked against the prepared file's byte length, not the
                // original's.
                if (AppUtils.checkFileSizeAllowed(currentMemberId, requireActivity(), file.getFile().length())) {
                    // The member request takes the ID read from preferences here; currentMemberId
                    // comes from the same getter in onViewCreated.
                    long memberId = AppPreferences.getCachedTimestamp(requireActivity());
                    switch (target) {
                        case MEMBER:
                            UpdateMemberAvatarRequest updateRequest = new UpdateMemberAvatarRequest(file);
                            updateRequest.setMemberId(memberId);
                            TaskDispatcher.getInstance().updateMemberAvatar(requireContext(), updateRequest);
                            break;
                        case STANDARD_CONTACT:
                            UpdateStandardContactAvatarRequest contactUpdateRequest = new UpdateStandardContactAvatarRequest();
                            contactUpdateRequest.setStandardContactId(contactId);
                            // The contact request gets file.getFile() with the updated and
                            // temporary flags set, while the member request takes the MediaFile
                            // itself.
                            contactUpdateRequest.setAvatarUpdated(true);
                            contactUpdateRequest.setAvatarFile(file.getFile());
                            contactUpdateRequest.setTemporary(true);
                            TaskDispatcher.getInstance().updateStandardContactAvatar(requireContext(), contactUpdateRequest);
                            break;
                    }

                    // The listener is told right after dispatch, before the update has completed.
                    if (listener != null) {
                        listener.onAvatarChanged();
                    }

                    dismiss();
                } else Toast.makeText(requireContext(), "File too big for uploading", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(requireActivity(),
                    R.string.fileUnableToProcess, Toast.LENGTH_SHORT).show();
        } else {
            Logger.error(TAG, "loadPhoto(): File not found");
            Toast.makeText(requireContext(), "File not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Factory method to create an instance of CTChangeAvatarDialog for the team member termed as "me"
     *
     * @return An instance of CTChangeAvatarDialog configured with the team member's data
     */
    public static CTChangeAvatarDialog newMemberInstance() {
        CTChangeAvatarDialog fragment = new CTChangeAvatarDialog();
        Bundle args = new Bundle();
        // No contact ID is stored, so onAttach leaves contactId at its default.
        args.putInt(ARG_TARGET, AvatarTarget.MEMBER.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory method to create an instance of CTChangeAvatarDialog for an Avatar of a Remote Contact
     *
     * @param standardContactId The Contact whose avatar will be updated.
     * @return The configured instance of the CTChangeAvatarDialog
     */
    public static CTChangeAvatarDialog newContactInstance(long standardContactId) {
        CTChangeAvatarDialog fragment = new CTChangeAvatarDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TARGET, AvatarTarget.STANDARD_CONTACT.ordinal());
        args.putLong(ARG_CONTACT_ID, standardContactId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * checkPermission is true from a click and false when re-entered after a grant, so the
     * permission is not requested twice.
     */
    private void takePhoto(boolean checkPermission) {
        if (!cameraAllowed) {
            showAccessDenied();
            return;
        }
        // On a false return the method ends; the grant arrives in onRequestPermissionsResult under
        // REQUEST_CAMERA_PERMISSION, which calls back here with checkPermission false.
        if (checkPermission && !PermissionHelper.requestCameraPermissionFromSupportFragment(this, requireContext(),
                REQUEST_CAMERA_PERMISSION)) return;

        // A successful capture dispatches an update straight away, so the network is checked
        // before the camera opens.
        if (!NetworkUtil.isNetworkAvailable(requireContext())) {
            Toast.makeText(requireContext(), R.string.noNetworkConnection, Toast.LENGTH_LONG).show();
            return;
        }

        // Use the in-app camera when enabled, else the system camera app
        if (AppPreferences.isUseCameraxImage(getActivity())) {
            takePhotoWithSl2Camera();
        } else {
            launchCameraIntent();
        }
    }

    /**
     * Same order of checks as takePhoto: policy flag, storage permission, then network.
     */
    private void pickFromGallery(boolean checkPermission) {
        if (!galleryAllowed) {
            showAccessDenied();
            return;
        }
        if (checkPermission && !PermissionHelper.requestStoragePermissionFromSupportFragment(this, requireContext(),
                REQUEST_STORAGE_PERMISSION)) return;

        if (!NetworkUtil.isNetworkAvailable(requireContext())) {
            Toast.makeText(requireContext(), R.string.noNetworkConnection, Toast.LENGTH_LONG).show();
            return;
        }

        openGalleryIntent();
    }

    private void openGalleryIntent() {
        // Accepts any image MIME type; the chosen URI returns in onActivityResult under
        // REQUEST_PICK_IMAGE.
        Intent intent = MediaFileUtils.createGetContentIntent("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Uses the local path when it resolves and the file exists. An empty path or a missing file
     * falls back to importing the URI content. A path whose file fails isReady stops with that
     * file's error message.
     */
    private void processPickedUri(Uri imageUri) {
        String path = MediaFileUtils.getRealPath(requireContext(), imageUri);
        if (!TextUtils.isEmpty(path)) {
            MediaFile file = MediaFile.fromPath(path, MediaFile.StorageAction.UPDATE_AVATAR);
            if (!file.isReady()) {
                Toast.makeText(requireActivity(), file.getErrorMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            if (file.exists()) {  // File path is available for current URI
                // removeOriginal is false because this is the user's own file found in place, not
                // a temporary copy.
                handleSelectedFile(file, false);
            } else { // Loading Remote File
                loadRemoteFile(imageUri);
            }
        } else { // Loading Remote File
            loadRemoteFile(imageUri);
        }
    }

    /**
     * Called from onCreateView, before the dialog content is installed, because requestFeature
     * must be called before that. It fills the screen with a transparent background so the layout
     * draws its own frame.
     */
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

    private void setClickListeners() {
        galleryIcon.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void showAccessDenied() {
        // Uses the application context, so the toast does not depend on the fragment still being
        // attached.
        Context context = CTAppExtension.getAppContext();
        Toast.makeText(context, R.string.accessDeniedByAdmin, Toast.LENGTH_LONG).show();
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A new capture file is made for each launch; if it is not ready or has no file, nothing
        // happens and no message is shown.
        pendingFile = MediaFile.forImageCapture();
        if (pendingFile.isReady() && pendingFile.getFile() != null) {
            // FileProvider turns the file into a content URI the external camera app can write to;
            // the authority string must match the provider declared for the app.
            Uri outputFileUri = FileProvider.getUriForFile(requireActivity(),
                    getString(R.string.fileProviderAuthorities), pendingFile.getFile());

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // SecurityException is reported as a revoked permission, ActivityNotFoundException as
            // no app able to capture, and any other exception is only logged.
            try {
                startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
            } catch (SecurityException se) {
                Logger.error(TAG, "Camera security Exception=" + se.getMessage());
                Toast.makeText(requireActivity(), R.string.permissionRevoked, Toast.LENGTH_SHORT).show();
            } catch (android.content.ActivityNotFoundException anfe) {
                // To handle No camera App present on device
                Logger.error(TAG, "Camera exception. ActivityNotFoundException=" + anfe.getMessage());
                Toast.makeText(requireActivity(), R.string.takePhotoErrorNoRelatedApp, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // For remaining exceptions
                Logger.error(TAG, "Camera exception=" + e.getMessage());
            }
        }
    }

    /**
     * Imports content that has no usable local path. Returns true only when the import started and
     * the progress view is shown; it returns false after missing file info, a null import path or
     * an exception, each shown as file not found, and also when the size check fails, with no
     * toast from this method.
     */
    protected boolean loadRemoteFile(Uri uri) {
        boolean isLoading = false;
        try {
            MediaFileUtils.FileInfo fileInfo = MediaFileUtils.getFileInfo(requireActivity(), uri);
            if (fileInfo != null) {
                if (AppUtils.checkFileSizeAllowed(currentMemberId, requireActivity(), fileInfo.getSize())) {
                    NativeCacheManager nativeCacheManager = NativeCacheManager.getInstance();
                    String remoteFilePath = nativeCacheManager.importFile(requireActivity(), uri, fileInfo.getDisplayName(), new PickCallback() {
                        @Override
                        public void onPicked(MediaFile file) {
                            // If the dialog is no longer attached when the import finishes, the
                            // result is only logged and no update is dispatched.
                            if (!isAdded()) {
                                if (file.isReady() && file.exists()) {
                                    boolean isRemoved = file.isValid();
                                    Logger.debug(TAG, "Delete temporary file. Cancel was called by user before." +
                                            " Result=" + isRemoved);
                                }
                                return;
                            }
                            setLoading(false);
                            // true because the imported file is a temporary copy.
                            handleSelectedFile(file, true);
                        }

                        @Override
                        public void onCancelled(MediaFile file) {
                            // A failed import is ignored once detached; otherwise the progress
                            // clears and the toast goes through the application context.
                            if (!isAdded()) return;
                            setLoading(false);
                            String msg = "Remote File: Preparing file is failed (copying from original to temporary)";
                            Logger.logWarning(TAG, LogSection.Message, msg);
                            Context context = CTAppExtension.getAppContext();
                            Toast.makeText(context, R.string.fileNotFound, Toast.LENGTH_LONG).show();
                        }
                    });
                    if (remoteFilePath != null) {
                        Logger.logDebug(TAG, LogSection.Message, "Remote File: Path to remote file = " + remoteFilePath);
                        // The progress view and disabled controls remain until one of the
                        // callbacks above calls setLoading(false).
                        setLoading(true);
                        isLoading = true;
                    } else {
                        Logger.logWarning(TAG, LogSection.Message, "Remote File: Path to remote file = NULL");
                        Toast.makeText(requireActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Logger.logWarning(TAG, LogSection.Message, "Remote File: RemoteFileInfo is NULL");
                Toast.makeText(requireActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            setLoading(false);
            Logger.error(TAG, "Remote File: Err:" + e.getMessage());
            Toast.makeText(requireActivity(), R.string.fileNotFound, Toast.LENGTH_LONG).show();
        }
        return isLoading;
    }

    /**
     * In-app camera path: it passes a file URI directly instead of a FileProvider URI and reuses
     * REQUEST_CAPTURE_IMAGE, so both camera paths end in the same result branch.
     */
    public void takePhotoWithSl2Camera() {
        Logger.debug(TAG, "Getting photo with SL2 camera for Avatar");
        pendingFile = MediaFile.forImageCapture();
        if (pendingFile.isReady() && pendingFile.getFile() != null) {
            Uri photoPath = Uri.fromFile(pendingFile.getFile());
            Intent cameraIntent = ScreenIntents.cameraIntent(CTAppExtension.getAppContext(), 0, photoPath);
            startActivityForResult(cameraIntent, CTChangeAvatarDialog.REQUEST_CAPTURE_IMAGE);
        } else {
            // Unlike launchCameraIntent, an unready capture file here shows its error message.
            Toast.makeText(getActivity(), pendingFile.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Disables all controls while an import runs. Turning loading off enables delete
     * unconditionally, overriding the result of updateDeleteButtonState.
     */
    protected void setLoading(boolean isLoading) {
        progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        cameraIcon.setClickable(!isLoading);
        galleryIcon.setClickable(!isLoading);
        cancelButton.setEnabled(!isLoading);
        deleteButton.setEnabled(!isLoading);
    }

    /**
     * Handles the results of "Pick from Gallery" and "Take a Photo".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result, including a cancelled camera, is only logged and
        // pendingFile is left as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    // The picked item may be a URI without a local file path; it is then imported to a temporary copy
                    try {
                        // Any exception here, such as one from a null data intent, is only logged,
                        // with no message to the user.
                        processPickedUri(data.getData());
                    } catch (Exception e) {
                        Logger.errorWithException(TAG, "processFileFromStorage: File not found", e);
                    }
                    break;
                case REQUEST_CAPTURE_IMAGE:
                    // The camera wrote the photo into the pending file
                    handleSelectedFile(pendingFile, true);
                    break;
            }
        } else {
            Logger.error(TAG, "Result Not OK on getting image");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof AvatarChangeListener) {
            this.listener = (AvatarChangeListener) context;
        }

        Bundle args = getArguments();
        // MEMBER is the default when no arguments are set; the stored ordinal indexes values(), so
        // a value outside the enum's range would throw.
        target = AvatarTarget.MEMBER;
        if (args != null) {
            AvatarTarget[] targets = AvatarTarget.values();
            target = targets[args.getInt(ARG_TARGET, AvatarTarget.MEMBER.ordinal())];
            if (target.equals(AvatarTarget.STANDARD_CONTACT)) {
                // Falls back to -1 when the contact ID argument is absent.
                contactId = args.getLong(ARG_CONTACT_ID, -1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // IDs match the views wired in setClickListeners; any other ID is ignored.
        switch (view.getId()) {
            case R.id.galleryIcon:
                pickFromGallery(true);
                break;
            case R.id.cameraIcon:
                takePhoto(true);
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.delete:
                deleteAvatar();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        configureWindow();

        // Inflated with a null parent, so the root's layout params are not applied; the window
        // size comes from configureWindow instead.
        View rootView = inflater.inflate(R.layout.change_avatar_dialog2, null);
        bindViews(rootView);
        setClickListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps a detached dialog from calling into the old activity.
        this.listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // granted turns false at the first denied result. An empty result array makes it false.
        boolean granted = grantResults.length > 0;
        // A result that is neither granted nor denied is skipped without changing granted.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Logger.debug(TAG, "Permission Granted: " + permissions[i]);
            } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                Logger.warn(TAG, "Permission Denied: " + permissions[i]);
                granted = false;
                break;
            }
        }

        // A grant re-enters the action with checkPermission false; a denial shows the warning
        // dialog on the activity instead.
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                if (granted) {
                    pickFromGallery(false);
                } else {
                    PermissionsWarningDialog dialog = PermissionsWarningDialog.newInstance(requireActivity(), R.string.storagePermissionsDeniedToast);
                    CommonUtils.showDialogSafely(requireActivity(), PermissionsWarningDialog.TAG, dialog);
                }
                break;
            case REQUEST_CAMERA_PERMISSION:
                if (granted) {
                    takePhoto(false);
                } else {
                    PermissionsWarningDialog dialog = PermissionsWarningDialog.newInstance(requireActivity(), R.string.cameraPermissionsDeniedToast);
                    CommonUtils.showDialogSafely(requireActivity(), PermissionsWarningDialog.TAG, dialog);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here, after onAttach has set target and before any click can use the ID.
        currentMemberId = AppPreferences.getCachedTimestamp(requireContext());

        // Gallery and camera are always allowed for the member; contacts follow the policy
        if(target == AvatarTarget.MEMBER){
            galleryAllowed=true;
            cameraAllowed=true;
        }else {
            galleryAllowed = SecurePolicyStateFactory.getInstance().loadPolicy().isBiometricEnabled();
            cameraAllowed = SecurePolicyStateFactory.getInstance().loadPolicy().isOfflineAccessEnabled();
        }
        // Runs last, once the views and IDs it needs are in place.
        updateDeleteButtonState();
    }


    /**
     * Implemented by the host activity to learn that an avatar update was dispatched.
     */
    public interface AvatarChangeListener {
        void onAvatarChanged();
    }
}
