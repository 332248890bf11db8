// Stand-in for the container SDK internal class com.solmetro.gd.sypbd.ssc (not served by any registry).
package com.solmetro.gd.sypbd;

public class ssc {
}
