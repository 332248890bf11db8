package com.solmetro.gd.reach;

class NotifyReachTask implements Runnable {
    final boolean enabled;
    final String label;
    final String host;
    final String port;

    /**
     * Arguments are stored by position: destination into label, password into host, and policyInfo
     * into port.
     */
    NotifyReachTask(final ReachController owner,
                    final boolean bool, final String destination,
                    final String password, final String policyInfo) {
        this.enabled = bool;
        this.label = destination;
        this.host = password;
        this.port = policyInfo;
    }

    @Override
    public void run() {
        com.solmetro.gd.callback.ReachCallbackManager.getInstance().notifyReachResult(this.enabled, this.host, this.port);
    }
}
