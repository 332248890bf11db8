package com.dravenex.secureline.shim.android.system.gcm.registration;

/***
 * Empty legacy GCM class.
 * @deprecated See {@link GCMBroadcastReceiver}
 *
 */
@Deprecated
public class GcmCompatMarker
{
}
