// Stand-in for the container SDK internal class com.solmetro.gd.sysnw.ssc (not served by any registry).
package com.solmetro.gd.sysnw;

public class ssc {
}
