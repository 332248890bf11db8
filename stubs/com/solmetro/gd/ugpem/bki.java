// Stand-in for the container SDK internal class com.solmetro.gd.ugpem.bki (not served by any registry).
package com.solmetro.gd.ugpem;

import com.solmetro.gd.GDAndroid;

public class bki {
    public static boolean zxx() { return GDAndroid.getInstance().isAuthorized(); }
    public static boolean nlu(String s) { return s == null || s.trim().isEmpty(); }
}
