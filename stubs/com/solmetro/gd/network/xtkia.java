// Stand-in for the container SDK internal class com.solmetro.gd.network.xtkia (not served by any registry).
package com.solmetro.gd.network;

public class xtkia {
}
