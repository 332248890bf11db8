/*
 * Plain response holder for a file conversation's id, item id, subject and owner name, with
 * getters and setters and no logic of its own. It inherits everything else, including any
 * serialization, from BaseResponse.
 */
package app.file;

import app.member.model.BaseResponse;

public class FileConversationBase extends BaseResponse {

    private long conversationId;
    private long id;
    private String subject;
    private String ownerName;

    public String getOwnerName() {
        return ownerName;
    }

    public long getConversationId() {
        return conversationId;
    }

    public String getSubject() {
        return subject;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getId() {
        return id;
    }

}
