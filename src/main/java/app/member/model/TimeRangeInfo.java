/*
 * Response carrying a from time and a to time, both 0 until set, with no check that from comes
 * before to.
 */
package app.member.model;

import androidx.annotation.NonNull;

public class TimeRangeInfo extends BaseResponse {
    private long fromTime;
    private long toTime;

    public TimeRangeInfo() {
    }

    public long getFromTime() {
        return fromTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public TimeRangeInfo(@NonNull BaseResponse baseResponse) {
        // Copies success, timestamp, error code and error message from the given response.
        // Response time and display error message are not copied.
        this.success = baseResponse.isSuccess();
        this.timeStamp = baseResponse.getTimeStamp();
        this.setErrorCode(baseResponse.getErrorCode());
        this.errorMessage = baseResponse.getErrorMessage();
    }
}
