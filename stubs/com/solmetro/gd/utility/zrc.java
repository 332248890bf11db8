// Stand-in for the container SDK internal class com.solmetro.gd.utility.zrc (not served by any registry).
package com.solmetro.gd.utility;

public class zrc {
}
