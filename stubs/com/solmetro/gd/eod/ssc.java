// Stand-in for the container SDK internal class com.solmetro.gd.eod.ssc (not served by any registry).
package com.solmetro.gd.eod;

public class ssc {
    private static zrc keyStore;
    public static synchronized void zxx(zrc store) { keyStore = store; }
    public static synchronized zrc zxx() { return keyStore; }
}
