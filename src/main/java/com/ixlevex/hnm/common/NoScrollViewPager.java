/*
 * A ViewPager whose swipe paging can be turned off. While isScroll is false it neither intercepts
 * touches, so its children still receive them, nor pages on them, yet it reports them as consumed
 * so they go no further. Paging stays off until setScroll(true) is called.
 */
package com.ixlevex.hnm.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean isScroll;
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Plain delegation; the blocking is done by the two methods below.
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 修改该控件可滑动，即可对点击事件进行拦截
        if (isScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onTouchEvent(ev);
        }
        // 不可滑动时直接消耗事件，不交给父类处理
        return true;
    }

    /**
     * 设置ViewPager的view是否继续滑动
     *
     * @param scroll
     */
    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}
