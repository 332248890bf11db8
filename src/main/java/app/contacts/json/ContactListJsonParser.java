/*
 * Parses a JSON contact-list response text into a StandardContactsModel by reading it as a stream
 * rather than as a tree. parse wraps the text in a JsonReader and passes it to
 * readContactListResponse, which reads the top-level object and hands the "Contacts" object to
 * readContactListPage, which in turn hands the "Items" array to readContacts. The page and the
 * item list are not created here: each level fills the objects the model already holds, obtained
 * through getContacts() and getItems(). Keys match case-insensitively, unknown keys are skipped,
 * and a JSON null stores a fixed default in place of a value.
 */
package app.contacts.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model.PagedList;
import app.contacts.model.StandardContactsModel;
import app.contacts.model3.ContactInfo;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Has no fields of its own besides TAG, so each parse call builds its result from its input alone.
 */
public class ContactListJsonParser extends ContactDetailsParser implements ResponseParser<StandardContactsModel> {

    private static final String TAG = ContactListJsonParser.class.getSimpleName();

    /**
     * Reads the top-level object key by key into a new model, so the order of keys in the input
     * does not matter. On an IOException, such as malformed or truncated JSON, the error is logged
     * and the model filled so far is returned. Other exceptions, such as an IllegalStateException
     * for a token of the wrong type, are not caught here and reach parse.
     */
    private StandardContactsModel readContactListResponse(JsonReader reader) {
        StandardContactsModel response = new StandardContactsModel();
        String displayErrorMessage;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Three states: null means the value is still unread, and true means a JSON null
                // was already consumed by nextNull. After a null, the branches below must not read
                // a value again, or they would consume the next key instead.
                Boolean isNULL = null;
                if (reader.peek() == JsonToken.NULL) {
                    isNULL = true;
                    reader.nextNull();
                }
                // equalsIgnoreCase lets "contacts" or "CONTACTS" match as well. When Contacts is
                // null, nothing is set and the model keeps whatever getContacts() already returns.
                if (name.equalsIgnoreCase("Contacts")) {
                    if (isNULL == null || !isNULL) {
                        PagedList list = readContactListPage(reader, response);
                        response.setContacts(list);
                    }
                } else if (name.equalsIgnoreCase("Success")) {
                    // A null Success is stored as false without reading another token, e.g.
                    // {"Success": null} gives setSuccess(false).
                    boolean success = isNULL != null && isNULL ? false : reader.nextBoolean();
                    response.setSuccess(success);
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    // Here and in the two branches below, a null string becomes "", so callers see
                    // an empty TimeStamp, ErrorCode or ErrorMessage rather than null.
                    String timestamp = isNULL != null && isNULL ? "" : reader.nextString();
                    response.setTimeStamp(timestamp);
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    String errorCode = isNULL != null && isNULL ? "" : reader.nextString();
                    response.setErrorCode(errorCode);
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
                    displayErrorMessage = isNULL != null && isNULL ? "" : reader.nextString();
                    response.setErrorMessage(displayErrorMessage);
                } else if (isNULL == null || !isNULL) {
                    // a null value has already been consumed above
                    reader.skipValue();
                }

            }
            // endObject needs every value of the object to have been consumed, which the skip
            // branch ensures for unknown keys.
            reader.endObject();
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
        }
        // Never null; after a read error this is the partly filled model.
        return response;
    }

    /**
     * Fills the page object already held by baseModel and returns that same object, so the
     * caller's setContacts stores it back. A null numeric value becomes -1 and a null IsLastPage
     * becomes false.
     */
    private PagedList readContactListPage(JsonReader reader, StandardContactsModel baseModel) {
        PagedList page = baseModel.getContacts();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                Boolean isNULL = null;
                if (reader.peek() == JsonToken.NULL) {
                    isNULL = true;
                    reader.nextNull();
                }
                if (name.equalsIgnoreCase("Items")) {
                    if (isNULL == null || !isNULL) {
                        ArrayList<ContactInfo> contacts = readContacts(reader, page);
                        page.setItems(contacts);
                    }
                } else if (name.equalsIgnoreCase("TotalRecords")) {
                    // Example: {"TotalRecords": null, "TotalPages": 3} gives totalRecords -1 and
                    // totalPages 3. A key that is missing entirely leaves the page's existing
                    // value untouched.
                    int totalRecords = isNULL != null && isNULL ? -1 : reader.nextInt();
                    page.setTotalRecords(totalRecords);
                } else if (name.equalsIgnoreCase("TotalPages")) {
                    int totalPages = isNULL != null && isNULL ? -1 : reader.nextInt();
                    page.setTotalPages(totalPages);
                } else if (name.equalsIgnoreCase("PageSize")) {
                    int pageSize = isNULL != null && isNULL ? -1 : reader.nextInt();
                    page.setPageSize(pageSize);
                } else if (name.equalsIgnoreCase("PageIndex")) {
                    int pageIndex = isNULL != null && isNULL ? -1 : reader.nextInt();
                    page.setPageIndex(pageIndex);
                } else if (name.equalsIgnoreCase("IsLastPage")) {
                    boolean isLastPage = isNULL != null && isNULL ? false : reader.nextBoolean();
                    page.setLastPage(isLastPage);
                } else if (isNULL == null || !isNULL) {
                    // a null value has already been consumed above
                    reader.skipValue();
                }

            }
            reader.endObject();
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
        }
        return page;
    }

    /**
     * Each array element must be an object. Otherwise beginObject throws an IllegalStateException,
     * which passes through every reader up to parse, so parse returns null.
     */
    private ArrayList<ContactInfo> readContacts(JsonReader reader, PagedList page) {
        // Parsed contacts are appended to the list returned by page.getItems(), so
        // entries already in it stay in front.
        ArrayList<ContactInfo> contacts = page.getItems();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                // These defaults are set before reading. None of the keys read below sets them, so
                // every contact keeps an empty title, last seen and nickname, -1 member id,
                // location and presence, the Standard visibility type, and an empty mbns list.
                ContactInfo currentContact = new ContactInfo();
                currentContact.setTitle("");
                currentContact.setMemberId(-1L);
                currentContact.setType(ContactInfo.Visibility.Standard.ordinal());
                currentContact.setLocationId(-1);
                currentContact.setPresenceStatus(-1);
                currentContact.setLastSeen("");
                currentContact.setNickname("");
                currentContact.setMbns(new ArrayList<>());
                // Loops over the contact's keys, using the same consume-null-first pattern as the
                // outer readers.
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    Boolean isNULL = null;
                    if (reader.peek() == JsonToken.NULL) {
                        isNULL = true;
                        reader.nextNull();
                    }
                    if (name.equalsIgnoreCase("Id")) {
                        // A null Id becomes -1. When the key is missing, the setter is not called,
                        // so the id is whatever a new ContactInfo holds.
                        long id = isNULL != null && isNULL ? -1 : reader.nextLong();
                        currentContact.setId(id);
                    } else if (name.equalsIgnoreCase("CreatedTime")) {
                        String createdTime = isNULL != null && isNULL ? "" : reader.nextString();
                        currentContact.setCreatedTimeString(createdTime);
                    } else if (name.equalsIgnoreCase("FirstName")) {
                        String firstName = isNULL != null && isNULL ? "" : reader.nextString();
                        currentContact.setFirstName(firstName);
                    } else if (name.equalsIgnoreCase("LastName")) {
                        String lastName = isNULL != null && isNULL ? "" : reader.nextString();
                        currentContact.setLastName(lastName);
                    } else if (name.equalsIgnoreCase("Company")) {
                        String company = isNULL != null && isNULL ? "" : reader.nextString();
                        currentContact.setCompany(company);
                    } else if (name.equalsIgnoreCase("MiddleName")) {
                        String middleName = isNULL != null && isNULL ? "" : reader.nextString();
                        currentContact.setMiddleName(middleName);
                    } else if (name.equalsIgnoreCase("Email")) {
                        String email = isNULL != null && isNULL ? "" : reader.nextString();
                        currentContact.setEmail(email);
                    } else if (name.equalsIgnoreCase("PhoneNumber")) {
                        String phoneNumber = isNULL != null && isNULL ? "" : reader.nextString();
                        currentContact.setPhoneNumber(phoneNumber);
                    } else if (name.equalsIgnoreCase("PhoneType")) {
                        // A null PhoneType becomes -1, while null strings become "" and null
                        // booleans become false.
                        int phoneType = isNULL != null && isNULL ? -1 : reader.nextInt();
                        currentContact.setPhoneType(phoneType);
                    } else if (name.equalsIgnoreCase("Thumbnail")) {
                        String thumbNail = isNULL != null && isNULL ? "" : reader.nextString();
                        currentContact.setThumbnail(thumbNail);
                    } else if (name.equalsIgnoreCase("IsDeleted")) {
                        boolean isDeleted = isNULL != null && isNULL ? false : reader.nextBoolean();
                        currentContact.setDeleted(isDeleted);
                    } else if (name.equalsIgnoreCase("IsHidden")) {
                        boolean isHidden = isNULL != null && isNULL ? false : reader.nextBoolean();
                        currentContact.setHidden(isHidden);
                    } else if (name.equalsIgnoreCase("DeletedTime")) {
                        String deletedTime = isNULL != null && isNULL ? "" : reader.nextString();
                        currentContact.setDeletedTime(deletedTime);
                    } else if (name.equalsIgnoreCase("LastUpdate")) {
                        String lastUpdate = isNULL != null && isNULL ? "" : reader.nextString();
                        currentContact.setLastUpdate(lastUpdate);
                    } else if (isNULL == null || !isNULL) {
                        // Reached only for unrecognised keys with a non-null value, because an
                        // unrecognised null was already consumed by nextNull.
                        reader.skipValue();
                    }
                }
                // The contact is added before endObject, so it stays in the list even if endObject
                // then throws an IOException.
                contacts.add(currentContact);
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
        }
        return contacts;
    }

    /**
     * Returns null when an exception escapes the readers, e.g. an IllegalStateException from a
     * wrong token type. An IOException is caught lower down, so truncated input can instead yield
     * a partly filled model.
     */
    @Nullable
    @Override
    public StandardContactsModel parse(@NonNull String input) {
        StandardContactsModel response = null;
        try {
            StringReader inputStream = new StringReader(input);
            response = readContactListResponse(new JsonReader(inputStream));
        } catch (Exception ex) {
            Logger.errorWithException(TAG, ex.getMessage(), ex);
        }

        return response;
    }
}
