/*
 * Holds a domain's identifiers, display assets and URLs, filled either from eight strings or from
 * a database row keyed by DomainColumn names. toJson writes all eight fields under capitalized
 * keys and returns null if any put throws. It uses putString for name, logo, square logo and
 * hostname, and putValue for the others. Getters and setters give plain field access with no
 * checks.
 */
package app.member;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import app.database.schema.DatabaseTable;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

/**
 * Details of a domain, as received from the server or read from the database.
 */

public class DomainInfo implements JsonConvertible {

    private String globalId;
    private String name;
    private String logo;
    private String logoSquare;
    private String description;
    private String hostname;
    private String contentBaseUrl;
    private String domainUrl;

    /**
     * All eight parameters are Strings, so the compiler cannot catch swapped arguments. The order
     * is globalId, name, logo, logoSquare, description, hostname, contentBaseUrl, domainUrl.
     */
    public DomainInfo(String globalId, String name, String logo, String logoSquare, String description, String hostname, String contentBaseUrl, String domainUrl) {
        this.globalId = globalId;
        this.name = name;
        this.logo = logo;
        this.logoSquare = logoSquare;
        this.description = description;
        this.hostname = hostname;
        this.contentBaseUrl = contentBaseUrl;
        this.domainUrl = domainUrl;
    }

    public String getContentBaseUrl() {
        return contentBaseUrl;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        // Key names here are what the receiving side reads, so renaming a key changes the JSON
        // format rather than just this class.
        JSONObject json = new JSONObject();
        try {
            putValue("GlobalId", globalId, json);
            putString("Name", name, json);
            putString("Logo", logo, json);
            putString("LogoSquare", logoSquare, json);
            putValue("Description", description, json);
            putString("Hostname", hostname, json);
            putValue("ContentBaseUrl", contentBaseUrl, json);
            putValue("DomainUrl", domainUrl, json);
            return json;
        } catch (Exception e) {
            // Errors are logged and the method falls through to return null, matching its
            // @Nullable annotation.
            logError(e);
        }
        return null;
    }

    public String getDescription() {
        return description;
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getHostname() {
        return hostname;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoSquare() {
        return logoSquare;
    }

    public String getName() {
        return name;
    }

    public void setContentBaseUrl(String contentBaseUrl) {
        this.contentBaseUrl = contentBaseUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogoSquare(String logoSquare) {
        this.logoSquare = logoSquare;
    }

    public void setName(String name) {
        this.name = name;
    }

    //Build a DomainInfo Object from a Database row
    public DomainInfo(ContentValues values) {
        // getAsString gives null for a column absent from the row, so missing columns leave the
        // matching fields null rather than failing.
        globalId = values.getAsString(DatabaseTable.DomainColumn.GLOBAL_ID.name());
        name = values.getAsString(DatabaseTable.DomainColumn.NAME.name());
        logo = values.getAsString(DatabaseTable.DomainColumn.LOGO.name());
        logoSquare = values.getAsString(DatabaseTable.DomainColumn.LOGO_SQUARE.name());
        description = values.getAsString(DatabaseTable.DomainColumn.DESCRIPTION.name());
        // The database column is HOST_NAME while the field and JSON key are hostname and
        // "Hostname".
        hostname = values.getAsString(DatabaseTable.DomainColumn.HOST_NAME.name());
        contentBaseUrl = values.getAsString(DatabaseTable.DomainColumn.CONTENT_BASE_URL.name());
        domainUrl = values.getAsString(DatabaseTable.DomainColumn.DOMAIN_URL.name());
    }
}
