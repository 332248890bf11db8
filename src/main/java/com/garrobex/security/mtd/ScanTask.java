package com.garrobex.security.mtd;

import android.os.AsyncTask;

/**
 * Subclasses take Object parameters and report neither progress nor a result.
 */
public abstract class ScanTask extends AsyncTask<Object, Void, Void>
{
}
