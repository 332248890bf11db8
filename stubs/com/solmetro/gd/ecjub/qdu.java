// Stand-in for the container SDK internal class com.solmetro.gd.ecjub.qdu (not served by any registry).
package com.solmetro.gd.ecjub;

public class qdu {
}
