// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served by any registry): a vertical
// LinearLayout around a list. A vertical drag down while the content cannot scroll up calls onRefresh;
// a drag up while it cannot scroll down calls onLoadMore. While one runs, further pulls are ignored
// until finishRefresh / finishLoadMore. No header or footer animation is drawn.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private OnRefreshLoadMoreListener listener;
    private boolean refreshing;
    private boolean loading;
    private float downX;
    private float downY;
    private boolean pulled;
    private final float threshold;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = 16 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    /**
     * Watches every gesture before the children get it, so a list that claims the touch
     * (requestDisallowInterceptTouchEvent) still lets the pull be seen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                checkPull(ev.getX() - downX, ev.getY() - downY);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Keeps the gesture when nothing inside takes it, so the moves of a pull keep arriving. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private void checkPull(float dx, float dy) {
        if (pulled || listener == null || refreshing || loading
                || Math.abs(dy) < threshold || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && !canScroll(this, -1)) {
            pulled = true;
            refreshing = true;
            listener.onRefresh(this);
        } else if (dy < 0 && !canScroll(this, 1)) {
            pulled = true;
            loading = true;
            listener.onLoadMore(this);
        }
    }

    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
