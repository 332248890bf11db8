package com.solmetro.gd.network;

/**
 * onResult receives a success flag, a response code and a response value.
 */
public interface ResponseHandler2 {

     void onResult(boolean success, int responseCode, String responseValue);

}
