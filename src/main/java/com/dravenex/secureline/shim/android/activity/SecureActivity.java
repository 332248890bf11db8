package com.dravenex.secureline.shim.android.activity;

import com.solmetro.gd.Activity;

/**
 * Empty shim that screens extend instead of com.solmetro.gd.Activity directly.
 */
public class SecureActivity extends Activity {
}
