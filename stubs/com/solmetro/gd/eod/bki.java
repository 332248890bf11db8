// Stand-in for the container SDK internal class com.solmetro.gd.eod.bki (not served by any registry).
package com.solmetro.gd.eod;

public class bki extends zrc {
}
