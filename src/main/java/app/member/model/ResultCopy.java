/*
 * Response that carries an UpdateMbnSimCallingRequest and can take over another response's status
 * fields.
 */
package app.member.model;

import app.chat.request.UpdateMbnSimCallingRequest;

public class ResultCopy extends BaseResponse {
    UpdateMbnSimCallingRequest info;

    public void copyFrom(BaseResponse result) {
        // Copies success, response time, timestamp, error code, error message and display error
        // message; info is left untouched.
        success = result.isSuccess();
        responseTime = result.getResponseTime();
        timeStamp = result.timeStamp;
        errorCode = result.errorCode;
        errorMessage = result.errorMessage;
        displayErrorMessage = result.displayErrorMessage;
    }

    public void setInfo(UpdateMbnSimCallingRequest info) {
        this.info = info;
    }

    public UpdateMbnSimCallingRequest getInfo() {
        return info;
    }
}
