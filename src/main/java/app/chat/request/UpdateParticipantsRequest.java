/*
 * Builds a request that adds or removes participants of one conversation. The ParticipantAction
 * set through setAction(ParticipantAction) decides both how each contact is written and which
 * array key carries the entries. The setAction(String) overload only sets the endpoint, and the
 * two overloads do not affect each other. toJson walks the participant list once and returns null
 * if anything fails, including when no list was set.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import b.a.a.a.a.f.enums.ContactType;
import app.contacts.model2.ContactBean;
import app.contacts.model2.LogSection;
import app.log.Logger;

public class UpdateParticipantsRequest extends BaseRequest {
	private final String tag = UpdateParticipantsRequest.class.getSimpleName();

	public enum ParticipantAction {
		ADD,
		ADD_STANDARD,
		DELETE;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list change the body and the
	 * result of equals.
	 */
	public void setParticipants(ArrayList<ContactBean> selectedChatRecipients) {
		participants = selectedChatRecipients;
	}

	public void setConversationId(long convoId) {
		conversationId = convoId;
	}

	/**
	 * Not the endpoint setter: it only chooses between add, add-standard and delete.
	 */
	public void setAction(ParticipantAction action) {
		this.participantAction = action;
	}

	private ArrayList<ContactBean> participants;
	private long conversationId; 
	/**
	 * Defaults to adding registered members.
	 */
	private ParticipantAction participantAction = ParticipantAction.ADD;

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject == null || UpdateParticipantsRequest.class != anObject.getClass()) {
			return false;
		}
		if (!super.equals(anObject)) {
			return false;
		}
		UpdateParticipantsRequest that = (UpdateParticipantsRequest) anObject;
		return conversationId == that.conversationId
				&& Objects.equals(participants, that.participants) && participantAction == that.participantAction;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), conversationId, participants, participantAction);
	}

	@Override
	public void setAction(String urlPrefix) {
		action = urlPrefix+"UpdateConversationParticipants";
	}	

	@Nullable
	@Override
	public JSONObject toJson(boolean mask) {
		try{
			JSONObject result = super.toJson(mask);
			result.put("ConversationId", conversationId);

			JSONArray jsonarray = new JSONArray();
			// Example: DELETE with contacts whose row ids are 3 and 9 yields DeletedParticipantIds
			// [3, 9]. ADD yields one object per contact, such as {ParticipantType:
			// RegisteredMember, MemberId: id}.
			for (ContactBean currContact : participants) {
			    JSONObject jsonObject = new JSONObject();
				switch(participantAction){
					case ADD: {
						jsonObject.put("ParticipantType", ContactType.RegisteredMember.name());
						jsonObject.put("MemberId", currContact.getMemberId());
						jsonarray.put(jsonObject);
						break;
					}
					case ADD_STANDARD: {
						jsonObject.put("ParticipantType", ContactType.StandardContact.name());
						jsonObject.put("StandardContactId", currContact.getStandardId());
						jsonarray.put(jsonObject);
						break;
					}
					// Deletion sends bare row ids rather than objects.
					case DELETE:
						jsonarray.put(currContact.getRowId());
						break;
				}
			}

			// An empty participant list still sends the chosen key with an empty array.
			if (participantAction == ParticipantAction.ADD || participantAction == ParticipantAction.ADD_STANDARD) {
				result.put("AddedParticipants", jsonarray);
			} else {
				result.put("DeletedParticipantIds", jsonarray);
			}
			return result;
		} catch (Exception e){
			Logger.logDebug(tag, LogSection.Message, e.toString());
		}
		return null;
	}

	public long getConversationId() {
		return conversationId;
	}

	public ParticipantAction getParticipantAction() {
		return participantAction;
	}
}
