package com.elnolia.lyric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.elnolia.entity.LyricEntity;
import com.elnolia.entity.MusicLyric;

import java.util.List;

/**
 * Lyric state and drawing shared by LyricOkView and LyricDesktopView. The position runs on the
 * wall clock while started; the current line is drawn highlighted in the middle row (the first
 * of two) with its neighbours above and below.
 */
public class LyricDrawHander {
    // 换行时向上滚动的时间(ms)
    private static final long ANIM_TIME = 300;
    private MusicLyric lyric;
    private int width;
    private int height;
    private int rowHeight;
    private float textSize;
    // 最后一次设置的位置，以及设置时的时钟
    private long pos;
    private long posClock;
    private boolean started;
    private int index;
    private long changeClock;
    private boolean anim = true;
    private boolean touch;
    private int dest;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint curPaint;

    /**
     * Rows are half the height: the current line and the next one.
     */
    public LyricDrawHander(int width, int height) {
        this.width = width;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFFFFFFFF);
        curPaint = new Paint(paint);
        curPaint.setColor(0xFFFFCC00);
        setHeight(height, height / 2);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height, int rowHeight) {
        this.height = height;
        this.rowHeight = rowHeight;
        textSize = rowHeight / 2f;
    }

    /**
     * A null curPos keeps the current position.
     */
    public void setCurLyric(MusicLyric musicLyric, Long curPos) {
        lyric = musicLyric;
        if (curPos != null) {
            updateLyricPos(curPos);
        } else {
            calc();
        }
    }

    public void start() {
        if (!started) {
            posClock = System.currentTimeMillis();
            started = true;
        }
    }

    public void stop() {
        if (started) {
            pos = getTime();
            started = false;
        }
    }

    public void updateLyricPos(long pos) {
        this.pos = pos;
        posClock = System.currentTimeMillis();
        calc();
    }

    private long getTime() {
        return started ? pos + System.currentTimeMillis() - posClock : pos;
    }

    private List<LyricEntity> getEntities() {
        return lyric == null ? null : lyric.getEntities();
    }

    /**
     * The current line is the last one begun by now, or the first one.
     */
    private void calc() {
        List<LyricEntity> list = getEntities();
        long t = getTime();
        int i = 0;
        while (list != null && i + 1 < list.size() && list.get(i + 1).getBegintime() <= t) {
            i++;
        }
        if (i != index) {
            // 只有前进一行时才滚动
            changeClock = i == index + 1 ? System.currentTimeMillis() : 0;
            index = i;
        }
    }

    /**
     * Works out the current line; sleeps 50 ms first so a loop calling it is paced.
     */
    public void lyricCalculate() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        calc();
    }

    /**
     * True when musicLyric is not null and differs from the lyric held.
     */
    public boolean checkLyric(MusicLyric musicLyric) {
        return musicLyric != null && (lyric == null || musicLyric.getCountTime() != lyric.getCountTime()
                || !TextUtils.equals(musicLyric.getName(), lyric.getName()));
    }

    /**
     * Moves to pos; true when that changed the current line.
     */
    public boolean checkCurPos(long pos) {
        int old = index;
        updateLyricPos(pos);
        return index != old;
    }

    /**
     * True when a lyric with lines is held.
     */
    public boolean isLyric() {
        List<LyricEntity> list = getEntities();
        return list != null && list.size() > 0;
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
        dest = index;
    }

    /**
     * Begin time of the line rows away from the current one, clamped to the lyric; the current
     * time when there are no lines. While touched that line is the one drawn first.
     */
    public long getDestPos(int rows) {
        List<LyricEntity> list = getEntities();
        if (list == null || list.size() == 0) {
            return getTime();
        }
        dest = (int) Math.max(0, Math.min(list.size() - 1, (long) index + rows));
        return list.get(dest).getBegintime();
    }

    public void onDraw(Canvas canvas) {
        List<LyricEntity> list = getEntities();
        if (list == null || rowHeight <= 0) {
            return;
        }
        int cur = touch ? dest : index;
        int rows = Math.max(1, height / rowHeight);
        int above = (rows - 1) / 2;
        // 当前行的基线：行块在高度内居中，当前行在中间一行(两行时在第一行)
        float y = (height - rows * rowHeight) / 2f + above * rowHeight + rowHeight / 2f + textSize * 0.35f;
        long passed = System.currentTimeMillis() - changeClock;
        // 滚动中的行从下一行移上来
        if (anim && !touch && passed < ANIM_TIME) {
            y += rowHeight * (ANIM_TIME - passed) / (float) ANIM_TIME;
        }
        for (int i = Math.max(0, cur - above - 1); i < list.size() && i <= cur + rows - above; i++) {
            Paint p = i == cur ? curPaint : paint;
            String s = list.get(i).getLrc();
            p.setTextSize(textSize);
            float w = p.measureText(s);
            // 太长的行缩小到视图宽度
            if (w > width && width > 0) {
                p.setTextSize(textSize * width / w);
            }
            canvas.drawText(s, width / 2f, y + (i - cur) * rowHeight, p);
        }
    }
}
