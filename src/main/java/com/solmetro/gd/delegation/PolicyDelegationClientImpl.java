/*
 * Relays policy updates, sub-container prompts and device events to the InterDeviceIccManager
 * singleton fetched at construction, and passes container and device listeners on to it. Beyond
 * the listener guards, nothing is queued or checked here: every call goes straight to the manager
 * on the caller's thread.
 */
package com.solmetro.gd.delegation;

import com.solmetro.gd.services.ContainerListener;
import com.solmetro.gd.services.DeviceListener;
import com.solmetro.gd.services.ListenerAlreadySetException;
import com.solmetro.gd.services.PolicyDelegationClient;
import com.solmetro.gt.interdevice_icc.InterDeviceIccManager;
import com.solmetro.gt.interdevice_icc.event.DeviceEvent;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class PolicyDelegationClientImpl implements PolicyDelegationClient {
	private InterDeviceIccManager deviceManager;
	ContainerListener containerListener;
	DeviceListener deviceListener;

	public PolicyDelegationClientImpl() {
		deviceManager = InterDeviceIccManager.getInstance();
	}
	
	public void sendUpdatePolicy(String deviceName, String json) {
		GTLog.logTagged( 16, "xkj", "sendUpdatePolicy to specific device" + "\n" );
		deviceManager.sendUpdatePolicy(deviceName, json);
		
	}
	
	/**
	 * Refuses a second non-null listener, while a null argument leaves the slot open for a later
	 * call. The field is set before the manager is told. setDeviceListener follows the same rule.
	 */
	public void setContainerListener(ContainerListener listener) throws ListenerAlreadySetException{
		if (this.containerListener != null) {
			throw new ListenerAlreadySetException();
		}
		this.containerListener = listener;
		deviceManager.setContainerListener(listener);
	}
	
	public void setDeviceListener(DeviceListener listener) throws ListenerAlreadySetException{
		if (this.deviceListener != null) {
			throw new ListenerAlreadySetException();
		}
		this.deviceListener = listener;
		deviceManager.setDeviceListener(listener);
	}
	
	/**
	 * Both values are logged and then handed to the manager unchanged.
	 */
	public void promptUserStartSubContainerAuth(String appName,
			String PromptString) {
		
		GTLog.logTagged( 16, "xkj", "promptUserStartSubContainerAuth appName ()=" + appName + "PromptMessage = "+PromptString
					 +"\n" );
		deviceManager.promptUserStartSubContainerAuth(appName, PromptString);
	}
	
	public void onContainerAuthorized() {
		
		GTLog.logTagged( 16, "xkj", "onContainerAuthorized ()" + "\n" );
		deviceManager.onContainerAuthorized();
	}
	/**
	 * Forwards the event as it is; this class keeps no device state of its own.
	 */
	@Override
	public void onDeviceEvent(String deviceId, DeviceEvent deviceEvent) {
		deviceManager.onDeviceEvent(deviceId, deviceEvent);
	}
}
