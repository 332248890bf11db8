// Stand-in for the container SDK internal class com.solmetro.gd.network.qdu (not served by any registry).
package com.solmetro.gd.network;

public class qdu extends com.solmetro.gd.ecjub.qdu {
}
