/*
 * Extends ScrollView so that dragging or flinging past the top or bottom overscrolls, up to a
 * density-scaled limit, with a pull that gets weaker the further it goes. Every constructor calls
 * init, which sets that limit and forces overscroll on. overScrollBy rescales only the deltas that
 * cross an edge and passes the limit on as the vertical overscroll maximum. dispatchNestedFling
 * turns unconsumed nested flings into this view's own fling.
 */
package me.renberia.colorqq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滑到顶部或底部时可以回弹的自定义ScrollView
 */
public class BounceScrollView extends ScrollView {

    private int bounceThreshold;

    public BounceScrollView(Context context) {
        super(context);
        init(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 100 dp converted to pixels, so at density 2.0 this is 200. The value is both the
        // overscroll limit and the scale used in the damping factor below.
        bounceThreshold = (int) (100 * context.getResources().getDisplayMetrics().density);
        this.setVerticalScrollBarEnabled(false);
        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // The check depends on OVER_SCROLL_ALWAYS, so a later setOverScrollMode call with another
        // mode hands nested flings back to the superclass.
        if (getOverScrollMode() == OVER_SCROLL_ALWAYS && !consumed) {
            fling((int) velocityY);
            return true;
        }
        return super.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {

        double deltaYNew;
        // Once the view is overscrolled at the top, scrollY is negative, so the factor shrinks as
        // the pull deepens. With a threshold of 200 and scrollY of -120, the factor is 1.05 -
        // 120/240 = 0.55, and a delta of -10 becomes -5 after the int cast.
        if (deltaY < 0 && scrollY + deltaY < 0) {//scroll to top
            deltaYNew = deltaY * (1.05 + (double) scrollY / (bounceThreshold * 1.2));
        } else if (deltaY > 0 && scrollY + deltaY > scrollRangeY) {//scroll to bottom
            // This mirrors the top case. Past the bottom, scrollRangeY - scrollY is negative, so
            // the factor falls below 1.05 in the same way.
            deltaYNew = deltaY * (1.05 + (double) (scrollRangeY - scrollY) / (bounceThreshold * 1.2));
        } else {
            deltaYNew = deltaY;
        }

        // The caller's maxOverScrollY is ignored and bounceThreshold is passed in its place, so
        // vertical overscroll stops at that distance.
        return super.overScrollBy(deltaX, (int) deltaYNew, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, bounceThreshold, isTouchEvent);
    }
}
