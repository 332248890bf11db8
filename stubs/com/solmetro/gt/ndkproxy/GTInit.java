// Stand-in for the SDK internal class com.solmetro.gt.ndkproxy.GTInit (not in the first commit).
package com.solmetro.gt.ndkproxy;

public class GTInit {
    public static void init() { }
}
