/*
 * Response pairing a conversation id with one page of files. toJson adds both to the base
 * response's JSON, with the page under the Files key.
 */
package app.file;

import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

public class FileConversationWithFiles extends BaseResponse implements JsonConvertible{
    private long conversationId;
    private FilePage filePage;

    public FileConversationWithFiles() {
        // Starts with an empty page so getFilePage returns an object before setFilePage is called.
        filePage = new FilePage();
    }

    public FilePage getFilePage() {
        return filePage;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setFilePage(FilePage filePage) {
        this.filePage = filePage;
    }

    @Nullable
    @Override
    public org.json.JSONObject toJson() {
        try {
            org.json.JSONObject json = super.toJson();
            putValue("ConversationId", conversationId, json);
            putSerializable("Files", filePage, json);
            return json;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public long getConversationId() {
        return conversationId;
    }
}
