package app.cache.store;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import app.database.access.DatabaseManager;
import app.database.schema.DatabaseTable;
import app.log.Logger;

import java.util.ArrayList;

/**
 * Stores string values under string keys in one table, with one row per key kept by
 * addOrUpdateKey.
 */
public class UserDataStore {

    private static final String tableName = DatabaseTable.TABLE_USER_DATA.name();
    private static UserDataStore instance;
    private String tag = UserDataStore.class.getSimpleName();

    public static UserDataStore getInstance() {
        if (instance == null) {
            instance = new UserDataStore();
        }
        return instance;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /////     -- DATABASE OPERATION --                                                      ////
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Add a new UserData value if it is not present in the database or update the current vale if key is already present
     *
     * @param user_data_key   String containing the actual key
     * @param user_data_value String containing the actual value for provided key
     * @return boolean value describing if the UserData key is saved or not
     */
    public boolean addOrUpdateKey(String user_data_key, String user_data_value) {
        boolean success = false;
        try {
            // checking if the UserData already exists in the database
            String whereClause = DatabaseTable.UserDataColumn.USER_DATA_KEY.name();
            // whereClause holds only the column name, and the key is passed to the query
            // separately.
            ArrayList<ContentValues> values = DatabaseManager.getInstance().query(tableName, whereClause, user_data_key);
            ContentValues updateValue = new ContentValues();
            // The value is put first so the same ContentValues serves the update, and the insert
            // only needs the key added.
            updateValue.put(DatabaseTable.UserDataColumn.USER_DATA_VALUE.name(), user_data_value);
            if (values != null && values.size() > 0) {
                Logger.debug(tag,"User Data with key " + user_data_key +" already exist update them");
                success = DatabaseManager.getInstance().updateItem(tableName, updateValue, DatabaseTable.UserDataColumn.USER_DATA_KEY.name(), user_data_key);
            } else {
                Logger.debug(tag, "User Data with key " + user_data_key + " does not exist, insert it ");
                updateValue.put(DatabaseTable.UserDataColumn.USER_DATA_KEY.name(), user_data_key);
                // An insert result of -1 is treated as a failed save.
                success = DatabaseManager.getInstance().insert(updateValue, tableName) != -1;
            }
        } catch (Exception e) {
            // Any exception leaves success false, so the caller sees the same result as a failed
            // write.
            Logger.errorWithException(tag, "addOrUpdateKey", e);
        }
        return success;
    }

    /**
     * This method give the user data value of the key passed to it.
     *
     * @param user_data_key String specifying the actual key e.g( a_token_key)
     * @return String value assigned to this key in the database
     */
    @Nullable
    public String readKeyValue(String user_data_key) {
        // null is returned both when the key is absent and when the read fails; only the first
        // matching row is used.
        String result_value = null;
        try {
            ArrayList<ContentValues> values = DatabaseManager.getInstance().query(tableName, DatabaseTable.UserDataColumn.USER_DATA_KEY.name(), user_data_key);
            if (values != null && values.size() > 0) {
                result_value = values.get(0).getAsString(DatabaseTable.UserDataColumn.USER_DATA_VALUE.name());
            }
        } catch (Exception e) {
            Logger.errorWithException(tag, "readKeyValue", e);
        }
        return result_value;
    }
}
/////////////////////////////////////////////////////////////////////////////////////////////////
/////     -- END --                                                                          ////
/////     -- DATABASE OPERATION --                                                            ////
/////////////////////////////////////////////////////////////////////////////////////////////////
