package com.solmetro.launcher.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's own topic bus. Handlers registered under a topic receive the value posted to it
 * (an Event, or a Boolean state) on the main thread.
 */
public class EventBus {

    public interface EventHandler<T> {
        void onEvent(T event);
    }

    public static class Event {
        private final String name;

        public Event(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static final class Subscription {
        final EventHandler handler;
        final Class<?> type;
        final String topic;

        Subscription(EventHandler handler, Class<?> type, String topic) {
            this.handler = handler;
            this.type = type;
            this.topic = topic;
        }
    }

    private static final List<Subscription> subscriptions = new ArrayList<>();
    private static Handler mainHandler;

    public static <T> void register(EventHandler<T> handler, Class<T> type, String topic) {
        synchronized (subscriptions) {
            subscriptions.add(new Subscription(handler, type, topic));
        }
    }

    public static <T> void subscribe(EventHandler<T> handler, Class<T> type, String topic) {
        register(handler, type, topic);
    }

    /** Removes the handler from every topic. */
    public static void unsubscribe(EventHandler<?> handler) {
        synchronized (subscriptions) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).handler == handler) subscriptions.remove(i);
            }
        }
    }

    public static void post(Event event) {
        post(event, event.getName());
    }

    public static void post(final Object value, final String topic) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            synchronized (EventBus.class) {
                if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(value, topic);
                }
            });
        } else {
            deliver(value, topic);
        }
    }

    public static void postFlag(boolean flag, String topic) {
        post(flag, topic);
    }

    public static void publish(boolean flag, String topic) {
        post(flag, topic);
    }

    public static void publishState(boolean flag, String topic) {
        post(flag, topic);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Object value, String topic) {
        List<Subscription> targets = new ArrayList<>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.topic.equals(topic) && s.type.isInstance(value)) targets.add(s);
            }
        }
        for (Subscription s : targets) {
            s.handler.onEvent(value);
        }
    }
}
