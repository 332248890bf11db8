/*
 * Mutable holder for an activity result: a result code, the returned Intent and a request id, read
 * and written through plain accessors, and left at 0, 0 and null until set.
 */
package app.chat.request;

import android.content.Intent;

public class ActivityResult {

   private static final String TAG = "w0";

   private int       resultCode  = 0;
   private long      requestId   = 0;
   private Intent    data        = null;

   public long getRequestId() {
      return requestId;
   }

   public Intent getData() {
      return data;
   }

   public int getResultCode() {
      return resultCode;
   }

   public void setRequestId(long requestId) {
      this.requestId = requestId;
   }

   public void setData(Intent data) {
      this.data = data;
   }

   public void setResultCode(int resultCode) {
      this.resultCode = resultCode;
   }
}
