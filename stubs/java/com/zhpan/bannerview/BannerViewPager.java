/*
 * Pages the list through a plain ViewPager, inflating and binding each page with a new holder, and
 * runs auto-play from a main-looper handler that touches and detaching stop.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhpan.bannerview.constants.PageStyle;
import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BannerViewPager 2.6 (the library is not served here); only the members this app
 * calls. A ViewPager that pages the list given to create(), each page inflated and bound by a
 * holder from the HolderCreator; it can loop, auto-play (paused while touched) and show the
 * neighbour pages scaled down (MULTI_PAGE_SCALE with setRevealWidth). It draws no indicator.
 */
public class BannerViewPager<T, VH extends ViewHolder<T>> extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    /** Copies of the list the pager holds when looping; it starts in the middle. */
    private static final int LOOP_COPIES = 1000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<T> list = new ArrayList<>();
    private HolderCreator<VH> holderCreator;
    private OnPageClickListener pageClickListener;
    private boolean autoPlay;
    private boolean canLoop;
    private boolean looping;
    private boolean resumeAfterTouch;
    private int interval = 3000;
    private int pageMargin;
    private int revealWidth;
    private int pageStyle;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next < adapter.getCount() ? next : 0, next < adapter.getCount());
            }
            handler.postDelayed(this, interval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T, VH> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public BannerViewPager<T, VH> setHolderCreator(HolderCreator<VH> holderCreator) {
        this.holderCreator = holderCreator;
        return this;
    }

    /** Accepted for compatibility; the stand-in draws no indicator. */
    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        // The visibility argument is ignored here, whereas in BannerViewPager the library shows
        // its own built-in indicator and this call shows or hides it.
        return this;
    }

    public BannerViewPager<T, VH> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
        return this;
    }

    public BannerViewPager<T, VH> setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        return this;
    }

    public BannerViewPager<T, VH> setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
        return this;
    }

    /** Width of the neighbour pages shown at each side in MULTI_PAGE_SCALE. */
    public BannerViewPager<T, VH> setRevealWidth(int revealWidth) {
        this.revealWidth = revealWidth;
        return this;
    }

    public List<T> getList() {
        return list;
    }

    /** Shows the list (replacing any earlier one) and starts auto-play when it is on. */
    public void create(List<T> data) {
        list = data != null ? data : new ArrayList<T>();
        viewPager.setPageMargin(pageMargin);
        if (pageStyle == PageStyle.MULTI_PAGE_SCALE) {
            int side = revealWidth + pageMargin;
            viewPager.setPadding(side, 0, side, 0);
            viewPager.setClipToPadding(false);
            viewPager.setOffscreenPageLimit(2);
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(@NonNull View page, float position) {
                    // The centred page has position paddingLeft / client width, not 0.
                    int client = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
                    float centred = client > 0 ? position - (float) viewPager.getPaddingLeft() / client : position;
                    float scale = 1f - 0.15f * Math.min(1f, Math.abs(centred));
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
            });
        }
        viewPager.setAdapter(new BannerAdapter());
        if (loops()) {
            viewPager.setCurrentItem(list.size() * (LOOP_COPIES / 2), false);
        }
        startLoop();
    }

    public void startLoop() {
        stopLoop();
        if (autoPlay && list.size() > 1) {
            looping = true;
            handler.postDelayed(loopTask, interval);
        }
    }

    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(loopTask);
    }

    private boolean loops() {
        return canLoop && list.size() > 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && looping) {
            stopLoop();
            resumeAfterTouch = true;
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && resumeAfterTouch) {
            resumeAfterTouch = false;
            startLoop();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return loops() ? list.size() * LOOP_COPIES : list.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int real = position % list.size();
            VH holder = holderCreator.createViewHolder();
            View page = LayoutInflater.from(container.getContext()).inflate(holder.getLayoutId(), container, false);
            holder.onBind(page, list.get(real), real, list.size());
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(real);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
