/*
 * A thin facade over the DomainDao singleton that callers use to store and read domain details.
 * Writes take a DomainInfo and go through either the flag-driven dispatch path or the
 * self-checking addOrUpdate path. Reads look a domain up by name and return one of its fields, or
 * an empty string when no row matches.
 */
package app.cache.store;

import android.content.ContentValues;
import android.content.Context;

import app.database.schema.DatabaseTable;
import app.log.Logger;
import app.member.DomainInfo;

import java.util.ArrayList;

/**
 * The type Domain store.
 */
public class DomainStore {

    private static DomainStore instance;
    private String TAG = DomainStore.class.getSimpleName();

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static DomainStore getInstance(){
        if (instance == null){
            instance = new DomainStore();
        }
        return instance;
    }

    /**
     * Copies every DomainInfo field, including GLOBAL_ID because the update branch reads its match
     * id from these values. It sends them as an add_or_update_elem operation. isDomainUpdate is
     * passed straight through as the insert flag, so true inserts a new row and false updates the
     * existing one. The result is -1 on both success and failure, since dispatchOperation and the
     * catch both return -1.
     */
    public int addOrUpdateDomain(DomainInfo argDomainInfo, Context context, boolean isDomainUpdate) {
        try {
            ContentValues domainValues = new ContentValues();
            domainValues.put(DatabaseTable.DomainColumn.GLOBAL_ID.name(), argDomainInfo.getGlobalId());
            domainValues.put(DatabaseTable.DomainColumn.NAME.name(), argDomainInfo.getName());
            domainValues.put(DatabaseTable.DomainColumn.LOGO.name(), argDomainInfo.getLogo());
            domainValues.put(DatabaseTable.DomainColumn.LOGO_SQUARE.name(), argDomainInfo.getLogoSquare());
            domainValues.put(DatabaseTable.DomainColumn.DESCRIPTION.name(), argDomainInfo.getDescription());
            domainValues.put(DatabaseTable.DomainColumn.HOST_NAME.name(), argDomainInfo.getHostname());
            domainValues.put(DatabaseTable.DomainColumn.CONTENT_BASE_URL.name(), argDomainInfo.getContentBaseUrl());
            domainValues.put(DatabaseTable.DomainColumn.DOMAIN_URL.name(), argDomainInfo.getDomainUrl());

            return DomainDao.getInstance().dispatchOperation("add_or_update_elem", -1, domainValues, context, isDomainUpdate);
        } catch (Exception e) {
            return -1;
        }
    }

    public void saveDomainDetails(DomainInfo argDomainInfo) {
        try {
            // The DAO chooses between insert and update by looking up the global id first, and it
            // logs its own failures.
            DomainDao.getInstance().addOrUpdate(argDomainInfo);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "addOrUpdate", e);
        }
    }

    public String getContentBaseUrl(String domainName) {
        DomainInfo domainInfo = DomainDao.getInstance().findByName(domainName);
        // An empty string stands in for a missing domain, so a caller cannot tell it apart from a
        // stored empty URL.
        return domainInfo != null ? domainInfo.getContentBaseUrl() : "";
    }

    public String getDomainUrl(String domainName){
        DomainInfo domainInfo = DomainDao.getInstance().findByName(domainName);
        return domainInfo != null ? domainInfo.getDomainUrl() : "";
    }

    /**
     * Gets domain details from database.
     *
     * @return the domain details
     */
    public ArrayList<DomainInfo> getAllDomains(){
        // Passes through the DAO result, which is null rather than empty when the underlying query
        // returns null.
        return DomainDao.getInstance().getAllDomains();
    }

    /**
     * Stores the given URL as the domain URL of all stored domains.
     */
    public boolean updateDomainUrl(String currentDomainUrl){
        return DomainDao.getInstance().updateDomainUrl(currentDomainUrl);
    }
}
