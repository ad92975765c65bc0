package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for jfeinstein10's SlidingMenu library: a menu panel beside an activity's window.
 * attachToActivity moves the window's content into this layout, with the menu behind it on the
 * side set by setMode. Showing the menu slides the content aside until only the behind offset
 * of it is in view, fading the menu in by the fade degree; a tap on that part of the content
 * slides it back. With TOUCHMODE_MARGIN a swipe from the content's edge opens the menu.
 */
public class SlidingMenu extends FrameLayout {

	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 1;
	public static final int SLIDING_WINDOW = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout menuFrame;
	private View content;
	private boolean menuOnRight;
	private int touchModeAbove;
	private float fadeDegree;
	private int behindOffset;
	private OnOpenedListener onOpenedListener;
	private boolean menuShowing;
	private float downX;
	private boolean opening;
	private boolean closing;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		menuFrame.setVisibility(INVISIBLE);
		addView(menuFrame);
	}

	public void setMode(int mode) {
		menuOnRight = mode == RIGHT;
		placeMenu();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
		menuFrame.setAlpha(menuShowing ? 1 : 1 - fadeDegree);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		placeMenu();
	}

	public void setOnOpenedListener(OnOpenedListener onOpenedListener) {
		this.onOpenedListener = onOpenedListener;
	}

	public void setMenu(View menu) {
		menuFrame.removeAllViews();
		menuFrame.addView(menu);
	}

	/** Slides the whole window below the status bar (SLIDING_WINDOW), action bar included. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		ViewGroup.LayoutParams params = content.getLayoutParams();
		decor.removeView(content);
		// the content gets the window's background, so the menu behind it stays hidden
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		content.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, params);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu(boolean animate) {
		slide(true, animate);
	}

	public void showContent(boolean animate) {
		slide(false, animate);
	}

	public void showContent() {
		showContent(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = x;
			opening = false;
			closing = menuShowing && (menuOnRight ? x < behindOffset : x > getWidth() - behindOffset);
		} else if (action == MotionEvent.ACTION_MOVE && !menuShowing && !closing && touchModeAbove == TOUCHMODE_MARGIN
				&& Math.abs((menuOnRight ? getWidth() : 0) - downX) < 48 * getResources().getDisplayMetrics().density
				&& (menuOnRight ? downX - x : x - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			// the swipe is the menu's from here on: the content's views get a cancel
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			opening = true;
			showMenu(true);
		} else if (action == MotionEvent.ACTION_UP && closing) {
			showContent(true);
		}
		return opening || closing || super.dispatchTouchEvent(ev);
	}

	private void placeMenu() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (menuOnRight) {
			params.leftMargin = behindOffset;
		} else {
			params.rightMargin = behindOffset;
		}
		menuFrame.setLayoutParams(params);
	}

	private void slide(final boolean open, boolean animate) {
		menuShowing = open;
		menuFrame.setVisibility(VISIBLE);
		float x = open ? (menuOnRight ? behindOffset - getWidth() : getWidth() - behindOffset) : 0;
		float alpha = open ? 1 : 1 - fadeDegree;
		Runnable end = new Runnable() {
			@Override
			public void run() {
				if (!open) {
					menuFrame.setVisibility(INVISIBLE);
				} else if (onOpenedListener != null) {
					onOpenedListener.onOpened();
				}
			}
		};
		if (animate) {
			content.animate().translationX(x).withEndAction(end);
			menuFrame.animate().alpha(alpha);
		} else {
			content.setTranslationX(x);
			menuFrame.setAlpha(alpha);
			end.run();
		}
	}
}
