package com.dravenex.secureline.core.pt.voice.libraries.linphone.compatibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

/** 
 * Android SDK version < 8 does not support it.
 * 
 */
@TargetApi(Build.VERSION_CODES.FROYO) 
public class CompatibilityScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {


}
