// Stand-in for the container SDK internal annotation com.solmetro.gd.utils.UsedByNative (not served by any registry).
package com.solmetro.gd.utils;

public @interface UsedByNative {
}
