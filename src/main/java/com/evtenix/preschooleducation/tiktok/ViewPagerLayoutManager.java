/*
 * Turns a RecyclerView into a one-item-per-page pager. A PagerSnapHelper snaps each fling to a
 * single child, and page events go to an optional PageSwitchListener. onScrollStateChanged reports
 * the snapped page when scrolling stops; child attach events report onPageDragged; child detach
 * events report onPageScrolled, with the direction taken from the sign of the last scroll delta.
 * Until setPageListener has been called with a listener, every callback is skipped.
 */
package com.evtenix.preschooleducation.tiktok;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * LinearLayoutManager that reports paging to a PageSwitchListener. onPageSelected and
 * onPageDragged fire only when getOrientation() equals RecyclerView.VERTICAL; onPageScrolled fires
 * in either orientation.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    /**
     * Created in the constructor and attached in onAttachedToWindow; findSnapView returns the
     * child nearest the snap point.
     */
    private PagerSnapHelper snapHelper;
    private PageSwitchListener pageListener;
    /**
     * Kept so the child attach listener can be removed from it when a different RecyclerView
     * attaches.
     */
    private RecyclerView recyclerView;
    /**
     * The latest dx or dy passed to the scroll methods. Only its sign is read, in
     * onChildViewDetachedFromWindow.
     */
    private int lastScrollDelta;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);

        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);

        // snapHelper is attached here, so it stays unattached until onAttachedToWindow has run;
        // onScrollStateChanged reads it.
        snapHelper.attachToRecyclerView(recyclerView);

        if (this.recyclerView != null) {
            this.recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
        }
        this.recyclerView = recyclerView;
        // The listener is removed from the previously attached view, then added once per
        // onAttachedToWindow call.
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    public void setPageListener(PageSwitchListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // findSnapView can return null, e.g. when there are no children, and then nothing is
            // reported.
            View snapView = snapHelper.findSnapView(this);
            if (snapView != null) {
                int position = getPosition(snapView);
                if (pageListener != null && getOrientation() == RecyclerView.VERTICAL) {
                    // isBottom is true only for the last index, e.g. getItemCount() of 5 and position 4.
                    pageListener.onPageSelected(position, position == getItemCount() - 1);
                }
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastScrollDelta = dx;

        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastScrollDelta = dy;

        return super.scrollVerticallyBy(dy, recycler, state);
    }


    /**
     * childAttachStateChangeListener
     */
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // Called for each child attached to the RecyclerView, not once per settled
                    // page.
                    if (pageListener != null && getOrientation() == RecyclerView.VERTICAL) {
                        pageListener.onPageDragged();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    // A delta of zero or more counts as moving to the next page, e.g. dy = 40
                    // reports isNext true and dy = -40 reports false. The position reported is
                    // that of the child leaving the window.
                    if (lastScrollDelta >= 0) {
                        if (pageListener == null) return;

                        pageListener.onPageScrolled(true, getPosition(view));
                    } else {
                        if (pageListener == null) return;

                        pageListener.onPageScrolled(false, getPosition(view));
                    }
                }
            };
}
