// Stand-in for the container SDK internal class com.solmetro.gd.dec.zrc (not served by any registry).
package com.solmetro.gd.dec;

public class zrc {
}
