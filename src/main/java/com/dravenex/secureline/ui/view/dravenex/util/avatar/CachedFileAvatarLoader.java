/*
 * Loads a member's avatar from the server on the calling thread and puts it on an image view.
 * run() first drops the job if the view is gone or its loader-id tag no longer matches this task,
 * then downloads the thumbnail through loadCachedBitmap(), which crops, rotates and scales it. A
 * successful result is rounded, shown and cached under loaderId. A failed download shows an
 * initials avatar, which is not cached. Any OutOfMemoryError is logged and swallowed.
 */
package com.dravenex.secureline.ui.view.dravenex.util.avatar;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.member.DomainInfo;
import app.cache.store.DomainDao;
import app.net.http.ServerConnector;
import app.log.Logger;
import app.member.model.MemberInfo;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.sl2_bb.R;

import java.util.concurrent.atomic.AtomicInteger;

class CachedFileAvatarLoader extends AvatarLoadTask implements Runnable {
    private final static String TAG = CachedFileAvatarLoader.class.getSimpleName();
    /**
     * Supplies the thumbnail path and the names for the initials fallback.
     */
    private MemberInfo member;

    public CachedFileAvatarLoader(ImageView imageView, MemberInfo member, boolean renderEmptyStub, ImageSize requiredSize,
                                  String avatarLoaderId) {
        super(imageView, member.getMemberId(), avatarLoaderId, renderEmptyStub, requiredSize);
        this.member = member;
    }

    @Override
    public void run() {
        try {
            ImageView imageView = viewRef.get();

            if(imageView == null) {
                return;
            }
            // The view may have been reused for another avatar since this task was queued. A tag
            // other than loaderId means the result would land on the wrong row, so the task stops
            // here.
            if(!imageView.getTag(R.string.avatarLoaderIdTagKey).equals(loaderId)) {
                return;
            }

            // An empty or null thumbnail leaves the view exactly as it is: neither an initials nor
            // a default avatar is set.
            if(!TextUtils.isEmpty(member.getThumbnail())) {
                Bitmap avatarBitmap = loadCachedBitmap(member.getThumbnail());
                if(avatarBitmap != null) {
                    RoundedBitmapDrawable roundedDrawable = AvatarManager.toRoundedDrawable(imageView.getContext(), avatarBitmap);
                    // Only a non-null rounded drawable is shown and cached, so a failed conversion
                    // leaves the view unchanged.
                    if(roundedDrawable != null) {
                        setAvatarDrawable(imageView, roundedDrawable);
                        AvatarManager.getInstance().cacheDrawable(loaderId, roundedDrawable);
                    }
                } else {
                    // Reached when the download or decode returned null; the initials drawable is
                    // shown but not cached.
                    setAvatarDrawable(imageView, AvatarManager.createInitialsDrawable(imageView.getContext(),
                            member.getFirstName(), member.getLastName(), avatarType));
                }
            }

        } catch (OutOfMemoryError error) {
            Logger.warn(TAG,"AvatarLoader OOM Error: " + error.getMessage());
        }
    }

    @Nullable
    private Bitmap loadCachedBitmap(String thumbnail) throws OutOfMemoryError {
        Bitmap bitmap;
        DomainDao dao = DomainDao.getInstance();
        // Expects at least one stored domain; the first one's content base URL is prefixed to the
        // relative thumbnail path.
        DomainInfo domainInfo = dao.getAllDomains().get(0);
        String url = domainInfo.getContentBaseUrl() + thumbnail;

        // Starts at -1 and is filled by downloadBitmap with the image's orientation, which
        // applyExifRotation then uses.
        AtomicInteger orientationHolder = new AtomicInteger(-1);
        bitmap = ServerConnector.getInstance().downloadBitmap(url, null, orientationHolder);

        if (bitmap != null) {
            try {
                // Cropping to a square first keeps the later 200x200 scale from distorting the
                // image; for example 300x400 becomes 300x300, is rotated, then is shrunk to
                // 200x200.
                bitmap = BitmapUtils.cropToSquare(bitmap);
                bitmap = BitmapUtils.applyExifRotation(bitmap, orientationHolder.get());
                // The final size is always 200x200 regardless of requiredSize, and filtering is
                // off.
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
            } catch (NullPointerException exp) {
                // Processing the bitmap may throw an NPE; keep the bitmap as it is
                Logger.warn(TAG, "AvatarLoader NullPointer:" + exp.getMessage());
            }
        }
        return bitmap;
    }


}
