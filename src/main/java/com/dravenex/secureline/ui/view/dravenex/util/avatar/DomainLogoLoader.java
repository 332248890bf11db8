/*
 * Loads an organisation's square logo and shows it in a BadgedImageView. run() reads the logo
 * bytes and decodes them on the calling thread, then posts the view update to the main looper. The
 * view is held only through a WeakReference so a queued task does not keep it alive. The inner
 * image view's loader-id tag is compared with viewTag before any loading.
 */
package com.dravenex.secureline.ui.view.dravenex.util.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.log.Logger;
import app.core.base.feature.data.manager.SyncManager;

import com.dravenex.secureline.ui.view.dravenex.component.BadgedImageView;
import com.dravenex.sl2_bb.R;

import java.lang.ref.WeakReference;

public class DomainLogoLoader implements Runnable {
    private final static String TAG = DomainLogoLoader.class.getSimpleName();
    private long logoId;
    private String viewTag;
    private WeakReference<BadgedImageView> viewRef;

    public DomainLogoLoader(BadgedImageView imageView, long logoId, String viewTag) {
        this.logoId = logoId;
        this.viewTag = viewTag;
        this.viewRef = new WeakReference<>(imageView);
    }

    @Override
    public void run() {
        try {
            BadgedImageView imageView = viewRef.get();

            // The badged view may still exist while its inner image view does not, so both are
            // checked before reading the tag.
            if(imageView == null || imageView.getImageView() == null) {
                return;
            }
            ImageView iconView = imageView.getImageView();
            // A tag other than viewTag means the view now belongs to another load, so nothing is
            // fetched.
            if(!iconView.getTag(R.string.avatarLoaderIdTagKey).equals(viewTag)) {
                return;
            }

            SyncManager sRepo = SyncManager.getInstance();
            byte[] logoData = sRepo.getOrganizationSquareLogo(logoId);

            Bitmap logoBitmap = null;
            // Null or empty data leaves logoBitmap null, and a failed decode also yields null.
            if (logoData != null && logoData.length > 0) {
                logoBitmap = BitmapFactory.decodeByteArray(logoData, 0, logoData.length);
            }
            final Bitmap bitmapDrawable = logoBitmap;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The view is looked up again because it may have been released between the
                    // background work and this main-thread callback; the tag is not rechecked
                    // here.
                    BadgedImageView imageView = viewRef.get();

                    if(imageView == null) {
                        return;
                    }
                    // Without a bitmap the current image and filters are left untouched. With one,
                    // the image is set and then the icon filters are cleared.
                    if (bitmapDrawable != null) {
                        imageView.getImageView().setImageBitmap(bitmapDrawable);
                        imageView.clearIconDrawableColorFilter();
                        imageView.clearIconColorFilter();
                    }
                }
            });

        } catch (OutOfMemoryError error) {
            Logger.warn(TAG,"LoadDomainLogo OOM Error: " + error.getMessage());
        }
    }
}
