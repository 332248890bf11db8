// Stand-in for the container SDK internal class com.solmetro.gd.ecjub.aif (not served by any registry).
package com.solmetro.gd.ecjub;

public class aif extends com.solmetro.gd.network.xtkia {
}
