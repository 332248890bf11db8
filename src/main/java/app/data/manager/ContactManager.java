/*
 * Wraps the contacts data-access object in a lazily created singleton so the rest of the app can
 * read and write contacts, mobile-number routes, time zones and member records without touching
 * SQL or ContentValues directly. Most methods first check that a user is logged in and, if not,
 * return a neutral value such as false, 0, null, an empty string or an empty list without
 * querying. Results come back from the data-access object as rows of ContentValues and are wrapped
 * into model objects such as ContactBean, MobileNumber, CallMetadata or TimeZoneInfo. The route
 * pickers filter getRoutes by comparing stored integers with enum ordinals, so the order of
 * ServiceType, MbnType and RoutingMode constants is part of the stored data. The fetch methods run
 * one of the synchronous getters on a background executor and hand the result to a ResultCallback
 * on the main thread.
 */
package app.data.manager;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.base.feature.data.manager.SyncManager;
import app.calllog.data.ContactsDao;
import app.calllog.data.SecureLineDatabase;
import app.common.util.AppPreferences;
import app.conversation2.ConversationParticipant;
import app.contacts.model2.CallMetadata;
import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.MbnInfo3;
import app.contacts.model3.MbnType;
import app.contacts.model3.PhoneInfo;
import app.contacts.model3.RoutingMode;
import app.contacts.model3.ServiceType;
import app.data.DateUtils2;
import app.data.schema.DatabaseSchema;
import app.member.MemberPresence;
import app.member.model.MemberInfo;
import app.member.model.TimeZoneInfo;

import com.dravenex.enums.ContactsSortBy;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {

    /**
     * Holds the single instance once getInstance has been called; it is never reset, so the object
     * lives as long as the class is loaded.
     */
    private static ContactManager instance;

    /**
     * The constructor is private so that getInstance is the only way to obtain the shared
     * instance.
     */
    private ContactManager() {
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /**
     * Chooses one of two writes from isUpdateRoute: when true it calls checkRoute, passing
     * standardId as the member id, value as the generated-route flag and guid; when false it asks
     * SyncManager to update the member avatar and ignores value. The result is whatever the chosen
     * call returns.
     */
    public static boolean updateStatus(String guid, long standardId, boolean value, boolean isUpdateRoute) {
        boolean result;
        if (isUpdateRoute) {
            result = getInstance().checkRoute(standardId, value, guid);
        } else {
            result = SyncManager.getInstance().updateMemberAvatar(guid, standardId);
        }
        return result;
    }

    /**
     * Synchronized on the singleton, like the other bulk and member writes here, so that two of
     * these writes cannot run at the same time through this manager. Methods that are not
     * synchronized are not held back by this lock.
     */
    public synchronized boolean saveContactsBatch(boolean isSync, Long currentUserId, ArrayList<ContactInfo> contactInfos){
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().addOrUpdateContactsSecond(isSync, currentUserId, contactInfos);
    }


    /**
     * Before the write, it loads every contact for the user, hidden ones included and unsorted,
     * and passes that list along with the new rows and the optional delete ids. The login check
     * runs first, so the nested getContactList call never returns null here.
     */
    @Deprecated
    public synchronized boolean saveContacts(boolean isSync, Long currentUserId, ArrayList<ContactInfo> insertContacts, @Nullable ArrayList<Long> deleteIds, boolean saveMbns) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().addOrUpdateContacts(isSync, currentUserId, insertContacts, getContactList(currentUserId, true, false), deleteIds, saveMbns);
    }

    /**
     * Differs from updateMember only in the last flag passed to addOrUpdateMember, which is false
     * here and true there.
     */
    public synchronized boolean addMember( long memberId, MemberInfo memberInfo) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().addOrUpdateMember(memberId, memberInfo, false);
    }

    public synchronized boolean updateMember(long memberId, MemberInfo memberInfo) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().addOrUpdateMember(memberId, memberInfo,true);
    }

    /**
     * Reads the display name column of the conversation-participants schema out of the row
     * returned for the standard id's avatar data; returns null when logged out or when no row
     * exists.
     */
    @Nullable
    public String getExternalDisplayName(long standardId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContentValues contactInfo = ContactsDao.getInstance().getExternalStandardAvatarData(standardId);
        return contactInfo != null ? contactInfo.getAsString(DatabaseSchema.ConversationParticipants.EXTERNAL_STANDARD_DISPLAY_NAME.name()) : null;
    }

    /**
     * Asks for display-name alternatives with the flag false and returns the alternative-name
     * column of the first row, or an empty string when logged out or when no row matches.
     */
    public String getPreferredNameAlt(Long currentId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return "";
        ContactsDao instance = ContactsDao.getInstance();
        ArrayList<ContentValues> values = instance.getDisplayNameAlternatives(currentId, false);
        return values.size() > 0 ? values.get(0).getAsString(DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name()) : "";
    }

    /**
     * Same lookup as getPreferredNameAlt but with the flag true; both read the alternative-name
     * column, so only the DAO query differs.
     */
    public String getPreferredName(Long currentId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return "";
        ArrayList<ContentValues> values = ContactsDao.getInstance().getDisplayNameAlternatives(currentId, true);
        return values.size() > 0 ? values.get(0).getAsString(DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name()) : "";
    }

    /**
     * Reads the plain display-name column of the first row from getDisplayNames with the flag
     * false; an empty string means logged out or no row.
     */
    public String getDisplayNameAlt(Long standardId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return "";
        ArrayList<ContentValues> contactInfo = ContactsDao.getInstance().getDisplayNames(standardId, false);
        return contactInfo.size() > 0 ? contactInfo.get(0).getAsString(DatabaseSchema.Contacts.DISPLAY_NAME.name()) : "";
    }

    /**
     * Counterpart of getDisplayNameAlt that passes true to getDisplayNames.
     */
    public String getDisplayName(Long standardId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return "";
        ArrayList<ContentValues> contactInfo = ContactsDao.getInstance().getDisplayNames(standardId, true);
        return contactInfo.size() > 0 ? contactInfo.get(0).getAsString(DatabaseSchema.Contacts.DISPLAY_NAME.name()) : "";
    }

    /**
     * Returns false when logged out, which callers cannot tell apart from a table that has rows.
     */
    public boolean isTimeZonesTableEmpty() {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().isTimeZonesTableEmpty();
    }

    /**
     * True only when a contacts row exists for the standard id that is neither hidden nor deleted.
     */
    public boolean hasActiveContact(long standardId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        // Uses bound parameters, so the three values below are matched in order to the three
        // placeholders.
        String sql = "SELECT * FROM " + DatabaseSchema.TABLE_CONTACTS.name() + " WHERE " + DatabaseSchema.Contacts.STANDARD_ID.name() + "=? AND " + DatabaseSchema.Contacts.IS_HIDDEN.name() + "=? AND " + DatabaseSchema.Contacts.IS_DELETED.name() + "=?";
        // Both flag columns are matched against the string "0", i.e. not hidden and not deleted.
        return SecureLineDatabase.getInstance().checkIfExists(sql, new String[]{String.valueOf(standardId), String.valueOf(0), String.valueOf(0)});
    }

    /**
     * Zero is returned both when logged out and when there are no new contacts.
     */
    public int getNewContactsCount(long currentMemberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return 0;
        return ContactsDao.getInstance().getNewContactsCount(currentMemberId);
    }

    /**
     * Converts each DAO row into a ContactBean through its ContentValues constructor. Returns null
     * only when logged out; an empty list means no contacts matched.
     */
    @Nullable
    public ArrayList<ContactBean> getContactList(Long currentMemberId, boolean showHidden, boolean isSorted) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        // The last argument, false, distinguishes this plain listing from getContactsFiltered,
        // which passes true to the same query.
        ArrayList<ContentValues> contacts = ContactsDao.getInstance().getContactsByCurrentMemberId(currentMemberId, showHidden, isSorted, false);
        ArrayList<ContactBean> contactList = new ArrayList<>();
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                ContactBean model = new ContactBean(contacts.get(i));
                contactList.add(model);
            }
        }
        return contactList;
    }

    /**
     * Runs the full contact query and counts the rows, so its cost matches getContactList even
     * though only the size is used.
     */
    public int countContacts(long currentMemberId, boolean showHidden, boolean isSorted) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return 0;
        ArrayList<ContentValues> contacts = ContactsDao.getInstance().getContactsByCurrentMemberId(currentMemberId, showHidden, isSorted, false);
        return contacts != null ? contacts.size() : 0;
    }

    /**
     * Uses a different DAO query from getContactList, one that also reads per-contact flags; there
     * is no sort parameter, so callers that want ordering sort the result themselves.
     */
    @Nullable
    public ArrayList<ContactBean> getContactsForAccount(Long currentMemberId, boolean showHidden) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<ContentValues> contacts = ContactsDao.getInstance().getContactsByCurrentMemberWithFlags(currentMemberId,showHidden, false);
        ArrayList<ContactBean> contactList = new ArrayList<>();
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                ContactBean model = new ContactBean(contacts.get(i));
                contactList.add(model);
            }
        }
        return contactList;
    }

    /**
     * Identical to getContactList except that the final DAO flag is true.
     */
    @Nullable
    public ArrayList<ContactBean> getContactsFiltered(Long currentUserId, boolean showHidden, boolean isSorted) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<ContentValues> contacts = ContactsDao.getInstance().getContactsByCurrentMemberId(currentUserId, showHidden, isSorted, true);
        ArrayList<ContactBean> contactList = new ArrayList<>();
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                contactList.add(new ContactBean(contacts.get(i)));
            }
        }
        return contactList;
    }

    /**
     * Ordering is decided by the sortBy value inside the DAO query; no further sorting happens
     * here.
     */
    @Nullable
    public ArrayList<ContactBean> getContactsSorted(@NonNull Long currentMemberId, @NonNull ContactsSortBy sortBy) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<ContentValues> contacts = ContactsDao.getInstance().getContactsSorted(currentMemberId, sortBy);
        ArrayList<ContactBean> contactList = new ArrayList<>();
        if (contacts != null) {
            for (ContentValues values : contacts) {
                // Rows from this query are converted with fromFullValues, not the ContentValues
                // constructor used elsewhere in this class.
                contactList.add(ContactBean.fromFullValues(values));
            }
        }
        return contactList;
    }

    /**
     * Rows are filtered in the DAO by the query text and by the two exclusion lists, then wrapped
     * and re-sorted in memory.
     */
    @Nullable
    public ArrayList<ContactBean> searchContacts(@Nullable String query, long standardId, @NonNull List<Long> exceptContactIds, @NonNull List<Long> exceptMemberIds) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<ContentValues> contacts = ContactsDao.getInstance().getContactsForScheduledMessageFiltered(query, standardId, exceptContactIds, exceptMemberIds);
        ArrayList<ContactBean> contactList = new ArrayList<>();
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                contactList.add(new ContactBean(contacts.get(i)));
            }
            // Sorting happens only when rows were returned; the list is replaced by the result of
            // sortSortables rather than sorted in place.
            contactList = CommonUtils.sortSortables(contactList);
        }
        return contactList;
    }

    /**
     * Treats a secure contact existing for the pair as the favorite flag; false when logged out.
     */
    public boolean isFavorite(long memberId, long currentMemberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().isSecureContactExistsForCurrent(memberId, currentMemberId);
    }

    public boolean hasMemberContact(long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().isMemberContactExists(memberId);
    }

    /**
     * Passes memberId first and currentMemberId second to getCustomDisplayNameOrNull;
     * hasDisplayOverride calls the same DAO method with a standard id in the first position.
     */
    @Nullable
    public String getCustomName(long memberId, long currentMemberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        return ContactsDao.getInstance().getCustomDisplayNameOrNull(memberId, currentMemberId);
    }

    /**
     * Note the argument order here is current member id first, the reverse of getCustomName.
     */
    @Nullable
    public String getCustomDisplayName(long currentMemberId, long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        return ContactsDao.getInstance().getDisplayNameWithOverride(currentMemberId, memberId);
    }

    /**
     * Writes the generated-route flag for the member's mobile numbers, using guid as passed;
     * returns false when logged out.
     */
    public boolean checkRoute(long memberId, boolean isGeneratedRoute, @Nullable String guid) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().updateMbnGeneratedRoute(memberId, isGeneratedRoute, guid);
    }

    /**
     * Deletes the stored avatar for the standard id; fromGallery is passed through to the DAO
     * unchanged.
     */
    public boolean updateDefault(long standardId, boolean fromGallery) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().deleteContactAvatar(standardId, fromGallery);
    }

    /**
     * The short-circuit means contact is only dereferenced when the user is logged in; the result
     * is true only when the DAO reports more than zero updated rows.
     */
    public boolean refreshContactName(ContactBean contact) {
        return AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()) && ContactsDao.getInstance().refreshStandardContactName(null, contact.getStandardId()) > 0;
    }

    /**
     * Base query for all the route-picking helpers below: each DAO row of number metadata becomes
     * a MobileNumber in DAO order. Null means logged out; an empty list means no routes.
     */
    @Nullable
    public ArrayList<MobileNumber> getRoutes(long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<ContentValues> mbnList = ContactsDao.getInstance().getMbnMetadata(memberId);
        ArrayList<MobileNumber> mbns = new ArrayList<>();
        if (mbnList != null) {
            for (int i = 0; i < mbnList.size(); i++) {
                mbns.add(new MobileNumber(mbnList.get(i)));
            }
        }
        return mbns;
    }

    /**
     * Looks up one metadata row by id and wraps it, or returns null when logged out or the row is
     * missing.
     */
    @Nullable
    public MobileNumber getRoute(long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContentValues values = ContactsDao.getInstance().getMbnMetadataItemById(memberId);
        return values != null ? new MobileNumber(values) : null;
    }

    /**
     * Same as getRoute but keyed by the pair of current member id and member id.
     */
    @Nullable
    public MobileNumber getRouteByPair(long currentMemberId, long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContentValues values = ContactsDao.getInstance().getMbnMetadataItemByIds(currentMemberId, memberId);
        return values != null ? new MobileNumber(values) : null;
    }

    public boolean addRoute(PhoneInfo phoneInfo) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().addOrUpdateMbn(phoneInfo);
    }

    public boolean saveMbnInfo(MbnInfo2 mbnInfo) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().addOrUpdateMbnInfo(mbnInfo);
    }

    /**
     * True only when the metadata query returns at least one row.
     */
    public boolean hasRoutes(long ownerId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        ArrayList<ContentValues> routes = ContactsDao.getInstance().getMbnMetadata(ownerId);
        return routes != null && routes.size() > 0;
    }

    /**
     * Counts the rows of getSecureContactIds for the id, not the metadata rows that getRoutes
     * reads.
     */
    public int countRoutes(long id) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return 0;
        ArrayList<ContentValues> ids = ContactsDao.getInstance().getSecureContactIds(id);
        return ids != null ? ids.size() : 0;
    }

    /**
     * Takes the first row of the DAO's primary-number query; null when logged out or when that
     * query returns nothing.
     */
    @Nullable
    public MobileNumber getFirstRoute(long currentMemberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<ContentValues> routes = ContactsDao.getInstance().getPrimaryMbnMetadata(currentMemberId);
        return routes != null && !routes.isEmpty() ? new MobileNumber(routes.get(0)) : null;
    }

    /**
     * No login check of its own: when logged out getRoutes returns null and the result is null.
     * Returns the first route in DAO order that passes the test; later matches are ignored.
     */
    @Nullable
    public MobileNumber getVoiceRoute(long id) {
        ArrayList<MobileNumber> mobileNumbers = getRoutes(id);
        MobileNumber result = null;
        if (mobileNumbers != null && !mobileNumbers.isEmpty()) {
            for (MobileNumber mobileNumber : mobileNumbers) {
                // Find the primary voice or voice and messaging number
                if (mobileNumber.isPrimary() && (mobileNumber.getPrimaryType() == ServiceType.Voice.ordinal() ||
                        mobileNumber.getPrimaryType() == ServiceType.VoiceAndMessaging.ordinal())
                        && (mobileNumber.getType() == MbnType.VoiceOnly.ordinal() ||
                        mobileNumber.getType() == MbnType.VoiceAndMessaging.ordinal())) {
                    result = mobileNumber;
                    break;
                }
            }
        }
        return result;
    }

    @Nullable
    public String getStandardNumber(long standardId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        return ContactsDao.getInstance().getStandardContactPhone(standardId);
    }

    /**
     * Walks every route without stopping, so when several primary routes allow messaging the
     * number of the last one in DAO order is returned. Null when logged out or none match.
     */
    @Nullable
    public String getMessagingNumber(long id) {
        ArrayList<MobileNumber> mobileNumbers = getRoutes(id);
        String messagingNumber = null;
        if (mobileNumbers != null && !mobileNumbers.isEmpty()) {
            for (MobileNumber mobileNumber : mobileNumbers) {
                // Checks only the number type here, not the primary service type that
                // getMessagingRoute uses.
                if (mobileNumber.isPrimary() && (mobileNumber.getType() == MbnType.MessagingOnly.ordinal() || mobileNumber.getType() == MbnType.VoiceAndMessaging.ordinal())) {
                    messagingNumber = mobileNumber.getMbn();
                }
            }
        }
        return messagingNumber;
    }

    /**
     * Unlike getMessagingNumber, it returns the first primary route whose primary service type
     * includes messaging and does not look at the number type. Null when logged out or none match.
     */
    @Nullable
    public MobileNumber getMessagingRoute(long id) {
        ArrayList<MobileNumber> mobileNumbers = getRoutes(id);
        if (mobileNumbers != null && !mobileNumbers.isEmpty()) {
            for (MobileNumber mobileNumber : mobileNumbers) {
                if (mobileNumber.isPrimary() && (mobileNumber.getPrimaryType() == ServiceType.Messaging.ordinal() ||
                        mobileNumber.getPrimaryType() == ServiceType.VoiceAndMessaging.ordinal())) {
                    return mobileNumber;
                }
            }
        }

        return null;
    }

    /**
     * Returns the number of the first route in DAO order without checking isPrimary, so "primary"
     * here depends on how the DAO orders the rows.
     */
    @Nullable
    public String getPrimaryNumber(long id) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<MobileNumber> mobileNumbers = getRoutes(id);
        String primaryNumber = null;
        if (mobileNumbers != null && !mobileNumbers.isEmpty()) {
            primaryNumber = mobileNumbers.get(0).getMbn();
        }
        return primaryNumber;
    }

    /**
     * Prefers the first enabled route that is primary for voice and voice-capable, otherwise the
     * first enabled voice-capable route of any kind. For example, with routes [messaging-only
     * primary, voice-only non-primary B, voice primary C] the loop stops at C and returns it;
     * without C it returns B. Messaging-only routes never qualify.
     */
    @Nullable
    public String getPreferredNumber(long id, boolean includeDisabledRoutes) {
        ArrayList<MobileNumber> mobileNumbers = getRoutes(id);
        String preferredNumber = null;
        if (mobileNumbers != null && !mobileNumbers.isEmpty()) {
            MobileNumber voicePrimary = null, fallbackPrimary = null;
            for (MobileNumber number : mobileNumbers) {
                // With includeDisabledRoutes false, disabled routes are skipped before either
                // test, so they can never be the preferred or fallback number.
                if (!includeDisabledRoutes && number.isDisabled())continue;
                // A primary voice match ends the loop at once, because nothing later can outrank
                // it.
                if (number.isPrimary() && (number.getPrimaryType() == ServiceType.Voice.ordinal() || number.getPrimaryType() == ServiceType.VoiceAndMessaging.ordinal()) && (number.getType() == MbnType.VoiceOnly.ordinal() || number.getType() == MbnType.VoiceAndMessaging.ordinal())) {
                    voicePrimary = number;
                    break;
                }
                // Keeps only the first voice-capable route seen; a later one never replaces it.
                if (fallbackPrimary == null && (number.getType() == MbnType.VoiceOnly.ordinal() || number.getType() == MbnType.VoiceAndMessaging.ordinal())) {
                    fallbackPrimary = number;
                }
            }
            // Resolves in order: primary voice route, then the fallback, then null.
            preferredNumber = voicePrimary != null ? voicePrimary.getMbn() : fallbackPrimary != null ? fallbackPrimary.getMbn() : null;
        }
        return preferredNumber;
    }

    /**
     * Uses four candidates ranked in the final expression: primary voice route, primary messaging
     * route, first voice-capable route, first messaging-capable route. For example, with routes
     * [messaging primary M, voice-only non-primary V] there is no primary voice route, so M wins
     * over V even though V can carry voice.
     */
    @Nullable
    public String getVoiceNumber(long id, boolean includeDisabledRoutes) {
        ArrayList<MobileNumber> mobileNumbers = getRoutes(id);
        String voiceNumber = null;
        if (mobileNumbers != null && !mobileNumbers.isEmpty()) {
            MobileNumber voicePrimary = null, messagePrimary = null;
            MobileNumber voiceFallback = null, messageFallback = null;
            for (MobileNumber number : mobileNumbers) {
                if (!includeDisabledRoutes && number.isDisabled())continue;
                if (number.isPrimary() && (number.getPrimaryType() == ServiceType.Voice.ordinal() || number.getPrimaryType() == ServiceType.VoiceAndMessaging.ordinal()) && (number.getType() == MbnType.VoiceOnly.ordinal() || number.getType() == MbnType.VoiceAndMessaging.ordinal())) {
                    voicePrimary = number;
                    break;
                }
                // Has no null guard, so when several primary messaging routes precede the loop's
                // end the last one seen is kept.
                if (number.isPrimary() && (number.getPrimaryType() == ServiceType.Messaging.ordinal() || number.getPrimaryType() == ServiceType.VoiceAndMessaging.ordinal()) && (number.getType() == MbnType.MessagingOnly.ordinal() || number.getType() == MbnType.VoiceAndMessaging.ordinal())) {
                    messagePrimary = number;
                }
                // The two fallbacks keep the first route seen that can carry voice or messaging
                // respectively; a voice-and-messaging route can fill both.
                if (voiceFallback == null && (number.getType() == MbnType.VoiceOnly.ordinal() || number.getType() == MbnType.VoiceAndMessaging.ordinal())) {
                    voiceFallback = number;
                }
                if (messageFallback == null && (number.getType() == MbnType.MessagingOnly.ordinal() || number.getType() == MbnType.VoiceAndMessaging.ordinal())) {
                    messageFallback = number;
                }
            }
            // Null only when no enabled route matched any of the four tests, or when routes were
            // empty or the user logged out.
            voiceNumber = voicePrimary != null ? voicePrimary.getMbn() : messagePrimary != null ? messagePrimary.getMbn() : voiceFallback != null ? voiceFallback.getMbn() : messageFallback != null ? messageFallback.getMbn() : null;
        }
        return voiceNumber;
    }

    /**
     * True when the number belongs to the member and is active, according to the DAO; false when
     * logged out.
     */
    public boolean isDuplicate(String mbn, long currentMemberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().isMbnBelongsToMemberAndActive(mbn, currentMemberId);
    }

    @Nullable
    public Long findLinkId(long standardId, String number, boolean isVoice) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        return ContactsDao.getInstance().findContactIdByMbn(standardId, number, isVoice);
    }

    /**
     * Takes the member id of the first CallMetadata returned; null when logged out or when nothing
     * matches.
     */
    @Nullable
    public Long findLinkIdFirst(long standardId, String number, boolean isVoice) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<CallMetadata> values = ContactsDao.getInstance().findContactIdsByMetadata(standardId, number, isVoice);
        return values.size() > 0 ? values.get(0).getMemberId() : null;
    }

    /**
     * Never returns null: logging out yields a new empty list. It runs the same DAO query as
     * findLinkIdFirst, passing name and hiddenOnly in the number and isVoice positions.
     */
    @NonNull
    public ArrayList<CallMetadata> getLinksByName(long standardId, String name, boolean hiddenOnly) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return new ArrayList<>();
        return ContactsDao.getInstance().findContactIdsByMetadata(standardId, name, hiddenOnly);
    }

    /**
     * Unlike most list getters here, it returns null, not an empty list, when the DAO returns
     * null, so callers must handle both null cases.
     */
    @Nullable
    public ArrayList<CallMetadata> getLinks(long standardId, long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<ContentValues> values = ContactsDao.getInstance().getContactMetadata(standardId, memberId);
        if (values != null) {
            ArrayList<CallMetadata> metadata = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                metadata.add(new CallMetadata(values.get(i)));
            }
            return metadata;
        }
        return null;
    }

    // phone numbers
    @Nullable
    public ArrayList<String> getPhoneNumbers(long memberId, boolean include) {
        // The login check is inverted compared with its neighbours but behaves the same: null when
        // logged out.
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return ContactsDao.getInstance().getAllStandardPhones(memberId, include);
        return null;
    }

    // global_id
    @Nullable
    public String getGlobalId(String phoneNumber, boolean include) {
        // Returns null when logged out; otherwise whatever the DAO finds for the phone number with
        // the include flag.
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        return ContactsDao.getInstance().getGlobalIdByPhone(phoneNumber, include);
    }

    /**
     * Stores the routing mode as its ordinal, so the numeric value depends on the order of
     * RoutingMode constants; no extra value is written, as the DAO is told by false.
     */
    public boolean setRouteType(long currentMemberId, RoutingMode routeType) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().updateMbnRouteType(currentMemberId, routeType.ordinal(), null ,false);
    }

    /**
     * Same write as setRouteType but also passes the value and true, so the DAO writes the value
     * too.
     */
    public boolean setRouteTypeWithValue(long currentMemberId, RoutingMode routeType, @Nullable String value) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().updateMbnRouteType(currentMemberId, routeType.ordinal(), value, true);
    }

    public boolean isSecureContactExists(long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().isSecureContactExists(memberId);
    }

    /**
     * Synchronized like the batch writes; the tag and guid are handed to updateMbnCountryId for
     * the standard id.
     */
    public synchronized boolean setContactTag(long standardId, int tag, String guid) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().updateMbnCountryId(standardId, tag, guid);
    }

    public boolean hasGroupsContacts(long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().hasGroupsContacts(memberId);
    }

    public boolean isMbnExists(long mbnId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().isMbnExists(mbnId);
    }

    /**
     * Returns silently when logged out, so callers get no signal that nothing was written.
     */
    public void setContactNew(long memberId, boolean isNew) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return;
        ContactsDao instance = ContactsDao.getInstance();
        instance.setContactNew(memberId, isNew);
    }

    public void setStandardContactHidden(long standardId, boolean hidden) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return;
        ContactsDao.getInstance().setStandardContactHidden(standardId, hidden);
    }

    public void setContactFlag(long standardId, boolean value) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return;
        ContactsDao.getInstance().updateContactFlag(standardId, value);
    }

    // hide is used for both groups_contacts and contacts's  is_deleted columns
    public void setContactsHidden(ArrayList<Long> memberIds, long currentMemberId, boolean hide) {
        // Per the note above, hide drives the deleted flag in both tables inside the DAO.
        // Logged-out calls return without writing.
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return;
        // A null or empty list is a no-op, so the DAO is never asked to update an empty set.
        if (memberIds == null || memberIds.isEmpty()) return;
        ContactsDao contactsDao = ContactsDao.getInstance();
        contactsDao.setContactsHidden(memberIds, currentMemberId, hide);
    }

    /**
     * Same guards as setContactsHidden: no write when logged out or when the list is null or
     * empty.
     */
    public void setContactsDeleted(ArrayList<Long> memberIds, long currentMemberId, boolean isDeleted) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return;
        if (memberIds == null || memberIds.isEmpty()) return;
        ContactsDao contactsDao = ContactsDao.getInstance();
        contactsDao.setContactsDeleted(memberIds, currentMemberId, isDeleted);
    }

    /**
     * True when getCustomDisplayNameOrNull returns a non-empty string; null and "" both count as
     * no override.
     */
    public boolean hasDisplayOverride(long standardId, long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return !TextUtils.isEmpty(ContactsDao.getInstance().getCustomDisplayNameOrNull(standardId, memberId));
    }

    // Standard
    @Nullable
    public ContactBean getRecordByPair(long standardId, long memberId) {
        // Wraps the external standard contact row for the pair, or null when logged out or
        // missing.
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContentValues values = ContactsDao.getInstance().getExternalStandardContact(standardId, memberId);
        return values != null ? new ContactBean(values) : null;
    }

    // Standard
    public ContactBean getContactByStandardId(long standardId) {
        // Wraps only the first row for the standard id; other rows are ignored. Null when logged
        // out or no row.
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContactsDao contactsDao = ContactsDao.getInstance();
        ArrayList<ContentValues> values = contactsDao.getContactsByStandardId(standardId);
        return values.size() > 0 ? new ContactBean(values.get(0)) : null;
    }

    /**
     * Finds a number metadata row by the current user and the number key and wraps it as a
     * MobileNumber.
     */
    @Nullable
    public MobileNumber getRouteByKey(long currentUserId, String mbnKey) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContentValues values = ContactsDao.getInstance().getMbnBeanByNumber(currentUserId, mbnKey);
        return values != null ? new MobileNumber(values) : null;
    }

    /**
     * Builds a list of member ids from the MEMBER_ID column of each row; when logged out the list
     * stays empty rather than null.
     */
    @Deprecated
    public ArrayList<Long> getMemberIds(Long memberId) {
        ArrayList<Long> memberIds = new ArrayList<>();
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            for (ContentValues values : ContactsDao.getInstance().getMemberContactIds(memberId)) {
                memberIds.add(values.getAsLong(DatabaseSchema.Contacts.MEMBER_ID.name()));
            }
        }
        return memberIds;
    }

    /**
     * The number must be non-null; an empty number returns null before the login check or any
     * query. isSecure selects which of two phone lookups runs, and only the first matching row is
     * used.
     */
    @Nullable
    public ContactBean getContactByNumber(long standardId, String number, boolean isSecure) {
        if (number.isEmpty()) return null;
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContactsDao instance = ContactsDao.getInstance();
        ArrayList<ContentValues> values = isSecure ? instance.getStandardContactsByPhoneNumber(standardId, number) : instance.getStandardContactsByPhone(standardId, number);
        return values != null && !values.isEmpty() ? new ContactBean(values.get(0)) : null;
    }

    /**
     * Wraps the first contact found for the email, or returns null when logged out or none match.
     */
    public ContactBean getContactByEmail(String email) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContactsDao instance = ContactsDao.getInstance();
        ArrayList<ContentValues> values = instance.getStandardContactsByEmail(email);
        return values.size() > 0 ? new ContactBean(values.get(0)) : null;
    }

    /**
     * Reads number metadata by id and type and wraps the first row as a ContactBean rather than a
     * MobileNumber.
     */
    public ContactBean getContactByIdAndType(long id, int type) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<ContentValues> values = ContactsDao.getInstance().getMbnMetadataItem(id, type);
        return values.size() > 0 ? new ContactBean(values.get(0)) : null;
    }

    // get contact by Id
    @Nullable
    public ContactBean getContactById(long memberId) {
        // The first row of getContactsByMemberId becomes the contact; with no rows the initial
        // null is returned.
        ContactBean contact = null;
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContactsDao contactsDao = ContactsDao.getInstance();
        ArrayList<ContentValues> values = contactsDao.getContactsByMemberId(memberId);
        if (values.size() > 0)
            contact = new ContactBean(values.get(0));

        return contact;
    }

    /**
     * Returns the raw avatar bytes of the first row, or null when logged out or there is no row.
     */
    public byte[] getAvatarData(Long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContactsDao contactsDao = ContactsDao.getInstance();
        ArrayList<ContentValues> values = contactsDao.getAvatarImageForContact(memberId);
        return values.size() > 0 ? values.get(0).getAsByteArray(DatabaseSchema.Contacts.AVATAR_DATA.name()) : null;
    }

    /**
     * Wraps only the first contact for the number; null when logged out or no row matches.
     */
    @Nullable
    public ContactBean getContactByPhone(String mbn) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;

        ArrayList<ContentValues> contents = ContactsDao.getInstance().getStandardContactsByMbn(mbn);
        if (contents.size() > 0) {
            return new ContactBean(contents.get(0));
        }
        return null;
    }

    // time zones
    public void saveTimeZones(ArrayList<TimeZoneInfo> timeZones) {
        // No-op when logged out; otherwise the DAO inserts or updates the whole list.
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return;
        ContactsDao contactsDao = ContactsDao.getInstance();
        contactsDao.addOrUpdateTimeZones(timeZones);
    }

    /**
     * Writes muted and pinned flags together for the standard id; both are always written.
     */
    public boolean setOptionFlags(long currentStandardId, boolean isMuted, boolean isPinned) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().updateFavoriteStatus(currentStandardId, isMuted, isPinned);
    }

    /**
     * Fire-and-forget: the boolean result of setOptionFlags is discarded and no callback is made.
     * The login check happens inside setOptionFlags on the background thread.
     */
    public void updateOptionsAsync(long currentStandardId, boolean isMuted, boolean isPinned) {
        BackgroundExecutor.getInstance().execute(() -> setOptionFlags(currentStandardId, isMuted, isPinned));
    }

    /**
     * Deletes the stored routes for the standard id; silently skipped when logged out.
     */
    public void clearRoutes(long standardId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return;
        ContactsDao contactsDao = ContactsDao.getInstance();
        contactsDao.clearContactRoutes(standardId);
    }

    /**
     * Needs all three conditions, evaluated left to right: logged in, a link for the pair, and at
     * least one contacts row for the standard id. The row count ignores memberId.
     */
    public boolean hasStandardContact(long standardId, long memberId) {
        return AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()) && hasStandardLink(standardId, memberId)
                && SecureLineDatabase.getInstance().count(DatabaseSchema.TABLE_CONTACTS.name(), DatabaseSchema.Contacts.STANDARD_ID.name(), new String[]{String.valueOf(standardId)}) > 0;
    }

    /**
     * Checks the DAO for a standard contact matching both ids.
     */
    public boolean hasStandardLink(long standardId, long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().isStandardContactExists(standardId, memberId);
    }

    /**
     * Builds a new local ContactInfo from the given fields and inserts it together with the image
     * data; the remaining fields get fixed defaults so the row is complete.
     */
    public boolean addContact(long currentMemberId, String firstName, String lastName, String email, String mbn, byte[] imageData) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        ContactsDao contactsDao = ContactsDao.getInstance();

        ContactInfo engine = new ContactInfo();
        engine.setGroupId(currentMemberId);
        // -1 is written as the member id, while the current member id goes into the group id.
        engine.setMemberId(-1L);
        engine.setCreatedTime(DateUtils2.currentTimeMillis());
        // The literal global id "NONE" is stored as written.
        engine.setGlobalId("NONE");
        engine.setFirstName(firstName);
        engine.setLastName(lastName);
        engine.setMiddleName("");
        engine.setCompany("");
        engine.setTitle("");
        engine.setEmail(email);
        engine.setPhoneNumber(mbn);
        engine.setPresenceStatus(0);
        engine.setThumbnail("");
        // Location id 2 is written as a fixed value.
        engine.setLocationId(2);
        // Last seen is set from the created time read back from the object, so both timestamps are
        // identical.
        engine.setLastSeenTime(engine.getCreatedTime());
        engine.setPrimary(true);
        engine.setNickname("");

        return contactsDao.insertNewLocalContact(engine, imageData);
    }

    /**
     * Inserts with no extra argument and the Standard visibility ordinal, so reordering
     * ContactInfo.Visibility changes the stored value.
     */
    public boolean addContactInfo(ContactInfo contactInfo) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().insertContactInfo(contactInfo, null, ContactInfo.Visibility.Standard.ordinal());
    }

    /**
     * Update counterpart of addContactInfo with the same null argument and Standard visibility
     * ordinal.
     */
    public boolean updateContactInfo(ContactInfo contactInfo) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().updateContactInfo(contactInfo, null, ContactInfo.Visibility.Standard.ordinal());
    }

    /**
     * Creates a contact from the conversation participant under the standard id; the true flag is
     * fixed for every call.
     */
    public boolean addLink(long standardId, ConversationParticipant participant) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().insertNewContactFromStandard(standardId, participant, true);
    }

    /**
     * Looks up participants by the link id as member id and wraps the first row.
     */
    @Nullable
    public ContactBean getContactByLink(long linkId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<ContentValues> values = ContactsDao.getInstance().getParticipantsByMemberId(linkId);
        return values.size() > 0 ? new ContactBean(values.get(0)) : null;
    }

    /**
     * Rows from this lookup are converted with fromBasicValues; null when logged out or no row
     * matches the key.
     */
    @Nullable
    public ContactBean getContactByKey(String conferenceKey) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContentValues values = ContactsDao.getInstance().getContactByGlobalIdForConference(conferenceKey);
        return values != null ? ContactBean.fromBasicValues(values) : null;
    }

    /**
     * Returns what isStandardContactHiddenOrDeleted reports for the pair, so true reflects the
     * hidden-or-deleted state of the link.
     */
    public boolean isLinked(long standardId, long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().isStandardContactHiddenOrDeleted(standardId, memberId);
    }

    /**
     * Stores the MbnInfo3 for the member through addOrUpdateChat.
     */
    public boolean setLinkType(Long memberId, MbnInfo3 info) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().addOrUpdateChat(memberId, info);
    }

    /**
     * Returns null when logged out but an empty list for a null or blank name, so a blank search
     * never reaches the database.
     */
    @Nullable
    public ArrayList<MemberInfo> searchMembers(String name, long memberId) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContactsDao contactsDao = ContactsDao.getInstance();
        ArrayList<MemberInfo> members = new ArrayList<>();
        // trim() makes names made only of whitespace count as blank.
        if (name == null || name.trim().isEmpty()) return members;
        ArrayList<ContentValues> contactInfoList = contactsDao.getSecureContactsByName(name, memberId);
        if (contactInfoList != null) {
            for (int i = 0; i < contactInfoList.size(); i++) {
                ContentValues contactInfo = contactInfoList.get(i);
                // Copies ten columns by hand into a MemberInfo; DISPLAY_NAME_ALTERNATIVE goes into
                // the full name and presence status is read as an Integer.
                MemberInfo info = new MemberInfo();
                info.setMemberId(contactInfo.getAsLong(DatabaseSchema.Contacts.MEMBER_ID.name()));
                info.setGlobalId(contactInfo.getAsString(DatabaseSchema.Contacts.GLOBAL_ID.name()));
                info.setDisplayName(contactInfo.getAsString(DatabaseSchema.Contacts.DISPLAY_NAME.name()));
                info.setFullName(contactInfo.getAsString(DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE.name()));
                info.setFirstName(contactInfo.getAsString(DatabaseSchema.Contacts.FIRST_NAME.name()));
                info.setLastName(contactInfo.getAsString(DatabaseSchema.Contacts.LAST_NAME.name()));
                info.setPresenceStatus(contactInfo.getAsInteger(DatabaseSchema.Contacts.PRESENCE_STATUS.name()));
                info.setLastSeen(contactInfo.getAsString(DatabaseSchema.Contacts.LAST_SEEN.name()));
                info.setStatusMessage(contactInfo.getAsString(DatabaseSchema.Contacts.STATUS_MESSAGE.name()));
                info.setThumbnail(contactInfo.getAsString(DatabaseSchema.Contacts.THUMBNAIL.name()));
                members.add(info);
            }
        }
        return members;
    }

    /**
     * Saves the presence state through updatePresenceStatus and returns its result.
     */
    public boolean addRecord(MemberPresence presenceState) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        return ContactsDao.getInstance().updatePresenceStatus(presenceState);
    }

    /**
     * Wraps the time-zone row for the id, or returns null when logged out or missing.
     */
    @Nullable
    public TimeZoneInfo getTimeZone(long id) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ContentValues values = ContactsDao.getInstance().getTimeZoneById(id);
        return values != null ? new TimeZoneInfo(values) : null;
    }

    /**
     * Returns null only when logged out; no matching rows give an empty list. isOnlyPinned limits
     * the DAO query to pinned entries.
     */
    @Nullable
    public ArrayList<TimeZoneInfo> getTimeZones(boolean isOnlyPinned) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<TimeZoneInfo> entryInfos = new ArrayList<>();
        ContactsDao contactsDao = ContactsDao.getInstance();
        for (ContentValues contentValue : contactsDao.getTimeZones(isOnlyPinned)) {
            TimeZoneInfo entryInfo = new TimeZoneInfo(contentValue);
            entryInfos.add(entryInfo);
        }
        return entryInfos;
    }

    /**
     * Rows come from the scheduled-message query and are wrapped in DAO order with no in-memory
     * sorting.
     */
    @Nullable
    public ArrayList<ContactBean> getContactsByQuery(@Nullable String query, long standardId, boolean isGroup, @NonNull List<Long> excludeMemberIds) {
        if(!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        ArrayList<ContentValues> contacts = ContactsDao.getInstance().getContactsForScheduledMessage(query, standardId, isGroup, excludeMemberIds);
        ArrayList<ContactBean> contactList = new ArrayList<>();
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                contactList.add(new ContactBean(contacts.get(i)));
            }
        }
        return contactList;
    }

    /**
     * Runs getContactList on the background executor and delivers the list on the main thread.
     * When logged out, callback receives null at once on the calling thread.
     */
    public void fetchContactList(long memberId, boolean showHidden, boolean isSorted, boolean isSearch, final ResultCallback<ArrayList<ContactBean>> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                final ArrayList<ContactBean> contacts = getContactList(memberId, showHidden, isSorted);
                ArrayList<ContactBean> sorted = contacts;
                // Extra in-memory sorting with sortSortables is applied only for search; otherwise
                // the DAO order chosen by isSorted is kept.
                if (isSearch && contacts != null) {
                    sorted = CommonUtils.sortSortables(contacts);
                }
                final ArrayList<ContactBean> result = sorted;
                // The result is copied into a final local so the lambda can capture it after the
                // conditional reassignment above.
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Background wrapper around searchContacts; the result list is already sorted there, so no
     * further sorting is done.
     */
    public void fetchSearchContacts(@Nullable String query, long memberId, @NonNull List<Long> exceptIds, @NonNull List<Long> exceptContacts, final ResultCallback<List<ContactBean>> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                List<ContactBean> recipients = searchContacts(query, memberId, exceptIds, exceptContacts);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(recipients));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Background wrapper around getTimeZone; null arrives on the main thread when the row is
     * missing.
     */
    public void fetchTimeZone(long timeZoneId, final ResultCallback<TimeZoneInfo> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                TimeZoneInfo contact = getTimeZone(timeZoneId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(contact));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Runs getPreferredNameAlt off the main thread; an empty string, not null, means no name was
     * found while logged in.
     */
    public void fetchFallbackName(final Long currentId, final ResultCallback<String> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                String name = getPreferredNameAlt(currentId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(name));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Background wrapper around getDisplayName; an empty string means no matching row.
     */
    public void fetchDisplayName(final Long makeId, final ResultCallback<String> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                String name = getDisplayName(makeId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(name));
            });
        } else {
            callback.onResult(null);
        }
    }

    public void fetchDisplayNameAlt(final Long memberId, final ResultCallback<String> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                String name = getDisplayNameAlt(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(name));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * The second flag becomes getPreferredNumber's includeDisabledRoutes argument.
     */
    public void fetchPreferredNumber(long standardId, boolean isVoiceOnly, final ResultCallback<String> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                String name = getPreferredNumber(standardId, isVoiceOnly);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(name));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Background wrapper around getPrimaryNumber, which returns the first route's number in DAO
     * order.
     */
    public void fetchPrimaryNumber(final long memberId, final ResultCallback<String> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                String number = getPrimaryNumber(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(number));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Has no login check and no synchronous null path: the callback always runs on the main
     * thread, receiving null when getRoutes returns null.
     */
    public void fetchMessagingRoute(final long currentUserId, final ResultCallback<MobileNumber> callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            MobileNumber mobileNumber = getMessagingRoute(currentUserId);
            // Posts through a new Handler bound to the main looper instead of runOnMainThread.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mobileNumber));
        });
    }

    /**
     * The third flag is forwarded as countContacts' isSorted argument; the count does not depend
     * on row order.
     */
    public void fetchContactCount(final long standardId, final boolean showHidden, final boolean isCall, final ResultCallback<Integer> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                // The count is an int that is boxed into an Integer for the callback; only the
                // logged-out path delivers null.
                int count = countContacts(standardId, showHidden, isCall);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(count));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Delivers countRoutes for the user on the main thread, or null synchronously when logged out.
     */
    public void fetchCount(final long currentUserId, final ResultCallback<Integer> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                int count = countRoutes(currentUserId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(count));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Background wrapper around getRoutes; the list arrives in DAO order.
     */
    public void fetchRoutes(long memberId, final ResultCallback<ArrayList<MobileNumber>> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                final ArrayList<MobileNumber> mobileNumbers = getRoutes(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(mobileNumbers));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Background wrapper around getRoute for one metadata row.
     */
    public void fetchRoute(long memberId, final ResultCallback<MobileNumber> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                final MobileNumber mobileNumber = getRoute(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(mobileNumber));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * A null excludeId becomes an empty exclusion list, since fetchContacts requires a non-null
     * list.
     */
    public void fetchContactsExcept(@Nullable String query, long standardId, boolean isGroup, @Nullable Long excludeId, final ResultCallback<List<ContactBean>> callback) {
        List<Long> excludeIds = new ArrayList<>();
        if (excludeId != null) {
            excludeIds.add(excludeId);
        }
        fetchContacts(query, standardId, isGroup, excludeIds, callback);
    }

    /**
     * Background wrapper around getContactsByQuery; null is delivered synchronously when logged
     * out.
     */
    public void fetchContacts(@Nullable String query, long standardId, boolean isGroup, @NonNull List<Long> excludeIds, final ResultCallback<List<ContactBean>> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                final List<ContactBean> contacts = getContactsByQuery(query, standardId, isGroup, excludeIds);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(contacts));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Like fetchRoutes but reorders non-empty results with sortContactsByStatus before delivery;
     * null or empty lists pass through unchanged.
     */
    public void fetchRoutesSorted(final long memberId, final ResultCallback<ArrayList<MobileNumber>> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<MobileNumber> mobileNumbers = getRoutes(memberId);
                // The sorted list replaces the variable, so the original list is not relied on
                // afterwards.
                if (mobileNumbers != null && !mobileNumbers.isEmpty())
                    mobileNumbers = CommonUtils.sortContactsByStatus(mobileNumbers);
                final ArrayList<MobileNumber> result = mobileNumbers;
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Reports hasDisplayOverride for the two ids, i.e. whether a non-empty custom display name
     * exists, not whether a route exists.
     */
    public void fetchHasRoute(long memberId, long currentMemberId, final ResultCallback<Boolean> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()))
            BackgroundExecutor.getInstance().execute(() -> {
                boolean res = hasDisplayOverride(memberId, currentMemberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(res));
            });
        else {
            callback.onResult(null);
        }
    }

    /**
     * Delivers hasStandardLink on the main thread, or null synchronously when logged out.
     */
    public void fetchHasLink(long standardId, long memberId, final ResultCallback<Boolean> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()))
            BackgroundExecutor.getInstance().execute(() -> {
                boolean res = hasStandardLink(standardId, memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(res));
            });
        else {
            callback.onResult(null);
        }
    }

    /**
     * Background wrapper around getContactByNumber; address must be non-null or the background
     * task throws before the callback runs.
     */
    public void fetchContactByNumber(final long standardId, final String address, final boolean isSecure, final ResultCallback<ContactBean> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext()))
            BackgroundExecutor.getInstance().execute(() -> {
                final ContactBean contact = getContactByNumber(standardId, address, isSecure);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(contact));
            });
        else {
            callback.onResult(null);
        }
    }

    /**
     * Loads with getContactsForAccount and sorts in memory only when isSorted is true and the list
     * is not null.
     */
    public void fetchContactsForAccount(final long standardId, final boolean showHidden, final boolean isSorted, final ResultCallback<ArrayList<ContactBean>> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ArrayList<ContactBean> contacts = getContactsForAccount(standardId, showHidden);
                ArrayList<ContactBean> sorted = contacts;
                // isSorted is applied here instead of being passed to the DAO, because
                // getContactsForAccount has no sort parameter.
                if (isSorted && contacts != null) {
                    sorted = CommonUtils.sortSortables(contacts);
                }
                final ArrayList<ContactBean> result = sorted;
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(result));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Background wrapper around getContactById.
     */
    public void fetchContactById(final long memberId, final ResultCallback<ContactBean> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ContactBean contact = getContactById(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(contact));
            });
        } else {
            callback.onResult(null);
        }
    }

    public void fetchContactByStandardId(final long standardId, final ResultCallback<ContactBean> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ContactBean contact = getContactByStandardId(standardId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(contact));
            });
        } else {
            callback.onResult(null);
        }
    }

    public void fetchContactByLink(final long linkId, final ResultCallback<ContactBean> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                ContactBean contact = getContactByLink(linkId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(contact));
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Delivers getFlags on the main thread; while logged out the callback gets null instead of a
     * two-element array.
     */
    public void fetchFlags(final long memberId, final boolean isSingle, final ResultCallback<boolean[]> callback) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                boolean[] flags = getFlags(memberId, isSingle);
                BackgroundExecutor.getInstance().runOnMainThread(() -> callback.onResult(flags));
            });
        } else {
            callback.onResult(null);
        }
    }

    // [0]: some route allows SIM calling, [1]: primary voice route uses SIM calling
    public boolean[] getFlags(long currentUserId, boolean isSingle) {
        // Both entries start false and stay false when logged out, so the array always has length
        // 2.
        boolean[] flags = new boolean[2];
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ContactsDao contactsDao = ContactsDao.getInstance();
            flags[0] = contactsDao.isAtLeastOneMbnAllowedForSimCalling(currentUserId);
            // The second entry is computed only when isSingle is true; otherwise it stays false
            // regardless of the routes.
            if (isSingle) {
                ArrayList<ContentValues> values = contactsDao.getPrimaryVoiceMbns(currentUserId);
                if (values != null && !values.isEmpty()) {
                    // Only the first primary voice row is checked; later rows do not affect the
                    // flag.
                    Integer routeType = values.get(0).getAsInteger(DatabaseSchema.MbnMetadata.ROUTE_TYPE.name());
                    // The stored route type is compared with the SIM_CALLING ordinal, and a null
                    // column value gives false.
                    flags[1] = (routeType != null && routeType.equals(RoutingMode.SIM_CALLING.ordinal()));
                }
            }
        }
        return flags;
    }

    /**
     * Builds a partial ContactBean from the first row with only avatar bytes, first and last name
     * and thumbnail set; other fields keep the no-argument constructor's defaults. Null when
     * logged out or no row.
     */
    @Nullable
    public ContactBean getContactAvatarInfo(Long memberId, Long standardId) {
        if(AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> values = ContactsDao.getInstance().getContactAvatarRelatedData(memberId, standardId);
            if (values != null && values.size() > 0) {
                ContactBean contact = new ContactBean();
                contact.setAvatarData(values.get(0).getAsByteArray(DatabaseSchema.Contacts.AVATAR_DATA.name()));
                contact.setFirstName(values.get(0).getAsString(DatabaseSchema.Contacts.FIRST_NAME.name()));
                contact.setLastName(values.get(0).getAsString(DatabaseSchema.Contacts.LAST_NAME.name()));
                contact.setThumbnail(values.get(0).getAsString(DatabaseSchema.Contacts.THUMBNAIL.name()));
                return contact;
            }
        }
        return null;
    }

}
