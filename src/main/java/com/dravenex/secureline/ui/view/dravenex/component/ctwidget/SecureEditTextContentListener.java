package com.dravenex.secureline.ui.view.dravenex.component.ctwidget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * SecureEditText that accepts images inserted from the soft keyboard and hands their uri to the
 * listener. release() gives back the read permission of the last inserted content.
 */
public class SecureEditTextContentListener extends SecureEditText {

    public interface ContentListener {
        void onContent(Uri uri);
    }

    private static final String[] MIME_TYPES = {"image/*"};

    private ContentListener contentListener;
    private InputContentInfoCompat lastContent;

    public SecureEditTextContentListener(Context context) {
        super(context);
    }

    public SecureEditTextContentListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecureEditTextContentListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContentListener(ContentListener listener) {
        this.contentListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        EditorInfoCompat.setContentMimeTypes(outAttrs, MIME_TYPES);
        return InputConnectionCompat.createWrapper(connection, outAttrs, (info, flags, opts) -> {
            if (contentListener == null) {
                return false;
            }
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    info.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }
            release();
            lastContent = info;
            contentListener.onContent(info.getContentUri());
            return true;
        });
    }

    public void release() {
        if (lastContent != null) {
            lastContent.releasePermission();
            lastContent = null;
        }
    }
}
