/*
 * Gives app code one entry point for reading and updating stored member, contact, organization and
 * phone-number data, with each call forwarded to the MemberStore singleton and one also to
 * MemberAccountDao. Each store access first checks AppPreferences.isUserLoggedIn on the
 * application context; when signed out, updates return false or 0 and lookups return null or an
 * empty list without touching the store. Each fetch method runs its synchronous counterpart on
 * BackgroundExecutor and hands the result to the callback through runOnMainThread. When signed
 * out, the fetch methods that check the login themselves call the callback at once on the caller's
 * thread.
 */
package app.core.base.feature.data.manager;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.a.a.a.a.f.enums.PresenceStatus;
import app.api.parser.ProfileParser;
import app.cache.store.MemberAccountDao;
import app.database.schema.DatabaseTable;
import app.member.MemberAccount;
import app.member.MemberPresence;
import app.contact.model.Contact;
import app.contact.model.ContactValueOne;
import app.contact.model.ContactValueThree;
import app.contact.model.ContactValueTwo;
import app.contact.model.PhoneNumber;
import app.common.util.AppPreferences;
import app.calllog.data.BaseDao;
import app.calllog.data.MemberStore;
import app.data.manager.BackgroundExecutor;
import app.data.manager.ResultCallback;
import app.messages.response.ModelMapper;
import app.data.schema.DatabaseSchema;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MemberInfo;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;

public class SyncManager {

    /**
     * The one shared instance, created on the first getInstance call; the private constructor
     * leaves getInstance as the only way to obtain it.
     */
    private static SyncManager instance;

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        if (instance == null)
            instance = new SyncManager();
        return instance;
    }

    /**
     * getIds gives null when signed out, so this returns false then; otherwise id is boxed to a
     * Long, and contains compares by value.
     */
    public boolean containsId(long id) {
        ArrayList<Long> list = getIds();
        return list != null && list.contains(id);
    }

    /**
     * Returns the count MemberStore reports for the update, or 0 when signed out.
     */
    public int updateMbnStatus(long mbnId, boolean isDisabled) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ContentValues values = new ContentValues();
            // The flag is stored as an integer through BaseDao.booleanToInt, not as a boolean.
            values.put(DatabaseSchema.MbnMetadata.IS_DISABLED.name(), BaseDao.booleanToInt(isDisabled));
            // The mbnId is bound as a string argument: mbnId 42 gives "MBN_ID=?" with {"42"}.
            final String selection = DatabaseSchema.MbnMetadata.MBN_ID.name() + "=?";
            final String[] selectionArgs = new String[]{String.valueOf(mbnId)};
            return MemberStore.getInstance().updateMbnStatus(values, selection, selectionArgs);
        }
        return 0;
    }

    public boolean updateMemberAvatar(String avatarName, long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().updateMemberAvatar(avatarName, memberId);
        }
        return false;
    }

    public boolean updateContactStatus(MemberPresence presence) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().updateContactStatus(presence);
        }
        return false;
    }

    public boolean updateContactPresence(PresenceStatus presenceStatus) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().updateContactPresence(presenceStatus);
        }
        return false;
    }

    /**
     * Writes in two places: first the SIP columns of the member account row through
     * MemberAccountDao, then MemberStore's voice configuration. The return value comes only from
     * the second call, so a first write that changes nothing still allows true.
     */
    public boolean updateVoiceConfiguration(long memberId, @NonNull String key, int secureMode, int devicePolicyState) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return false;
        // The voice part reads the SIP account from the member accounts, the protocol in the sign-in's form.
        ContentValues sipAccount = new ContentValues();
        // key goes to SIP_URL and secureMode to SIP_PORT, so the same arguments reach both stores
        // under different meanings.
        sipAccount.put(DatabaseTable.MemberColumn.SIP_URL.name(), key);
        sipAccount.put(DatabaseTable.MemberColumn.SIP_PORT.name(), secureMode);
        sipAccount.put(DatabaseTable.MemberColumn.SIP_PROTOCOL.name(), ProfileParser.sipProtocolName(devicePolicyState));
        MemberAccountDao.getInstance().updateMemberValues(sipAccount, memberId);
        return MemberStore.getInstance().updateVoiceConfiguration(memberId, key, secureMode, devicePolicyState);
    }

    /**
     * synchronized on the shared instance, so two batch updates through this manager run one after
     * another; the other methods here take no lock and can run alongside one.
     */
    public synchronized boolean updateMemberInfos(ArrayList<Contact> contacts) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().updateMemberInfos(contacts);
        }
        return false;
    }

    public boolean deleteMemberAvatar(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().deleteMemberAvatar(memberId);
        }
        return false;
    }

    /**
     * Returns the MBN strings MemberStore lists as assigned to the member; a fresh empty list when
     * signed out.
     */
    @NonNull
    public ArrayList<String> getPhoneNumbers(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().getAllAssignedMbns(memberId);
        }
        return new ArrayList<>();
    }

    /**
     * Has no login check of its own; getPhoneNumbers does it, so even when signed out the callback
     * is reached on the main thread, with an empty list.
     */
    public void fetchPhoneNumbers(long memberId, ResultCallback<ArrayList<String>> resultCallback) {
        BackgroundExecutor.getInstance().execute(() -> {
            ArrayList<String> list = getPhoneNumbers(memberId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> {
                resultCallback.onResult(list);
            });
        });
    }


    /**
     * null means signed out, which callers can tell apart from an empty list of ids coming from
     * the store.
     */
    @Nullable
    public ArrayList<Long> getIds() {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().getAllSecureMemberAccountIds();
        }
        return null;
    }

    /**
     * Reads the member accounts with the false flag, turns each row into a Contact, then maps the
     * Contacts to MemberAccount objects with ModelMapper. A null or empty store result passes an
     * empty list to the mapper.
     */
    @NonNull
    public ArrayList<MemberAccount> getContacts() {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<Contact> contacts = new ArrayList<>();
            ArrayList<ContentValues> valuesList = MemberStore.getInstance().getAllSecureMemberAccounts(false);
            if (valuesList != null && valuesList.size() > 0) {
                for (ContentValues tempValues : valuesList) {
                    contacts.add(new Contact(tempValues));
                }
            }
            return ModelMapper.convertDocuments(contacts);
        }
        return new ArrayList<>();
    }

    /**
     * Unlike getContacts, reads with the true flag, returns the Contact objects themselves, and
     * returns null rather than an empty list when signed out.
     */
    @Deprecated
    public ArrayList<Contact> getAllContactsWithDetails() {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<Contact> contacts = new ArrayList<>();
            MemberStore memberStore = MemberStore.getInstance();
            ArrayList<ContentValues> valuesList = memberStore.getAllSecureMemberAccounts(true);
            if (valuesList != null && valuesList.size() > 0) {
                for (ContentValues tempValues : valuesList) {
                    contacts.add(new Contact(tempValues));
                }
            }
            // Each contact costs four more store queries, all keyed by its member id: phone info,
            // address info, internet info and MBN info. With 10 contacts that is 1 + 4 × 10 = 41
            // store calls in all.
            for (Contact tContact : contacts) {
                ArrayList<ContactValueTwo> contactValuesTwos = new ArrayList<>();
                ArrayList<ContactValueOne> contactValuesOnes = new ArrayList<>();
                ArrayList<app.contact.model.ContactValueThree> contactValuesThrees = new ArrayList<>();
                ArrayList<PhoneNumber> phoneNumbers = new ArrayList<>();
                // Select PhoneNumbers
                ArrayList<ContentValues> contactPhoneValues = memberStore.getAllSecurePhoneInfo(tContact.getMemberId());
                // The setter runs only when rows came back, so a contact with none keeps whatever
                // its ContentValues constructor gave it.
                if (contactPhoneValues.size() > 0) {
                    for (ContentValues phoneNumbeValues : contactPhoneValues) {
                        contactValuesTwos.add(new ContactValueTwo(phoneNumbeValues));
                    }
                    tContact.setContactValuesTwo(contactValuesTwos);
                }
                // Select AddressInfo
                ArrayList<ContentValues> contactValues = memberStore.getAllSecureAddressInfo(tContact.getMemberId());
                if (contactValues.size() > 0) {
                    for (ContentValues addresscontactValues : contactValues) {
                        contactValuesOnes.add(new ContactValueOne(addresscontactValues));
                    }
                    tContact.setContactValuesOne(contactValuesOnes);
                }
                // Select InternetInfo
                ArrayList<ContentValues> internetContactValues = memberStore.getAllSecureInternetInfo(tContact.getMemberId());
                if (internetContactValues.size() > 0) {
                    for (ContentValues addresscontactValues : internetContactValues) {
                        contactValuesThrees.add(new app.contact.model.ContactValueThree(addresscontactValues));
                    }
                    tContact.setContactValuesThree(contactValuesThrees);
                }
                // Select Phone Numbers
                ArrayList<ContentValues> phoneNumberValues = memberStore.getAllSecureMbnInfo(tContact.getMemberId());
                if (phoneNumberValues.size() > 0) {
                    for (ContentValues phoneNumberValue : phoneNumberValues) {
                        phoneNumbers.add(new PhoneNumber(phoneNumberValue));
                    }
                    tContact.setPhoneNumbers(phoneNumbers);
                }
            }
            return contacts;
        }
        return null;
    }

    /**
     * Copies only first name, last name and avatar bytes into a new MemberInfo; null when signed
     * out or when the store finds no row.
     */
    @Nullable
    public MemberInfo getMemberAvatar(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ContentValues valuesList = MemberStore.getInstance().getMemberAvatar(memberId);
            if (valuesList != null) {
                MemberInfo info = new MemberInfo();
                info.setLastName(valuesList.getAsString(DatabaseSchema.Members.LAST_NAME.name()));
                info.setFirstName(valuesList.getAsString(DatabaseSchema.Members.FIRST_NAME.name()));
                info.setAvatarData(valuesList.getAsByteArray(DatabaseSchema.Members.AVATAR_DATA.name()));
                return info;
            }
        }
        return null;
    }

    @Nullable
    public byte[] getOrganizationSquareLogo(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().getOrganizationSquareLogo(memberId);
        }
        return null;
    }

    /**
     * The region code of the account's stored country, null when no code is stored or when
     * AvatarLoader knows no region for it.
     */
    @Nullable
    public String getStatusText(long accountId) {
        // No login check here; getLocationId returns null when signed out, so this returns null as
        // well.
        Integer statusCode = getLocationId(accountId);
        if (statusCode != null) {
            return AvatarLoader.getDefaultLabel(statusCode);
        }
        return null;
    }

    /**
     * The stored location id of the member as MemberStore returns it, or null when signed out.
     */
    @Nullable
    public Integer getLocationId(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().getLocationId(memberId);
        }
        return null;
    }


    /**
     * Looks up the member id tied to an organization id, the reverse of
     * getOrganizationIdByMemberId.
     */
    @Nullable
    public Long getMemberIdByOrgId(long orgId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        return MemberStore.getInstance().getMemberIdByOrgId(orgId);
    }

    @Nullable
    public Long getOrganizationIdByMemberId(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().getOrganizationIdByMemberId(memberId);
        }
        return null;
    }

    /**
     * The login is checked here and again inside getOrganizationIdByMemberId, so a sign-out after
     * the task is queued still delivers null on the main thread.
     */
    public void fetchOrganizationIdByMemberId(long memberId, @NonNull ResultCallback<Long> resultCallback) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) resultCallback.onResult(null);
        else {
            BackgroundExecutor.getInstance().execute(() -> {
                Long groupId = getOrganizationIdByMemberId(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    resultCallback.onResult(groupId);
                });
            });
        }
    }


    /**
     * Keyed by organization id, whereas getOrganizationSquareLogo is keyed by member id.
     */
    @Nullable
    public byte[] getOrganizationLogo(long orgId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().getOrganizationLogo(orgId);
        }
        return null;
    }

    /**
     * Builds the name from the first row only. FIRST_LAST joins first and last name with
     * joinWords; any other format goes to prependName with true. nameFormat must not be null, as
     * equals is called on it.
     */
    @Nullable
    public String getDisplayName(Long memberId, ContactsNameFormat nameFormat) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> allValues = MemberStore.getInstance().getOwnerMemberAccount(memberId);
            if (allValues != null && allValues.size() > 0) {
                if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
                    return ContactInfo.joinWords(allValues.get(0).getAsString(DatabaseSchema.Members.FIRST_NAME.name()),
                            allValues.get(0).getAsString(DatabaseSchema.Members.LAST_NAME.name()));
                } else {
                    return ContactInfo.prependName(allValues.get(0).getAsString(DatabaseSchema.Members.FIRST_NAME.name()),
                            allValues.get(0).getAsString(DatabaseSchema.Members.LAST_NAME.name()), true);
                }
            }
        }
        return null;
    }

    /**
     * Returns the owner's GUID from MemberStore, or null when signed out.
     */
    @Nullable
    public String getOwnerGuid(long memberId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) return null;
        return MemberStore.getInstance().getOwnerGuid(memberId);
    }

    /**
     * Builds a MemberInfo from the whole first row; later rows are ignored. Returns null when
     * signed out or when no row exists.
     */
    @Nullable
    public MemberInfo loadContactInfo(Long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            ArrayList<ContentValues> allValues = MemberStore.getInstance().getOwnerMemberAccount(memberId);
            if (allValues != null && allValues.size() > 0) {
                return new MemberInfo(allValues.get(0));
            }
        }
        return null;
    }

    /**
     * When signed out the callback runs at once on the caller's thread; otherwise loadContactInfo
     * runs in the background and its result, possibly null, is delivered on the main thread.
     */
    public void fetchContactInfo(Long memberId, ResultCallback<MemberInfo> resultCallback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                MemberInfo info = loadContactInfo(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    resultCallback.onResult(info);
                });
            });
        } else {
            resultCallback.onResult(null);
        }
    }

    /**
     * The stored phone number of the member's owner, or null when signed out.
     */
    @Nullable
    public String getOwnerPhoneNumber(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().getOwnerPhoneNumber(memberId);
        }
        return null;
    }

    /**
     * Same pattern as fetchContactInfo: null at once when signed out, else the background lookup's
     * result on the main thread.
     */
    public void fetchOwnerPhoneNumber(long memberId, ResultCallback<String> resultCallback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                String phoneNumber = getOwnerPhoneNumber(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    resultCallback.onResult(phoneNumber);
                });
            });
        } else {
            resultCallback.onResult(null);
        }
    }

    /**
     * The stored presence status of the member's owner, or null when signed out.
     */
    @Nullable
    public PresenceStatus getOwnerPresenceStatus(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return MemberStore.getInstance().getOwnerPresenceStatus(memberId);
        }
        return null;
    }

    /**
     * Same pattern as fetchContactInfo, passing the presence status or null.
     */
    public void fetchOwnerPresenceStatus(long memberId, ResultCallback<PresenceStatus> resultCallback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                PresenceStatus presenceStatus = getOwnerPresenceStatus(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    resultCallback.onResult(presenceStatus);
                });
            });
        } else {
            resultCallback.onResult(null);
        }
    }

    /**
     * When signed out the callback receives a null Boolean rather than false; on the background
     * path the primitive result is boxed to true or false, so callbacks must handle all three
     * values.
     */
    public void fetchHasAvatarThumbnail(long memberId, ResultCallback<Boolean> resultCallback) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            BackgroundExecutor.getInstance().execute(() -> {
                boolean hasAvatarThumbnail = hasAvatarThumbnail(memberId);
                BackgroundExecutor.getInstance().runOnMainThread(() -> {
                    resultCallback.onResult(hasAvatarThumbnail);
                });
            });
        } else {
            resultCallback.onResult(null);
        }
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so true only when the store returns a
     * non-empty thumbnail name; false when signed out.
     */
    public boolean hasAvatarThumbnail(long memberId) {
        if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return !TextUtils.isEmpty(MemberStore.getInstance().getMemberAvatarThumbnailName(memberId));
        }
        return false;
    }
}
