/*
 * Reads and writes a device's push registration in the push token table through the shared
 * BackgroundExecutor, reached through a lazily created single instance. Writes add or update a
 * DeviceRegistration, and deletes match the device id column. Each read fetches the table's rows
 * and takes one field from the first row, falling back to 0, an empty string or false when there
 * are no rows.
 */
package app.messages.response;

import android.content.ContentValues;

import app.contacts.model2.DeviceRegistration;
import app.data.manager.BackgroundExecutor;
import app.data.schema.DatabaseSchema;

import java.util.ArrayList;

class PushTokenStore {
    private static PushTokenStore instance;
    private static final String tableName = DatabaseSchema.TABLE_PUSH_TOKEN.name();

    public static PushTokenStore getInstance() {
        if (PushTokenStore.instance == null) {
            instance = new PushTokenStore();
        }
        return PushTokenStore.instance;
    }
    public void insert(DeviceRegistration credentials) {
        BackgroundExecutor.getInstance().addOrUpdateDeviceRegistration(credentials, tableName);
    }

    public int deleteByDeviceId(long deviceId) {
        String columnId = DatabaseSchema.PushTokens.DEVICE_ID.name();
        // The device id is passed as a string selection argument; the return value is whatever
        // deleteRows reports.
        return BackgroundExecutor.getInstance().deleteRows(tableName, columnId, new String[]{String.valueOf(deviceId)});
    }

    public long getStoredId() {
        long id = 0;
        ArrayList<ContentValues> historyList = BackgroundExecutor.getInstance().getHistoryList(tableName);
        if (historyList != null && historyList.size() > 0) {
            // Only the first row is read; any later rows are ignored.
            id = new DeviceRegistration(historyList.get(0)).getDeviceId();
        }
        return id;
    }

    public String getStoredToken() {
        String token = "";
        ArrayList<ContentValues> historyList = BackgroundExecutor.getInstance().getHistoryList(tableName);
        if (historyList != null && historyList.size() > 0) {
            token = new DeviceRegistration(historyList.get(0)).getPushToken();
        }
        return token;
    }

    public boolean getStoredFlag() {
        boolean flag = false;
        ArrayList<ContentValues> historyList = BackgroundExecutor.getInstance().getHistoryList(tableName);
        if (historyList != null && historyList.size() > 0) {
            flag = new DeviceRegistration(historyList.get(0)).isRegistered();
        }
        return flag;
    }
}
