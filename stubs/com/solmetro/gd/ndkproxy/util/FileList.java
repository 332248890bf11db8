// Stand-in for the container SDK internal class com.solmetro.gd.ndkproxy.util.FileList (not served by any registry).
package com.solmetro.gd.ndkproxy.util;

import com.garrobex.security.detect.ContentChecker;

public class FileList {
    private ContentChecker delegate;
    private long nextId;
    public void init() { }
    public void setDelegate(ContentChecker delegate) { this.delegate = delegate; }
    public long checkURL(String url) { return unavailable(); }
    public long checkIP(String ip) { return unavailable(); }
    public long checkMessage(String id, String msg, ContentChecker.MsgType type) { return unavailable(); }
    private synchronized long unavailable() { long id = ++nextId; if (delegate != null) { delegate.onCheckResult(id, ContentChecker.Verdict.UNAVAILABLE); } return id; }
}
