// Stand-in for the container SDK internal interface com.solmetro.gd.iccprotocol.IccManagerStateListener (not served by any registry).
package com.solmetro.gd.iccprotocol;

public interface IccManagerStateListener {
    void onStateChanged(IccManagerState state);
}
