/*
 * Pairs a BaseResponse with a SetMbnAsPrimaryRequest in one object; both fields start null and are
 * set independently.
 */
package app.member.model;

import app.chat.request.SetMbnAsPrimaryRequest;

public class ResultHolder {

    private BaseResponse response;
    private SetMbnAsPrimaryRequest result;

    public BaseResponse getResponse() {
        return response;
    }

    public SetMbnAsPrimaryRequest getResult() {
        return result;
    }

    public void setResponse(BaseResponse response) {
        this.response = response;
    }

    public void setResult(SetMbnAsPrimaryRequest result) {
        this.result = result;
    }
}
