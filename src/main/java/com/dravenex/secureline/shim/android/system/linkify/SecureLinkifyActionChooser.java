/*
 * Handles a link or share intent by its URI scheme. onCreate checks login and readiness unless the
 * bypass extra is set, strips the scheme prefix from the data string, and then either starts a
 * secure call for tel and myphone_gen2 or looks up service providers for the scheme. With one
 * provider the request is dispatched at once; with several a picker dialog is shown, and a chosen
 * provider arriving as EVENT_SERVICE_PROVIDER_CHOSEN goes through MessageHandler and
 * ProviderRunnable to dispatchByScheme. The scheme and data fields set in onCreate are the state
 * these later steps read.
 */
package com.dravenex.secureline.shim.android.system.linkify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Toast;

import app.common.util.AppPreferences;
import app.log.Logger;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.shim.container.good.service.SecureGDServiceProvider;
import com.dravenex.secureline.shim.container.good.service.SecureGDServiceClient;
import com.dravenex.secureline.shim.container.good.service.EmailServiceClient;
import com.dravenex.secureline.shim.container.good.service.FileTransferServiceClient;
import com.dravenex.secureline.shim.container.good.service.OpenUrlService;
import com.dravenex.secureline.ui.controller.manager.SecureSmsApi;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTPickServiceProviderDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.MainAppManager;
import app.events.EventBus;
import app.events.UiEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SecureLinkifyActionChooser extends ScreenActivity implements UiEventListener
{
    private String logTag = "SecureLinkifyActionChooser";

    public static final String schemeSendFiles = "sendFiles";

    public static final String schemeSendTo = "sendto";

    public static final String schemeMyPhone = "myphone_gen2";

    public static final String schemeMyEmail = "myemail_gen2";

    public static final String schemeMyWebUrl = "myweburl_gen2";

    public static final String schemeMailto = "mailto";

    public static final String schemeTel = "tel";

    private static final int actionTypeDefault = 1;

    /**
     * special extra parameter to tell {@link SecureLinkifyActionChooser} to launch even its not authorized state.
     */
    public static final String ignoreNotAuthorizedExtra = "SL2_IGNORE_NOT_AUTHORIZED_STATE_BOOL_EXTRA";

    /**
     * Matches an optional plus-prefixed group, an optional parenthesised group, then a run that
     * starts and ends with a digit with at least five digits, dashes, spaces or dots between; "+1
     * (555) 123-4567" fits, "12345" is too short.
     */
    public static final Pattern phoneNumberPattern = Pattern.compile(
            "(\\+[0-9]+[\\- \\.]*)?" + "(\\([0-9]+\\)[\\- \\.]*)?" + "([0-9][0-9\\- \\.]{5,}[0-9])");

    public static final int requestCodeChooser = 11;

    /**
     * Set from the intent in onCreate and read again when a chosen provider is dispatched later.
     */
    private String scheme;

    private String data;

    /**
     * Carries the provider from an EVENT_SERVICE_PROVIDER_CHOSEN event; run casts it to
     * SecureGDServiceProvider, so any other object type throws ClassCastException.
     */
    class ProviderRunnable implements Runnable
    {
        Object provider;

        ProviderRunnable(
                Object provider)
        {

            this.provider = provider;
        }

        @Override
        public void run()
        {
            SecureGDServiceProvider provider = (SecureGDServiceProvider) this.provider;
            dispatchByScheme(provider, scheme);
        }
    }

    /**
     * The list comes from EXTRA_STREAM in dispatchByScheme and is null when no stream extra was
     * sent; a false result from the client shows the unavailable message.
     */
    private void sendFilesToProvider(
            List<String> attachmentsList,
            SecureGDServiceProvider provider)
    {
        // Now launch function to send file to the service provider
        FileTransferServiceClient fileProvider = new FileTransferServiceClient();
        if (fileProvider.sendFiles(
                provider.getProviderAddress(), attachmentsList))
        {
            Logger.debug(logTag, "processSendFiles: SUCCESS");
        }
        else
        {
            showProviderError("Service Provider Unavailable");
        }
    }

    private void sendToProvider(
            String toAdresses,
            String subject,
            String body,
            String[] attachments,
            SecureGDServiceProvider provider)
    {
        EmailServiceClient emailServiceClient = new EmailServiceClient();
        if (emailServiceClient.sendEmail(
                provider.getProviderAddress(), toAdresses, subject, body, attachments))
        {
            Logger.debug(logTag, "processSendTo: SUCCESS");
        }
        else
        {
            showProviderError("Service Provider Unavailable");
        }

    }

    /**
     * Branches on the provider count: none shows an error and finishes, one is dispatched
     * immediately (dispatchByScheme then finishes), and more than one shows a picker dialog while
     * the activity stays open.
     */
    private void chooseServiceProvider(String scheme)
    {

        ArrayList<SecureGDServiceProvider> listProviders = new ArrayList<SecureGDServiceProvider>();

        SecureGDServiceClient services = new SecureGDServiceClient();
        listProviders = services.findProviders(scheme);

        if (listProviders.size() == 0)
        {
            showProviderError(getString((R.string.serviceProviderUnavailable)));
            finish();
        }
        else if (listProviders.size() == 1)
        {
            dispatchByScheme(listProviders.get(0), scheme);
        }
        else
        {
            CTPickServiceProviderDialog dialog = CTPickServiceProviderDialog.newInstance(listProviders);
            CommonUtils.showDialogSafely(this, CTPickServiceProviderDialog.TAG, dialog);
        }
    }

    private void openUrlWithProvider(String uri, SecureGDServiceProvider provider)
    {
        OpenUrlService openUrlService = new OpenUrlService();
        if (openUrlService.openUrl(
                provider.getProviderAddress(), uri))
        {
            Logger.debug(logTag, "processingURL: SUCCESS");
        }
        else
        {
            showProviderError("Service Provider Unavailable");
        }
    }

    /**
     * Registered in onCreate after the scheme and data checks pass, and removed in onDestroy.
     */
    private void registerProviderEvents()
    {
        String[] temp = new String[1];
        temp[0] = "EVENT_SERVICE_PROVIDER_CHOSEN";
        EventBus.getInstance().addListeners(temp, this);

    }

    private void unregisterProviderEvents()
    {
        String[] temp = new String[1];
        temp[0] = "EVENT_SERVICE_PROVIDER_CHOSEN";
        EventBus.getInstance().removeListeners(temp, this);
    }

    /**
     * Maps the scheme to an action number, runs that action against the provider, and finishes the
     * activity in every case. Schemes outside the handled ones, such as tel, keep -1 and only
     * finish.
     */
    private void dispatchByScheme(SecureGDServiceProvider provider, String scheme)
    {
        // unknown schemes dispatch nothing
        int actionType = -1;

        switch (scheme)
        {
            case schemeMyEmail:
            case schemeMailto:
                actionType = 1;
                break;
            case schemeSendTo:
                actionType = 2;
                break;
            case schemeSendFiles:
                actionType = 3;
                break;
            case schemeMyWebUrl:
                actionType = 4;
                break;
        }

        switch (actionType)
        {
            case 0:
            case 1:
                sendEmailToProvider(data, provider);
                break;
            case 2:
                // A missing extras bundle is replaced by an empty one so the getString calls below
                // return null instead of failing.
                Bundle extras = getIntent().getExtras();
                if (extras == null)
                {
                    extras = new Bundle();
                }
                String toAdresses = extras.getString(Intent.EXTRA_EMAIL);
                String subject = extras.getString(Intent.EXTRA_SUBJECT);
                String body = extras.getString(Intent.EXTRA_TEXT);
                // Each stream element is turned into a string with toString; with no stream extra
                // the attachments array stays null.
                ArrayList<String> attachments = (ArrayList<String>) extras.get(Intent.EXTRA_STREAM);
                String[] listStreamAttachments = null;
                if (attachments != null)
                {
                    listStreamAttachments = new String[attachments.size()];
                    for (int i = 0; i < attachments.size(); i++)
                    {
                        listStreamAttachments[i] = attachments.get(i).toString();
                    }
                }

                sendToProvider(toAdresses, subject, body, listStreamAttachments, provider);
                break;
            case 3:
                // Same conversion as for mail attachments; listFiles stays null when there are no
                // extras or no stream.
                ArrayList<String> temp = getIntent().getExtras() == null ? null : (ArrayList<String>) getIntent().getExtras().get(Intent.EXTRA_STREAM);
                ArrayList<String> listFiles = null;
                if (temp != null)
                {
                    listFiles = new ArrayList<String>();
                    for (int i = 0; i < temp.size(); i++)
                    {
                        listFiles.add(temp.get(i).toString());
                    }
                }
                sendFilesToProvider(listFiles, provider);
                break;
            case 4:
                if (!Pattern.compile("http:", Pattern.CASE_INSENSITIVE).matcher(data).find() && !Pattern
                        .compile("https:", Pattern.CASE_INSENSITIVE).matcher(data).find())
                {
                    data = "http://".concat(data);
                }
                openUrlWithProvider(data, provider);
                break;
        }

        finish();
    }

    /**
     * Built with the no-argument constructor in a field initializer, so it uses the looper of the
     * thread creating the activity. For arg1 of 1 it posts the Thread as a Runnable: 50 ms later
     * the looper calls its run, which calls ProviderRunnable.run without starting a new thread.
     */
    public class MessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.arg1 == 1)
            {
                Thread providerProcessThread = new Thread(new ProviderRunnable(msg.obj));
                postDelayed(providerProcessThread, 50);
            }
            super.handleMessage(msg);
        }

    }

    private MessageHandler messageHandler = new MessageHandler();

    /**
     * Static check usable without an activity; true only for a non-null, non-empty provider list.
     */
    public static boolean hasServiceProvider(String scheme)
    {
        ArrayList<SecureGDServiceProvider> listProviders = null;

        SecureGDServiceClient services = new SecureGDServiceClient();
        listProviders = services.findProviders(scheme);
        return (listProviders != null) && (listProviders.size() != 0);
    }

    /**
     * Bootstrapping, a logged-in user and a ready main app must all hold; the first failing check
     * returns false.
     */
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

    private void showProviderError(String message)
    {
        ScreenActivity.showMessage(message, CTAppExtension.getAppContext());
    }

    private void sendEmailToProvider(String uri, SecureGDServiceProvider provider)
    {
        final EmailServiceClient emailServiceClient = new EmailServiceClient();
        if (emailServiceClient.sendMailto(
                provider.getProviderAddress(), uri))
        {
            Logger.debug(logTag, "processEmail: SUCCESS");
        }
        else
        {
            showProviderError("Service Provider Unavailable");
        }
    }

    /**
     * An empty number skips the call; either way the activity finishes.
     */
    private void handlePhoneNumber(String phoneNumberCandidate)
    {
        // phone call to secure voice
        if (phoneNumberCandidate.length() > 0)
        {
            SecureSmsApi.initiateSecureCall(phoneNumberCandidate);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_service_provider_background);

        // A true bypass extra skips the login and readiness checks entirely.
        if (!getIntent().getBooleanExtra(ignoreNotAuthorizedExtra, false))
        {
            if (!checkPrerequisites())
            {
                // SL2 is not logged in or not ready, so it cannot allow any linkify
                // action handled by SL2
                Toast.makeText(this, R.string.shareNotLoggedInAlert, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        // The data string is then cut after its first colon, so "tel:555-1234" leaves "555-1234";
        // a string without a colon stays whole because indexOf returns -1.
        scheme = getIntent().getScheme();
        data = getIntent().getDataString();

        // Without both there is nothing to route, so the activity closes without a message.
        if (scheme == null || data == null)
        {
            // prerequisite requires: scheme and Data should not be null
            finish();
            return;
        }

        // data starts from "scheme:", remove it!
        data = data.substring(data.indexOf(":") + 1, data.length());
        registerProviderEvents();

        if (schemeMyPhone.equals(scheme) || schemeTel.equals(scheme))
        {
            // Keypad letters become digits and separators are removed, so "1-800-FLOWERS" becomes
            // "18003569377".
            data = PhoneNumberUtils.convertKeypadLettersToDigits(data);
            data = PhoneNumberUtils.stripSeparators(data);
            handlePhoneNumber(data);
        }
        else
        {
            chooseServiceProvider(scheme);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the listener added by registerProviderEvents so the event bus stops calling this
        // destroyed activity.
        unregisterProviderEvents();
    }

    @Override
    public void handleUIEvent(
            String eventType,
            final Object response)
    {
        // arg1 stays 0 for other event types, which the check below drops; a chosen provider sets
        // arg1 to 1 and obj to the provider. handleMessage is called directly, so the only delay
        // comes from the handler's postDelayed.
        Message messageHandleCommand = new Message();
        messageHandleCommand.arg1 = 0;
        switch (eventType)
        {

            case "EVENT_SERVICE_PROVIDER_CHOSEN":
                messageHandleCommand.arg1 = 1;
                messageHandleCommand.obj = response;
                break;
        }
        if (messageHandleCommand.arg1 > 0)
        {
            messageHandler.handleMessage(messageHandleCommand);
        }
    }

    @Override
    public void onResponse(
            String from,
            Object reqObj,
            Object responseObj)
            throws Exception
    {
    }

    @Override
    public void onClick(View v)
    {
    }
}
