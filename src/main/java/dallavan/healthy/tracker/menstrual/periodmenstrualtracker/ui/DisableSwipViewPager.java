/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch hooks return
 * false without calling the ViewPager handlers, so drags neither scroll the pager nor get taken
 * from child views. Paging starts enabled.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableSwipViewPager extends ViewPager {
    private boolean pagingEnabled;

    public DisableSwipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enable) {
        this.pagingEnabled = enable;
    }

    public boolean isPagingEnabled() {
        return this.pagingEnabled;
    }
}
