// Stand-in for the container SDK internal class com.solmetro.gd.network.bki (not served by any registry).
package com.solmetro.gd.network;

public class bki {
}
