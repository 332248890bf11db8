// Stand-in for the container SDK internal class com.solmetro.gd.xjfgu.ssc (not served by any registry).
package com.solmetro.gd.xjfgu;

public class ssc {
}
