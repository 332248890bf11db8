/*
 * Hook called with data after a successful server upload.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.model.MarkerMap;

public interface PolicyInterceptor {
    void intercept(MarkerMap markerMap);
}
