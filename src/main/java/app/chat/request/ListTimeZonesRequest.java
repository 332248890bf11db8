package app.chat.request;

/**
 * This request is used to retrieve a list of Time Zones.
 */
public class ListTimeZonesRequest extends BaseRequest {

  public ListTimeZonesRequest() {}

  @Override
  public void setAction(String actionPrefix) {
    // Every "Mobile" in the prefix becomes "Metadata". For example, "MobileApi/" gives
    // "MetadataApi/ListTimeZones".
    action = actionPrefix.replace("Mobile", "Metadata") + "ListTimeZones";
  }
}
