/*
 * Turns an ACTION_VIEW Intent that carries a data string into a ServiceResolution. resolve wraps
 * the data string in a map under url and asks ScheduleDependencies for a service Match on that
 * url. It then looks up providers for the matched service through GDAndroid and queries activities
 * for the same Intent through TargetUtils. Service targets are gathered only when a Match has
 * service details, while activity targets are gathered for every Intent that passes the
 * ACTION_VIEW check. create sets the intent and context that resolve reads.
 */
package com.solmetro.gd.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceDetail;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.provider.ServiceProviderManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceResolver {

    private Intent intent;
    private Context context;
    private ServiceProviderManager serviceManager;

    protected ServiceResolver() {

    }

    public static ServiceResolver create(Intent requestIntent, ServiceProviderManager serviceManager, Context context) {
        ServiceResolver serviceResolver = new ServiceResolver();
        serviceResolver.intent = requestIntent;
        serviceResolver.context = context;
        serviceResolver.serviceManager = serviceManager;
        return serviceResolver;
    }

    /**
     * Returns null when the Intent is null, is not ACTION_VIEW or has no data string; otherwise it
     * builds a resolution, with empty service targets when no Match, detail or provider list is
     * found.
     */
    public ServiceResolution resolve() {

        ServiceResolution serviceResolution = null;
        ServiceResolution.ResolvedData resolver = resolve(intent);
        if (resolver != null) {
            ServiceResolution.Builder builder = new ServiceResolution.Builder();
            builder.withResolver(resolver);
            // A null Match leaves the match field unset, and build then supplies an empty service
            // target list.
            ServiceResolution.Match serviceMatch = match(resolver);
            if (serviceMatch != null) {
                List<ServiceResolution.ServiceTarget> serviceTargets;
                GDServiceDetail serviceDetail = serviceMatch.serviceDetail;
                if (serviceDetail != null) {
                    String identifier = serviceDetail.getIdentifier();
                    String version = serviceDetail.getVersion();
                    GDServiceType serviceType = serviceDetail.getServiceType();
                    List<GDServiceProvider> providers = GDAndroid.getInstance()
                            .getServiceProvidersFor(identifier, version, serviceType);
                    if (providers != null) {
                        serviceTargets = new ArrayList<ServiceResolution.ServiceTarget>();
                        // The first provider named in fallbackIds is the only target; otherwise all providers are
                        boolean found = false;
                        String[] fallbackIds = serviceMatch.fallbackIds;
                        if (fallbackIds != null) {
                            // For example, with fallbackIds {"b","a"} and providers identified as
                            // a, b and c, b is tried first and matches, only b's address is added,
                            // and the labelled break ends both loops; with {"x"} nothing matches,
                            // so all three addresses are added below.
                            search:
                            for (String id : fallbackIds) {
                                for (GDServiceProvider provider : providers) {
                                    // id sits on the left of equals, so a provider with a null
                                    // identifier simply fails to match.
                                    if (id.equals(provider.getIdentifier())) {
                                        serviceTargets.add(new ServiceResolution.ServiceTarget(serviceMatch, provider.getAddress()));
                                        found = true;
                                        break search;
                                    }
                                }
                            }
                        }
                        if (!found) {
                            for (GDServiceProvider provider : providers) {
                                serviceTargets.add(new ServiceResolution.ServiceTarget(serviceMatch, provider.getAddress()));
                            }
                        }
                    } else {
                        serviceTargets = Collections.emptyList();
                    }
                } else {
                    serviceTargets = Collections.emptyList();
                }
                builder.withServiceTargets(serviceTargets);
                builder.withMatch(serviceMatch);
            }
            // Activity targets are queried for the original Intent whether or not a service Match
            // exists.
            List<ResolveInfo> list = TargetUtils.queryActivities(intent, context);
            List<ServiceResolution.ActivityTarget> targetActivities = new ArrayList<ServiceResolution.ActivityTarget>(list.size());
            for (ResolveInfo resolveInfo : list) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                targetActivities.add(new ServiceResolution.ActivityTarget(activityInfo.packageName, activityInfo.name));
            }
            builder.withActivityTargets(targetActivities);
            builder.withIntentHolder(new ServiceResolution.IntentHolder(intent));
            serviceResolution = builder.build();
        }

        return serviceResolution;
    }

    private ServiceResolution.ResolvedData resolve(Intent intent) {
        ServiceResolution.ResolvedData resolverData = null;
        // All three checks must pass; any other action or a missing data string yields null, which
        // makes the public resolve return null.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("url", intent.getDataString());
            resolverData = new ServiceResolution.ResolvedData(map, null);
        }
        return resolverData;
    }

    private ServiceResolution.Match match(ServiceResolution.ResolvedData resolver) {
        ServiceResolution.Match serviceMatch = null;
        if (resolver != null) {
            Object data = resolver.data;
            // A String is matched directly, and a Map is matched by its url entry, which is how
            // resolve(Intent) packs the data; anything else, or a url that is not a String, gives
            // null.
            if (data instanceof String) {
                serviceMatch = ScheduleDependencies.getInstance().findMatch((String) resolver.data);
            } else if (data instanceof Map) {
                Object url = ((Map) data).get("url");
                if (url instanceof String) {
                    serviceMatch = ScheduleDependencies.getInstance().findMatch((String) url);
                }
            }
        }
        return serviceMatch;
    }


}
