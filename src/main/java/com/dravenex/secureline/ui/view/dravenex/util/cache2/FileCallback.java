/*
 * Receives one outcome of a file request: a ready path, a cancel, or an error.
 */
package com.dravenex.secureline.ui.view.dravenex.util.cache2;

public interface FileCallback {

    void onFileReady(String filePath);

    void onCancel();

    void onError();
}
