/*
 * Holds a response that pairs a contact group with a list of member assignments and a version
 * number. toJson starts from the base response's JSON, adds the group and the assignment list, and
 * returns null if any step throws.
 */
package app.messages.response;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONObject;

import b.a.a.a.a.f.models.MemberAssignment;
import app.contacts.model2.ContactGroup;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

public class GroupAssignment extends BaseResponse implements JsonConvertible {

  /**
   * Starts as an empty list, so the getter returns a list until setMemberAssignments replaces it;
   * the setter keeps the caller's list itself, null included.
   */
  private ArrayList<MemberAssignment> memberAssignments = new ArrayList<>();
  private ContactGroup group;
  private long version;

  public ContactGroup getGroup() {
    return group;
  }

  public ArrayList<MemberAssignment> getMemberAssignments() {
    return memberAssignments;
  }

  public void setVersion(long value) {
    version = value;
  }

  public void setGroup(ContactGroup group) {
    this.group = group;
  }

  public void setMemberAssignments(ArrayList<MemberAssignment> memberAssignments) {
    this.memberAssignments = memberAssignments;
  }

  @Override
  @Nullable
  public JSONObject toJson() {
    try {
      JSONObject jsonObject = super.toJson();
      putSerializable("Group", group, jsonObject);
      putSerializableList("MemberAssignmentList", memberAssignments, jsonObject);
      return jsonObject;
    } catch (Exception e) {
      logError(e);
      return null;
    }
  }

  public long getVersion() {
    return version;
  }
}
