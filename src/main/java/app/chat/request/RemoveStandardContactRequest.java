package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

/**
 * Request to remove a Standard Contact from the user's contact list.
 */
public class RemoveStandardContactRequest extends BaseRequest {

  private static final String TAG = RemoveStandardContactRequest.class.getSimpleName();

  /** ID of the Standard Contact to remove. */
  private long standardContactId;

  public RemoveStandardContactRequest() {}

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass() rather than instanceof, so an instance of a subclass never equals this one.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    RemoveStandardContactRequest that = (RemoveStandardContactRequest) o;
    return standardContactId == that.standardContactId;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), standardContactId);
  }

  @Override
  public void setAction(String actionPrefix) {
    action = actionPrefix + "RemoveStandardContact";
  }

  /**
   * Create the JSON object to send to the remove Standard Contact request.
   *
   * @param mask true to mask sensitive values for a log, false to send them as they are.
   * @return the JSON object to send.
   */
  @Override
  @Nullable
  public JSONObject toJson(boolean mask) {

    // Only the put below is guarded, so a throw from super.toJson is not caught here.
    JSONObject obj = super.toJson(mask);

    try {
      // Sent as is. An ID that was never set goes out as 0.
      obj.put("StandardContactId", standardContactId);
    }
    catch (Exception ex) {
      Logger.logDebug(TAG, LogSection.Network, ex.toString());
      return null;
    }

    return obj;
  }

  // Accessors

  public long getStandardContactId() {
    return standardContactId;
  }

  public void setStandardContactId(long standardContactId) {
    this.standardContactId = standardContactId;
  }
}
