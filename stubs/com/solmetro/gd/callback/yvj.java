// Stand-in for the container SDK internal class com.solmetro.gd.callback.yvj (not served by any registry).
package com.solmetro.gd.callback;

public class yvj extends com.solmetro.gd.zht.yvj {
}
