/*
 * Holds what an avatar load needs between scheduling and finishing: the target ImageView, the
 * entity id, the loader id that doubles as the view's tag, and the circular and size settings. It
 * also supplies decode helpers that turn image bytes or the default resource into circular
 * drawables through AvatarManager.toRoundedDrawable. setAvatarDrawable is the way back to the UI:
 * it posts the drawable to the main thread and applies it only while the view still carries this
 * loader's tag.
 */
package com.dravenex.secureline.ui.view.dravenex.util.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.dravenex.enums.ImageSize;
import com.dravenex.sl2_bb.R;

import java.lang.ref.WeakReference;

/* Base class for the avatar loaders. */
@SuppressWarnings("WeakerAccess")
abstract class AvatarLoadTask {
    protected final int avatarSize = 4;
    /**
     * A weak reference, so a queued or running load does not keep a scrolled-away or destroyed
     * view in memory.
     */
    protected WeakReference<ImageView> viewRef;
    protected long entityId;
    /**
     * Must equal the value stored under avatarLoaderIdTagKey on the view, or setAvatarDrawable
     * drops the result.
     */
    protected String loaderId;

    protected boolean circular;
    protected ImageSize avatarType;

    public AvatarLoadTask(ImageView view, long entityId,
                          String loaderId, boolean circular, ImageSize avatarType) {

        this.viewRef = new WeakReference<>(view);
        this.entityId = entityId;
        this.loaderId = loaderId;

        this.circular = circular;
        this.avatarType = avatarType;
    }

    @Nullable
    protected Bitmap decodeBitmap(byte[] imageData) {
        // decodeByteArray returns null when the bytes are not a decodable image, so callers must
        // handle null.
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, null);
    }

    @Nullable
    protected RoundedBitmapDrawable decodeRoundedDrawable(Context context, byte[] imageData) {
        Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, null);
        // Rounds only a successful decode; corrupt bytes give null instead of an empty drawable.
        return bm != null ? AvatarManager.toRoundedDrawable(context, bm) : null;
    }

    protected RoundedBitmapDrawable defaultAvatar(Context context) {
        // Builds the fallback circle from the bundled default avatar resource.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_default_avatar);
        return AvatarManager.toRoundedDrawable(context, bm);
    }

    /* Sets the drawable on the main thread, only if the view is still tagged with this loader's id */
    protected void setAvatarDrawable(ImageView view,final RoundedBitmapDrawable drawable) {
        // This first check on the calling thread skips the post when the view has already been
        // rebound to another key.
        if (view.getTag(R.string.avatarLoaderIdTagKey).equals(loaderId)){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the view may be collected or
                    // re-tagged between the post and the run.
                    ImageView view = viewRef.get();
                    if (view != null && view.getTag(R.string.avatarLoaderIdTagKey).equals(loaderId)) {
                        view.setImageDrawable(drawable);
                        AvatarManager.applyCircleBorder(view, circular);
                    }
                }
            });
        }
    }
}
