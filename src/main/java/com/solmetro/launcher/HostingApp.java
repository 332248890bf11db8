/*
 * Process-wide entry point through which a hosting application gives the launcher its context,
 * authorization state, section policies, listeners and ready callback. initialize must be called
 * first: getContext, setAuthorized and setSectionPolicies throw HostingAppNotInitializedException
 * while the context is null. State changes are broadcast rather than returned: authorization and
 * visibility go through EventBus.publishState, and policy changes go through LauncherEvents.
 * notifyReady delivers the ready callback on the main thread.
 */
package com.solmetro.launcher;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.launcher.bissecurity.AnalyticsStatusProvider;
import com.solmetro.launcher.model.PresenceInfoFactory;
import com.solmetro.launcher.policy.EntitlementManager;
import com.solmetro.launcher.policy.PolicyManager;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.services.ServiceCallbackHandler;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.Logger;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class HostingApp {

	/**
	 * UI contract handed out by getUi, which returns the ServiceCallbackHandler instance as this
	 * type.
	 */
	public interface HostingAppUi {
		public interface UiListener {
			public void onEvent(String message, int type);
			public void onClose();
		}
		public interface ItemListener {
			public void onClick();
			public void onItemUpdate(String tag, Drawable drawable);
		}
		
		public void setTitle(String title);
		public void setSubtitle(String subtitle);
		public void setItemListener(ItemListener itemListener);
		public void setUiListener(UiListener uiListener);
	}
	
	private static AtomicReference<HostingApp> instance = new AtomicReference<HostingApp>();
	private ReadyCallback readyCallback = null; 
	private Context context = null;
	private Map<String, Boolean> sectionPolicies = null;
	private int launcherMode = 101;
	/**
	 * Starts false; only setAuthorized changes it, and only on a real transition.
	 */
	private AtomicReference<Boolean> authorized = new AtomicReference<Boolean>(Boolean.FALSE);

	private GDServiceListener serviceListener;
	private GDServiceClientListener clientServiceListener = null;
	/**
	 * Bound to the main looper, so runnables posted by notifyReady run on the UI thread whichever
	 * thread calls it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public GDServiceClientListener getClientServiceListener() {
			// Lazily builds a listener whose callbacks do nothing; setClientServiceListener
			// replaces it, and a default is rebuilt here if that was set to null.
			if (clientServiceListener == null) {
				clientServiceListener = new GDServiceClientListener() {
					/**
					 * Receiving files async API
					 */
					@Override
	       			public void onReceivingAttachments(String messageId, int numOfAttachments, String msgSender) {}
	       			// Called when receiving a new file, will be called for all files
	       			@Override
	    		   public void onReceivingAttachmentFile(String messageId, String fileId, long fileSize, String filePath) {}	       			
	       			/**
	       			 * Receive message callback 
	       			 */
					@Override
	       			public void onReceiveMessage(String messageId, Object message, String[] fileIdList, String msgSender) {}
					/**
					 * onMessageSent callback
					 */
	       			@Override
	       			public void onMessageSent(String messageId, String transactionId, String[] fileIdList) {}
				};
			}
			return clientServiceListener;
	}

	public static HostingApp getInstance() {
		// Only the first candidate stored while the reference is null is kept; every caller then
		// reads the same stored instance.
		instance.compareAndSet(null, new HostingApp());
		return instance.get();
	}

	public Map<String, Boolean> getSectionPolicies() {
		return sectionPolicies;
	}
	
	@Deprecated
	public int getLauncherMode() {
		return launcherMode;
	}
	
	public GDServiceListener getServiceListener() {
		return serviceListener;
	}
	
	public Context getContext() {
		if (context == null) throw new HostingAppNotInitializedException();
		return context;
	}
	public ReadyCallback getReadyCallback() {
		return readyCallback;
	}
	
	public interface ReadyCallback {
		public void onReady();
	}
	
	public boolean isAuthorized() {
		return authorized.get();
	}
	
	public HostingAppUi getUi() {
		return ServiceCallbackHandler.getInstance();
	}
	
	public String getLauncherVersion() {
		return "3.1.0.185";
	}

	/**
	 * A null application is stored too, which puts the object back into the uninitialized state
	 * for the checking methods.
	 */
	public void initialize(final Application application) {
		if (application != null) Logger.debug(HostingApp.class, "HostingApp initialized");
		context = application; 
	}

	public void setAuthorized(final boolean flag) {
		Logger.debug(HostingApp.class, "setAuthorized");
		if (context == null) throw new HostingAppNotInitializedException();
		
		// Example: while false, setAuthorized(true) swaps to true, runs the authorization steps
		// and publishes true once; a second setAuthorized(true) finds true, the swap fails and
		// nothing is published. The swap compares references, which works because autoboxed
		// booleans and Boolean.FALSE are the same cached objects.
		if(authorized.compareAndSet(!flag, flag)) { // Note: Do it in 1 atomic step. Ensure the state change is only published ONCE.
			if(flag) {
				// These steps run only on a false-to-true transition, and before the state event
				// below is published.
				EntitlementManager.refresh();
				

	            AnalyticsStatusProvider.authorize();
	            
				String launchVer = getLauncherVersion();
				Logger.info(HostingApp.class, "LAUNCHER VERSION " + launchVer);

				ApplicationInfo app = context.getApplicationInfo();

				Logger.infoTagged(HostingApp.class, "LAUNCHER_LIB", "Target Sdk Version:" + app.targetSdkVersion);
			    Logger.infoTagged(HostingApp.class, "LAUNCHER_LIB", "Mobile Sdk Version:" + Build.VERSION.SDK_INT);
			}
			
			EventBus.publishState(flag, "gd_authorized_state_changed");
		}		
	}

	public void setClientServiceListener(GDServiceClientListener listener) {
		Logger.debug(HostingApp.class, "setClientServiceListener");
		clientServiceListener = listener;
	}

	public void setExternalPresence(String tag, String onlineState, int ttl, String stateMessage, String priority, String resourceName) {
		Logger.debug(HostingApp.class, "setExternalPresence");
		PresenceManager.getInstance().handleUpdate(PresenceInfoFactory.create(tag, onlineState, ttl, stateMessage, priority, resourceName));
	}
	
	@Deprecated
	public void setLauncherMode(final int launcher_mode) {
		launcherMode = launcher_mode;
	}
	
	public void setReadyCallback(final ReadyCallback callback) {
		readyCallback = callback;
	}

	public void setSectionPolicies(final Map<String, Boolean> policies) {
		Logger.debug(HostingApp.class, "setSectionPolicy");
		if (context == null) throw new HostingAppNotInitializedException();

		// Null maps and maps equal to the current one are ignored, so repeated identical calls
		// post no update.
		if(policies != null && !policies.equals(sectionPolicies)) {
			// Called only for its effect; the returned manager is discarded, and the call happens
			// before the new map is stored and listeners are notified.
			PolicyManager.getInstance();
			
			sectionPolicies = policies;
			Logger.info(HostingApp.class, "Application updated it's policies. Notifying listeners.");
			LauncherEvents.notifyPolicyUpdate();
		}
		
	}
	
	public void setServiceListener(GDServiceListener listener) {
		serviceListener = listener;
	}

	public void setVisible(final boolean visible, final boolean changed) {
		Logger.info(HostingApp.class, "setVisible visible:" + visible + " updateView:" + changed);
		EventBus.publishState(visible, "launcher_visibility_change");
		// Visibility state is always published; the launch-button update event is posted only when
		// changed is true.
		if (changed) EventBus.post(new EventBus.Event("update_launch_button"));
	}
	
	public void notifyReady() {
		if (readyCallback == null ) return;
		
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback is read again on the main thread, so one cleared after posting is
				// not called; the early return above only skips posting when none is set yet.
				final ReadyCallback callback = readyCallback;
				if (callback != null) callback.onReady();
			}
		});
		
	}
	
	/**
	 * Non-static inner class, so it can only be created from a HostingApp instance, as the guarded
	 * methods here do.
	 */
	public class HostingAppNotInitializedException extends RuntimeException {
		@Override
		public String getMessage() {
			return "HostingApp not initialized yet. Please use HostingApp.getInstance().initialize(Application)";
		}
		
	}
	
}
