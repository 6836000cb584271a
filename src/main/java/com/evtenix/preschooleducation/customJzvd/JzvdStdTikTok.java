package com.evtenix.preschooleducation.customJzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evtenix.preschooleducation.R;

import cn.jzvd.JzvdStd;

public class JzvdStdTikTok extends JzvdStd {

    private ProgressListener progressListener;

    public JzvdStdTikTok(Context context) {
        super(context);
    }

    public JzvdStdTikTok(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void q(Context context) {
        super.q(context);
        t.setVisibility(View.GONE);
        s.setVisibility(View.GONE);
        j0.setVisibility(View.GONE);
        m0.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //进度条上的触摸不走默认处理
        if (v.getId() == R.id.bottom_seek_progress) {
            return false;
        }
        return super.onTouch(v, event);
    }

    @Override
    public void B0() {
        super.B0();
        Log.i("JZVD", "click blank");
        m.performClick();
        t.setVisibility(GONE);
        s.setVisibility(GONE);
    }

    @Override
    public void e0() {
        super.e0();

        t.setVisibility(GONE);
        s.setVisibility(GONE);
    }

    @Override
    public void r0() {
        if (a != 0
                &&
            a != 8
                &&
            a != 7) {

            post(() -> hideControls());
        }
    }

    private void hideControls() {
        t.setVisibility(INVISIBLE);
        s.setVisibility(INVISIBLE);
        m.setVisibility(INVISIBLE);

        if (t0 != null) {
            t0.dismiss();
        }
        if (b != 2) {
            j0.setVisibility(GONE);
        }
    }

    @Override
    public void I0() {
        int visibility = GONE;
        if (a == 5) {
            m.setVisibility(visibility);
            m.setImageResource(2131230928);
        } else if (a == 8) {
            m.setVisibility(INVISIBLE);
        } else {
            if (a == 7) {
                visibility = VISIBLE;
                m.setVisibility(visibility);
            }
            m.setImageResource(2131230928);
        }
        r0.setVisibility(visibility);
    }

    @Override
    public void D0(int progress, int position, int duration, int currentTime, int totalTime, int seekToInAdvance, int bottomProgress) {
        s.setVisibility(INVISIBLE);
        t.setVisibility(INVISIBLE);
        m.setVisibility(duration);
        k0.setVisibility(currentTime);
        m0.setVisibility(totalTime);
        j0.setVisibility(GONE);
        v0.setVisibility(bottomProgress);
    }

    @Override
    public void v(int percent, long position, long duration) {
        super.v(percent, position, duration);

        if (progressListener != null) {
            progressListener.onProgress(percent, position, duration);
        }
    }

    //控制播放暂停情况

    public void togglePlayPause() {
        if (a == 5) {
            i.pause();
            A();
        } else if (a == 6 || a == 0) {
            i.start();
            B();
        } else if (a == 7) {
            T();
        }
        I0();
    }

    public interface ProgressListener {
        void onProgress(int percent, long position, long duration);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }
}
