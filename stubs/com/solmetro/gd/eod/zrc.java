// Stand-in for the container SDK internal class com.solmetro.gd.eod.zrc (not served by any registry).
package com.solmetro.gd.eod;

public class zrc {
    public boolean hul() { return false; }
    public void dmjhw() { }
}
