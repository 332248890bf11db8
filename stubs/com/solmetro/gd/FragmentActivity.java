// Stands in for the container SDK's FragmentActivity base class.
package com.solmetro.gd;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
