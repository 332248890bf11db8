/*
 * Reads and writes rows of the domain details table through the shared DatabaseManager, turning
 * DomainInfo objects into ContentValues keyed by column enum names and back. Writes match rows by
 * GLOBAL_ID, and single lookups match by NAME. There are two write paths: addOrUpdate checks for
 * an existing row itself, while dispatchOperation leaves the insert-or-update choice to a flag
 * from its caller. The instance is created lazily on the first getInstance call.
 */
package app.cache.store;

import android.content.ContentValues;
import android.content.Context;

import app.database.access.DatabaseManager;
import app.database.schema.DatabaseTable;
import app.log.Logger;
import app.member.DomainInfo;

import java.util.ArrayList;

public class DomainDao {
    private String TAG = DomainDao.class.getSimpleName();
    private static DomainDao instance;
    private static final String TABLE_NAME = DatabaseTable.TABLE_DOMAIN_DETAILS.name();

    public static DomainDao getInstance() {
        if (instance == null) {
            instance = new DomainDao();
        }
        return instance;
    }

    private void insertValues(ContentValues values) {
        DatabaseManager.getInstance().insert(values, TABLE_NAME);
    }

    /**
     * Reads the match id from GLOBAL_ID inside the values themselves, so callers must put it
     * there; that column is then also written back with the same value. If it is absent, a null
     * global id is handed to updateItem.
     */
    private void updateByGlobalId(ContentValues values) {
        String globalId = values.getAsString(DatabaseTable.DomainColumn.GLOBAL_ID.name());
        DatabaseManager.getInstance().updateItem(TABLE_NAME, values, DatabaseTable.DomainColumn.GLOBAL_ID.name(), globalId);
    }

    public void addOrUpdate(DomainInfo domainInfo) {
        try {
            // GLOBAL_ID stays out of the values until the insert branch, so an update rewrites
            // only the descriptive columns of the matched row.
            String idKey = DatabaseTable.DomainColumn.GLOBAL_ID.name();
            ContentValues values = new ContentValues();
            values.put(DatabaseTable.DomainColumn.NAME.name(), domainInfo.getName());
            values.put(DatabaseTable.DomainColumn.LOGO.name(), domainInfo.getLogo());
            values.put(DatabaseTable.DomainColumn.LOGO_SQUARE.name(), domainInfo.getLogoSquare());
            values.put(DatabaseTable.DomainColumn.DESCRIPTION.name(), domainInfo.getDescription());
            values.put(DatabaseTable.DomainColumn.HOST_NAME.name(), domainInfo.getHostname());
            values.put(DatabaseTable.DomainColumn.CONTENT_BASE_URL.name(), domainInfo.getContentBaseUrl());
            values.put(DatabaseTable.DomainColumn.DOMAIN_URL.name(), domainInfo.getDomainUrl());
            // A null or empty result means no row has this global id and the insert branch runs;
            // any row found means the update branch runs.
            ArrayList<ContentValues> records = DatabaseManager.getInstance().query(TABLE_NAME, idKey, domainInfo.getGlobalId());

            if (records != null && records.size() > 0) {
                Logger.debug(TAG, "Domain details with id " + domainInfo.getGlobalId() + " already exist update them");
                DatabaseManager.getInstance().updateItem(TABLE_NAME, values, DatabaseTable.DomainColumn.GLOBAL_ID.name(), domainInfo.getGlobalId());
            } else {
                Logger.debug(TAG, "domain details does not exist insert them id " + domainInfo.getGlobalId());
                values.put(DatabaseTable.DomainColumn.GLOBAL_ID.name(), domainInfo.getGlobalId());
                DatabaseManager.getInstance().insert(values, TABLE_NAME);
            }
        } catch (Exception e) {
            // Every failure is logged and swallowed here, so the caller gets no signal that
            // nothing was stored.
            Logger.errorWithException(TAG, "addOrUpdate", e);
        }
    }

    /**
     * Returns the first row that query lists for this NAME, or null when there is no match; if
     * several rows share a name, only the first is used.
     */
    public DomainInfo findByName(String domainName) {
        DomainInfo domainInfo = null;
        String key = DatabaseTable.DomainColumn.NAME.name();
        String value = domainName;
        ArrayList<ContentValues> records = DatabaseManager.getInstance().query(TABLE_NAME, key, value);
        if (records != null && records.size() > 0) {
            ContentValues values = records.get(0);
            domainInfo = new DomainInfo(values);
        }
        return domainInfo;
    }

    /**
     * Maps the operation name to a code (add_elem 1, remove_elem 2, update_elem 3,
     * add_or_update_elem 0, vector_nuke 4, anything else -1) but only code 0 causes a write. It
     * returns -1 on every path, so the result says nothing about the outcome. It is synchronized
     * on the instance, as getAllDomains is.
     */
    public synchronized int dispatchOperation(String op, int vectorIndex, ContentValues domainDetails, Context context, boolean insertValue) throws Exception {
        int nativeDomainOperation = -1;
        switch (op) {
            case "add_elem":
                nativeDomainOperation = 1;
                break;
            case "remove_elem":
                nativeDomainOperation = 2;
                break;
            default:
                break;
            case "update_elem":
                nativeDomainOperation = 3;
                break;
            case "add_or_update_elem":
                nativeDomainOperation = 0;
                break;
            case "vector_nuke":
                nativeDomainOperation = 4;
                break;
        }

        // Only the add-or-update operation is handled here
        if (nativeDomainOperation == 0) {
            // True inserts domainDetails as a new row; false updates the row whose GLOBAL_ID
            // equals the one carried in domainDetails.
            if (insertValue) {
                insertValues(domainDetails);
            } else {
                updateByGlobalId(domainDetails);
            }
        }

        return -1;
    }

    /**
     * Builds one DomainInfo per row, in query order. It returns null rather than an empty list
     * when queryAll yields null, so callers must handle both.
     */
    public synchronized ArrayList<DomainInfo> getAllDomains(){
        ArrayList<DomainInfo> domains = new ArrayList<>();
        ArrayList<ContentValues> records = DatabaseManager.getInstance().queryAll(TABLE_NAME);
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                domains.add(new DomainInfo(records.get(i)));
            }
            return domains;
        }
        return null;
    }

    public boolean updateDomainUrl(String currentDomainName) {
        boolean isDomainUrlUpdated = false;
        ContentValues contentValues = new ContentValues();
        try {
            Logger.debug(TAG, "updateDomainUrl: New url" + currentDomainName);
            contentValues.put(DatabaseTable.DomainColumn.DOMAIN_URL.name(), currentDomainName);
            // Passes null for the match column and value, so updateAll gets the new DOMAIN_URL
            // with no row filter. The result stays false if the call throws.
            isDomainUrlUpdated =  DatabaseManager.getInstance().updateAll(TABLE_NAME, contentValues, null, null);
        } catch (Exception e){
            Logger.errorWithException(TAG, "updateDomainUrl", e);
        }
        return isDomainUrlUpdated;
    }
}
