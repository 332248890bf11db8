/*
 * Splits a device contact list into ContactSyncRequest batches of up to 50 contacts each. It keeps
 * the total count and a merged sync result, so callers can send the batches in order and report
 * progress.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import app.contacts.model2.ContactBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits the contacts to sync with the server into batches of sync requests.
 */
public class ContactBatches implements Serializable {

    public static final int BATCH_SIZE = 50;
    /** Contact counts above this are considered large */
    public static final int BATCH_THRESHOLD = 10;

    private static final String TAG = ContactBatches.class.getSimpleName();

    private int totalCount = 0;
    private ArrayList<ContactSyncRequest> batches = new ArrayList<>();

    @Nullable
    private ContactSyncRequest.ContactSyncResult summary;

    private ContactBatches() {

    }

    public static ContactBatches create(ArrayList<ContactBean> contacts, long memberId) {
        ContactBatches result = new ContactBatches();
        result.totalCount = contacts.size();
        // For example, 120 contacts give batches of 50, 50 and 20. An empty list gives no batches
        // and leaves summary null.
        ArrayList<ArrayList<ContactBean>> rawBatches = partition(contacts, BATCH_SIZE);

        int batchNum = 1;

        for (ArrayList<ContactBean> rawBatch : rawBatches) {
            ContactSyncRequest batch = new ContactSyncRequest();
            batch.setMemberId(memberId);
            ContactSyncRequest.ContactSyncResult currentResult = batch.addContactsFromDevice(rawBatch, memberId);

            // The first batch's result object becomes the summary. Later batches only add their
            // prefixCount into it, so its other fields reflect the first batch alone.
            if (null == result.summary) {
                result.summary = currentResult;
            } else {
                result.summary.prefixCount += currentResult.prefixCount;
            }

            batch.setImported(true);
            // Only the last batch is marked replaced, while every batch is marked imported.
            batch.setReplaced(batchNum == rawBatches.size());

            result.batches.add(batch);

            batchNum++;
        }
        return result;
    }

    // Splits the list into groups of groupLen; the last group holds the remainder
    public static <T> ArrayList<ArrayList<T>> partition(List<T> raw, int groupLen) {
        int totalLen = raw.size();
        int groupNum = totalLen / groupLen;

        ArrayList<ArrayList<T>> result = new ArrayList<>();

        int currPos = 0;

        // Full groups are cut while a whole group still fits. The check after the loop adds the
        // remainder, which exists only when totalLen is not a multiple of groupLen.
        while (currPos + groupLen <= totalLen) {
            ArrayList<T> group = new ArrayList<>(raw.subList(currPos, currPos + groupLen));
            result.add(group);
            currPos += groupLen;
        }

        if (groupNum * groupLen < raw.size()) {
            ArrayList<T> group = new ArrayList<>(raw.subList(groupNum * groupLen, raw.size()));
            result.add(group);
        }

        return result;
    }

    /**
     * Compute percentage of the progress
     * @param batchSize -- number of batches processed
     * @return percentage of the whole list covered by that many batches
     */
    public int progressPercent(int batchSize) {
        // For example, 120 contacts after 2 batches gives min(100, 120) = 100, so 100 * 100 / 120
        // truncates to 83. With a total of 0 the float division yields NaN, which casts to 0.
        int diff = Math.min(BATCH_SIZE * batchSize, totalCount);
        return (int) (100f * diff / totalCount);
    }

    @Nullable
    public ContactSyncRequest.ContactSyncResult getSummary() {
        return summary;
    }

    public ArrayList<ContactSyncRequest> getBatches() {
        return batches;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The comparison is strictly greater: 11 counts as large, 10 does not.
     */
    public static boolean isLargeBatch(int count) {
        return (count > BATCH_THRESHOLD);
    }
}
