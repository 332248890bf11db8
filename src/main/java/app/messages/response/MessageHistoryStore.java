/*
 * Keeps one history table behind a lazily created singleton, handing every read and write to the
 * BackgroundExecutor singleton together with the same table name. Lookups build a WHERE clause
 * with placeholders, take only the first returned row, wrap it in an AccountRecord and read one
 * field from it. When nothing matches they fall back to 0 or an empty string. Writes remove,
 * insert or update rows keyed by username, url or device id.
 */
package app.messages.response;

import android.content.ContentValues;

import app.contacts.model2.AccountRecord;
import app.data.manager.BackgroundExecutor;
import app.data.schema.DatabaseSchema;
import app.log.Logger;

import java.util.ArrayList;

public class MessageHistoryStore
{
    /**
     * Used only as the log tag in logAllEntries.
     */
    private String className = MessageHistoryStore.class.getSimpleName();
    private static MessageHistoryStore instance;

    public static MessageHistoryStore getInstance(){
        if(instance == null) {
            instance = new MessageHistoryStore();
        }

        return instance;
    }

    /**
     * Every method here passes this same value, so all reads and writes address one table.
     */
    private static final String tableName = DatabaseSchema.TABLE_HISTORY.name();

    public void deleteEntry(String username, String url) {
        BackgroundExecutor.getInstance().saveUserHistory(username, url, tableName);
    }

    public void insertEntry(AccountRecord account) {
        BackgroundExecutor.getInstance().addOrUpdateHistoryInfo(account, tableName);
    }

    public long getIdByUsernameAndUrl(String username, String url) {
        // The two placeholders are filled in order from the argument array, username first and url
        // second, so the values travel apart from the clause text.
        String query = " WHERE " + DatabaseSchema.Accounts.USERNAME.name() + "=?" + " AND " + DatabaseSchema.Accounts.URL.name() + "=?";
        ArrayList<ContentValues> allRows = BackgroundExecutor.getInstance().queryRows(tableName, query, new String[] {username, url});
        AccountRecord acc;
        long result;
        // A null result and an empty list both give 0. If several rows match, only the first is
        // used, in whatever order the executor returns them.
        if(allRows!=null && allRows.size() > 0) {
            acc = new AccountRecord(allRows.get(0));
            result = acc.getDeviceId();
        } else {
            result = 0;
        }

        return result;
    }

    public long getIdByUrl(String url) {
        String query = " WHERE " + DatabaseSchema.Accounts.URL.name() + "=?";
        // Matches on url alone, so rows for different usernames at the same url all qualify and
        // the first one wins.
        ArrayList<ContentValues> allRows = BackgroundExecutor.getInstance().queryRows(tableName, query, new String[] {url});
        AccountRecord acc;
        long result;
        if(allRows!=null && allRows.size() > 0) {
            acc = new AccountRecord(allRows.get(0));
            result = acc.getDeviceId();
        } else {
            result = 0;
        }

        return result;
    }

    public String getSecretByUsernameAndUrl(String username, String url) {
        String query = " WHERE " + DatabaseSchema.Accounts.USERNAME.name() + "=?" + " AND " + DatabaseSchema.Accounts.URL.name() + "=?";
        ArrayList<ContentValues> allRows = BackgroundExecutor.getInstance().queryRows(tableName, query, new String[] {username, url});
        AccountRecord acc;
        String result;
        // Returns the selected domain global id of the first matching row, or "" when no row
        // matches.
        if(allRows!=null && allRows.size() > 0) {
            acc = new AccountRecord(allRows.get(0));
            result = acc.getSelectedDomainGlobalId();
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Debug method.
     * Prints all users and urls logged into the app and their device ids.
     * */

    public void logAllEntries() {
        ArrayList<ContentValues> allEntries = BackgroundExecutor.getInstance().getHistory(tableName);
        // A null or empty result logs nothing. Otherwise each row produces three debug lines.
        if(allEntries!=null && allEntries.size() > 0) {
            AccountRecord account;
            for (int i=0; i<allEntries.size(); i++) {
                account = new AccountRecord(allEntries.get(i));
                Logger.debug(className, "username: " + account.getUsername());
                Logger.debug(className, "url: " + account.getUrl());
                Logger.debug(className, "device id: " + account.getDeviceId() + " \n");
            }
        }
    }

    public void updateEntryId(String username, long id) {
        BackgroundExecutor.getInstance().updateDeviceId(username, id, tableName);
    }

    public void updateEntry(String username, String selectedDomainGlobalId,String selectedDomainName) {
        // Unlike the other delegating calls, the executor takes the table name first here.
        BackgroundExecutor.getInstance().updateSelectedDomain(tableName, username, selectedDomainGlobalId,selectedDomainName);
    }
}
