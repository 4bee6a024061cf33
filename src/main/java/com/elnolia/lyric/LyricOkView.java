package com.elnolia.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.elnolia.entity.MusicLyric;

/**
 * Lyric view of the player: rows 32dp high, the current line in the middle. While started a
 * background thread recomputes the line and redraws.
 */
public class LyricOkView extends View implements Runnable {
    private LyricDrawHander drawUtil = new LyricDrawHander(0, 0);
    // 0 until setLrcHeight is called after layout
    private int lrcHeight;
    private volatile Thread thread;

    public LyricOkView(Context context) {
        this(context, null);
    }

    public LyricOkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurLyric(MusicLyric musicLyric, Long curPos) {
        drawUtil.setCurLyric(musicLyric, curPos);
    }

    public void start() {
        drawUtil.start();
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        drawUtil.stop();
        thread = null;
    }

    @Override
    public void run() {
        while (thread == Thread.currentThread()) {
            drawUtil.lyricCalculate();
            postInvalidate();
        }
    }

    public void setAnim(boolean anim) {
        drawUtil.setAnim(anim);
    }

    public void setTouch(boolean touch) {
        drawUtil.setTouch(touch);
        postInvalidate();
    }

    /**
     * Begin time (ms) of the line rows below the current one (negative: above), clamped.
     */
    public long getDestPos(int rows) {
        long time = drawUtil.getDestPos(rows);
        postInvalidate();
        return time;
    }

    public void updateLyricPos(long pos) {
        drawUtil.updateLyricPos(pos);
        postInvalidate();
    }

    /**
     * Moves to time and redraws when the line changed.
     */
    public void updateNewView(long time) {
        if (drawUtil.checkCurPos(time)) {
            postInvalidate();
        }
    }

    public int getLrcHeight() {
        return lrcHeight;
    }

    /**
     * Takes the height and width of the laid-out view.
     */
    public void setLrcHeight() {
        lrcHeight = getHeight();
        drawUtil.setWidth(getWidth());
        drawUtil.setHeight(lrcHeight, (int) (32 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawUtil.onDraw(canvas);
    }
}
