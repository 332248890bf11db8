/*
 * Pairs a BaseResponse with an owner id. Both start null and change only through their setters.
 */
package app.member.model;

public class ResponseHolder {

    private BaseResponse response;
    private Long ownerId;

    public BaseResponse getResponse() {
        return response;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setResponse(BaseResponse baseResponse) {
        this.response = baseResponse;
    }

    public void setOwnerId(Long someId) {
        this.ownerId = someId;
    }
}
