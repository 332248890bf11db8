/*
 * Reads JSON arrays of contact details (emails, addresses, numbers and phones) from an
 * android.util.JsonReader into lists held in protected fields for subclasses. Each read method
 * expects the reader to be at the start of an array, and it consumes everything through the
 * closing bracket. Every object loop follows one pattern. A JSON null is consumed first and mapped
 * to a per-field default, known names are matched case-insensitively, and unknown non-null values
 * are skipped. Numbers go through readNumberFields, which both the static parseNumbers and the
 * instance readNumbers use. Emails, addresses and phones are each parsed inline into constructor
 * arguments.
 */
package app.contacts.json;

import android.util.JsonReader;
import android.util.JsonToken;

import app.contacts.model3.InternetInfo;
import app.contacts.model3.MbnInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.PhoneInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base for parsers that fill contact detail lists. Each read method replaces its list with a fresh
 * one, so calling it twice keeps only the second array. contactId must be set before readNumbers,
 * because each number copies it as its member id. Nothing here sets contactId or the globalId
 * field.
 */
public abstract class ContactDetailsParser {

    /**
     * Holds -1 until a subclass assigns it; readNumbers copies the value it has at call time onto
     * every number it builds.
     */
    protected long contactId = -1L;
    protected String globalId = null;

    /**
     * No list is created at construction, so each of these fields stays null until its read method
     * runs or a subclass assigns it.
     */
    protected ArrayList<MbnInfo> emails;
    protected ArrayList<InternetInfo> addresses;
    protected ArrayList<MbnInfo2> numbers;
    protected ArrayList<PhoneInfo> phones;

    /**
     * Builds numbers the same way as readNumbers but returns the list instead of storing it, and
     * takes the member id as an argument so it needs no instance; an empty JSON array gives an
     * empty list, never null.
     */
    protected static ArrayList<MbnInfo2> parseNumbers(JsonReader reader, long contactId) throws IOException {
        ArrayList<MbnInfo2> numbers = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            MbnInfo2.Builder builder = MbnInfo2.builder();
            // The member id is set before the fields are read, and readNumberFields has no branch
            // for a MemberId key, so such a key in the JSON is skipped and cannot change this
            // value.
            builder.setMemberId(contactId);

            readNumberFields(reader, builder);

            MbnInfo2 mbn = builder.build();
            numbers.add(mbn);
        }
        reader.endArray();

        return numbers;
    }

    /**
     * Consumes exactly one JSON object and writes each recognised field into the builder, while
     * fields absent from the object keep whatever the builder already holds; for example
     * {"Id":7,"Mbn":null,"Extra":[1]} sets id 7, sets mbn to "" and skips the Extra array.
     */
    protected static void readNumberFields(JsonReader reader, MbnInfo2.Builder builder) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            boolean setToNull = false;

            // The null is consumed here, before the name is matched, so no branch below may read a
            // value when setToNull is true; that is why the last branch skips only non-null
            // values, since skipping after nextNull would run past the consumed null into the next
            // name or the end of the object.
            if (reader.peek() == JsonToken.NULL) {
                setToNull = true;
                reader.nextNull();
            }

            // Because matching ignores case, both "id" and "ID" land here, and if a name appears
            // twice in one object the later value wins.
            if (name.equalsIgnoreCase("Id")) {
                builder.setId((setToNull) ? -1 : reader.nextLong());
            } else if (name.equalsIgnoreCase("CreatedTime")) {
                builder.setCreatedTimeString((setToNull) ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("Type")) {
                builder.setType((setToNull) ? -1 : reader.nextInt());
            } else if (name.equalsIgnoreCase("MbnRouteType")) {
                // Null defaults differ by field: a null Type or CountryId gives -1, but a null
                // MbnRouteType or PrimaryType gives 0.
                builder.setRouteType((setToNull) ? 0 : reader.nextInt());
            } else if (name.equalsIgnoreCase("Mbn")) {
                builder.setMbn((setToNull) ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("CountryId")) {
                builder.setCountryId((setToNull) ? -1 : reader.nextInt());
            } else if (name.equalsIgnoreCase("CountryCode")) {
                builder.setCountryCode((setToNull) ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("Notes")) {
                builder.setNotes((setToNull) ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("IsPrimary")) {
                builder.setPrimary((setToNull) ? false : reader.nextBoolean());
            } else if (name.equalsIgnoreCase("PrimaryType")) {
                builder.setPrimaryType((setToNull) ? 0 : reader.nextInt());
            } else if (name.equalsIgnoreCase("IsDeleted")) {
                builder.setDeleted((setToNull) ? false : reader.nextBoolean());
            } else if (name.equalsIgnoreCase("DeletedTime")) {
                builder.setDeletedTimeString((setToNull) ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("OrganizationId")) {
                builder.setOrganizationId((setToNull) ? "" : reader.nextString());
            } else if (name.equalsIgnoreCase("VendorId")) {
                builder.setVendorId((setToNull) ? -1 : reader.nextInt());
            } else if (name.equalsIgnoreCase("IsDisabled")) {
                builder.setDisabled((setToNull) ? false : reader.nextBoolean());
            } else if (!setToNull) {
                reader.skipValue();
            }
        }

        reader.endObject();
    }

    /**
     * The new list is assigned before any parsing, so if the reader throws partway through, the
     * field keeps the emails finished so far rather than the earlier list.
     */
    protected void readEmails(JsonReader reader) throws IOException {
        emails = null;
        emails = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            // Values start afresh for each array element; a missing field gets its default value.
            // This local shadows the createdTime field, so reading emails never changes that field.
            String createdTime = null;
            // A null string becomes "" while a missing one stays null, so {"Value":null} gives
            // value "" but {} gives value null; for the numeric fields both cases give -1.
            String value = null;
            long id = -1L;
            long memberId = -1L;
            long standardContactId = -1L;
            int type = -1;
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean setToNull = false;

                if (reader.peek() == JsonToken.NULL) {
                    setToNull = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("Id")) {
                    id = (setToNull) ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("CreatedTime")) {
                    createdTime = (setToNull) ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("MemberId")) {
                    memberId = (setToNull) ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("StandardContactId")) {
                    standardContactId = (setToNull) ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("Value")) {
                    value = (setToNull) ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("Type")) {
                    type = (setToNull) ? -1 : reader.nextInt();
                } else if (!setToNull) {
                    reader.skipValue();
                }
            }

            // For example, [{"Id":1,"Type":2},{"Id":3}] gives a second email with id 3 and type -1,
            // because type is not carried over from the first element.
            MbnInfo email = new MbnInfo(id, createdTime, memberId, standardContactId, value, type);
            this.emails.add(email);

            // The email is added before endObject, so a failure while closing the object still
            // leaves that email in the list.
            reader.endObject();
        }

        reader.endArray();
    }

    protected void readAddresses(JsonReader reader) throws IOException {
        // This mirrors readEmails but builds InternetInfo entries.
        addresses = null;
        // As in readEmails, the list is in place before the array is opened, so a failure keeps
        // the addresses read so far.
        addresses = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            // Values start afresh for each array element; a missing field gets its default value.
            // The local createdTime shadows the field here too.
            String createdTime = null;
            String value = null;
            long id = -1L;
            long memberId = -1L;
            long standardContactId = -1L;
            int type = -1;
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean setToNull = false;

                if (reader.peek() == JsonToken.NULL) {
                    setToNull = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("Id")) {
                    id = (setToNull) ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("CreatedTime")) {
                    createdTime = (setToNull) ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("MemberId")) {
                    memberId = (setToNull) ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("StandardContactId")) {
                    standardContactId = (setToNull) ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("Value")) {
                    value = (setToNull) ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("Type")) {
                    type = (setToNull) ? -1 : reader.nextInt();
                } else if (!setToNull) {
                    reader.skipValue();
                }
            }

            InternetInfo address = new InternetInfo(id, createdTime, memberId, standardContactId, value, type);
            this.addresses.add(address);

            reader.endObject();
        }

        reader.endArray();
    }

    /**
     * Each element starts from a fresh builder, so no
     * field carries over from the previous number. The member id comes from the contactId field,
     * which is -1 unless set first.
     */
    protected void readNumbers(JsonReader reader) throws IOException {
        // The list is assigned before the array is opened, so a failure partway through keeps the
        // numbers built so far.
        numbers = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            MbnInfo2.Builder builder = MbnInfo2.builder();
            builder.setMemberId(contactId);

            readNumberFields(reader, builder);

            MbnInfo2 mbn = builder.build();
            this.numbers.add(mbn);
        }

        reader.endArray();
    }

    /**
     * This has the same shape as readEmails, except that the string comes from PhoneNumber rather
     * than Value, so a Value key in a phone object is skipped.
     */
    protected void readPhones(JsonReader reader) throws IOException {
        phones = null;
        phones = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            // Values start afresh for each array element; a missing field gets its default value.
            // The local createdTime shadows the field here too.
            String createdTime = null;
            String phoneNumber = null;
            long id = -1L;
            long memberId = -1L;
            long standardContactId = -1L;
            int type = -1;
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean setToNull = false;

                if (reader.peek() == JsonToken.NULL) {
                    setToNull = true;
                    reader.nextNull();
                }

                if (name.equalsIgnoreCase("Id")) {
                    id = (setToNull) ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("CreatedTime")) {
                    createdTime = (setToNull) ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("MemberId")) {
                    memberId = (setToNull) ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("StandardContactId")) {
                    standardContactId = (setToNull) ? -1 : reader.nextLong();
                } else if (name.equalsIgnoreCase("PhoneNumber")) {
                    phoneNumber = (setToNull) ? "" : reader.nextString();
                } else if (name.equalsIgnoreCase("Type")) {
                    type = (setToNull) ? -1 : reader.nextInt();
                } else if (!setToNull) {
                    reader.skipValue();
                }
            }

            // For example, [{"PhoneNumber":"1","CreatedTime":"t"},{"Id":5}] gives a second phone
            // with number null and created time null, not the first element's values.
            PhoneInfo phone = new PhoneInfo(id, createdTime, memberId, standardContactId, phoneNumber, type);
            this.phones.add(phone);

            reader.endObject();
        }

        reader.endArray();
    }
}
