package com.solmetro.gd.state;

import com.solmetro.gd.utils.GDLocalizer;

public class ProvisionProgressState extends UiState {

	private int state,progress;
	private String messageKey,localizedMessage;

	/**
	 * Provision progress update state. Store current state message
	 */
	public ProvisionProgressState(int state, int progress, String messageKey) {
		super(UiStateType.UI_PROVISION_PROGRESS_UPDATE);
		this.state=state;
		this.progress=progress;
		this.messageKey=messageKey;
		// Resolved once here and kept for toString.
		localizedMessage= GDLocalizer.getLocalizedString(messageKey);
		this.setSuccess(true);
	}

	/**
	 * Message key represents error details for provision progress state
	 * @return messagekey as error detail
	 */
	@Override
	public String getErrorDetail(){
		// Returns the raw key, not the localized text.
		return messageKey;
	}

	@Override
	public String toString() {
		// For example, state 2, progress 40 and text "Connecting" print [state=2;40%;Connecting].
		return "[state="+this.state+";"+this.progress+"%;"+localizedMessage+"]";
	}

	@Override
	public boolean isSuccess() {
		// Always true, whatever setSuccess was given.
		return true;
	}
}
