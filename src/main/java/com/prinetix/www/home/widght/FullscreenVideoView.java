/*
 * Adds release() to the library view; the state is set to END only after releaseObjects has run.
 */
package com.prinetix.www.home.widght;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 视频播放基类：即库中的 com.github.rtoshiro.view.video.FullscreenVideoView，另加 release()
 */
public class FullscreenVideoView extends com.github.rtoshiro.view.video.FullscreenVideoView {

    public FullscreenVideoView(Context context) {
        super(context);
    }

    public FullscreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 释放播放器和画面，之后状态为 END
     */
    public void release() {
        releaseObjects();
        currentState = State.END;
    }
}
