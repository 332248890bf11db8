/*
 * Loads a contact's avatar either from the local contact store or, when fromCloud is set, from the
 * synced member avatar, and sets it on the view. Both paths query by entityId before checking the
 * view. Both prefer decoded avatar data, then an initials drawable, then the default avatar.
 * Decoded and initials results from the local path are cached under loaderId; on the cloud path
 * only decoded data is cached. An OutOfMemoryError anywhere is logged and swallowed.
 */
package com.dravenex.secureline.ui.view.dravenex.util.avatar;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.vcard.Pair2;
import app.contacts.model3.MemberInfo;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.core.base.feature.data.manager.SyncManager;
import app.contacts.model2.ContactBean;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

class UserAvatarLoader extends AvatarLoadTask implements Runnable {
    private final static String TAG = UserAvatarLoader.class.getSimpleName();
    private long contactId;
    /**
     * Chooses between ContactManager and SyncManager as the avatar source.
     */
    private boolean fromCloud;

    public UserAvatarLoader(ImageView imageView, long conversationId, long contactId, boolean fromCloud,
                            boolean renderEmptyStub, ImageSize requiredSize, String avatarLoaderId) {
        super(imageView, conversationId, avatarLoaderId, renderEmptyStub, requiredSize);
        this.contactId = contactId;
        this.fromCloud = fromCloud;
    }

    @Override
    public void run() {
        try {
            ImageView imageView = viewRef.get();

            if(!fromCloud) {
                ContactBean bean;
                ContactManager contactManager = ContactManager.getInstance();
                // The lookup runs before the null-view check, so the query happens even if the
                // view has already gone.
                bean = contactManager.getContactAvatarInfo(entityId, contactId);

                if (imageView == null) {
                    return;
                }
                // This branch sets a drawable before the loader-id tag check further down. Its
                // initials result is cached, but its default avatar is not.
                if (bean == null) {
                    // No stored contact: build a name avatar from the contact's display name if there is one
                    boolean useDefault = true;
                    // A contactId of -1 skips the display-name lookup and goes straight to the
                    // default avatar.
                    if (contactId != -1L) {
                        String displayName = ContactManager.getInstance().getDisplayName(contactId);
                        if (displayName != null && !displayName.isEmpty()) {
                            useDefault = false;
                            // The display name is split into two parts that feed the initials; for
                            // example a two-word name gives one part per word to
                            // createInitialsDrawable.
                            Pair2 names = TextFormatUtils.splitName(displayName);
                            RoundedBitmapDrawable nameDrawable = AvatarManager.createInitialsDrawable(imageView.getContext(),
                                    (String) names.first, (String) names.second, avatarType);
                            setAvatarDrawable(imageView, nameDrawable);
                            AvatarManager.getInstance().cacheDrawable(loaderId, nameDrawable);
                        }
                    }
                    if (useDefault) {
                        setAvatarDrawable(imageView, defaultAvatar(imageView.getContext()));
                    }
                    return;
                }
                if (!imageView.getTag(R.string.avatarLoaderIdTagKey).equals(loaderId)) {
                    return;
                }

                // Empty avatar data is treated like missing data and falls through to the names. A
                // failed decode shows nothing and caches nothing.
                if(bean.getAvatarData() != null && bean.getAvatarData().length > 0) {
                    RoundedBitmapDrawable drawable = decodeRoundedDrawable(imageView.getContext(), bean.getAvatarData());
                    if(drawable != null) {
                        setAvatarDrawable(imageView, drawable);
                        AvatarManager.getInstance().cacheDrawable(loaderId, drawable);
                    }
                } else if (!TextUtils.isEmpty(bean.getFirstName()) || !TextUtils.isEmpty(bean.getLastName())) {
                    RoundedBitmapDrawable nameDrawable = AvatarManager.createInitialsDrawable(imageView.getContext(),
                            bean.getFirstName(), bean.getLastName(), avatarType);
                    setAvatarDrawable(imageView, nameDrawable);
                    AvatarManager.getInstance().cacheDrawable(loaderId, nameDrawable);

                } else {
                    setAvatarDrawable(imageView, defaultAvatar(imageView.getContext()));
                }
            } else {

                MemberInfo contactInfo = SyncManager.getInstance().getMemberAvatar(entityId);

                if(imageView == null) {
                    return;
                }
                // No synced member gives the default avatar without checking the tag.
                if(contactInfo == null) {
                    setAvatarDrawable(imageView, defaultAvatar(imageView.getContext()));
                    return;
                }
                if(!imageView.getTag(R.string.avatarLoaderIdTagKey).equals(loaderId)) {
                    return;
                }
                if(contactInfo.getAvatarData() != null && contactInfo.getAvatarData().length > 0) {
                    RoundedBitmapDrawable drawable = decodeRoundedDrawable(imageView.getContext(), contactInfo.getAvatarData());
                    if(drawable != null) {
                        setAvatarDrawable(imageView, drawable);
                        AvatarManager.getInstance().cacheDrawable(loaderId, drawable);
                    }
                } else {
                    // Missing or empty synced avatar data always produces initials, even if both
                    // names are empty, and this drawable is not cached.
                    setAvatarDrawable(imageView, AvatarManager.createInitialsDrawable(imageView.getContext(),
                            contactInfo.getFirstName(), contactInfo.getLastName(), avatarType));
                }

            }

        } catch (OutOfMemoryError error) {
            Logger.warn(TAG,"AvatarLoader OOM Error: " + error.getMessage());
        }
    }
}
