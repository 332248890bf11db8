// Stand-in for the container SDK internal enum com.solmetro.gd.iccprotocol.IccManagerState (not served by any registry).
package com.solmetro.gd.iccprotocol;

public enum IccManagerState {
}
