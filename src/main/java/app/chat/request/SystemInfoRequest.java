/*
 * A request that adds no fields; only its action name, ending in GetSystemInfo, differs.
 */
package app.chat.request;

public class SystemInfoRequest extends BaseRequest {
    @Override
    public void setAction(String actionPrefix) {
        this.action = actionPrefix + "GetSystemInfo";
    }
}
