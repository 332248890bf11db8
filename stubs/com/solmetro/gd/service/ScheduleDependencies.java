// Stands in for the container SDK's internal table of URL patterns served by container services (the container lists none here).
package com.solmetro.gd.service;

class ScheduleDependencies {
    private static final ScheduleDependencies instance = new ScheduleDependencies();

    static ScheduleDependencies getInstance() {
        return instance;
    }

    ServiceResolution.Match findMatch(String url) {
        return null;
    }
}
