// Small working replacement for FlycoTabLayout's CommonTabLayout, the tab bar that MainUiHook uses
// (no registry serves a version for the support libraries): a bar of icon tabs with a sliding
// indicator and unread badges. Called members only.
package com.flyco.tablayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseIntArray unread = new SparseIntArray();
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private OnTabSelectListener listener;
    private int currentTab;
    private float indicatorPosition;
    private float indicatorHeight;
    private int indicatorColor = Color.WHITE;
    private float indicatorCornerRadius;
    private long indicatorAnimDuration;
    private int unreadBackground = Color.RED;
    private int unreadTextColor = Color.WHITE;
    private int selectIconColor = Color.WHITE;
    private int unSelectIconColor = Color.WHITE;
    private int textSelectColor = Color.WHITE;

    public CommonTabLayout(Context context) {
        super(context);
    }

    /**
     * The list is kept as given. An empty one makes the bar draw nothing and ignore touches.
     * FlycoTabLayout's setTabData instead throws IllegalStateException for a null or empty list.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        this.tabs = tabs;
        invalidate();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Colour of the selected tab's title; the tabs here show icons only. */
    public void setTextSelectColor(int color) {
        // The colour is only stored and never read in this stub. In the library it paints the
        // selected tab's title.
        textSelectColor = color;
    }

    public void setIndicatorHeight(float height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorCornerRadius(float radius) {
        indicatorCornerRadius = radius;
        invalidate();
    }

    public void setIndicatorAnimDuration(long duration) {
        indicatorAnimDuration = duration;
    }

    public void setUnreadBackground(int color) {
        unreadBackground = color;
    }

    public void setUnreadTextColor(int color) {
        unreadTextColor = color;
    }

    /** Tint of the selected icon; transparent leaves the icon as it is. */
    public void setSelectIconColor(int color) {
        selectIconColor = color;
        invalidate();
    }

    public void setUnSelectIconColor(int color) {
        unSelectIconColor = color;
        invalidate();
    }

    /** Shows an unread count on the tab. */
    public void showMsg(int position, int count) {
        // In this stub, a count of 0 still draws a badge showing "0", and a negative count is
        // stored but never drawn, because onDraw only draws counts of 0 or more. The library's
        // showMsg shows a plain dot with no number for any count of 0 or less.
        unread.put(position, count);
        invalidate();
    }

    /** Hides the tab's unread count. */
    public void hideMsg(int position) {
        unread.delete(position);
        invalidate();
    }

    /** Selects the tab, sliding the indicator to it; the listener is not told. */
    public void setCurrentTab(int position) {
        ValueAnimator slide = ValueAnimator.ofFloat(currentTab, position);
        currentTab = position;
        slide.setDuration(indicatorAnimDuration);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indicatorPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        slide.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tabs.isEmpty())
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int position = Math.min(tabs.size() - 1, (int) (event.getX() * tabs.size() / getWidth()));
            if (position == currentTab) {
                if (listener != null)
                    listener.onTabReselect(position);
            } else {
                setCurrentTab(position);
                if (listener != null)
                    listener.onTabSelect(position);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tabs.isEmpty())
            return;
        float tabWidth = (float) getWidth() / tabs.size();
        int iconSize = (int) (getHeight() * 0.5f);
        for (int i = 0; i < tabs.size(); i++) {
            Drawable icon = tabs.get(i).getTabIcon();
            int left = (int) (tabWidth * i + (tabWidth - iconSize) / 2);
            int top = (getHeight() - iconSize) / 2;
            if (icon != null) {
                int tint = i == currentTab ? selectIconColor : unSelectIconColor;
                icon.setColorFilter(tint == Color.TRANSPARENT ? null : new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
                icon.setAlpha(i == currentTab ? 255 : 160);
                icon.setBounds(left, top, left + iconSize, top + iconSize);
                icon.draw(canvas);
            }
            int count = unread.get(i, -1);
            if (count >= 0) {
                float radius = iconSize / 4f;
                paint.setColor(unreadBackground);
                canvas.drawCircle(left + iconSize, top, radius, paint);
                paint.setColor(unreadTextColor);
                paint.setTextSize(radius * 1.2f);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(count > 99 ? "99+" : String.valueOf(count), left + iconSize, top + radius * 0.4f, paint);
            }
        }
        paint.setColor(indicatorColor);
        float left = tabWidth * indicatorPosition + tabWidth / 4;
        canvas.drawRoundRect(new RectF(left, getHeight() - indicatorHeight, left + tabWidth / 2, getHeight()),
                indicatorCornerRadius, indicatorCornerRadius, paint);
    }
}
