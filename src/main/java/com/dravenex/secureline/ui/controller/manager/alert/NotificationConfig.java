/*
 * Mutable description of one notification action: resource ids for title, icon and color, a
 * number, a progress value, and a visibility flag that starts true. It also holds a broadcast
 * PendingIntent to NotificationBroadcastReceiver, built from a call id and an operation name.
 */
package com.dravenex.secureline.ui.controller.manager.alert;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.intents.PendingIntentFactory;

import com.dravenex.secureline.ui.controller.manager.receivers.NotificationBroadcastReceiver;

public class NotificationConfig {

    /**
     * The resource annotations are lint hints on the fields only; the setters take plain ints.
     */
    @StringRes
    private int title;
    @DrawableRes
    private int icon;
    @ColorRes
    private int color;
    private PendingIntent contentIntent;
    private int number;
    private boolean visible = true;
    private int progress;

    /**
     * Synchronized on this object; the operation name goes into the extras as given.
     */
    public synchronized void buildContentIntent(Context context, int id, String name) {

        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CALL_ID_EXTRA", id);
        bundle.putString("OPERATION_EXTRA", name);
        intent.putExtras(bundle);

        // The request code is System.nanoTime masked to the low 28 bits, a non-negative int.
        // Configs built one after another usually get different codes and so separate
        // PendingIntents. Matching ignores extras, so an equal code would let FLAG_UPDATE_CURRENT
        // overwrite one action's extras with another's.
        this.contentIntent = PendingIntentFactory.getBroadcast(context, (int) (System.nanoTime() & 0xfffffffl), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public int getNumber() {
        return number;
    }

    public int getIcon() {
        return icon;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }


    public int getProgress() { return progress; }

    public int getTitle() { return title; }

    public int getColor() { return color; }

    public boolean isVisible() {
        return visible;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTitle(int title) { this.title = title; }

    public void setColor(int color) { this.color = color; }
}
