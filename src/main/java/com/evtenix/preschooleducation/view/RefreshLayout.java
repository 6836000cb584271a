/*
 * SwipeRefreshLayout that adds load-more at the bottom of a child ListView. The first layout pass
 * finds the ListView and makes this class its scroll listener, forwarding events to any listener
 * set with setOnListScrollListener. Touch positions recorded in dispatchTouchEvent decide whether
 * the user pulled up far enough; on finger release, or on scroll away from the top, triggerLoad
 * shows a footer spinner and calls the load listener. The caller must call setLoading(false) when
 * loading ends, since nothing else clears the flag and further loads stay blocked. Mode selects
 * which of pull-down refresh and load-more are active.
 */
package com.evtenix.preschooleducation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evtenix.preschooleducation.R;

public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private boolean loading = false;
    private boolean hasMore;
    private boolean interceptHorizontal;
    /**
     * Five touch slops of upward finger travel; with a slop of 8 px that is 40 px.
     */
    private int triggerDistance;

    private RefreshLayout.OnLoadListener loadListener;

    private Mode mode = Mode.TOP;

    private AbsListView.OnScrollListener scrollListener;
    private ListView listView;
    private MaterialProgressView footerProgress;
    private View footerView;
    private int touchSlop;

    private float touchStartX;
    private int touchStartY;
    private int touchCurrentY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = touchSlop * 5;
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_refresh_footer, null, false);
        footerProgress = (MaterialProgressView) footerView.findViewById(R.id.progress);
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{2130968780});
        int color = array.getColor(0, Color.BLACK);
        array.recycle();
        setColorSchemeColors(color);
        footerProgress.setColorSchemeColors(color);
        footerProgress.setSize(MaterialProgressView.DEFAULT);
    }

    /**
     * All four must hold, so a load cannot start during a pull-down refresh or while one is
     * already running.
     */
    private boolean shouldLoadMore() {
        return !isRefreshing() && isLastItemVisible() && !loading && isPulledEnough();
    }

    /**
     * True when the adapter's last item is on screen and its bottom comes close enough to the
     * list's inner bottom edge.
     */
    private boolean isLastItemVisible() {
        boolean isLast = false;
        if (listView != null && listView.getAdapter() != null) {
            int count = listView.getAdapter().getCount();
            if (count > 0 && listView.getLastVisiblePosition() == (count - 1)) {
                View lastChild = listView.getChildAt(listView.getChildCount() - 1);
                if (lastChild != null) {
                    int[] lastViewLocations = new int[2];
                    lastChild.getLocationOnScreen(lastViewLocations);
                    int[] listViewLocations = new int[2];
                    listView.getLocationOnScreen(listViewLocations);
                    // the last child may end up to triggerDistance below the list's bottom edge
                    int footerViewBottom = lastViewLocations[1] + lastChild.getHeight() - triggerDistance;
                    int listViewBottom = listViewLocations[1] + listView.getHeight() - listView.getPaddingBottom();
                    // Example: last child bottom at 1000 with triggerDistance 40 gives 960; with
                    // the list's inner bottom at 980, 960 < 980 counts as last. Empty adapters and
                    // lists with no children stay false.
                    isLast = footerViewBottom < listViewBottom;
                }
            }
        }
        return isLast;
    }

    private boolean isPulledEnough() {
        // Raw Y shrinks as the finger moves up, so start minus current is the upward drag: 500 to
        // 450 is 50, enough against 40.
        return touchStartY - touchCurrentY >= triggerDistance;
    }

    private boolean isListAtTop() {
        // An empty adapter also counts as at the top, which keeps onScroll from loading more on an
        // empty list.
        return listView != null && listView.getAdapter() != null
                && (listView.getAdapter().isEmpty() || listView.getFirstVisiblePosition() == 0);
    }

    private void triggerLoad() {
        if (loadListener != null) {
            setLoading(true);
            // Jumps to the end so the footer just added is in view.
            listView.setSelection(Integer.MAX_VALUE);
            loadListener.onLoadMore();
        }
    }

    /**
     * Acts only on a change, so repeated calls never add the footer twice. Turning off also zeros
     * both Y values, so isPulledEnough stays false until a new touch.
     */
    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            try {
                if (loading) {
                    footerProgress.setVisibility(View.VISIBLE);
                    listView.addFooterView(footerView);
                } else {
                    touchStartY = touchCurrentY = 0;
                    footerProgress.setVisibility(View.GONE);
                    listView.removeFooterView(footerView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are tracked only while more data is expected and bottom loading is enabled; the
        // event always goes on to the superclass.
        if (hasMore && (mode == Mode.BOTTOM || mode == Mode.BOTH)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = (int) ev.getRawY();
                    touchCurrentY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchCurrentY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (shouldLoadMore()) {
                        triggerLoad();
                    }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Once a ListView child is found, the search is not repeated.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                    listView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When enabled, a sideways move beyond the touch slop returns false so the child keeps
        // horizontal gestures.
        if (interceptHorizontal) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(ev.getX() - touchStartX) > touchSlop) {
                        return false;
                    }
                    break;
            }
        }
        // Pull-down refresh is intercepted only in TOP or BOTH.
        return (mode == Mode.TOP || mode == Mode.BOTH) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Scroll-driven loads reuse the Y values of the latest gesture; being at the top
        // suppresses them.
        if (!isListAtTop() && shouldLoadMore()) {
            triggerLoad();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setFooterBackgroundColor(int resId) {
        footerView.setBackgroundResource(resId);
    }

    /**
     * Ignored unless bottom loading is on; setMode resets this flag, so call it after setMode.
     */
    public void setHasMore(boolean hasMore) {
        if (mode == Mode.BOTTOM || mode == Mode.BOTH) {
            this.hasMore = hasMore;
        }
    }

    public void setInterceptHorizontal(boolean interceptHorizontal) {
        this.interceptHorizontal = interceptHorizontal;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        this.hasMore = mode == Mode.BOTTOM || mode == Mode.BOTH;
    }

    public void setOnListScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnLoadListener(RefreshLayout.OnLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
    }

    public enum Mode {
        NONE,
        TOP,
        BOTTOM,
        BOTH
    }

    public interface OnLoadListener {

        void onLoadMore();
    }
}
