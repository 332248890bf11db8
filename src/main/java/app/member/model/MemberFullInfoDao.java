/*
 * Reads and writes the full member info table, and assembles a MemberInfo with its metadata from
 * the contacts metadata and MBN metadata tables. The MemberInfo used here is the one imported from
 * app.contacts.model3, which shadows the class of the same name in this package. Writes enter
 * through applyOperation, which inserts rows only for the add-or-update operation. getMemberById
 * scans whole tables returned by BackgroundExecutor.getHistory and filters them by member id in
 * memory.
 */
package app.member.model;

import android.content.ContentValues;
import android.content.Context;

import app.contacts.model3.InternetInfo;
import app.contacts.model3.MbnInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.MemberInfo;
import app.contacts.model3.PhoneInfo;
import app.data.manager.BackgroundExecutor;
import app.data.schema.DatabaseSchema;
import app.database.schema.DatabaseTable;
import app.log.Logger;

import java.util.ArrayList;

public class MemberFullInfoDao {

    private static final String memberAccountsFullInfoTable = DatabaseSchema.TABLE_MEMBER_ACCOUNTS_FULL_INFO.name();
    private static final String memberAccountsTable = DatabaseTable.TABLE_MEMBER_ACCOUNTS.name();
    private static final String contactsMetadataTable = DatabaseSchema.TABLE_CONTACTS_METADATA.name();
    private static final String mbnMetadataTable = DatabaseSchema.TABLE_MBN_METADATA.name();
    private static MemberFullInfoDao instance;

    /**
     * Insert errors are logged and swallowed, so applyOperation goes on with the remaining rows
     * after a failed insert.
     */
    private void saveMemberInfo(ContentValues values, Context ctx) {
        try {
            BackgroundExecutor.getInstance().insertValuesIfAllowed(values, memberAccountsFullInfoTable);
        } catch (Exception ex) {
            Logger.error(MemberFullInfoDao.class.getSimpleName(), ex.getMessage());
        }
    }

    public static MemberFullInfoDao getInstance() {
        if (instance == null)
            instance = new MemberFullInfoDao();
        return instance;
    }

    /**
     * Maps the operation string to a code. For "add_or_update_elem" only, it inserts each
     * ContentValues in list order; the other recognized strings and any unknown string write
     * nothing. A null operation throws NullPointerException from the string switch, and the value
     * returned is the initial -1 on every path.
     */
    public synchronized int applyOperation(String operation, int memberId,
                                           ArrayList<ContentValues> values, Context ctx) throws Exception {

        int errorCode = -1;
        int operationType = -1;
        switch (operation) {
            case "add_elem":
                operationType = 1;
                break;
            case "remove_elem":
                operationType = 2;
                break;
            case "update_elem":
                operationType = 3;
                break;
            case "add_or_update_elem":
                operationType = 0;
                break;
        }

        // A null values list is skipped rather than iterated.
        if (operationType == 0 && values != null) {
            for (int i = 0; i < values.size(); i++)
                saveMemberInfo(values.get(i), ctx);
        }

        return errorCode;
    }

    public synchronized ArrayList<MemberInfo> getAllMemberFullInfo(Context ctx) {
        ArrayList<MemberInfo> fullMembersInfo = new ArrayList<>();
        // A null history makes the method return null instead of a list.
        ArrayList<ContentValues> data = BackgroundExecutor.getInstance().getHistory(memberAccountsFullInfoTable);
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {

            }
        } else
            return null;

        return fullMembersInfo;
    }

    /**
     * Returns null when the table history is null or no row has memberId. With several matching
     * rows, the last one wins, because each match rebuilds the object and its lists.
     */
    public MemberInfo getMemberById(long memberId) {
        MemberInfo memberInfo = null;
        ArrayList<MbnInfo> contactMbns = new ArrayList<>();
        ArrayList<PhoneInfo> contactPhones = new ArrayList<>();
        ArrayList<InternetInfo> contactInternets = new ArrayList<>();
        ArrayList<MbnInfo2> mbnInfos = new ArrayList<>();
        ArrayList<ContentValues> data = BackgroundExecutor.getInstance().getHistory(memberAccountsFullInfoTable);
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // The stored Integer is unboxed and widened to long for the comparison, so a row
                // with MEMBER_ID 42 matches memberId 42L.
                if (data.get(i).getAsInteger(DatabaseSchema.Members.MEMBER_ID.name()) == memberId) {
                    memberInfo = new MemberInfo(data.get(i));
                    contactMbns = new ArrayList<>();
                    contactPhones = new ArrayList<>();
                    contactInternets = new ArrayList<>();
                    mbnInfos = new ArrayList<>();

                    ArrayList<ContentValues> contactMetadata = BackgroundExecutor.getInstance().getHistory(contactsMetadataTable);
                    if (contactMetadata != null) {
                        for (int j = 0; j < contactMetadata.size(); j++) {
                            if (contactMetadata.get(j).getAsInteger(DatabaseSchema.MemberAccountsFullInfo.MEMBER_ID.name()) == memberId) {
                                // Type 1 rows become entries as MbnInfo, type 2 become phones, and
                                // type 3 become emails as InternetInfo. Rows of other types are
                                // skipped.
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

                    // MBN metadata is read again for each matching member row, and every row whose
                    // member id matches is kept.
                    ArrayList<ContentValues> mbnMetadata = BackgroundExecutor.getInstance().getHistory(mbnMetadataTable);
                    if (mbnMetadata != null) {
                        for (int j = 0; j < mbnMetadata.size(); j++) {
                            if (mbnMetadata.get(j).getAsInteger(DatabaseSchema.MemberAccountsFullInfo.MEMBER_ID.name()) == memberId) {
                                mbnInfos.add(new MbnInfo2(mbnMetadata.get(j)));
                            }
                        }
                    }

                    memberInfo.setEntries(contactMbns);
                    memberInfo.setPhones(contactPhones);
                    memberInfo.setEmails(contactInternets);
                    memberInfo.setMbns(mbnInfos);
                }
            }
        }
        return memberInfo;
    }

    public void updateMemberById(ContentValues values, long memberId) {
        // Binds memberId to the member id placeholder, so every full-info row carrying that id is
        // updated.
        String whereClause = DatabaseSchema.Members.MEMBER_ID + "=?";
        BackgroundExecutor.getInstance().updateRows(memberAccountsFullInfoTable, whereClause, values, memberId);
    }

}
