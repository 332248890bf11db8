/*
 * Sends contact and member operations to a server, turns the replies into model objects, and logs
 * each request and reply. Most methods follow one path: log the request, post
 * request.toJsonDefault() to request.getAction() through the ServerConnector singleton, parse the
 * body with a parser picked for that operation, and log the result in a finally block. Those
 * methods do not throw on failure. A missing body, a null parse or an exception gives back null,
 * or for some calls a blank model object. The avatar download and the avatar upload work
 * differently: they go through downloadBitmap and sendFile and catch no exceptions. The only
 * shared state is the lazily created singleton instance.
 */
package app.contact.events;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.request.AccountRequest;
import app.chat.request.AddContactsRequest;
import app.chat.request.AddStandardContactPhoneRequest;
import app.chat.request.ContactSyncRequest;
import app.chat.request.DeleteStandardContactAvatarRequest;
import app.chat.request.GetContactProfileRequest;
import app.chat.request.GetStandardContactProfileRequest;
import app.chat.request.ListContactsRequest;
import app.chat.request.ListMembersRequest;
import app.chat.request.ListStandardContactsRequest;
import app.chat.request.MemberDetailsRequest;
import app.chat.request.RemoveMembersRequest;
import app.chat.request.RemoveStandardContactRequest;
import app.chat.request.UpdateStandardContactAvatarRequest;
import app.chat.request.UpdateStandardContactProfileRequest;
import app.api.parser.SimpleResponseParser;
import app.contacts.json.ContactListJsonParser;
import app.contacts.json.ContactPhoneResponseParser;
import app.contacts.json.ContactsResponseParser;
import app.contacts.json.MemberParser;
import app.contacts.json.MembersParser;
import app.contacts.json.ProfileParser;
import app.contacts.json.ProfileResponseParser;
import app.contacts.json.StandardContactsResponseParser;
import app.contacts.model.ContactPhoneModel;
import app.contacts.model.ResultWrapper;
import app.contacts.model.ProfileModel;
import app.contacts.model.StandardContactsModel;
import app.member.model.AttachmentResponse;
import app.member.model.BaseResponse;
import app.member.model.ContactListResponse;
import app.member.model.MembersResponse;
import app.member.model.ProfileData;
import app.member.model.StandardContactsResponse;
import app.member.model.UserProfile;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ContactService {
    /**
     * Every Logger call in the class passes this value as its tag.
     */
    private static final String LOG_TAG = "b";

    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * class keeps no per-call state, so all callers share one object.
     */
    public static ContactService getInstance() {
        if (ContactService.instance == null) {
            ContactService.instance = new ContactService();
        }
        return ContactService.instance;
    }

    /**
     * Stays null until getInstance first runs.
     */
    private static ContactService instance;

   /**
    * Posts the add-contacts JSON and parses the reply with SimpleResponseParser. Returns the
    * parsed BaseResponse, or null when there is no body, the parser returns null, or anything in
    * the try block throws.
    */
   @Nullable
   public BaseResponse addContacts(AddContactsRequest request) {
        String url = request.getAction();

        Logger.logRequest(LOG_TAG, LogSection.Network, "AddContacts", HttpMethod.POST, request);

        BaseResponse response = null;
        try {
            String responseBody = ServerConnector.getInstance().
                    getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            // A null body is treated as no response. At this point response is still null, so this
            // return yields null, and the finally block still logs that null.
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "addContacts: Unable to get response from server");
                return response;
            }
            SimpleResponseParser jsonParser = new SimpleResponseParser();
            response = jsonParser.parse(responseBody);
            // The parsed object is returned only after the finally block has logged it.
            if (response != null) return response;
            else Logger.logError(LOG_TAG, LogSection.Network, "addContacts: BaseResponseParser return null");
        } catch (Exception e) {
            // Exceptions from the network call or from parsing are logged and swallowed here, and
            // the method falls through to return null. Because the assignment never completed, the
            // finally block records a null response.
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "addContacts", e);
        } finally {
            // Runs on every exit path, including the early null-body return, so each call leaves
            // exactly one response log entry.
            Logger.logResponse(LOG_TAG, LogSection.Network,"AddContacts", request.getAction(), response);
        }
        return null;
    }

    /**
     * Has the same post-parse-log shape as addContacts, but parses into a
     * StandardContactsResponse. Request logging depends on isImported: a normal request gets the
     * full logRequest entry, while an imported one gets only a debug line holding a shortened
     * body.
     */
    @Nullable
    public StandardContactsResponse addStandardContact(ContactSyncRequest request) {
        String url = request.getAction();

        // The logged body comes from request.toJson(true), but the body actually sent below comes
        // from toJsonDefault(). The two are built by separate calls.
        if (!request.isImported())
            Logger.logRequest(LOG_TAG, LogSection.Network, "AddStandardContact", HttpMethod.POST, request);
        else {
            // Only the first 120 characters of the body are logged
            JSONObject json = request.toJson(true);
            // A null JSON object is logged as the text "NULL", so the substring call below always
            // has a string to work on.
            String body = json != null ? json.toString() : "NULL";
            // Math.min keeps the end index within bounds. A 500-character body logs characters 0
            // to 119, while a 40-character body is logged whole instead of throwing
            // StringIndexOutOfBoundsException.
            Logger.logDebug(LOG_TAG, LogSection.Network, "AddStandardContact Paged.Body(TRUNCATED)=" +
                    body.substring(0, Math.min(body.length(), 120)));
        }

        StandardContactsResponse response = null;
        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "addStandardContacts: Unable to get response from server");
                return response;
            }
            // The parser returns a StandardContactsResponse, or null, which the method turns into
            // a null return after logging.
            StandardContactsResponseParser jsonParser = new StandardContactsResponseParser();
            response = jsonParser.parse(responseBody);
            if (response != null) return response;
            else
                Logger.logError(LOG_TAG, LogSection.Network, "addStandardContacts: AddStandardContactResponseHandler return null");
        } catch (Exception e) {
            // Swallowed like the other calls, so the caller gets null and never sees the
            // exception.
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "addStandardContacts", e);
        } finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "AddStandardContact", request.getAction(), response);
        }
        return null;
    }

    /**
     * Posts a new phone entry for a standard contact and parses the reply into a ContactPhoneModel
     * with ContactPhoneResponseParser. Returns null on a missing body, a null parse or an
     * exception.
     */
    @Nullable
    public ContactPhoneModel addStandardContactPhone(AddStandardContactPhoneRequest request) {
        String url = request.getAction();
        Logger.logRequest(LOG_TAG, LogSection.Network, "AddStandardContactPhone", HttpMethod.POST, request);

        ContactPhoneModel response = null;
        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "AddStandardContactPhone: Unable to get response from server");
                return response;
            }
            ContactPhoneResponseParser jsonParser = new ContactPhoneResponseParser();
            response = jsonParser.parse(responseBody);
            // The non-null model is logged by the finally block before it is returned.
            if (response != null) return  response;
            else
                Logger.logError(LOG_TAG, LogSection.Network, "AddStandardContactPhone: AddStandardContactResponseHandler return null");
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "AddStandardContactPhone", e);
        } finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "AddStandardContactPhone", request.getAction(), response);
        }
        return null;
    }

    /**
     * Removes a standard contact's avatar by posting the request JSON; the request is sent with
     * POST, not an HTTP DELETE. The reply is parsed with SimpleResponseParser, and the method
     * returns null on any failure.
     */
    @Nullable
    public BaseResponse deleteStandardContactAvatar(DeleteStandardContactAvatarRequest request) {
        String url = request.getAction();

        Logger.logRequest(LOG_TAG, LogSection.Network, "DeleteStandardContactAvatar", HttpMethod.POST, request);

        BaseResponse response = null;
        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "deleteStandardContactAvatar: Unable to get response from server");
                return response;
            }
            SimpleResponseParser jsonParser = new SimpleResponseParser();
            response = jsonParser.parse(responseBody);
            if (response != null) return response;
            else
                Logger.logError(LOG_TAG, LogSection.Network, "deleteStandardContactAvatar: BaseResponseHandler return null");
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "deleteStandardContactAvatar", e);
        } finally {
            // Logs whatever response holds, so it logs null for each failure path.
            Logger.logResponse(LOG_TAG, LogSection.Network, "DeleteStandardContactAvatar", request.getAction(), response);
        }
        return null;
    }

    /**
     * Never returns null: every outcome is reported through a new ResultWrapper with a success
     * flag and, on failure, an error message. The download URL is request.toString(), not
     * getAction(). The name from getName is used only to check that a file extension is present.
     */
    @NonNull
    public ResultWrapper getContactAvatar(AccountRequest request) {
        ResultWrapper wrapper = new ResultWrapper();

        String url = request.toString();

        Logger.logRequest(LOG_TAG, LogSection.Network, "Get Contact Avatar", HttpMethod.GET, request);
        // thumbURL is read from getName and checked before anything is downloaded.
        final String thumbURL = request.getName();
        // Both null and "" fail at this point with the same message and never reach the extension
        // check.
        if (thumbURL == null || thumbURL.length() <= 0) {
            wrapper.setSuccess(false);
            wrapper.setErrorMessage("Empty thumbnail provided");
            return wrapper;
        }
        // FilenameUtils.getExtension returns the text after the last dot of the file name. For
        // "img/photo.png" that is "png", and for "img/photo" it is "".
        final String extension = FilenameUtils.getExtension(thumbURL);
        // An empty extension stops the call before any network access.
        if (extension.equals("")) {
            wrapper.setSuccess(false);
            wrapper.setErrorMessage("Invalid thumbnail extension");
            return wrapper;
        }
        // Starts at -1 and is handed to downloadBitmap so that call can set it. Whatever value it
        // holds afterwards is stored in the wrapper, and it stays -1 if nothing changed it.
        AtomicInteger index = new AtomicInteger(-1);
        Bitmap bitmap = ServerConnector.getInstance().downloadBitmap(url, null, index);
        // The index is copied into the wrapper before the null check, so failed downloads report
        // it too.
        wrapper.setIndex(index.get());
        // A null bitmap is the only download failure this method can see. Because there is no try
        // block here, any exception thrown by downloadBitmap reaches the caller.
        if (bitmap == null) {
            Logger.logError(LOG_TAG, LogSection.Network, "getContactAvatar: Bitmap is null");
            wrapper.setSuccess(false);
            wrapper.setErrorMessage("Bitmap is null");
            return wrapper;
        }
        // On success the wrapper carries the bitmap and success=true, and no response log entry is
        // written for this call.
        wrapper.setAvatar(bitmap);
        wrapper.setSuccess(true);
        return wrapper;
    }


    /**
     * Never returns null: it starts with a blank ProfileData and replaces it only when
     * MemberParser returns a non-null object. A missing body or a null parse returns the blank
     * object without an error message, so only an exception puts a message into it.
     */
    @NonNull
    public ProfileData getMemberDetails(MemberDetailsRequest request) {
        ProfileData result = new ProfileData();
        String url = request.getAction();

        Logger.logRequest(LOG_TAG, LogSection.Network, "GetMemberDetails", HttpMethod.POST, request);

        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "getMemberDetails: No response from server");
                // This returns the blank default. The finally block logs that blank default as the
                // response.
                return result;
            }
            MemberParser jsonParser = new MemberParser();
            ProfileData parsed = jsonParser.parse(responseBody);
            if (parsed == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "getMemberDetails: MemberDetailsResponseParser return null");
                return result;
            }
            // This is the last statement in the try block, so any exception happens before it
            // runs, and the catch block writes onto the blank default, never onto a parsed object.
            result = parsed;
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "getMemberDetails", e);
            // e.toString() gives the exception class plus its message, and callers can read it
            // back as the failure reason.
            result.setErrorMessage(e.toString());
        } finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "GetMemberDetails", request.getAction(), result);
        }
        return result;
    }

    /**
     * Fetches one page of contacts; the page index and size come from the request and are passed
     * to the paged log call. The reply is parsed with ContactsResponseParser, and the method
     * returns null on any failure.
     */
    @Nullable
    public ContactListResponse listContacts(ListContactsRequest request) {
        String url = request.getAction();

        Logger.logPagedRequest(LOG_TAG, LogSection.Network, "ListContacts", HttpMethod.POST, request,
                request.getPageIndex(), request.getPageSize());
        ContactListResponse result = null;
        try {
            String responseBody = ServerConnector.getInstance().getResponseFromServer(url,
                    request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "getContactList: Unable to get response from server");
                return result;
            }
            ContactsResponseParser jsonParser = new ContactsResponseParser();

            result = jsonParser.parse(responseBody);
            // A parsed response is returned as it is, even if it holds no contacts.
            if (result != null) return result;
            else
                Logger.logError(LOG_TAG, LogSection.Network, "getContactList: ContactListResponseParser return null");
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "getContactList", e);
        } finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "ListContacts", request.getAction(), result);
        }
        return null;
    }


    /**
     * Behaves like getMemberDetails but uses a ProfileModel and ProfileResponseParser. The result
     * is never null, and only an exception sets an error message on the blank default.
     */
    public @NonNull
    ProfileModel getContactProfile(GetContactProfileRequest request) {
        ProfileModel result = new ProfileModel();
        String url = request.getAction();

        Logger.logRequest(LOG_TAG, LogSection.Network, "GetContactProfile", HttpMethod.POST, request);

        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "getContactProfile: No response from server");
                return result;
            }
            ProfileResponseParser jsonParser = new ProfileResponseParser();
            ProfileModel parsed = jsonParser.parse(responseBody);
            if (parsed == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "getContactProfile: ContactProfileResponseParser return null");
                return result;
            }
            result = parsed;
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "getContactProfile", e);
            // The message is written onto the blank ProfileModel created at the start, because
            // result is only reassigned after a successful parse.
            result.setErrorMessage(e.toString());
        } finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "GetContactProfile", request.getAction(), result);
        }
        return result;
    }


    /**
     * Follows the same non-null, blank-default pattern with UserProfile and ProfileParser. Its
     * error paths call Logger.error and Logger.errorWithException, which take no LogSection. The
     * request and response entries still use the Network section.
     */
    @NonNull
    public UserProfile getStandardContactProfile(GetStandardContactProfileRequest request) {
        UserProfile result = new UserProfile();
        String url = request.getAction();

        Logger.logRequest(LOG_TAG, LogSection.Network, "GetStandardContactProfile", HttpMethod.POST, request);

        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                // Logged without a LogSection, unlike the failures in the other methods.
                Logger.error(LOG_TAG, "getContactProfileStandard: No response from server");
                return result;
            }
            ProfileParser jsonParser = new ProfileParser();
            UserProfile parsed = jsonParser.parse(responseBody);
            if (parsed == null) {
                Logger.error(LOG_TAG, "getContactProfileStandard: ContactProfileResponseParser return null");
                return result;
            }
            result = parsed;
        } catch (Exception e) {
            Logger.errorWithException(LOG_TAG, "getContactProfileStandard", e);
            result.setErrorMessage(e.toString());
        } finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "GetStandardContactProfile", request.getAction(), result);
        }
        return result;
    }


    /**
     * Fetches one page of members with MembersParser. Unlike the other list call, a missing body
     * or a null parse returns a new empty MembersResponse; only an exception leads to a null
     * return.
     */
    @Nullable
    public MembersResponse listMembers(ListMembersRequest request) {
        MembersResponse result = null;
        String url = request.getAction();

        // 64 is used only as the page size shown in the log entry. The page size the request
        // itself carries is never read here.
        final int pageSize = 64; // page size is hardcoded for logging

        Logger.logPagedRequest(LOG_TAG, LogSection.Network, "ListMembers", HttpMethod.POST, request,
                request.getPageIndex(), pageSize);

        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "getMemberList: Unable to get response from server");
                // The empty object is stored in result before returning, so the finally block logs
                // it instead of null.
                result = new MembersResponse();
                return result;
            }
            MembersParser jsonParser = new MembersParser();
            result = jsonParser.parse(responseBody);
            if (result != null) return result;
            else {
                Logger.logError(LOG_TAG, LogSection.Network, "getMemberList: MemberListResponseParser return null");
                // Same handling as the null-body case: the caller gets an empty, non-null
                // MembersResponse.
                result = new MembersResponse();
                return result;
            }
        } catch (Exception e) {
            // This is the one path that reaches the final return null. Here result is either still
            // null or whatever was assigned before the throw.
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "getMemberList", e);
        } finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "ListMembers", request.getAction(), result);
        }
        return null;
    }



    /**
     * Fetches one page of standard contacts and parses it with ContactListJsonParser into a
     * StandardContactsModel. The page index and size are taken from the request for the log, and
     * the method returns null on any failure.
     */
    public @Nullable
    StandardContactsModel listStandardContacts(ListStandardContactsRequest request) {
        String url = request.getAction();

        Logger.logPagedRequest(LOG_TAG, LogSection.Network, "ListStandardContacts", HttpMethod.POST, request,
                request.getPageIndex(), request.getPageSize());

        StandardContactsModel result = null;
        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "getStandardContactList: Unable to get response from server");
                return result;
            }
            ContactListJsonParser jsonParser = new ContactListJsonParser();
            result = jsonParser.parse(responseBody);
            // A non-null model is returned after the finally block logs it.
            if (result != null) return result;
            else Logger.logError(LOG_TAG, LogSection.Network, "getStandardContactList: ContactListResponseParser return null");
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "getStandardContactList", e);
        } finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "ListStandardContacts", request.getAction(), result);
        }
        return null;
    }

    /**
     * Takes a RemoveMembersRequest, posts its JSON and parses the reply with SimpleResponseParser.
     * Returns null on a missing body, a null parse or an exception.
     */
    @Nullable
    public BaseResponse removeContacts(RemoveMembersRequest request) {
        BaseResponse result = null;
        String url = request.getAction();

        Logger.logRequest(LOG_TAG, LogSection.Network, "RemoveContacts", HttpMethod.POST, request);

        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "removeContact: Unable to get response from server");
                return result;
            }
            SimpleResponseParser jsonParser = new SimpleResponseParser();
            result = jsonParser.parse(responseBody);
            if (result != null) return result;
            else
                Logger.logError(LOG_TAG, LogSection.Network, "removeContact: BaseResponseParser return null");
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "removeContact", e);
        } finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "RemoveContacts", request.getAction(), result);
        }
        return null;
    }


    /**
     * Posts the standard-contact removal and parses the reply into a BaseResponse. Returns null on
     * every failure path, and each of those paths is logged and swallowed.
     */
    @Nullable
    public BaseResponse removeStandardContact(RemoveStandardContactRequest request) {
        String url = request.getAction();

        Logger.logRequest(LOG_TAG, LogSection.Network, "RemoveStandardContact", HttpMethod.POST, request);

        BaseResponse response = null;
        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "removeStandardContact: Unable to get response from server");
                return response;
            }
            SimpleResponseParser jsonParser = new SimpleResponseParser();
            response = jsonParser.parse(responseBody);
            if (response != null) return response;
            else
                Logger.logError(LOG_TAG, LogSection.Network, "removeStandardContact: BaseResponseHandler return null");
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "removeStandardContact", e);
        } finally {
            Logger.logResponse(LOG_TAG, LogSection.Network, "RemoveStandardContact", request.getAction(), response);
        }
        return null;
    }

     /**
      * Uploads the avatar file together with the request JSON through sendFile, not through
      * getResponseFromServer. There is no try block, so exceptions from building the JSON, sending
      * or parsing reach the caller.
      */
     public @Nullable
     AttachmentResponse updateStandardContactAvatar(UpdateStandardContactAvatarRequest request) {
        final String url = request.getAction();
        // The file is read before the JSON check, but it is used only if that check passes.
        final File file = request.getAvatarFile();

        Logger.logRequest(LOG_TAG, LogSection.Network, "UpdateStandardContactAvatar", HttpMethod.POST, request);

        final JSONObject jsonBody = request.toJsonDefault();
        // A null JSON body stops the call before any upload. It is logged as a warning, and no
        // response log entry is written.
        if (jsonBody == null) {
            Logger.logWarning(LOG_TAG, LogSection.Network, "File Body is null");
            return null;
        }

        // isAvatarUpdated is passed to sendFile along with the file and JSON. This method does not
        // itself decide whether the file is sent.
        final String response = ServerConnector.getInstance().sendFile(url, file, jsonBody, request.isAvatarUpdated());
        // The raw string from sendFile goes straight to parseFromJson. This method adds no check
        // of its own, so whatever the parser produces is logged and returned.
        final  AttachmentResponse resp = AttachmentResponse.parseFromJson(response);

        Logger.logResponse(LOG_TAG, LogSection.Network, "UpdateStandardContactAvatar", request.getAction(), resp);
        return resp;
    }


    /**
     * Posts the profile changes for a standard contact and parses the reply with
     * SimpleResponseParser. Returns the BaseResponse, or null when there is no body, the parse
     * returns null, or an exception is caught.
     */
    @Nullable
    public BaseResponse updateStandardContactProfile(UpdateStandardContactProfileRequest request) {
        String url = request.getAction();

        Logger.logRequest(LOG_TAG, LogSection.Network, "UpdateStandardContactProfile", HttpMethod.POST, request);

        BaseResponse response = null;
        try {
            String responseBody = ServerConnector.getInstance()
                    .getResponseFromServer(url, request.toJsonDefault(), HttpMethod.POST.name());
            if (responseBody == null) {
                Logger.logError(LOG_TAG, LogSection.Network, "updateStandardContactProfile: Unable to get response from server");
                return response;
            }
            SimpleResponseParser jsonParser = new SimpleResponseParser();
            response = jsonParser.parse(responseBody);
            if (response != null) return response;
            else
                Logger.logError(LOG_TAG, LogSection.Network, "updateStandardContactProfile: BaseResponseHandler return null");
        } catch (Exception e) {
            Logger.logErrorWithException(LOG_TAG, LogSection.Network, "updateStandardContactProfile", e);
        } finally {
            // The last method's finally block also runs on every exit, so it logs null for each
            // failure and the parsed response on success.
            Logger.logResponse(LOG_TAG, LogSection.Network, "UpdateStandardContactProfile", request.getAction(), response);
        }
        return null;
    }
}
