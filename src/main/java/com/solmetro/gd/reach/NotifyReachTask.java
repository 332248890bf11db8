package com.solmetro.gd.reach;

class NotifyReachTask implements Runnable {
    final boolean reachable;
    final String destination;
    final String host;
    final String port;

    /**
     * The destination is kept, but only reachable, host and port are passed on to
     * ReachCallbackManager.
     */
    NotifyReachTask(final ReachController owner,
                    final boolean reachable, final String destination,
                    final String host, final String port) {
        this.reachable = reachable;
        this.destination = destination;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        com.solmetro.gd.callback.ReachCallbackManager.getInstance().notifyReachResult(this.reachable, this.host, this.port);
    }
}
