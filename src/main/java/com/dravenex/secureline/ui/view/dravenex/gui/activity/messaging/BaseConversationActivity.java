/*
 * Base activity for conversation screens that shows and hides an optional progress layout and
 * opens a file from a chat in a suitable viewer. Both file openers branch the same way on the MIME
 * type. Images go to an in-app picture screen and videos to the in-app player. Any other type goes
 * to an external ACTION_VIEW app with read permission on a content URI, and a null type or no
 * matching app ends in a toast. openLoadedFileWithChooser works from a FileInfo's existing URI,
 * while openFile starts from a plain File and builds a FileProvider URI. Subclasses assign
 * progressLayout; until they do, the show and hide calls do nothing.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.cache.bitmap.FileInfo;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.file.CTExoPlayerActivity;
import com.dravenex.secureline.ui.view.dravenex.util.MimeTypes;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.File;

public abstract class BaseConversationActivity extends BaseAnimatedActivity {

    protected LinearLayout progressLayout;

    /**
     * Deferred show or hide of progressLayout, applied only when run is called, so the change can
     * be handed to something that runs it later.
     */
    protected class VisibilityToggleTask implements Runnable {

        private Boolean visible;

        /**
         * Accepts any object: Boolean.TRUE shows the layout and Boolean.FALSE hides it. Anything
         * else, including null, leaves visible null, so run changes nothing.
         */
        public VisibilityToggleTask(Object visibility) {
            if (visibility instanceof Boolean) {
                this.visible = (Boolean) visibility;
            }
        }

        public VisibilityToggleTask(boolean visible) {
            this.visible = visible;
        }

        @Override
        public void run() {
            if (visible != null) {
                if (visible) {
                    showProgressLayout();
                } else {
                    hideProgressLayout();
                }
            }
        }
    }

    protected void showFileLoadedToast(File file, String mime) {
        // Uses the application context so the toast does not hold this activity. The text is built
        // from the plain file name, and mime does not affect it.
        Toast.makeText(CTAppExtension.getAppContext(), getString(R.string.fileLoadedWithName, file.getName()), Toast.LENGTH_SHORT).show();
    }

    protected void showProgressLayout() {
        if (null != progressLayout) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressLayout() {
        if (null != progressLayout) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    protected void openLoadedFileWithChooser(FileInfo fileInfo, String mime) {
        // A null type cannot be routed to any viewer, so it goes straight to the error toast in
        // the else branch.
        if (mime != null) {
            if (MimeTypes.isImage(mime)) {
                // Images open in-app with the existing URI and display name. The enter animation
                // slides the new screen in vertically, and 0 gives this screen no exit animation.
                startActivity(ScreenIntents.originalPictureUriIntent(
                        this,
                        fileInfo.getUri(),
                        fileInfo.getDisplayName(),
                        mime));
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
            } else if (MimeTypes.isVideo(mime)) {
                // The player receives the URI as a string wrapped in a VideoSource.
                Intent intent = ScreenIntents.videoPlayerIntent(this, new CTExoPlayerActivity.VideoSource(this, fileInfo.getUri().toString()));
                startActivity(intent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces every flag, so it must come before addFlags. In the other
                // order, FLAG_GRANT_READ_URI_PERMISSION would be dropped and the viewer could not
                // read the URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(fileInfo.getUri(), mime);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.openLoadedFileErrorNoRelatedApp, mime), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(this, R.string.openLoadedFileErrorMimeNull, Toast.LENGTH_LONG).show();
        }
    }

    protected void openFile(File file, String mime) {
        if (mime != null) {
            if (MimeTypes.isImage(mime)) {
                // Unlike the FileInfo path, images here are passed by absolute path rather than by
                // URI.
                Intent intent = ScreenIntents.externalPictureIntent(this, file.getAbsolutePath(), mime);
                startActivity(intent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
            } else if (MimeTypes.isVideo(mime)) {
                // The video source is built from the File itself, with null in place of a URI
                // string.
                Intent intent = ScreenIntents.videoPlayerIntent(this, new CTExoPlayerActivity.VideoSource(this, null, file));
                startActivity(intent);
                overridePendingTransition(R.anim.screen_vertical_appear, 0);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Turns the file into a content URI under the app's provider authority, because
                // other apps get read access through the grant flag below rather than through a
                // file path. FileProvider throws IllegalArgumentException if the file lies outside
                // the paths the provider is configured to share.
                Uri uri = FileProvider.getUriForFile(
                        this,
                        getString(R.string.fileProviderAuthorities),
                        file);
                intent.setDataAndType(uri, mime);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.openLoadedFileErrorNoRelatedApp, mime), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(this, R.string.openLoadedFileErrorMimeNull, Toast.LENGTH_LONG).show();
        }
    }

    // Dialog click handler: opens the file only when the positive button was pressed.
    private void onOpenFileConfirmed(File file, String mime, DialogInterface dialog, int result) {
        if (result == DialogInterface.BUTTON_POSITIVE) {
            openFile(file, mime);
        }
    }

    /**
     * Same positive-button check as the handler above, but for a FileInfo, which is opened by URI
     * through openLoadedFileWithChooser.
     */
    private void onOpenWithConfirmed(FileInfo fileInfo, String mime, DialogInterface dialog, int result) {
        if (result == DialogInterface.BUTTON_POSITIVE) {
            openLoadedFileWithChooser(fileInfo, mime);
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    protected void showLoadedFileToast(FileInfo fileInfo, String mime) {
        // Counterpart of showFileLoadedToast for a FileInfo, naming it by its display name instead
        // of a File name.
        Toast.makeText(CTAppExtension.getAppContext(), getString(R.string.fileLoadedWithName, fileInfo.getDisplayName()), Toast.LENGTH_SHORT).show();
    }
}
