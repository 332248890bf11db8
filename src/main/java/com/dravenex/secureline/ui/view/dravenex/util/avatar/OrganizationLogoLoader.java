/*
 * Loads an organisation logo and puts it on a plain ImageView. The bytes are read and decoded on
 * the calling thread, and the result is posted to the main looper. The view is held through a
 * WeakReference and checked against viewTag before loading.
 */
package com.dravenex.secureline.ui.view.dravenex.util.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.log.Logger;
import app.core.base.feature.data.manager.SyncManager;

import com.dravenex.sl2_bb.R;

import java.lang.ref.WeakReference;

public class OrganizationLogoLoader implements Runnable {
    private final static String TAG = OrganizationLogoLoader.class.getSimpleName();
    private long logoId;
    private String viewTag;
    private WeakReference<ImageView> viewRef;

    public OrganizationLogoLoader(ImageView imageView, long logoId, String viewTag) {
        this.logoId = logoId;
        this.viewTag = viewTag;
        this.viewRef = new WeakReference<>(imageView);
    }

    @Override
    public void run() {
        try {
            ImageView imageView = viewRef.get();

            if(imageView == null) {
                return;
            }

            // Skips loading when the view has been re-tagged for another logo.
            if(!imageView.getTag(R.string.avatarLoaderIdTagKey).equals(viewTag)) {
                return;
            }

            SyncManager sRepo = SyncManager.getInstance();
            byte[] logoData = sRepo.getOrganizationLogo(logoId);

            Bitmap logoBitmap = null;
            // Missing or empty data, or a failed decode, leaves the bitmap null.
            if (logoData != null && logoData.length > 0) {
                logoBitmap = BitmapFactory.decodeByteArray(logoData, 0, logoData.length);
            }
            final Bitmap bitmapDrawable = logoBitmap;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = viewRef.get();
                    if(imageView == null) {
                        return;
                    }
                    // Unlike DomainLogoLoader, the bitmap is set even when it is null, which
                    // clears any image the view already had.
                    imageView.setImageBitmap(bitmapDrawable);
                }
            });

        } catch (OutOfMemoryError error) {
            Logger.warn(TAG,"LoadOrganizationLogo OOM Error: " + error.getMessage());
        }
    }
}
