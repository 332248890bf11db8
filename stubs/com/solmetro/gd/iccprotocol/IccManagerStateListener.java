// Stand-in for the container SDK internal class com.solmetro.gd.iccprotocol.IccManagerStateListener (not served by any registry).
package com.solmetro.gd.iccprotocol;

public class IccManagerStateListener {
}
