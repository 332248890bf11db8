/*
 * Lists three routing modes, each known by its name and ordinal.
 */
package app.contacts.model3;

public enum RoutingMode {
	NORMAL,
	SIM_CALLING,
	INTERNAL_ROUTING
}
