// Stand-in for the container SDK internal class com.solmetro.gd.context.ApplicationContextHolder (not served by any registry).
package com.solmetro.gd.context;

import android.content.Context;
import com.solmetro.gd.GDAndroid;

public class ApplicationContextHolder {
    private static final ApplicationContextHolder INSTANCE = new ApplicationContextHolder();
    public static ApplicationContextHolder getInstance() { return INSTANCE; }
    public Context getContext() { return GDAndroid.getInstance().getContext(); }
}
