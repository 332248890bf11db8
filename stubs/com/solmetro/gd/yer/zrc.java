// Stand-in for the container SDK internal class com.solmetro.gd.yer.zrc (not served by any registry).
package com.solmetro.gd.yer;

public class zrc {
    private static final zrc INSTANCE = new zrc();
    public static zrc lqb() { return INSTANCE; }
    public void zxx() { }
}
