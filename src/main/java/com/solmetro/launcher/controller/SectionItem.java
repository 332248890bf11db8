/*
 * Launcher item built from an AppDescriptor, with kind 3 for priority descriptors and 1 for the
 * rest. Launching is skipped when the activity is null or finishing, so nothing starts from an
 * activity that is closing; otherwise AppUtils.launchSection opens it.
 */
package com.solmetro.launcher.controller;

import android.app.Activity;

import com.solmetro.launcher.util.AppUtils;
import com.solmetro.launcher.util.Logger;

public class SectionItem extends LaunchItem {

    private final int kind;

    public SectionItem(AppDescriptor section) {
        super(section.getIcon(), section.getTitle(), section.getPackageName(), section.getType());
        kind = section.isPriority() ? 3 : 1;
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public void launch(Activity ctx) {
        if (ctx == null || ctx.isFinishing()) {
            Logger.debug(AppLaunchItem.class, "Failed to launch section. Launching context is not valid or other section is already initiated");
            return;
        }
        AppUtils.launchSection(ctx, this);
    }
}
