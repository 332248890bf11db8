package com.garrobex.security.mtd;

import android.os.AsyncTask;

/**
 * Subclasses take Object parameters and report no progress.
 */
public abstract class ScanTask extends AsyncTask<Object, Void, Object>
{
}
