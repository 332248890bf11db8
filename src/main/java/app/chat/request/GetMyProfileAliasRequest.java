/*
 * Sends the same GetMyProfile request as its parent, as a separate type.
 */
package app.chat.request;

public class GetMyProfileAliasRequest extends GetMyProfileRequest { }
