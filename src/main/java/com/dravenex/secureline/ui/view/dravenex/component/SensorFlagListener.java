/*
 * Sensor listener base with a static enabled flag, so setEnabled on any instance sets it for all.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.hardware.SensorEventListener;

public abstract class SensorFlagListener implements SensorEventListener
{
    protected static boolean enabled;

    public void setEnabled( boolean flag )
    {
        enabled = flag;
    }
}
