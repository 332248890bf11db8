// Stands in for the container SDK's internal native notification handler.
package com.solmetro.gd.ndkproxy.util;

public class NotifHandler {

    protected void init() {
    }
}
