/*
 * Holds the disclaimer text for an update call and adds it to the base request JSON as
 * DisclaimerText, passing the mask flag on so logged copies can hide it. The text is required at
 * construction. equals compares it without a null check, so callers must keep it non-null.
 */
package app.chat.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

/**
 * Request to update the member disclaimer text.
 */
public class UpdateMemberDisclaimerTextRequest extends BaseRequest {

  private static final String TAG = UpdateMemberDisclaimerTextRequest.class.getSimpleName();

  @NonNull private String disclaimerText;

  public UpdateMemberDisclaimerTextRequest(@NonNull String disclaimerText) {

    super();
    this.disclaimerText = disclaimerText;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    UpdateMemberDisclaimerTextRequest that = (UpdateMemberDisclaimerTextRequest) o;
    return disclaimerText.equals(that.disclaimerText);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), disclaimerText);
  }

  @Override
  public void setAction(String actionPrefix) {
    action = actionPrefix + "UpdateMemberDisclaimerText";
  }

  @Override
  @Nullable
  public JSONObject toJson(boolean mask) {

    // The base fields are built outside the try, so only the write of the text is covered by the
    // catch that logs and returns null.
    JSONObject obj = super.toJson(mask);

    try {
      putString("DisclaimerText", disclaimerText, obj, mask);
    } catch (Exception ex) {
      Logger.logDebug(TAG, LogSection.Network, ex.toString());
      return null;
    }

    return obj;
  }

  public String getDisclaimerText() {
    return disclaimerText;
  }

  public void setDisclaimerText(@NonNull String disclaimerText) {
    this.disclaimerText = disclaimerText;
  }
}
