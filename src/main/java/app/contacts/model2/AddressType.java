/*
 * The two address categories, WORK and OFFICE, that Address2 stores as its type.
 */
package app.contacts.model2;

public enum AddressType {
    WORK,
    OFFICE
}
