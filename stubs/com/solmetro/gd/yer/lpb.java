// Stand-in for the container SDK internal class com.solmetro.gd.yer.lpb (not served by any registry).
package com.solmetro.gd.yer;

public class lpb {
}
