/*
 * Takes connectivity results and, instead of notifying inline, posts a NotifyReachTask to the
 * GDRuntime executor, which passes reachable, host and port to ReachCallbackManager.
 */
package com.solmetro.gd.reach;

import com.solmetro.gd.connectivity.ConnectivityResultListener;

class ReachExecutorCallback implements ConnectivityResultListener {
    final ReachController owner;

    ReachExecutorCallback(final ReachController owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(final boolean reachable,
                         final String destination, final String host,
                         final String port) {

        com.solmetro.gd.runtime.GDRuntime.getInstance().getExecutor()
                .execute(new NotifyReachTask(owner, reachable, destination, host, port));

    }
}
