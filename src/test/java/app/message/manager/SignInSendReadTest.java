package app.message.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.request.AuthenticateRequest;
import app.chat.request.ListMessagesRequest;
import app.chat.request.SendMessageRequest;
import app.common.util.AppPreferences;
import app.messages.response.MessageListResponseHandler;
import backend.Backend;
import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.SecureLineApi;
import com.dravenex.sl2_bb.StartedApp;

/** Signs in against the local backend, sends a message to a second member and reads it as that member. */
@RunWith(RobolectricTestRunner.class)
public class SignInSendReadTest {
    private Backend backend;
    private String prefix;

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The request TaskDispatcher.loginWithDetails hands to SecureLineApi once the container token is in. */
    private void signIn(Context context, String email) {
        AuthenticateRequest request = new AuthenticateRequest();
        request.setEmail(email);
        request.setGdAuthToken("container-token");
        request.setAction(prefix);
        request.setDomainUrl(prefix);
        request.setVerificationToken("policy-token");
        request.updateVerificationHash();
        SecureLineApi.getInstance().login(context, request);
        assertTrue(AppPreferences.isUserLoggedIn(context));
    }

    @Test
    public void messageSentBySignedInMemberIsReadByTheOther() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        backend = new Backend().start(0);
        long bob = backend.addMember("bob@example.com", "Bob", "Ray");
        prefix = StartedApp.signedInAt(backend);
        assertTrue(AppPreferences.isUserLoggedIn(context));
        long conversationId = StartedApp.createdConversation(prefix, bob);
        SendMessageRequest send = new SendMessageRequest();
        send.setConversationId(conversationId);
        send.setTrackingId("1");
        send.setBody("Hello Bob");
        ManagerHub.getInstance().getPolicyManager().sendMessage(context, send);

        // Bob signs in on the same device
        signIn(context, "bob@example.com");
        ListMessagesRequest list = new ListMessagesRequest();
        list.setConversationId(conversationId);
        list.setAuthenticationToken(AppPreferences.getToken(context));
        list.setAction(prefix);
        MessageListResponseHandler reply = MessageService.getInstance().listMessages(list);
        assertEquals(1, reply.getMessages().getItems().size());
        assertEquals("Hello Bob", reply.getMessages().getItems().get(0).getBody());
    }
}
