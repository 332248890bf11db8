package com.solmetro.gd.network;

/**
 * onResult receives a failure flag, a response code and a response value.
 */
public interface ResponseHandler2 {

     void onResult(boolean isFailure, int responseCode, String responseValue);

}
