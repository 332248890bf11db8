/*
 * Offers TCP and UDP as selectable transports and maps them onto a SIP account's own transport
 * setting, which it looks up by account id through the VoiceManager singleton. Unlike the settings
 * enums, it keeps no stored copy of its own. loadForAccount reads the account's current transport,
 * and saveForAccount writes a new one back onto the account.
 */
package com.dravenex.enums;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import app.voice.VoiceManager;
import app.calls.sip.SipAccount;

import com.dravenex.interfaces.SelectableEnumItem;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Collections;

public enum SelectProtocol implements SelectableEnumItem {
    TCP(R.string.protocolTCP),
    UDP(R.string.protocolUDP);

    private final @StringRes
    int labelRes;

    SelectProtocol(@StringRes int labelRes) {
        this.labelRes = labelRes;
    }

    public static ArrayList<SelectableEnumItem> getSelectableItems() {
        ArrayList<SelectableEnumItem> values = new ArrayList<>(SelectProtocol.values().length);
        Collections.addAll(values, SelectProtocol.values());
        return values;
    }

    public static SelectProtocol loadForAccount(Context context, long accountId) {
        SipAccount account = VoiceManager.getInstance().getCallAccount(accountId);

        // Matches by name, so the account's transport constant must be spelled exactly TCP or UDP;
        // any other name makes valueOf throw IllegalArgumentException.
        return SelectProtocol.valueOf(account.getTransport().name());
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(labelRes);
    }

    @Override
    public String getDisplayName() {
        return toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void saveForAccount(Context context, long accountId) {
        SipAccount account = VoiceManager.getInstance().getCallAccount(accountId);

        // Tests names without regard to case; every constant other than TCP, which here is only
        // UDP, falls to the UDP branch.
        if (this.name().equalsIgnoreCase(TCP.name()))
            account.setTransport(SipAccount.Transport.TCP);
        else account.setTransport(SipAccount.Transport.UDP);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<SelectProtocol> CREATOR = new Parcelable.Creator<SelectProtocol>() {
        @Override
        public SelectProtocol createFromParcel(Parcel in) {
            // Reads the ordinal written by writeToParcel; for example 1 gives UDP.
            return SelectProtocol.values()[in.readInt()];
        }

        @Override
        public SelectProtocol[] newArray(int size) {
            return new SelectProtocol[size];
        }
    };
}
