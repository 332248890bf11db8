/*
 * Lets code reach the hosting camera activity's output holder, its background executor and its
 * success finish.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.camera;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;

public interface CameraHost {

    @NonNull
    CameraOutput getFileHolder();

    void finishWithSuccess();

    @NonNull
    ExecutorService getExecutor();
}
