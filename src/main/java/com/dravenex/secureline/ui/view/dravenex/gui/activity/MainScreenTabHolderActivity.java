/*
 * Runs the main tabbed screen for the signed-in member, with groups, messages, calls, contacts and
 * options pages. It keeps a ViewPager and a tab bar in step and steers the user away from the
 * groups and calls tabs when they are disabled. Lifecycle methods bind the views and pick the
 * starting tab from the launch intent. They also register this activity on the EventBus for
 * UI-action events and for count and contact-list events. handleUIEvent maps each event key to an
 * MSG_ code and hands it to EventHandler, which posts the matching inner Runnable 50 ms later on
 * the main looper. The fields memberId, refreshPending, groupsEnabled, callsEnabled and lastTab
 * are shared by these runnables, the async repository callbacks and the page listeners; badge
 * reloads run only while resumed and are otherwise deferred to onResume.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.chat.request.ListContactsRequest;
import app.chat.request.UpdateConversationStatusRequest;
import b.a.a.a.a.f.enums.GroupState;
import app.calls.sip.CallSession;
import app.cache.store.MemberStore;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.log.Logger;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.data.manager.LastUpdateTracker;
import app.data.manager.MessageRepository;
import app.data.manager.ResultCallback;
import app.data.manager.SyncTimestampStore;
import app.messages.response.MessageDataFacade;
import app.contacts.model3.ContactRecord;
import app.contacts.model3.MemberInfo;
import app.events.EventBus;
import app.events.UiEventListener;
import app.chat.member.event.MemberEvent;
import app.chat.member.event.MemberEventHandler;
import app.chat.member.event.MemberListener;
import app.chat.member.model.ComposeOption;
import app.chat.member.model.Domain;
import app.ui.toolbar.controller.ToolbarController;
import app.ui.toolbar.controller.ToolbarPresenter;
import app.ui.tabs.TabType;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;
import app.auth.policy.SecurePolicyStateFactory;

import com.dravenex.enums.ThemesOptions;
import com.dravenex.interfaces.SelectableEnumItem;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.controller.manager.alert.ActiveNotifications;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.controller.manager.ShortcutHelper;
import com.dravenex.secureline.ui.view.dravenex.component.CTTabLayout;
import com.dravenex.secureline.ui.view.dravenex.component.MainScreenPagerAdapter;
import com.dravenex.secureline.ui.view.dravenex.component.ViewPagerWithSwipeStates;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTAddMembersToContactListActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTAddStandardContactActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector.ContactsSelectorActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTAddStandardContactDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRadioButtonDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage.BaseContactsFragment;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Acts as the EventBus listener, the MemberListener that fans member events out to registered
 * handlers, the confirmation target of the remove dialog and the selection target of the radio
 * dialog, all at once.
 */
public class MainScreenTabHolderActivity extends BaseAnimatedActivity implements UiEventListener, MemberListener,
		RemoveAlertDialogFragment.RemoveAlertListener, CTRadioButtonDialog.ItemSelectionListener
{
	/**
	 * Codes carried in Message.arg1 between handleUIEvent and EventHandler. Each must be positive
	 * and distinct, because handleUIEvent treats an arg1 of 0 as "no match" and dispatches only
	 * when arg1 > 0.
	 */
	private static final int MSG_HOME = 1;
	private static final int MSG_SEARCH_OPENED = 2;
	private static final int MSG_SEARCH_CLOSED = 3;
	private static final int MSG_WRITE_MESSAGE = 4;
	private static final int MSG_ADD = 5;
	private static final int MSG_SETTINGS = 6;
	private static final int MSG_SWITCH_USER = 7;
	private static final int MSG_FAB_SUBMENU_CLICKED = 8;
	private static final int MSG_OPEN_CHATS_LIST = 9;
	private static final int MSG_START_EDIT = 10;
	private static final int MSG_EDIT_CLOSED = 11;
	private static final int MSG_NEW_MESSAGE_ARRIVED = 12;
	private static final int MSG_LIST_REFRESHED = 13;
	private static final int MSG_CONTACT_LIST_CHANGED = 14;
	private static final int MSG_MEMBER_ID_SWITCHED = 15;
	private static final int MSG_MESSAGE_STATUS_UPDATED = 16;
	private static final int MSG_CONVERSATION_REMOVED = 17;
	private static final int MSG_MISSED_CALLS_UPDATED = 18;
	private static final int MSG_VOICE_MAIL_UPDATED = 19;
	private static final int MSG_CONTACT_LIST_RECEIVED = 20;
	private static final int MSG_CONTACT_LIST_UPDATED = 21;
	private static final int MSG_EDIT_UPDATE_ALL_STATE = 22;
	private static final int MSG_ADD_STANDARD_CONTACT_FAILURE = 23;

	private static final String TAG = MainScreenTabHolderActivity.class.getSimpleName();
	public static final int DEFAULT_OPTION = 1;
	/**
	 * Int extra holding a TabPosition ordinal. When the extra is missing, the value falls back to
	 * CT_NONE, which logs and leaves the current page unchanged.
	 */
	public static final String TAB_TO_OPEN_EXTRA = "tabToOpen";
	/**
	 * Long extra naming the member to switch to. 0, which is also the value read when the extra is
	 * absent, means no switch.
	 */
	public static final String MEMBER_ID_EXTRA = "MEMBER_ID_TO_SWITCH";
	/**
	 * Constructed with the activity, so the no-argument Handler binds to the Looper of the thread
	 * creating the activity, the main thread, and every runnable it posts runs there.
	 */
	private EventHandler messageHandler = new EventHandler();

	private ViewPagerWithSwipeStates viewPager;
	private MainScreenPagerAdapter pagerAdapter;
	private CTTabLayout tabLayout;

	private PopupWindow addPopup;
	/**
	 * Ordinal of the tab last requested through an intent. It stays CT_NONE until handleTabIntent
	 * reads the extra.
	 */
	int selectedTab = TabPosition.CT_NONE.ordinal();
	private View searchButton;

	private ToolbarController presenter;
	private SecureTextView domainTitle;

	private long memberId;
	/**
	 * Index of the page the pager last settled on. onPageSelected reads it to choose which way to
	 * skip a disabled calls tab.
	 */
	private int lastTab;
	/**
	 * Created lazily by addHandler, so it is null until the first handler registers; removeHandler
	 * and onMemberEvent both tolerate null.
	 */
	private ArrayList<MemberEventHandler> listeners;
	/**
	 * Starts true, so the first onResume loads both badge sets. It is set again whenever a refresh
	 * arrives while the activity is not resumed, and cleared once onResume has reloaded.
	 */
	private boolean refreshPending = true;
	/**
	 * Both flags start true and are narrowed later by refreshGroupsTab and refreshCallsTab. The
	 * page-change listener reads them to move off a disabled tab.
	 */
	private boolean groupsEnabled = true;
	private boolean callsEnabled = true;
	/**
	 * Member id taken from MEMBER_ID_EXTRA during onCreate; 0 when the activity was not opened to
	 * switch members.
	 */
	long switchedMemberId;

	private ThemesOptions theme;

	/**
	 * Ordinals serve as both ViewPager page indexes and tab indexes throughout, so this order must
	 * match the pager adapter's pages. CT_NONE, ordinal 5, is a sentinel meaning no tab.
	 */
	public enum TabPosition
	{
		CT_GROUPS,
		CT_MESSAGES,
		CT_CALLS,
		CT_CONTACTS,
		CT_OPTIONS,
		CT_NONE
	}

	/**
	 * Stops a launch that comes from the app shortcut action when any of three checks fails: the
	 * launcher is not bootstrapped, no user is logged in, or the main app is not ready. It then
	 * shows a toast, clears shortcuts on API 26 and above, and calls finish. finish does not
	 * return from onCreate, so the rest of onCreate still runs after this call.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void validateShortcutLaunch()
	{
		if(getIntent().getAction() != null && getIntent().getAction().equals("com.dravenex.sl2.shortcut_action") &&
				(!SecureLauncherActivity.isBootstrapped() || !AppPreferences.isUserLoggedIn( this ) || !MainAppManager.isMainAppReady()))
		{
			Toast.makeText(this, R.string.shortcutsErrorNotLoggedIn, Toast.LENGTH_LONG).show();
			// @TargetApi only silences lint and does not guard older devices, so the runtime SDK
			// check is what keeps clearShortcuts off devices below API 26.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				ShortcutHelper.clearShortcuts(this);
			}
			finish();
		}
	}

	// *****************************
	// Actions
	// *****************************

	// Updates the toolbar and the sync state for the section shown by the selected tab
	private void notifyTabSelected(int index)
	{
		// The presenter sees the new section first. Then each section's module is synced only if
		// stale, with AppPreferences.getCachedTimestamp as the reference value. Only OPTIONS skips
		// the sync; CT_NONE maps to GROUPS in tabToSection and therefore syncs groups.
		TabType section = tabIndexToSection(index);
		presenter.setCurrentTab(section);

		switch (section)
		{
			case GROUPS:
				SyncManager.getInstance().syncModuleIfStale(AppPreferences.getCachedTimestamp(this), SyncTimestampStore.SyncCategory.Groups);
				break;
			case MESSAGES:
				SyncManager.getInstance().syncModuleIfStale(AppPreferences.getCachedTimestamp(this), SyncTimestampStore.SyncCategory.Messages);
				break;
			case CONTACTS:
				SyncManager.getInstance().syncModuleIfStale(AppPreferences.getCachedTimestamp(this), SyncTimestampStore.SyncCategory.Contacts);
				break;
			case CALLS:
				SyncManager.getInstance().syncModuleIfStale(AppPreferences.getCachedTimestamp(this), SyncTimestampStore.SyncCategory.CallLogs);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Fetches a count for memberId from ContactManager asynchronously and enables the groups tab
	 * only when the count exceeds 1. For example, a count of 1 disables it and 2 enables it. A
	 * null result, or an activity that is finishing, leaves both the flag and the tab unchanged.
	 */
	private void refreshGroupsTab()
	{
		ContactManager.getInstance()
				.fetchCount( memberId, new ResultCallback<Integer>()
				{
					@Override
					public void onResult(@Nullable Integer integer)
					{
						if(integer != null && ! isFinishing())
						{
							groupsEnabled = integer > 1;
							if(tabLayout != null)
							{
								tabLayout.setTabEnabled( TabPosition.CT_GROUPS.ordinal(), groupsEnabled );
							}
						}
					}
				});
	}

	/**
	 * Unlike the groups check, this is synchronous: callsEnabled comes straight from
	 * VoiceFacade.isCallable, and the tab bar is updated only when it is already bound.
	 */
	private void refreshCallsTab()
	{
		callsEnabled = VoiceFacade.getInstance().isCallable(memberId);

		if(tabLayout != null)
		{
			tabLayout.setTabEnabled( TabPosition.CT_CALLS.ordinal(), callsEnabled );
		}
	}

	/**
	 * Precondition: index must be between 0 and 5, because values()[index] throws
	 * ArrayIndexOutOfBoundsException for anything else.
	 */
	private TabType tabIndexToSection(int index)
	{
		return tabToSection(TabPosition.values()[index]);
	}

	private TabType tabToSection(TabPosition tab)
	{
		switch (tab)
		{
		case CT_GROUPS:
		{
			return TabType.GROUPS;
		}
		case CT_MESSAGES:
		{
			return TabType.MESSAGES;
		}
		case CT_CALLS:
		{
			return TabType.CALLS;
		}
		case CT_CONTACTS:
		{
			return TabType.CONTACTS;
		}
		case CT_OPTIONS:
		{
			return TabType.OPTIONS;
		}
		}

		// Only CT_NONE reaches this line, since every other constant returns above; it maps to
		// GROUPS.
		return TabType.GROUPS;
	}

	/**
	 * Reads the requested tab and reroutes a calls request to contacts when the member cannot be
	 * called. It then moves the pager and the tab bar and notifies the toolbar. For example, an
	 * extra of 2 (CT_CALLS) with isCallable false becomes 3 (CT_CONTACTS). Any value of 5 or more
	 * only logs and leaves the page unchanged.
	 */
	private void handleTabIntent(Intent intent)
	{
		// check if the intent has an extra determining which tab should currently be open
		selectedTab = intent.getIntExtra(TAB_TO_OPEN_EXTRA, TabPosition.CT_NONE.ordinal());

		// lastTab is updated along with selectedTab so that the next swipe's skip logic starts
		// from the tab the intent chose.
		lastTab = selectedTab;

		if((selectedTab == TabPosition.CT_CALLS.ordinal()) && ! VoiceFacade.getInstance().isCallable(memberId))
		{
			selectedTab = TabPosition.CT_CONTACTS.ordinal();
			lastTab = selectedTab;
		}

		// if the specified tab is out of range log message
		if (selectedTab >= TabPosition.CT_NONE.ordinal())
		{
			Logger.debug("ContactListScreenTab", "Attempting to switch to incorrect Tab");

		}
		else
		{
			// The calls tab keeps the soft keyboard hidden, while every other tab uses
			// ADJUST_NOTHING, so the window is not resized when the keyboard appears.
			if (selectedTab == TabPosition.CT_CALLS.ordinal())
			{
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			else
			{
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			}

			// Passing false to setCurrentItem jumps straight to the page without smooth scrolling
			// through the pages in between. notifyTabSelected runs afterwards so the toolbar
			// matches the page now shown.
			viewPager.setCurrentItem(selectedTab, false);
			tabLayout.selectTab(selectedTab);
			notifyTabSelected(selectedTab);
		}

		// Landing on the messages tab cancels every notification tracked by ActiveNotifications.
		if (MainScreenTabHolderActivity.TabPosition.CT_MESSAGES.ordinal() == selectedTab)
		{
			clearMessageNotifications();
		}

		// selectedTab can equal CT_CALLS here only when the member was callable above. Even then,
		// the recent-calls screen opens on top only while callsEnabled is true.
		if ((MainScreenTabHolderActivity.TabPosition.CT_CALLS.ordinal() == selectedTab))
		{
			if (isRecentCallsAvailable())
			{
				openRecentCallScreen();
			}
		}
	}
	private void clearMessageNotifications()
	{
		ActiveNotifications.getInstance().cancelAllNotifications();
	}

	// A call can be listed only while the calls tab is enabled for the current member
	private boolean isRecentCallsAvailable()
	{
		return callsEnabled;
	}

	/**
	 * Has to run before the contact-info callback in onCreate, which writes to domainTitle. It
	 * also binds searchButton for clickSearchButton and attaches the toolbar view to a new
	 * ToolbarPresenter.
	 */
	private void setupToolbar()
	{
		View toolbar = findViewById(R.id.toolbarLayoutMainTabActivity);

		searchButton = toolbar.findViewById(R.id.searchButton);
		domainTitle = (SecureTextView) toolbar.findViewById(R.id.domainTitle);

		presenter = new ToolbarPresenter();
		presenter.attachView(toolbar);
	}

	private void openSecondaryScreen()
	{
		// onActivityResult has no case for request code 102, so that result falls through to its
		// default branch.
		Intent intent = ScreenIntents.setDomainIntent(this);
		startActivityForResult(intent, 102);
		// start new activity with no animations
		overridePendingTransition(0, 0);
	}

	private void openRecentCallScreen()
	{
		// start recent call screen as result screen, with 0L as search param
		Intent intent = ScreenIntents.recentCallIntent(this, 0L);
		// Request code 2000 is handled in onActivityResult: a result with recent_call_result_extra
		// equal to 1 also finishes this activity.
		startActivityForResult(intent, 2000);
		// vertical appear, stay on main screen tab screen
		overridePendingTransition(R.anim.screen_vertical_appear, 0);
	}

	/**
	 * Builds a new popup on every call and anchors it below the given view. Unlike addPopup, it is
	 * held only in a local variable, so onStop does not dismiss it.
	 */
	private void showSettingsPopup(final View view)
	{
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.settings_popup_window, null);

		final PopupWindow popup = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		// making it translucent
		popup.setBackgroundDrawable(new ColorDrawable(0));
		// touch events outside the popup fall through to the target view, and are ignored by the
		// popup.
		popup.setOutsideTouchable(true);
		// dismiss the popup on any touch
		popup.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// checks if the popup window is open, to avoid crashing on the dismiss method
				if (popup.isShowing())
				{
					popup.dismiss();
				}

				// Returning false lets the touch go on to its normal target after the popup has
				// been dismissed.
				return false;
			}
		});
		popup.showAsDropDown(view);
	}

	// Creates and Shows a Popup for adding a contact (either from the secure server or by manually
	// inserting it)
	private void showAddContactPopup(final View view)
	{

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.add_popup_window, null);

		// Stored in a field so that onStop can dismiss it. A second call replaces the reference
		// with a new popup.
		addPopup = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		TextView addManually = (SecureTextView) layout.findViewById(R.id.addManually);
		TextView addFromServer = (SecureTextView) layout.findViewById(R.id.addFromServer);

		// transparent background
		addPopup.setBackgroundDrawable(new ColorDrawable(0));
		// touch events outside the popup fall through to the target view, and are ignored by the
		// popup.
		addPopup.setOutsideTouchable(true);

		// "Add from server" opens the add-members screen whatever page is current, with the
		// request code that onActivityResult turns into a contact refresh.
		addFromServer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = ScreenIntents.addMembersToContactListIntent(MainScreenTabHolderActivity.this);
				MainScreenTabHolderActivity.this.startActivityForResult(intent, CTAddMembersToContactListActivity.ADD_MEMBERS_REQUEST_CODE);

				if (addPopup.isShowing())
				{
					addPopup.dismiss();
				}
			}
		});

		addManually.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// The current page index is mapped back to TabPosition. Only the groups and
				// contacts pages act; on any other page the click does nothing and the popup stays
				// open.
				TabPosition currentTab = TabPosition.values()[viewPager.getCurrentItem()];

				switch (currentTab)
				{
				case CT_GROUPS:
				{
					Intent intent = ScreenIntents.contactsSelectorByPurposeIntent(
							MainScreenTabHolderActivity.this, ContactsSelectorActivity.NEW_GROUP);

					MainScreenTabHolderActivity.this.startActivityForResult(intent, ContactsSelectorActivity.NEW_GROUP);
					// start contact selector with vertical appear animation
					MainScreenTabHolderActivity.this.overridePendingTransition(
							R.anim.screen_vertical_appear, 0);

					addPopup.dismiss();
					break;
				}
				case CT_CONTACTS:
				{
					Intent intent = ScreenIntents.addStandardContactIntent(MainScreenTabHolderActivity.this);
					MainScreenTabHolderActivity.this.startActivityForResult(intent, CTAddStandardContactActivity.REQUEST_CODE);
					// start add contact screen with vertical appear animation
					MainScreenTabHolderActivity.this.overridePendingTransition(
							R.anim.screen_vertical_appear, 0);
					addPopup.dismiss();
					break;
				}
				default:
					break;
				}
			}
		});

		addPopup.showAsDropDown(view);
	}

	// Handles a click on a floating action submenu item, identified by its ordinal
	private void handleActionItem(Object obj)
	{
		// Payloads that are not a ComposeOption.OptionType, including null, are ignored.
		if (!(obj instanceof ComposeOption.OptionType))
		{
			return;
		}

		// Dispatch goes by enum ordinal, so reordering ComposeOption.OptionType changes which
		// action runs. Ordinals 1 and 2, and any ordinal above 12, fall through to default and do
		// nothing.
		int option = ((ComposeOption.OptionType) obj).ordinal();

		switch (option)
		{
			case 0:
			{
				Intent intent = ScreenIntents.contactsSelectorByPurposeIntent(this, ContactsSelectorActivity.NEW_GROUP);
				
				startActivityForResult(intent, ContactsSelectorActivity.NEW_GROUP);
				// start contact selector with vertical appear animation
				overridePendingTransition(R.anim.screen_vertical_appear, 0);
				break;
			}
			case 3:
			{
				startActivity(ScreenIntents.scheduledMessagesListIntent(this));
				overridePendingTransition(R.anim.screen_vertical_appear, 0);
				
				break;
			}
			case 4:
			{
				startActivityForResult(ScreenIntents.contactsSelectorByPurposeIntent(this, ContactsSelectorActivity.NEW_DISPATCH), ContactsSelectorActivity.NEW_DISPATCH);

				// start contact selector with vertical appear animation
				overridePendingTransition(R.anim.screen_vertical_appear, 0);
				break;
			}
			case 5:
			{
				startActivityForResult(ScreenIntents.contactsSelectorByPurposeIntent(this, ContactsSelectorActivity.NEW_MESSAGE), ContactsSelectorActivity.NEW_MESSAGE);

				// start contact selector with vertical appear animation
				overridePendingTransition(R.anim.screen_vertical_appear, 0);
				break;
			}
			case 6:
			{
				startActivityForResult(ScreenIntents.newMessageOrCallIntent(this,
						BaseContactsFragment.ContactTarget.MESSAGE, null), 200);

				overridePendingTransition(R.anim.screen_vertical_appear, 0);
				break;
			}
			case 7:
			{
				VoiceFacade.CallResult res = VoiceFacade.CallResult.VOICE_SUCCESS;
				// VoiceCallUtils.callVoiceMail decides the outcome. On VOICE_SUCCESS the member's
				// voicemail count is set to 0 in CallRepository and the app badge is refreshed;
				// any other result is passed to showVoiceCallError.
				res = VoiceCallUtils.callVoiceMail(this);

				if (res == VoiceFacade.CallResult.VOICE_SUCCESS)
				{
					overridePendingTransition(R.anim.screen_vertical_appear, 0);
					CallRepository.getInstance().updateVoicemailCount(memberId, 0);
					BadgeManager.refreshBadgeCount();
				}
				else
				{
					VoiceCallUtils.showVoiceCallError(this, res);
				}
				break;
			}
			case 8:
			{
				openRecentCallScreen();
				break;
			}
			case 9:
			{
				startActivityForResult(ScreenIntents.newMessageOrCallIntent(this,
						BaseContactsFragment.ContactTarget.CALL, null), 2);

				overridePendingTransition(R.anim.screen_vertical_appear, 0);
				break;
			}
			case 11:
			{
				Intent intent = ScreenIntents.addMembersToContactListIntent(this);
				startActivityForResult(intent, CTAddMembersToContactListActivity.ADD_MEMBERS_REQUEST_CODE);
				// vertical appear,stay on main screen tab
				overridePendingTransition(R.anim.screen_vertical_appear, 0);
				break;
			}
			case 12:
			{
				// Opening device contacts depends on the isFingerprintEnabled flag of the loaded
				// policy. When the flag is off, only the access-denied toast is shown.
				if (SecurePolicyStateFactory.getInstance().loadPolicy().isFingerprintEnabled())
				{
					startActivity(ScreenIntents.deviceContactsIntent(this));
					// vertical appear,stay on main screen tab
					overridePendingTransition(R.anim.screen_vertical_appear, 0);
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.accessDeniedByAdmin, Toast.LENGTH_LONG).show();
				}

				break;
			}
			case 10:
			{
				//open dialog to add new contact
				ContactRecord contactRecord = new ContactRecord();
				// The record gets id -1 before being handed to the dialog factory. The dialog is
				// then shown through CommonUtils.showDialogSafely under the dialog's TAG.
				contactRecord.setId(-1L);
				CTAddStandardContactDialog addStandardContactDialog = CTAddStandardContactDialog.newInstanceForDeviceContact(contactRecord);
				CommonUtils.showDialogSafely(this, CTAddStandardContactDialog.TAG, addStandardContactDialog);

				overridePendingTransition(R.anim.screen_vertical_appear, 0);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Fetches the unread count for memberId asynchronously. The messages badge is set only when
	 * the count is non-null, the tab bar is bound and the activity is not finishing.
	 */
	private void loadMessageCount()
	{
		MessageRepository.getInstance()
				.fetchUnreadCount( memberId, new ResultCallback<Integer>()
				{
					@Override
					public void onResult(@Nullable Integer count)
					{
						if(count != null && tabLayout != null && !isFinishing())
						{
							tabLayout.setBadgeCount( TabPosition.CT_MESSAGES.ordinal(), count );
						}
					}
				});
	}

	/**
	 * Chains two async lookups: the voicemail count first, then the call count, and applies the
	 * badge only after both arrive. For example, voicemail 3 shows badge 3 whatever the call
	 * count; voicemail 0 with calls 2 shows '*'; both 0 set the count to 0. A null voicemail count
	 * skips the second fetch and leaves the badge unchanged. The parameter shadows the memberId
	 * field.
	 */
	private void loadCallCounts(long memberId)
	{
		CallRepository.getInstance()
				.fetchVoicemailCount( memberId, new ResultCallback<Integer>()
				{
					@Override
					public void onResult(@Nullable Integer voiceMailCount)
					{
						if(voiceMailCount != null)
						{
							CallRepository.getInstance()
									.fetchCallCount( memberId, new ResultCallback<Integer>()
									{
										@Override
										public void onResult(@Nullable Integer callCount)
										{
											if(callCount != null && tabLayout != null && !isFinishing())
											{
												if (voiceMailCount>0)
												{
													tabLayout.setBadgeCount( TabPosition.CT_CALLS.ordinal(), voiceMailCount );
												}
												else if(callCount>0)
												{
													tabLayout.setBadgeCharacter( TabPosition.CT_CALLS.ordinal(), '*');
												}
												else
												{
													tabLayout.setBadgeCount( TabPosition.CT_CALLS.ordinal(), 0);
												}
											}
										}
									});
						}
					}
				});

	}

	/**
	 * Reloads both badge sets at once while resumed. Otherwise it sets refreshPending so that
	 * onResume reloads them later.
	 */
	private void refreshBadgesIfActive()
	{
		if(resumed)
		{
			loadMessageCount();
			refreshCallCounts();
		}
		else
		{
			refreshPending = true;
		}
	}

	private void refreshCallCounts()
	{
		loadCallCounts(memberId);
	}

	/**
	 * The selected value is cast to ThemesOptions, so the radio dialog reporting here must list
	 * theme options. The theme is saved before EVENT_THEMES_CHANGED goes out, so listeners read
	 * the new value.
	 */
	@Override
	public void onItemSelected(SelectableEnumItem value, int position)
	{
		theme = (ThemesOptions)value;
		theme.save(this);

		EventBus.getInstance().dispatchEvent("EVENT_THEMES_CHANGED", null);
	}

	@Override
	public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType removeType)
	{
	}

	@Override
	public void onRemoveConfirmed(BaseRemoveAlertDialog.RemoveType removeType, @Nullable Long conversationId)
	{
		// Each confirmation becomes either an EventBus event for the tab fragments or a
		// conversation-status request. The contact-delete, remove-conversation and leave branches
		// check the network first and show a network error instead when it is down.
		switch (removeType)
		{
			case DELETE_CONTACTS:
			case REMOVE_CONVERSATION:
				if (NetworkUtil.isNetworkAvailable(this))
				{
					EventBus.getInstance().dispatchEvent("EVENT_ITEMS_TAB_HOLDER_DELETE_APPROVED", null);
				}
				else
				{
					NetworkUtil.showNetworkError(this);
				}
				break;
			case OPEN_CONVERSATION:
				// Opening or closing a conversation needs its id. A null id silently does nothing,
				// and neither branch checks the network here.
				if (conversationId != null)
				{
					UpdateConversationStatusRequest request = new UpdateConversationStatusRequest();
					request.setMemberId(memberId);
					request.setConversationId(conversationId);
					request.setStatus(GroupState.Open);

					TaskDispatcher.getInstance().updateConversationsStatus(this, request);
				}
				break;
			case CLOSE_CONVERSATION:
				if (conversationId != null)
				{
					UpdateConversationStatusRequest request = new UpdateConversationStatusRequest();
					request.setMemberId(memberId);
					request.setConversationId(conversationId);
					request.setStatus(GroupState.Closed);
					TaskDispatcher.getInstance().updateConversationsStatus(this, request);
				}
				break;
			case GROUPS:
				EventBus.getInstance().dispatchEvent("EVENT_GROUP_DELETE", null);
				break;
			case LEAVE_CONVERSATION:
				if (NetworkUtil.isNetworkAvailable(this))
				{
					// With the network up but a null id, nothing is dispatched and no error is
					// shown.
					if (conversationId != null)
					{
						EventBus.getInstance().dispatchEvent("EVENT_ITEMS_TAB_HOLDER_LEAVE_APPROVED", conversationId);
					}
				}
				else
				{
					NetworkUtil.showNetworkError(this);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void addHandler(MemberEventHandler handler)
	{
		// Handlers are compared with contains, so adding a handler that is already present does
		// nothing, and each handler gets an event once per onMemberEvent.
		if (listeners == null)
		{
			listeners = new ArrayList<>();
		}

		if (!listeners.contains(handler))
		{
			listeners.add(handler);
		}
	}

	public void clickSearchButton(){
		// Requires setupToolbar to have run. performClick triggers whatever click listener the
		// toolbar attached to the search button.
		searchButton.performClick();
	}

	@Override
	public void removeHandler(MemberEventHandler handler)
	{
		if(listeners != null && listeners.contains( handler ))
		{
			listeners.remove( handler );
		}
	}

	@Override
	public void onMemberEvent(MemberEvent event)
	{
		// Delivers the event synchronously to registered handlers in the order they were added. It
		// does nothing when no handler has registered.
		ArrayList<MemberEventHandler> handlers = listeners;
		if (handlers != null)
		{
			for (MemberEventHandler handler : handlers)
			{
				handler.handle(event);
			}
		}
	}

	// *****************************
	// State Change
	// *****************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// extras is null when the finished screen returned no intent, so each case checks for null
		// before reading it.
		final Bundle extras = (data != null) ? data.getExtras() : null;
		switch (requestCode)
		{
			case CTAddMembersToContactListActivity.ADD_MEMBERS_REQUEST_CODE:
			{
				if (resultCode == RESULT_OK)
				{
                    // Builds an incremental contact refresh for this member from the tracker's
                    // last update time for ListContacts. It runs through TaskDispatcher with the
                    // application context.
                    ListContactsRequest request = new ListContactsRequest();
                    request.setMemberId(memberId);
                    request.setLastUpdate(LastUpdateTracker.getInstance().getLastUpdateTime(memberId, LastUpdateTracker.ModuleName.ListContacts));
                    request.deriveIncludeDeleted();

                    TaskDispatcher.getInstance().refreshAllContacts(CTAppExtension.getAppContext(), request);
                    // An open contacts search is closed, since the list it filtered has changed.
                    EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_CHANGED", null);
                }

				break;
			}
			case 2000:
			{

				// Only RESULT_OK with recent_call_result_extra equal to 1 closes this screen as
				// well. Any other result from the recent-calls screen leaves it open.
				if ((resultCode == RESULT_OK)&&(null!=extras))
				{
					if(extras.getInt("recent_call_result_extra",0)==1)
					{
						finishWithAnimation(0,R.anim.screen_vertical_disappear);
						overridePendingTransition(0, 0);						
					}
				}
			}
			break;
			case CTAddStandardContactActivity.REQUEST_CODE:
			{
				if (resultCode == RESULT_OK && extras != null)
				{
					final String firstName = extras.getString("FIRST_NAME");
					final String lastName = extras.getString("LAST_NAME");
					final String contactPhone = extras.getString("PHONE");
					final String contactEmail = extras.getString("EMAIL");
					final byte[] byteArray = extras.getByteArray("AVATAR");

					// The extras are captured in final locals, and addContact runs on a new
					// main-thread Handler after activityAppearDuration milliseconds. On success it
					// dispatches EVENT_CONTACT_LIST_UPDATED, which handleUIEvent turns into
					// RefreshGroupsRunnable while this activity is listening.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (ContactManager.getInstance()
									.addContact(memberId, firstName, lastName, contactEmail, contactPhone, byteArray))
							{
								EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", false);
							}
						}
					}, getResources().getInteger(R.integer.activityAppearDuration));
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Each press undoes one level: search is closed first, then edit mode, and only after that
		// does the screen finish with the vertical disappear animation.
		if (presenter.isSearching())
		{
			presenter.exitSearch();
			return;
		}

		if (presenter.isEditing())
		{
			presenter.closeEditing();
			return;
		}

		finishWithAnimation(0, R.anim.screen_vertical_disappear);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Checked before super.onCreate. If it calls finish, the rest of onCreate still runs,
		// including setContentView and the ensureLaunched check.
		validateShortcutLaunch();

		super.onCreate( savedInstanceState );
		setContentView( R.layout.main_tab_activity );

		// When ensureLaunched returns false, onCreate stops here with the views, presenter and
		// memberId unset. onDestroy null-checks presenter, tabLayout and viewPager, which covers
		// this path.
		if(!ensureLaunched())
		{
			return;
		}

		theme = ThemesOptions.loadSaved(this);
		
		setupToolbar();
		
		// A non-zero extra stores the new member in AppPreferences and records a triple in
		// MessageDataFacade. It then refreshes the app badge and dispatches
		// EVENT_MEMBER_ID_SWITCHED with the record built for that id.
		switchedMemberId = getIntent().getLongExtra( MEMBER_ID_EXTRA, 0L );
		//if a user is switched from another screen we set the current user, set the badges for them and send the switched member event
		if(switchedMemberId!=0L)
		{
			AppPreferences.setMemberId( switchedMemberId, this );
			
			MessageDataFacade.getInstance().putTriple(AppUtils.getOwnLoginEmail(), AppUtils.getSignedInDomainUrl(this), MemberStore.getInstance().getGlobalIdById(switchedMemberId));

			//update the badges
			BadgeManager.refreshBadgeCount();
			EventBus.getInstance().dispatchEvent("EVENT_MEMBER_ID_SWITCHED", CommonUtils.buildRecordById(switchedMemberId));
		}

		// Read after the switch branch. Every later badge fetch, tab check and request in this
		// activity uses this value until MemberSwitchRunnable reads it again.
		memberId = AppPreferences.getCachedTimestamp(this);

		// The organisation name arrives asynchronously and is written to domainTitle, which
		// setupToolbar bound above. A null member or a finishing activity leaves the title as it
		// is.
		app.core.base.feature.data.manager.SyncManager.getInstance()
				.fetchContactInfo(memberId, new ResultCallback<MemberInfo>()
				{
					@Override
					public void onResult(@Nullable MemberInfo member)
					{
						if(member != null && !isFinishing())
						{
							String orgName = member.getOrganization();
							domainTitle.setText(orgName);
						}
					}
				});
		
		viewPager = (ViewPagerWithSwipeStates) findViewById( R.id.viewpager_main );
		tabLayout = (CTTabLayout) findViewById( R.id.tab_layout );

		pagerAdapter = new MainScreenPagerAdapter( getFragmentManager());

		// This first listener moves the tab indicator along with swipes. The second one applies
		// the skip rules for disabled tabs.
		viewPager.addOnPageChangeListener( new TabLayout.TabLayoutOnPageChangeListener( tabLayout ) );
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// skip the groups tab while it is disabled
				if(!groupsEnabled&&position==TabPosition.CT_GROUPS.ordinal())
				{
					viewPager.setCurrentItem(TabPosition.CT_MESSAGES.ordinal());
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				// The toolbar is notified for every page selection, including a disabled calls
				// page that is about to be left.
				notifyTabSelected(position);
				
				// A disabled calls tab is skipped in the direction of travel. For example, coming
				// from messages (1) into calls (2) goes on to contacts (3), while coming from
				// contacts (3) or options (4) goes back to messages (1). lastTab records where the
				// pager settled.
				if(!callsEnabled && position==TabPosition.CT_CALLS.ordinal())
				{
					if(lastTab == TabPosition.CT_MESSAGES.ordinal())
					{
						viewPager.setCurrentItem(TabPosition.CT_CONTACTS.ordinal());
						lastTab = TabPosition.CT_CONTACTS.ordinal();
					}
					else
					{
						viewPager.setCurrentItem(TabPosition.CT_MESSAGES.ordinal());
						lastTab = TabPosition.CT_MESSAGES.ordinal();
					}
				}
				else
				{
					lastTab = position;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		} );
		
		tabLayout.setOnTabSelectedListener( new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// A tap jumps the pager directly, without smooth scrolling, and reselects the tab
				// so the tab bar matches.
				viewPager.setCurrentItem(tab.getPosition(), false);
				tabLayout.selectTab(tab.getPosition());
				//when the keyboard windows should be hidden.
				if (tab.getPosition() == TabPosition.CT_CALLS.ordinal())
				{
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				else
				{
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				}

				//if selected tab is calls tab show the live call screen, or recent calls if there are several calls
				if (tab.getPosition() == TabPosition.CT_CALLS.ordinal())
				{
					Intent target = null;
					// Only named live calls count. Exactly 1 call opens a call screen for the
					// active call, more than 1 opens recent calls, and 0 opens nothing.
					int callCount = CallSession.listLiveNamedCalls().size();
					if(callCount == 1)
					{
						CallSession activeCall = CallSession.getActiveNamedCall();
						if(activeCall != null)
						{
							// A call that is ready, or not secured, opens the outgoing call
							// screen. A secured call that is not yet ready opens the incoming call
							// screen. If no active call is found, nothing opens.
							if(activeCall.isReady() || !activeCall.secured)
							{
								target = ScreenIntents.outgoingCallIntent(CTAppExtension.getAppContext(), false);
							}
							else
							{
								target = ScreenIntents.incomingCallIntent(CTAppExtension.getAppContext());
							}
						}
					}
					if(callCount > 1)
					{
						target = ScreenIntents.recentCallIntent(CTAppExtension.getAppContext(), 0L);
					}
					if(target != null)
					{
						startActivity(target);
						overridePendingTransition(R.anim.screen_vertical_appear, 0);
					}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
			}
		} );
		
		// The adapter is set after both listeners and before handleTabIntent, so setCurrentItem
		// has pages to move to.
		viewPager.setAdapter(pagerAdapter);

		handleTabIntent( getIntent() );
		// Both checks run after tabLayout is bound, so their results can enable or disable the
		// tabs.
		refreshGroupsTab();
		refreshCallsTab();
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// onDestroy removes the 8 count, status and contact-list keys that onStop keeps. Together
		// with the 15 keys removed in onStop, this unregisters all 23 keys added in onStart.
		EventBus.getInstance().removeListener("EVENT_NEW_MESSAGE_ARRIVED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_MESSAGE_STATUS_UPDATED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_MISSED_CALLS_COUNT_UPDATED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_RECEIVED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_UPDATED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", this);

		if(presenter != null)
		{
			presenter.detachView();
		}
		if (tabLayout != null)
		{
			// clear the tab listeners so they do not keep the activity alive
			tabLayout.clearOnTabSelectedListeners();
		}
		// clear the page change listeners on the viewpager so they do not keep the activity alive
		if (viewPager != null)
		{
			viewPager.clearOnPageChangeListeners();
		}
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Each new intent runs the tab selection again with its own extras.
		handleTabIntent(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// action_settings is consumed here with no further action; any other item goes to the
		// superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Applies any refresh deferred while the activity was not resumed, then clears the flag.
		if(refreshPending)
		{
			loadMessageCount();
			refreshCallCounts();

			refreshPending = false;
		}
	}

	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Registers 23 event keys each time the activity starts. onStop and onDestroy each remove
		// part of this set.
		EventBus.getInstance().addListener("EVENT_HOME", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_WRITE_MESSAGE", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_ADD", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_SETTINGS", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_SWITCH_USER", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_FAB_SUBMENU_CLICKED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_OPEN_CHATS_LIST", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_SEARCH_OPENED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_SEARCH_CLOSED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_START_EDIT_ITEMS_TAB_HOLDER", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_EDIT_ITEMS_TAB_HOLDER_UPDATE_ALL_STATE", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_NEW_MESSAGE_ARRIVED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_CONTACT_LIST_CHANGED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_MEMBER_ID_SWITCHED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_MESSAGE_STATUS_UPDATED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_CONVERSATION_REMOVED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_MISSED_CALLS_COUNT_UPDATED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_CONTACT_LIST_RECEIVED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_CONTACT_LIST_UPDATED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().addListener("EVENT_ADD_STANDARD_CONTACT_FAILURE", MainScreenTabHolderActivity.this);

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Only the UI-action events are removed here. The count, status and contact-list events
		// stay registered until onDestroy, and the runnables they trigger check resumed or
		// refresh state directly.
		EventBus.getInstance().removeListener("EVENT_HOME", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_WRITE_MESSAGE", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_ADD", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_SETTINGS", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_SWITCH_USER", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_FAB_SUBMENU_CLICKED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_OPEN_CHATS_LIST", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_SEARCH_OPENED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_SEARCH_CLOSED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_START_EDIT_ITEMS_TAB_HOLDER", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_EDIT_ITEMS_TAB_HOLDER_UPDATE_ALL_STATE", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_CHANGED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_MEMBER_ID_SWITCHED", MainScreenTabHolderActivity.this);
		EventBus.getInstance().removeListener("EVENT_CONVERSATION_REMOVED", MainScreenTabHolderActivity.this);


		// The add popup is dismissed so it is not left showing after the activity stops.
		if(addPopup != null) addPopup.dismiss();
	}

	@Override
	public void handleUIEvent(String key, Object obj)
	{
		// arg1 starts at 0, so an unknown key, or a member-switch event without a Domain payload,
		// leaves it at 0 and nothing is dispatched. Count and refresh events carry no obj, because
		// their runnables do not read one.
		Message msg = new Message();
		msg.arg1 = 0;

		switch (key)
		{
			case "EVENT_HOME":{
				msg.arg1 = MSG_HOME;
				msg.obj = obj;
				break;
			}
			case "EVENT_SEARCH_OPENED":
			{
				msg.arg1 = MSG_SEARCH_OPENED;
				msg.obj = obj;
				break;
			}
			case "EVENT_SEARCH_CLOSED":
			{
				msg.arg1 = MSG_SEARCH_CLOSED;
				msg.obj = obj;
				break;
			}
			case "EVENT_WRITE_MESSAGE":
			{
				msg.arg1 = MSG_WRITE_MESSAGE;
				msg.obj = obj;
				break;
			}
			case "EVENT_ADD":
			{
				msg.arg1 = MSG_ADD;
				msg.obj = obj;
				break;
			}
			case "EVENT_SETTINGS":
			{
				msg.arg1 = MSG_SETTINGS;
				msg.obj = obj;
				break;
			}
			case "EVENT_SWITCH_USER":
			{
				msg.arg1 = MSG_SWITCH_USER;
				msg.obj = obj;
				break;
			}
			case "EVENT_FAB_SUBMENU_CLICKED":
			{
				msg.arg1 = MSG_FAB_SUBMENU_CLICKED;
				msg.obj = obj;
				break;
			}
			case "EVENT_OPEN_CHATS_LIST":
			{
				msg.arg1 = MSG_OPEN_CHATS_LIST;
				msg.obj = obj;
				break;
			}
			case "EVENT_START_EDIT_ITEMS_TAB_HOLDER":
			{
				msg.arg1 = MSG_START_EDIT;
				msg.obj = obj;
				break;
			}
			case "EVENT_EDIT_ITEMS_TAB_HOLDER_UPDATE_ALL_STATE":
			{
				msg.arg1 = MSG_EDIT_UPDATE_ALL_STATE;
				msg.obj = obj;
				break;
			}
			case "EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED":
			{
				msg.arg1 = MSG_EDIT_CLOSED;
				msg.obj = obj;

				break;
			}
			case "EVENT_CONVERSATION_REMOVED":
			{
				msg.arg1 = MSG_CONVERSATION_REMOVED;
				break;
			}
			case "EVENT_NEW_MESSAGE_ARRIVED":
			{
				msg.arg1 = MSG_NEW_MESSAGE_ARRIVED;
				break;
			}
			case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER":
			{
				msg.arg1 = MSG_LIST_REFRESHED;
				break;
			}
			case "EVENT_CONTACT_LIST_CHANGED":
			{
				msg.arg1 = MSG_CONTACT_LIST_CHANGED;
				break;
			}
			case "EVENT_MESSAGE_STATUS_UPDATED":
			{
				msg.arg1 = MSG_MESSAGE_STATUS_UPDATED;
				msg.obj = obj;
				break;
			}
			case "EVENT_MEMBER_ID_SWITCHED":
			{
				// The member-switch message is forwarded only with a Domain payload, because
				// MemberSwitchRunnable casts obj to Domain.
				if(obj instanceof Domain)
				{
					msg.arg1 = MSG_MEMBER_ID_SWITCHED;
					msg.obj = obj;
				}
				break;
			}
			case "EVENT_MISSED_CALLS_COUNT_UPDATED":
			{
				msg.arg1 = MSG_MISSED_CALLS_UPDATED;
				break;
			}
			case "EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED":
			{
				msg.arg1 = MSG_VOICE_MAIL_UPDATED;
				break;
			}
			case "EVENT_CONTACT_LIST_RECEIVED":
			{
				msg.arg1 = MSG_CONTACT_LIST_RECEIVED;
				break;
			}
			case "EVENT_CONTACT_LIST_UPDATED":
			{
				msg.arg1 = MSG_CONTACT_LIST_UPDATED;
				break;
			}
			case "EVENT_ADD_STANDARD_CONTACT_FAILURE":
			{
				msg.arg1 = MSG_ADD_STANDARD_CONTACT_FAILURE;
				msg.obj = obj;

				break;
			}
			default:
			{
				Logger.warn("MainScreenTabHolderActivity:UIEvent", "Receive unexpected event");
				break;
			}
		}

		if (msg.arg1 > 0)
		{
			// handleMessage is called directly, not sent through sendMessage, so the
			// key-to-runnable mapping runs synchronously on the caller's thread. Only the runnable
			// itself is deferred by 50 ms onto the handler's looper.
			messageHandler.handleMessage(msg);
		}

	}

	@Override
	public void onReady()
	{
		super.onReady();

		// Shows the options page without animation and selects its tab, with the keyboard set to
		// ADJUST_NOTHING.
		viewPager.setCurrentItem(TabPosition.CT_OPTIONS.ordinal(), false);
		tabLayout.selectTab(TabPosition.CT_OPTIONS.ordinal());

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	@Override
	public void onResponse(String s, Object o, Object o1) throws Exception
	{
	}

	// *****************************
	// Private Classes
	// *****************************
	@Deprecated
	class CloseSearchRunnable implements Runnable
	{

		@Override
		public void run()
		{
			// if the currently selected tab is the contacts one
			if (TabPosition.values()[viewPager.getCurrentItem()].equals(TabPosition.CT_CONTACTS))
			{
				if (presenter.isSearching())
				{
					presenter.exitSearch();
				}
			}
		}
	}
	class ConditionalRefreshRunnable implements Runnable{

		boolean refresh;
		/**
		 * A Boolean payload decides whether to refresh; any other payload, including null, means
		 * refresh. For example, false does nothing, while true or null reloads the unread count if
		 * resumed and otherwise marks refreshPending.
		 */
		ConditionalRefreshRunnable(Object object)
		{
			if(object instanceof Boolean)
			{
				refresh = (boolean) object;
			}
			else
			{
				refresh = true;
			}
		}
		@Override
		public void run()
		{
			if(refresh){
				if(resumed)
				{
					loadMessageCount();
				}
				else
				{
					refreshPending = true;
				}
			}
		}
	}
	class RefreshMessagesRunnable implements Runnable{

		@Override
		public void run()
		{

			// Reloads only the messages badge while resumed. Otherwise refreshPending makes
			// onResume reload both badge sets.
			if(resumed)
			{
				loadMessageCount();
			}
			else
			{
				refreshPending = true;
			}
		}
	}
	
	class OpenSettingsRunnable implements Runnable
	{
		Object obj;

		OpenSettingsRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			Activity context = MainScreenTabHolderActivity.this;

			// finish this activity with animation and open the dashboard
			Intent intent = ScreenIntents.dashboardClearTopIntent(context);
			finishWithAnimation(0, R.anim.screen_vertical_disappear);
			context.startActivity(intent);


		}
	}

	class HideTabBarRunnable implements Runnable
	{
		Object obj;

		HideTabBarRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			// Search mode hides the tab bar and locks swiping, so the searched page cannot change
			// under the user.
			tabLayout.setVisibility(View.GONE);
			// disable swipe
			viewPager.setSwipeEnabled(false);
		}
	}

	class ShowTabBarSwipeRunnable implements Runnable
	{
		Object obj;

		ShowTabBarSwipeRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			// Undoes HideTabBarRunnable: the tab bar is shown again and swiping re-enabled.
			tabLayout.setVisibility(View.VISIBLE);
			// enable swipe
			viewPager.setSwipeEnabled(true);
		}
	}

	class OpenContactsSelectorRunnable implements Runnable
	{
		Object obj;

		OpenContactsSelectorRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			// Opens the contacts selector for the NEW_MESSAGE purpose, the same purpose and
			// request code that handleActionItem uses for ordinal 5.
			Intent intent = new Intent(CTAppExtension.getAppContext(), ContactsSelectorActivity.class);
			intent.putExtra("SCREEN_PURPOSE_EXTRA", ContactsSelectorActivity.NEW_MESSAGE);
			startActivityForResult(intent, ContactsSelectorActivity.NEW_MESSAGE);

			// vertical appear animation
			overridePendingTransition(R.anim.screen_vertical_appear, 0);
		}
	}

	class ShowAddPopupRunnable implements Runnable
	{
		Object obj;

		ShowAddPopupRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			View view = null;

			// The popup needs an anchor, so a payload that is not a View is ignored.
			if (obj instanceof View)
			{
				view = (View) obj;
				showAddContactPopup(view);
			}
		}
	}

	class ShowSettingsPopupRunnable implements Runnable
	{
		Object obj;

		ShowSettingsPopupRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			View view = null;

			if (obj instanceof View)
			{
				view = (View) obj;
				showSettingsPopup(view);
			}
		}
	}

	class OpenHomeScreenRunnable implements Runnable
	{
		Object obj;

		OpenHomeScreenRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			openSecondaryScreen();
		}
	}

	class ActionItemRunnable implements Runnable
	{
		Object obj;

		ActionItemRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			handleActionItem(obj);
		}
	}

	class SelectSecondTabRunnable implements Runnable
	{
		Object obj;

		SelectSecondTabRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			// Index 1 is CT_MESSAGES. Calling select fires the tab-selected listener set in
			// onCreate, which moves the pager. A missing tab is ignored.
			TabLayout.Tab chatsTab = tabLayout.getTabAt(1);

			if (chatsTab != null) 
			{
				chatsTab.select();
			}
		}
	}

	class HideTabBarAndShowRunnable implements Runnable
	{
		Object obj;

		HideTabBarAndShowRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			tabLayout.setVisibility(View.GONE);
			// disable swipe
			viewPager.setSwipeEnabled(false);
			// A non-null payload starts editing on that item; a null payload starts general edit
			// mode. Either way, the tab bar is hidden and swiping is locked first.
			if (obj != null)
			{
				presenter.beginEditingItem(obj);
			}
			else
			{
				presenter.beginEditing();
			}
		}
	}

	class ApplyRefreshRunnable implements Runnable
	{
		Object obj;

		ApplyRefreshRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			// Only a Boolean payload updates the toolbar's check-all state; any other payload is
			// ignored.
			if (obj instanceof Boolean)
			{
				presenter.setCheckAllChecked((Boolean) obj);
			}
		}
	}

	class ShowTabBarRunnable implements Runnable
	{
		Object obj;

		ShowTabBarRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			tabLayout.setVisibility(View.VISIBLE);
			// enable swipe
			viewPager.setSwipeEnabled(true);
		}
	}

	class MemberSwitchRunnable implements Runnable
	{
		Object obj;

		MemberSwitchRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			// memberId is read again first, so the badge reload, the title and both tab checks all
			// use the new member. Registered MemberEventHandlers are notified last.
			memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
			refreshBadgesIfActive();
			// update domain name to new value
			String orgName = ((Domain)obj).getOrganizationName();

			// A null organisation name leaves the previous title in place.
			if(orgName!=null)
				domainTitle.setText(orgName);
			refreshCallsTab();
			refreshGroupsTab();
			onMemberEvent(MemberEvent.MEMBER_ID_CHANGED);
		}
	}


	class RefreshCallCountsRunnable implements Runnable
	{
		@Override
		public void run()
		{
			refreshCallCounts();
		}
	}

	class RefreshGroupsRunnable implements Runnable
	{
		@Override
		public void run()
		{
			refreshGroupsTab();
		}
	}

	class ToastRunnable implements Runnable
	{
		Object obj;

		ToastRunnable(Object obj)
		{
			this.obj = obj;
		}

		@Override
		public void run()
		{
			// Only a String payload produces a toast; any other payload is dropped.
			if(obj instanceof String)
			{
				Toast.makeText(MainScreenTabHolderActivity.this, (String)obj, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Maps each MSG_ code to one runnable and posts it 50 ms later. A code with no branch posts
	 * nothing.
	 */
	public class EventHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{

			if (msg.arg1 == MSG_HOME) {
				// The Thread wrapper is never started: the Handler calls its run method, which
				// calls the wrapped runnable on the handler's looper.
				postDelayed(new Thread(new OpenSettingsRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_SEARCH_OPENED)
			{
				postDelayed(new Thread(new HideTabBarRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_SEARCH_CLOSED)
			{
				postDelayed(new Thread(new ShowTabBarSwipeRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_WRITE_MESSAGE)
			{
				postDelayed(new Thread(new OpenContactsSelectorRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_ADD)
			{
				postDelayed(new Thread(new ShowAddPopupRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_SETTINGS)
			{
				postDelayed(new Thread(new ShowSettingsPopupRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_SWITCH_USER)
			{
				postDelayed(new Thread(new OpenHomeScreenRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_FAB_SUBMENU_CLICKED)
			{
				postDelayed(new Thread(new ActionItemRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_OPEN_CHATS_LIST)
			{
				postDelayed(new Thread(new SelectSecondTabRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_START_EDIT)
			{
				postDelayed(new Thread(new HideTabBarAndShowRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_EDIT_UPDATE_ALL_STATE)
			{
				postDelayed(new Thread(new ApplyRefreshRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_EDIT_CLOSED)
			{
				postDelayed(new Thread(new ShowTabBarRunnable(msg.obj)), 50L);
			}
			else if (msg.arg1 == MSG_NEW_MESSAGE_ARRIVED)
			{
				postDelayed(new Thread(new RefreshMessagesRunnable()), 50L);
			}
			else if (msg.arg1 == MSG_LIST_REFRESHED)
			{
				postDelayed(new Thread(new RefreshMessagesRunnable()), 50L);
			}
			else if(msg.arg1 == MSG_MESSAGE_STATUS_UPDATED)
			{
				postDelayed(new Thread(new ConditionalRefreshRunnable(msg.obj)), 50L);
			}
			else if(msg.arg1 == MSG_CONVERSATION_REMOVED)
			{
				postDelayed(new Thread(new RefreshMessagesRunnable()), 50L);
			}
			else if (msg.arg1 == MSG_CONTACT_LIST_CHANGED)
			{
				postDelayed(new Thread(new CloseSearchRunnable()), 50L);
			}
			else if(msg.arg1 == MSG_MEMBER_ID_SWITCHED)
			{
				postDelayed(new Thread(new MemberSwitchRunnable(msg.obj)), 50L);
			}
			else if(msg.arg1 == MSG_MISSED_CALLS_UPDATED)
			{
				postDelayed(new Thread(new RefreshCallCountsRunnable()), 50L);
			}
			else if(msg.arg1 == MSG_VOICE_MAIL_UPDATED)
			{
				postDelayed(new Thread(new RefreshCallCountsRunnable()), 50L);
			}
			else if(msg.arg1 == MSG_CONTACT_LIST_RECEIVED)
			{
				postDelayed(new Thread(new RefreshGroupsRunnable()), 50L);
			}
			else if(msg.arg1 == MSG_CONTACT_LIST_UPDATED)
			{
				postDelayed(new Thread(new RefreshGroupsRunnable()), 50L);
			}
			else if(msg.arg1 == MSG_ADD_STANDARD_CONTACT_FAILURE)
			{
				postDelayed(new Thread(new ToastRunnable(msg.obj)), 50L);
			}

			// Handler's default handleMessage does nothing, so this call adds no behaviour.
			super.handleMessage(msg);
		}
	}

	/**
	 * Empty: click handling happens in the listeners set on individual views.
	 */
	@Override
	public void onClick(View v)
	{
	}
}
