/*
 * Adapts the JZVD standard player to a feed-style screen. Its top bar, bottom bar and bottom
 * progress bar are kept hidden in every UI state, and a tap on a blank area of the video plays or
 * pauses through the start button. Progress updates from the player are passed on to an optional
 * ProgressListener. togglePlayPause lets outside code pause, resume or restart playback from the
 * current state, then redraws the start button to match.
 */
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
    public void init(Context context) {
        super.init(context);
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        bottomProgressBar.setVisibility(View.GONE);
        // FIT_CENTER letterboxes the poster so it fits inside the view instead of being cropped.
        posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //进度条上的触摸不走默认处理
        if (v.getId() == R.id.bottom_seek_progress) {
            // Returning false means this listener does not consume the event, so the seek bar's
            // own touch handling still runs, while the player's gesture handling in super is
            // skipped.
            return false;
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
        Log.i("JZVD", "click blank");
        // The tap is turned into a start-button click, so play and pause follow whatever that
        // button does in the current state.
        startButton.performClick();
        // The bars are hidden again after super's toggle, so a tap never reveals them.
        bottomContainer.setVisibility(GONE);
        topContainer.setVisibility(GONE);
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();

        bottomContainer.setVisibility(GONE);
        topContainer.setVisibility(GONE);
    }

    @Override
    public void dissmissControlView() {
        // In the normal, error and auto-complete states nothing is hidden, so the start/replay
        // controls set by updateStartImage stay as they are.
        if (state != STATE_NORMAL
                &&
            state != STATE_ERROR
                &&
            state != STATE_AUTO_COMPLETE) {

            // Posting to the view's queue makes the visibility changes run on the UI thread.
            post(() -> hideControls());
        }
    }

    private void hideControls() {
        bottomContainer.setVisibility(INVISIBLE);
        topContainer.setVisibility(INVISIBLE);
        startButton.setVisibility(INVISIBLE);

        if (clarityPopWindow != null) {
            clarityPopWindow.dismiss();
        }
        if (screen != 2) {
            bottomProgressBar.setVisibility(GONE);
        }
    }

    @Override
    public void updateStartImage() {
        // Example of the result: playing gives button GONE and replay GONE; error gives button
        // INVISIBLE and replay GONE; auto-complete gives button VISIBLE with the play icon and
        // replay VISIBLE; any other state, such as pause, keeps the button's visibility, sets the
        // play icon and hides replay.
        int visibility = GONE;
        if (state == STATE_PLAYING) {
            startButton.setVisibility(visibility);
            startButton.setImageResource(R.drawable.jz_tiktok_play);
        } else if (state == STATE_ERROR) {
            startButton.setVisibility(INVISIBLE);
        } else {
            if (state == STATE_AUTO_COMPLETE) {
                visibility = VISIBLE;
                startButton.setVisibility(visibility);
            }
            startButton.setImageResource(R.drawable.jz_tiktok_play);
        }
        replayTextView.setVisibility(visibility);
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int posterImg, int bottomPro, int retryLayout) {
        // The topCon, bottomCon and bottomPro arguments are ignored, so the bars and bottom
        // progress stay hidden whatever super asks for.
        topContainer.setVisibility(INVISIBLE);
        bottomContainer.setVisibility(INVISIBLE);
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(loadingPro);
        posterImageView.setVisibility(posterImg);
        bottomProgressBar.setVisibility(GONE);
        mRetryLayout.setVisibility(retryLayout);
    }

    @Override
    public void onProgress(int percent, long position, long duration) {
        // Super runs first, so the player's own progress UI is updated before the listener sees
        // the same percent, position and duration.
        super.onProgress(percent, position, duration);

        if (progressListener != null) {
            progressListener.onProgress(percent, position, duration);
        }
    }

    //控制播放暂停情况

    public void togglePlayPause() {
        // Other states, such as preparing or error, change nothing here except the start image
        // refresh below.
        if (state == STATE_PLAYING) {
            mediaInterface.pause();
            onStatePause();
        } else if (state == STATE_PAUSE) {
            mediaInterface.start();
            onStatePlaying();
        } else if (state == STATE_AUTO_COMPLETE || state == STATE_NORMAL) {
            startVideo();
        }
        // Called in every branch, so the button icon and replay text match the state just set.
        updateStartImage();
    }

    /**
     * Receives each progress callback from onProgress; a null listener is simply skipped.
     */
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
