// Stand-in for the container SDK internal class com.solmetro.gd.eab.zrc (not served by any registry).
package com.solmetro.gd.eab;

public class zrc {
}
