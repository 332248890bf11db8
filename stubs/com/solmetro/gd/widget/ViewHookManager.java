// Stands in for the container SDK's view hooks; input connections are handed on unchanged.
package com.solmetro.gd.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputConnection;

public class ViewHookManager {
    private static final ViewHookManager INSTANCE = new ViewHookManager();

    public static ViewHookManager getInstance() {
        return INSTANCE;
    }

    public void registerView(View view) {
    }

    public InputConnection wrapInputConnection(InputConnection connection, Context context) {
        return connection;
    }
}
