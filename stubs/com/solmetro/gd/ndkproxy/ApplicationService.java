// Stand-in for the container SDK internal class com.solmetro.gd.ndkproxy.ApplicationService (not served by any registry).
package com.solmetro.gd.ndkproxy;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import java.util.List;

public class ApplicationService {
    private static final ApplicationService INSTANCE = new ApplicationService();
    public static ApplicationService getInstance() { return INSTANCE; }
    public List<GDServiceProvider> getServiceProvidersForService(String serviceId, String version, GDServiceType type) { return GDAndroid.getInstance().getServiceProvidersFor(serviceId, version, type); }
}
