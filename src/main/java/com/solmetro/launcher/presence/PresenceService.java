/*
 * Keeps a subscription to the presence endpoint for one contact and feeds the results to
 * PresenceManager. updateSubscription turns polling on, then either opens a push channel or
 * re-subscribes or polls directly. When the channel opens, onChannelOpen stores its token and
 * posts a subscription request. Every HTTP reply comes back through onResponse, which clears
 * presence on failure, acts on error codes, or stores the sequence, schedules the next poll and
 * forwards the updates. A push message triggers an immediate poll, and shutdown stops polling and
 * disconnects the channel three minutes later.
 */
package com.solmetro.launcher.presence;

import android.os.Build;
import android.os.Handler;

import com.solmetro.launcher.api.response.Response;
import com.solmetro.launcher.api.response.ResponseListener;
import com.solmetro.launcher.api.retry.ResponseRetryPolicy;
import com.solmetro.launcher.api.retry.ResultFilter;
import com.solmetro.launcher.api.retry.RetryPolicy;
import com.solmetro.launcher.network.HttpExecutorManager;
import com.solmetro.launcher.network.request.ContentType;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.network.request.RequestBody;
import com.solmetro.launcher.push.PushChannel2;
import com.solmetro.launcher.push.PushChannelListener;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.util.MiscUtils;
import com.solmetro.launcher.model.ApiError;
import com.solmetro.launcher.model.ConfigItem;
import com.solmetro.launcher.model.PresenceInfoFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenceService implements ResponseListener, PushChannelListener {
    /**
     * Sixty seconds; used as the retry poll interval after the token error code.
     */
    private final static long POLL_DELAY_SECONDS = TimeUnit.MINUTES.toSeconds(1);
    private static final long INITIAL_DELAY_SECONDS = TimeUnit.SECONDS.toSeconds(2);

    private String subscribedContact;

    private PushChannel2 pushChannel;
    private String gnpToken;
    /**
     * Last sequence returned by the server. A value of -1 means none is known yet, which forces a
     * new subscription; polls send it as is.
     */
    protected long sequence = -1;
    private boolean polling = false;
    /**
     * Static, so one notify id is shared by every instance in the process and generated only once.
     */
    private static String notifyId;
    /**
     * Shared by the poll task and the disconnect task; see schedulePollAfter for how they
     * interact.
     */
    private Handler handler = new Handler();

    final Runnable disconnectTask = new Runnable() {
        @Override
        public void run() {
            disconnectPushChannel();
        }
    };
    /**
     * Allows up to three retries, and its filter accepts every response.
     */
    private final RetryPolicy<Response> requestQueue;

    PresenceService() {
        super();
        if (notifyId == null) {
            generateNotifyId();
        }

        this.requestQueue = ResponseRetryPolicy
                .<Response>builder()
                .setMaxRetries(3)
                .setFilter(new ResultFilter() {
                    public boolean acceptResponse(Response result) {
                        return true;
                    }

                    @Override
                    public boolean accept(Object result) {
                        return acceptResponse((Response) result);
                    }
                })
                .build();
    }

    /**
     * Only two error codes cause any action. Any other code is logged and otherwise ignored, so
     * this response schedules no further poll.
     */
    private void handlePresenceError(int errorCode) {
        Logger.debug(this, "Presence Service", "processPresenceError");
        switch (errorCode) {
            case 3002:
                Logger.debug(this, "Presence Service", "Error presence server gnp token failure, disconnect push channel");
                // Lets poll less oftent 1 minute and try to revivie contectivity
                schedulePollAfter(POLL_DELAY_SECONDS);
                // we got error back, lets disconnect
                disconnectPushChannel();
                break;
            case 2001:
                Logger.debug(this, "Presence Service", "Error presence server subscription not found, request presence subscription");
                requestSubscription();
                break;
        }
    }

    /**
     * Long intervals are shortened: 300 becomes 240, 60 becomes 50, and anything under 30 stays
     * the same. removeCallbacksAndMessages(null) clears every pending task on the shared handler,
     * so scheduling a poll also cancels a pending push-channel disconnect.
     */
    private void schedulePollAfter(long seconds) {
        Logger.debug(this,"Presence Service", "schedulePollPresenceAfter time:" + seconds);
        if (seconds >= 120) {
            seconds -= 60;
        } else if (seconds >= 30) {
            seconds -= 10;
        }
        Logger.debug(this,"Presence Service", "schedule update (in seconds) after  " + seconds);
        // Both messages are logged even when polling is off, but nothing is scheduled then.
        if (!polling) return;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollSubscription();
            }
        },
        TimeUnit.SECONDS.toMillis(seconds));
    }

    private void processPresenceResponse(ConfigItem configItem) {
        Logger.debug(this, "Presence Service", "processPresenceResponse");
        // The stored sequence is sent with the next poll.
        sequence = configItem.getSequence();
        schedulePollAfter(configItem.getPollInterval());
        List<PresenceInfoFactory> updates = configItem.getUpdates();
        processPresenceUpdates(updates);
    }

    /**
     * Invalid entries are removed from the server's list in place, so that list must support
     * Iterator.remove. Valid entries go to the manager one at a time.
     */
    private void processPresenceUpdates(List<PresenceInfoFactory> updates) {
        Iterator<PresenceInfoFactory> it = updates.iterator();
        while (it.hasNext()) {
            PresenceInfoFactory info = it.next();
            if (info.isValid()) {
                PresenceManager.getInstance().handleUpdate(info);
            } else {
                it.remove();
            }
        }
    }

    private void requestSubscription() {
        Logger.debug(this, "Presence Service", "requestPresenceSubscription");
        // The body carries the user id, the notify id and a contacts array with one element.
        JSONObject ids = new JSONObject();
        try {
            ids.put("userid", MiscUtils.getUserId());
            ids.put("notify", notifyId);
            JSONArray contacts = new JSONArray();
            contacts.put(subscribedContact);
            ids.put("contacts", contacts);
        } catch (JSONException e) {
            Logger.debug(this, "Presence Service", "JSONException occured when updating presence subscription.");
        }
        final Request request = Request.post(
                "com.solmetro.gdservice.enterprise.presence",
                "/presence/subscriptions",
                createHeaders(),
                new RequestBody(ContentType.JSON, ids));
        // The reply arrives in onResponse.
        HttpExecutorManager.getInstance().submit(request, requestQueue, PresenceService.this);
    }

    /**
     * When no sequence is known yet, -1 is sent unchanged.
     */
    private void pollSubscription() {
        if (!polling) return;
        Logger.debug(this,"Presence Service", "pollPresenceSubscription");
        Request.RequestHeaders requestHeaders = createHeaders();
        Logger.debug(this, "Presence Service", "pollPresenceSubscription notifyId:" + notifyId);
        final Request request = Request.get(
                "com.solmetro.gdservice.enterprise.presence",
                String.format("/presence/subscriptions/%s?sequence=%d", notifyId, sequence),
                requestHeaders);
        HttpExecutorManager.getInstance().submit(request, requestQueue, PresenceService.this);
    }

    /**
     * Mixes random bits with the device model and manufacturer. The result is URL-encoded because
     * the id is placed in the poll path. If encoding fails, a random number alone is used.
     */
    private void generateNotifyId() {
        // we need fairly unique id as notify id
        String uuid = UUID.randomUUID().getMostSignificantBits() + "_" + Build.MODEL + "_" + Build.MANUFACTURER;
        try {
            notifyId = URLEncoder.encode(uuid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            notifyId = String.valueOf(UUID.randomUUID().getMostSignificantBits());
        }
    }

    private void setupPushChannel() {
        Logger.debug(this, "Presence Service", "setPresencePushChannel");
        // Token and sequence are reset so that nothing carries over from a previous channel.
        gnpToken = null;
        sequence = -1;
        // Setup presence push channel and request gnp token
        pushChannel = new PushChannel2("com.garrobex.launcher.pushchannel.presence", this);
        pushChannel.connect();
    }

    /**
     * Nulling the field makes later channel callbacks return early and makes the next
     * updateSubscription build a new channel.
     */
    private void disconnectPushChannel() {
        if (pushChannel != null) {
            Logger.debug(this, "Presence Service", "Disconnecting Pushchannel ..");
            pushChannel.disconnect();
            pushChannel = null;
        }
    }

    /**
     * Removing the task first keeps at most one disconnect pending, and each call restarts the
     * three-minute timer.
     */
    private void scheduleDisconnect() {
        Logger.debug(this, "Presence Service", "schedule push channel disconnect timer  ..");
        handler.removeCallbacks(disconnectTask);
        handler.postDelayed(disconnectTask, TimeUnit.MINUTES.toMillis(3));
    }

    private Request.RequestHeaders createHeaders() {
        Request.RequestHeaders headers = new Request.RequestHeaders();

        final Request.RequestHeaders requestHeaders = new Request.RequestHeaders();
        // The token header is added only after the channel has opened and supplied a token.
        if (gnpToken != null) {
            headers.add("X-Good-GNP-Token", gnpToken);
        } else {
            Logger.debug(this,"Presence Service", "Token is missing");
        }

        headers.add("x-good-presence-version", "1.0.0");
        return headers;
    }

    @Override
    public void onResponse(Response response, Request request) {
        Logger.debug(this, "Presence Service", "onResponse");
        if (!response.isSuccessful()) {
            Logger.debug(this, "Presence Service", "Fail response. Clearing presence data..");
            PresenceManager.getInstance().clearPresence();
            return;
        }

        final ApiError apiError = response.convertBody(ApiError.class);
        if (apiError != null) {
            handlePresenceError(apiError.getCode());
        } else {
            final ConfigItem configItem = response.convertBody(ConfigItem.class);
            if (configItem != null) {
                processPresenceResponse(configItem);
            }
        }
    }

    /**
     * Polling stops at once because pending and future polls check the flag, but the channel stays
     * up for three more minutes.
     */
    void shutdown() {
        Logger.debug(this, "Presence Service", "shutdown Presence update");
        // disable polling
        polling = false;
        // disconnect push channel after timeout
        scheduleDisconnect();
    }

    @Override
    public void onChannelOpen() {
        if (pushChannel == null) {
            Logger.error(this,"Presence Service", "onChannelOpen: mPresencePushChannel = null");
            return;
        }
        Logger.debug(this, "Presence Service", "onChannelOpen");
        // A subscription is posted on every open so that it is made with this channel's token.
        gnpToken = pushChannel.getToken();
        // we should require subscription every time we open push channel
        requestSubscription();
    }

    @Override
    public void onChannelMessage() {
        if (pushChannel == null) {
            Logger.error(this,"Presence Service", "onChannelMessage: mPresencePushChannel = null");
            return;
        }
        Logger.debug(this, "Presence Service", "onChannelMessage");
        // The callback carries no data, so the update itself is fetched by polling.
        pollSubscription();
    }

    /**
     * With an open channel, the same contact and sequence 42 only polls, a new contact with
     * sequence 42 requests a subscription and skips the poll, and sequence -1 requests a
     * subscription. With no channel, setup resets the sequence to -1, so nothing is sent until
     * onChannelOpen.
     */
    void updateSubscription(String contact) {
        Logger.debug(this, "Presence Service","updateSubscription for " + Logger.mask(contact));
        // Null-safe comparison: a null contact replacing a null contact counts as unchanged.
        boolean changed = contact != null ? !contact.equals(subscribedContact) : subscribedContact != null;
        subscribedContact = contact;
        // enable polling
        polling = true;
        // check push channel
        if (pushChannel == null)
            setupPushChannel();
        else if (sequence==-1 || changed)
            requestSubscription();
        if (sequence != -1 && !changed)
            pollSubscription();
    }
}
