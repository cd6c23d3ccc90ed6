/*
 * A ViewPager with only the two standard view constructors and no added behaviour, used to hold
 * the emoji picker pages.
 */
package com.app.huibo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** Pager of the chat emoji pages. */
public class EnjoyViewPager extends ViewPager {

    public EnjoyViewPager(Context context) {
        super(context);
    }

    public EnjoyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
