// Stand-in for the container SDK internal enum com.solmetro.gd.GDAppResultCode (not served by any registry).
package com.solmetro.gd;

public enum GDAppResultCode {
    GDErrorNone,
    GDErrorBlocked
}
