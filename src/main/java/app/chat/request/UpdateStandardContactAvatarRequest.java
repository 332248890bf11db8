/*
 * Describes an avatar change for one standard contact. The JSON body carries only the contact ID
 * on top of the base fields. The image file, its temporary flag and the avatarUpdated flag stay on
 * the object for the caller to read. After use, deleteTemporaryFile removes the file from disk
 * when the request was marked temporary.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.log.Logger;

/**
 * Request to update a Standard Contact's profile avatar.
 */
public class UpdateStandardContactAvatarRequest extends BaseRequest {

  private static final String TAG = UpdateStandardContactAvatarRequest.class.getSimpleName();

  private File avatarFile;
  private long standardContactId;
  /**
   * Defaults to false, so deleteTemporaryFile leaves the file alone unless setTemporary(true) was
   * called.
   */
  private boolean temporary = false;
  private boolean avatarUpdated;

  public UpdateStandardContactAvatarRequest() {}

  public void setAvatarUpdated(boolean avatarUpdated) {
    this.avatarUpdated = avatarUpdated;
  }

  public void setTemporary(boolean temporary) {
    this.temporary = temporary;
  }

  public void setStandardContactId(long standardContactId) {
    this.standardContactId = standardContactId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    UpdateStandardContactAvatarRequest that = (UpdateStandardContactAvatarRequest) o;
    return standardContactId == that.standardContactId
        && temporary == that.temporary
        && avatarUpdated == that.avatarUpdated
        && Objects.equals(avatarFile, that.avatarFile);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), avatarFile, standardContactId, temporary, avatarUpdated);
  }

  @Override
  public void setAction(String actionPrefix) {
    action = actionPrefix + "UpdateStandardContactAvatar";
  }

  @Override
  @Nullable
  public JSONObject toJson(boolean mask) {

    try {
      JSONObject obj = super.toJson(mask);
      // The avatar file is not part of the JSON body; callers read it through getAvatarFile.
      obj.put("StandardContactId", standardContactId);
      return obj;
    } catch (Exception ex) {
      Logger.logDebug(TAG, LogSection.Network, ex.toString());
      return null;
    }
  }

  public File getAvatarFile() {
    return avatarFile;
  }

  public long getStandardContactId() {
    return standardContactId;
  }

  public boolean isAvatarUpdated() {
    return avatarUpdated;
  }

  public boolean isTemporary() {
    return temporary;
  }

  /**
   * Deletes only when the request is temporary, a file is set and that file still exists, and logs
   * the result either way. The field keeps pointing at the path, so getAvatarFile still returns it
   * after deletion.
   */
  public void deleteTemporaryFile() {

    if (temporary && avatarFile != null) {
      if (avatarFile != null && avatarFile.exists()) {
        if (avatarFile.delete()) {
          Logger.debug(TAG, "Temporary file delted");
        }
        else {
          Logger.debug(TAG, "Temporary file NOT deleted: " + avatarFile.getAbsolutePath());
        }
      }
    }
  }

  // Accessors

  public void setAvatarFile(File avatarFile) {
    this.avatarFile = avatarFile;
  }
}
