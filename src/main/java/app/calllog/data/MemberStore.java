/*
 * Keeps a local SQLite copy of member accounts in step with Contact objects. Each member has one
 * row in the full-info member table, its numbers live in the MBN metadata table, and its address,
 * phone and internet values live in the contacts metadata table, told apart by a TYPE ordinal.
 * updateMemberInfos drives a batch: inside one transaction it inserts or updates each member. Each
 * member write first brings the four child lists into line through the addOrUpdate methods, which
 * sort incoming items into updates, deletes and inserts against the ids already stored. The
 * single-shot reads and writes open a handle from the inherited dbManager and close it in finally.
 * The Secure insert and update helpers and the reconcile methods work on a handle the caller
 * passes in and leave the transaction and closing to that caller, although their id lookups open
 * their own handle through dbManager.
 */
package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactKind;

import app.contact.model.ContactValueOne;
import app.contact.model.ContactValueThree;
import app.contact.model.ContactValueTwo;
import app.contact.model.PhoneNumber;
import app.contact.model.Contact;

import app.member.MemberPresence;

import app.common.util.AppPreferences;

import app.contacts.model3.RoutingMode;

import app.data.schema.DatabaseSchema;

import app.log.Logger;

import b.a.a.a.a.f.enums.PresenceStatus;

import com.dravenex.sl2_bb.CTAppExtension;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance comes from getInstance. It extends SecureLineDatabase, from which it takes
 * dbManager and the helpers cursorToContentValues and cursorToContentValuesList that most queries
 * below use to copy cursor rows.
 */
public class MemberStore extends SecureLineDatabase {
    /**
     * Log tag passed to every Logger call in this class; it is assigned once in the static
     * initializer at the end of the class.
     */
    private static final String TAG;
    /**
     * Created lazily by getInstance and guarded only by that method's synchronization.
     */
    private static MemberStore instance;
    /**
     * Private, so instances can only come from getInstance.
     */
    private MemberStore() throws NullPointerException {
    }

    /**
     * Reports whether any MBN metadata row carries this MBN_ID, whichever member owns it.
     * addOrUpdateMbnInfo uses it to send such numbers to the update step. A null handle or a
     * failed query gives false, and any cursor that was created is closed in finally.
     */
    private boolean isMbnExists(SQLiteDatabase database, long mbnId) {
        boolean isAlreadyExists = false;

        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT " + DatabaseSchema.MbnMetadata.MBN_ID.name()
                        + " FROM " + DatabaseSchema.TABLE_MBN_METADATA.name() + " WHERE "
                        + DatabaseSchema.MbnMetadata.MBN_ID.name() + " = " + mbnId, null);
                int cnt = cursor.getCount();

                if (cnt > 0) {
                    isAlreadyExists = true;
                }

            } catch (Exception e) {
                Logger.errorWithException(TAG, "isMbnAlreadyExists", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return isAlreadyExists;
    }
    /**
     * Requires a non-null open handle. It has no try block, so a query failure propagates to the
     * caller, and updateMemberInfos then treats the whole batch as failed. Any matching row
     * counts; the row contents are not read.
     */
    private boolean isMemberExists(SQLiteDatabase database, long memberId) {
        Cursor cursor = database.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.MEMBER_ID.name() + "=?",
                new String[]{String.valueOf(memberId)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
    /**
     * True only when the MBN row for mbnId yields values and its SIM_PHONE_NUMBER is non-null and
     * non-empty. A missing row, a null result or any exception leaves it false; an exception is
     * logged only as a warning. Both MBN write paths consult it before keeping SIM_CALLING
     * routing.
     */
    private boolean isSimPhoneNumberProvided(SQLiteDatabase database, long mbnId) {
        boolean isSimPhoneNumberProvided = false;

        try {
            Cursor cursor = database.rawQuery("SELECT " + DatabaseSchema.MbnMetadata.SIM_PHONE_NUMBER.name()
                    + " FROM " + DatabaseSchema.TABLE_MBN_METADATA.name()
                    + " WHERE " + DatabaseSchema.MbnMetadata.MBN_ID.name() + "=" + mbnId, null);
            // Only the single set of values from cursorToContentValues is inspected; when that is
            // null, the SIM number counts as absent.
            ContentValues contentValues = cursorToContentValues(cursor);
            if (contentValues != null) {
                String simPhoneNumberMBN =  contentValues.getAsString(DatabaseSchema.MbnMetadata.SIM_PHONE_NUMBER.name());
                if (simPhoneNumberMBN != null && !simPhoneNumberMBN.isEmpty()) {
                    isSimPhoneNumberProvided = true;
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "isSimPhoneNumberProvidedForMbn: "+e.getMessage());
        }

        return isSimPhoneNumberProvided;
    }
    /**
     * Rewrites an existing member row from contact, after reconciling that member's address, MBN,
     * phone and internet child rows on the same handle. The child outcomes are only logged. The
     * return value reflects solely whether the UPDATE matched at least one member row, so a member
     * id with no row gives false.
     */
    private boolean updateMemberInfo(SQLiteDatabase database, Contact contact) {

        ContentValues cv = new ContentValues();
        boolean success = true;

        // The pairing of columns to getters here matches insertMemberInfo field for field; for
        // example, TITLE takes getDisplayName, PHONE_NUMBER takes getAlias and LOCATION_ID takes
        // getRank. Any change to one mapping needs the same change in the other, or rows written
        // by insert and by update will disagree.
        cv.put(DatabaseSchema.Members.MEMBER_ID.name(), contact.getMemberId());
        cv.put(DatabaseSchema.Members.CREATED_TIME.name(), contact.getCreatedTime());
        cv.put(DatabaseSchema.Members.MEMBER_TYPE.name(), contact.getMemberType());
        cv.put(DatabaseSchema.Members.FIRST_NAME.name(), contact.getFirstName());
        cv.put(DatabaseSchema.Members.LAST_NAME.name(), contact.getLastName());
        cv.put(DatabaseSchema.Members.GLOBAL_ID.name(), contact.getGlobalId());
        cv.put(DatabaseSchema.Members.ORGANIZATION_ID.name(), contact.getOrganizationId());
        cv.put(DatabaseSchema.Members.ORGANIZATION.name(), contact.getOrganization());
        cv.put(DatabaseSchema.Members.ORGANIZATION_LOGO_URL.name(), contact.getSummary());
        cv.put(DatabaseSchema.Members.ORGANIZATION_LOGO_SQUARE.name(), contact.getOrganizationLogoSquare());
        cv.put(DatabaseSchema.Members.TITLE.name(), contact.getDisplayName());
        cv.put(DatabaseSchema.Members.EMAIL.name(), contact.getNickname());
        cv.put(DatabaseSchema.Members.PHONE_NUMBER.name(), contact.getAlias());
        cv.put(DatabaseSchema.Members.ZIP_CODE.name(), contact.getTitle());
        cv.put(DatabaseSchema.Members.LOCATION_ID.name(), contact.getRank());
        cv.put(DatabaseSchema.Members.TIME_ZONE.name(), contact.getPriority());
        cv.put(DatabaseSchema.Members.THUMBNAIL.name(), contact.getLabel());
        cv.put(DatabaseSchema.Members.LAST_ACTIVITY.name(), contact.getUpdatedTime());
        cv.put(DatabaseSchema.Members.LAST_UPDATE.name(), contact.getModifiedTime());
        cv.put(DatabaseSchema.Members.SIP_PROTOCOL.name(), contact.getSipProtocol());
        cv.put(DatabaseSchema.Members.SIP_URL.name(), contact.getSipUrl());
        cv.put(DatabaseSchema.Members.SIP_PORT.name(), contact.getSipPort());
        cv.put(DatabaseSchema.Members.PRESENCE_STATUS.name(), contact.getPresenceStatus());
        cv.put(DatabaseSchema.Members.LAST_SEEN.name(), contact.getLastSeen());
        cv.put(DatabaseSchema.Members.STATUS_MESSAGE.name(), contact.getStatusMessage());
        // Children are reconciled before the member row is written. Each helper returns true for a
        // null list or a null handle, so these debug lines appear only when a non-null list failed
        // to sync.
        if(!addOrUpdateAddressInfo(database, contact.getContactValuesOne(), contact.getMemberId())) {
            Logger.debug(TAG, "updateAddressInfo not updated or list from response = null");
        }
        if(!addOrUpdateMbnInfo(database, contact.getPhoneNumbers(), contact.getMemberId())) {
            Logger.debug(TAG, "updateMBNInfo not updated or list from response = null");
        }
        if(!addOrUpdatePhoneInfo(database, contact.getContactValuesTwo(), contact.getMemberId())) {
            Logger.debug(TAG, "updatePhoneInfo not updated or list from response = null");
        }
        if(!addOrUpdateInternetInfo(database, contact.getContactValuesThree(), contact.getMemberId())) {
            Logger.debug(TAG, "updateInternetInfo not updated or list from response = null");
        }
        String where = DatabaseSchema.Members.MEMBER_ID.name() + "=?";
        String[] whereArgs = new String[]{String.valueOf(contact.getMemberId())};
        // updateCount is the number of member rows matched on the bound MEMBER_ID argument; zero
        // or less is reported as failure.
        int updateCount = database.update(DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name(), cv, where, whereArgs);
        if (updateCount <= 0) {
            success = false;
        }
        return success;
    }
    /**
     * Collects the MBN_ID of every MBN metadata row owned by memberId. It opens and closes its own
     * dbManager handle rather than using one from the caller. It returns an empty list, never
     * null, when there is no handle, the query fails or nothing matches.
     */
    private ArrayList<Long> getMbnIdsByMemberId(Long memberId) {

        ArrayList<ContentValues> selectedResult = new ArrayList<>();
        ArrayList<Long> mbnIdsList = new ArrayList<>();

        // The handle is closed in finally before the rows are turned into ids, so the loop below
        // works only on the ContentValues already copied out of the cursor.
        SQLiteDatabase database = dbManager.openDatabase();

        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_MBN_METADATA.name() + " WHERE " + DatabaseSchema.MbnMetadata.MEMBER_ID.name() + " = " + memberId, null);
                selectedResult = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getAllMbnIdByMemberId", e);
            } finally {
                dbManager.closeDatabase();
            }
        }

        if (selectedResult.size() > 0) {
            for (ContentValues contentValue : selectedResult) {
                // getAsLong gives null for a row whose MBN_ID cannot be read as a Long, and that
                // null goes into the list as is.
                Long mbnId = contentValue.getAsLong(DatabaseSchema.MbnMetadata.MBN_ID.name());
                mbnIdsList.add(mbnId);
            }
        }
        return mbnIdsList;
    }
    /**
     * Follows the same pattern as getMbnIdsByMemberId, but reads the contacts metadata table
     * filtered on both MEMBER_ID and the TYPE ordinal, so one member's address, phone and internet
     * ids are fetched separately. For example, type ContactKind.Phone.ordinal() returns only that
     * member's phone metadata ids.
     */
    private ArrayList<Long> getMetadataIdsByMemberId(long memberId, int type) {
        ArrayList<Long> metaDataIds = new ArrayList<>();
        ArrayList<ContentValues> resultList = new ArrayList<>();
        SQLiteDatabase db = dbManager.openDatabase();

        if (db != null) {
            try {
                Cursor cursor = db.rawQuery(
                        "SELECT * FROM " + DatabaseSchema.TABLE_CONTACTS_METADATA.name()
                                + " WHERE " + DatabaseSchema.ContactsMetadata.MEMBER_ID.name() + " = " + memberId
                                + " AND " + DatabaseSchema.ContactsMetadata.TYPE.name() + " = " + type,
                        null);
                resultList = cursorToContentValuesList(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getAllMetadataInfoIdByMemberId", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }

        if (resultList.size() > 0) {
            for (ContentValues cv : resultList) {
                Long metadataId = cv.getAsLong(DatabaseSchema.ContactsMetadata.METADATA_ID.name());
                metaDataIds.add(metadataId);
            }
        }

        return metaDataIds;
    }
    /**
     * Lazy singleton: synchronization keeps concurrent first calls from creating two instances,
     * and later calls return the same object.
     */
    public static synchronized MemberStore getInstance() {
        if (instance == null) {
            instance = new MemberStore();
        }
        return instance;
    }

    /**
     * Returns every column of the member rows that match memberId. The result is null when no
     * handle was obtained or the query threw; otherwise it is whatever cursorToContentValuesList
     * produced, which may be empty.
     */
    @Nullable
    public ArrayList<ContentValues> getOwnerMemberAccount(long memberId) {
        ArrayList<ContentValues> senderData = null;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.MEMBER_ID.name() + "=" + memberId, null);
                senderData = cursorToContentValuesList(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getOwnerInfoFromMemberAccount", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return senderData;
    }
    /**
     * Reads the PHONE_NUMBER column, which both member writers fill from contact.getAlias. The
     * result is null when no value is read, no handle is obtained or the query throws.
     */
    @Nullable
    public String getOwnerPhoneNumber(long memberId) {
        String senderValue = null;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.PHONE_NUMBER.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.MEMBER_ID.name() + "=" + memberId, null);
                ContentValues contentValues = cursorToContentValues(cursor);
                if (contentValues != null) {
                    senderValue = contentValues.getAsString(DatabaseSchema.Members.PHONE_NUMBER.name());
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getOwnerMemberAccountPhoneNumber", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return senderValue;
    }
    /**
     * Presence is stored as an enum ordinal, the form updateContactPresence writes, so this method
     * maps the stored integer back to a constant by index.
     */
    @Nullable
    public PresenceStatus getOwnerPresenceStatus(long memberId) {
        PresenceStatus presenceStatus = null;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.PRESENCE_STATUS.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.MEMBER_ID.name() + "=" + memberId, null);
                ContentValues contentValues = cursorToContentValues(cursor);
                if (contentValues != null) {
                    Integer result = contentValues.getAsInteger(DatabaseSchema.Members.PRESENCE_STATUS.name());
                    // The bounds check stops a negative stored integer, or one at or above
                    // PresenceStatus.values().length, from indexing out of range; such values and
                    // a NULL column give null. For example, with four constants a stored 2 maps to
                    // the third constant and a stored 4 maps to null.
                    if (result != null && 0 <= result && result < PresenceStatus.values().length) {
                        presenceStatus = PresenceStatus.values()[result];
                    }
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getOwnerPresenceStatus", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return presenceStatus;
    }
    /**
     * Inserts each address item as a contacts metadata row on the caller's handle, without a
     * transaction of its own. It returns true only when every item was inserted. A null list gives
     * false and an empty list gives true (0 of 0). An insert that returns -1 or throws is logged
     * and skipped, but it leaves the success count short of the list size.
     */
    public boolean insertAddressInfoSecure(SQLiteDatabase database, ArrayList<ContactValueOne> addressInfoBeanList) {
        boolean isAddressInfoInserted = false;
        int index = 0;
        if (addressInfoBeanList != null) {
            for (int i = 0; i < addressInfoBeanList.size(); i++) {
                ContactValueOne addressInfoBean = addressInfoBeanList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put(DatabaseSchema.ContactsMetadata.METADATA_ID.name(),
                        addressInfoBean.getId());
                contentValues.put(DatabaseSchema.ContactsMetadata.CREATED_TIME.name(),
                        addressInfoBean.getCreatedTime());
                contentValues.put(DatabaseSchema.ContactsMetadata.MEMBER_ID.name(),
                        addressInfoBean.getMemberId());
                // Every metadata row written in this class stores -1 as STANDARD_CONTACT_ID.
                contentValues.put(DatabaseSchema.ContactsMetadata.STANDARD_CONTACT_ID.name(),
                        -1);
                contentValues.put(DatabaseSchema.ContactsMetadata.VALUE.name(),
                        addressInfoBean.getValue());
                // TYPE takes getKind and SUB_TYPE takes getType. The update and reconcile paths
                // find address rows by TYPE equal to ContactKind.Address.ordinal(), so a row
                // inserted with any other kind is not found by them later.
                contentValues.put(DatabaseSchema.ContactsMetadata.TYPE.name(),
                        addressInfoBean.getKind());
                contentValues.put(DatabaseSchema.ContactsMetadata.SUB_TYPE.name(),
                        addressInfoBean.getType());
                try {
                    long result =
                            database.insert(DatabaseSchema.TABLE_CONTACTS_METADATA.name(), null, contentValues);
                    // Only a returned row id other than -1 counts toward the success total.
                    if (result != -1L) {
                        ++index;
                    }
                } catch (Exception ex) {
                    Logger.errorWithException(TAG, "insertAddressInfoSecure error", ex);
                }
            }
        }

        if (addressInfoBeanList != null && addressInfoBeanList.size() == index) {
            isAddressInfoInserted = true;
        }

        return isAddressInfoInserted;
    }
    /**
     * Works like insertAddressInfoSecure for internet items, with the same row layout and the same
     * all-or-nothing result. The later update and reconcile steps look these rows up by TYPE equal
     * to ContactKind.Internet.ordinal().
     */
    public boolean insertInternetInfoSecure(SQLiteDatabase database, ArrayList<ContactValueThree> internetInfoBeanList) {
        boolean isInternetInfoInserted = false;
        int index = 0;
        if (internetInfoBeanList != null) {
            for (int i = 0; i < internetInfoBeanList.size(); i++) {
                ContactValueThree internetInfoBean = internetInfoBeanList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put(DatabaseSchema.ContactsMetadata.METADATA_ID.name(),
                        internetInfoBean.getId());
                contentValues.put(DatabaseSchema.ContactsMetadata.CREATED_TIME.name(),
                        internetInfoBean.getCreatedTime());
                contentValues.put(DatabaseSchema.ContactsMetadata.MEMBER_ID.name(),
                        internetInfoBean.getMemberId());
                contentValues.put(DatabaseSchema.ContactsMetadata.STANDARD_CONTACT_ID.name(),
                        -1);
                contentValues.put(DatabaseSchema.ContactsMetadata.VALUE.name(),
                        internetInfoBean.getValue());
                contentValues.put(DatabaseSchema.ContactsMetadata.TYPE.name(),
                        internetInfoBean.getKind());
                contentValues.put(DatabaseSchema.ContactsMetadata.SUB_TYPE.name(),
                        internetInfoBean.getType());
                try {
                    long result =
                            database.insert(DatabaseSchema.TABLE_CONTACTS_METADATA.name(), null, contentValues);
                    if (result != -1L) {
                        ++index;
                    }
                } catch (Exception ex) {
                    Logger.errorWithException(TAG, "insertInternetInfoSecure error", ex);
                }
            }
        }

        if (internetInfoBeanList != null && internetInfoBeanList.size() == index) {
            isInternetInfoInserted = true;
        }

        return isInternetInfoInserted;
    }
    /**
     * Inserts each PhoneNumber as an MBN metadata row on the caller's handle. It uses the same
     * counting rule as the other insert helpers: a null list gives false, an empty list gives
     * true, and otherwise the result is true only if every insert returned a row id other than -1.
     */
    public boolean insertMbnInfoSecure(SQLiteDatabase database, ArrayList<PhoneNumber> mbnInfoBeanList) {
        boolean isMBNInfoInserted = false;
        int index = 0;
        if (mbnInfoBeanList != null) {
            for (int i = 0; i < mbnInfoBeanList.size(); i++) {
                PhoneNumber mbnInfoBean = mbnInfoBeanList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put(DatabaseSchema.MbnMetadata.MBN_ID.name(),
                        mbnInfoBean.getId());
                contentValues.put(DatabaseSchema.MbnMetadata.CREATED_TIME.name(),
                        mbnInfoBean.getCreatedTime());
                contentValues.put(DatabaseSchema.MbnMetadata.MEMBER_ID.name(),
                        mbnInfoBean.getMemberId());
                contentValues.put(DatabaseSchema.MbnMetadata.TYPE.name(),
                        mbnInfoBean.getType());
                contentValues.put(DatabaseSchema.MbnMetadata.MBN.name(),
                        mbnInfoBean.getMbn());
                contentValues.put(DatabaseSchema.MbnMetadata.COUNTRY_ID.name(),
                        mbnInfoBean.getCountryId());
                contentValues.put(DatabaseSchema.MbnMetadata.COUNTRY_CODE.name(),
                        mbnInfoBean.getCountryCode());
                contentValues.put(DatabaseSchema.MbnMetadata.NOTES.name(),
                        mbnInfoBean.getNotes());
                contentValues.put(DatabaseSchema.MbnMetadata.IS_DELETED.name(),
                        mbnInfoBean.isDeleted());
                contentValues.put(DatabaseSchema.MbnMetadata.IS_PRIMARY.name(), BaseDao.booleanToInt(mbnInfoBean.isPrimary()));
                contentValues.put(DatabaseSchema.MbnMetadata.PRIMARY_TYPE.name(),
                        mbnInfoBean.getPrimaryType());
                // A null deleted time is stored as 0 rather than NULL, so DELETED_TIME reads 0 for
                // items without one; updateMbnInfoSecure applies the same default.
                Long deletedTime = mbnInfoBean.getDeletedTime();
                if (deletedTime == null) {
                    deletedTime = 0L;
                }
                contentValues.put(DatabaseSchema.MbnMetadata.DELETED_TIME.name(), deletedTime);
                contentValues.put(DatabaseSchema.MbnMetadata.ORGANIZATION.name()
                        , mbnInfoBean.getOrganization());
                contentValues.put(DatabaseSchema.MbnMetadata.VENDOR_ID.name()
                        , mbnInfoBean.getVendorId());
                // ContentValues keeps the last value put for a key, so the NORMAL fallback just
                // below replaces the route type written here. Example: an item with SIM_CALLING
                // whose stored row has an empty SIM_PHONE_NUMBER is saved with NORMAL.ordinal().
                contentValues.put(DatabaseSchema.MbnMetadata.ROUTE_TYPE.name(), mbnInfoBean.getRouteType());
                // SIM calling falls back to normal routing when no SIM phone number is stored for the MBN
                if (mbnInfoBean.getRouteType() == RoutingMode.SIM_CALLING.ordinal() && !isSimPhoneNumberProvided(database, mbnInfoBean.getId())) {
                    contentValues.put(DatabaseSchema.MbnMetadata.ROUTE_TYPE.name(), RoutingMode.NORMAL.ordinal());
                }
                contentValues.put(DatabaseSchema.MbnMetadata.IS_DISABLED.name()
                        ,BaseDao.booleanToInt(mbnInfoBean.isDisabled()));
                try {
                    long result = database.insert(DatabaseSchema.TABLE_MBN_METADATA.name(),
                            null, contentValues);
                    if (result != -1L) {
                        ++index;
                    }
                } catch (Exception ex) {
                    Logger.errorWithException(TAG, "insertMBNInfoSecure error", ex);
                }
            }
        }

        if (mbnInfoBeanList != null && mbnInfoBeanList.size() == index) {
            isMBNInfoInserted = true;
        }

        return isMBNInfoInserted;
    }
    /**
     * Inserts a new member row from contact after reconciling its child lists on the same handle,
     * in the same order as updateMemberInfo. It returns true only when the member insert returned
     * a row id other than -1. Child failures are logged at debug level and do not change the
     * result.
     */
    public boolean insertMemberInfo(SQLiteDatabase database, Contact contact) {
        boolean isMemberInserted = false;
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseSchema.Members.MEMBER_ID.name(),
                contact.getMemberId());
        contentValues.put(DatabaseSchema.Members.CREATED_TIME.name(),
                contact.getCreatedTime());
        contentValues.put(DatabaseSchema.Members.MEMBER_TYPE.name(),
                contact.getMemberType());
        contentValues.put(DatabaseSchema.Members.FIRST_NAME.name(),
                contact.getFirstName());
        contentValues.put(DatabaseSchema.Members.LAST_NAME.name(),
                contact.getLastName());
        contentValues.put(DatabaseSchema.Members.GLOBAL_ID.name(),
                contact.getGlobalId());
        contentValues.put(DatabaseSchema.Members.ORGANIZATION_ID.name(),
                contact.getOrganizationId());
        contentValues.put(DatabaseSchema.Members.ORGANIZATION.name(),
                contact.getOrganization());
        contentValues.put(DatabaseSchema.Members.ORGANIZATION_LOGO_URL.name(),
                contact.getSummary());
        contentValues.put(DatabaseSchema.Members.ORGANIZATION_LOGO_SQUARE.name(),
                contact.getOrganizationLogoSquare());
        contentValues.put(DatabaseSchema.Members.TITLE.name(), contact.getDisplayName());
        contentValues.put(DatabaseSchema.Members.EMAIL.name(), contact.getNickname());
        contentValues.put(DatabaseSchema.Members.PHONE_NUMBER.name(), contact.getAlias());
        contentValues.put(DatabaseSchema.Members.ZIP_CODE.name(), contact.getTitle());
        contentValues.put(DatabaseSchema.Members.LOCATION_ID.name(),
                contact.getRank());
        contentValues.put(DatabaseSchema.Members.TIME_ZONE.name(),
                contact.getPriority());
        contentValues.put(DatabaseSchema.Members.THUMBNAIL.name(), contact.getLabel());
        contentValues.put(DatabaseSchema.Members.LAST_ACTIVITY.name(),
                contact.getUpdatedTime());
        contentValues.put(DatabaseSchema.Members.LAST_UPDATE.name(), contact.getModifiedTime());
        contentValues.put(DatabaseSchema.Members.SIP_PROTOCOL.name(), contact.getSipProtocol());
        contentValues.put(DatabaseSchema.Members.SIP_URL.name(), contact.getSipUrl());
        contentValues.put(DatabaseSchema.Members.SIP_PORT.name(), contact.getSipPort());
        contentValues.put(DatabaseSchema.Members.PRESENCE_STATUS.name(),
                contact.getPresenceStatus());
        contentValues.put(DatabaseSchema.Members.LAST_SEEN.name(), contact.getLastSeen());
        contentValues.put(DatabaseSchema.Members.STATUS_MESSAGE.name(),
                contact.getStatusMessage());

        if(!addOrUpdateAddressInfo(database, contact.getContactValuesOne(), contact.getMemberId())) {
            Logger.debug(TAG, "insertAddressInfo not updated or list from response = null");
        }
        if(!addOrUpdateMbnInfo(database, contact.getPhoneNumbers(), contact.getMemberId())) {
            Logger.debug(TAG, "insertMBNInfo not updated or list from response = null");
        }
        if(!addOrUpdatePhoneInfo(database, contact.getContactValuesTwo(), contact.getMemberId())) {
            Logger.debug(TAG, "insertPhoneInfo not updated or list from response = null");
        }
        if(!addOrUpdateInternetInfo(database, contact.getContactValuesThree(), contact.getMemberId())) {
            Logger.debug(TAG, "insertInternetInfo not updated or list from response = null");
        }

        // The member row is written last. When it fails under updateMemberInfos, that caller stops
        // and never marks its transaction successful, and the child rows written above belong to
        // that same transaction.
        long result = database.insert(DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name(),
                null, contentValues);
        if (result != -1L) {
            isMemberInserted = true;
        }
        return isMemberInserted;
    }
    /**
     * Works like insertAddressInfoSecure for phone items, with the same layout and the same result
     * rule. These rows are later matched by TYPE equal to ContactKind.Phone.ordinal().
     */
    public boolean insertPhoneInfoSecure(SQLiteDatabase database, ArrayList<ContactValueTwo> phoneInfoBeanList) {
        boolean isPhoneInfoInserted = false;
        int index = 0;
        if (phoneInfoBeanList != null) {
            for (int i = 0; i < phoneInfoBeanList.size(); i++) {
                ContactValueTwo phoneInfoBean = phoneInfoBeanList.get(i);
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSchema.ContactsMetadata.METADATA_ID.name(),
                        phoneInfoBean.getId());
                cv.put(DatabaseSchema.ContactsMetadata.CREATED_TIME.name(),
                        phoneInfoBean.getCreatedTime());
                cv.put(DatabaseSchema.ContactsMetadata.MEMBER_ID.name(),
                        phoneInfoBean.getMemberId());
                cv.put(DatabaseSchema.ContactsMetadata.STANDARD_CONTACT_ID.name(),
                        -1);
                cv.put(DatabaseSchema.ContactsMetadata.VALUE.name(),
                        phoneInfoBean.getValue());
                cv.put(DatabaseSchema.ContactsMetadata.TYPE.name(),
                        phoneInfoBean.getKind());
                cv.put(DatabaseSchema.ContactsMetadata.SUB_TYPE.name(),
                        phoneInfoBean.getType());
                try {
                    long result = database.insert(DatabaseSchema.TABLE_CONTACTS_METADATA.name(),
                            null, cv);
                    if (result != -1L) {
                        ++index;
                    }
                } catch (Exception ex) {
                    Logger.errorWithException(TAG, "insertPhoneInfoSecure error", ex);
                }
            }
        }

        if (phoneInfoBeanList != null && phoneInfoBeanList.size() == index) {
            isPhoneInfoInserted = true;
        }

        return isPhoneInfoInserted;
    }
    /**
     * Updates each address item's existing contacts metadata row in place on the caller's handle.
     * Success means the total number of rows changed equals the list size. A null list gives false
     * and an empty list gives true. An item that matches no row, or matches more than one, makes
     * the totals differ. Example: for three items, one of whose ids is absent, 2 rows are updated,
     * 2 is not 3, and the result is false.
     */
    public boolean updateAddressInfoSecure(SQLiteDatabase database, ArrayList<ContactValueOne> addressInfoBeanList) {
        boolean isAddressInfoUpdated = true;
        int updateCount = 0;

        if (addressInfoBeanList != null) {
            for (int i = 0; i < addressInfoBeanList.size(); i++) {
                ContactValueOne addressInfoBean = addressInfoBeanList.get(i);
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSchema.ContactsMetadata.METADATA_ID.name(),
                        addressInfoBean.getId());
                cv.put(DatabaseSchema.ContactsMetadata.CREATED_TIME.name(),
                        addressInfoBean.getCreatedTime());
                cv.put(DatabaseSchema.ContactsMetadata.MEMBER_ID.name(),
                        addressInfoBean.getMemberId());
                cv.put(DatabaseSchema.ContactsMetadata.STANDARD_CONTACT_ID.name(),
                        -1);
                cv.put(DatabaseSchema.ContactsMetadata.VALUE.name(),
                        addressInfoBean.getValue());
                cv.put(DatabaseSchema.ContactsMetadata.TYPE.name(),
                        addressInfoBean.getKind());
                cv.put(DatabaseSchema.ContactsMetadata.SUB_TYPE.name(),
                        addressInfoBean.getType());

                // A row is matched on its metadata id, its member id and the Address kind ordinal,
                // not on the item's own getKind, so a row stored under another TYPE is left
                // untouched.
                String where = DatabaseSchema.ContactsMetadata.METADATA_ID.name()
                        + "=? AND "
                        + DatabaseSchema.ContactsMetadata.MEMBER_ID.name()
                        + "=? AND "
                        + DatabaseSchema.ContactsMetadata.TYPE.name()
                        + "=?";
                String[] whereArgs = new String[] {String.valueOf(addressInfoBean.getId()), String.valueOf(addressInfoBean.getMemberId()), String.valueOf(ContactKind.Address.ordinal())};

                try {
                    // An exception is logged and adds nothing to updateCount, so it also ends up
                    // as a false result through the size comparison.
                    updateCount += database.update(DatabaseSchema.TABLE_CONTACTS_METADATA.name(),
                            cv, where, whereArgs);
                } catch (Exception ex) {
                    Logger.errorWithException(TAG, "updateAddressInfoSecure error", ex);
                }
            }
        }

        if (addressInfoBeanList == null || addressInfoBeanList.size() != updateCount) {
            isAddressInfoUpdated = false;
        }

        return isAddressInfoUpdated;
    }
    /**
     * Works like updateAddressInfoSecure for internet items, with the same count-equals-size rule;
     * rows are matched on metadata id, member id and ContactKind.Internet.ordinal().
     */
    public boolean updateInternetInfoSecure(SQLiteDatabase database, ArrayList<ContactValueThree> internetInfoBeanList) {
        boolean isInternetInfoUpdated = true;
        int updateCount = 0;

        if (internetInfoBeanList != null) {
            for (int i = 0; i < internetInfoBeanList.size(); i++) {
                ContactValueThree internetInfoBean = internetInfoBeanList.get(i);
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSchema.ContactsMetadata.METADATA_ID.name(),
                        internetInfoBean.getId());
                cv.put(DatabaseSchema.ContactsMetadata.CREATED_TIME.name(),
                        internetInfoBean.getCreatedTime());
                cv.put(DatabaseSchema.ContactsMetadata.MEMBER_ID.name(),
                        internetInfoBean.getMemberId());
                cv.put(DatabaseSchema.ContactsMetadata.STANDARD_CONTACT_ID.name(),
                        -1);
                cv.put(DatabaseSchema.ContactsMetadata.VALUE.name(),
                        internetInfoBean.getValue());
                cv.put(DatabaseSchema.ContactsMetadata.TYPE.name(),
                        internetInfoBean.getKind());
                cv.put(DatabaseSchema.ContactsMetadata.SUB_TYPE.name(),
                        internetInfoBean.getType());

                String where = DatabaseSchema.ContactsMetadata.METADATA_ID.name() + "=? AND " + DatabaseSchema.ContactsMetadata.MEMBER_ID.name() + "=? AND " + DatabaseSchema.ContactsMetadata.TYPE.name() + "=?";

                String[] whereArgs = new String[]{String.valueOf(internetInfoBean.getId()), String.valueOf(internetInfoBean.getMemberId()),
                        String.valueOf(ContactKind.Internet.ordinal())};
                try {
                    updateCount += database.update(DatabaseSchema.TABLE_CONTACTS_METADATA.name(),
                            cv, where, whereArgs);
                } catch (Exception ex) {
                    Logger.errorWithException(TAG, "updateInternetInfoSecure error", ex);
                }
            }
        }

        if (internetInfoBeanList == null || internetInfoBeanList.size() != updateCount) {
            isInternetInfoUpdated = false;
        }

        return isInternetInfoUpdated;
    }
    /**
     * Rewrites each MBN row matched on MBN_ID alone. MEMBER_ID is among the columns written, so a
     * matched row takes on the item's member id whichever member held it before. The result
     * follows the same rule as the other update helpers: true only when the rows changed add up to
     * exactly the list size.
     */
    public boolean updateMbnInfoSecure(SQLiteDatabase database, ArrayList<PhoneNumber> mbnInfoBeanList) {
        boolean isMBNInfoUpdated = true;
        int updateCount = 0;
        if (mbnInfoBeanList != null) {
            for (int i = 0; i < mbnInfoBeanList.size(); i++) {
                PhoneNumber mbnInfoBean = mbnInfoBeanList.get(i);
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSchema.MbnMetadata.MBN_ID.name(),
                        mbnInfoBean.getId());
                cv.put(DatabaseSchema.MbnMetadata.CREATED_TIME.name(),
                        mbnInfoBean.getCreatedTime());
                cv.put(DatabaseSchema.MbnMetadata.MEMBER_ID.name(),
                        mbnInfoBean.getMemberId());
                cv.put(DatabaseSchema.MbnMetadata.TYPE.name(),
                        mbnInfoBean.getType());
                cv.put(DatabaseSchema.MbnMetadata.MBN.name(),
                        mbnInfoBean.getMbn());
                cv.put(DatabaseSchema.MbnMetadata.COUNTRY_ID.name(),
                        mbnInfoBean.getCountryId());
                cv.put(DatabaseSchema.MbnMetadata.COUNTRY_CODE.name(),
                        mbnInfoBean.getCountryCode());
                cv.put(DatabaseSchema.MbnMetadata.NOTES.name(),
                        mbnInfoBean.getNotes());
                cv.put(DatabaseSchema.MbnMetadata.IS_DELETED.name(),
                        mbnInfoBean.isDeleted());
                cv.put(DatabaseSchema.MbnMetadata.IS_PRIMARY.name(), BaseDao.booleanToInt(mbnInfoBean.isPrimary()));
                cv.put(DatabaseSchema.MbnMetadata.PRIMARY_TYPE.name(),
                        mbnInfoBean.getPrimaryType());
                Long deletedTime = mbnInfoBean.getDeletedTime();
                if (deletedTime == null) {
                    deletedTime = 0L;
                }
                cv.put(DatabaseSchema.MbnMetadata.DELETED_TIME.name(), deletedTime);
                cv.put(DatabaseSchema.MbnMetadata.ORGANIZATION.name()
                        , mbnInfoBean.getOrganization());
                cv.put(DatabaseSchema.MbnMetadata.VENDOR_ID.name()
                        , mbnInfoBean.getVendorId());
                cv.put(DatabaseSchema.MbnMetadata.IS_DISABLED.name(),
                        BaseDao.booleanToInt(mbnInfoBean.isDisabled()));
                // ROUTE_TYPE must be put before the SIM_CALLING check so that the NORMAL fallback,
                // put last, is the value kept.
                cv.put(DatabaseSchema.MbnMetadata.ROUTE_TYPE.name(), mbnInfoBean.getRouteType());
                // SIM calling falls back to normal routing when no SIM phone number is stored for the MBN
                if (mbnInfoBean.getRouteType() == RoutingMode.SIM_CALLING.ordinal() && !isSimPhoneNumberProvided(database, mbnInfoBean.getId())) {
                    cv.put(DatabaseSchema.MbnMetadata.ROUTE_TYPE.name(), RoutingMode.NORMAL.ordinal());
                }
                String where = DatabaseSchema.MbnMetadata.MBN_ID + "=?";
                String[] whereArgs = new String[]{String.valueOf(mbnInfoBean.getId())};
                try {
                    int updatedRecords = database.update(DatabaseSchema.TABLE_MBN_METADATA.name()
                            , cv, where, whereArgs);
                    updateCount += updatedRecords;
                } catch (Exception ex) {
                    Logger.errorWithException(TAG, "updateMBNInfoSecure error", ex);
                }
            }
        }

        if (mbnInfoBeanList == null || mbnInfoBeanList.size() != updateCount) {
            isMBNInfoUpdated = false;
        }

        return isMBNInfoUpdated;
    }
    /**
     * Applies the caller's values, where clause and arguments to the MBN metadata table and
     * returns the number of rows changed, or 0 on failure. When the first openDatabase returns
     * null it asks once more. Only a handle obtained on that second try is wrapped in a begin,
     * mark-successful, end transaction; a handle from the first try updates without one.
     * closeDatabase runs in finally in either case.
     */
    public int updateMbnStatus(ContentValues cv, String where, String[] whereArgs) {
        int updated = 0;
        SQLiteDatabase db = dbManager.openDatabase();
        boolean isTransactionOwner = false;

        if (db == null) {
            isTransactionOwner = true;
            db = dbManager.openDatabase();
        }

        if (db != null) {
            try {
                if (isTransactionOwner) {
                    db.beginTransaction();
                }

                updated = db.update(DatabaseSchema.TABLE_MBN_METADATA.name(),
                        cv, where, whereArgs);

                if (isTransactionOwner) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "updateMbnStatus", ex);
            } finally {
                if (isTransactionOwner) {
                    db.endTransaction();
                }
                dbManager.closeDatabase();
            }
        }

        return updated;
    }
    /**
     * Sets THUMBNAIL for one member inside its own transaction. It returns false when no handle is
     * obtained, no row matches memberId, or the update throws. The transaction is marked
     * successful only when at least one row changed.
     */
    public boolean updateMemberAvatar(String avatarThumbnail, long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        boolean isSuccess = db != null;
        if (db != null) {
            try {
                db.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSchema.Members.THUMBNAIL.name(), avatarThumbnail);
                String where = DatabaseSchema.Members.MEMBER_ID.name() + "=?";
                String[] selectionArgs = new String[]{String.valueOf(memberId)};
                int updatedRecordNumber = db.update(DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name(), cv, where, selectionArgs);
                if (updatedRecordNumber <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "updateMemberAvatar", ex);
                // This return still runs the finally block, which ends the transaction and closes
                // the handle.
                return false;
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }
        return isSuccess;
    }
    /**
     * Works like updateAddressInfoSecure for phone items: rows are matched on metadata id, member
     * id and ContactKind.Phone.ordinal(), and the result is true only when the rows changed equal
     * the list size.
     */
    public boolean updatePhoneInfoSecure(SQLiteDatabase database, ArrayList<ContactValueTwo> phoneInfoBeanList) {
        boolean isPhoneInfoUpdated = true;
        int updateCount = 0;

        if (phoneInfoBeanList != null) {
            for (int i = 0; i < phoneInfoBeanList.size(); i++) {
                ContactValueTwo phoneInfoBean = phoneInfoBeanList.get(i);
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSchema.ContactsMetadata.METADATA_ID.name(),
                        phoneInfoBean.getId());
                cv.put(DatabaseSchema.ContactsMetadata.CREATED_TIME.name(),
                        phoneInfoBean.getCreatedTime());
                cv.put(DatabaseSchema.ContactsMetadata.MEMBER_ID.name(),
                        phoneInfoBean.getMemberId());
                cv.put(DatabaseSchema.ContactsMetadata.STANDARD_CONTACT_ID.name(),
                        -1);
                cv.put(DatabaseSchema.ContactsMetadata.VALUE.name(),
                        phoneInfoBean.getValue());
                cv.put(DatabaseSchema.ContactsMetadata.TYPE.name(),
                        phoneInfoBean.getKind());
                cv.put(DatabaseSchema.ContactsMetadata.SUB_TYPE.name(),
                        phoneInfoBean.getType());

               String where = DatabaseSchema.ContactsMetadata.METADATA_ID.name()
                        + "=?AND "
                        + DatabaseSchema.ContactsMetadata.MEMBER_ID.name()
                        + "=?AND "
                        + DatabaseSchema.ContactsMetadata.TYPE.name()
                        + "=?";
               String[] whereArgs = new String[] {String.valueOf(phoneInfoBean.getId()), String.valueOf(phoneInfoBean.getMemberId()), String.valueOf(ContactKind.Phone.ordinal())};

                try {
                    updateCount+= database.update(DatabaseSchema.TABLE_CONTACTS_METADATA.name(),
                            cv, where, whereArgs);
                } catch (Exception ex) {
                    Logger.errorWithException(TAG, "updatePhoneInfoSecure error", ex);
                }
            }
        }

        if (phoneInfoBeanList == null || phoneInfoBeanList.size() != updateCount) {
            isPhoneInfoUpdated = false;
        }

        return isPhoneInfoUpdated;
    }
    /**
     * Writes LAST_SEEN and PRESENCE_STATUS for the member named in memberPresence, without a
     * transaction. It returns true when at least one row changed, and false when no handle is
     * obtained or the update throws. getOwnerPresenceStatus reads this column back as an enum
     * ordinal.
     */
    public boolean updateContactStatus(MemberPresence memberPresence) {
        SQLiteDatabase db = dbManager.openDatabase();
        boolean isSuccess = false;
        if (db != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSchema.Members.LAST_SEEN.name(), memberPresence.getLastSeen());
                cv.put(DatabaseSchema.Members.PRESENCE_STATUS.name(), memberPresence.getPresenceStatus());
                String where = DatabaseSchema.Members.MEMBER_ID.name() + "=?";
                String[] selectionArgs = new String[]{String.valueOf(memberPresence.getMemberId())};
                int updatedRecordNumber = db.update(DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name(), cv, where, selectionArgs);
                if (updatedRecordNumber > 0) {
                    isSuccess = true;
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "updateFavoriteStatusForContact", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }

        return isSuccess;
    }
    /**
     * Stores presenceStatus.ordinal() in PRESENCE_STATUS, the form getOwnerPresenceStatus decodes,
     * so reordering the PresenceStatus constants changes what stored rows mean. A null
     * presenceStatus throws inside the try, is logged, and gives false.
     */
    public boolean updateContactPresence(PresenceStatus presenceStatus) {
        SQLiteDatabase db = dbManager.openDatabase();
        boolean isSuccess = false;
        if (db != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSchema.Members.PRESENCE_STATUS.name(), presenceStatus.ordinal());
                String where = DatabaseSchema.Members.MEMBER_ID.name() + "=?";
                // The row is chosen by comparing MEMBER_ID with the value
                // AppPreferences.getCachedTimestamp returns for the app context.
                String[] selectionArgs = new String[]{String.valueOf(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()))};
                int updatedRecordNumber = db.update(DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name(), cv, where, selectionArgs);
                if (updatedRecordNumber > 0) {
                    isSuccess = true;
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "updateFavoriteStatusForContact", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return isSuccess;
    }
    /**
     * Updates the SIP URL, port and protocol for one member. The protocol int is stored as its
     * decimal string, so 2 becomes "2". The result is true when at least one row changed; a
     * missing handle or an exception gives false.
     */
    public boolean updateVoiceConfiguration(long memberId, @NonNull String sipUrl, int sipPort, int sipProtocol) {
        boolean success = false;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSchema.Members.SIP_URL.name(), sipUrl);
                cv.put(DatabaseSchema.Members.SIP_PORT.name(), sipPort);
                cv.put(DatabaseSchema.Members.SIP_PROTOCOL.name(), String.valueOf(sipProtocol));
                String where = DatabaseSchema.Members.MEMBER_ID.name() + "=?";
                String[] whereArgs = new String[]{String.valueOf(memberId)};
                int updateValue = db.update(DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name(), cv, where, whereArgs);
                if (updateValue > 0) {
                    success = true;
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "updateVoiceConfiguration", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return success;
    }
    /**
     * Batch entry point: inside one transaction, each contact is updated if its MEMBER_ID already
     * has a row and inserted otherwise, and the loop stops at the first failure. The transaction
     * is marked successful only when every contact succeeded. An empty list writes nothing and
     * returns true, and a null handle skips everything and also returns true. A null list throws
     * at the loop, which the catch reports as false.
     */
    public boolean updateMemberInfos(ArrayList<Contact> contactBeanList) {
        SQLiteDatabase db = dbManager.openDatabase();
        boolean isSuccess = true;

        if (db != null) {
            try {
                db.beginTransaction();
                // isSuccess is overwritten on each pass, so after the loop it holds the result of
                // the last contact processed; because of the break, that is the first failure if
                // there is one.
                for (Contact contactBean : contactBeanList) {

                    if (isMemberExists(db, contactBean.getMemberId())) {
                        isSuccess = updateMemberInfo(db, contactBean);
                    } else {
                        isSuccess = insertMemberInfo(db, contactBean);
                    }
                    if (!isSuccess) {
                        break;
                    }
                }
                if (isSuccess) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                // Exceptions from isMemberExists or the insert and update helpers land here, so
                // the transaction is ended in finally without having been marked successful.
                isSuccess = false;
                Logger.errorWithException(TAG, "updateFavoriteForContact", ex);
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }
        return isSuccess;
    }
    /**
     * Makes the member's stored address rows match the incoming list. Stored ids that reappear are
     * updated, stored ids missing from the list are deleted, and items with no stored id are
     * inserted. Example: with stored ids 10 and 11 and incoming items 11 and 12, item 11 is
     * updated, id 10 is deleted and item 12 is inserted. The incoming list itself is modified:
     * matched items are removed from it.
     */
    public boolean addOrUpdateAddressInfo(SQLiteDatabase database, @Nullable ArrayList<ContactValueOne> addressInfoBeanArrayList, long memberId) {
        boolean isAddressInfoInserted = false;
        if (addressInfoBeanArrayList != null) {
            // The stored ids come from a separate dbManager handle that getMetadataIdsByMemberId
            // opens and closes, and this lookup runs before the passed handle is checked for null.
            ArrayList<Long> metaDataIdList = getMetadataIdsByMemberId(memberId, ContactKind.Address.ordinal());
            if (database != null) {
                try {
                    ArrayList<ContactValueOne> updatedList = new ArrayList<>();
                    ArrayList<ContactValueOne> newList = new ArrayList<>();
                    HashMap<Long, ContactValueOne> hashMap = new HashMap<>();

                    // Each stored id is compared with every incoming item. The map keeps one item
                    // per matched id, so if two incoming items share an id, both go to updatedList
                    // but only the later one is kept in the map. The earlier one therefore stays
                    // in the incoming list and also reaches the insert step.
                    for (int i = 0; i < metaDataIdList.size(); i++) {
                        for (int j = 0; j < addressInfoBeanArrayList.size(); j++) {
                            if (metaDataIdList.get(i) == addressInfoBeanArrayList.get(j).getId()) {
                                updatedList.add(addressInfoBeanArrayList.get(j));
                                hashMap.put(metaDataIdList.get(i), addressInfoBeanArrayList.get(j));
                            }
                        }
                    }

                    // The result starts true and each later step ANDs in its own outcome. Any
                    // failing update, delete or insert makes the whole call false, while the
                    // remaining steps still run.
                    isAddressInfoInserted = true;

                    isAddressInfoInserted &= updateAddressInfoSecure(database, updatedList);

                    for (Map.Entry<Long, ContactValueOne> entry : hashMap.entrySet()) {
                        Long key = entry.getKey();
                        ContactValueOne addressInfo = entry.getValue();
                        // key is a boxed Long, so ArrayList.remove(Object) is the overload chosen
                        // and the matching id value is removed, not the element at that index. The
                        // item is removed from the caller's list by equals.
                        metaDataIdList.remove(key);
                        addressInfoBeanArrayList.remove(addressInfo);
                    }

                    // The stored ids still left had no incoming counterpart. Each delete has to
                    // remove at least one row to count as success.
                    for (int i = 0; i < metaDataIdList.size(); i++) {
                        isAddressInfoInserted &= deleteContactByMetadataId(database, metaDataIdList.get(i), ContactKind.Address.ordinal()) > 0;
                    }
                    // newList ends up holding exactly the incoming items that matched no stored
                    // id.
                    for (ContactValueOne addressInfoBean : addressInfoBeanArrayList) {
                        newList.add(addressInfoBean);
                    }
                    isAddressInfoInserted &= insertAddressInfoSecure(database, newList);
                } catch (Exception ex) {
                    isAddressInfoInserted = false;
                    Logger.errorWithException(TAG, "addOrUpdateAddressInfo", ex);
            }
        }
        }
        // Nothing to sync or no database: reported as success
        if (addressInfoBeanArrayList == null || database == null) {
            isAddressInfoInserted = true;
        }
        return isAddressInfoInserted;
    }
    /**
     * Works like addOrUpdateAddressInfo for internet items, against stored ids of kind
     * ContactKind.Internet: the same update, delete and insert split, the same removal from the
     * incoming list and the same ANDed result.
     */
    public boolean addOrUpdateInternetInfo(SQLiteDatabase database, @Nullable ArrayList<ContactValueThree> internetInfoBeanArrayList, long memberId) {
        boolean isInternetInfoInserted = false;
        if (internetInfoBeanArrayList != null) {
            ArrayList<Long> metaDataIdList = getMetadataIdsByMemberId(memberId, ContactKind.Internet.ordinal());
            if (database != null) {
                try {
                    ArrayList<ContactValueThree> updatedList = new ArrayList<>();
                    ArrayList<ContactValueThree> newList = new ArrayList<>();
                    HashMap<Long, ContactValueThree> hashMap = new HashMap<>();

                    for (int i = 0; i < metaDataIdList.size(); i++) {
                        for (int j = 0; j < internetInfoBeanArrayList.size(); j++) {
                            if (metaDataIdList.get(i) == internetInfoBeanArrayList.get(j).getId()) {
                                updatedList.add(internetInfoBeanArrayList.get(j));
                                hashMap.put(metaDataIdList.get(i), internetInfoBeanArrayList.get(j));
                            }
                        }
                    }

                    isInternetInfoInserted = true;

                    isInternetInfoInserted &= updateInternetInfoSecure(database, updatedList);

                    for (Map.Entry<Long, ContactValueThree> entry : hashMap.entrySet()) {
                        Long key = entry.getKey();
                        ContactValueThree contactValue = entry.getValue();
                        metaDataIdList.remove(key);
                        internetInfoBeanArrayList.remove(contactValue);
                    }

                    for (int i = 0; i < metaDataIdList.size(); i++) {
                        isInternetInfoInserted &= deleteContactByMetadataId(database, metaDataIdList.get(i), ContactKind.Internet.ordinal()) > 0;
                    }
                    for (ContactValueThree internetInfoBean : internetInfoBeanArrayList) {
                        newList.add(internetInfoBean);
                    }
                    isInternetInfoInserted &= insertInternetInfoSecure(database, newList);
                } catch (Exception ex) {
                    isInternetInfoInserted = false;
                    Logger.errorWithException(TAG, "addOrUpdateMBN", ex);
                }
            }
        }
        // Nothing to sync or no database: reported as success
        if (internetInfoBeanArrayList == null || database == null) {
            isInternetInfoInserted = true;
        }
        return isInternetInfoInserted;
    }
    /**
     * Works like the other reconcile methods for numbers, taking stored ids from the MBN metadata
     * table by member and deleting by MBN id. It also sends to the update step any incoming number
     * whose MBN_ID already exists in the table under any member. Such a number is rewritten, and
     * given this member id by updateMbnInfoSecure, instead of being inserted a second time.
     */
    public boolean addOrUpdateMbnInfo(SQLiteDatabase database, @Nullable ArrayList<PhoneNumber> mbnInfoBeanArrayList, long memberId) {
        boolean isMbnInfoInserted = false;
        if (mbnInfoBeanArrayList != null) {
            ArrayList<Long> mbnIds = getMbnIdsByMemberId(memberId);
            if (database != null) {
                try {
                    ArrayList<PhoneNumber> updatedList = new ArrayList<>();
                    ArrayList<PhoneNumber> newList = new ArrayList<>();
                    HashMap<Long, PhoneNumber> hashMap = new HashMap<>();

                    for (int i = 0; i < mbnIds.size(); i++) {
                        for (int j = 0; j < mbnInfoBeanArrayList.size(); j++) {
                            if (mbnIds.get(i) == mbnInfoBeanArrayList.get(j).getId()) {
                                updatedList.add(mbnInfoBeanArrayList.get(j));
                                hashMap.put(mbnIds.get(i), mbnInfoBeanArrayList.get(j));
                            }
                        }
                    }

                    // Example: this member's stored ids are [5]; incoming numbers 5 and 7, with 7
                    // already stored under another member. Both go to updatedList and the map,
                    // removal empties the incoming list, mbnIds.remove of 7 changes nothing, no id
                    // is left to delete, and the insert gets an empty list.
                    for (PhoneNumber mbnBean: mbnInfoBeanArrayList) {
                        // contains finds the same object added by the per-member match above, so
                        // that number is not added twice.
                        if (isMbnExists(database, mbnBean.getId()) && !updatedList.contains(mbnBean)) {
                            updatedList.add(mbnBean);
                            hashMap.put(mbnBean.getId(), mbnBean);
                        }
                    }

                    isMbnInfoInserted = true;

                    isMbnInfoInserted &= updateMbnInfoSecure(database, updatedList);

                    for (Map.Entry<Long, PhoneNumber> entry : hashMap.entrySet()) {
                        Long key = entry.getKey();
                        PhoneNumber phoneNumber = entry.getValue();
                            mbnIds.remove(key);
                            mbnInfoBeanArrayList.remove(phoneNumber);
                        }

                    for (int i = 0; i < mbnIds.size(); i++) {
                        // The caller's handle is passed, so deleteMbnInfoByMemberId deletes by
                        // MBN_ID inside the current transaction and neither opens nor closes a
                        // handle.
                        isMbnInfoInserted &= deleteMbnInfoByMemberId(database, mbnIds.get(i)) > 0;
                    }

                    for (PhoneNumber mbnInfoBean : mbnInfoBeanArrayList) {
                        newList.add(mbnInfoBean);
                    }

                    // Only numbers that matched neither this member's stored ids nor any existing
                    // MBN_ID reach the insert.
                    isMbnInfoInserted &= insertMbnInfoSecure(database, newList);

                } catch (Exception ex) {
                    isMbnInfoInserted = false;
                    Logger.errorWithException(TAG, "addOrUpdateMBN", ex);
                }
            }
        }
        // Nothing to sync or no database: reported as success
        if (mbnInfoBeanArrayList == null || database == null) {
            isMbnInfoInserted = true;
        }
        return isMbnInfoInserted;
    }
    /**
     * Works like addOrUpdateAddressInfo for phone items, reconciling rows of kind
     * ContactKind.Phone with the same steps, the same removal from the incoming list and the same
     * result rule.
     */
    public boolean addOrUpdatePhoneInfo(SQLiteDatabase database, @Nullable ArrayList<ContactValueTwo> phoneInfoBeanArrayList, long memberId) {
        boolean isPhoneInfoInserted = false;
        if (phoneInfoBeanArrayList != null) {
            ArrayList<Long> metaDataIdList = getMetadataIdsByMemberId(memberId, ContactKind.Phone.ordinal());
            if (database != null) {
                try {
                    ArrayList<ContactValueTwo> updatedList = new ArrayList<>();
                    ArrayList<ContactValueTwo> newList = new ArrayList<>();
                    HashMap<Long, ContactValueTwo> hashMap = new HashMap<>();

                    for (int i = 0; i < metaDataIdList.size(); i++) {
                        for (int j = 0; j < phoneInfoBeanArrayList.size(); j++) {
                            if (metaDataIdList.get(i) == phoneInfoBeanArrayList.get(j).getId()) {
                                updatedList.add(phoneInfoBeanArrayList.get(j));
                                hashMap.put(metaDataIdList.get(i), phoneInfoBeanArrayList.get(j));
                            }
                        }
                    }

                    isPhoneInfoInserted = true;

                    isPhoneInfoInserted &= updatePhoneInfoSecure(database, updatedList);

                    for (Map.Entry<Long, ContactValueTwo> entry : hashMap.entrySet()) {
                        Long key = entry.getKey();
                        ContactValueTwo contactValue = entry.getValue();
                        metaDataIdList.remove(key);
                        phoneInfoBeanArrayList.remove(contactValue);
                    }

                    for (int i = 0; i < metaDataIdList.size(); i++) {
                        isPhoneInfoInserted &= deleteContactByMetadataId(database, metaDataIdList.get(i), ContactKind.Phone.ordinal()) > 0;
                    }
                    for (ContactValueTwo phoneInfoBean : phoneInfoBeanArrayList) {
                        newList.add(phoneInfoBean);
                    }
                    isPhoneInfoInserted &= insertPhoneInfoSecure(database, newList);
                } catch (Exception ex) {
                    isPhoneInfoInserted = false;
                    Logger.errorWithException(TAG, "addOrUpdateAddressInfo", ex);
                }
            }
        }
        // Nothing to sync or no database: reported as success
        if (phoneInfoBeanArrayList == null || database == null) {
            isPhoneInfoInserted = true;
        }
        return isPhoneInfoInserted;
    }
    /**
     * Deletes the MBN metadata rows whose MBN_ID equals mbnId and returns how many were removed.
     * With a caller's handle it runs inside the caller's transaction and leaves the handle open.
     * With null it opens its own handle, begins and ends its own transaction around the delete,
     * and closes the handle. Errors are logged and give 0.
     */
    public int deleteMbnInfoByMemberId(SQLiteDatabase database, long mbnId) {
        int deletedRow = 0;
        SQLiteDatabase db;
        boolean useLocalTransaction = false;


        if (database == null) {
            db = dbManager.openDatabase();
            useLocalTransaction = true;
        } else {
            db = database;
        }

        if (db != null) {
            try {
                if (useLocalTransaction) {
                    db.beginTransaction();
                }
                String where = DatabaseSchema.MbnMetadata.MBN_ID.name() + " = ?";
                String[] whereArgs = new String[] {String.valueOf(mbnId)};
                deletedRow = db.delete(DatabaseSchema.TABLE_MBN_METADATA.name(), where, whereArgs);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "deleteContactByMemberId", ex);
            } finally {
                if (useLocalTransaction) {
                    db.endTransaction();
                    dbManager.closeDatabase();
                }
            }
        }

        return deletedRow;
    }
    /**
     * Sets both THUMBNAIL and AVATAR_DATA to NULL for one member in its own transaction. It
     * follows the same success rule and cleanup as updateMemberAvatar: false when no handle is
     * obtained, no row matches or an exception occurs, with the finally block ending the
     * transaction and closing the handle.
     */
    public boolean deleteMemberAvatar(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        boolean isSuccess = db != null;
        if (db != null) {
            try {
                db.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.putNull(DatabaseSchema.Members.THUMBNAIL.name());
                cv.putNull(DatabaseSchema.Members.AVATAR_DATA.name());
                String where = DatabaseSchema.Members.MEMBER_ID.name() + "=?";
                String[] selectionArgs = new String[]{String.valueOf(memberId)};
                int updatedColumn = db.update(DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name(), cv, where, selectionArgs);
                if (updatedColumn <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "deleteMemberAvatar", ex);
                return false;
            } finally {
                db.endTransaction();
                dbManager.closeDatabase();
            }
        }

        return isSuccess;
    }

    /**
     * Deletes contacts metadata rows by metadata id and TYPE together, so an id is removed only
     * under the given kind. Handle ownership follows deleteMbnInfoByMemberId: a passed handle is
     * used as is, and null means opening, wrapping in a transaction and closing locally. It
     * returns the number of rows deleted, or 0 on error.
     */
    public int deleteContactByMetadataId(SQLiteDatabase database, long metaId, int type) {
        int deletedRow = 0;
        SQLiteDatabase db;
        boolean useLocalTransaction = false;


        if (database == null) {
            db = dbManager.openDatabase();
            useLocalTransaction = true;
        } else {
            db = database;
        }

        if (db != null) {
            try {
                if (useLocalTransaction) {
                    db.beginTransaction();
                }
                String where = DatabaseSchema.ContactsMetadata.METADATA_ID.name() + " = ? AND "
                        + DatabaseSchema.ContactsMetadata.TYPE.name() + " = ?";
                String[] whereArgs = new String[] {String.valueOf(metaId), String.valueOf(type)};
                deletedRow = db.delete(DatabaseSchema.TABLE_CONTACTS_METADATA.name(),
                        where,
                        whereArgs);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "deleteContactByMemberId", ex);
            } finally {
                if (useLocalTransaction) {
                    db.endTransaction();
                    dbManager.closeDatabase();
                }
            }
        }

        return deletedRow;
    }
    /**
     * Lists the MBN column of every MBN metadata row owned by memberId. The list is never null; it
     * is empty when there is no handle, no row or an error, and an entry is null wherever a row's
     * MBN is NULL.
     */
    @NonNull
    public ArrayList<String> getAllAssignedMbns(long memberId) {
        ArrayList<String> appliedMbnList = new ArrayList<>();
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.MbnMetadata.MBN.name()
                        + " FROM " + DatabaseSchema.TABLE_MBN_METADATA.name() + " WHERE " + DatabaseSchema.MbnMetadata.MEMBER_ID.name() + "=" + memberId, null);
                ArrayList<ContentValues> resultList = cursorToContentValuesList(cursor);
                for (ContentValues cv: resultList) {
                    String mbn = cv.getAsString(DatabaseSchema.MbnMetadata.MBN.name());
                    appliedMbnList.add(mbn);
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getAllAssignedMbns", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return appliedMbnList;
    }
    /**
     * Returns all contacts metadata columns for memberId's rows whose TYPE equals the literal 1.
     * The result is null when no handle is obtained or the query throws.
     */
    public ArrayList<ContentValues> getAllSecureAddressInfo(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        ArrayList<ContentValues> resultList = null;

        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_CONTACTS_METADATA.name()
                                + " WHERE " + DatabaseSchema.ContactsMetadata.MEMBER_ID.name() + " = "
                                + memberId + " AND "
                                + DatabaseSchema.ContactsMetadata.TYPE.name() + " = 1"
                        , null);
                resultList = cursorToContentValuesList(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getAllSecureAddressInfoBean", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return resultList;
    }
    /**
     * Same query as getAllSecureAddressInfo, with TYPE compared to the literal 3; null on a
     * missing handle or an error.
     */
    public ArrayList<ContentValues> getAllSecureInternetInfo(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        ArrayList<ContentValues> resultList = null;

        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_CONTACTS_METADATA.name()
                                + " WHERE " + DatabaseSchema.ContactsMetadata.MEMBER_ID.name() + " = " + memberId
                                + " AND "
                                + DatabaseSchema.ContactsMetadata.TYPE.name() + "= 3"
                        , null);
                resultList = cursorToContentValuesList(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getAllSecureInternetInfoBean", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }

        return resultList;
    }
    /**
     * Returns all MBN metadata columns for the rows whose column named by
     * ContactsMetadata.MEMBER_ID equals memberId; null on a missing handle or an error.
     */
    public ArrayList<ContentValues> getAllSecureMbnInfo(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        ArrayList<ContentValues> resultList = null;

        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_MBN_METADATA.name()
                                + " WHERE " + DatabaseSchema.ContactsMetadata.MEMBER_ID.name() + " = "
                                + memberId
                        , null);
                resultList = cursorToContentValuesList(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getAllSecureMBNInfoBean", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return resultList;
    }
    /**
     * Reads every member row: all columns when memberFullInfo is true, otherwise only the column
     * list produced by DatabaseSchema.Members.joinColumns(null). The result is null on a missing
     * handle or an error.
     */
    @Nullable
    public ArrayList<ContentValues> getAllSecureMemberAccounts(boolean memberFullInfo) {
        ArrayList<ContentValues> resultList = null;
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + (memberFullInfo ? "*" : DatabaseSchema.Members.joinColumns(null)) + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name(), null);
                resultList = cursorToContentValuesList(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getAllSecureMemberAccounts", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return resultList;
    }
    /**
     * Returns the MEMBER_ID of every member row. null means no handle was obtained or a failure
     * happened before the list was created; an empty list means the query returned no rows.
     */
    @Nullable
    public ArrayList<Long> getAllSecureMemberAccountIds() {

        ArrayList<Long> idsList = null;

        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.MEMBER_ID.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name(), null);
                ArrayList<ContentValues> resultList = cursorToContentValuesList(cursor);

                idsList = new ArrayList<>();
                if (!resultList.isEmpty()) {
                    for (ContentValues cv : resultList) {
                        idsList.add(cv.getAsLong(DatabaseSchema.Members.MEMBER_ID.name()));
                    }
                }

            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getAllSecureMemberAccountsIds", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return idsList;
    }
    /**
     * Same query as getAllSecureAddressInfo, with TYPE compared to the literal 2; null on a
     * missing handle or an error.
     */
    public ArrayList<ContentValues> getAllSecurePhoneInfo(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        ArrayList<ContentValues> resultList = null;

        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_CONTACTS_METADATA.name()
                                + " WHERE " + DatabaseSchema.ContactsMetadata.MEMBER_ID.name() + " = " + memberId
                                + " AND "
                                + DatabaseSchema.ContactsMetadata.TYPE.name() + " = 2"
                        , null);
                resultList =cursorToContentValuesList(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getAllSecurePhoneInfoBean", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return resultList;
    }
    /**
     * Returns AVATAR_DATA, FIRST_NAME and LAST_NAME for one member together in one ContentValues.
     * The result is null when no handle is obtained or the query throws; otherwise it is whatever
     * cursorToContentValues yields.
     */
    @Nullable
    public ContentValues getMemberAvatar(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        ContentValues avatarData = null;
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.AVATAR_DATA.name() + "," + DatabaseSchema.Members.FIRST_NAME.name() + "," + DatabaseSchema.Members.LAST_NAME.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.MEMBER_ID.name() + "=" + memberId, null);
                avatarData = cursorToContentValues(cursor);
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getMemberAvatar", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return avatarData;
    }
    /**
     * Takes the ORGANIZATION_LOGO_SQUARE_IMG blob from the first result row only. The result is
     * null when there is no row, no handle or an error, or when the column does not hold a byte
     * array.
     */
    @Nullable
    public byte[] getOrganizationSquareLogo(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        byte[] avatarData = null;
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.ORGANIZATION_LOGO_SQUARE_IMG.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.MEMBER_ID.name() + "=" + memberId, null);
                ArrayList<ContentValues> contentValuesArray = cursorToContentValuesList(cursor);
                if (!contentValuesArray.isEmpty()) {
                    ContentValues contentValues = contentValuesArray.get(0);
                    avatarData = contentValues.getAsByteArray(DatabaseSchema.Members.ORGANIZATION_LOGO_SQUARE_IMG.name());
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getOrganizationSquareLogo", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return avatarData;
    }
    /**
     * Reads LOCATION_ID for memberId, which the member writers fill from contact.getRank. The
     * result is null when there is no value, no handle or an error.
     */
    @Nullable
    public Integer getLocationId(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        Integer locationId = null;
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.LOCATION_ID.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.MbnMetadata.MEMBER_ID.name() + "=" + memberId, null);
                ContentValues contentValues = cursorToContentValues(cursor);
                if (contentValues != null) {
                    locationId = contentValues.getAsInteger(DatabaseSchema.Members.LOCATION_ID.name());
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getLocationId", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return locationId;
    }
    /**
     * Reads THUMBNAIL, the column updateMemberAvatar sets and deleteMemberAvatar clears. The
     * result is null when the column is NULL, no values are read, no handle is obtained or the
     * query fails.
     */
    @Nullable
    public String getMemberAvatarThumbnailName(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        String thumbnailName = null;
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.THUMBNAIL.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.MEMBER_ID.name() + "=" + memberId, null);
                ContentValues contentValues = cursorToContentValues(cursor);
                if (contentValues != null) {
                    thumbnailName = contentValues.getAsString(DatabaseSchema.Members.THUMBNAIL.name());
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getMemberAvatarThumbnailName", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return thumbnailName;
    }
    /**
     * Looks up a member by ORGANIZATION_ID. Only one member id comes back even when several rows
     * share the organization; the result is null when no values are read, no handle is obtained or
     * the query fails.
     */
    @Nullable
    public Long getMemberIdByOrgId(long organizationId) {
        SQLiteDatabase db = dbManager.openDatabase();
        Long memberId = null;
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.MEMBER_ID.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.ORGANIZATION_ID.name() + "=" + organizationId, null);
                ContentValues contentValues = cursorToContentValues(cursor);
                if (contentValues != null) {
                    memberId = contentValues.getAsLong(DatabaseSchema.Members.MEMBER_ID.name());
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getMemberIdByOrgId", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return memberId;
    }
    /**
     * Returns from inside the try; the finally block still closes the handle before the value
     * leaves the method. The result is null when no values are read, no handle is obtained or the
     * query throws.
     */
    @Nullable
    public Long getOrganizationIdByMemberId(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.ORGANIZATION_ID.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.MEMBER_ID.name() + "=" + memberId, null);
                ContentValues contentValues = cursorToContentValues(cursor);
                if (contentValues != null) {
                    return contentValues.getAsLong(DatabaseSchema.Members.ORGANIZATION_ID.name());
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getOrganizationIdByMemberId", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return null;
    }
    /**
     * Reads the ORGANIZATION_LOGO_IMG blob from the first row only, in the same way as
     * getOrganizationSquareLogo, with the same null cases.
     */
    @Nullable
    public byte[] getOrganizationLogo(long memberId) {
        SQLiteDatabase db = dbManager.openDatabase();
        byte[] avatarData = null;
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.ORGANIZATION_LOGO_IMG.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.MEMBER_ID.name() + "=" + memberId, null);
                ArrayList<ContentValues> contentValuesArray = cursorToContentValuesList(cursor);
                if (!contentValuesArray.isEmpty()) {
                    ContentValues contentValues = contentValuesArray.get(0);
                    avatarData = contentValues.getAsByteArray(DatabaseSchema.Members.ORGANIZATION_LOGO_IMG.name());
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getOrganizationLogo", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return avatarData;
    }
    /**
     * Reads GLOBAL_ID for memberId, which the member writers fill from contact.getGlobalId. The
     * value is returned from inside the try, with the finally block closing the handle. The result
     * is null for a null cursor, no values read, no handle or an error.
     */
    @Nullable
    public String getOwnerGuid(long memberId)  {
        SQLiteDatabase db = dbManager.openDatabase();
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("SELECT " + DatabaseSchema.Members.GLOBAL_ID.name() + " FROM " + DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name() + " WHERE " + DatabaseSchema.Members.MEMBER_ID.name() + "=" + memberId, null);
                if (cursor != null) {
                    ContentValues contentValues = cursorToContentValues(cursor);
                    if (contentValues != null) {
                        return contentValues.getAsString(DatabaseSchema.Members.GLOBAL_ID.name());
                    }
                }
            } catch (Exception ex) {
                Logger.errorWithException(TAG, "getOwnerGuid", ex);
            } finally {
                dbManager.closeDatabase();
            }
        }
        return null;
    }

    static {
        // Runs once when the class loads, so TAG is set before any method can log.
        TAG = "k";
    }
}
