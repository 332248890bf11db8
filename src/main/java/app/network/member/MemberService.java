/*
 * Sends member requests through the shared ServerConnector and turns each server reply into a
 * model object with a matching parser. Most methods take the endpoint from the request's
 * getAction, post toJsonDefault as the body, and wrap the exchange in Logger.logRequest and
 * Logger.logResponse. Two result styles coexist. Some methods start from a fresh default object,
 * replace it with the parsed reply or put the exception text in it, and so never return null.
 * Others start from null, return early when the body is null, and have no catch, so exceptions
 * reach the caller. The avatar and logo methods instead check the file name, download a Bitmap and
 * report the outcome in an AvatarInfo.
 */
package app.network.member;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.api.parser.DeviceResponseParser;
import app.api.parser.PresenceResponseParser;
import app.api.parser.SimpleResponseParser;
import app.cache.bitmap.MediaFile;
import app.chat.request.ChangePresenceStatusRequest;
import app.chat.request.CustomRequest;
import app.chat.request.DeleteMemberAvatarRequest;
import app.chat.request.DeleteMemberDisclaimerTextRequest;
import app.chat.request.GetMemberDetailsRequest;
import app.chat.request.GetMyProfileRequest;
import app.chat.request.GetPresenceStatusRequest;
import app.chat.request.SetMbnAsPrimaryRequest;
import app.chat.request.UpdateMbnSimCallingRequest;
import app.chat.request.UpdateMemberAutomaticRepliesRequest;
import app.chat.request.UpdateMemberAvatarRequest;
import app.chat.request.UpdateMemberDisclaimerTextRequest;
import app.contacts.json.MemberParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.ApiResponse;
import app.member.MemberPresence;
import app.member.model.AccountSettings;
import app.member.model.AvatarInfo;
import app.member.model.BaseResponse;
import app.member.model.FileResponse;
import app.member.model.ProfileData;
import app.member.model.UserAccount;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;
import app.profile.parse.ProfileResponseParser;
import app.status.parse.StatusResponseParser;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class MemberService
{

    /**
     * Created by getInstance on its first call. Besides TAG it is the class's only state, so every
     * method works only on its own argument.
     */
    private static MemberService instance;
    /**
     * Tag for most Logger calls here; the debug lines in getPresenceStatus use
     * getClass().getSimpleName() instead.
     */
    private static final String TAG = MemberService.class.getSimpleName();

    public static MemberService getInstance()
    {
        // Creates the instance on the first call and hands back that same object on every later
        // call.
        if (instance == null) instance = new MemberService();
        return instance;
    }

    @Nullable
    public MemberPresence getPresenceStatus(GetPresenceStatusRequest getPresenceStatusRequest)
    {
        // Stays null unless the parser returns an object. Null therefore comes back for no reply,
        // a null parse or any exception, which @Nullable tells callers to expect.
        MemberPresence getPresenceStatusResponse = null;
        String serverEndPoint = getPresenceStatusRequest.getAction();
        // Log generic request
        Logger.logRequest(TAG, LogSection.Network, "GetPresenceStatus", HttpMethod.POST, getPresenceStatusRequest);
        try
        {
            // Any exception from building the body, the connector or the parser lands in the catch
            // below, which only logs it and leaves the result null.
            String responseFromServer = ServerConnector.getInstance().getResponseFromServer(serverEndPoint, getPresenceStatusRequest.toJsonDefault(), HttpMethod.POST.name());
            if (responseFromServer != null)
            {
                PresenceResponseParser getPresenceStatusResponseParser = new PresenceResponseParser();
                getPresenceStatusResponse = getPresenceStatusResponseParser.parse(responseFromServer);
                if (getPresenceStatusResponse == null)
                {
                    Logger.logDebug(getClass().getSimpleName(), LogSection.Network, "Presence Status ResponseParser return null");
                }
            }
            else
            {
                Logger.logDebug(getClass().getSimpleName(), LogSection.Network, "No response from server");
            }
        }
        catch (Exception e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, e.toString(), e);
        }
        finally
        {
            // Log generic response
            Logger.logResponse(TAG, LogSection.Network, "GetPresenceStatus", getPresenceStatusRequest.getAction(), getPresenceStatusResponse);
        }
        return getPresenceStatusResponse;
    }

    public BaseResponse deleteMemberDisclaimerText(DeleteMemberDisclaimerTextRequest disclaimerTextRequest)
    {
        // The local shares its name with the type; Java still resolves BaseResponse as the type in
        // declarations such as parsedResponse's. This default is returned as it is when no reply
        // arrives or parsing gives null, so the caller always gets an object and must inspect it
        // to detect failure.
        BaseResponse BaseResponse = new BaseResponse();
        String serverEndPoint = disclaimerTextRequest.getAction();
        // Log generic request
        Logger.logRequest(TAG, LogSection.Network, "DeleteMemberDisclaimerText", HttpMethod.POST, disclaimerTextRequest);
        try
        {
            String responseFromServer = ServerConnector.getInstance().getResponseFromServer(serverEndPoint, disclaimerTextRequest.toJsonDefault(), HttpMethod.POST.name());
            if (responseFromServer != null)
            {
                SimpleResponseParser BaseResponseParser = new SimpleResponseParser();
                BaseResponse parsedResponse = BaseResponseParser.parse(responseFromServer);
                if (parsedResponse == null)
                {
                    // The default response is returned when parsing fails
                    Logger.logError(TAG, LogSection.Network, "DeleteMemberDisclaimerText: BaseResponseParser return null");
                }
                else
                {
                    BaseResponse = parsedResponse;
                }
            }
            else
            {
                Logger.logError(TAG, LogSection.Network, "DeleteMemberDisclaimerText: No response from server");
            }
        }
        catch (Exception e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, "DeleteMemberDisclaimerText" + e.toString(), e);
            // Only the exception path records an error message. The no-reply and null-parse paths
            // leave the default unchanged apart from the error log.
            BaseResponse.setErrorMessage(e.toString());
        }
        finally
        {
            // Log generic response
            Logger.logResponse(TAG, LogSection.Network, "DeleteMemberDisclaimerText", disclaimerTextRequest.getAction(), BaseResponse);
        }
        return BaseResponse;
    }

    /**
     * Has no try/catch, unlike the default-object methods. An exception from the connector or
     * DeviceResponseParser goes straight to the caller and skips the response log.
     */
    public ApiResponse changePresenceStatus(ChangePresenceStatusRequest changePresenceStatusRequest)
    {
        ApiResponse apiResponse = null;
        String endPoint = changePresenceStatusRequest.getAction();
        JSONObject jsonBody = changePresenceStatusRequest.toJsonDefault();
        // Log generic request
        Logger.logRequest(TAG, LogSection.Network, "ChangePresenceStatus", HttpMethod.POST, changePresenceStatusRequest);
        // A null body ends the call after the request log but before any network work. It returns
        // null with no matching response log.
        if (jsonBody == null)
        {
            return null;
        }
        String responseFromServer = ServerConnector.getInstance().getResponseFromServer(endPoint, jsonBody, HttpMethod.POST.name());
        if (responseFromServer != null)
        {
            // apiResponse keeps its null start when the server sends nothing back.
            apiResponse = new DeviceResponseParser().parse(responseFromServer);
        }
        // Log generic response
        Logger.logResponse(TAG, LogSection.Network, "ChangePresenceStatus", changePresenceStatusRequest.getAction(), apiResponse);
        return apiResponse;
    }

    @Nullable
    public ApiResponse deleteMemberAvatar(DeleteMemberAvatarRequest deleteMemberAvatarRequest)
    {
        // Follows the same steps as changePresenceStatus. It returns null for a null body or a
        // missing reply, and exceptions pass through uncaught.
        ApiResponse api_response = null;
        String endPoint = deleteMemberAvatarRequest.getAction();
        JSONObject jsonBody = deleteMemberAvatarRequest.toJsonDefault();
        // Log generic request
        Logger.logRequest(TAG, LogSection.Network, "DeleteMemberAvatar", HttpMethod.POST, deleteMemberAvatarRequest);
        if (jsonBody == null)
         return null;
        String responseFromServer = ServerConnector.getInstance().getResponseFromServer(endPoint, jsonBody, HttpMethod.POST.name());
        if (responseFromServer != null)
        {
            api_response = new DeviceResponseParser().parse(responseFromServer);
        }
        // Log generic response
        Logger.logResponse(TAG, LogSection.Network, "DeleteMemberAvatar", deleteMemberAvatarRequest.getAction(), api_response);
        return api_response;
    }

    @Nullable
    public BaseResponse setMbnAsPrimary(SetMbnAsPrimaryRequest setMbnAsPrimaryRequest)
    {
        // Uses the null-returning style with SimpleResponseParser, while updateMbnSimCalling below
        // uses the same parser inside the default-object style. Callers of the two must handle
        // null differently.
        BaseResponse baseResponse = null;
        String endPoint = setMbnAsPrimaryRequest.getAction();
        JSONObject jsonBody = setMbnAsPrimaryRequest.toJsonDefault();
        // Log generic request
        Logger.logRequest(TAG, LogSection.Network, "SetMbnAsPrimary", HttpMethod.POST, setMbnAsPrimaryRequest);
        if (jsonBody == null) return null;
        String responseFromServer = ServerConnector.getInstance().getResponseFromServer(endPoint, jsonBody, HttpMethod.POST.name());
        if (responseFromServer != null)
        {
            SimpleResponseParser responseParser = new SimpleResponseParser();
            baseResponse = responseParser.parse(responseFromServer);
        }
        // Log generic response
        Logger.logResponse(TAG, LogSection.Network, "SetMbnAsPrimary", setMbnAsPrimaryRequest.getAction(), baseResponse);
        return baseResponse;
    }

    public UserAccount updateMemberAutomaticReplies(UpdateMemberAutomaticRepliesRequest updateMemberAutomaticRepliesRequest)
    {
        // The local is named like its type, as in deleteMemberDisclaimerText. It is the fallback
        // returned when there is no reply or a null parse, and it carries the exception text when
        // the call throws.
        UserAccount UserAccount = new UserAccount();
        String serverEndPoint = updateMemberAutomaticRepliesRequest.getAction();
        // Log generic request
        Logger.logRequest(TAG, LogSection.Network, "UpdateMemberAutomaticReplies", HttpMethod.POST, updateMemberAutomaticRepliesRequest);
        try
        {
            String responseFromServer = ServerConnector.getInstance().getResponseFromServer(serverEndPoint, updateMemberAutomaticRepliesRequest.toJsonDefault(), HttpMethod.POST.name());
            if (responseFromServer != null)
            {
                StatusResponseParser UserAccountParser = new StatusResponseParser();
                UserAccount parsedAccount = UserAccountParser.parse(responseFromServer);
                if (parsedAccount == null)
                {
                    // The default response is returned when parsing fails
                    Logger.logError(TAG, LogSection.Network, "updateMemberAutomaticReplies: UpdateAutomaticReplyResponseParser return null");
                }
                else
                {
                    // Only the parsed account receives the original request, and only before it
                    // replaces the default. The default returned on the other paths never gets
                    // setAccount called on it.
                    parsedAccount.setAccount(updateMemberAutomaticRepliesRequest);
                    UserAccount = parsedAccount;
                }
            }
            else
            {
                Logger.logError(TAG, LogSection.Network, "updateMemberAutomaticReplies: No response from server");
            }
        }
        catch (Exception e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, "updateMemberAutomaticReplies" + e.toString(), e);
            UserAccount.setErrorMessage(e.toString());
        }
        finally
        {
            // Log generic response
            Logger.logResponse(TAG, LogSection.Network, "UpdateMemberAutomaticReplies", updateMemberAutomaticRepliesRequest.getAction(), UserAccount);
        }
        return UserAccount;
    }

    public BaseResponse updateMbnSimCalling(UpdateMbnSimCallingRequest updateMbnSimCallingRequest)
    {
        // Uses the default-object pattern, so the result is never null. Its error message is set
        // only when an exception is caught.
        BaseResponse response = new BaseResponse();
        String endPoint = updateMbnSimCallingRequest.getAction();
        // Log generic request
        Logger.logRequest(TAG, LogSection.Network, "UpdateMbnSimCalling", HttpMethod.POST, updateMbnSimCallingRequest);
        try
        {
            String responseFromServer = ServerConnector.getInstance().getResponseFromServer(endPoint, updateMbnSimCallingRequest.toJsonDefault(), HttpMethod.POST.name());
            if (responseFromServer != null)
            {
                SimpleResponseParser responseParser = new SimpleResponseParser();
                BaseResponse parsedResponse = responseParser.parse(responseFromServer);
                if (parsedResponse == null)
                {
                    // The default response is returned when parsing fails
                    Logger.error(TAG, "updateMbnSimCalling: BaseResponseParser return null");
                }
                else
                {
                    response = parsedResponse;
                }
            }
            else
            {
                // The failure paths here log through Logger.error and Logger.errorWithException
                // without a LogSection. The request and response logs still use
                // LogSection.Network.
                Logger.error(TAG, "updateMbnSimCalling: No response from server");
            }
        }
        catch (Exception e)
        {
            Logger.errorWithException(TAG, "updateMbnSimCalling", e);
            response.setErrorMessage(e.toString());
        }
        finally
        {
            // Log generic response
            Logger.logResponse(TAG, LogSection.Network, "UpdateMbnSimCalling", updateMbnSimCallingRequest.getAction(), response);
        }
        return response;
    }

    public BaseResponse updateMemberDisclaimerText(UpdateMemberDisclaimerTextRequest disclaimerText)
    {
        // Same flow as deleteMemberDisclaimerText with the update request. A missing reply or null
        // parse returns the empty default, and an exception sets its error message.
        BaseResponse baseResponse = new BaseResponse();
        String serverEndPoint = disclaimerText.getAction();
        // Log generic request
        Logger.logRequest(TAG, LogSection.Network, "UpdateMemberDisclaimerText", HttpMethod.POST, disclaimerText);
        try
        {
            String responseFromServer = ServerConnector.getInstance().getResponseFromServer(serverEndPoint, disclaimerText.toJsonDefault(), HttpMethod.POST.name());
            if (responseFromServer != null)
            {
                SimpleResponseParser BaseResponseParser = new SimpleResponseParser();
                BaseResponse parsedResponse = BaseResponseParser.parse(responseFromServer);
                if (parsedResponse == null)
                {
                    // The default response is returned when parsing fails
                    Logger.logError(TAG, LogSection.Network, "UpdateMemberDisclaimerText: BaseResponseParser return null");
                }
                else
                {
                    baseResponse = parsedResponse;
                }
            }
            else
            {
                Logger.logError(TAG, LogSection.Network, "UpdateMemberDisclaimerText: No response from server");
            }
        }
        catch (Exception e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, "UpdateMemberDisclaimerText" + e.toString(), e);
            baseResponse.setErrorMessage(e.toString());
        }
        finally
        {
            // Log generic response
            Logger.logResponse(TAG, LogSection.Network, "UpdateMemberDisclaimerText", disclaimerText.getAction(), baseResponse);
        }
        return baseResponse;
    }

    /**
     * Meant for a worker thread because sendFile uploads the file inside this call. The result is
     * whatever FileResponse.fromJson builds from the reply, or null when the request body is null.
     */
    @WorkerThread
    @Nullable
    public FileResponse updateMemberAvatar(UpdateMemberAvatarRequest updateAvatarRequest)
    {
        FileResponse fileResponse = null;
        //request params
        String serverEndPoint = updateAvatarRequest.getAction();
        // The file is read from the request before the body check, so getAvatar is called even
        // when the method then returns null.
        File fileBody = updateAvatarRequest.getAvatar().getFile();
        Logger.logRequest(TAG, LogSection.Network, "UpdateMemberAvatar", HttpMethod.POST, updateAvatarRequest);
        JSONObject jsonBody = updateAvatarRequest.toJsonDefault();
        if (jsonBody == null)
        {
            Logger.logWarning(TAG, LogSection.Network, "File Body is null");
            return null;
        }
        // True only when the avatar's access mode equals SECURE. The flag is passed to sendFile
        // with the file and the JSON body.
        boolean isCrypted = updateAvatarRequest.getAvatar().getAccessMode().equals(MediaFile.AccessMode.SECURE);
        String response = ServerConnector.getInstance().sendFile(serverEndPoint, fileBody, jsonBody, isCrypted);
        // The reply string goes to FileResponse.fromJson without a null check here, so the result
        // for an empty reply depends on fromJson. There is no catch, so exceptions reach the
        // caller.
        fileResponse = FileResponse.fromJson(response);
        Logger.logResponse(TAG, LogSection.Network, "UpdateMemberAvatar", updateAvatarRequest.getAction(), fileResponse);
        return fileResponse;
    }

    /**
     * Downloads the thumbnail as a Bitmap and always returns an AvatarInfo. On failure, success is
     * false with one of three messages: empty name, empty extension, or no bitmap.
     */
    public AvatarInfo getProfileAvatar(CustomRequest avatarRequest)
    {
        final AvatarInfo avatar = new AvatarInfo();
        // The download address is the request's toString. The name is used only to check that a
        // file name with an extension was given.
        String profileAvatarUrl = avatarRequest.toString();
        Logger.logRequest(TAG, LogSection.Network, "GetFile (Profile Avatar)", HttpMethod.GET, avatarRequest);
        String fileName = avatarRequest.getName();
        if (fileName != null && fileName.length() > 0)
        {
            // An empty extension stops the call before any download is attempted.
            String thumbNailExt = FilenameUtils.getExtension(fileName);
            // For example "photo.jpg" gives "jpg" and goes on to the download, while "photo" or
            // "photo." gives "" and returns the invalid-extension result. A null fileName cannot
            // get here because of the check above.
            if (thumbNailExt.equals(""))
            {
                avatar.setSuccess(false);
                avatar.setErrorMessage("Invalid thumbnail extension");
                return avatar;
            }
            // Starts at -1 and goes to downloadBitmap as a holder it may fill. Its value is copied
            // into the index whether or not a bitmap comes back, so -1 remains if downloadBitmap
            // never sets it.
            final AtomicInteger serviceID = new AtomicInteger(-1);
            final Bitmap _bmp = ServerConnector.getInstance().downloadBitmap(profileAvatarUrl, null, serviceID);
            avatar.setIndex(serviceID.get());
            if (_bmp != null)
            {
                avatar.setAvatar(_bmp);
                avatar.setSuccess(true);
                return avatar;
            }
        }
        else
        {
            avatar.setSuccess(false);
            avatar.setErrorMessage("Empty thumbnail provided");
            return avatar;
        }
        // Reached only when the name was non-empty, the extension was non-empty and the download
        // gave no bitmap.
        Logger.logError(TAG, LogSection.Network, "getProfileAvatar: Bitmap is null");
        avatar.setSuccess(false);
        avatar.setErrorMessage("Bitmap is null");
        return avatar;
    }

    public AccountSettings getMyProfile(GetMyProfileRequest getMyProfileRequest)
    {
        // The default profile is returned when there is no reply or the parse is null. It carries
        // the exception text when the call throws, so the method never returns null.
        AccountSettings myProfileResponse = new AccountSettings();
        String serverEndPoint = getMyProfileRequest.getAction();
        // Log generic request
        Logger.logRequest(TAG, LogSection.Network, "GetMyProfile", HttpMethod.POST, getMyProfileRequest);
        try
        {
            String responseFromServer = ServerConnector.getInstance().getResponseFromServer(serverEndPoint, getMyProfileRequest.toJsonDefault(), HttpMethod.POST.name());
            if (responseFromServer != null)
            {
                ProfileResponseParser myProfileResponseParser = new ProfileResponseParser();
                AccountSettings parsedProfile = myProfileResponseParser.parse(responseFromServer);
                if (parsedProfile == null)
                {
                    // The default response is returned when parsing fails
                    Logger.logError(TAG, LogSection.Network, "getProfile: ContactProfileResponseParser return null");
                }
                else
                {
                    myProfileResponse = parsedProfile;
                }
            }
            else
            {
                Logger.logError(TAG, LogSection.Network, "getProfile: No response from server");
            }
        }
        catch (Exception e)
        {
            Logger.logErrorWithException(TAG, LogSection.Network, "getProfile" + e.toString(), e);
            myProfileResponse.setErrorMessage(e.toString());
        }
        finally
        {
            // Log generic response
            Logger.logResponse(TAG, LogSection.Network, "GetMyProfile", getMyProfileRequest.getAction(), myProfileResponse);
        }
        return myProfileResponse;
    }

    /**
     * Follows the same checks and download steps as getProfileAvatar and uses the same three
     * failure messages. Only the request label and the final log text differ, so keep the two
     * methods in step when either changes.
     */
    public AvatarInfo getProfileLogo(CustomRequest logoRequest)
    {
        final AvatarInfo logoInfo = new AvatarInfo();
        String logoUrl = logoRequest.toString();
        Logger.logRequest(TAG, LogSection.Network, "GetFile (Profile Logo)", HttpMethod.GET, logoRequest);
        String fileName = logoRequest.getName();
        if (fileName != null && fileName.length() > 0)
        {
            // An empty extension returns before any download, just as for avatars. For example
            // "logo" fails here while "logo.png" goes on.
            String thumbNailExt = FilenameUtils.getExtension(fileName);
            if (thumbNailExt.equals(""))
            {
                logoInfo.setSuccess(false);
                logoInfo.setErrorMessage("Invalid thumbnail extension");
                return logoInfo;
            }
            // Filled in by downloadBitmap if it sets a value. The value is copied into the index
            // even when the bitmap is null, and -1 means it was never set.
            final AtomicInteger serviceID = new AtomicInteger(-1);
            final Bitmap _bmp = ServerConnector.getInstance().downloadBitmap(logoUrl, null, serviceID);
            logoInfo.setIndex(serviceID.get());
            if (_bmp != null)
            {
                logoInfo.setAvatar(_bmp);
                logoInfo.setSuccess(true);
                return logoInfo;
            }
        }
        else
        {
            logoInfo.setSuccess(false);
            logoInfo.setErrorMessage("Empty thumbnail provided");
            return logoInfo;
        }
        // Reached only when the name and extension were both non-empty and downloadBitmap returned
        // null.
        Logger.logError(TAG, LogSection.Network, "getProfileLogo: Bitmap is null");
        logoInfo.setSuccess(false);
        logoInfo.setErrorMessage("Bitmap is null");
        return logoInfo;
    }

    public ProfileData getMemberDetails(GetMemberDetailsRequest getMemberDetailsRequest)
    {
        // Default-object style again: the empty ProfileData is returned unless MemberParser gives
        // a non-null object. On an exception it keeps the exception text as its error message.
        ProfileData getMemberDetailsResponse = new ProfileData();
        String serverEndPoint = getMemberDetailsRequest.getAction();
        // Log generic request
        Logger.logRequest(TAG, LogSection.Network, "GetMemberDetails", HttpMethod.POST, getMemberDetailsRequest);
        try
        {
            String responseFromServer = ServerConnector.getInstance().getResponseFromServer(serverEndPoint, getMemberDetailsRequest.toJsonDefault(), HttpMethod.POST.name());
            if (responseFromServer != null)
            {
                MemberParser getMemberDetailsResponseParser = new MemberParser();
                ProfileData parsedDetails = getMemberDetailsResponseParser.parse(responseFromServer);
                if (parsedDetails == null)
                {
                    // The default response is returned when parsing fails
                    Logger.logError(TAG, LogSection.Network, "getProfileDetails: MemberDetailsResponseParser return null");
                }
                else
                {
                    getMemberDetailsResponse = parsedDetails;
                }
            }
            else
            {
                Logger.logError(TAG, LogSection.Network, "getProfileDetails: No response from server");
            }
        }
        catch (Exception e)
        {
            // Unlike the sibling methods, the log message here does not include e.toString(). The
            // exception is still passed to the logger and its text is stored on the result below.
            Logger.logErrorWithException(TAG, LogSection.Network, "getProfileDetails: ", e);
            getMemberDetailsResponse.setErrorMessage(e.toString());
        }
        finally
        {
            // Log generic response
            Logger.logResponse(TAG, LogSection.Network, "GetMemberDetails", getMemberDetailsRequest.getAction(), getMemberDetailsResponse);
        }
        return getMemberDetailsResponse;
    }

}
