// Stands in for the container SDK's Activity base class.
package com.solmetro.gd;

public class Activity extends android.app.Activity {
}
