/*
 * Static helpers that post named config-update and policy-update events on EventBus.
 */
package com.solmetro.launcher;

import com.solmetro.launcher.util.EventBus;

public class LauncherEvents {
	
	public static void notifyConfigUpdate() {
		EventBus.post(new EventBus.Event("gd_config_update"));
	}
	
	public static void notifyPolicyUpdate() {
			EventBus.post(new EventBus.Event("gd_policy_update"));
	}
	
}
