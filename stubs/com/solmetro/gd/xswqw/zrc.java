// Stand-in for the container SDK internal class com.solmetro.gd.xswqw.zrc (not served by any registry).
package com.solmetro.gd.xswqw;

import java.util.ArrayList;
import java.util.List;

public class zrc extends ssc {
    private final List<bki> requests = new ArrayList<>();
    @Override public synchronized void zxx(bki request) { requests.add(request); }
}
