/*
 * Maps vCard version strings to constants, defaulting to 2.1.
 */
package app.vcard2;

public enum VCardVersion {
    vCard21("2.1"),
    vCard30("3.0"),
    vCard40("4.0");

    private String value;

    VCardVersion(String value) {
        this.value = value;
    }

    /**
     * Needs an exact match, so "3.0 " with a trailing space yields vCard21; a null value throws
     * NullPointerException.
     */
    public static VCardVersion fromString(String value) {
        switch (value) {
            case "4.0":
                return vCard40;
            case "3.0":
                return vCard30;
            case "2.1":
                return vCard21;
            default:
                return vCard21;
        }
    }

    public String getValue() {
        return value;
    }
}
