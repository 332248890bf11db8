// Stand-in for the container SDK internal class com.solmetro.gd.yadoq.ssc (not served by any registry).
package com.solmetro.gd.yadoq;

public class ssc {
}
