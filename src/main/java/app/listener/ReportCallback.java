package app.listener;

import app.error.codes.ServerErrorCode;
import app.member.ApiResponse;

public interface ReportCallback {
    void onReportReady(ServerErrorCode event);
    void onReportFailed(String event);
    /**
     * event2 is typed Object, so check its runtime type before casting.
     */
    void onReportSent(String event, Object event2, ApiResponse event3);
}
