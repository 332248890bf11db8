/*
 * UI state of type UI_UPDATE_CERT_SHARING_UI that carries a shared-store state value; toString
 * prints only that value, not the success, message or error fields inherited from UiState.
 */
package com.solmetro.gd.state;

import com.solmetro.gd.ndkproxy.ui.GDIdentitySharedStoreHandler;

public class CertSharingState extends UiState {

	private GDIdentitySharedStoreHandler.SharedStoreState sharedStore;

	public CertSharingState(GDIdentitySharedStoreHandler.SharedStoreState sharedStore) {
		super(UiStateType.UI_UPDATE_CERT_SHARING_UI);
		this.sharedStore=sharedStore;
	}

	public GDIdentitySharedStoreHandler.SharedStoreState getSharedStore() {
		return sharedStore;
	}


	@Override
	public String toString(){
		return "[state="+sharedStore+"]";
	}

}
