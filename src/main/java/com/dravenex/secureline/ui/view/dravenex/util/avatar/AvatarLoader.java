/*
 * Declares the avatar operations that screens call: show methods that put an image, placeholder or
 * logo on a view, eviction and cache-clearing methods, and a generator that returns a conversation
 * bitmap. AvatarManager in this package implements it.
 */
package com.dravenex.secureline.ui.view.dravenex.util.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.member.model.MemberInfo;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.BadgedImageView;

/*Interface for AvatarManger for showing different types of avatars*/
public interface AvatarLoader {

    /*Clearing the cache*/
    void clearCache();

    /* Dispatch Avatar assigned when its Dispatch conversation*/
    void showDispatchAvatar(ImageView view, boolean wrapContentMode);

    /*Avatar assigned when its conversation to perticular user */
    void showConversationAvatar(ImageView view, long conversationId, boolean wrapContentMode, ImageSize dimension);

    /*Avatar assigned when its conversation to perticular group */
    void showGroupAvatar(ImageView view, long conversationId, boolean wrapContentMode, ImageSize dimension);

    /**
     * Shows the avatar for a business and user pair at the given ImageSize.
     */
    void showContactAvatar(ImageView view, long businessId, long userId, boolean wrapContentMode, ImageSize dimension);

    @WorkerThread
    void removeCachedAvatar(long businessId, long userId, long contactId, boolean isContact);

    /**
     * Drops cached avatars for every ImageSize for the given ids.
     */
    void evictAvatars(long businessId, long userId, boolean isContact);

    /**
     * Takes the whole MemberInfo so that names can be drawn as a placeholder.
     */
    void showContactRecordAvatar(ImageView view, MemberInfo contact, boolean wrapContentMode, ImageSize dimension);

    /**
     * Returns a plain Bitmap rather than a view update, and may return null.
     */
    @Nullable
    @WorkerThread
    Bitmap generateConversationAvatar(Context context, long conversationId, int conversationType);

    /**
     * A group picture kept under a different cache key from showGroupAvatar.
     */
    void showCollageAvatar(ImageView view, long conversationId, boolean wrapContentMode, ImageSize dimension);

    void evictMemberAvatars(long memberId);

    @WorkerThread
    void evictEmptyAvatar(long memberId);

    /**
     * Takes a BadgedImageView; isMyUserId picks the badge colour.
     */
    void loadMemberLogo(BadgedImageView view, long userId, boolean isMyUserId);
    void showUserAvatar(ImageView view, long userId, String firstName, String lastName, String processedLocation, boolean wrapContentMode, ImageSize dimension);
    void loadLogo(ImageView view, long userId);

    /**
     * Shows the fixed group picture with no loading.
     */
    void showDefaultGroupAvatar(ImageView view, boolean wrapContentMode);

}
