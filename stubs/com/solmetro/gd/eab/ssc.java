// Stand-in for the container SDK internal class com.solmetro.gd.eab.ssc (not served by any registry).
package com.solmetro.gd.eab;

public class ssc extends zrc {
}
