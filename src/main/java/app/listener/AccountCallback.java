/*
 * Declares eleven one-argument callbacks whose parameters use five types: ItemListResponse,
 * ApiResponse, LoginResponse, BaseResponse and String. An implementer must define all eleven,
 * since the interface has no default methods.
 */
package app.listener;

import androidx.annotation.NonNull;

import app.member.ApiResponse;
import app.member.LoginResponse;
import app.member.model.BaseResponse;
import app.member.model.ItemListResponse;

public interface AccountCallback {
    void onTimeZonesListed(ItemListResponse event);
    void onTokenUpdateFailure(ApiResponse event);
    void onDeviceRegistrationSuccess(ApiResponse event);
    void onTokenUpdateSuccess(ApiResponse event);
    void onLoginStatusChanged(LoginResponse event);
    void onDeviceRegistrationFailed(ApiResponse event);
    void onPasswordRecoveryMailSent(BaseResponse event);
    void onUserLoginSuccess(LoginResponse event);
    void onPasswordRecoveryMailFailed(BaseResponse event);
    void onCertPinsReceived(@NonNull String event);
    void onUserLoginFailure(LoginResponse event);
}
