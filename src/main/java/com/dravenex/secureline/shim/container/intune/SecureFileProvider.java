package com.dravenex.secureline.shim.container.intune;

import androidx.core.content.FileProvider;

/**
 * Content provider which allows use of android content provider classes
 */
public class SecureFileProvider extends FileProvider {
    // Nothing to do here.
}
