// Stand-in for the container SDK internal class com.solmetro.gd.ecjub.pltut (not served by any registry).
package com.solmetro.gd.ecjub;

public class pltut {
}
