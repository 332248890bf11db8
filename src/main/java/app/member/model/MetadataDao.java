/*
 * Inserts a single metadata row into a table named by the caller. The insert is gated by an
 * operation string, and insert errors are only logged.
 */
package app.member.model;

import android.content.ContentValues;
import android.content.Context;

import app.data.manager.BackgroundExecutor;
import app.data.schema.DatabaseSchema;
import app.log.Logger;

public class MetadataDao {

    private static final String contactsMetadataTable = DatabaseSchema.TABLE_CONTACTS_METADATA.name();
    private static final String mbnMetadataTable = DatabaseSchema.TABLE_MBN_METADATA.name();
    private static MetadataDao instance;

    private void saveMetadata(ContentValues values, Context ctx, String tableName) {
        try {
            BackgroundExecutor.getInstance().insertValuesIfAllowed(values, tableName);
        } catch (Exception ex) {
            Logger.error(MetadataDao.class.getSimpleName(), ex.getMessage());
        }
    }

    public static MetadataDao getInstance() {
        if (instance == null)
            instance = new MetadataDao();
        return instance;
    }

    /**
     * Only "add_or_update_elem" leads to an insert into tableName; every other string writes
     * nothing, and -1 is returned in all cases. The values go straight to the insert, so the
     * caller picks the target table and must pass a row that fits it.
     */
    public synchronized int applyOperation(String operation, int memberId,
                                           ContentValues values, Context ctx, String tableName) throws Exception {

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

        if (operationType == 0) {
            saveMetadata(values, ctx, tableName);
        }

        return errorCode;
    }

}
