// Stand-in for the container SDK internal class com.solmetro.gd.eebo.zrc (not served by any registry).
package com.solmetro.gd.eebo;

public class zrc {
    private static final zrc INSTANCE = new zrc();
    public static zrc awx() { return INSTANCE; }
    public boolean hul() { return true; }
}
