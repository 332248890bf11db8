/*
 * Puts a draggable floating launcher button on top of host activities and opens LaunchPadActivity
 * when it is tapped. registerWithOptions installs lifecycle callbacks that pick the eligible
 * activity, and onActivityChanged moves that activity's decor children into a launcher container
 * and sub-container so the button and the coach-mark overlay can sit above the content. Layout
 * changes are debounced into handleLayoutChange, which passes the visible window frame to a
 * LayoutController; the controller's position callback writes the button margins and recomputes
 * visibility. EventBus handlers registered in the constructor re-run the visibility, icon and
 * authorization checks on the instance's shared state.
 */
package com.solmetro.launcher;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.activityfilter.ActivityCache;
import com.solmetro.launcher.activityfilter.ActivityMatcher;
import com.solmetro.launcher.activityfilter.CompositeActivityMatcher;
import com.solmetro.launcher.activityfilter.ExclusiveActivityFilter;
import com.solmetro.launcher.button.LauncherButtonPresenter;
import com.solmetro.launcher.button.LauncherButtonView;
import com.solmetro.launcher.geometry.Point2;
import com.solmetro.launcher.geometry.Size2;
import com.solmetro.launcher.icons.CustomizationManager;
import com.solmetro.launcher.icons.IconCustomizationService;
import com.solmetro.launcher.layout.LayoutFactory;
import com.solmetro.launcher.layout.LayoutFactoryProvider;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.tracking.LaunchpadTracker;
import com.solmetro.launcher.util.DeviceUtils;
import com.solmetro.launcher.util.DisplayUtils;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

/**
 * Each instance follows one current activity at a time, together with its containers and position
 * controller, and the lifecycle callbacks move it from activity to activity.
 */
@SuppressWarnings("deprecation")
public class LauncherButtonManager {
    /**
     * Shared clip payload for every drag started from the button. Its MIME type is the marker that
     * the sub-container's dispatchDragEvent checks to keep button drags away from the wrapped app
     * content.
     */
    private static final ClipData dragClipData = new ClipData(
            "",
            new String[]{"com.solmetro.launcher/launcher-data"},
            new ClipData.Item(""));
    /**
     * Static, so every manager and getButtonHelper share one presenter. It is rebound to the
     * current activity after the button is shown, after the coach mark is dismissed, and when the
     * launchpad reports it is no longer visible.
     */
    private static LauncherButtonPresenter buttonHelper = new LauncherButtonPresenter();
    /**
     * Set from the Application in initFromApplication and read through getPackageName; it stays
     * null until some manager has been initialised.
     */
    private static String packageName;

    /**
     * Current host activity, or null after removeLauncherButton; many methods return early or do
     * nothing while it is null.
     */
    private Activity activity;
    /**
     * Outer wrapper created in onActivityChanged or by the deprecated wrap methods. The button and
     * coach mark are added here, and findButtonView searches only inside it, so clearing it makes
     * every button lookup return null.
     */
    private ViewGroup containerView;
    /**
     * Holds the activity's original content views and filters out drag events that carry the
     * launcher MIME type.
     */
    private ViewGroup subContainer;
    /**
     * Non-null while a coach mark is pending or attached; showCoachOverlay returns early while it
     * is set, so only one overlay exists at a time.
     */
    private ViewGroup coachmarkContainer;

    /**
     * Applied to the button when it is inflated; setButtonAlpha changes it afterwards.
     */
    private float buttonAlpha = 0.5F;
    /**
     * Bound to the looper of the thread that constructs the manager; used only to post and cancel
     * the coach-mark retry task.
     */
    private Handler handler = new Handler();
    private Runnable pendingCoachmarkTask;
    /**
     * Created lazily by initConfiguration on the first handleLayoutChange that passes its frame
     * checks. While null, the button stays hidden, isAuthorized returns false and the coach-mark
     * task keeps retrying.
     */
    private LayoutController positionController;
    /**
     * Pixel size read from resources in setActivity and passed to the LayoutController builder as
     * its margin; initConfiguration reads it only once, when the controller is first built.
     */
    int containerSize;
    /**
     * Pixel padding read in setActivity and given to the LayoutController builder; like
     * containerSize it is used only when the controller is first built.
     */
    int buttonPadding;
    /**
     * Forced-visibility flag set through the launcher_visibility_change event. It is static, so
     * one event affects every manager instance.
     */
    private static boolean buttonVisible = true;
    /**
     * True once the button launches the launchpad, and then kept in step with the
     * launchpad_activity_visibility_change event; computeVisibility hides the button while it is
     * true.
     */
    private boolean inLaunchpad;

    /**
     * A false event forces the button invisible whatever else holds, and a true event lets
     * computeVisibility decide again.
     */
    private final EventBus.EventHandler<Boolean> visibilityListener=new EventBus.EventHandler<Boolean>(){
        @Override
        public void onEvent(Boolean event) {
            setVisibilityForced(event);
        }
    };

    /**
     * Recomputes the button's visibility from the current state without changing any of its
     * inputs.
     */
    private final EventBus.EventHandler<EventBus.Event> launchButtonUpdateListener=new EventBus.EventHandler<EventBus.Event> () {
        @Override
        public void onEvent(EventBus.Event event) {
            refreshVisibility();
        }
    };

    /**
     * Ignores false events. On a true event it resets the tracker when isAuthorized passes, then
     * replays onResume so a newly authorized host can attach and show the button.
     */
    private final EventBus.EventHandler<Boolean> gdAuthListener=new EventBus.EventHandler<Boolean>(){
        @Override
        public void onEvent(Boolean isAuthorized) {
            if (isAuthorized) {
                if (isAuthorized()) {
                    LaunchpadTracker.reset();
                }
                onResume();
            }
        }
    };

    /**
     * Reapplies the icon to the current button; applyButtonIcon ignores null, so nothing happens
     * while no button exists.
     */
    private final EventBus.EventHandler<EventBus.Event> iconUpdateListener=new EventBus.EventHandler<EventBus.Event>() {
        @Override
        public void onEvent(EventBus.Event item) {
            applyButtonIcon((LauncherButtonView)findButtonView());
        }
    };

    /**
     * Same effect as iconUpdateListener but triggered by a change in customization state; the
     * event value is not used.
     */
    private final EventBus.EventHandler<Boolean> customizationListener = new EventBus.EventHandler<Boolean>() {
        @Override
        public void onEvent(Boolean ignored) {
            applyButtonIcon((LauncherButtonView) findButtonView());
        }
    };

    /**
     * Keeps inLaunchpad in step with the launchpad's visibility. When the launchpad becomes
     * hidden, the presenter is rebound to the host activity.
     */
    private final EventBus.EventHandler<Boolean> activityVisibilityListener = new EventBus.EventHandler<Boolean>(){
        @Override
        public void onEvent(Boolean event) {
            inLaunchpad = event;
            refreshVisibility();
            if(!event && activity!=null){
                buttonHelper.bindActivity(activity);
            }
        }
    };

    /**
     * Registers the six event handlers for the lifetime of the instance; this class never
     * unregisters them.
     */
    private LauncherButtonManager() {
        EventBus.register(visibilityListener, Boolean.class, "launcher_visibility_change");
        EventBus.register(launchButtonUpdateListener, EventBus.Event.class, "update_launch_button");
        EventBus.register(gdAuthListener, Boolean.class, "gd_authorized_state_changed");
        EventBus.register(iconUpdateListener, EventBus.Event.class, "customization_icon_update");
        EventBus.register(customizationListener, Boolean.class, "customization_state_changed");
        EventBus.register(activityVisibilityListener, Boolean.class, "launchpad_activity_visibility_change");
    }

    /**
     * Binds the manager directly to one activity without lifecycle callbacks. It is meant to be
     * combined with setContentView, setContentLayout or wrapView, which wrap that activity's
     * content by hand.
     */
    @Deprecated
    public LauncherButtonManager(@NonNull Activity activity) {
        this();
        setActivity(activity);
        if (this.activity != null && this.activity.getApplication() != null) {
            initFromApplication(this.activity.getApplication());
        }
    }

    /**
     * Makes the whole window ignore touches for 300 ms after the launchpad is started, so touches
     * in that period are dropped. The weak reference lets the activity be collected before the
     * delayed runnable runs, and then the runnable does nothing.
     */
    private void suppressWindowFlagBriefly(@NonNull Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        Runnable remover = new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        };
        activity.getWindow().getDecorView().postDelayed(remover, 300L);
    }

    /**
     * Matched against the view's canonical class name, ignoring case, because this internal
     * framework class cannot be referenced directly from app code.
     */
    private final static String DECOR_CAPTION_VIEW_CLASSNAME = "com.android.internal.widget.DecorCaptionView";

    private static boolean isDecorCaptionView(View view) {
        return DECOR_CAPTION_VIEW_CLASSNAME.equalsIgnoreCase(view.getClass().getCanonicalName());
    }

    /**
     * Runs from resumeTask after onResume. It inflates the button on first use, moves an existing
     * button into the current container when its parent differs, or otherwise raises it above
     * later siblings. It then forces a layout pass so the controller recomputes the position, and
     * shows the coach mark if it is still pending.
     */
    private void showLauncherButton() {
        Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","showLauncherButton START");

        if(activity == null) return;
        View buttonView = findButtonView();
        if (buttonView == null) {
            inflateButton();
        } else { // view found
            ViewGroup parent = (ViewGroup) buttonView.getParent();
            if (parent != containerView) { // this is a new activity
                parent.removeView(buttonView);
                Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","showLauncherButton add button view");
                containerView.addView(buttonView,buttonView.getLayoutParams());
            } else {
                Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","Bring button view to top");
                // Keeps the button above content views that may have been added to the same
                // container after it.
                buttonView.bringToFront();
            }
        }
        // Force refresh layout parameters
        handleLayoutChange();
        // Adding the overlay is deferred inside showCoachOverlay, which returns at once when an
        // overlay already exists.
        if (CoachMarks.shouldShow(1)) {
            showCoachOverlay();
        }
        buttonHelper.bindActivity(activity);
        Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","showLauncherButton END");
    }

    /**
     * Normally returns the DecorView. When DeviceUtils.isChromeOs is true or the manufacturer
     * matches the hard-coded name, a direct DecorCaptionView child is returned instead, and the
     * wrapper is then built inside that caption view. The double negation in the test reduces to
     * that either-or check.
     */
    private ViewGroup findRootView() {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        if (!(!DeviceUtils.isChromeOs(activity) && !Build.MANUFACTURER.equalsIgnoreCase("Samsung"))) {
            Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "ChomeOS=true");
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View childView = rootView.getChildAt(i);
                String className = childView.getClass().getSimpleName();
                Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "child view:" + className);
                if (isDecorCaptionView(childView)) {
                    Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Using DecorCaptionView as a root view");
                    return (ViewGroup) childView;
                }
            }
        }
        Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Using DecorView as a root view");
        return rootView;
    }

    /**
     * Asks the provider for a factory for the current activity on every call; the container type
     * and its layout params come from the same factory, so they match.
     */
    private LayoutFactory getWrapperFactory() {
        return LayoutFactoryProvider.create(activity);
    }

    /**
     * Detaches the button and forgets the containers and the activity. The wrapper views stay in
     * the old activity's hierarchy, and onActivityChanged finds them again by id if that activity
     * comes back.
     */
    private void removeLauncherButton() {
        if(activity==null||activity.getWindow()==null){
            return;
        }
        Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","Remove Launcher button from activity "+activity);

        View buttonView=findButtonView();
        if(buttonView != null) {
            containerView.removeView(buttonView);
        }
        // Once these are cleared, findButtonView returns null, so visibility updates do nothing
        // until the next onActivityChanged.
        coachmarkContainer=null;
        subContainer=null;
        containerView=null;
        setActivity(null);
    }

    /**
     * Looks the button up by id inside containerView, so the result also depends on which
     * activity's container is current.
     */
    private View findButtonView(){
        if(containerView==null){
            return null;
        }
        return containerView.findViewById(R.id.launchpadButtonContainer);
    }

    /**
     * Registers Launcher Button
     * @param app Application instance
     * @param activities list of activity classes
     * @param mode Activity filtering mode
     */
    public static void register(@NonNull Application app,
                                @NonNull Collection<Class> activities,
                                @NonNull ActivityFilterMode mode) {
        registerWithOptions(app, activities, mode, false);
    }

    /**
     * Registers Launcher Button
     * @param app Application instance
     * @param activities list of activity classes
     * @param mode Activity filtering mode
     * @param skipRegistrationForAccess value passed to the presence manager
     */
    public static void registerWithOptions(@NonNull Application app,
                                @NonNull Collection<Class> activities,
                                @NonNull ActivityFilterMode mode,
                                boolean skipRegistrationForAccess) {
        // A null application returns without registering anything.
        if(app == null) return;
        HostingApp.getInstance().initialize(app);
        PresenceManager.getInstance().setActive(skipRegistrationForAccess);
        // Each call creates a separate manager with its own lifecycle callbacks, while the static
        // presenter, package name and forced-visibility flag are shared among all of them.
        LauncherButtonManager manager = new LauncherButtonManager();
        manager.initFromApplication(app);
        // The callbacks' shouldSkip returns this matcher's result, so an activity is skipped
        // whenever the composite matcher matches it.
        ActivityMatcher filter = new CompositeActivityMatcher(new ExclusiveActivityFilter(activities, mode), ActivityCache.getInstance());
        // API 24 and later use the stack-based callbacks, which rely on isInMultiWindowMode; older
        // versions use the simpler legacy callbacks.
        app.registerActivityLifecycleCallbacks(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new RotationActivityCallbacks(manager, filter) :
                new LegacyActivityCallbacks(manager, filter));
    }

    /**
     * The button starts translucent and invisible and becomes visible only when
     * updateButtonVisibility computes VISIBLE, which needs a controller with a position. One
     * listener handles the button's touches, to start a drag, and the container's drag events, to
     * move the button.
     */
    private View inflateButton() {
        Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","inflateButton");
        CustomizationManager customizationManager=CustomizationManager.getInstance();
        // Asks the customization manager for icons at the activity's density before the icon is
        // applied below.
        customizationManager.requestIconUpdate(DeviceUtils.getDensity(activity));

        final LauncherButtonView container = LauncherButtonView.inflate(activity , containerView);
        container.setAlpha(buttonAlpha);
        container.setVisibility(View.INVISIBLE);
        applyButtonIcon(container);

        containerView.addView(container);
        final ButtonDragTouchListener listener = new ButtonDragTouchListener(container);
        container.setOnTouchListener(listener);
        // Drag events are set on the container because drag locations are reported in the
        // coordinates of the view that receives them; the button's own touch listener only starts
        // the drag.
        containerView.setOnDragListener(listener);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","launcher button onClick");
                // The tracker is reset and a launch recorded only when isAuthorized passes, which
                // also needs an existing controller.
                if (isAuthorized()) {
                    LaunchpadTracker.reset();
                    LaunchpadTracker.getInstance().recordLaunch();
                }
                launchLaunchpadActivity(v);
            }
        });
        return container;
    }

    /**
     * Builds the overlay once and leaves attaching it to scheduleShowCoachmark, because its size
     * comes from the position controller, which may not exist yet. Tapping the overlay marks it
     * shown, and from then on computeVisibility can reveal the button.
     */
    private void showCoachOverlay() {
        Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","showCoachOverlay");
        if (coachmarkContainer != null) {
            return;
        }
        Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","showCoachOverlay activity:"+activity);

        coachmarkContainer = new RelativeLayout(activity);
        coachmarkContainer.setId(R.id.launcher_coachmark_container);

        final View coachmarkView = LayoutInflater.from(activity).inflate(R.layout.launchpad_coachmark, null);
        coachmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","coachmark onClick");
                if (coachmarkContainer == null) {
                    return;
                }
                CoachMarks.markShown(1);
                // Installed just before the removal; its listener takes it off the container once
                // the transition ends.
                coachmarkContainer.setLayoutTransition(new SilentLayoutTransition());
                coachmarkContainer.removeView(coachmarkView);
                // Removing the wrapper from containerView too takes the whole overlay out of the
                // hierarchy.
                containerView.removeView(coachmarkContainer);
                coachmarkContainer = null;
                refreshVisibility();
                buttonHelper.bindActivity(activity);
            }
        });

        coachmarkContainer.addView(coachmarkView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        scheduleShowCoachmark();
    }

    /**
     * Polls every 200 ms until positionController exists, then attaches the overlay sized to the
     * controller's total size. Any earlier pending task is cancelled first, so only one poll runs
     * at a time.
     */
    private void scheduleShowCoachmark(){
        Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","scheduleShowCoachmark");
        cancelShowCoachmark();

        final int MAX_RETRY_INTERVAL = 200;
        pendingCoachmarkTask = new Runnable() {
            @Override public void run() {
                Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","run start");
                if (positionController == null) {
                    handler.postDelayed(this, MAX_RETRY_INTERVAL);
                } else {
                    // Cleared before the remaining checks, so a later cancelShowCoachmark finds
                    // nothing to cancel once the task has run.
                    pendingCoachmarkTask = null;
                    if (containerView==null){
                        return;
                    }
                    containerView.setLayoutTransition(new SilentLayoutTransition());
                    // Detached from any earlier parent first, because addView throws for a view
                    // that already has a parent.
                    if (coachmarkContainer.getParent() != null) {
                        ((ViewGroup)coachmarkContainer.getParent()).removeView(coachmarkContainer);
                    }

                    containerView.addView(coachmarkContainer, getCoachmarkLayoutParams());

                    Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","run end");
                }
            }
        };
        handler.postDelayed(pendingCoachmarkTask, MAX_RETRY_INTERVAL);
    }

    /**
     * Requires a non-null positionController; the retry task checks this, and handleLayoutChange
     * creates the controller before calling it.
     */
    private ViewGroup.LayoutParams getCoachmarkLayoutParams() {
        Size2 size = positionController.getTotalSize();
        return getWrapperFactory().createLayoutParams(size.getWidth(), size.getHeight());
    }

    private void cancelShowCoachmark() {
        if (pendingCoachmarkTask != null){
            Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","cancelShowCoachmark");

            handler.removeCallbacks(pendingCoachmarkTask);
            pendingCoachmarkTask = null;
        }
    }

    /**
     * Used only by the deprecated manual-wrapping methods. Unlike onActivityChanged, it gives the
     * container no id and no drag-filtering sub-container, but it still listens for layout
     * changes.
     */
    @NonNull private ViewGroup wrapInContainer(@NonNull View contentView) {
        ViewGroup.LayoutParams params = getWrapperFactory().createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup container = getWrapperFactory().createContainer(activity);
        container.addView(contentView, params);
        container.addOnLayoutChangeListener(layoutChangeListener);
        return container;
    }

    /**
     * Cancels a pending attach and removes the overlay without marking it shown, so the overlay is
     * built again the next time the button is shown.
     */
    private void removeCoachmark() {
        cancelShowCoachmark();

        if (coachmarkContainer != null) {
            Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Remove coach mark");
            coachmarkContainer.setLayoutTransition(new SilentLayoutTransition());
            if (coachmarkContainer.getParent() != null) {
                ((ViewGroup) coachmarkContainer.getParent()).removeView(coachmarkContainer);
            }
            containerView.removeView(coachmarkContainer);
            coachmarkContainer = null;
        }
    }

    @NonNull
    private Size2 computeButtonPosition(@NonNull Rect rect) {
        int leftOffset = getLeftOffset(rect);
        int topOffset = DeviceUtils.isChromeOs(activity) ? getTopOffset(rect) : rect.top;

        // Offsets larger than 50dp are treated as invalid and reset to zero
        if (leftOffset > DisplayUtils.dpToPx(50.0F, activity)) {
            leftOffset = 0;
        }
        if (topOffset > DisplayUtils.dpToPx(50.0F, activity)) {
            topOffset = 0;
        }
        return new Size2(leftOffset, topOffset);
    }

    /**
     * Delay in milliseconds between the last layout-change request and the recalculation it
     * triggers.
     */
    private final int LAYOUT_CHANGE_DEBOUNCE = 100;
    /**
     * Debounces layout work: removing the pending task before posting it again means a burst of
     * requests produces a single handleLayoutChange, 100 ms after the last one. It does nothing
     * while containerView is null.
     */
    private void requestLayoutChange() {
        Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "requestLayoutChangeHandler");
        if(containerView!=null){
            containerView.removeCallbacks(layoutChangeTask);
            containerView.postDelayed(layoutChangeTask, LAYOUT_CHANGE_DEBOUNCE);
        }
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Reads the window's visible frame and passes its size and offset to the controller. It
     * reschedules itself while the frame is empty, while the frame's bottom is below 80% of the
     * container height, or while in full-screen video mode, so it retries every 100 ms until those
     * conditions clear. For a container 2000 px tall, a bottom of 1500 (under 1600) retries and a
     * bottom of 1700 goes ahead.
     */
    private void handleLayoutChange() {
        Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "handleLayoutChange");
        if (containerView== null) {
            Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "handleLayoutChange mContainer == null");
            return;
        }

        Rect rect = new Rect();
        containerView.getWindowVisibleDisplayFrame(rect);
        if ((rect.width() == 0 && rect.height() == 0) || rect.bottom < containerView.getHeight() * 0.8) {
            requestLayoutChange();
            Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "handleLayoutChange return");
            return;
        }

        if (isFullScreenVideoMode()) {
            requestLayoutChange();
            Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "handleLayoutChange inFullScreenVideoMode");
            return;
        }

        if (positionController == null) {
            // Because the controller is created here, it exists only after the first frame that
            // passes the checks above.
            initConfiguration();
        }

        positionController.setContainer(new Size2(rect.width(), rect.height()),
                computeButtonPosition(rect));

        // Keeps an attached coach mark matched to the controller's new total size.
        if (coachmarkContainer != null) {
            coachmarkContainer.setLayoutParams(getCoachmarkLayoutParams());
        }
    }

    /**
     * Turns the controller's left/top position into margins. In right-to-left layouts the button
     * is placed by its end margin: a container width of 1080, x of 100 and button width of 150
     * give a right margin of 1080 - 100 - 150 = 830. Any translationY is cleared so that the
     * margins alone place the button.
     */
    private void updateButtonMargins(int newLeftMargin, int newTopMargin) {
        View buttonView = findButtonView();
        if (buttonView == null) {
            return;
        }
        
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttonView.getLayoutParams();
        if (DeviceUtils.isRightToLeft(containerView)) {
            params.setMargins(
                    0,
                    newTopMargin,
                    containerView.getWidth() - newLeftMargin - buttonView.getWidth(),
                    0);
        } else {
            params.setMargins(newLeftMargin, newTopMargin, 0, 0);
        }
        buttonView.setTranslationY(0);
        buttonView.setLayoutParams(params);
    }

    /**
     * The listener is the only path from controller positions to button margins. Invalid positions
     * skip the margin update but still recompute visibility, where hasPosition is checked.
     */
    private void initConfiguration() {
        Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","initConfiguration");

        positionController = LayoutController.builder()
                .setPadding(buttonPadding)
                .setMargin(containerSize)
                .setListener(new LayoutController.SizeListener() {
                    @Override
                    public void onPositionChanged(Point2 newPosition, boolean isValid) {
                        if (isValid) {
                            updateButtonMargins(newPosition.getX(), newPosition.getY());
                        }
                        refreshVisibility();
                        Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB",
                                "onPositionUpdated pos: " + newPosition + ", valid: " + isValid);
                    }
                }).build();

        if (isAuthorized()) {
            LaunchpadTracker.reset();
        }
    }

    /**
     * A null activity clears the reference and leaves containerSize and buttonPadding at their
     * earlier values.
     */
    private void setActivity(Activity activity) {
        this.activity = activity;
        if (this.activity == null) {
            Logger.warn(LauncherButtonManager.class,"LAUNCHER_LIB","mActivity is null");
            return;
        }
        Resources resources = this.activity.getResources();
        containerSize = resources.getDimensionPixelSize(R.dimen.launcher_button_container_size);
        buttonPadding = resources.getDimensionPixelSize(R.dimen.launcher_button_padding);
    }

    /**
     * The button is hidden while any of these holds: the coach mark should still show, visibility
     * is forced off, there is no controller or no position yet, or the launchpad is showing.
     */
    private int computeVisibility() {
        boolean isHidden = CoachMarks.shouldShow(1) ||
                !buttonVisible ||
                (positionController == null || !positionController.hasPosition()) ||
                inLaunchpad;
        return isHidden ? View.INVISIBLE : View.VISIBLE;
    }

    /**
     * Records the package name and sets up the logger; the deprecated constructor and
     * registerWithOptions both call it.
     */
    private void initFromApplication(Application application) {
        LauncherButtonManager.packageName = application.getPackageName();
        Logger.init(application);
    }

    /**
     * Recomputes visibility without forcing the button invisible.
     */
    private void refreshVisibility() {
        updateButtonVisibility(false);
    }

    /**
     * Counts as full screen only when both system-bar background views exist and were measured at
     * zero height; if either view is missing the result is false. On API 24 and later,
     * multi-window mode always returns false.
     */
    private boolean isFullScreenVideoMode() {
        if (activity == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            && activity.isInMultiWindowMode()) {
            Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB","Launcher doesn't support FullScreenVideoMode in multiwindow/popup mode.");
            return false;
        }

        View decorView = activity.getWindow().getDecorView();
        View navBar = decorView.findViewById(android.R.id.navigationBarBackground);
        View statusBar = decorView.findViewById(android.R.id.statusBarBackground);
        return (navBar != null && navBar.getMeasuredHeight() == 0) && (statusBar != null && statusBar.getMeasuredHeight() == 0);
    }

    /**
     * True only when a controller exists and the stored app store type ordinal maps to ACCESS, UEM
     * or MISSING. It is separate from HostingApp.isAuthorized, which gates onResume and the layout
     * listener.
     */
    private boolean isAuthorized() {
        if (positionController == null) {
            return false;
        }
        WebAppsResponse.AppStoreType appStoreType = WebAppsResponse.AppStoreType.fromOrdinal(LauncherConfigStore.getAppStoreType());
        return appStoreType == WebAppsResponse.AppStoreType.ACCESS || appStoreType==WebAppsResponse.AppStoreType.UEM ||
                        appStoreType == WebAppsResponse.AppStoreType.MISSING;
    }

    /**
     * Stores the flag in the static field, so it applies to every instance, and then recomputes
     * this instance's button visibility.
     */
    private void setVisibilityForced(boolean isVisible) {
        Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","Launcher button visibility forced to " + isVisible);
        buttonVisible = isVisible;
        refreshVisibility();
    }

    /**
     * A touch that moves more than 25dp on either axis starts a platform drag, and drag-location
     * events then feed positionController, whose listener moves the button. On API 28 and later a
     * drag is recognised by the dragStarted flag; below that, by the identity of the local-state
     * object.
     */
    private class ButtonDragTouchListener implements View.OnDragListener, View.OnTouchListener {
        private final View buttonView;
        private final Object localStateToken = new Object();
        private float downX;
        private float downY;
        private boolean dragStarted;

        public ButtonDragTouchListener(View buttonView) {
            this.buttonView = buttonView;
        }

        @Override
        public boolean onDrag(final View v, final DragEvent event) {
            // On API 28 and later the flag is used instead of getLocalState. onTouch sets it
            // before the drag starts, and ACTION_DRAG_ENDED clears it.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                if (!dragStarted){
                    return false;
                }
            } else{
                Object localState = event.getLocalState();
                if (localState != localStateToken) {
                    return false;
                }
            }
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Centres the button under the finger: a drag at (500, 800) with a 120 by 120
                    // button asks for position (440, 740).
                    int x = (int) event.getX() - buttonView.getWidth() / 2;
                    int y = (int) event.getY() - buttonView.getHeight() / 2;

                    positionController.updatePosition(new Point2(x, y));
                    return true;
                // Returning true for ACTION_DRAG_STARTED is needed for this listener to receive
                // the later events of the same drag.
                case DragEvent.ACTION_DRAG_STARTED:
                    Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","onDrag ACTION_DRAG_STARTED");
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","onDrag ACTION_DRAG_ENDED");
                    dragStarted=false;
                    break;
                case DragEvent.ACTION_DROP:
                    break;
                default:
            }

            // Entered, drop, ended and unknown actions all return false.
            return false;
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","onTouch ACTION_DOWN");
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","onTouch ACTION_MOVE");
                    float xDiff = Math.abs(event.getX() - downX);
                    float yDiff = Math.abs(event.getY() - downY);
                    if (xDiff > DisplayUtils.dpToPx(25.0F, activity) ||
                            yDiff > DisplayUtils.dpToPx(25.0F, activity)) {
                        dragStarted=true;
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                            // A 2 by 2 pixel shadow with its touch point at (1, 1), so the button
                            // moved through the controller, not a shadow, shows where the drag is.
                            v.startDragAndDrop(dragClipData,
                                    new View.DragShadowBuilder(v) {
                                        @Override
                                        public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
                                            shadowSize.set(2, 2);
                                            touchPoint.set(1, 1);
                                        }
                                    },
                                    localStateToken,
                                    0);
                        } else {
                            // Before API 28 the deprecated startDrag is used, with a shadow
                            // builder that has no associated view.
                            v.startDrag(dragClipData,
                                    new View.DragShadowBuilder(),
                                    localStateToken,
                                    0);
                        }
                        return true;
                    }
                // A move under the threshold falls through to here and returns false.
                default:
            }
            return false;
        }
    }

    /**
     * Only real changes in bounds, while HostingApp reports the host as authorized, trigger the
     * debounced handleLayoutChange.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            boolean boundsChanged = (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom);
            if (boundsChanged && HostingApp.getInstance().isAuthorized()) {
                requestLayoutChange();
            }
        }
    };

    /**
     * Posted on the container in onResume, so showLauncherButton runs on a later pass of the
     * message loop rather than inside the lifecycle callback.
     */
    private final Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","run");
            showLauncherButton();
        }
    };

    /**
     * requestLayoutChange removes and reposts this same instance, and that is what makes the
     * debounce work.
     */
    private final Runnable layoutChangeTask = new Runnable() {
        @Override
        public void run() {
            handleLayoutChange();
        }
    };

    /**
     * A LayoutTransition with default animations that removes itself from its container as soon as
     * any transition ends, so it covers only the change it was installed for.
     */
    private class SilentLayoutTransition extends LayoutTransition {
        {
            addTransitionListener(new TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    container.setLayoutTransition(null);
                }
            });
        }
    }

    /**
     * Frame left minus the container's on-screen x; for example, a container at x 40 with a frame
     * left of 72 gives 32.
     */
    private int getLeftOffset(@NonNull Rect rect) {
        final int[] location = new int[2];

        containerView.getLocationOnScreen(location);

        return rect.left - location[0];
    }

    public static LauncherButtonPresenter getButtonHelper(){
        return buttonHelper;
    }

    /**
     * Hides the button in the previous activity and switches to the new one. It then either reuses
     * a wrapper found by id from an earlier visit, or builds a new one: the root's movable
     * children go into a FrameLayout sub-container inside a new main container, and the button is
     * later added to the main container beside it.
     */
    private void onActivityChanged(Activity newActivity) {
        Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Activity changed to " + newActivity);

        // When there was a previous activity, passing true forces the old button invisible before
        // the references move.
        updateButtonVisibility(activity != null);
        setActivity(newActivity);

        ViewGroup rootView = findRootView();
        containerView = rootView.findViewById(R.id.launcher_main_container);
        if (containerView != null) {
            Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Activity already wrapped. Reusing containers.");
            subContainer = rootView.findViewById(R.id.launcher_main_sub_container);
            coachmarkContainer = rootView.findViewById(R.id.launcher_coachmark_container);
            // Recalculates only when a controller already exists; otherwise the first
            // handleLayoutChange from showLauncherButton creates it.
            if (positionController != null) {
                handleLayoutChange();
            }
            return;
        }

        Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Wrapping activity view hierarchy.");

        List<View> views = new ArrayList<>();

        boolean isSupportedCaptionView = isDecorCaptionView(rootView);
        int nonSystemViewId = 0;
        // i advances only when a child stays, because removeView shifts the later children down
        // into index i. System-bar backgrounds stay in the root. When the root is a
        // DecorCaptionView under the ChromeOS or manufacturer test, a counter rises once per
        // visited child and the child visited when it reaches 2 also stays; for children A, B and
        // C, B stays and A and C move.
        for (int i = 0; i < rootView.getChildCount(); ) {
            View view = rootView.getChildAt(i);
            if ((DeviceUtils.isChromeOs(activity) || Build.MANUFACTURER.equalsIgnoreCase("Samsung")) && isSupportedCaptionView) {
                Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "DecorCaptionView child:" + nonSystemViewId);
                nonSystemViewId++;
            }

            if (view.getId() != android.R.id.navigationBarBackground &&
                    view.getId() != android.R.id.statusBarBackground &&
                    nonSystemViewId != 2) {
                views.add(view);
                rootView.removeView(view);
            } else {
                i++;
            }
        }

        // New main container taking the root's place for the moved content; its id lets a later
        // onActivityChanged reuse it.
        containerView = getWrapperFactory().createContainer(activity);
        containerView.setId(R.id.launcher_main_container);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // On API 24 and later with the hard-coded manufacturer, the root's private
            // mContentRoot field is set to the new container by reflection. If the field is
            // missing or cannot be accessed, the failure is only logged and wrapping goes on.
            if(Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                try {
                    Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Launcher Button: Applying workaround for multiwindow mode by fixing value of DecoreView.mContentRoot field");
                    Field contentRootField = rootView.getClass().getDeclaredField("mContentRoot");
                    contentRootField.setAccessible(true);
                    // Point the root view's mContentRoot field at the new container
                    contentRootField.set(rootView,containerView);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Launcher Button: Applying workaround for multiwindow mode failed " + e);
                }
            }

        }
        // Added after the original children were removed, so it is drawn after the system-bar
        // views that stayed in the root.
        rootView.addView(containerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        subContainer = new FrameLayout(activity){
            // Drag events carrying the launcher's own MIME type are not passed on to the wrapped content
            @Override
            public boolean dispatchDragEvent(DragEvent event) {
                // An event with no clip description is not treated as launcher data and is passed
                // on to the wrapped views.
                boolean shouldSkipHandling = false;
                if (event.getClipDescription()!=null){
                    shouldSkipHandling = event.getClipDescription().hasMimeType("com.solmetro.launcher/launcher-data");
                }
                return !shouldSkipHandling && super.dispatchDragEvent(event);
            }

        };
        subContainer.setId(R.id.launcher_main_sub_container);
        containerView.addView(subContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Re-added in their original order with their original layout params.
        for (int index = 0; index < views.size(); ++index) {
            View view = views.get(index);
            subContainer.addView(view,view.getLayoutParams());
        }

        // The listener sends layout changes of the wrapped content into the debounced
        // recalculation.
        containerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Takes the button's context as the host, hides the soft keyboard and starts LaunchPadActivity
     * for a result without animation, using HostingApp's launcher mode as the request code. It
     * then sets inLaunchpad so computeVisibility hides the button, and blocks touches for a short
     * time. A context that is not an Activity only logs a warning.
     */
    private void launchLaunchpadActivity(View buttonView) {
        Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","showLauncherActivity");
        Activity hostingActivity = null;
        if (buttonView.getContext() instanceof Activity) {
            hostingActivity = (Activity) buttonView.getContext();
        }
        if (hostingActivity == null) {
            Logger.warn(LauncherButtonManager.class, "LAUNCHER_LIB", "hostingActivity is null");
        } else {
            if (hostingActivity.getCurrentFocus() != null) {
                DeviceUtils.hideKeyboard(hostingActivity, hostingActivity.getCurrentFocus());
            }
            Intent intent = new Intent(hostingActivity, LaunchPadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            hostingActivity.startActivityForResult(intent, HostingApp.getInstance().getLauncherMode());
            inLaunchpad=true;

            suppressWindowFlagBriefly(hostingActivity);
        }
    }

    /**
     * Passing true forces INVISIBLE whatever the state; setVisibility is called only when the
     * value actually changes, and nothing happens without a button.
     */
    private void updateButtonVisibility(boolean disableVisibility){
        View buttonView = findButtonView();
        if(buttonView == null) return;

        int newVisibility = disableVisibility ? View.INVISIBLE : computeVisibility();
        if (buttonView.getVisibility() != newVisibility) {
            Logger.debug(LauncherButtonManager.class,"LAUNCHER_LIB","Launcher Button: set visible to " + (newVisibility == View.VISIBLE));
            buttonView.setVisibility(newVisibility);
        }
    }

    /**
     * Vertical counterpart of getLeftOffset, used only when isChromeOs is true.
     */
    private int getTopOffset(@NonNull Rect rect) {
        final int[] location = new int[2];

        containerView.getLocationOnScreen(location);

        return rect.top - location[1];
    }

    public float getButtonAlpha() {
        return buttonAlpha;
    }

    /**
     * Public entry point called by the lifecycle callbacks and the authorization event. It does
     * nothing for a host HostingApp does not authorize; otherwise it refreshes visibility and
     * posts resumeTask, which needs containerView to have been set by onActivityChanged or a wrap
     * method.
     */
    public void onResume() {
        Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "onResume");
        if (!HostingApp.getInstance().isAuthorized()) {
            Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Launcher Button: hosting app is not authorized to show launcher button");
            return;
        }
        refreshVisibility();
        if(containerView==null){
            Logger.warn(LauncherButtonManager.class,"LAUNCHER_LIB","Launcher Button: onResume: views container is not ready");
            return;
        }
        containerView.post(resumeTask);
    }

    /**
     * Deprecated manual path that inflates the layout without a parent, wraps it and installs the
     * wrapper as the content view; it needs the activity constructor so that activity is set.
     */
    @Deprecated
    public void setContentLayout(int layoutResID) {
        containerView = wrapInContainer(LayoutInflater.from(activity)
                .inflate(layoutResID, null));

        activity.setContentView(containerView);
    }

    /**
     * Deprecated manual path like setContentLayout, but it wraps a view the caller has already
     * built.
     */
    @Deprecated
    public void setContentView(View view) {
        containerView = wrapInContainer(view);

        activity.setContentView(containerView);
    }

    /**
     * The field keeps the value passed in, and an alpha of 0 is swapped for 0.5 only when it is
     * applied to an existing button.
     */
    public void setButtonAlpha(float buttonAlpha) {
        this.buttonAlpha = buttonAlpha;

        View buttonView = findButtonView();

        if(buttonView != null) {
            if (this.buttonAlpha == 0.0f)
                this.buttonAlpha = 0.5F;
            buttonView.setAlpha(this.buttonAlpha);
        }
    }

    /**
     * When customization is enabled and both icons load, it builds a StateListDrawable that shows
     * ACTIVE when pressed and IDLE otherwise; the empty state set matches any state, so it has to
     * be added last. In every other case, including when either icon is null, the bundled selector
     * resource is used.
     */
    public void applyButtonIcon(LauncherButtonView view) {
        if (view == null) {
            return;
        }

        CustomizationManager customizationManager = CustomizationManager.getInstance();
        if (customizationManager.isCustomizationEnabled()) {

            DeviceUtils.Density density = DeviceUtils.getDensity(activity);
            Drawable activeDrawable = customizationManager.getDrawable(density, IconCustomizationService.IconState.ACTIVE);
            Drawable defaultDrawable = customizationManager.getDrawable(density, IconCustomizationService.IconState.IDLE);

            if (activeDrawable == null || defaultDrawable == null) {
                Logger.warn(this, "Customization Service",
                        "Failed to apply customization : load icons for " + density + " failed");
            } else {
                Logger.debug(this, "Customization Service", "Customization icon applied successfully");

                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[] { android.R.attr.state_pressed }, activeDrawable);
                drawable.addState(new int[]{}, defaultDrawable);

                view.setButtonImageDrawable(drawable);
                return;
            }
        }

        view.setButtonImageResource(R.drawable.launchpad_icon_selector);
    }



    /**
     * Deprecated manual path that wraps a view and returns the wrapper for the caller to install,
     * without calling setContentView.
     */
    @Deprecated
    public ViewGroup wrapView(View view) {
        containerView = wrapInContainer(view);

        return containerView;
    }

    /**
     * Defines ActivityLifecycleCallbacks adapter for using Launcher Button library on Android 7+ (API 24+).
     * Tracks a stack of started activities and keeps the button attached to the top one.
     * In multiwindow mode an orientation change detected on pause detaches the paused activity
     * and pushes it back to the top of the stack.
     */
    private static class RotationActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Weak references to started activities that are not skipped, most recent on top.
         * pushActivity removes any existing entry first, so each activity appears only once.
         */
        private Stack<WeakReference<Activity>> activityStack = new Stack<>();
        private LauncherButtonManager controller;
        /**
         * Last known orientation as Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE,
         * compared with the configuration orientation when an activity pauses.
         */
        private int rotation;
        private ActivityMatcher filter;


        RotationActivityCallbacks(LauncherButtonManager controller, ActivityMatcher filter) {
            this.controller = controller;
            this.filter = filter;
        }

        /**
         * Drops entries whose activity has been garbage-collected, so the top of the stack refers
         * to a live activity.
         */
        private void removeDeadActivities() {
            Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> reference = iterator.next();
                if(reference.get() == null) {
                    iterator.remove();
                }
            }
        }

        /**
         * Starts from the current display rotation and prefers a value saved by
         * onActivitySaveInstanceState. The key is removed after reading, so the activity's
         * restored bundle no longer carries it.
         */
        private void saveRotation(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            rotation = getRotation(activity);
            if (savedInstanceState != null) {
                rotation = savedInstanceState.getInt("screen_rotation", rotation);
                savedInstanceState.remove("screen_rotation");
            }
        }

        /**
         * All four conditions must hold: API 24 or later, multi-window mode, a different
         * orientation, and the paused activity being the one that holds the button.
         */
        private boolean isRotationChanged(@NonNull Activity activity, int orientation) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && activity.isInMultiWindowMode()
                    && rotation != orientation
                    && controller.activity == activity;
        }

        /**
         * An empty stack removes the button, and a different top activity gets wrapped. When the
         * top is unchanged, API 28 and later clear the touch block early, since
         * suppressWindowFlagBriefly may have set it when the launchpad started. onResume then
         * attaches and shows the button.
         */
        private void refreshTopActivity() {
            Activity topActivity = getTopActivity();
            if (topActivity == null) {
                controller.removeLauncherButton();
            } else {
                if (controller.activity != topActivity) {
                    controller.onActivityChanged(topActivity);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Make the window touchable again
                    topActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
                controller.onResume();
            }
        }

        /**
         * Maps Surface rotations to Configuration orientations, ignoring the display's natural
         * orientation: 0 and 180 degrees become portrait, and 90 and 270 become landscape.
         */
        private int getRotation(@NonNull Activity activity) {
            int orientation = activity.getWindowManager().getDefaultDisplay().getOrientation();
            if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }

            return orientation;
        }

        /**
         * Gets the activity at the top of the stack
         * @return null if stack is empty
         */
        @Nullable
        private Activity getTopActivity() {
            removeDeadActivities();
            if (activityStack.empty()) {
                return null;
            }
            return activityStack.peek().get();
        }

        /**
         * Removes only the first entry that refers to target; the stack keeps no duplicates, so
         * that is enough.
         */
        private void removeActivity(Activity target) {
            Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next().get();
                if (Objects.equals(target, activity)) {
                    iterator.remove();
                    break;
                }
            }
        }

        private void pushActivity(Activity target) {
            removeActivity(target);
            activityStack.push(new WeakReference<>(target));
        }

        /**
         * Floating windows are always skipped; otherwise the activity is skipped when the filter
         * matches it.
         */
        private boolean shouldSkip(Activity activity) {
            if (activity.getWindow().isFloating()) {
                Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Launcher doesn't support floating activities. Skipping.");
                return true;
            }
            return filter.matches(activity);
        }

        /**
         * Called from both onActivityStarted and onActivityResumed. On the second call the
         * activity is already on top, so the stack order stays the same and refreshTopActivity
         * calls onResume again.
         */
        void onActivityAttached(@NonNull Activity activity) {
            if (shouldSkip(activity)) {
                return;
            }

            pushActivity(activity);
            refreshTopActivity();
        }

        /**
         * The coach mark is removed before the stack changes, so the overlay is not left behind in
         * an activity that loses the button.
         */
        void onActivityDetached(@NonNull Activity activity) {
            if (shouldSkip(activity)) {
                return;
            }

            controller.removeCoachmark();
            removeActivity(activity);

            refreshTopActivity();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Records the orientation at creation, so the first pause compares against it.
            saveRotation(activity, bundle);
            Logger.debug(RotationActivityCallbacks.class, "LAUNCHER_LIB", "onActivityCreated activity:" + activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.debug(RotationActivityCallbacks.class, "LAUNCHER_LIB", "onActivityDestroyed activity:" + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.debug(RotationActivityCallbacks.class, "LAUNCHER_LIB", "onActivityPaused activity:" + activity);
            if (shouldSkip(activity)) {
                return;
            }

            int currentOrientation = activity.getResources().getConfiguration().orientation;
            // With a single activity the orientation is only recorded. With several, a change
            // detected on pause in multi-window mode detaches the activity, moving the button to
            // the next one down, and puts it back on top; the button returns to it on its next
            // resume.
            if (activityStack.size() == 1) {
                rotation = currentOrientation;
            } else if (isRotationChanged(activity, currentOrientation)) {
                // Detach the paused activity and push it back to the top of the stack
                rotation = currentOrientation;
                onActivityDetached(activity);
                pushActivity(activity);
            }
            controller.removeCoachmark();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.debug(RotationActivityCallbacks.class, "LAUNCHER_LIB", "onActivityResumed activity:" + activity);

            onActivityAttached(activity);
        }

        /**
         * Saves the rotation only for activities that are not holding the button; saveRotation
         * reads it back when the activity is recreated.
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (controller.activity != activity) {
                outState.putInt("screen_rotation", getRotation(activity));
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.debug(RotationActivityCallbacks.class, "LAUNCHER_LIB", "onActivityStarted activity:" + activity);
            onActivityAttached(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.debug(RotationActivityCallbacks.class, "LAUNCHER_LIB", "onActivityStopped activity:" + activity);

            onActivityDetached(activity);
        }
    }

    /**
     * Defines ActivityLifecycleCallbacks adapter for using Launcher Button library on Android <= 6 (API <= 23)
     */
    private static class LegacyActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Keeps no stack: the most recently started or resumed eligible activity takes the button,
         * and stopping the activity that holds it removes the button.
         */
        private final LauncherButtonManager controller;
        private final ActivityMatcher filter;

        public LegacyActivityCallbacks(LauncherButtonManager controller, ActivityMatcher filter) {
            this.filter = filter;
            this.controller = controller;
        }

        /**
         * Wraps the activity only when it differs from the current one, then always calls onResume
         * so the button is attached and shown.
         */
        private void onActivityReady(Activity activity) {
            if (shouldSkip(activity)) {
                return;
            }

            if (controller.activity != activity) {
                controller.onActivityChanged(activity);
            }
            controller.onResume();
        }

        private boolean shouldSkip(Activity activity) {
            if (activity.getWindow().isFloating()) {
                Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "Launcher doesn't support floating activities. Skipping.");
                return true;
            }
            return filter.matches(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.debug(LauncherButtonManager.class, "LAUNCHER_LIB", "onActivityDestroyed activity:" + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.debug(LegacyActivityCallbacks.class, "LAUNCHER_LIB", "onActivityPaused activity:" + activity);
            if (shouldSkip(activity)) {
                return;
            }

            controller.removeCoachmark();
        }

        @Override
        public void onActivityResumed(Activity activity){
            Logger.debug(LegacyActivityCallbacks.class, "LAUNCHER_LIB", "onActivityResumed activity:" + activity);
            onActivityReady(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle){
        }

        @Override
        public void onActivityStarted(Activity activity){
            Logger.debug(LegacyActivityCallbacks.class, "LAUNCHER_LIB", "onActivityStarted activity:" + activity);
            onActivityReady(activity);
        }

        @Override
        public void onActivityStopped(Activity activity){
            Logger.debug(LegacyActivityCallbacks.class, "LAUNCHER_LIB", "onActivityStopped activity:" + activity);
            if (shouldSkip(activity)) {
                return;
            }

            // Stopping any other activity leaves the button where it is.
            if (controller.activity == activity) {
                controller.removeCoachmark();
                controller.removeLauncherButton();
            }
        }
    }

    /**
     * Available activity filter modes
     */
    public enum ActivityFilterMode {

        /**
         * Passed to ExclusiveActivityFilter together with the activity list, and that filter
         * decides how each value is applied.
         */
        Exclusive,
        Inclusive
    }
}
