// Stand-in for the container SDK internal class com.solmetro.gd.utils.vtmai (not served by any registry).
package com.solmetro.gd.utils;

public class vtmai {
    public static Boolean nlu() { return Boolean.TRUE; }
}
