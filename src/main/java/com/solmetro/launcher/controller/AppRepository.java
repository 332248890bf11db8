package com.solmetro.launcher.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.launcher.util.GdServiceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The container apps that offer the launch service, other than this one.
 */
public class AppRepository extends ListenableSource<AppInfo> {
    private final Context context;
    private List<AppInfo> apps;

    public AppRepository(Context context, AppSourceListener sourceListener) {
        this.context = context;
        sourceListener.attach(context, this);
    }

    private List<AppInfo> loadApps() {
        List<AppInfo> result = new ArrayList<>();
        for (GDServiceProvider provider : GDAndroid.getInstance().getServiceProvidersFor(
                "com.solmetro.gdservice.launch", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION)) {
            String packageName = GdServiceUtils.getBaseAddress(provider);
            if (packageName == null || packageName.equals(context.getPackageName())) {
                continue;
            }
            Bitmap icon = provider.getIcon();
            result.add(new AppInfo(packageName, provider.getName(),
                    icon == null ? null : new BitmapDrawable(context.getResources(), icon)));
        }
        return result;
    }

    @Override
    public synchronized Collection<AppInfo> fetchItems() {
        if (apps == null) {
            apps = loadApps();
        }
        return apps;
    }

    public void refresh() {
        List<AppInfo> loaded = loadApps();
        synchronized (this) {
            apps = loaded;
        }
        notifyListeners(loaded);
    }
}
