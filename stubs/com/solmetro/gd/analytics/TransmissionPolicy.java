// Stands in for the container SDK's internal policy deciding when analytics may be sent.
package com.solmetro.gd.analytics;

import android.content.Context;

public abstract class TransmissionPolicy {
    protected final Context context;
    protected boolean suspended;

    public TransmissionPolicy(Context context) {
        this.context = context;
    }

    public abstract boolean canSendEvents();

    public abstract boolean canSendAppUsage();
}
