/*
 * Carries one avatar entry: its position, the media request it came from, and the decoded bitmap
 * once one is set.
 */
package app.member.model;

import android.graphics.Bitmap;

import app.chat.request.CustomRequest;

public class AvatarInfo extends BaseResponse {
    /**
     * Stays -1 until setIndex is called.
     */
    protected int index = -1;
    protected CustomRequest mediaInfo;
    private Bitmap avatar;

    public long getMediaId() {
        // Returns -1 when no media info is attached, just as getMediaName returns null in that
        // case.
        return mediaInfo != null ? mediaInfo.getMemberId() : -1;
    }

    public int getIndex() {
        return index;
    }

    public CustomRequest getMediaInfo() {
        return mediaInfo;
    }

    public String getMediaName() {
        return mediaInfo != null ? mediaInfo.getName() : null;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMediaInfo(CustomRequest mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public Bitmap getAvatar() {
        return avatar;
    }
}
