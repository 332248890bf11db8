/*
 * Four service kinds; MbnInfo2 maps its stored primary type here by ordinal, so order matters.
 */
package app.contacts.model3;

public enum ServiceType {
	Voice,
	Messaging,
	VoiceAndMessaging,
	None
}
