/*
 * NestedScrollView that reports its vertical scroll offset to one listener on every scroll change
 * and touch event. After the finger lifts, a Handler polls getScrollY so the listener also hears
 * the offset while a fling settles; lastScrollY is shared between these paths.
 */
package com.evtenix.preschooleducation.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class VerticalScrollView extends NestedScrollView {

    private int lastScrollY;
    private OnScrollPositionListener listener;

    public VerticalScrollView(Context context) {
        this(context, null);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Storing the offset here lets a pending poll see no change and stop.
            listener.onScrolled(lastScrollY = getScrollY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            listener.onScrolled(lastScrollY = getScrollY());
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // keep reporting the position while the fling settles
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollPositionListener listener) {
        this.listener = listener;
    }

    /**
     * Bound to the looper of the thread that builds the view. Each message reports the current
     * offset; the chain continues while the offset keeps changing and stops after the first
     * unchanged read, so the listener gets one final report at rest.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            //此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
            }
            if (listener != null) {
                listener.onScrolled(scrollY);
            }
        }
    };

    public interface OnScrollPositionListener {

        void onScrolled(int scrollY);
    }
}
