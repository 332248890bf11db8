// Stands in for the container SDK's own internal screens.
package com.solmetro.gd.ui;

public class GDInternalActivity extends android.app.Activity {
}
