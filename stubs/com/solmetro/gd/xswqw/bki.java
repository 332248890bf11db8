// Stand-in for the container SDK internal class com.solmetro.gd.xswqw.bki (not served by any registry).
package com.solmetro.gd.xswqw;

public class bki {
}
