/*
 * Holds the runtime state of each call and a process-wide registry of live sessions. The
 * constructor stamps a start time and assigns a recycled id. It then adds the session to the SIM
 * queue when its state is STATE_9, and to the main queue otherwise; destroy removes it from both.
 * Static finders, counters and lists scan only the main queue, except findSimCallByNumber, which
 * scans only the SIM queue. Callers on any thread share the per-call command and event queues, the
 * participant map and the active flag. activate and activateExclusively clear the flag on every
 * other main-queue session before setting their own.
 */
package app.calls.sip;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;

import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 *
 * Class to hold in-memory runtime state of individual calls
 * Every call is kept in a static queue (regular or SIM calls)
 * This is also used to resolve Correlation keys to get
 * the live/existing call session
 *
 */

public class CallSession {
    private static final String LOG_TAG = "h";
    /**
     * Keyed by ProfileData.domain for add, remove, lookup and flag updates. The map rejects null
     * keys, so a participant with a null domain throws on add or remove.
     */
    public ConcurrentHashMap<String, ProfileData> participants = new ConcurrentHashMap<>();
    /**
     * findByKey compares this with equals; while it is null the session never matches any key.
     */
    public Object correlationKey = null;
    public int callId = UNSET_ID;
    public long groupId = -1;
    /**
     * isHeld treats 2 as held and isIdleConnected requires 0; nothing in this class writes it.
     */
    public int subState = 0;
    public int state = UNSET_STATE;
    /**
     * Written by activate, activateExclusively, deactivate and destroy. getActiveCall returns the
     * last main-queue session with this set.
     */
    public boolean active = false;
    public int exitCode = 0;
    /**
     * Set once by finishWith. While it is true, polling returns null and participant changes are
     * ignored.
     */
    public boolean ended = false;
    public boolean secured = false;
    public int retries = 0;
    public String note = "";
    public boolean destroyed = false;
    public boolean draveNexNumber = false;
    /**
     * An elapsedRealtime stamp taken at construction, used as the base for updateDuration.
     */
    protected long startTime = 0;
    /**
     * Whole seconds, refreshed only by updateDuration; destroy logs whatever value was last
     * stored.
     */
    protected long duration = 0;
    protected String displayName = "";
    protected String number = "";
    protected String label = "";
    /**
     * Opaque per-call payload that findByMatcher hands to the matcher.
     */
    private Object data;
    private ConcurrentLinkedQueue<CallCommand> commandQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<CallEvent> eventQueue = new ConcurrentLinkedQueue<>();
    private boolean ready = false;
    private static final int UNSET_ID = -1;
    private static final int UNSET_STATE = -1;
    /**
     * Main registry that nearly every static lookup iterates. clearAll replaces it rather than
     * emptying it.
     */
    private static ConcurrentLinkedQueue<CallSession> allCalls = new ConcurrentLinkedQueue<>();
    private static ConcurrentLinkedQueue<CallSession> simCalls = new ConcurrentLinkedQueue<>();
    /**
     * Next id to hand out; only the constructor changes it, under the class lock.
     */
    private static int callCounter = 1;
    private static final int MAX_CALL_ID_BEFORE_RESET = 100;
    private static final int PAUSE_MS = 500;
    private static final int DTMF_GAP_MS = 120;

    public CallSession(long groupId, @Nullable String displayName, String number, int state) {
        this.startTime = SystemClock.elapsedRealtime();
        this.groupId = groupId;
        if(displayName != null) {
            this.displayName = displayName;
        }
        this.number = number;
        this.state = state;
        // Only a session created in INCOMING starts secured; nothing else in this class sets the
        // flag.
        if(this.state == CallState.INCOMING) {
            this.secured = true;
        }
        // Ids run from 1 to 99. After id 99 the counter reads 100, 100 % 100 is 0, so the next
        // session gets 1 again. The class lock serialises concurrent constructors.
        synchronized(CallSession.class) {
            if(callCounter % MAX_CALL_ID_BEFORE_RESET == 0) {
                callCounter = 1;
            }
            this.callId = callCounter++;
        }
        // number must be non-null and non-empty, because isDraveNexPrefix reads its first
        // character and construction throws otherwise.
        this.draveNexNumber = isDraveNexPrefix(this.number);
        // STATE_9 sessions go only to the SIM queue, so findById, listLiveCalls and the other
        // main-queue scans never see them.
        if(state == CallState.STATE_9) {
            registerSimCall(this);
        } else {
            registerCall(this);
        }
    }

    /**
     * Removes every 'C' and 'J' anywhere in the string, not only leading ones: "CJ12" gives "12"
     * and "C1J" gives "1". Numbers not starting with 'C' come back unchanged.
     */
    public static String stripPrefix(String number) {
        if(isDraveNexPrefix(number)) {
            return number.replace("C", "").replace("J", "");
        }
        return number;
    }

    /**
     * Scans the whole queue and keeps the last active session in insertion order, so the result is
     * null only when none is flagged.
     */
    @Nullable
    public static CallSession getActiveCall() {
        CallSession active = null;
        Iterator<CallSession> iterator = iterateCalls();
        while(iterator.hasNext()) {
            CallSession call = iterator.next();
            if(call.active) {
                active = call;
            }
        }

        return active;
    }

    /**
     * Same scan as getActiveCall, but skips sessions whose number VoiceCallUtils.isTestNumber
     * accepts.
     */
    @Nullable
    public static CallSession getActiveNamedCall() {
        CallSession active = null;
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(call.active && !VoiceCallUtils.isTestNumber(call.number)) {
                active = call;
            }
        }

        return active;
    }

    public static CallSession findSimCallByNumber(String number) {
        for(Iterator<CallSession> iterator = iterateSimCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(call.number.equals(number)) return call;
        }

        return null;
    }

    /**
     * Keeps the last CONNECTED session that is neither ended nor held (subState 2); the pending
     * check never rejects a CONNECTED call.
     */
    public static CallSession findDialingCall() {
        CallSession last = null;
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(!call.isPendingState() && !call.ended && !call.isHeld() && call.isDialingState()) last = call;
        }

        return last;
    }

    /**
     * Swaps both queues for new empty ones without ending or destroying the sessions; iterators
     * already handed out keep walking the old queues.
     */
    public static void clearAll() {
        allCalls = new ConcurrentLinkedQueue<>();
        simCalls = new ConcurrentLinkedQueue<>();
    }

    /**
     * Returns true at the first number that starts with 'C' but not "CJ": "C123" qualifies,
     * "CJ123" does not.
     */
    public static boolean hasNonDraveNexCall() {
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(call.draveNexNumber && !hasCjPrefix(call.number)) return true;
        }

        return false;
    }

    /**
     * Skips the add when a main-queue session already has the same id, which can happen once ids
     * wrap past 99.
     */
    private synchronized static void registerCall(CallSession call) {
        CallSession found = CallSession.findById(call.callId);
        if(found != null) return;
        allCalls.add(call);
    }

    /**
     * Any number whose first character is 'C' qualifies, "CJ" numbers included; nothing checks the
     * length before charAt(0).
     */
    public static boolean isDraveNexPrefix(@NonNull String phoneNumber) {
        return phoneNumber.charAt(0) == 'C' || hasCjPrefix(phoneNumber);
    }

    public static boolean hasCjPrefix(String phoneNumber) {
        // The length test keeps a lone "C" from throwing on charAt(1).
        return phoneNumber.length() > 1 && phoneNumber.charAt(0) == 'C' && phoneNumber.charAt(1) == 'J';
    }

    /**
     * True only when the last active session is secured and is OUTGOING, INCOMING, EARLY,
     * CONNECTING or STATE_8.
     */
    public static boolean isSecureActive() {
        CallSession active = CallSession.getActiveCall();
        return active != null && active.secured && active.isEstablishedState();
    }

    /**
     * The duplicate check uses findById, which scans the main queue rather than the SIM queue.
     */
    private synchronized static void registerSimCall(CallSession call) {
        CallSession found = CallSession.findById(call.callId);
        if(found != null) return;
        simCalls.add(call);
    }

    /**
     * The lock covers only handing out the iterator. The iterator is weakly consistent: a scan may
     * or may not see sessions added or destroyed during it, and it never throws
     * ConcurrentModificationException.
     */
    public synchronized static Iterator<CallSession> iterateCalls() {
        return allCalls.iterator();
    }

    /**
     * Counts only the main queue; SIM sessions are excluded.
     */
    public static int countCalls() {
        return allCalls.size();
    }

    public static int countByGroup(long groupId) {
        int count = 0;
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(call.groupId == groupId) {
                count++;
            }
        }

        return count;
    }

    public synchronized static Iterator<CallSession> iterateSimCalls() {
        return simCalls.iterator();
    }

    /**
     * Hours and minutes appear only when non-zero and are padded to two digits. Seconds are padded
     * only when something precedes them, and a lone seconds value gets an "s" suffix: 3725 gives
     * "01:02:05" and 45 gives "45s". Integer division happens before Math.floor, so the floor
     * changes nothing.
     */
    private static String formatDuration(long totalSeconds) {
        int hrs = (int) Math.floor((double) (totalSeconds / 3600));
        long min = totalSeconds % 3600;
        String timeString = "";
        if(hrs > 0) {
            String hours = Integer.toString(hrs);
            if(hours.length() < 2) {
                hours = "0" + hours;
            }

            timeString = timeString + hours + ":";
        }

        int mins = (int) Math.floor((double) (min / 60));
        long sec = min % 60;
        if(mins > 0) {
            String minutes = Integer.toString(mins);
            if(minutes.length() < 2 && timeString.length() != 0) {
                if(timeString.length() != 0) {
                    minutes = "0" + minutes;
                }
            }

            if(minutes.length() < 2) {
                minutes = "0" + minutes;
            }

            timeString = timeString + minutes + ":";
        }

        int secs = (int) sec;
        String seconds = Integer.toString(secs);
        if(seconds.length() < 2 && timeString.length() != 0) {
            seconds = "0" + seconds;
        }

        return timeString + seconds + (timeString.length() == 0 ? "s" : "");
    }

    /**
     * Keeps sessions that are not ended and not UNSET, STATE_0 or DISCONNECTED. DECLINED sessions
     * still appear until they are finished.
     */
    @NonNull
    public static ArrayList<CallSession> listLiveCalls() {
        ArrayList<CallSession> list = new ArrayList<CallSession>();
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(!call.isPendingState() && !call.ended) {
                list.add(call);
            }
        }

        return list;
    }

    /**
     * Returns true on both paths; onDeactivated runs only for a session that is not on hold.
     */
    private boolean deactivate() {
        this.active = false;
        if(!isHeld()) {
            onDeactivated();
            return true;
        }
        return true;
    }

    @NonNull
    public static ArrayList<CallSession> listLiveNamedCalls() {
        ArrayList<CallSession> list = new ArrayList<CallSession>();
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(!call.isPendingState() && !call.ended && !VoiceCallUtils.isTestNumber(call.number)) {
                list.add(call);
            }
        }

        return list;
    }

    /**
     * Keeps the last match, so after ids wrap, the newer of two same-id sessions wins.
     */
    @Nullable
    public static CallSession findById(int callId) {
        CallSession found = null;
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(call.callId == callId) found = call;
        }

        return found;
    }

    /**
     * Returns the first session whose stored key equals the argument; sessions without a key are
     * skipped.
     */
    public static CallSession findByKey(Object key) {
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(call.correlationKey != null && call.correlationKey.equals(key)) return call;
        }

        return null;
    }

    /**
     * Passes each session's data, possibly null, as the first argument; the first session the
     * matcher accepts is returned.
     */
    public static CallSession findByMatcher(Matcher2 matcher, Object value) {
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(matcher.compare(call.getData(), value)) return call;
        }

        return null;
    }

    public static Vector<CallSession> listByGroup(long groupId) {
        Vector<CallSession> items = new Vector<>();
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(call.groupId == groupId) {
                items.add(call);
            }
        }

        return items;
    }

    /**
     * Uses the stored number's equals, so a null argument matches nothing and returns null.
     */
    public static CallSession findByNumber(String number) {
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(call.number.equals(number)) return call;
        }

        return null;
    }

    /**
     * Returns null when the queue is empty and also after end or destroy, even though enqueueEvent
     * keeps accepting events.
     */
    public synchronized CallEvent pollEvent() {
        if(!this.destroyed && !this.ended) {
            return this.eventQueue.poll();
        }
        return null;
    }

    /**
     * Same gating as pollEvent: queued commands become unreachable once the session is ended or
     * destroyed.
     */
    public synchronized CallCommand pollCommand() {
        if(!this.destroyed && !this.ended) {
            return this.commandQueue.poll();
        }
        return null;
    }

    /**
     * Whole seconds since construction on the elapsedRealtime clock, which keeps counting through
     * device sleep; 125,400 ms elapsed gives 125.
     */
    public long updateDuration() {
        this.duration = (SystemClock.elapsedRealtime() - this.startTime) / 1000L;
        return this.duration;
    }

    /**
     * Exit code stored on CallSession
     * defaults at 0
     *
     * @return - int
     */
    public synchronized int getExitCode() {
        return this.exitCode;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getNumber() {
        return this.number;
    }

    public long getStartTime() {
        return this.startTime;
    }

    @Nullable
    public Object getData() {
        return this.data;
    }

    @Nullable
    public Object getCorrelationKey() {
        return this.correlationKey;
    }

    public synchronized void finish() {
        this.finishWith(0);
    }

    /**
     * The first call wins. After finishWith(3), a later finish leaves exitCode at 3.
     */
    public synchronized void finishWith(int exitCode) {
        if(this.ended) return;
        this.exitCode = exitCode;
        this.ended = true;
    }

    public synchronized void onDeactivated() {
    }

    /**
     * CONNECTED is here but not in isEstablishedState, and STATE_8 is the reverse.
     */
    public boolean isConnectedState() {
        return this.state == CallState.OUTGOING || this.state == CallState.INCOMING || this.state == CallState.EARLY || this.state == CallState.CONNECTING || this.state == CallState.CONNECTED;
    }

    public boolean isPendingState() {
        // markRejected sets DISCONNECTED, so rejected calls count as pending and drop out of the
        // live lists.
        return this.state == CallState.UNSET || this.state == CallState.STATE_0 || this.state == CallState.DISCONNECTED;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEstablishedState() {
        return this.state == CallState.OUTGOING || this.state == CallState.INCOMING || this.state == CallState.EARLY || this.state == CallState.CONNECTING || this.state == CallState.STATE_8;
    }

    public boolean isDraveNexNumber() {
        return draveNexNumber;
    }

    /**
     * Returns false after end or destroy, whatever the map still holds.
     */
    public synchronized boolean hasParticipant(ProfileData data) {
        if(this.destroyed || this.ended) {
            return false;
        }
        return this.participants.containsKey(data.domain);
    }

    /**
     * Clears the other flags directly, without deactivate, so onDeactivated never runs here,
     * unlike activateExclusively. SIM-queue sessions are left untouched.
     */
    public synchronized void activate() {
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(!call.equals(this)) {
                call.active = false;
            }
        }

        this.active = true;
    }

    public synchronized boolean hasParticipantByKey(String domain) {
        if(this.destroyed || this.ended) {
            return false;
        }
        return this.participants.containsKey(domain);
    }

    /**
     * putIfAbsent keeps the first profile stored for a domain; a later profile with the same
     * domain is dropped.
     */
    public synchronized void addParticipant(ProfileData participant) {
        if(this.destroyed || this.ended) {
            return;
        }
        this.participants.putIfAbsent(participant.domain, participant);
    }

    public synchronized void enqueueEvent(CallEvent event) {
        this.eventQueue.add(event);
    }

    /**
     * Only CONNECTED counts as dialing.
     */
    public boolean isDialingState() {
        return this.state == CallState.CONNECTED;
    }

    public synchronized void enqueueCommand(CallCommand command) {
        this.commandQueue.add(command);
    }

    /**
     * Compares ids only, so two distinct sessions holding the same recycled id count as the same
     * call.
     */
    public boolean isSameCall(CallSession otherCall) {
        if(otherCall == null) {
            return false;
        } else {
            return otherCall.callId == this.callId;
        }
    }

    /**
     * Sets ready before deactivating the other sessions through activateExclusively.
     */
    public synchronized void markReady() {
        this.ready = true;
        activateExclusively();
    }

    public boolean isIdleConnected() {
        // With the state sets above, this holds only for CONNECTED while subState is 0. CONNECTED
        // is the one state that is connected but not established.
        return this.subState == 0 && isConnectedState() && !isEstablishedState();
    }

    public boolean isHeld() {
        return this.subState == 2;
    }

    /**
     * Blocks the caller: sends "1", waits 500 ms, then sends each digit plus "#" with 120 ms after
     * each. For "42" that is 1, 4, 2, # and about 860 ms of sleeping. A caught
     * InterruptedException leaves the thread's interrupt status cleared.
     */
    public void sendDtmfDigits(String digits) {
        this.sendSignal(DtmfSignal.DIGIT_ONE);
        try {
            Thread.sleep(PAUSE_MS);
        } catch(Exception ignored) {
        }
        this.sendDtmfSequence(digits + DtmfSignal.HASH);
    }

    /**
     * Despite its name, this returns the head of the command queue without removing it.
     */
    public synchronized CallCommand peekEvent() {
        if(!this.destroyed && !this.ended) {
            return this.commandQueue.peek();
        }
        return null;
    }

    /**
     * Sends "2", pauses 500 ms, then the decimal digits and "#": 907 becomes "907#". A negative
     * value also sends its '-' character.
     */
    public void sendDtmfNumber(long numberPart) {
        this.sendSignal(DtmfSignal.DIGIT_TWO);
        try {
            Thread.sleep(PAUSE_MS);
        } catch(Exception ignored) {
        }
        this.sendDtmfSequence(String.valueOf(numberPart) + DtmfSignal.HASH);
    }

    public synchronized void removeParticipant(ProfileData participant) {
        if(this.destroyed || this.ended) {
            return;
        }
        this.participants.remove(participant.domain);
    }

    /**
     * Sends "*", waits 120 ms, then sends "1".
     */
    public void sendDtmfStarCode() {
        this.sendSignal(DtmfSignal.STAR);
        try {
            Thread.sleep(DTMF_GAP_MS);
        } catch(Exception ignored) {
        }
        this.sendSignal(DtmfSignal.DIGIT_ONE_ALT);
    }

    public void onSilentDigits(String digits) {
    }

    /**
     * Puts the call on hold; resume takes it off hold.
     */
    public void pause() {
    }

    public void sendSignal(String character) {
    }

    /**
     * Makes one sendSignal call per character, with a 120 ms sleep after each one, the last
     * included.
     */
    public void sendDtmfSequence(String silentDigits) {
        Logger.debug(LOG_TAG, "Sending silent digits=" + silentDigits);
        for(char digit : silentDigits.toCharArray()) {
            Logger.debug(LOG_TAG, "Sending digit=" + digit);
            this.sendSignal(String.valueOf(digit));
            try {
                Thread.sleep(DTMF_GAP_MS);
            } catch(Exception ignored) {
            }
        }
    }

    /**
     * markTerminated, markAborted and markCompleted all set DECLINED without finishing the call.
     * DECLINED is not a pending state, so the session stays in the live lists.
     */
    public void markTerminated() {
        this.state = CallState.DECLINED;
    }

    /**
     * Runs deactivate on every other main-queue session, then flags this one. deactivate returns
     * true on both paths, so this returns false.
     */
    public boolean activateExclusively() {
        boolean otherCallFailed = false;
        for(Iterator<CallSession> iterator = iterateCalls(); iterator.hasNext(); ) {
            CallSession call = iterator.next();
            if(!call.equals(this)) {
                boolean success = call.deactivate();
                if(!success) {
                    otherCallFailed = true;
                }
            }
        }

        this.active = true;
        return otherCallFailed;
    }

    public void markAborted() {
        this.state = CallState.DECLINED;
    }

    public void setLabel(String text) {
        this.label = text;
    }

    public void markCompleted() {
        this.state = CallState.DECLINED;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * A second call is a no-op. It does not set ended; the destroyed flag alone gates polling and
     * participant changes afterwards.
     */
    public synchronized void destroy() {
        if(this.destroyed) return;
        this.destroyed = true;
        this.active = false;
        Logger.logDebug(LOG_TAG, LogSection.Voice, "destroy: callId = " + this.callId + " Duration: " + this.duration);
        allCalls.remove(this);
        simCalls.remove(this);
        Logger.logDebug(LOG_TAG, LogSection.Voice, "destroy: Final callList Count = " + allCalls.size());
        Logger.logDebug(LOG_TAG, LogSection.Voice, "destroy: Final simCallList Count = " + simCalls.size());

    }

    public void setCorrelationKey(@Nullable Object key) {
        correlationKey = key;
    }

    /**
     * Sets DISCONNECTED, then finishes with exit code 0 unless the call has already ended.
     */
    public void markRejected() {
        state = CallState.DISCONNECTED;
        finish();
    }

    public synchronized void resume() {
    }

    /**
     * Ignores unknown domains and does nothing after end or destroy.
     */
    public synchronized void setParticipantFlag(@NonNull String domain, boolean isSecure) {
        if(this.destroyed || this.ended) {
            return;
        }
        ProfileData participant = participants.get(domain);
        if(participant != null) {
            participant.secure = isSecure;
        }
    }

    public interface Matcher2 {
        /**
         * Simple interface to compare 2 objects (say call model data)
         *
         * @param data Object
         * @param value Object
         * @return boolean
         */
        boolean compare(Object data, Object value);
    }

    /**
     * isPendingState treats UNSET, STATE_0 and DISCONNECTED as pending, and the constructor routes
     * STATE_9 to the SIM queue.
     */
    public static class CallState {
        public static final int UNSET = -1;
        public static final int STATE_0 = 0;
        public static final int OUTGOING = 1;
        public static final int INCOMING = 2;
        public static final int EARLY = 3;
        public static final int CONNECTING = 4;
        public static final int CONNECTED = 5;
        public static final int DISCONNECTED = 6;
        public static final int DECLINED = 7;
        public static final int STATE_8 = 8;
        public static final int STATE_9 = 9;
    }

    public static class MediaMode {
        public static final int MODE_0 = 0;
        public static final int MODE_1 = 1;
        public static final int MODE_2 = 2;
        public static final int MODE_3 = 3;
        public static final int MODE_4 = 4;
    }

    /**
     * The values follow the standard SIP response status codes.
     */
    public static class SipStatus {
        public static final int TRYING = 100;
        public static final int RINGING = 180;
        public static final int CALL_FORWARDED = 181;
        public static final int QUEUED = 182;
        public static final int SESSION_PROGRESS = 183;

        public static final int OK = 200;
        public static final int ACCEPTED = 202;

        public static final int MULTIPLE_CHOICES = 300;
        public static final int MOVED_PERMANENTLY = 301;
        public static final int MOVED_TEMPORARILY = 302;
        public static final int USE_PROXY = 305;
        public static final int ALTERNATIVE_SERVICE = 380;

        public static final int BAD_REQUEST = 400;
        public static final int UNAUTHORIZED = 401;
        public static final int PAYMENT_REQUIRED = 402;
        public static final int FORBIDDEN = 403;
        public static final int NOT_FOUND = 404;
        public static final int METHOD_NOT_ALLOWED = 405;
        public static final int NOT_ACCEPTABLE = 406;

        public static final int SERVER_INTERNAL_ERROR = 500;
        public static final int DECLINE = 603;
    }

    /**
     * DIGIT_ONE and DIGIT_ONE_ALT are both "1".
     */
    public static class DtmfSignal {
        public static final String DIGIT_ONE = "1";
        public static final String DIGIT_ONE_ALT = "1";
        public static final String DIGIT_TWO = "2";
        public static final String STAR = "*";
        public static final String HASH = "#";
    }
}
