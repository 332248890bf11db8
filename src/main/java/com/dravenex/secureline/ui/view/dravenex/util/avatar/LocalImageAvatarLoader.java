/*
 * Shows an avatar from a local content URI, or a name-based or default avatar when no URI is
 * given. run() drops the job if the view is gone or its loader-id tag differs from loaderId. It
 * then either decodes the URI through the content resolver in decodeLocalImage() or picks a
 * fallback. Unlike the other avatar loaders here, nothing is cached under loaderId, and the base
 * class receives an id of 0.
 */
package com.dravenex.secureline.ui.view.dravenex.util.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.log.Logger;
import app.contacts.model2.LogSection;

import com.dravenex.enums.ImageSize;
import com.dravenex.sl2_bb.R;

import java.io.IOException;
import java.io.InputStream;

class LocalImageAvatarLoader extends AvatarLoadTask implements Runnable {
    private final static String TAG = LocalImageAvatarLoader.class.getSimpleName();
    private String localUri;
    private String firstName;
    private String lastName;

    public LocalImageAvatarLoader(ImageView imageView, String localUri, String firstName, String lastName, boolean renderEmptyStub, ImageSize requiredSize, String avatarLoaderId) {
        super(imageView, 0, avatarLoaderId, renderEmptyStub, requiredSize);
        this.localUri = localUri;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public void run() {
        try {
            ImageView imageView = viewRef.get();

            if(imageView == null) {
                return;
            }

            if(!imageView.getTag(R.string.avatarLoaderIdTagKey).equals(loaderId)) {
                return;
            }

            // An empty URI goes to the name fallback. A URI that fails to decode leaves the view
            // unchanged and does not fall back to initials.
            if(!TextUtils.isEmpty(localUri)) {
                RoundedBitmapDrawable drawable = decodeLocalImage(imageView.getContext(), localUri);
                if(drawable != null)
                    setAvatarDrawable(imageView, drawable);
            } else{
                // Either name alone is enough for an initials avatar; both empty gives the default
                // avatar.
                if(!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                    setAvatarDrawable(imageView, AvatarManager.createInitialsDrawable(imageView.getContext(), firstName, lastName, avatarType));
                } else {
                    setAvatarDrawable(imageView, defaultAvatar(imageView.getContext()));
                }
            }
        } catch (OutOfMemoryError error) {
            Logger.warn(TAG,"AvatarLoader OOM Error: " + error.getMessage());
        }
    }

    @Nullable
    private RoundedBitmapDrawable decodeLocalImage(Context context, String uri) {
        Bitmap logoBitmap;
        InputStream contentResolverInputStream = null;

        try {
            Uri imgUri = Uri.parse(uri);
            contentResolverInputStream = context.getContentResolver().openInputStream(imgUri);
            logoBitmap = BitmapFactory.decodeStream(contentResolverInputStream);

        } catch (Exception e) {
            Logger.debug(TAG, "avatarFromLocalImage decode stream exception: " + e.getMessage());
            logoBitmap = null;
        } finally {
            // The stream is closed in finally so it is released on both success and failure. A
            // failure to close is logged as an error but does not discard an already decoded
            // bitmap.
            if (contentResolverInputStream != null) {
                try {
                    contentResolverInputStream.close();
                } catch (IOException exp) {
                    Logger.logError(TAG, LogSection.Network, "avatarFromLocalImage() contentResolverInputStream.close() exception: " + exp.getMessage());
                }
            }
        }

        if (logoBitmap != null) {
            return AvatarManager.toRoundedDrawable(context, logoBitmap);
        }
        return null;
    }

}
