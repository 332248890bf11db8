/*
 * Maps server and network error codes to localized user messages and to handling flags that say
 * whether a call may be retried, whether the user is notified and whether the session is forcibly
 * ended. Each constant carries a message key, a string resource and these flags, fixed when the
 * constant is built. Callers look a constant up by its exact enum name through fromNameOrNull or
 * getLocalizedMessageByName. Message lookup reads the application context from CTAppExtension and
 * falls back to the SYS_UNKNOWN text whenever a code is unknown or has no resource. The flags are
 * then read through the accessors, and only the retryable flag can be changed later.
 */
package app.error.codes;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

public enum ServerErrorCode {

    /**
     * Every constant from here through SYS_1089 is built retryable. Those given five arguments
     * also set notifyUser and forceLogout explicitly, while SYS_1061, SYS_1098 and SYS_1089 use
     * the three-argument form and so leave both false.
     */
    SYS_1023("DeviceNotFound", R.string.SYS_1023, true, true, false),
    SYS_1020("DeviceIsDeleted", R.string.SYS_1020, true, true, true),
    SYS_1019("DeviceIsBlacklisted", R.string.SYS_1019, true, true, false),
    SYS_1021("DeviceIsDisabled", R.string.SYS_1021, true, true, false),
    SYS_1022("DeviceIsExpired", R.string.SYS_1022, true, true, false),
    SYS_1059("MemberAccountIsBlocked", R.string.SYS_1059, true, false, false),
    SYS_1060("MemberAccountIsDeleted", R.string.SYS_1060, true, true, true),
    SYS_1061("MemberAccountMismatch", R.string.SYS_1061, true),
    SYS_1085("MemberAccountIsLocked", R.string.SYS_1085, true, true, true),
    SYS_1091("AccessDenied", R.string.SYS_1091, true, true, true),
    SYS_1098("LoginAllowedToContainerOnly", R.string.SYS_1098, true),
    SYS_1104("DeviceIsTerminated", R.string.SYS_1104, true, true, true),
    SYS_1105("DeviceWipeRequested", R.string.SYS_1105, true, true, true),
    SYS_1106("DeviceDeployRequested", R.string.SYS_1106, true, true, false),
    SYS_1107("DeviceAccessDenied", R.string.SYS_1107, true, true, false),
    SYS_1204("InvalidUserSession", R.string.SYS_1204, true, false, false),
    SYS_1205("UserSessionExpired", R.string.SYS_1205, true, false, false),
    SYS_1206("UserAccountNotFound", R.string.SYS_1206, true, true, true),
    SYS_1089("UserLoginFailed", R.string.SYS_1089, true),

    /**
     * From here to the end every constant uses the three-argument form, so notifyUser and
     * forceLogout stay false; retryable is false for all of them except SYS_1051.
     */
    SYS_1009("AuthTokenExpired", R.string.SYS_1009, false),
    SYS_1103("DeviceIsSuspended", R.string.SYS_1103, false),
    SYS_1001("AccessKeyInvalid", R.string.SYS_1001, false),
    SYS_1002("AccountAlreadyConfirmed", R.string.SYS_1002, false),
    SYS_1003("AddressBookContactCannotRemoveAddress", R.string.SYS_1003, false),
    SYS_1004("AddressBookContactCannotRemoveInternet", R.string.SYS_1004, false),
    SYS_1005("AddressBookContactCannotRemovePhoneNumber", R.string.SYS_1005, false),
    SYS_1006("AddressBookContactCannotUpdateAvatar", R.string.SYS_1006, false),
    SYS_1007("AdminRightsNeeded", R.string.SYS_1007, false),
    SYS_1008("APICallFailed", R.string.SYS_1008, false),
    SYS_1010("AuthenticationTokenNotFound", R.string.SYS_1010, false),
    SYS_1011("AvatarMaxFileSizeExceededWithParamsFileSize", R.string.SYS_1011, false),
    SYS_1012("CannotLockResource", R.string.SYS_1012, false),
    SYS_1013("ContactNotFound", R.string.SYS_1013, false),
    SYS_1014("ConversationNoParticipants", R.string.SYS_1014, false),
    SYS_1015("ConversationParticipantNotRegistered", R.string.SYS_1015, false),
    SYS_1016("CrossOrganizationAction", R.string.SYS_1016, false),
    SYS_1017("DefaultPolicyActionNotAllowed", R.string.SYS_1017, false),
    SYS_1018("DeletedAccount", R.string.SYS_1018, false),
    SYS_1024("DomainAdminRightsNeeded", R.string.SYS_1024, false),
    SYS_1025("DomainCannotDisableSystemDomain", R.string.SYS_1025, false),
    SYS_1026("DomainCannotUpdateLogoWithParamsId", R.string.SYS_1026, false),
    SYS_1027("DomainDeleted", R.string.SYS_1027, false),
    SYS_1028("DomainEvaluationPeriodExpired", R.string.SYS_1028, false),
    SYS_1029("DomainNotActivated", R.string.SYS_1029, false),
    SYS_1030("DuplicatedContact", R.string.SYS_1030, false),
    SYS_1031("DuplicateDevice", R.string.SYS_1031, false),
    SYS_1032("DuplicatedGroup", R.string.SYS_1032, false),
    SYS_1033("DuplicatedMbn", R.string.SYS_1033, false),
    SYS_1034("DuplicatedSimNumber", R.string.SYS_1034, false),
    SYS_1035("DuplicatedUserName", R.string.SYS_1035, false),
    SYS_1036("DuplicateOrganizationName", R.string.SYS_1036, false),
    SYS_1037("EmailNotFound", R.string.SYS_1037, false),
    SYS_1038("EmptyPolicySets", R.string.SYS_1038, false),
    SYS_1039("EntityIsDeleted", R.string.SYS_1039, false),
    SYS_1040("FileFormatError", R.string.SYS_1040, false),
    SYS_1041("FileNotFound", R.string.SYS_1041, false),
    SYS_1042("FileSizeExceeded", R.string.SYS_1042, false),
    SYS_1043("ForbiddenAccess", R.string.SYS_1043, false),
    SYS_1044("GroupIsDeleted", R.string.SYS_1044, false),
    SYS_1045("GroupNotFound", R.string.SYS_1045, false),
    SYS_1046("GroupUpdateFailed", R.string.SYS_1046, false),
    SYS_1047("ImportFileMissing", R.string.SYS_1047, false),
    SYS_1048("ImportMaxFileSize", R.string.SYS_1048, false),
    SYS_1049("ImportOnlyCsvFilesAccepted", R.string.SYS_1049, false),
    SYS_1050("InactiveAccount", R.string.SYS_1050, false),
    SYS_1051("InvalidAuthenticationToken", R.string.SYS_1051, true),
    SYS_1052("InvalidConversationId", R.string.SYS_1052, false),
    SYS_1053("InvalidCurrentMemberId", R.string.SYS_1053, false),
    SYS_1054("InvalidGoodAuthenticationToken", R.string.SYS_1054, false),
    SYS_1055("InvalidMessageId", R.string.SYS_1055, false),
    SYS_1056("InvalidRequestType", R.string.SYS_1056, false),
    SYS_1057("MaxMediaFileSizeExceededWithParamsFileSize", R.string.SYS_1057, false),
    SYS_1058("MbnAssignedToAnotherOrganization", R.string.SYS_1058, false),
    SYS_1062("MemberAccountNotActivated", R.string.SYS_1062, false),
    SYS_1063("MemberAccountNotFound", R.string.SYS_1063, false),
    SYS_1064("MemberCannotDeleteOwnAccount", R.string.SYS_1064, false),
    SYS_1065("MemberCannotRemoveAllContacts", R.string.SYS_1065, false),
    SYS_1066("MemberMbnCountrySameCapabilities", R.string.SYS_1066, false),
    SYS_1067("MemberRequestNotAllowedWithParamsId", R.string.SYS_1067, false),
    SYS_1068("MembersAlreadyAssignedToDevice", R.string.SYS_1068, false),
    SYS_1069("MembersOnlyContactGroupsListAllowed", R.string.SYS_1069, false),
    SYS_1070("MemberValidityPeriodExpired", R.string.SYS_1070, false),
    SYS_1071("OrganizationAdminRightsNeeded", R.string.SYS_1071, false),
    SYS_1072("PasswordExpired", R.string.SYS_1072, false),
    SYS_1073("PasswordRecoveryCodeExpired", R.string.SYS_1073, false),
    SYS_1074("PasswordRecoveryCodeNotFound", R.string.SYS_1074, false),
    SYS_1075("ReportIsDeleted", R.string.SYS_1075, false),
    SYS_1076("ReportNotFound", R.string.SYS_1076, false),
    SYS_1077("RequestObjectMissing", R.string.SYS_1077, false),
    SYS_1078("ResourceNotFound", R.string.SYS_1078, false),
    SYS_1079("RoleNotFound", R.string.SYS_1079, false),
    SYS_1080("SystemAdminRightsNeeded", R.string.SYS_1080, false),
    SYS_1081("SystemRolesCannotBeDeleted", R.string.SYS_1081, false),
    SYS_1082("UserAccountConfirmationCodeExpired", R.string.SYS_1082, false),
    SYS_1083("UserAccountConfirmationCodeNotFound", R.string.SYS_1083, false),
    SYS_1084("UserAccountEmailNotVerified", R.string.SYS_1084, false),
    SYS_1086("UserAccountNotConfirmed", R.string.SYS_1086, false),
    SYS_1000("UserAccountInvalidCredentials", R.string.SYS_1000, false),
    SYS_1087("UserAccountSmsActivationCodeExpired", R.string.SYS_1087, false),
    SYS_1088("UserAccountSmsActivationCodeNotFound", R.string.SYS_1088, false),
    SYS_1090("UserNotAuthorized", R.string.SYS_1090, false),
    SYS_1094("InvalidMessageBodyLength", R.string.SYS_1094, false),
    SYS_1095("MessageAlreadySentToRecipients", R.string.SYS_1095, false),
    SYS_1096("MessageNotFoundOrDeleted", R.string.SYS_1096, false),
    SYS_1211("MediaContentTypeNotAllowed", R.string.SYS_1211, false),
    SYS_1212("InvalidOrDeletedConversation", R.string.SYS_1212, false),
    SYS_1213("OptInRequiredConsentPolicyCheck", R.string.SYS_1213, false),

    SYS_998("BOSystemValidationError", R.string.SYS_998, false),
    SYS_999("BOSystemProcessError", R.string.SYS_999, false),

    HTTP_500("InternalServerError", R.string.HTTP_500, false),
    HTTP_404("NotFound", R.string.HTTP_404, false),
    HTTP_503("ServerIsNotReachable", R.string.HTTP_503, false),

    HTTP_0("GeneralHttpError", R.string.HTTP_0, false),
    HTTP_1("SocketTimeoutError", R.string.HTTP_1, false),
    HTTP_2("MalformedUrlError", R.string.HTTP_2, false),
    HTTP_3("ConnectTimeoutError", R.string.HTTP_3, false),
    HTTP_4("DomainNotReachable", R.string.HTTP_4, false),
    HTTP_5("IOError", R.string.HTTP_5, false),
    HTTP_6("ServerConnError", R.string.HTTP_6, false),

    /**
     * Fallback constant whose string is shown when a name matches no constant or a constant has no
     * string resource.
     */
    SYS_UNKNOWN("UnknownServerError", R.string.unknownServerErrorErrMsg, false),

    /**
     * These two use named string resources instead of the SYS_ or HTTP_ ids, but they are resolved
     * the same way as the others.
     */
    SYS_BB_POLICIES_FAILED("NullPoliciesReceived", R.string.bb_policies_error_message, false),
    SYS_BB_AUTH_TOKEN_FAILED("AuthTokenNotReceived", R.string.bb_authToken_error_message, false);

    /**
     * Android string resource shown to the user; it is only read when hasStringResId is true.
     */
    @StringRes
    private int stringResId;
    /**
     * Cached at construction from stringResId so the lookup methods need not compare against the
     * sentinel again.
     */
    private boolean hasStringResId;
    private String messageKey;

    /**
     * Sentinel meaning no string resource; a constant built with -1 reports isStringResAvailable()
     * as false.
     */
    private static final int UNSET_RES_ID = -1;
    /**
     * These initializers run before the constructor body, which then overwrites them, so the
     * constructors decide the final values.
     */
    private boolean retryable = false;
    private boolean notifyUser = false;
    private boolean forceLogout;

    /**
     * Three-argument form: notifyUser and forceLogout are both set to false.
     */
    ServerErrorCode(String messageKey, @StringRes int stringResId, boolean retryable) {
        this.messageKey = messageKey;
        this.stringResId = stringResId;
        this.hasStringResId = stringResId != UNSET_RES_ID;
        this.retryable = retryable;
        this.notifyUser = false;
        this.forceLogout = false;
    }

    /**
     * Delegates to the three-argument constructor first, then overwrites the two flags that it
     * reset to false.
     */
    ServerErrorCode(String messageKey, @StringRes int stringResId, boolean retryable, boolean notifyUser, boolean forceLogout) {
        this(messageKey, stringResId, retryable);
        this.notifyUser = notifyUser;
        this.forceLogout = forceLogout;
    }


    /**
     * Matches only the exact constant name, so "SYS_1023" returns SYS_1023, while the message key
     * "DeviceNotFound", any other text, or null returns null instead of throwing.
     */
    @Nullable
    public static ServerErrorCode fromNameOrNull(@Nullable String name) {
        try {
            return ServerErrorCode.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Resolves a constant name to user text and never returns null. For example, "HTTP_404" gives
     * the HTTP_404 string, while "bogus" or null makes valueOf throw, and the catch then uses the
     * SYS_UNKNOWN string.
     */
    @NonNull
    public static String getLocalizedMessageByName(@Nullable String errorCodeStr) {
        ServerErrorCode serverErrorCode;
        // Computed up front so that every path, including a missing context, returns at least the
        // fallback text.
        String msg = SYS_UNKNOWN.getLocalizedMessage();

        // Only an empty string takes this early return; a null name goes on to valueOf, which
        // throws NullPointerException and is handled below.
        if(errorCodeStr != null && errorCodeStr.isEmpty()) {
            return msg;
        }

        final Context context = CTAppExtension.getAppContext();
        try {
            serverErrorCode = ServerErrorCode.valueOf(errorCodeStr);
            // A known constant without a resource still shows the SYS_UNKNOWN text rather than
            // calling getString with the sentinel id.
            final ServerErrorCode errorCodeToShow = serverErrorCode.isStringResAvailable() ? serverErrorCode : SYS_UNKNOWN;
            msg = context.getString(errorCodeToShow.getStringResId());
        } catch (IllegalArgumentException | NullPointerException e) {
            // A null context makes getString in the try block throw NullPointerException; this
            // check keeps the catch from doing the same, so msg keeps the value from
            // getLocalizedMessage.
            if(context != null) {
                msg = context.getString(SYS_UNKNOWN.getStringResId());
            }
        }
        return msg;
    }



    public int getStringResId() {
        return stringResId;
    }

    /**
     * A null context gives the literal "Unknown Server Error". Otherwise the constant's own
     * resource is used if it has one, and the SYS_UNKNOWN resource if not.
     */
    public String getLocalizedMessage() {
        final Context context = CTAppExtension.getAppContext();
        return context != null ? isStringResAvailable() ? context.getString(getStringResId()) : context.getString(SYS_UNKNOWN.getStringResId()) : "Unknown Server Error";
    }

    public String getMessageKey() {
        return messageKey;
    }

    public boolean isStringResAvailable() {
        return hasStringResId;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public boolean isForceLogout() {
        return forceLogout;
    }

    /**
     * Enum constants are single instances, so this change is seen by every caller of the constant
     * for the rest of the process.
     */
    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }
}
