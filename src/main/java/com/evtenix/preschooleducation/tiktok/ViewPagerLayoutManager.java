package com.evtenix.preschooleducation.tiktok;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.i;

/**
 * LinearLayoutManager that reports paging to a PageSwitchListener. onPageSelected and
 * onPageDragged fire only when J() equals RecyclerView.VERTICAL; onPageScrolled fires in either
 * orientation.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private i snapHelper;
    private PageSwitchListener pageListener;
    private RecyclerView recyclerView;
    /**
     * Sign of the last dx or dy passed in, whichever axis scrolled last. Zero counts as forward,
     * e.g. a delta of 0 reports isNext true.
     */
    private int lastScrollDelta;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);

        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new i();
    }

    @Override
    public void G0(RecyclerView recyclerView) {
        super.G0(recyclerView);

        // snapHelper is attached here, so it stays unattached until G0 has run; e1 reads it.
        snapHelper.b(recyclerView);

        this.recyclerView = recyclerView;
        // The listener is added once per G0 call and never removed in this class.
        recyclerView.j(childAttachListener);
    }

    public void setPageListener(PageSwitchListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void X0(RecyclerView.t recycler, RecyclerView.y state) {
        super.X0(recycler, state);
    }

    @Override
    public void e1(int state) {
        // Only the SCROLL_STATE_IDLE state leads to a callback; nothing is sent when snapView is
        // null or no listener is set.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View snapView = snapHelper.f(this);
            if (snapView != null) {
                int position = h0(snapView);
                if (pageListener != null && J() == RecyclerView.VERTICAL) {
                    // isBottom is true only for the last index, e.g. Y() of 5 and position 4.
                    pageListener.onPageSelected(position, position == Y() - 1);
                }
            }
        }
    }

    @Override
    public int w1(int dx, RecyclerView.t recycler, RecyclerView.y state) {
        // Only the sign is used later; the value is handed to super unchanged.
        lastScrollDelta = dx;

        return super.w1(dx, recycler, state);
    }

    @Override
    public int y1(int dy, RecyclerView.t recycler, RecyclerView.y state) {
        lastScrollDelta = dy;

        return super.y1(dy, recycler, state);
    }


    /**
     * childAttachStateChangeListener
     */
    private RecyclerView.o childAttachListener =
            new RecyclerView.o() {
                @Override
                public void a(@NonNull View view) {
                    if (pageListener != null && J() == RecyclerView.VERTICAL) {
                        pageListener.onPageDragged();
                    }
                }

                @Override
                public void b(@NonNull View view) {
                    // Both branches drop the call when no listener is set; only the isNext flag
                    // differs.
                    if (lastScrollDelta >= 0) {
                        if (pageListener == null) return;

                        pageListener.onPageScrolled(true, h0(view));
                    } else {
                        if (pageListener == null) return;

                        pageListener.onPageScrolled(false, h0(view));
                    }
                }
            };
}
