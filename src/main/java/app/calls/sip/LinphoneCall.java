/*
 * Connects the generic CallSession lifecycle to a Linphone Call. Each mark method first updates
 * the session through the parent, then acts on the underlying call with a Linphone reason. Once
 * the session state is DISCONNECTED, these methods do nothing. destroy uses markRejected as its
 * teardown path, which terminates the call and drops the reference so later operations become
 * no-ops.
 */
package app.calls.sip;

import androidx.annotation.Nullable;

import com.dravenex.secureline.core.pt.voice.libraries.linphone.LinphoneManager;

import org.linphone.core.Call;
import org.linphone.core.Reason;

public class LinphoneCall extends CallSession {
    private static final String TAG = "f";
    private Call call;
    private static int retryDelayMs = 1000;

    public LinphoneCall(Call call, long accountId, @Nullable String callerId, String destination, int direction) {
        super(accountId, callerId, destination, direction);
        this.call = call;
    }

    /**
     * Lets the wrapped call be replaced after construction. Every method that touches the call
     * checks it for null.
     */
    public void setCall(Call call) {
        this.call = call;
    }

    @Override
    public void pause() {
        if (call != null) {
            call.pause();
        }
    }

    /**
     * Always permits hold, whatever displayErrors is.
     */
    public boolean isHoldAllowed(boolean displayErrors) {
        return true;
    }


    @Override
    public void markReady() {
        super.markReady();
        if (call != null) {
            // Marking the session ready also answers the incoming call through the shared call
            // manager.
            LinphoneManager.getCallManager().acceptCall(call);
        }
    }

    @Override
    public void onSilentDigits(String digits) {
        if (call != null) {
            // Only the first character is used: it is played locally as a tone and then sent
            // in-call. An empty string makes charAt throw StringIndexOutOfBoundsException.
            LinphoneManager.getCallManager().playDtmf(digits.charAt(0));
            call.sendDtmf(digits.charAt(0));
        }
    }


    @Override
    public void sendSignal(String signal) {
        if (call != null) {
            call.sendDtmf(signal.charAt(0));
        }
    }

    @Override
    public void markTerminated() {
        // Terminate, abort and complete each return early once the session is DISCONNECTED, so the
        // call is declined at most once per path. They decline with Declined, Busy and
        // DoNotDisturb respectively.
        if (this.state == CallState.DISCONNECTED) {
            return;
        }
        super.markTerminated();
        if (call != null) {
            call.decline(Reason.Declined);
        }
    }

    @Override
    public void markAborted() {
        if (this.state == CallState.DISCONNECTED) {
            return;
        }
        super.markAborted();
        if (call != null) {
            call.decline(Reason.Busy);
        }
    }

    @Override
    public void markCompleted() {
        if (this.state == CallState.DISCONNECTED) {
            return;
        }
        super.markCompleted();
        if (call != null) {
            call.decline(Reason.DoNotDisturb);
        }
    }

    @Override
    public synchronized void destroy() {
        if (destroyed) return;
        // Duration is captured before markRejected tears the call down. The destroyed check makes
        // repeated calls return without effect.
        duration = updateDuration();
        markRejected();
        super.destroy();
    }

    @Override
    public void markRejected() {
        if (this.state == CallState.DISCONNECTED) {
            return;
        }
        super.markRejected();
        if (call != null) {
            // Unlike the other mark methods, this one terminates the call rather than declining
            // it, and nulls the reference so pause, resume and DTMF become no-ops.
            call.terminate();
        }
        call = null;
    }

    @Override
    public void resume() {
        if (call != null) {
            call.resume();
        }
    }

    public boolean isResumeAllowed(boolean displayErrors) {
        return true;
    }
}
