package app.observer;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.listener.SyncCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationEventNotifierTest {

    @Test
    public void deliversRemovedConversationThroughSyncCallback() {
        List<String> got = new ArrayList<>();
        SyncCallback listener = (SyncCallback) Proxy.newProxyInstance(SyncCallback.class.getClassLoader(),
                new Class<?>[] {SyncCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                    got.add(method.getName() + ":" + args[0]);
                    return null;
                });
        ConversationEventNotifier hub = ConversationEventNotifier.getInstance();
        hub.onSuccess(listener);

        hub.onEvent(ConversationEventNotifier.REMOVED_EVENT, null, null, 42L);
        hub.onFailure(listener);
        hub.onEvent(ConversationEventNotifier.REMOVED_EVENT, null, null, 43L);

        assertEquals(List.of("onConversationRemoved:42"), got);
    }

    @Test
    public void listenerLeavingInItsCallbackDoesNotCostTheNextOneTheEvent() {
        List<String> got = new ArrayList<>();
        ConversationEventNotifier hub = ConversationEventNotifier.getInstance();
        InvocationHandler leaves = (proxy, method, args) -> {
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            hub.onFailure(proxy);
            got.add(method.getName() + ":" + args[0]);
            return null;
        };
        hub.onSuccess(Proxy.newProxyInstance(SyncCallback.class.getClassLoader(), new Class<?>[] {SyncCallback.class}, leaves));
        hub.onSuccess(Proxy.newProxyInstance(SyncCallback.class.getClassLoader(), new Class<?>[] {SyncCallback.class}, leaves));

        hub.onEvent(ConversationEventNotifier.REMOVED_EVENT, null, null, 42L);

        assertEquals(List.of("onConversationRemoved:42", "onConversationRemoved:42"), got);
    }
}
