/*
 * ProfileResultCallback whose onResult ignores every result; the owner argument is not stored.
 */
package com.solmetro.gd.reach;

import com.solmetro.gd.profile.ProfileResultCallback;

class EmptyReachCallback implements ProfileResultCallback {
    EmptyReachCallback(final ReachController owner) {
    }

    @Override
    public void onResult(final boolean success, final int statusCode, final String message) {
    }
}
