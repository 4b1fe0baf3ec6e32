/*
 * Extends the base video view with an overlay of playback controls: a bottom bar with play,
 * fullscreen and seek controls, a top bar shown only in fullscreen, a play-info panel, a
 * completion panel with replay and share, and a thin numbered progress bar shown while the
 * controls are hidden. Every playback override calls the base method and then redraws the overlay
 * through showControls, which sets each panel's visibility from the player state. Two static
 * handlers drive a 200 ms loop that copies the position into the seek bar and elapsed text, and a
 * 3 s timer that hides the controls while playing. Tapping play checks the network first and may
 * ask before playing over mobile data.
 */
package com.prinetix.www.home.widght;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinetix.lib.utils.NetWorkUtils;
import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.home.utils.SettingUtils;

import java.util.Locale;

/**
 * 视频播放实现类
 */

public class FullscreenVideoLayout extends FullscreenVideoView implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, View.OnTouchListener {

    private static final String TAG = "FullscreenVideoLayout";


    protected HorizontalProgressBarWithNumber progressBarWithNumber;
    protected SeekBar seekBar;
    protected TextView textTotal;
    protected TextView textElapsed;
    protected TextView replayVideo;
    protected TextView shareVideo;
    protected TextView playCount;
    protected TextView playDuration;

    protected ImageButton imgplay;
    protected ImageButton backPlay;
    protected ImageView imgfullscreen;

    /**
     * Both handlers are static, so every instance shares them, and each is bound to the looper of
     * the thread that loads the class, which must have one. Removals still affect only one
     * instance because each instance removes its own runnable object.
     */
    protected static final Handler TIME_THREAD = new Handler();
    protected static final Handler dissController = new Handler();
    protected View videoControlsView;
    protected RelativeLayout topController;
    protected RelativeLayout playInfo;
    protected RelativeLayout playController;

    protected LinearLayout completeLayout;
    /**
     * Listener passed to the overridden setOnTouchListener; the view's real listener stays this
     * object, which forwards each event here after its own show and hide logic.
     */
    protected View.OnTouchListener touchListener;

    /**
     * Called when the share button on the completion panel is tapped; it may be null, in which
     * case the tap does nothing.
     */
    IShareVideoListener shareVideoListener;

    /**
     * Re-posts itself every 200 ms until stopCounter removes it, so each tick refreshes the seek
     * bar, the progress bar and the elapsed text.
     */
    protected Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateCounter();
            TIME_THREAD.postDelayed(this, 200);
        }
    };

    /**
     * Hides the controls only if the video is still playing when the delay runs out; a paused or
     * completed video keeps them on screen.
     */
    protected Runnable dissmissRunnable = new Runnable() {
        @Override
        public void run() {
            if (getCurrentState() == State.STARTED) {
                hideControls();
            }
        }
    };


    public FullscreenVideoLayout(Context context) {
        super(context);
    }

    public FullscreenVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //开始计时
    protected void startDissmissTimer(long mills) {
        // Posting does not cancel an earlier post of the same runnable; onTouch removes it first
        // so the hide comes 3 s after the last tap.
        dissController.postDelayed(dissmissRunnable, mills);
    }

    //停止消失控制信息
    protected void stopDissmissTimer() {
        dissController.removeCallbacks(dissmissRunnable);
    }


    /**
     * Runs the base setup, then builds the overlay; the controls and the progress bar are both
     * pinned to the bottom, and the progress bar starts hidden because showControls at the end
     * leaves it gone.
     */
    protected void init() {
        Log.d(TAG, "init");
        super.init();
        //底部控制布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        videoControlsView = inflater.inflate(R.layout.view_videocontrols, this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(videoControlsView, params);

        //进度布局
        progressBarWithNumber = (HorizontalProgressBarWithNumber) inflater.inflate(R.layout.video_progress, this, false);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(progressBarWithNumber, progressParams);
        progressBarWithNumber.setVisibility(GONE);


        seekBar = (SeekBar) videoControlsView.findViewById(R.id.vcv_seekbar);
        imgfullscreen = (ImageView) videoControlsView.findViewById(R.id.vcv_img_fullscreen);
        imgplay = (ImageButton) videoControlsView.findViewById(R.id.vcv_img_play);
        textTotal = (TextView) videoControlsView.findViewById(R.id.vcv_txt_total);
        textElapsed = (TextView) videoControlsView.findViewById(R.id.vcv_txt_elapsed);

        //顶部控制布局
        topController = (RelativeLayout) videoControlsView.findViewById(R.id.top_controller);
        backPlay = (ImageButton) videoControlsView.findViewById(R.id.back);
        // Calls the base setter directly because this class overrides setOnTouchListener to store
        // the caller's listener instead; without it onTouch would never run.
        super.setOnTouchListener(this);

        imgplay.setOnClickListener(this);
        imgfullscreen.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        backPlay.setOnClickListener(this);

        //视频播放详情控制布局
        playInfo = (RelativeLayout) videoControlsView.findViewById(R.id.play_info);
        playController = (RelativeLayout) videoControlsView.findViewById(R.id.playController);
        completeLayout = (LinearLayout) videoControlsView.findViewById(R.id.complete_layout);

        playCount = (TextView) videoControlsView.findViewById(R.id.play_count);
        playDuration = (TextView) videoControlsView.findViewById(R.id.play_duration);
        replayVideo = (TextView) videoControlsView.findViewById(R.id.replayVideo);
        shareVideo = (TextView) videoControlsView.findViewById(R.id.shareVideo);

        replayVideo.setOnClickListener(this);
        shareVideo.setOnClickListener(this);
        playController.setOnClickListener(this);

        // Sets the starting visibility of every panel from the current state.
        showControls();
    }

    protected void startCounter() {
        Log.d(TAG, "startCounter");
        // The first tick comes after 200 ms, and the runnable then keeps re-posting itself.
        TIME_THREAD.postDelayed(updateTimeRunnable, 200);
    }

    protected void stopCounter() {
        Log.d(TAG, "stopCounter");
        TIME_THREAD.removeCallbacks(updateTimeRunnable);
    }

    /**
     * Changes the display only while the position is strictly between zero and the duration; at
     * zero or at the end, the bars and text keep their last values. Seconds are rounded and hours
     * wrap at 24: for example, 3,723,456 ms rounds to 3723 s, giving h=1, m=2, s=3 and the text
     * 1:02:03, while 65,400 ms gives 01:05.
     */
    protected void updateCounter() {
        int seconds;
        int currentPosition = getCurrentPosition();

        if (currentPosition <= 0) {//只有position>0时才更新屏幕上的时间
            return;
        } else if (currentPosition >= getDuration()) {//只有position<duration时才更新屏幕上的时间
            return;
        }

        // Both bars take milliseconds because tryToPrepare sets their maximum to the duration in
        // ms.
        seekBar.setProgress(currentPosition);
        progressBarWithNumber.setProgress(currentPosition);

        seconds = Math.round((float) currentPosition / 1000);
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;

        if (h > 0) {
            textElapsed.setText(String.format(Locale.US, "%d:%02d:%02d", h, m, s));
        } else {
            textElapsed.setText(String.format(Locale.US, "%02d:%02d", m, s));
        }
    }

    /**
     * Stores the listener instead of installing it, so outside callers get events after this
     * view's own handling in onTouch.
     */
    public void setOnTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        super.onCompletion(mp);
        stopCounter();
        updateCounter();
        showControls();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Calls the base handler first and returns its result unchanged; the counter stops and the
        // controls come back so the user can act.
        boolean result = super.onError(mp, what, extra);
        stopCounter();
        showControls();
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The counter is stopped on detach only when the player is in END; in any other state the
        // loop keeps posting to the static handler.
        if (getCurrentState() == State.END) {
            Log.d(TAG, "onDetachedFromWindow END");
            stopCounter();
        }
    }

    @Override
    protected void tryToPrepare() {
        Log.d(TAG, "tryToPrepare");
        super.tryToPrepare();
        if (getCurrentState() == State.PREPARED || getCurrentState() == State.STARTED) {
            int duration = getDuration();
            if (duration > 0) {
                seekBar.setMax(duration);
                seekBar.setProgress(0);
                progressBarWithNumber.setMax(duration);
                progressBarWithNumber.setProgress(0);
                duration = duration / 1000;//根据播放总时长来显示视频播放时长
                long s = duration % 60;
                long m = (duration / 60) % 60;
                long h = (duration / (60 * 60)) % 24;

                if (h > 0) {
                    textElapsed.setText("00:00:00");
                    textTotal.setText(String.format(Locale.US, "%d:%02d:%02d", h, m, s));
                } else {
                    textElapsed.setText("00:00");
                    textTotal.setText(String.format(Locale.US, "%02d:%02d", m, s));
                }
            }
            // Shown even when the duration was not positive, in which case the controls appear
            // without a total.
            videoControlsView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        Log.d(TAG, "start");
        // The guard keeps a second call during playback from posting a second counter loop and
        // timer. After starting, the controls show and then hide after 3 s unless a pause or a tap
        // cancels that.
        if (!isPlaying()) {
            super.start();
            startCounter();
            showControls();
            startDissmissTimer(3000);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        Log.d(TAG, "pause");
        // Does nothing when not playing; the counter stops before the player pauses, and the hide
        // timer is cancelled so the controls stay up while paused.
        if (isPlaying()) {
            stopCounter();
            super.pause();
            showControls();
            stopDissmissTimer();
        }
    }

    @Override
    public void reset() {
        Log.d(TAG, "reset");
        // Same cleanup as stop: the counter and the hide timer are cancelled and the overlay is
        // redrawn for the new state.
        super.reset();
        stopCounter();
        showControls();
        stopDissmissTimer();
    }

    @Override
    public void stop() throws IllegalStateException {
        Log.d(TAG, "stop");
        super.stop();
        stopCounter();
        showControls();
        stopDissmissTimer();
    }

    @Override
    public void release() {
        // Only redraws the overlay; unlike stop and reset, it leaves the counter and the hide
        // timer as they are.
        super.release();
        showControls();
    }

    /**
     * Swaps the play button between the pause and play selectors by state, and removes it once
     * playback completes, when the completion panel's replay button takes its place.
     */
    protected void updateControls() {

        Drawable currentDrawable;
        if (getCurrentState() == State.STARTED) {
            currentDrawable = context.getResources().getDrawable(R.drawable.fvl_selector_pause);
        } else {
            currentDrawable = context.getResources().getDrawable(R.drawable.fvl_selector_play);
        }
        imgplay.setBackgroundDrawable(currentDrawable);
        if (getCurrentState() == State.PLAYBACKCOMPLETED) {
            imgplay.setVisibility(GONE);
        } else {
            imgplay.setVisibility(VISIBLE);
        }
    }

    /*隐藏控制信息*/
    public void hideControls() {
        Log.d(TAG, "hideControls");
        // Hiding the controls shows the thin progress bar in their place and showControls does the
        // reverse, so the two alternate; the null check lets both run before init has inflated the
        // overlay.
        if (videoControlsView != null) {
            videoControlsView.setVisibility(INVISIBLE);
            progressBarWithNumber.setVisibility(VISIBLE);
        }
    }

    /*显示控制信息*/
    public void showControls() {
        Log.d(TAG, "showControls");
        if (videoControlsView != null) {
            // While preparing, the whole overlay is removed; in every other state it is shown and
            // each panel sets its own visibility from the state.
            if (getCurrentState() == State.PREPARING) {
                videoControlsView.setVisibility(GONE);
            } else {
                videoControlsView.setVisibility(VISIBLE);
            }
            updateTopController();
            updatePlayController();
            updatePlayInfo();
            updateCompleteLayout();

            updateControls();
            progressBarWithNumber.setVisibility(GONE);
        }
    }

    /**
     * The top bar with the back button appears only in fullscreen.
     */
    public void updateTopController() {
        if (isFullscreen()) {
            topController.setVisibility(VISIBLE);
        } else {
            topController.setVisibility(GONE);
        }
    }

    /**
     * Visible only while started or paused.
     */
    public void updatePlayController() {

        if (getCurrentState() == State.STARTED || getCurrentState() == State.PAUSED) {
            playController.setVisibility(VISIBLE);
        } else {
            playController.setVisibility(GONE);
        }
    }

    /**
     * The play count and duration panel shows in every state other than started, paused or
     * completed, so it is on screen before playback begins.
     */
    public void updatePlayInfo() {

        if (getCurrentState() == State.STARTED || getCurrentState() == State.PAUSED || getCurrentState() ==
                State.PLAYBACKCOMPLETED) {
            playInfo.setVisibility(GONE);
        } else {
            playInfo.setVisibility(VISIBLE);
        }
    }

    public void updateCompleteLayout() {

        if (getCurrentState() == State.PLAYBACKCOMPLETED) {
            completeLayout.setVisibility(VISIBLE);
        } else {
            completeLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置指定文本的颜色
     *
     * @param playCount    播放次数
     * @param playDuration 播放时长
     */
    public void setPlayInfo(int playCount, String playDuration) {
        // The count is formatted with Locale.US so the digits stay ASCII, and the color span
        // covers exactly the leading digits; for 1234 the first four characters are colored.
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start take the color, but not text
        // added at the end.
        String count = String.format(Locale.US, "%d 次播放", playCount);
        SpannableString countSp = new SpannableString(count);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor
                (R.color.origer));
        countSp.setSpan(colorSpan, 0, String.valueOf(playCount).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.playCount.setText(countSp);
        this.playDuration.setText(playDuration);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts on ACTION_DOWN only: a tap on visible controls hides them if playing, and a tap on
        // hidden controls shows them, except while preparing or prepared, and restarts the 3 s
        // hide timer. Every event then goes to the outside listener, whose result is returned;
        // without one, the event is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (videoControlsView != null) {
                if (videoControlsView.getVisibility() == VISIBLE) {
                    if (getCurrentState() == State.STARTED) {
                        hideControls();
                    }
                } else {
                    if (getCurrentState() != State.PREPARING && getCurrentState() != State.PREPARED) {
                        showControls();
                        stopDissmissTimer();
                        startDissmissTimer(3000);
                    }
                }
            }
        }
        if (touchListener != null) {
            return touchListener.onTouch(this, event);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vcv_img_play) {
            if (isPlaying()) {
                pause();
            } else {


                // Starting from the play button depends on the network: Wi-Fi plays at once,
                // mobile data goes through the traffic dialog, and with neither a long toast is
                // shown and nothing plays.
                if (NetWorkUtils.isWifiConnected(getContext())) {
                    start();
                } else if (NetWorkUtils.isMobileConnected(getContext())) {
                    showMobileTipsDialog(getContext());
                } else {
                    ToastUtils.showLongToast(getContext(), "网络不可用");
                }
            }
        } else if (v.getId() == R.id.vcv_img_fullscreen) {

            // A playing video is paused across the switch and restarted from a runnable posted to
            // a new handler on the calling thread, so the restart runs after this click returns.
            if (isPlaying()) {
                pause();
                setFullscreen(!isFullscreen());
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        FullscreenVideoLayout.this.start();
                    }
                });
            } else {
                setFullscreen(!isFullscreen());
            }

            // Both refreshes run after the toggle so the icon and the top bar match the new mode.
            updateFullScreenButton();
            updateTopController();

        } else if (v.getId() == R.id.back) {//点击返回,让视频退出全屏显示
            // Reuses the fullscreen button's click, so back toggles the mode with the same pause
            // and restart handling.
            imgfullscreen.performClick();
        } else if (v.getId() == R.id.replayVideo) {//点击重新播放
            // Replay starts directly, with no network check.
            start();
        } else if (v.getId() == R.id.shareVideo) {//点击分享
            if (shareVideoListener != null) {
                shareVideoListener.onShareVideo();
            }
        }
    }


    private void updateFullScreenButton() {
        if (isFullscreen()) {
            imgfullscreen.setImageResource(R.drawable.exit_full_screen);
        } else {
            imgfullscreen.setImageResource(R.drawable.enter_full_screen);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "onProgressChanged " + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the counter so it does not move the thumb back under the user's finger, and stops
        // the hide timer so the controls stay up during the drag.
        stopCounter();
        stopDissmissTimer();
        Log.d(TAG, "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in ms because the seek bar max is the duration in ms. A playing video pauses for
        // the seek and starts again once it completes, which takes up the counter and hide timer.
        int progress = seekBar.getProgress();
        seekTo(progress);
        Log.d(TAG, "onStopTrackingTouch");
    }

    public void setIShareVideoListener(IShareVideoListener shareVideoListener) {
        this.shareVideoListener = shareVideoListener;
    }

    /**
     * 显示非wifi流量提示对话框
     */
    private void showMobileTipsDialog(Context context) {
        // Checks for mobile data again; if it is gone by now, nothing happens. Otherwise the
        // dialog appears unless it was turned off, and every way out of it starts playback.
        if (NetWorkUtils.isMobileConnected(context)) {
            if (shouldShowTrafficDialog()) {
                new AlertDialog.Builder(context).setOnKeyListener(new DialogInterface
                        .OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the search and back keys, so neither key closes
                        // the dialog.
                        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent
                                .KEYCODE_BACK;
                    }
                }).setTitle("提醒").setMessage("您现在是3G/4G网络，会比较消耗您的手机流量！").setPositiveButton("不再提醒", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button saves the choice, so later taps on mobile data start
                        // without asking.
                        setShowTrafficDialog(false);
                        dialog.dismiss();
                        start();
                    }
                }).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        start();

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        start();
                    }
                }).setCancelable(true).show();
            } else {
                start();
            }
        }

    }

    public boolean shouldShowTrafficDialog() {
        // The preference key show_traffic defaults to true, so the dialog appears until the user
        // turns it off.
        return SettingUtils.getSharedPreferences(getContext(), "show_traffic", true);
    }

    public void setShowTrafficDialog(boolean isShow) {
        SettingUtils.setEditor(getContext(), "show_traffic", isShow);
    }


    /**
     * Implemented by the host to handle the share button on the completion panel.
     */
    public interface IShareVideoListener {
        void onShareVideo();
    }
}
