/*
 * Builds the relative layout used as a container, chosen by SDK level: on API 23 and above it is a
 * subclass that remembers its drag listener and calls it directly for location and drop events
 * that normal dispatch leaves unhandled.
 */
package com.solmetro.launcher.layout;

import android.content.Context;
import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;

/** Creates relative layouts; on API 23+ they also pass drag location and drop events to their drag listener. */
public class DragAwareLayouts {

    public static RelativeLayout create(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? createDragAware(context) : createPlain(context);
    }

    private static RelativeLayout createPlain(Context context) {
        return new RelativeLayout(context);
    }

    private static class DragRelativeLayout extends RelativeLayout {
        private View.OnDragListener dragListener;

        public DragRelativeLayout(Context context) {
            super(context);
        }

        /**
         * Reports unhandled unless the event's action is the one asked for and a listener is set;
         * the listener then gets a null view, so it cannot use that argument to find its source.
         */
        protected boolean handleDragEvent(DragEvent event, int action) {
            if (event.getAction() != action) {
                return false;
            }

            View.OnDragListener listener = dragListener;
            if (listener != null) {
                return listener.onDrag(null, event);
            }

            return false;
        }

        @Override
        public void setOnDragListener(View.OnDragListener l) {
            super.setOnDragListener(l);
            dragListener = l;
        }
    }

    private static RelativeLayout createDragAware(Context context) {
        return new DragRelativeLayout(context) {
            @Override
            public boolean dispatchDragEvent(DragEvent event) {
                // Normal dispatch runs first; the listener is called directly only when that
                // returns false, and the chain stops at the first true.
                return super.dispatchDragEvent(event)
                        || handleDragEvent(event, DragEvent.ACTION_DRAG_LOCATION)
                        || handleDragEvent(event, DragEvent.ACTION_DROP);
            }
        };
    }
}
