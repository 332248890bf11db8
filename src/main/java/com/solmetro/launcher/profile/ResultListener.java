package com.solmetro.launcher.profile;

/** Told when a requested profile becomes available. */
public interface ResultListener {
    void dispatchResult(CachedProfile profile);
}
