/*
 * Class marked for API level 16; it declares no members.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone.compatibility;

import android.annotation.TargetApi;

@TargetApi(16) 
public class ApiSixteenPlus {
}
