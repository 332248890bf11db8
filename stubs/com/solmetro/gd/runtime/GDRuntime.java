// Stands in for the container SDK's internal container runtime and its executor.
package com.solmetro.gd.runtime;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GDRuntime {
    private static final GDRuntime instance = new GDRuntime();
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static GDRuntime getInstance() {
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}
