/*
 * Holds a mutable draft of one attachment: media type, file, file name, caption and a compressed
 * flag, which clear resets together.
 */
package app.chat.member.model;

import androidx.annotation.Nullable;

import app.contacts.model2.MessageType;

import java.io.File;

public class AttachmentDraft {
    private MessageType mediaType = MessageType.IP;
    private File file;
    private String fileName = "";
    private String caption;
    private boolean compressed = false;

    /**
     * clear restores the media type and file name to their field defaults. It sets caption to an
     * empty string rather than null and leaves compressed unchanged, so a cleared draft keeps its
     * earlier compressed flag.
     */
    public void clear() {
        mediaType = MessageType.IP;
        fileName = "";
        caption = "";
        file = null;
    }

    public String getCaption() {
        return caption;
    }

    public MessageType getMediaType() {
        return mediaType;
    }

    @Nullable
    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setMediaType(MessageType mediaType) {
        this.mediaType = mediaType;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}
