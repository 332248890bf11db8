// Stand-in for the container SDK internal class com.solmetro.gd.yer.udj (not served by any registry).
package com.solmetro.gd.yer;

public class udj {
}
