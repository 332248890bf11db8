/*
 * Base for fragments with a floating action button that opens a submenu screen, an optional
 * progress bar, and member events from their host. setupFab stores the submenu type and wires the
 * click listener that later launches it. bindProgressBar must run before setProgressVisible has
 * any effect. While attached, the fragment is a handler on a host implementing MemberListener: it
 * is added in onAttachContext and removed in onDetach.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import app.log.Logger;
import app.chat.member.event.MemberEventHandler;
import app.chat.member.event.MemberListener;

import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.controller.manager.Launcher;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTFABSubMenu;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;

public abstract class FabProgressFragment extends BaseFragment
        implements MemberEventHandler {
    private CTFABSubMenu.SubMenuType fabType;
    private ProgressBar progressBar;

    /**
     * Returns getActivity() as is. A null result is logged with a NullPointerException for its
     * stack trace but still returned, so a caller that dereferences it fails right after the log.
     */
    private Activity getHostActivity() {
        if (getActivity() == null) {
            Logger.errorWithException(FabProgressFragment.class.getSimpleName(), "getActivity() return null",
                    new NullPointerException());
        }
        return getActivity();
    }

    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // fabType is read at click time, so it holds whatever the last setupFab call stored.
            // The screen fades in with screen_alpha_appear, and the 0 means no exit animation.
            Intent submenu = ScreenIntents.fabSubMenuIntent(getHostActivity(), fabType);
            getHostActivity().startActivity(submenu);
            getHostActivity().overridePendingTransition(R.anim.screen_alpha_appear, 0);
        }
    };

    protected void setupFab(View rootView, @DrawableRes int fabImageSrc, CTFABSubMenu.SubMenuType fabType) {
        ImageView fabIcon = null;
        this.fabType = fabType;
        // A missing or mistyped view is logged instead of thrown. If fab_icon exists but fab does
        // not, the null fab throws after fabIcon was assigned, so the icon is still set below.
        try {
            fabIcon = (ImageView) rootView.findViewById(R.id.fab_icon);
            rootView.findViewById(R.id.fab).setOnClickListener(fabClickListener);
        } catch (Exception e) {
            Logger.errorWithException(FabProgressFragment.class.getSimpleName(), "FAB layout not found", e);
        }

        if (fabIcon != null) {
            fabIcon.setImageDrawable(ContextCompat.getDrawable(getHostActivity(), fabImageSrc));
        }
    }

    protected void bindProgressBar(View rootView) {
        View foundView = rootView.findViewById(R.id.initializeProgressBar);
        // A layout without initializeProgressBar keeps any earlier bar. If none was ever bound,
        // setProgressVisible stays a no-op.
        if (foundView != null) {
            this.progressBar = (ProgressBar) foundView;
        }
    }

    protected void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    @CallSuper
    public void onDetach() {
        // Removing the handler before super.onDetach keeps the activity reachable through
        // getActivity() for the removal.
        if (getHostActivity() instanceof MemberListener) {
            ((MemberListener) getHostActivity()).removeHandler(FabProgressFragment.this);
        }

        super.onDetach();
    }

    @Override
    protected boolean ensureSecureLaunch() {
        // When either check fails, Launcher is started in a new task that clears activities above
        // it, and false tells the caller to stop.
        if (SecureLauncherActivity.isBootstrapped() && MainAppManager.mainAppInitialized) {
            return true;
        }

        Intent launcher = new Intent(getActivity(), Launcher.class);
        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launcher);
        return false;
    }

    @Override
    @CallSuper
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // BaseFragment calls this from onAttach on every API level, so each registration pairs
        // with the removal in onDetach.
        if (getHostActivity() instanceof MemberListener) {
            ((MemberListener) getHostActivity()).addHandler(this);
        }
    }
}
