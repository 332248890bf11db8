/*
 * Runnable that calls GTInit.init() each time it runs, logging entry and exit at priority 16
 * around the call.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gt.ndkproxy.GTInit;
import com.solmetro.gt.ndkproxy.util.GTLog;

final class GTInitTask implements Runnable {

	@Override
	public void run() {
		
		GTLog.logTagged( 16, "GTInitTask", "run() IN\n" );
		
		GTInit.init();
		
		GTLog.logTagged( 16, "GTInitTask", "run() OUT\n" );
	}

}
