// Stand-in for the container SDK internal class com.solmetro.gd.zht.yvj (not served by any registry).
package com.solmetro.gd.zht;

public class yvj {
}
