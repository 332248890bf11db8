package com.dravenex.secureline.ui.view.dravenex.gui.activity.domain;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.List;

import app.cache.store.MemberStore;
import app.chat.member.model.Domain;
import app.common.util.AppPreferences;
import app.contacts.model3.MemberInfo;
import app.core.base.feature.data.manager.SyncManager;
import app.events.UiEventListener;

import com.dravenex.secureline.ui.view.dravenex.component.SwipeListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

/**
 * Pull-down panel listing the accounts (domains) signed in on this device, followed by a logout
 * entry with no member id, and loading the own presence status. Subclasses act on the choice.
 */
public abstract class BaseDomainActivity extends ScreenActivity implements UiEventListener {

	protected LinearLayout animationContainer;
	protected View contentContainer;
	protected LinearLayout firstRowContainer;
	protected View loadingProgress;
	/**
	 * Presence status code of the current member, as handed to onPresenceStatusLoaded.
	 */
	protected int presenceStatus;

	protected abstract void onMemberSelected(Domain domain);

	protected abstract void dismissWithResult(boolean openAvailableActivity);

	protected abstract void onDomainsLoaded();

	protected abstract void onPresenceStatusLoaded(int presenceStatus);

	protected void showWithAnimation() {
		animationContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.status_dialog_appear));
		loadingProgress.setVisibility(View.VISIBLE);
		final long currentMemberId = AppPreferences.getCachedTimestamp(this);
		executeInBackground(() -> {
			final List<Domain> domains = CommonUtils.buildListModels(MemberStore.getInstance().getAllMembers(), currentMemberId, this);
			final MemberInfo memberInfo = SyncManager.getInstance().loadContactInfo(currentMemberId);
			runOnMain(() -> showDomains(domains, memberInfo));
		});
	}

	/**
	 * An upward swipe closes the panel like the arrow button, with no result.
	 */
	protected void setupSwipeDismiss() {
		contentContainer.setOnTouchListener(new SwipeListener(SwipeListener.SwipeDirection.BottomToTop) {
			@Override
			public void onSwipe() {
				dismissWithResult(false);
			}
		});
	}

	private void showDomains(List<Domain> domains, MemberInfo memberInfo) {
		if (isFinishing()) {
			return;
		}
		loadingProgress.setVisibility(View.GONE);
		firstRowContainer.removeAllViews();
		final Domain logoutEntry = new Domain();
		logoutEntry.setOrganizationName(getString(R.string.textLogout));
		domains.add(logoutEntry);
		for (final Domain domain : domains) {
			SecureTextView item = new SecureTextView(this);
			item.setText(domain.getOrganizationName());
			item.setSelected(domain.isDefaultSelect());
			item.setOnClickListener(v -> onMemberSelected(domain));
			firstRowContainer.addView(item);
		}
		onDomainsLoaded();
		if (memberInfo != null) {
			presenceStatus = memberInfo.getPresenceStatus();
			onPresenceStatusLoaded(presenceStatus);
		}
	}

	@Override
	public void handleUIEvent(String event, Object payLoad) {
	}
}
