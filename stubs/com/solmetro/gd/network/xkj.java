// Stand-in for the container SDK internal class com.solmetro.gd.network.xkj (not served by any registry).
package com.solmetro.gd.network;

public class xkj extends umo {
}
