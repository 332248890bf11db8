package app.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.calllog.data.BaseDao;
import app.calllog.data.DatabaseManager;
import app.calllog.data.SecureLineDatabase;
import app.common.util.AppPreferences;
import app.contacts.model2.AccountRecord;
import app.contacts.model2.DeviceRegistration;
import app.data.schema.DatabaseSchema;
import app.log.Logger;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.sl2_bb.CTAppExtension;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that routes table reads and writes to SecureLineDatabase and runs work on a cached
 * thread pool or on the main thread. Most methods refetch the database into the shared database
 * field on each call.
 */
public class BackgroundExecutor {
    public final String logTag = BackgroundExecutor.class.getSimpleName();
    private ExecutorService executor;
    private Handler mainHandler;

    /**
     * volatile, so a thread reading it outside the lock never sees a partly constructed instance.
     */
    private static volatile BackgroundExecutor instance;

    private BaseDao database;
    public static final String ADD_ELEM_TYPE = "add_elem";
    public static final String REMOVE_ELEM_TYPE = "remove_elem";
    public static final String UPDATE_ELEM_TYPE = "update_elem";
    public static final String ADD_OR_UPDATE_ELEM_TYPE = "add_or_update_elem";
    public static final String VECTOR_NUKE_TYPE = "vector_nuke";

    private BackgroundExecutor() {
        executor = Executors.newCachedThreadPool();
        // Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BackgroundExecutor getInstance() {
        // Double-checked locking. The local copy limits reads of the volatile field to one on the
        // common path.
        BackgroundExecutor executor = instance;
        if (executor == null) {
            synchronized (BackgroundExecutor.class) {
                executor = instance;
                if (executor == null) {
                    instance = executor = new BackgroundExecutor();
                }
            }
        }
        return executor;
    }


    /**
     * saves entries into database
     *
     * @param userName
     * @param serverUrl
     * @param tableName
     */
    public void saveUserHistory(String userName,String serverUrl, String tableName){
        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.Accounts.USERNAME.name(), userName);
        values.put(DatabaseSchema.Accounts.URL.name(), serverUrl);
        // New history rows start with DEVICE_ID 0. An existing username and url pair is left
        // untouched.
        values.put(DatabaseSchema.Accounts.DEVICE_ID.name(), 0);
        database = SecureLineDatabase.getInstance();
        boolean isEntryExist = database.isHistoryForUsernameAndUrlExists(userName, serverUrl);
        if(!isEntryExist){
            insertValues(values, tableName);
        }else {
            Logger.debug(logTag, "Username Entry already exists in history table");
        }
    }

    /**
     * Saves or updates a row into Accounts Table based on availability of entry
     *
     * @param accountRecord Account Record to be updated
     * @param tableName     table name
     */
    public void addOrUpdateHistoryInfo(AccountRecord accountRecord, String tableName){
        ContentValues values = new ContentValues();
        // An update writes only DEVICE_ID, with username and url used to look up the row. An
        // insert also writes username and url.
        values.put(DatabaseSchema.Accounts.DEVICE_ID.name(), accountRecord.getDeviceId());

        database =  SecureLineDatabase.getInstance();
        boolean isEntryExist = database.isHistoryForUsernameAndUrlExists(accountRecord.getUsername(), accountRecord.getUrl());
        if(isEntryExist){
            Logger.debug(logTag, "addOrUpdateHistoryInfo: updating user history in database: \n Username: " + accountRecord.getUsername()  + "\nUrl: " +
                    accountRecord.getUrl() + "\n DeviceId: " + accountRecord.getDeviceId());
            database.updateHistoryInfo(accountRecord, values, tableName);
        }else {
            values.put(DatabaseSchema.Accounts.USERNAME.name(), accountRecord.getUsername());
            values.put(DatabaseSchema.Accounts.URL.name(), accountRecord.getUrl());
            insertValues(values, tableName);
        }
    }


    /**
     * Saves or updates a push token row based on availability of entry
     *
     * @param registration Device Registration Object
     * @param tableName    table name
     */
    public void addOrUpdateDeviceRegistration(DeviceRegistration registration, String tableName) {

        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.PushTokens.DEVICE_ID.name(), registration.getDeviceId());
        values.put(DatabaseSchema.PushTokens.PUSH_TOKEN.name(), registration.getPushToken());
        // The boolean is stored as 1 or 0.
        values.put(DatabaseSchema.PushTokens.IS_REGISTERED.name(), registration.isRegistered() ? 1 : 0);

        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        // When logged out nothing is read or written. The insert path checks login again inside
        // insertValuesIfAllowed.
        if (isLoggedIn) {
            database = SecureLineDatabase.getInstance();
            boolean isEntryExist = database.isPushTokenDetailsExists(registration.getDeviceId());
            if (isEntryExist) {
                database.updatePushTokenByDeviceId(registration.getDeviceId(), values, tableName);
            } else {
                insertValuesIfAllowed(values, tableName);
            }
        }
    }


    /**
     * Delete rows based on Where Clause when the user is logged in.
     *
     * @param whereClause where clause
     * @param whereArgs   where clause arguments
     */
    public int deleteDeviceRows(String table, String whereClause, String[] whereArgs) {
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        // Returns 0 when logged out, the same as when no row matched.
        if (isLoggedIn) {
            database = SecureLineDatabase.getInstance();
            return database.deleteRows(table, whereClause, whereArgs);
        }
        return 0;
    }

    /**
     * This should be used not for normal values, used only for clearing the database related values
     * @param context
     * @param deleteHistory
     * @return
     */
    public synchronized boolean clearAllData(Context context, boolean deleteHistory){
        // synchronized, so clears through this instance run one at a time. Returns the result of
        // clearAllData.
        database = SecureLineDatabase.getInstance();
        return database.clearAllData(deleteHistory);
    }

    /**
     * This should be used not for normal values, used only for DB
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int deleteRows(String table, String whereClause, String[] whereArgs) {
            // Unlike deleteDeviceRows, this runs without a login check.
            database = SecureLineDatabase.getInstance();
            return database.deleteRows(table, whereClause, whereArgs);
    }
  
  
    public void execute(@NonNull final Runnable operation) {
        // A shut-down pool is replaced, so work submitted later still runs.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            Logger.warn(logTag, "Executor is NULL or terminated");
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(operation);
    }



    public boolean  initDatabase(){
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        // Tables are created only when an open database is available. false means nothing was
        // created.
        if(sqLiteDatabase!=null){
            SecureLineDatabase.getInstance().createAllTables(sqLiteDatabase);
            return true;
        }
        return false;
    }

    /**
     * Insert the row values into database without any checks
     * This should be used not for normal values, used only for DB
     */
    public void insertValues(ContentValues values, String tableName){
        // No login check here; insertValuesIfAllowed is the gated variant.
        database = (SecureLineDatabase.getInstance());
        database.insertRow(tableName, values);
    }


    /**
     * Inserts contentValues into the table when the user is logged in.
     *
     * @param values: ContentValues with columns and values.
     */
    public void insertValuesIfAllowed(ContentValues values, String tableName) {
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (isLoggedIn) {
            database = (SecureLineDatabase.getInstance());
            database.insertRow(tableName, values);
        }
    }

    public ArrayList<ContentValues> getHistoryList(String tableName){
        ArrayList<ContentValues> result = null;
        // Gated on the launcher being bootstrapped, not on login. Returns null otherwise.
        if(SecureLauncherActivity.isBootstrapped()) {
            database = SecureLineDatabase.getInstance();
            result = database.queryContentValues(tableName, null);
        }
        return result;
    }

    /**
     * Return the list of values
     *
     * @param key
     * @param value
     * @return
     */
    public ArrayList<ContentValues> queryValues(String tableName, String key, Object value) {
        ArrayList<ContentValues> result = null;
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        // Returns null, not an empty list, when logged out.
        if (isLoggedIn) {
            database = SecureLineDatabase.getInstance();
            result = database.getValuesByCriteria(tableName, key, value);
        }
        return result;
    }

    /**
     * For getting rows
     * @param tableName
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public ArrayList<ContentValues> queryRows(String tableName,String whereClause, String[] whereArgs){
         // No login check.
         database = SecureLineDatabase.getInstance();
         return database.queryValues(tableName, whereClause, whereArgs);
    }

    /**
     * Gets all rows of the table when the user is logged in
     *
     * @param tableName table name
     * @return table records
     */
    public ArrayList<ContentValues> getHistory(String tableName) {
        ArrayList<ContentValues> result = null;
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        // get value only when user is logged-in
        if (isLoggedIn) {
            database = SecureLineDatabase.getInstance();
            result = database.queryContentValues(tableName, null);
        }
        return result;
    }

    /**
     * Run on UI
     */
    public void runOnMainThread(@NonNull final Runnable operation) {
        // Always posted, so it runs later even when the caller is already on the main thread.
        mainHandler.post(operation);
    }

    /**
     * Updates the device id of the rows stored for the given url
     *
     * @param url
     * @param tableName
     */
    public void updateDeviceId(String url, long deviceId, String tableName) {
        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.Accounts.DEVICE_ID.name(), deviceId);

        database = SecureLineDatabase.getInstance();
        boolean isEntryExist = database.isHistoryForUrlExists(url);
        // Only rows already stored for the url are updated. Nothing is inserted.
        if (isEntryExist) {
            database.updatePushTokenByUrl(url, values, tableName);
        }
    }


    /**
     * This should be used not normal values, used only for DB
     * @param tableName table to be used
     * @param key table id
     * @param values contentvalues
     * @param value primary key. Use a unique value in the class
     */
    public void updateRows(String tableName, String key, ContentValues values, long value){
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (isLoggedIn) {
            database = SecureLineDatabase.getInstance();
            // value is converted to a string and passed as the only where argument.
            database.updateRows(tableName, key, values, new String[]{String.valueOf(value)});
        }
    }

    /**
     * Updates the selected domain of an Accounts row matched by username and url
     *
     * @param tableName table name
     * @param url       - selected url
     * @param userName  - username
     * @param guid      domain guid selected by the user
     */

    public void updateSelectedDomain(String tableName, String userName, String url, String guid) {

        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.Accounts.SELECTED_DOMAIN_GLOBAL_ID.name(), guid);

        database = SecureLineDatabase.getInstance();
        boolean isEntryExist = database.isHistoryForUsernameAndUrlExists(userName, url);
        // Only an existing username and url pair is updated. Nothing is inserted.
        if (isEntryExist) {
            Logger.debug(logTag, "updateSelectedDomainGuid: updating user history in database: \n Username: " + userName + "\nUrl: " + url
                    + "\n Selected Domain Guid: " + guid);
            database.updatePushTokenDetails(userName, url, values, tableName);
        }
    }

}
