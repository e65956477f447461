/*
 * Returns false from both touch hooks, so the pager neither steals nor consumes a drag, and its
 * child views keep getting their touch events.
 */
package com.landedex.group.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的ViewPager，页面只由setCurrentItem切换
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不拦截，触摸事件交给子View
        return false;
    }

    /**
     * Returning false also means touches that reach the pager itself are passed back up to its
     * parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不处理滑动
        return false;
    }
}
