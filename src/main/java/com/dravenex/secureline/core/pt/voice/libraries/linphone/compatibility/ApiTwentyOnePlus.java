/*
 * Class marked for API level 21; it declares no members.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone.compatibility;

import android.annotation.TargetApi;

@TargetApi(21)
public class ApiTwentyOnePlus {
}
