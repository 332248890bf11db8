package app.events;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    @Test
    public void deliversEventsToListenersOfThatNameOnly() {
        EventBus bus = EventBus.getInstance();
        List<String> got = new ArrayList<>();
        UiEventListener listener = (event, payLoad) -> got.add(event + ":" + payLoad);
        bus.addListeners(new String[] {EventBus.LOGIN_COMPLETE, EventBus.MESSAGE_SENT}, listener);

        bus.dispatchEvent(EventBus.LOGIN_COMPLETE, "a");
        bus.dispatchEvent(EventBus.LOGOUT_COMPLETE, "b");
        bus.removeListenerFromAll(listener);
        bus.dispatchEvent(EventBus.MESSAGE_SENT, "c");

        assertEquals(List.of(EventBus.LOGIN_COMPLETE + ":a"), got);
    }
}
