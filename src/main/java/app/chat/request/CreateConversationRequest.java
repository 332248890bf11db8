/*
 * Collects the settings for a create-conversation call and turns them into the JSON body sent to
 * the server. Participants are kept as two ID lists: registered member IDs and standard contact
 * IDs. They are filled one at a time, by whole-list setters, or by setParticipants, which sorts
 * contacts into the two lists. toJson then merges both lists into a single Participants array.
 * When skipParticipants is set, toJson sends only the base fields and any conversation ID. A
 * serialization failure is logged, its text is kept for getLastError, and null is returned.
 */
package app.chat.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.contacts.model2.ContactBean;
import b.a.a.a.a.f.enums.ContactType;
import b.a.a.a.a.f.enums.ConversationType;
import app.contacts.model2.LogSection;
import app.log.Logger;

public class CreateConversationRequest extends BaseRequest {


  private final String logTag = CreateConversationRequest.class.getSimpleName();

  @Nullable
  private String subject;

  @Nullable
  private ArrayList<Long> memberIds;

  @Nullable
  private ArrayList<Long> standardContactIds;

  @Nullable
  private Long conversationId;

  @Nullable
  private String clientTag;

  @NonNull
  private String lastError = "";

  @Nullable
  private ConversationType conversationType;

  /**
   * When true, toJson leaves out Type, Subject and Participants entirely.
   */
  private boolean skipParticipants = false;

  public void setConversationType(@NonNull ConversationType type) {
    this.conversationType = type;
  }

  public void setSkipParticipants(boolean skipParticipants) {
    this.skipParticipants = skipParticipants;
  }

  /**
   * Both add methods create their list on first use, so a request built only through them needs no
   * separate set call. The whole-list setters store the caller's list itself, so a later add
   * appends to that same list.
   */
  public void addMemberContact(@NonNull ContactBean contact) {
    if (this.memberIds == null) {
      this.memberIds = new ArrayList<>();
    }
    this.memberIds.add(contact.getMemberId());
  }

  public void addMemberId(long memberId) {
    if (this.memberIds == null) {
      this.memberIds = new ArrayList<>();
    }
    this.memberIds.add(memberId);
  }

  public void setMemberIds(@Nullable ArrayList<Long> memberIds) {
    this.memberIds = memberIds;
  }

  public void addStandardContactId(long contactId) {
    if (this.standardContactIds == null) {
      this.standardContactIds = new ArrayList<>();
    }
    this.standardContactIds.add(contactId);
  }

  public void setStandardContactIds(@Nullable ArrayList<Long> standardContactIds) {
    this.standardContactIds = standardContactIds;
  }

  public void setSubject(@Nullable String subject) {
    this.subject = subject;
  }

  public void setClientTag(@Nullable String clientTag) {
    this.clientTag = clientTag;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    CreateConversationRequest that = (CreateConversationRequest) o;
    return skipParticipants == that.skipParticipants
        && Objects.equals(conversationId, that.conversationId)
        && conversationType == that.conversationType
        && Objects.equals(subject, that.subject)
        && Objects.equals(memberIds, that.memberIds)
        && Objects.equals(standardContactIds, that.standardContactIds)
        && Objects.equals(lastError, that.lastError);
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        super.hashCode(),
        conversationId,
        conversationType,
        subject,
        memberIds,
        standardContactIds,
        lastError,
        skipParticipants);
  }

  @Override
  public void setAction(String actionPrefix) {
    action = actionPrefix + "CreateConversation";
  }

  /**
   * Create the JSON object to send to the create conversation request.
   *
   * @param mask true to mask sensitive values for a log, false to send them as they are.
   * @return the JSON object to send.
   */
  @Override
  @Nullable
  public JSONObject toJson(boolean mask) {

    try {
      JSONObject obj = super.toJson(mask);

      if (conversationId != null) {
        obj.put("ConversationId", conversationId);
      }

      // Participants is written even when both lists are null or empty, as an empty array, so the
      // key is present whenever participants are not skipped.
      if (!skipParticipants) {
        obj.put("Type", conversationType);
        if (subject != null) {
          putString("Subject", subject, obj, mask);
        }

        // Registered members come first in the array, then standard contacts. Each entry is tagged
        // with its ParticipantType and carries only the ID key that matches it.
        JSONArray arr = new JSONArray();
        if (memberIds != null) {
          for (Long id : memberIds) {
            JSONObject member = new JSONObject();
            member.put("ParticipantType", ContactType.RegisteredMember.name());
            member.put("MemberId", id);
            arr.put(member);
          }
        }

        if (standardContactIds != null) {
          for (Long id : standardContactIds) {
            JSONObject member = new JSONObject();
            member.put("ParticipantType", ContactType.StandardContact.name());
            member.put("StandardContactId", id);
            arr.put(member);
          }
        }
        obj.put("Participants", arr);
      }

      return obj;

    } catch (Exception ex) {
      Logger.logDebug(logTag, LogSection.Message, ex.toString());
      // Kept so a caller that gets null back can read why through getLastError.
      lastError = ex.toString();
      return null;
    }
  }

  public long getConversationId() {
    // An unset ID reads as 0 rather than null.
    return conversationId != null ? conversationId : 0;
  }

  @NonNull
  public String getLastError() {
    return lastError;
  }

  @Nullable
  public String getClientTag() {
    return clientTag;
  }

  public boolean isSkipParticipants() {
    return skipParticipants;
  }

  /**
   * A null list clears both ID lists. Otherwise both are replaced with fresh lists, dropping any
   * IDs added before. A contact whose member ID is -1 counts as a standard contact: contacts with
   * member IDs 5 and -1 (standard ID 9) give memberIds [5] and standardContactIds [9].
   */
  public void setParticipants(@Nullable ArrayList<ContactBean> participants) {
    if (participants == null) {
      this.memberIds = null;
      this.standardContactIds = null;
      return;
    }
    this.memberIds = new ArrayList<>();
    this.standardContactIds = new ArrayList<>();
    for (ContactBean participant : participants) {
      if (participant.getMemberId() != -1L) {
        memberIds.add(participant.getMemberId());
      } else {
        standardContactIds.add(participant.getStandardId());
      }
    }
  }

  public void setConversationId(long conversationId) {
    this.conversationId = conversationId;
  }
}
