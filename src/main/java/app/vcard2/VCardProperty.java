/*
 * Constant names are written verbatim as vCard keywords, and the nested enums' names become type
 * parameters such as TEL;WORK or EMAIL;HOME.
 */
package app.vcard2;

public enum VCardProperty {

    VERSION,

    FN,

    N,

    NICKNAME,

    PHOTO,

    BDAY,

    ADR,

    TEL,

    EMAIL,

    TZ,

    TITLE,

    ROLE,

    LOGO,

    ORG,

    CATEGORIES,

    NOTE,

    REV,

    URL;

    public enum AddressType {
        WORK,
        HOME
    }

    public enum EmailType {
        WORK,
        HOME
    }

    public enum PhoneType {
        WORK,
        HOME,
        TEXT,
        VOICE
    }
}
