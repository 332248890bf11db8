package com.dravenex.secureline.shim.android.system.linkify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.chat.request.CreateConversationRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.messaging.tasks.TaskDispatcher;
import app.data.manager.ConversationManager;
import app.contacts.model2.Conversation;
import app.log.Logger;
import app.error.codes.ServerErrorCode;
import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.MainAppManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Activity that either opens a conversation by its ID or shares text received
 * through a "send" URI.
 * 
 *
 */
public class CTSecureSl2ConversationChooser extends ScreenActivity implements UiEventListener
{
    private String logTag = "CTSecureSl2ConversationChooser";

    /**
     * Extra key to receive conversation ID to open it locate properly Conversations list.
     * Key value field type is LONG.
     */
    public static final String extraConversationId = "com.dravenex.sl2.Extra_ConversationId";

    /**
     * Extra key with Result code. This will be returned to the
     * {@link Activity#onActivityResult(int, int, Intent)} method of the calling activity.
     * Key value type is INT, representation of {@link FailureReason} code field.
     * 
     * @see FailureReason
     */
    public static final String extraFailureErrorCode = "com.dravenex.sl2.Extra_FailureErrorCode";

    private static final int requestOpenConversation = 1;

    private static final int requestShare = 2;

    private long memberId;

    private long conversationId;

    @Nullable private String shareText;

    private int requestType;
    
    /**
     * Result codes for failure scenarios.
     * These codes are passed to the calling application
     * by using extra key {@link #extraFailureErrorCode}.
     * 
     *
     */
    private enum FailureReason
    {

        /**
         * SL2 is not bootstrapped, the user is not logged in, or the main app is not ready.
         */
        NOT_LOGGED_IN_TO_SL2(1000),

        /**
         * Required extra part was not provided by the caller.
         */
        NO_ID_IN_EXTRAS(1001),

        /**
         * Extras passed with wrong type instead of LONG.
         */
        WRONG_ID_TYPE(1002),

        /**
         * The conversation was found neither locally nor on the server.
         */
        INVALID_OR_DELETED_CONVERSATION(1003),

        /**
         * The server reported that this client is not a participant of the conversation.
         */
        NOT_PARTICIPANT_FOR_THIS_CONVERSATION(1004),

        /**
         * User has pressed back button to cancel operation and decided to stay on current
         * application.
         */
        CANCELED_BY_USER(1005),

        /**
         * The URI passed to Intent is NULL, or URI in Intent doesn't match any handled host, e.g. "send".
         */
        INVALID_URI_OR_NOT_SUPPORTED_HOST(1006);

        private FailureReason(int code)
        {
            this.code = code;
        }

        private int code;

        public int getCode()
        {
            return code;
        }

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultCode
    {
    }

    private View progressView;

    private TextView progressText;

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_service_provider_background);
        bindViews();

        // intent action can be 2 types: open conversation, or send/share text.
        if (!parseIntentAction())
        {
            return;
        }

        if (!checkPrerequisites())
        {
            // SL2 is not ready or the user is not logged in.
            finishWithResult(RESULT_CANCELED, extraFailureErrorCode, FailureReason.NOT_LOGGED_IN_TO_SL2.getCode());
            Toast.makeText(this, R.string.shareNotLoggedInAlert, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        if (requestType==requestOpenConversation)
        {
            // we shouldn't continue with empty conversation ID, it may contain wrong value.
            if (!readConversationId())
            {
                return;
            }
        }
        else
        {
            // parse first text that user is going to share.
            if (!parseShareText())
            {
                return;
            }
        }

        memberId = AppPreferences.getCachedTimestamp(this);

        if (requestType==requestOpenConversation)
        {
            resolveConversation();
        }
        else
        {
            // continue to share
            launchShare();
        }
    }

    private void bindViews()
    {
        progressView = findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.progressText);
        progressView.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(R.string.loadingProgressRetrievingData);
    }

    @Deprecated
    private void launchShareLegacy()
    {
        startActivity(ScreenIntents.shareTextContactsSelectorIntent(this, shareText));
        finishWithResult(RESULT_OK, null, null);
        finish();
    }

    private void launchShare()
    {
        startActivity(ScreenIntents.shareTextToStandardContactIntent(this, shareText));
        finishWithResult(RESULT_OK, null, null);
        finish();
    }

    private void resolveConversation()
    {
        Conversation conversation = ConversationManager.getInstance().getCurrentMember(conversationId);
        if (conversation != null)
        {
            openConversationScreen(conversationId, conversation.getCurrentMemberId());
        }
        else
        {
            if (NetworkUtil.isNetworkAvailable(this))
            {
                // find the conversation on server.
                setEventListening(true);
                CreateConversationRequest request = new CreateConversationRequest();
                request.setMemberId(memberId);
                request.setConversationId(conversationId);
                request.setSkipParticipants(true);
                TaskDispatcher.getInstance().startConversation(CTAppExtension.getAppContext(), request);
            }
            else
            {
                showFailure(FailureReason.INVALID_OR_DELETED_CONVERSATION);
            }
        }
    }

    private void openConversationScreen(
            long conversationId,
            long conversationMemberId)
    {
        long memberIdToSwitch = conversationMemberId == memberId ? 0 : conversationMemberId;
        Logger.debug(logTag, "MemberIdToSwitch=" + memberIdToSwitch);
        Intent intent = ScreenIntents.conversationIntent(CTAppExtension.getAppContext(), conversationId, true,
                memberIdToSwitch);
        CTAppExtension.getAppContext().startActivity(intent);
        finishWithResult(RESULT_OK, null, null);
        finish();
    }

    private void setEventListening(boolean addOrRemove)
    {
        String[] eventsToListen = new String[]{"EVENT_CONVERSATION_CREATED",
                "EVENT_CONVERSATION_CREATED_FAILURE"};
        if (addOrRemove)
        {
            EventBus.getInstance().addListeners(eventsToListen, this);
        }
        else
        {
            EventBus.getInstance().removeListeners(eventsToListen, this);
        }
    }

    private void showFailure(FailureReason failureReason)
    {
        switch (failureReason)
        {
            case NOT_PARTICIPANT_FOR_THIS_CONVERSATION:
                Toast.makeText(this, R.string.SYS_1015, Toast.LENGTH_LONG).show();
                break;
            case INVALID_URI_OR_NOT_SUPPORTED_HOST:
                Toast.makeText(this, R.string.invalidRequestParameter, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.invalidOrDeletedConversation, Toast.LENGTH_LONG).show();
        }
        finishWithResult(RESULT_CANCELED, extraFailureErrorCode, failureReason.getCode());
        finish();
    }

    /**
     * Read the conversationID from extras. If any unexpected value is in the extras we are not going to continue.
     * 
     * @return TRUE = conversation ID is valid, FALSE = conversationID unexpected value
     */
    private boolean readConversationId()
    {
        conversationId = -1;
        Intent intentSought = getIntent();
        Bundle extras = intentSought.getExtras();
        if (extras != null)
        {
            if (extras.containsKey(extraConversationId))
            {
                Object conversId = extras.get(extraConversationId);
                if (conversId instanceof Long)
                {
                    conversationId = (Long) conversId;
                    Logger.debug(logTag, "received conversation ID=" + conversationId);
                    return true;
                }
                else
                {
                    Logger.warn(logTag, "Conversation ID is not LONG");
                    showFailure(FailureReason.WRONG_ID_TYPE);
                }
            }
            else
            {
                Logger.warn(logTag, "Conversation ID is not exists at extras");
                showFailure(FailureReason.NO_ID_IN_EXTRAS);
            }
        }
        else
        {
            Logger.warn(logTag, "Extras are empty");
            showFailure(FailureReason.NO_ID_IN_EXTRAS);
        }
        return false;
    }

    private final String sendHost = "send";

    private boolean shouldSetResult = true;

    private boolean parseIntentAction()
    {
        String action = getIntent().getAction();
        if (action == null)
        {
            Logger.warn(logTag, "Intent action is not provided for SL2 intent chooser");
            showFailure(FailureReason.NO_ID_IN_EXTRAS);
            return false;
        }
        switch (action)
        {
            case "com.dravenex.sl2.intent.ACTION_OPEN_CONVERSATION":
                requestType = requestOpenConversation;
                break;
            case Intent.ACTION_VIEW:
                // no result is set for ACTION_VIEW requests.
                shouldSetResult = false;
                // parse URI for ACTION_VIEW case.
                if (!parseSendUri(getIntent().getData()))
                {
                    showFailure(FailureReason.INVALID_URI_OR_NOT_SUPPORTED_HOST);
                    return false;
                }
                break;
            default:
                showFailure(FailureReason.NO_ID_IN_EXTRAS);
                return false;
        }
        return true;
    }

    private boolean parseSendUri(@Nullable Uri data)
    {
        Logger.debug(logTag, "URI=" + data);
        if (data != null)
        {
            Logger.debug(logTag, "Scheme=" + data.getScheme());
            Logger.debug(logTag, "Host=" + data.getHost());
            Logger.debug(logTag, "Path=" + data.getPath());
            if (sendHost.equals(data.getHost()))
            {
                requestType = requestShare;
                return true;
            }
        }
        return false;
    }

    private boolean parseShareText()
    {
        Uri data = getIntent().getData();
        if (data != null && sendHost.equals(data.getHost()))
        {
            shareText = data.getQueryParameter("text");
            if (shareText != null && !shareText.isEmpty())
            {
                return true;
            }
            Logger.warn(logTag, "Share text does not exist in extras or empty.");
            showFailure(FailureReason.INVALID_URI_OR_NOT_SUPPORTED_HOST);
            return false;
        }
        Logger.warn(logTag, "URI is NULL or Host is not to share text.");
        showFailure(FailureReason.INVALID_URI_OR_NOT_SUPPORTED_HOST);
        return false;
    }

    private boolean checkPrerequisites()
    {
        if (!SecureLauncherActivity.isBootstrapped())
        {
            return false;
        }
        if (!AppPreferences.isUserLoggedIn(this))
        {
            return false;
        }
        if (!MainAppManager.isMainAppReady())
        {
            return false;
        }
        return true;
    }

    @Override
    public void handleUIEvent(
            String eventname,
            Object response)
    {
        switch (eventname)
        {
            case "EVENT_CONVERSATION_CREATED":
                postResult(this::onConversationCreated, response);
                break;
            case "EVENT_CONVERSATION_CREATED_FAILURE":
                postResult(this::onConversationCreateFailed, response);
                break;
        }
    }

    @Override
    public void onResponse(
            String from,
            Object reqObj,
            Object responseObj)
            throws Exception
    {
        // ignore handler for this reason: conversation response comes from event notification.
    }

    private void onConversationCreated(@Nullable Object ignore)
    {
        if (isFinishing())
        {
            // to ignore any case when we are already leaving.
            return;
        }
        Conversation conversation = ConversationManager.getInstance().getCurrentMember(conversationId);
        if (conversation != null)
        {
            openConversationScreen(conversationId, conversation.getCurrentMemberId());
        }
        else
        { // this means that conversation is deleted already, or does not exists on server.
            showFailure(FailureReason.INVALID_OR_DELETED_CONVERSATION);
        }
    }

    private void onConversationCreateFailed(@Nullable Object response)
    {
        if (isFinishing())
        {
            // to ignore any case when we are already leaving.
            return;
        }

        if (!(response instanceof String))
        {
            return;
        }

        String errorTitle = (String) response;
        Logger.warn(logTag, "Conversation ID wasn't found using CreateConversation API. Error message=" + errorTitle);
        if (ServerErrorCode.SYS_1015.name().equals(errorTitle))
        {
            showFailure(FailureReason.NOT_PARTICIPANT_FOR_THIS_CONVERSATION);
        }
        else
        { // this means that conversation is deleted already, or does not exists on
          // server.
            showFailure(FailureReason.INVALID_OR_DELETED_CONVERSATION);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        setEventListening(false);
    }

    private void finishWithResult(@ResultCode int code, String extraKey, Integer extraValue)
    {
        if (!shouldSetResult)
        {
            return;
        }
        Intent intent = new Intent();
        if (extraKey != null && !extraKey.isEmpty())
        {
            if (extraValue != null)
            {
                intent.putExtra(extraKey, extraValue);
            }
        }

        setResult(code, intent);
    }
    
    @Override
    public void onBackPressed()
    {
        finishWithResult(RESULT_CANCELED, extraFailureErrorCode, FailureReason.CANCELED_BY_USER.getCode());
        super.onBackPressed();
    }
}
