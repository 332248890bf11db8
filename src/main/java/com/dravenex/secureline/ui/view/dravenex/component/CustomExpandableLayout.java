package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A header that stays visible over a content part that expands and collapses. The first child is
 * the header and the second the content.
 */
public class CustomExpandableLayout extends LinearLayout {

    public interface OnHeaderClickListener {
        void onHeaderClick(View view);
    }

    public CustomExpandableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The header, or the layout itself while it has no children. */
    public View getHeaderLayout() {
        return getChildCount() > 0 ? getChildAt(0) : this;
    }

    /** The content, or the layout itself while it has fewer than two children. */
    public View getContentLayout() {
        return getChildCount() > 1 ? getChildAt(1) : this;
    }

    public void expand() {
        if (getContentLayout() != this) {
            getContentLayout().setVisibility(VISIBLE);
        }
    }

    public void collapse() {
        if (getContentLayout() != this) {
            getContentLayout().setVisibility(GONE);
        }
    }

    public void setOnExpandableHeaderClick(OnHeaderClickListener listener) {
        getHeaderLayout().setOnClickListener(listener::onHeaderClick);
    }
}
