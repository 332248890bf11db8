/*
 * Looks up and updates contact rows, and assembles a MemberAccount from the member accounts table
 * plus the contacts metadata and MBN metadata tables. Single-column lookups go through
 * BackgroundExecutor.queryValues. findMemberById instead reads the whole member accounts table
 * through DatabaseManager and the two metadata tables through BackgroundExecutor.getHistory, then
 * filters every row in memory by member id. Updates go through updateRows, with a "column=?"
 * clause and the id bound as its argument.
 */
package app.member.model;

import android.content.ContentValues;
import android.content.Context;

import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.InternetInfo;
import app.contacts.model3.MbnInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.PhoneInfo;
import app.data.manager.BackgroundExecutor;
import app.database.access.DatabaseManager;
import app.data.schema.DatabaseSchema;
import app.database.schema.DatabaseTable;
import app.log.Logger;
import app.member.MemberAccount;

import java.util.ArrayList;

/**
 * Data access for contacts and related metadata, backed by BackgroundExecutor. The find methods return
 * only the first matching row, or null when nothing matches.
 */
public class ContactDao {

    /**
     * Table names come from the names of the schema enum constants, so they follow any rename of
     * those constants.
     */
    private static final String contactsTable = DatabaseSchema.TABLE_CONTACTS.name();
    private static final String memberAccountsTable = DatabaseTable.TABLE_MEMBER_ACCOUNTS.name();
    private static final String contactsMetadataTable = DatabaseSchema.TABLE_CONTACTS_METADATA.name();
    private static final String mbnMetadataTable = DatabaseSchema.TABLE_MBN_METADATA.name();
    private static ContactDao instance;

    /**
     * Insert failures are logged with the exception message and swallowed, so callers get no
     * signal that the row was not written.
     */
    private void saveContact(ContentValues values) {
        try {
            BackgroundExecutor.getInstance().insertValuesIfAllowed(values, contactsTable);
        } catch (Exception ex) {
            Logger.error(ContactDao.class.getSimpleName(), ex.getMessage());
        }
    }

    public static ContactDao getInstance() {
        // Creates the instance on the first call and returns that same object on every later call.
        if (instance == null)
            instance = new ContactDao();
        return instance;
    }

    public ContactBean findByEmail(String email) {

        // The email is matched against the EMAIL column. With duplicate emails, the row order from
        // queryValues decides which contact comes back.
        ArrayList<ContentValues> data = BackgroundExecutor.getInstance().queryValues(contactsTable, DatabaseSchema.Contacts.EMAIL.name(), email);
        return (data.size() > 0) ? new ContactBean(data.get(0)) : null;
    }

    public ContactBean findByMemberId(long memberId) {

        // Same lookup as findByEmail, but on the MEMBER_ID column, with the long id passed
        // straight to queryValues.
        ArrayList<ContentValues> data = BackgroundExecutor.getInstance().queryValues(contactsTable, DatabaseSchema.Contacts.MEMBER_ID.name(), memberId);
        return (data.size() > 0) ? new ContactBean(data.get(0)) : null;
    }

    public ContactBean findByPhoneNumber(String phoneNumber) {

        ArrayList<ContentValues> data = BackgroundExecutor.getInstance().queryValues(contactsTable, DatabaseSchema.Contacts.PHONE_NUMBER.name(), phoneNumber);
        return (data.size() > 0) ? new ContactBean(data.get(0)) : null;
    }

    public MbnInfo2 findMbnByGlobalId(String globalId) {

        // The global id is looked up in the MBN column of the MBN metadata table, not the contacts
        // table, and the row is wrapped in MbnInfo2.
        ArrayList<ContentValues> data = BackgroundExecutor.getInstance().queryValues(mbnMetadataTable, DatabaseSchema.MbnMetadata.MBN.name(), globalId);
        return (data.size() > 0) ? new MbnInfo2(data.get(0)) : null;
    }

    public synchronized ArrayList<ContactInfo> getAllContacts(Context ctx) {
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        // A null history makes this method return null, so callers must tell that apart from a
        // returned list.
        ArrayList<ContentValues> data = BackgroundExecutor.getInstance().getHistory(contactsTable);
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {

            }
        } else
            return null;

        return contacts;
    }

    /**
     * Returns null when the member accounts table comes back null or holds no row with memberId.
     * Otherwise it returns the account with its addresses, phones, internet entries and MBNs
     * attached.
     */
    public MemberAccount findMemberById(Context ctx, int memberId) {
        ArrayList<MbnInfo> contactMbns = new ArrayList<>();
        ArrayList<PhoneInfo> contactPhones = new ArrayList<>();
        ArrayList<InternetInfo> contactInternets = new ArrayList<>();
        ArrayList<MbnInfo2> mbns = new ArrayList<>();
        MemberAccount memberInfo = null;
        // The whole member accounts table is read and scanned, and each row's stored Integer id is
        // unboxed for the comparison.
        ArrayList<ContentValues> data = DatabaseManager.getInstance().queryAll(memberAccountsTable);
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // Each matching row starts a fresh MemberAccount and fresh lists, so with
                // duplicate member ids the last matching row is the one returned.
                if (data.get(i).getAsInteger(DatabaseTable.MemberColumn.MEMBER_ID.name()) == memberId) {
                    memberInfo = new MemberAccount(data.get(i));
                    contactMbns = new ArrayList<>();
                    contactPhones = new ArrayList<>();
                    contactInternets = new ArrayList<>();
                    mbns = new ArrayList<>();

                    // The contacts metadata table is read again for every matching member row.
                    ArrayList<ContentValues> contactMetadata = BackgroundExecutor.getInstance().getHistory(contactsMetadataTable);
                    if (contactMetadata != null) {
                        for (int j = 0; j < contactMetadata.size(); j++) {
                            if (contactMetadata.get(j).getAsInteger(DatabaseSchema.MemberAccountsFullInfo.MEMBER_ID.name()) == memberId) {
                                // The TYPE column sorts each metadata row. Type 1 goes to the
                                // address list as MbnInfo, 2 to phones as PhoneInfo, and 3 to
                                // internet entries as InternetInfo. Rows of any other type are
                                // dropped.
                                if (contactMetadata.get(j).getAsInteger(DatabaseSchema.ContactsMetadata.TYPE.name()) == 1) {
                                    contactMbns.add(new MbnInfo(contactMetadata.get(j)));
                                } else if (contactMetadata.get(j).getAsInteger(DatabaseSchema.ContactsMetadata.TYPE.name()) == 2) {
                                    contactPhones.add(new PhoneInfo(contactMetadata.get(j)));
                                } else if (contactMetadata.get(j).getAsInteger(DatabaseSchema.ContactsMetadata.TYPE.name()) == 3) {
                                    contactInternets.add(new InternetInfo(contactMetadata.get(j)));
                                }
                            }
                        }
                    }

                    // An MBN metadata row only needs a matching member id, and every such row is
                    // wrapped as MbnInfo2.
                    ArrayList<ContentValues> mbnMetadata = BackgroundExecutor.getInstance().getHistory(mbnMetadataTable);
                    if (mbnMetadata != null) {
                        for (int j = 0; j < mbnMetadata.size(); j++) {
                            if (mbnMetadata.get(j).getAsInteger(DatabaseSchema.MemberAccountsFullInfo.MEMBER_ID.name()) == memberId) {
                                mbns.add(new MbnInfo2(mbnMetadata.get(j)));
                            }
                        }
                    }

                    // The lists are passed even when nothing matched, so the setters get empty
                    // lists rather than null.
                    memberInfo.setContactAddresses(contactMbns);
                    memberInfo.setContactPhones(contactPhones);
                    memberInfo.setContactInternets(contactInternets);
                    memberInfo.setMbns(mbns);
                }
            }
        }
        return memberInfo;
    }

    public void updateContact(ContentValues values, long globalId, boolean isMemberId) {
        // The clause joins the chosen column constant's toString with "=?", and globalId is bound
        // to the placeholder. isMemberId picks MEMBER_ID over STANDARD_ID. For example, true with
        // globalId 7 updates contact rows whose member id equals 7.
        String whereClause = (isMemberId ? DatabaseSchema.Contacts.MEMBER_ID : DatabaseSchema.Contacts.STANDARD_ID) + "=?";
        String tableName = DatabaseSchema.TABLE_CONTACTS.name();
        BackgroundExecutor.getInstance().updateRows(tableName, whereClause, values, globalId);
    }

    public void updateParticipant(ContentValues values, long globalId) {
        // Updates participant rows whose member id column equals globalId, using the same clause
        // form as updateContact.
        String whereClause = DatabaseSchema.ConversationParticipants.MEMBER_ID + "=?";
        String tableName = DatabaseSchema.TABLE_PARTICIPANT.name();
        BackgroundExecutor.getInstance().updateRows(tableName, whereClause, values, globalId);
    }

}
