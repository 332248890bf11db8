// Stand-in for the container SDK internal class com.solmetro.gd.nfk.zrc (not served by any registry).
package com.solmetro.gd.nfk;

public class zrc {
}
