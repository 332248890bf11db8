/*
 * Delivers one manager state change to one listener later. The task captures both, and when run it
 * calls onStateChanged only if the listener is still registered with the IccController's manager.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gd.iccprotocol.IccManagerState;
import com.solmetro.gd.iccprotocol.IccManagerStateListener;
import com.solmetro.gt.ndkproxy.util.GTLog;

final class IccManagerStateUpdateTask implements Runnable {

	IccManagerStateUpdateTask( final IccManagerStateListener listener, final IccManagerState 	state ) {
		
		this.state    = state;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		
		GTLog.logTagged( 16, "IccManagerStateUpdateTask", "run() IN\n" );
		
		// Registration is checked at run time, not at construction, so a listener unregistered
		// after the task was queued receives nothing.
		if ( IccController.getManager().isRegistered( listener ) ) {
			listener.onStateChanged( state );
		}
		
		GTLog.logTagged( 16, "IccManagerStateUpdateTask", "run() OUT\n" );
	}

	IccManagerStateListener       listener;
	IccManagerState state;    
}
