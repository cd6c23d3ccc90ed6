/*
 * ViewPager whose touch interception returns false, not propagating IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown by the base class, so the touch is simply not intercepted.
 */
package com.app.huibo.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Swallow errors thrown by ViewPager while intercepting touches
        try {
            return super.onInterceptTouchEvent(e);
        } catch (IllegalArgumentException e1) {
            return false;
        }
        catch (ArrayIndexOutOfBoundsException e2) {
            return false;
        }
    }
}
