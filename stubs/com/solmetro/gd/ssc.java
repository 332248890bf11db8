// Stand-in for the container SDK internal class com.solmetro.gd.ssc (not served by any registry).
package com.solmetro.gd;

public class ssc {
}
