/*
 * A provider entry that adds the provider's service address to the base icon-and-name record, and
 * can be passed through a Parcel. Writing and reading both handle the base fields first and the
 * address last.
 */
package com.dravenex.secureline.shim.container.good.service;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravenex.secureline.shim.android.service.SecureServiceProvider;

public class SecureGDServiceProvider extends SecureServiceProvider {
    /**
     * Reads the base fields through super, then the address; this order must match writeToParcel
     * or the fields would be read out of place.
     */
    private SecureGDServiceProvider(Parcel pIn) {
        super(pIn);
        providerAddress = pIn.readString();
    }

    /**
     * The creator returns the base type but always builds this subclass, so the address survives
     * unparceling.
     */
    public final static Creator<SecureServiceProvider> CREATOR = new Parcelable.Creator<SecureServiceProvider>() {
        public SecureServiceProvider createFromParcel(Parcel pIn) {
            return new SecureGDServiceProvider(pIn);
        }

        public SecureServiceProvider[] newArray(int pSize) {
            return new SecureGDServiceProvider[pSize];
        }
    };

    public int describeContents() {
        return 0;
    }

    String providerAddress;
    /**
     * The address is the value later passed to sendRequest when this provider is chosen.
     */
    public SecureGDServiceProvider(Bitmap bitmap, String txt, String address) {
        super(bitmap, txt);
        providerAddress = address;
    }

    public final String getProviderAddress() {
        return providerAddress;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {

        super.writeToParcel(out,  flags);
        // Written after the base fields, matching the read order in the Parcel constructor.
        out.writeString(providerAddress);

    }

}
