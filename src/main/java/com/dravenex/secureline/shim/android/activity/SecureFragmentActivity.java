package com.dravenex.secureline.shim.android.activity;

import com.solmetro.gd.FragmentActivity;

/**
 * Empty shim that screens extend instead of com.solmetro.gd.FragmentActivity directly.
 */
public class SecureFragmentActivity extends FragmentActivity {
}
