/*
 * Receives one token result: the token string, its status and an integer reason.
 */
package com.garrobex.security.jwt;

public interface BBDJWTokenCallback {
	public void onTokenResult(String token, JwtTokenManager.TokenStatus status, Integer reason);
}
