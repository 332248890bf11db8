/*
 * Declares six callbacks in pairs that share a payload type: join and leave take
 * FileConversationWithRecipients, member add and remove take SendFileResponse, and both role
 * methods take FileConversationWithFiles.
 */
package app.listener;

import app.file.FileConversationWithFiles;
import app.file.FileConversationWithRecipients;
import app.file.SendFileResponse;

public interface GroupCallback {
    void onGroupJoined(FileConversationWithRecipients event);
    void onMemberAdded(SendFileResponse event);
    void onMemberRemoved(SendFileResponse event);
    void onRoleChanged(FileConversationWithFiles event);
    void onGroupLeft(FileConversationWithRecipients event);
    void onRoleUpdated(FileConversationWithFiles event);
}
