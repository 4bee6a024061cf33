/*
 * Draws lyrics in a draggable floating window and refreshes them from a background thread. The
 * constructor starts a thread whose run loop calls drawUtil.lyricCalculate and then
 * postInvalidate, so onDraw repaints state that another thread updates. Lyric data and playback
 * position reach drawUtil through setLyricList, updatePos and the check methods. Touch events drag
 * the window by rewriting the static wmParams shared by every instance, and a short tap opens
 * PlayerActivity. Only destroy ends the thread.
 */
package com.elnolia.lyric;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elnolia.entity.MusicLyric;
import com.elnolia.main.PlayerActivity;

public class LyricDesktopView extends View implements Runnable {
    private Context c;
    /**
     * Static, so all instances and getMywmParams callers share and change one set of window
     * parameters; updateView and updateViewPosition pass it to updateViewLayout.
     */
    private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private WindowManager wm;
    private int statusBarHeight;
    private LyricDrawHander drawUtil;
    public static final String ACTION_DESKTOP_CURRENT = "com.replayer.action.MUSIC_DESKTOP_CURRENT";
    public static final String ACTION_DESKTOP_UPDATE = "com.replayer.action.MUSIC_DESKTOP_UPDATE";
    public static final String ACTION_DESKTOP_FORWARD = "com.replayer.action.MUSIC_DESKTOP_FORWARD";

    private float x;
    private float y;
    private float mTouchStartX;
    private float mTouchStartY;
    private int offsetY = 0;
    // 手指按下的时间
    private long mLastClickTime = 0l;

    private boolean isVisible = true;

    /**
     * Volatile so the worker thread's loop sees a write that destroy makes from another thread.
     */
    private volatile boolean isStop = false;

    private Thread thread = null;

    public LyricDesktopView(Context context, int width, int height, int offset) {
        super(context);
        c = context;
        wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        drawUtil = new LyricDrawHander(width, height);
        // The thread starts in the constructor and loops, paced by lyricCalculate. Only destroy() ends it;
        // stop() does not.
        thread = new Thread(this);
        thread.start();
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // Read once here; touch y values subtract it so drag coordinates are taken relative to the
        // area below the status bar.
        statusBarHeight = frame.top;

        offsetY = offset;
    }

    public static WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    public void updateView(int width, int offset) {
        offsetY = offset;
        drawUtil.setWidth(width);
        if (wm != null && wmParams != null)
            wm.updateViewLayout(this, wmParams); // 刷新显示
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getRawX();
        y = event.getRawY() - statusBarHeight;// statusBarHeight是系统状态栏的高度

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mLastClickTime = System.currentTimeMillis();
                break;// 相对View 手指X坐标 相对View 手指Y坐标
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // The duration counts from ACTION_DOWN, so a drag held longer than 150 ms is not a
                // tap. For example, down at 1000 ms and up at 1120 ms gives 120, which opens the
                // player.
                long pressDuration = System.currentTimeMillis() - mLastClickTime;
                if (pressDuration <= 150) { // 一次单击事件
                    // The first tap clears isVisible and only setVisible(true) sets it again, so
                    // later taps do nothing until then.
                    if (isVisible) {
                        isVisible = false;
                        Intent intent = new Intent(c, PlayerActivity.class);
                        // This flag is needed because c may be a non-Activity context, where
                        // startActivity without a new task fails.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        c.startActivity(intent);
                    }
                }
                mTouchStartY = mTouchStartX = 0;
                break;
        }
        // Returning true consumes ACTION_DOWN, so the MOVE and UP events of the same gesture keep
        // arriving here.
        return true;
    }

    /**
     * Places the window's corner so the touched point stays under the finger. For example, rawX
     * 500 with a touch 120 px into the view gives x 380; rawY 900, status bar 60, touch 30 px down
     * and offsetY 100 give y 710.
     */
    private void updateViewPosition() {
        // 更新浮动窗口位置参数
        wmParams.x = (int) (x - mTouchStartX);// 相对于屏幕左上角的x坐标值
        wmParams.y = (int) (y - mTouchStartY - offsetY);// 相对于屏幕左上角的y坐标值
        try {
            wm.updateViewLayout(this, wmParams); // 刷新显示
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }


    public void setLyricList(MusicLyric musicLyric, Long curPos) {
        drawUtil.setCurLyric(musicLyric, curPos);
        // start runs after each new lyric is set, so a drawUtil paused by stop() resumes.
        drawUtil.start();
    }

    public void updatePos(long pos) {
        drawUtil.updateLyricPos(pos);
    }

    public boolean isLyric() {
        return drawUtil.isLyric();
    }

    @Override
    public void run() {
        while (!isStop) {

            drawUtil.lyricCalculate();
            postInvalidate();
        }
    }

    public boolean checkLyric(MusicLyric musicLyric) {
        return drawUtil.checkLyric(musicLyric);
    }

    public boolean checkCurPos(long pos) {
        return drawUtil.checkCurPos(pos);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills the whole view with black at alpha 0x33 out of 0xFF before drawUtil draws on top,
        // giving a translucent backdrop.
        canvas.drawColor(0x33000000);
        drawUtil.onDraw(canvas);
    }

    public void stop() {
        drawUtil.stop();
    }

    public void start() {
        drawUtil.start();
    }

    public void destroy() {
        isStop = true;
    }
}
