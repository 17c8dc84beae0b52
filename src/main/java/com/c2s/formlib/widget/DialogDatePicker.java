/*
 * Date picker that asks its ancestors to stop intercepting touches once a drag moves inside it, so
 * a scrolling parent leaves the gesture alone.
 */
package com.c2s.formlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

public class DialogDatePicker extends DatePicker {

    public DialogDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            ViewParent p = getParent();
            if (p != null) {
                p.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Always false, so the picker never takes events away from its own children.
        return false;
    }
}
