/*
 * Response reporting core, runtime and OS version strings plus an OS time, written to JSON after
 * the base response fields.
 */
package app.member.model;

import androidx.annotation.Nullable;

import org.json.JSONObject;

@SuppressWarnings("unused") // Model
public class VersionInfo extends BaseResponse implements JsonConvertible {
    private String coreVersion;
    private String osTime;
    private String osVersion;
    private String runtimeVersion;

	public VersionInfo() {
		super();
		// A new instance starts as a failure with the message "Server failure". It keeps reading
		// as failed unless success is later set to true.
		this.setSuccess(false);
		this.setErrorMessage("Server failure");
	}

	public String getOsTime() {
        return osTime;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public void setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
    }

    public void setOsTime(String osTime) {
        this.osTime = osTime;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    @Nullable
	@Override
	public JSONObject toJson() {
		try {
			JSONObject obj = super.toJson();
			// The keys are CoreVersion, RuntimeVersion, OSVersion and OSTime. Any exception is
			// logged and makes the method return null.
			putValue("CoreVersion", coreVersion, obj);
			putValue("RuntimeVersion", runtimeVersion, obj);
			putValue("OSVersion", osVersion, obj);
			putValue("OSTime", osTime, obj);
			return obj;
		} catch (Exception e) {
			logError(e);
			return null;
		}
	}

    public String getCoreVersion() {
        return coreVersion;
    }
}
