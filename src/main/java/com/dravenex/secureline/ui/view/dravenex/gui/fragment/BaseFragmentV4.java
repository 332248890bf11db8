package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.content.Intent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.tests.vcard.TaskExecutor;
import app.log.Logger;
import app.task.base.BaseExecutor;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.sl2_bb.MainAppManager;

/**
 * Base Fragment
 */
public class BaseFragmentV4 extends Fragment {


    /**
     * Returns true if the secure launcher is active and the session is ready; otherwise
     * starts the {@link Launcher} in a new task and returns false.
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean checkLauncherReady() {
        // Either an inactive launcher or an unready session triggers the relaunch. Callers should
        // stop their own work when this returns false.
        if (!SecureLauncherActivity.isBootstrapped() || !MainAppManager.mainAppInitialized) {
            Intent intent = new Intent(getActivity(), Launcher.class);
            // CLEAR_TOP finishes activities above an existing Launcher in its task. NEW_TASK
            // allows the start outside the host activity's task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Safely report to Main Thread. Does nothing but log if the Fragment is not added.
     *
     * @param onCentralizedConfigurationStateChangeReporter - Reporter Object provided by a client
     * @param state                                         - The state received in the callback
     */
    public void dispatchToMainThread(@NonNull final BaseExecutor.Callback onCentralizedConfigurationStateChangeReporter, @Nullable final Object state) {
        // requireActivity() throws IllegalStateException when the fragment is not attached. This
        // early return turns that case into a logged no-op.
        if (!isAdded()) {
            Logger.warn(getClass().getSimpleName(), "Fragment is not added to call dispatchToMainThread(x,x)");
            return;
        }

        // runOnUiThread runs the reporter at once when already on the main thread, otherwise posts
        // it. The isAdded check above runs on the calling thread, so a posted reporter can still
        // run after the fragment detaches.
        requireActivity().runOnUiThread(() -> onCentralizedConfigurationStateChangeReporter.onResult(state));
    }


    /**
     * Safely run a Runnable on the Main Thread. Does nothing but log if the Fragment is not added.
     *
     * @param runnable - Runnable to run
     */
    protected void dispatchToMainThread(@NonNull final Runnable runnable) {
        if (!isAdded()) {
            Logger.warn(getClass().getSimpleName(), "Fragment is not added to call dispatchToMainThread(x)");
            return;
        }

        requireActivity().runOnUiThread(runnable);
    }


    /**
     * Queues work on the shared {@link TaskExecutor}.
     *
     * @param runnable Runnable to run.
     */
    protected void queueWork(@NonNull final Runnable runnable) {
        // This has no isAdded check, so the runnable may run after the fragment is gone.
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * Convenience method used to get the {@link NavController} associated with this {@link androidx.fragment.app.FragmentActivity}.
     *
     * @param containerViewId The id of the navigation container view.
     * @return Nav Controller for the provided container.
     */
    @NonNull
    protected NavController getNavController(@IdRes int containerViewId) {
        // Throws if the fragment is detached or no NavController is set on the given view.
        return Navigation.findNavController(requireActivity(), containerViewId);
    }


    /**
     * Specifies a navigation command to be run by the {@link NavController}.
     *
     * @param containerViewId    The containerViewId that is housing the 'currentDestinationId'.
     * @param navCommandResIdDst Resource ID of the desired 'Fragment' to navigate to.
     */
    protected void navigate(@IdRes int containerViewId, @IdRes int navCommandResIdDst) {
        this.getNavController(containerViewId).navigate(navCommandResIdDst);
    }


    /**
     * Attempts to execute the navigate command, ensuring the current destination on the
     * Nav Graph is expected.
     *
     * @param containerViewId    The containerViewId that is housing the 'currentDestinationId'.
     * @param currentDestination Current expected destination.
     * @param navCommandResIdDst Resource ID of the desired 'Fragment' to navigate to.
     */
    protected void navigateSafe(@IdRes int containerViewId, @IdRes int currentDestination, @IdRes int navCommandResIdDst) {
        final NavController navController = this.getNavController(containerViewId);

        // getCurrentDestination() is called again below, so this null check is what makes the
        // later getId() call safe. A null destination skips navigation with only a debug log.
        if (navController.getCurrentDestination() == null) {
            Logger.debug(BaseFragmentV4.class.getSimpleName(), "navigateSafe: Error getting current destination. It is NULL.");
            return;
        }

        // Comparing against the expected destination stops a repeated trigger, such as a double
        // tap, from running the action twice. On the second call the graph has already moved, and
        // navigate() would throw if the action is not reachable from the new destination.
        if (navController.getCurrentDestination().getId() == currentDestination) {
            navController.navigate(navCommandResIdDst);
        } else {
            Logger.debug(
                    BaseFragmentV4.class.getSimpleName(),
                    "navigateSafe: Curr destination is not the same as expected. Skip nav command."
            );
        }
    }


    /**
     * Pops the back stack only if the current destination on the Nav Graph is the expected one.
     *
     * @param containerViewId         The containerViewId that is housing the current destination.
     * @param currentDestinationResId Current expected destination.
     */
    protected void popBackStackSafe(@IdRes int containerViewId, @IdRes int currentDestinationResId) {
        final NavController navController = this.getNavController(containerViewId);

        if (navController.getCurrentDestination() == null) {
            Logger.debug(BaseFragmentV4.class.getSimpleName(), "popBackStackSafe: Error getting current destination. It is NULL.");
            return;
        }

        if (navController.getCurrentDestination().getId() == currentDestinationResId) {
            // The boolean result of popBackStack() is ignored.
            navController.popBackStack();
        } else {
            Logger.debug(
                    BaseFragmentV4.class.getSimpleName(),
                    "popBackStackSafe: Curr destination is not the same as expected. Skip pop command."
            );
        }
    }


}
