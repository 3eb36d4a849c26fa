// Stand-in for SmartRefreshLayout 1.0.x: small working replacement. A FrameLayout around its
// content: a downward pull (past 60dp, with the content at its top) calls the refresh listener,
// an upward pull (with the content at its bottom) the load-more listener; finishRefresh /
// finishLoadmore end them. Headers and footers are accepted (also as XML children) but not drawn.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull is judged only from where one gesture starts and ends. onInterceptTouchEvent takes the
 * touch once it passes the touch slop in a direction the content can no longer scroll. On release,
 * onTouchEvent calls onRefresh or onLoadmore if the travel reached 60dp. Nothing moves on screen
 * meanwhile. While either is running, neither can start, until finishRefresh or finishLoadmore
 * clears its flag.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private final int touchSlop;
    private final float pullDistance;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader || child instanceof RefreshFooter) {
                removeViewAt(i);
            }
        }
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    public SmartRefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRefresh();
            }
        }, delayed);
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    public SmartRefreshLayout finishLoadmore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLoadmore();
            }
        }, delayed);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            return (dy > touchSlop && canPullDown() && !contentScrolls(-1))
                    || (dy < -touchSlop && canPullUp() && !contentScrolls(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (action == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) > touchSlop) {
            // A pull, not a tap: the layout's own click handling is cancelled.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            float dy = event.getY() - downY;
            if (dy >= pullDistance && !contentScrolls(-1) && canPullDown()) {
                refreshing = true;
                refreshListener.onRefresh(this);
            } else if (dy <= -pullDistance && !contentScrolls(1) && canPullUp()) {
                loading = true;
                loadmoreListener.onLoadmore(this);
            }
            return true;
        }
        super.onTouchEvent(event);
        return true;
    }

    private boolean canPullDown() {
        return refreshListener != null && !refreshing && !loading;
    }

    private boolean canPullUp() {
        return loadmoreListener != null && enableLoadmore && !refreshing && !loading;
    }

    /** The content can still scroll that way (-1 up, 1 down), so the pull is the content's. */
    private boolean contentScrolls(int direction) {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(direction);
    }
}
