// Stands in for the container SDK's internal search for other container apps offering the device ID (the container knows of none here).
package com.solmetro.gd.provider;

import java.util.ArrayList;
import java.util.List;

public class ProviderSearcher {

    public List<ProviderInfo> findProviders() {
        return new ArrayList<>();
    }
}
