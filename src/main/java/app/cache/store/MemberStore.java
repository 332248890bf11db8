package app.cache.store;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import app.database.schema.DatabaseTable;
import app.log.Logger;
import app.member.MemberAccount;
import app.member.MemberPresence;

import java.util.ArrayList;

/**
 * The type Member store.
 */
public class MemberStore {

    private static MemberStore instance;
    private String TAG = MemberStore.class.getSimpleName();

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static MemberStore getInstance(){
        if (instance == null){
            instance = new MemberStore();
        }
        return instance;
    }

    /**
     * Add or update members.
     *
     * @param members the members
     */
    public void addOrUpdateMembers(ArrayList<MemberAccount> members){
        // A null list is ignored, and save errors are logged, not thrown.
        if (members != null)
            try {
                MemberAccountDao.getInstance().addOrUpdate(members);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "Error in addOrUpdate", e);
            }
    }

    /**
     * Gets member ids.
     *
     * @return the member ids
     */
    public ArrayList<Long> getAllMemberIds(){
        // Returns an empty list, never null, when the member read gives null.
        ArrayList<Long> memberIds = new ArrayList<>();
        ArrayList<MemberAccount> memberAccounts = getAllMembers();
        if (memberAccounts != null) {
            for (MemberAccount m : memberAccounts
                    ) {
                memberIds.add(m.getMemberId());
            }
        } else {
            Logger.warn(TAG, "getAllMemberIds(): read Secure Member Account return Null instead of list of members");
        }
        return memberIds;
    }

    /**
     * Gets member global id.
     *
     * @param memberId the member id
     * @return the member global id
     */
    public String getGlobalIdById(long memberId){
        return MemberAccountDao.getInstance().getGlobalIdById(memberId);
    }

    /**
     * Gets first member id.
     *
     * @return the first member id
     */
    public long getFirstMemberId(){
        // Returns 0 when no members are stored.
        long firstMemberId = 0;
        ArrayList<MemberAccount> memberAccounts = getAllMembers();
        if (memberAccounts != null && memberAccounts.size() > 0){
            firstMemberId = memberAccounts.get(0).getMemberId();
        }
        return  firstMemberId;
    }

    /**
     * Gets member id by global id.
     *
     * @param globalId the global id
     * @return the member id by global id
     */
    public long getMemberIdByGlobalId(String globalId){
        return MemberAccountDao.getInstance().getMemberIdByGlobalId(globalId);
    }

    /**
     * Gets SIP port.
     *
     * @param memberId the member id
     * @return the SIP port
     */
    public int getSipPort(long memberId){
        // The value comes from the DAO's getSipPort for this member id.
        return MemberAccountDao.getInstance().getSipPort(memberId);
    }

    /**
     * Gets SIP protocol.
     *
     * @param memberId the member id
     * @return the SIP protocol
     */
    public String getSipProtocol(long memberId){
        // The value comes from the DAO's getSipProtocol for this member id.
        return MemberAccountDao.getInstance().getSipProtocol(memberId);
    }

    /**
     * Gets SIP url.
     *
     * @param memberId the member id
     * @return the SIP url
     */
    public String getSipUrl(long memberId){
        // The value comes from the DAO's getSipUrl for this member id.
        return MemberAccountDao.getInstance().getSipUrl(memberId);
    }

    /**
     * Gets all members.
     *
     * @return the all members
     */
    @Nullable
    public ArrayList<MemberAccount> getAllMembers(){
        return MemberAccountDao.getInstance().getAllMembers();
    }

    /**
     * Update member presence.
     *
     * @param memberPresence the member presence
     * @return the boolean
     */
    public boolean updateMemberPresence(MemberPresence memberPresence){
        ContentValues values = new ContentValues();
        try{
            // The member id is written both into the values and as the update target.
            values.put(DatabaseTable.MemberColumn.MEMBER_ID.name(), memberPresence.getMemberId());
            values.put(DatabaseTable.MemberColumn.PRESENCE_STATUS.name(), memberPresence.getPresenceStatus());
            values.put(DatabaseTable.MemberColumn.LAST_SEEN.name(), memberPresence.getLastSeen());
            values.put(DatabaseTable.MemberColumn.STATUS_MESSAGE.name(), memberPresence.getDescription());
            return MemberAccountDao.getInstance().updateMemberValues(values, memberPresence.getMemberId());
        } catch (Exception e){
            Logger.errorWithException(TAG, "error in updating presence status", e);
        }
        return false;
    }

}
