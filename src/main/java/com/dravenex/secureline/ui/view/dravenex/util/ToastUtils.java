/*
 * Shows toasts through one Toast object built from the application context. The first call creates
 * it, and later calls reset its text and duration and show it again. The delayed variant posts to
 * the main looper before showing.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.dravenex.sl2_bb.CTAppExtension;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToastUtils {
    private static Toast currentToast;

    @UiThread
    public static void showToast(@StringRes final int resId, int duration) {
        showText(CTAppExtension.getAppContext().getResources().getText(resId), duration);
    }

    @UiThread
    public static void showToastDelayed(@StringRes final int resId, int duration, int delayMilliSec) {
        // The resource text is resolved only when the runnable runs, delayMilliSec after the call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showText(CTAppExtension.getAppContext().getResources().getText(resId), duration);
            }
        }, delayMilliSec);
    }

    @UiThread
    public static void showText(CharSequence text, int duration) {
        if (currentToast != null) {
            currentToast.setText(text);
            currentToast.setDuration(duration);
            currentToast.show();
        } else {
            currentToast = Toast.makeText(CTAppExtension.getAppContext(), text, duration);
            currentToast.show();
        }
    }

    /**
     * Kept in source only; it has no members and is not written to class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnly {

    }
}
