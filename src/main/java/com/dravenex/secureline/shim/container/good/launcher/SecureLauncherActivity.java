/*
 * An activity that registers itself with the shared object from SecureStateFactory when created.
 * Its static methods read or update flags on that same object.
 */
package com.dravenex.secureline.shim.container.good.launcher;

import android.app.Activity;
import android.os.Bundle;

import app.intents.SecureStateFactory;

public class SecureLauncherActivity extends Activity {

    /**
     * Reports the factory object's isLockActive() flag.
     */
    public static boolean isBootstrapped() {
        return SecureStateFactory.getInstance().isLockActive();
    }

    /**
     * Reports the factory object's isFirstRun() flag.
     */
    public static boolean isAuthorized() {
        return SecureStateFactory.getInstance().isFirstRun();
    }

    public static boolean isAppLocked() {
        return SecureStateFactory.getInstance().isAppLocked();
    }

    public static void markFirstRunDone() {
        SecureStateFactory.getInstance().markFirstRunDone();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Attached after super.onCreate, so the state object receives an activity that has already
        // been through framework creation.
        SecureStateFactory.getInstance().attachActivity(this);

    }
}
