/*
 * Adds nothing to MessageUserDetails; it gives that type its own name in this package.
 */
package app.messages.response;

import app.member.model.MessageUserDetails;

public class GroupMbnInfo extends MessageUserDetails {

}
