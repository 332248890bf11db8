// Stand-in for the SDK internal class com.solmetro.gt.ndkproxy.icc.IccActivity (not in the first commit).
package com.solmetro.gt.ndkproxy.icc;

public class IccActivity extends android.app.Activity {
}
