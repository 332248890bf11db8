/*
 * Parcelable value object carrying a provider's bitmap image, title, description and token so it
 * can travel inside intents or bundles. The public constructor sets only image and title;
 * description and token get values only when an instance is rebuilt from a parcel.
 */
package com.dravenex.secureline.shim.android.service;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class SecureServiceProvider implements Parcelable
{
    String description;
    Bitmap image;
    String title;
    String token;

    public SecureServiceProvider(Bitmap image, String title)
    {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage()
    {
        return image;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Fields are written in the same order the Parcel constructor reads them; changing one order
     * without the other would put strings into the wrong fields.
     */
    @Override
    public void writeToParcel(
            Parcel out,
            int flags)
    {
        out.writeParcelable(image, flags);
        out.writeString(title);
        out.writeString(description);
        out.writeString(token);
    }

    /**
     * Required by Parcelable to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<SecureServiceProvider> CREATOR = new Creator<SecureServiceProvider>()
    {
        @Override
        public SecureServiceProvider createFromParcel(Parcel in)
        {
            return new SecureServiceProvider(in);
        }

        @Override
        public SecureServiceProvider[] newArray(int size)
        {
            return new SecureServiceProvider[size];
        }
    };

    protected SecureServiceProvider(Parcel in)
    {
        image = in.readParcelable(Bitmap.class.getClassLoader());
        title = in.readString();
        description = in.readString();
        token = in.readString();
    }
}
