/*
 * Holds one account row: username, URL, device id, selected domain global id and a database id. It
 * is either built from its parts, with the id left at 0 until setId is called, or read from a
 * ContentValues row keyed by the Accounts schema column names, and then changed through plain
 * setters.
 */
package app.contacts.model2;

import android.content.ContentValues;

import app.data.schema.DatabaseSchema;

public class AccountRecord {

    private String username;
    private String url;
    private long id;
    private String selectedDomainGlobalId;
    private long deviceId;

    public AccountRecord(String username, String url, long deviceId, String selectedDomainGlobalId) {
        this.username = username;
        this.url = url;
        this.deviceId = deviceId;
        this.selectedDomainGlobalId = selectedDomainGlobalId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getId() {
        return id;
    }

    public String getSelectedDomainGlobalId() {
        return selectedDomainGlobalId;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSelectedDomainGlobalId(String selectedDomainGlobalId) {
        this.selectedDomainGlobalId = selectedDomainGlobalId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Reads each field by its Accounts column name. The id and device id are unboxed into long, so
     * a row missing either key or holding null there throws NullPointerException.
     */
    public AccountRecord(ContentValues values) {
        id = values.getAsLong(DatabaseSchema.Accounts._id.name());
        username = values.getAsString(DatabaseSchema.Accounts.USERNAME.name());
        url = values.getAsString(DatabaseSchema.Accounts.URL.name());
        deviceId = values.getAsLong(DatabaseSchema.Accounts.DEVICE_ID.name());
        selectedDomainGlobalId = values.getAsString(DatabaseSchema.Accounts.SELECTED_DOMAIN_GLOBAL_ID.name());
    }

}
