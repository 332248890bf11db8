// Stands in for the container SDK's internal kind of a UI state.
package com.solmetro.gd.state;

public enum UiStateType {
    UI_UPDATE_CERT_SHARING_UI,
    UI_UPDATE_INTERAPP_LOCK,
    UI_PROVISION_PROGRESS_UPDATE
}
