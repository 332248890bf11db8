package app.file;

import app.client.sdk.core.common.model.GroupMember;

/**
 * Adds no members to GroupMember; FileItem holds it as sender details.
 */
public class FileConversationSummary extends GroupMember {
}
