/*
 * Reuses the whole collage avatar pipeline but takes the members from ConversationManager's
 * collage participants instead of the group repository.
 */
package com.dravenex.secureline.ui.view.dravenex.util.avatar;

import android.widget.ImageView;

import app.data.manager.ConversationManager;
import app.contacts.model2.ContactBean;

import com.dravenex.enums.ImageSize;

import java.util.ArrayList;

public class ContactCollageAvatarLoader extends CollageGroupAvatarLoader {
    public ContactCollageAvatarLoader(ImageView imageView, long conversationId, boolean renderEmptyStub, ImageSize requiredSize, String avatarLoaderId) {
        super(imageView, conversationId, renderEmptyStub, requiredSize, avatarLoaderId);
    }

    /**
     * Limits the collage to four participants, matching the largest layout buildCollage draws.
     */
    @Override
    protected ArrayList<ContactBean> loadMembers(long conversationId) {
        ConversationManager manager = ConversationManager.getInstance();
        return manager.getParticipantsForCollageAvatar(conversationId, 4);
    }
}
