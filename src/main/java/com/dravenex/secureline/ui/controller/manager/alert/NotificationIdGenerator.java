/*
 * Hands out increasing notification ids from one shared atomic counter, starting at 2, until
 * reset.
 */
package com.dravenex.secureline.ui.controller.manager.alert;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIdGenerator {

    private static final int INITIAL_ID = 2;
    private static volatile NotificationIdGenerator instance;

    private AtomicInteger idCounter;

    private NotificationIdGenerator() {

        this.idCounter = new AtomicInteger(INITIAL_ID);
    }

    public static NotificationIdGenerator getInstance() {
        if(instance == null) {
            synchronized (NotificationIdGenerator.class) {
                if(instance == null) {
                    instance = new NotificationIdGenerator();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the current value, then adds one, so concurrent callers get distinct ids.
     */
    public int nextId() {
        return idCounter.getAndIncrement();
    }

    /**
     * The next nextId returns 2 again; cancelAllNotifications calls this after clearing all
     * notifications.
     */
    public void reset() {
        idCounter.set(INITIAL_ID);
    }
}
