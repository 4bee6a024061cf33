/*
 * Shows a list of strings as clouds of tappable, randomly coloured and sized labels, flipping
 * between two stacked panels on vertical flings. initData copies the list, builds both panels and
 * the animations, then starts the first transition; an upward fling calls invalitePanelOut and a
 * downward one invalitePanelIn, which animate the current panel away while the other fades in.
 * When the scale animation ends, onAnimationEnd refills the hidden panel with the next batch of
 * strings and swaps which panel is current. Tapping a label passes its text to the registered
 * OnTextViewClickListener.
 */
package com.rendalio.framework.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendalio.framework.core.RendaLioApp;

import java.util.ArrayList;
import java.util.Random;

public class RESearchFrame extends FrameLayout implements Animation.AnimationListener,GestureDetector.OnGestureListener,View.OnTouchListener {

	
	/** 设置字体尺寸 */
	private static int textSize = 18;
	/** 手势判定的阈值 **/
	private static final int SWIPE_MAX_OFF_PATH = 100;
	/**
	 * The distance is compared with the vertical gap between the fling's start and end points, and
	 * the velocity with the absolute vertical fling velocity.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 5;
	/**
	 * These two sizes and textSize are static, so the shrink applied by initSize on a narrow
	 * screen affects every instance created afterwards.
	 */
	private static int maxViewCount = 10 ;
	private static int sizeBit  = 6 ;
	private static final int[] colors = { 0xFFED1B23, // 红
		0xFFFFFF00, // 黄
		0xFF00FF00, // 绿
		0xFF0000FF, // 蓝
		0xFFFF00FF, // 洋红
		0xFFF26C4E, // 橙
		0xFFFBAF5C, // 橙
		0xFF8DC63F,
		0xFF38B549,
		0xFF00AEEF,
		0xFF0054A6,
		0xFF662C91,
		0xFFEC008C,
		0xFFEC5399,
		0xFFB4DB3F,
		0xFF00C28B,
		0xFF000000,
		0xFFFFAEAF,
		0xFF754C23,
		0xFF827A00,
		0xFFFF5954,
		0xFFE77073,
		0xFF416600
	};
	public interface OnTextViewClickListener {
		void OnTextViewClick(String txt);
	}

	private Context ct = null;
	/**
	 * Always 0 or 1; toggled with XOR, so the other panel is currentPanelIndex ^ 1.
	 */
	private int currentPanelIndex = 0;
	/**
	 * Position in lists where the next panel fill starts; it keeps advancing across fills so
	 * successive panels show new strings.
	 */
	private int currentDataIndex = 0;
	private ArrayList<String> lists = null;
	private OnTextViewClickListener mTextViewClickListener;

	private GestureDetector gestureDetector;
	private RECustomerPanel[] panels;
	// 定义动画
	private ScaleAnimation myAnimation_ScaleOut = null;
	private ScaleAnimation myAnimation_ScaleIn = null;
	private AlphaAnimation myAnimation_AlphaGone = null;
	private AlphaAnimation myAnimation_AlphaVisible = null;

	public RESearchFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ct = context;
		initSize();
	}

    /**
     * The context must be an Activity, or the cast below throws ClassCastException. On screens at
     * most 320 px wide the panel shows 5 labels and sizes are scaled by density, e.g. density 0.75
     * gives textSize 13 and sizeBit 4.
     */
    private void initSize(){
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity)ct).getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(dm.widthPixels <= 320){
            maxViewCount = 5;
            textSize = (int) (18 * dm.density);
            sizeBit = (int)(6*dm.density);
        }
    }

	public RESearchFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		ct = context;
		initSize();
	}

	public RESearchFrame(Context context) {
		super(context);
		ct = context;
		initSize();
	}

	public void setOnTextViewClickListener(OnTextViewClickListener l) {
		this.mTextViewClickListener = l;
	}

	public void initData(ArrayList<String> list) {
		// This empties the copy kept from the previous call; the caller's list is copied, never
		// emptied, so the same list may be passed again.
		if (lists != null) {
			lists.clear();
		}
		this.lists = new ArrayList<String>(list);

		this.removeAllViews();
		// Both panels fill the whole frame and overlap; only one is meant to be visible between
		// transitions.
		panels = new RECustomerPanel[2];
		panels[0] = new RECustomerPanel(ct);
		panels[1] = new RECustomerPanel(ct);
		this.addView(panels[0], new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		this.addView(panels[1], new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		panels[0].setVisibility(View.INVISIBLE);
		panels[1].setVisibility(View.INVISIBLE);

		// 将所有的子结构删除
		panels[0].removeAllViews();
		panels[1].removeAllViews();

		// 设定进入和退出动画
		myAnimation_ScaleOut = new ScaleAnimation(1, 2, 1, 2,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// The scale-out grows the panel to twice its size around its centre, and the scale-in
		// below shrinks it to nothing; both report their end to this view, which drives the panel
		// swap.
		myAnimation_ScaleOut.setInterpolator(new AccelerateInterpolator());
		myAnimation_ScaleOut.setAnimationListener(this);

		myAnimation_ScaleIn = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		myAnimation_ScaleIn.setInterpolator(new AccelerateInterpolator());
		myAnimation_ScaleIn.setAnimationListener(this);

		// 消失和显现动画
		myAnimation_AlphaGone = new AlphaAnimation(1.0f, 0.1f);
		// Each transition combines the fade-out with a scale on the leaving panel and uses the
		// fade-in alone on the arriving one.
		myAnimation_AlphaVisible = new AlphaAnimation(0.1f, 1.0f);

		// 根据标签生成数据
		initPanel(panels[0]);
		initPanel(panels[1]);

		gestureDetector = new GestureDetector(ct, this);
		// Panel 0 is current, so this fades in panel 1; when the animation ends panel 0 is
		// refilled with the batch after panel 1's.
		invalitePanelOut();
	}

	// 根据集合初始化界面
	private void initPanel(RECustomerPanel p) {
		// Takes up to maxViewCount strings starting at currentDataIndex, wrapping to the start of
		// the list. Example with 12 strings and 10 labels: the first fill takes items 0–9 and
		// leaves the index at 10, the next takes 10, 11, 0–7 and leaves it at 8. With 3 strings a
		// panel gets 0,1,2,0,1,2,… up to 10 labels.
		p.removeAllViews();
		p.setVisibility(View.INVISIBLE);
		// 从上次的位置开始循环取出最多 maxViewCount 条数据
		int i = 0;
		int dataIndex = currentDataIndex;
		// An empty list adds no labels and leaves currentDataIndex unchanged.
		for (; i < maxViewCount && lists.size() > 0; i++) {
			if (dataIndex >= lists.size()) {
				dataIndex = 0;
			}
			String txt = lists.get(dataIndex++);
			RendaLioApp.d("TAG", txt);
			TextView label = createTextView(txt);
			p.addView(label);
		}
		currentDataIndex = dataIndex;
	}

	// 刷新界面
	public void invalitePanelOut() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(myAnimation_ScaleOut);
		set.addAnimation(myAnimation_AlphaGone);
		set.setDuration(500);
		// Other panel: 0 becomes 1 and 1 becomes 0.
		int nextPanelIndex = currentPanelIndex ^ 0x1;
		panels[currentPanelIndex].setReFlash(true);
		panels[nextPanelIndex].setReFlash(true);
		panels[currentPanelIndex].startAnimation(set);

		AnimationSet set2 = new AnimationSet(true);
		set2.addAnimation(myAnimation_AlphaVisible);
		set2.setDuration(500);
		panels[nextPanelIndex].setVisibility(View.VISIBLE);
		panels[nextPanelIndex].startAnimation(set2);

	}

	// 刷新界面
	public void invalitePanelIn() {
		// Same as invalitePanelOut except the leaving panel shrinks instead of growing.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(myAnimation_ScaleIn);
		set.addAnimation(myAnimation_AlphaGone);
		set.setDuration(500);
		int nextPanelIndex = currentPanelIndex ^ 0x1;
		panels[currentPanelIndex].setReFlash(true);
		panels[nextPanelIndex].setReFlash(true);
		panels[currentPanelIndex].startAnimation(set);

		AnimationSet set2 = new AnimationSet(true);
		set2.addAnimation(myAnimation_AlphaVisible);
		set2.setDuration(500);
		panels[nextPanelIndex].setVisibility(View.VISIBLE);
		panels[nextPanelIndex].startAnimation(set2);

	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	// 构造TextView
	private TextView createTextView(final String txt) {
		Random r = new Random();
		new Color();
		int idx = 0;
		// Picks one of the 23 colours at random; taking the absolute value keeps the index
		// non-negative except when nextInt returns Integer.MIN_VALUE.
		idx = Math.abs(r.nextInt()) % colors.length;
		// 设定字体颜色
		TextView tv = new TextView(ct);
		tv.setTag(txt);
		tv.setText(txt);
		tv.setTextColor(colors[idx]);
		float size = (float) textSize;
		//  具备3级字体变化
		int block  = sizeBit;
		// Three equally likely sizes: with textSize 18 and sizeBit 6, case 0 gives 24, case 1
		// gives 12, and case 2 keeps 18.
		switch(r.nextInt(3)){
		case 0:
			size+=block;
			break;
		case 1:
			size-=block;
			break;
		}
		tv.setTextSize(size);
		// The text is read back from the tag, so the listener receives the string as it appears in
		// the list.
		tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mTextViewClickListener != null) {
					mTextViewClickListener.OnTextViewClick(v.getTag()
							.toString());
				}
			}
		});
		return tv;
	}

	public void onAnimationEnd(Animation animation) {
		// Hides the panel that just animated away, refills it with the next batch so it is ready
		// for the next fling, and makes the other panel current.
		int nextPanelIndex = currentPanelIndex ^ 0x1;
		panels[currentPanelIndex].setVisibility(View.INVISIBLE);
		initPanel(panels[currentPanelIndex]);
		panels[currentPanelIndex].requestLayout();
		panels[nextPanelIndex].setVisibility(View.VISIBLE);
		currentPanelIndex = nextPanelIndex;
		panels[currentPanelIndex].setReFlash(false);
		panels[nextPanelIndex].setReFlash(false);
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}

	@Override
	/**
	 * 如果按下
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 扔事件
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		RendaLioApp.d("TAG", "[onFling] " + "int=" + (e1.getY() -e2.getY())  +"&velocityX="+velocityX+ "&velocityY="+velocityY);
		RendaLioApp.d("dev", "[onFling] " + "int=" + (e1.getY() -e2.getY())  +"&velocityX="+velocityX+ "&velocityY="+velocityY);
		// 向上

		if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
			if (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
				invalitePanelOut();
		}
		// 向下
		else if(e2.getY() -e1.getY() > SWIPE_MIN_DISTANCE) {
			if (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) 
			invalitePanelIn();
		}
		
		// Reports the fling as consumed whether or not a transition started.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * 手动滑动
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		RendaLioApp.d("TAG", "[onShowPress]");
	}
	/**
	 * 松开手
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		RendaLioApp.d("TAG", "[onSingleTapUp]");
		return false;
	}
	/**
	 * touch事件分发
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		RendaLioApp.d("TAG", "onTouch");
		// Hands the event to the same detector that dispatchTouchEvent feeds.
		return gestureDetector.onTouchEvent(event);
	}
	/**
	 * 真正分发的地方
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event reaches the gesture detector before normal dispatch, so flings are detected
		// even when a label handles the touch; returning true keeps this view receiving the rest
		// of each gesture.
		this.gestureDetector.onTouchEvent(event);
		super.dispatchTouchEvent(event);
		return true;
	}
}
