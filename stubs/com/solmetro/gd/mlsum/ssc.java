// Stand-in for the container SDK internal class com.solmetro.gd.mlsum.ssc (not served by any registry).
package com.solmetro.gd.mlsum;

public class ssc {
    public boolean rxu() { return true; }
}
