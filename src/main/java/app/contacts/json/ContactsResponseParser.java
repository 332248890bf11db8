/*
 * Turns a JSON contact-list reply into a ContactListResponse using Android's streaming JsonReader.
 * parse wraps the string in a reader and hands it to readResponse, which walks the top-level
 * object and passes the "Contacts" value to readPage. readPage fills the paging fields and passes
 * "Items" to readItems, which builds one ContactInfo per array element and hands nested lists to
 * helpers inherited from ContactDetailsParser. At every level keys match regardless of case, a
 * JSON null becomes a default value, and unknown keys are skipped.
 */
package app.contacts.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model.PagedList;
import app.contacts.model2.LogSection;
import app.contacts.model3.ContactInfo;
import app.log.Logger;
import app.member.model.ContactListResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class ContactsResponseParser extends ContactDetailsParser implements ResponseParser<ContactListResponse> {

  private static final String TAG = "d";

  /**
   * Fills the PagedList the response already holds instead of creating a new one, so the object
   * returned is the same one the caller then sets back on the response. An IOException is logged
   * and the partly filled page is still returned.
   */
  private PagedList readPage(JsonReader reader, ContactListResponse contactListResponse) {
    PagedList contacts = contactListResponse.getContacts();
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        boolean isNull = false;
        // A null is consumed here, before the key is matched, so no branch may read again when
        // isNull is true; that is why the fallback skips only non-null values, since skipping
        // after nextNull would swallow the following name or the closing brace.
        if (reader.peek() == JsonToken.NULL) {
          isNull = true;
          reader.nextNull();
        }
        if (name.equalsIgnoreCase("Items")) {
          if (!isNull) contacts.setItems(readItems(reader, contacts));
        } else if (name.equalsIgnoreCase("TotalRecords")) {
          // Null paging numbers become -1, e.g. "TotalRecords": null gives -1, while a null
          // "IsLastPage" short-circuits to false without reading.
          contacts.setTotalRecords(isNull ? -1 : reader.nextInt());
        } else if (name.equalsIgnoreCase("TotalPages")) {
          contacts.setTotalPages(isNull ? -1 : reader.nextInt());
        } else if (name.equalsIgnoreCase("PageSize")) {
          contacts.setPageSize(isNull ? -1 : reader.nextInt());
        } else if (name.equalsIgnoreCase("PageIndex")) {
          contacts.setPageIndex(isNull ? -1 : reader.nextInt());
        } else if (name.equalsIgnoreCase("IsLastPage")) {
          contacts.setLastPage(!isNull && reader.nextBoolean());
        } else {
          if (!isNull) reader.skipValue();
        }
      }
      reader.endObject();
    } catch (IOException e) {
      Logger.logError(TAG, LogSection.Network, e.getMessage());
    }
    return contacts;
  }

  /**
   * Appends each parsed contact to the list returned by getItems and returns that same list, so
   * entries already in it stay ahead of the new ones. Every array element must be an object, and a
   * key missing from an element simply leaves that ContactInfo setter uncalled.
   */
  private ArrayList<ContactInfo> readItems(JsonReader reader, PagedList contactListResponse) {
    ArrayList<ContactInfo> contacts = contactListResponse.getItems();
    try {
      reader.beginArray();
      while (reader.hasNext()) {
        reader.beginObject();
        ContactInfo contact = new ContactInfo();
        while (reader.hasNext()) {
          String name = reader.nextName();
          boolean isNull = false;
          if (reader.peek() == JsonToken.NULL) {
            isNull = true;
            reader.nextNull();
          }
          if (name.equalsIgnoreCase("Id")) {
            contact.setId(isNull ? -1 : reader.nextLong());
          } else if (name.equalsIgnoreCase("MemberId")) {
            // The member id is also written to the inherited contactId field, so after the loop
            // that field holds the id from the last element that had one, or -1 if it was null.
            this.contactId = isNull ? -1 : reader.nextLong();
            contact.setMemberId(this.contactId);
          } else if (name.equalsIgnoreCase("GlobalId")) {
            contact.setGlobalId(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("Type")) {
            contact.setType(isNull ? 0 : reader.nextInt());
          } else if (name.equalsIgnoreCase("CreatedTime")) {
            contact.setCreatedTimeString(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("FirstName")) {
            contact.setFirstName(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("LastName")) {
            contact.setLastName(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("Company")) {
            contact.setCompany(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("MiddleName")) {
            contact.setMiddleName(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("Title")) {
            contact.setTitle(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("Email")) {
            contact.setEmail(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("PhoneNumber")) {
            contact.setPhoneNumber(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("PhoneType")) {
            contact.setPhoneType(isNull ? -1 : reader.nextInt());
          } else if (name.equalsIgnoreCase("LocationId")) {
            contact.setLocationId(isNull ? -1 : reader.nextInt());
          } else if (name.equalsIgnoreCase("TimeZone")) {
            contact.setTimeZone(isNull ? -1 : reader.nextInt());
          } else if (name.equalsIgnoreCase("Thumbnail")) {
            contact.setThumbnail(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("IsDeleted")) {
            contact.setDeleted(!isNull && reader.nextBoolean());
          } else if (name.equalsIgnoreCase("IsHidden")) {
            contact.setHidden(!isNull && reader.nextBoolean());
          } else if (name.equalsIgnoreCase("DeletedTime")) {
            contact.setDeletedTime(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("LastUpdate")) {
            contact.setLastUpdate(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("ContactAddress")) {
            // The helper is called with the reader at the nested value, and the inherited emails
            // field is then stored as the contact's addresses; the same pattern pairs phones with
            // ContactPhone, addresses with ContactInternet and numbers with Mbns. A null value
            // leaves the contact's list unset.
            if (!isNull) {
              readEmails(reader);
              contact.setContactAddresses(emails);
            }
          } else if (name.equalsIgnoreCase("ContactPhone")) {
            if (!isNull) {
              readPhones(reader);
              contact.setPhones(phones);
            }
          } else if (name.equalsIgnoreCase("ContactInternet")) {
            if (!isNull) {
              readAddresses(reader);
              contact.setInternetContacts(addresses);
            }
          } else if (name.equalsIgnoreCase("Mbns")) {
            if (!isNull) {
              readNumbers(reader);
              contact.setMbns(numbers);
            }
          } else if (name.equalsIgnoreCase("PresenceStatus")) {
            contact.setPresenceStatus(isNull ? -1 : reader.nextInt());
          } else if (name.equalsIgnoreCase("LastSeen")) {
            contact.setLastSeen(isNull ? "" : reader.nextString());
          } else if (name.equalsIgnoreCase("StatusMessage")) {
            // The StatusMessage value is stored through setNickname.
            contact.setNickname(isNull ? "" : reader.nextString());
          } else {
            if (!isNull) reader.skipValue();
          }
        }
        // The contact is added before endObject, so it is already in the list if endObject throws.
        contacts.add(contact);
        reader.endObject();
      }
      reader.endArray();
    } catch (IOException e) {
      Logger.logError(TAG, LogSection.Network, e.getMessage());
    }
    return contacts;
  }

  /**
   * Builds a fresh response; a null "Contacts" leaves its contacts as ContactListResponse created
   * them. Null strings become "" and a null "Success" becomes false. An IOException is logged and
   * the partial response is returned, so a malformed body can still produce a non-null result.
   */
  private ContactListResponse readResponse(JsonReader reader) {
    ContactListResponse contactListResponse = new ContactListResponse();
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        boolean isNull = false;
        if (reader.peek() == JsonToken.NULL) {
          isNull = true;
          reader.nextNull();
        }
        if (name.equalsIgnoreCase("Contacts")) {
          if (!isNull) contactListResponse.setContacts(readPage(reader, contactListResponse));
        } else if (name.equalsIgnoreCase("Success")) {
          contactListResponse.setSuccess(!isNull && reader.nextBoolean());
        } else if (name.equalsIgnoreCase("TimeStamp")) {
          contactListResponse.setTimeStamp(isNull ? "" : reader.nextString());
        } else if (name.equalsIgnoreCase("ErrorCode")) {
          contactListResponse.setErrorCode(isNull ? "" : reader.nextString());
        } else if (name.equalsIgnoreCase("ErrorMessage")) {
          contactListResponse.setErrorMessage(isNull ? "" : reader.nextString());
        } else {
          if (!isNull) reader.skipValue();
        }
      }
      reader.endObject();
    } catch (IOException e) {
      Logger.logError(TAG, LogSection.Network, e.getMessage());
    }
    return contactListResponse;
  }

  /**
   * Returns null only when an exception escapes readResponse, such as the runtime exceptions
   * JsonReader raises on a token of the wrong type; IOExceptions are already caught and logged in
   * the reading methods.
   */
  @Nullable
  @Override
  public ContactListResponse parse(@NonNull String response) {
    ContactListResponse result;
    try {
      StringReader stringReader = new StringReader(response);
      JsonReader jsonReader = new JsonReader(stringReader);
      result = readResponse(jsonReader);
    } catch (Exception e) {
      result = null;
      Logger.logErrorWithException(TAG, LogSection.Network, e.getMessage(), e);
    }
    return result;
  }

}
