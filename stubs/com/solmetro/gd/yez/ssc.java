// Stand-in for the container SDK internal class com.solmetro.gd.yez.ssc (not served by any registry).
package com.solmetro.gd.yez;

public class ssc {
}
