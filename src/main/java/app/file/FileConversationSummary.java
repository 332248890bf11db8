package app.file;

import app.member.model.MessageUserDetails;

/**
 * Adds no members to MessageUserDetails; FileItem holds it as sender details.
 */
public class FileConversationSummary extends MessageUserDetails {
}
