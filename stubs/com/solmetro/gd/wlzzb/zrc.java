// Stand-in for the container SDK internal class com.solmetro.gd.wlzzb.zrc (not served by any registry).
package com.solmetro.gd.wlzzb;

public class zrc {
}
