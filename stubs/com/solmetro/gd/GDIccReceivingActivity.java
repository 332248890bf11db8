// Stands in for the container SDK's activity that receives ICC requests.
package com.solmetro.gd;

public class GDIccReceivingActivity extends android.app.Activity {
}
