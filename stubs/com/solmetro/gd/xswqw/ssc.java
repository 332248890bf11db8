// Stand-in for the container SDK internal class com.solmetro.gd.xswqw.ssc (not served by any registry).
package com.solmetro.gd.xswqw;

public abstract class ssc {
    public abstract void zxx(bki request);
}
