// Stand-in for the container SDK internal class com.solmetro.gd.ecjub.bki (not served by any registry).
package com.solmetro.gd.ecjub;

import com.solmetro.gd.network.udj;

public class bki extends com.solmetro.gd.network.bki {
    private final udj storage;
    public bki(udj storage) { this.storage = storage; }
}
