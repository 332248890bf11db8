package app.listener;

import androidx.annotation.NonNull;

import app.member.ApiResponse;
import app.member.LoginResponse;
import app.member.model.BaseResponse;
import app.member.model.ItemListResponse;

public interface AccountCallback {
    void onAccountLoaded(ItemListResponse event);
    void onAccountCreated(ApiResponse event);
    void onAccountSaved(ApiResponse event);
    void onAccountDeleted(ApiResponse event);
    void onProfileCreated(LoginResponse event);
    void onAccountLocked(ApiResponse event);
    void onSessionStarted(BaseResponse event);
    void onProfileUpdated(LoginResponse event);
    void onSessionEnded(BaseResponse event);
    /**
     * This is the only callback here with a non-null contract. The others take response objects
     * with no declared nullability.
     */
    void onUserChanged(@NonNull String event);
    void onProfileDeleted(LoginResponse event);
}
