/*
 * Runs a swipeable series of onboarding pages, one per OnboardingScreen value, with a circle
 * indicator under the pager, and then leaves for the screen built by ScreenIntents.shortUlaIntent.
 * onCreate binds the views first, because both the click wiring and the pager setup use the fields
 * bindViews fills. A page-change listener swaps the two button labels whenever the last page is or
 * stops being selected. Next moves one page forward until the last page, where it leaves like Skip
 * does. Skip leaves at once from any page.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.contacts.adapter.OnboardingPagerAdapter;

import com.dravenex.enums.OnboardingScreen;
import com.dravenex.secureline.shim.android.activity.SecureFragmentActivity;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.CirclePageIndicator;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

public class CTOnBoardingActivity extends SecureFragmentActivity implements View.OnClickListener {

	private CirclePageIndicator indicator;
	private LinearLayout skipButtonLayout;
	private RelativeLayout nextButtonLayout;
	private ViewPager viewPager;
	private OnboardingPagerAdapter pagerAdapter;
	private SecureTextView skipText;
	private SecureTextView nextText;

	private void bindViews() {
		indicator = findViewById(R.id.indicator);
		skipButtonLayout = findViewById(R.id.buttonSkip);
		nextButtonLayout = findViewById(R.id.buttonNext);
		skipText = findViewById(R.id.textInButtonSkip);
		nextText = findViewById(R.id.textNext);
		viewPager = findViewById(R.id.viewPager);
	}

	private void setupPager() {
		pagerAdapter = new OnboardingPagerAdapter(this, OnboardingScreen.values());
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		// Keeps this many pages alive beside the current one, so swiping back and forth does not
		// rebuild page views.
		viewPager.setOffscreenPageLimit(getResources().getInteger(R.integer.quantityOnBoardingScreens));
		// The resource holds the radius in dp as an integer, and dpToPx turns it into pixels for
		// the indicator.
		float radius = getResources().getInteger(R.integer.roundIndicatorRadius);
		indicator.setRadius(CommonUtils.dpToPx(radius, this));
		// The starting label is set here because the listener below fires only when the page
		// changes, not for the first page shown.
		skipText.setText(R.string.textSkipToContinue);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Only the last index counts as the end. With four screens, position 3 shows the
				// "all set" and login labels, and positions 0 to 2 show skip and next.
				if (position == pagerAdapter.getCount() - 1) {
					skipText.setText(R.string.textYoureAllSet);
					nextText.setText(R.string.title_activity_ct__login);
				} else {
					skipText.setText(R.string.textSkipToContinue);
					nextText.setText(R.string.btn_next);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void openMainScreen() {
		startActivity(ScreenIntents.shortUlaIntent(this));
		// Finishing removes onboarding from the back stack, so Back on the next screen does not
		// return here.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding);
		bindViews();
		setClickListeners();
		setupPager();
	}

	private void setClickListeners() {
		nextButtonLayout.setOnClickListener(this);
		skipButtonLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonSkip:
				openMainScreen();
				break;
			case R.id.buttonNext:
				// With four screens, Next on page 0, 1 or 2 moves one page forward; on page 3 it
				// opens the main screen instead.
				if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				} else openMainScreen();
				break;
			default:
				break;
		}
	}
}
