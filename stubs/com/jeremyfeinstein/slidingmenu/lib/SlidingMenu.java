/* Stand-in for the sliding-menu library's SlidingMenu (not served by any registry); written from the app's calls. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding-menu library's SlidingMenu: one container holding the activity's
 * content (above) and a menu (behind). showMenu() shows the behind view on the left and moves
 * the above view right so that a strip of the behind offset's width stays visible; showContent()
 * hides the behind view and puts the above view back. No animation and no swiping, so the touch
 * mode, fade, scroll scale, shadow and ignored views change nothing here.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behindFrame;
	private final FrameLayout aboveFrame;

	private boolean menuShowing;
	private int behindOffset;


	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		behindFrame = new FrameLayout(context);
		behindFrame.setVisibility(View.GONE);
		addView(behindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		aboveFrame = new FrameLayout(context);
		addView(aboveFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the activity's content view in the above frame (used by SlidingFragmentActivity). */
	public void setContent(View content) {
		aboveFrame.removeAllViews();
		aboveFrame.addView(content, matchParentIfUnset(content));
	}

	/** Puts the menu view in the behind frame (used by SlidingFragmentActivity). */
	public void setMenu(View menu) {
		behindFrame.removeAllViews();
		behindFrame.addView(menu, matchParentIfUnset(menu));
	}

	private static ViewGroup.LayoutParams matchParentIfUnset(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		return params != null ? params
				: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setMode(int mode) {
	}

	/** The behind view leaves this much of the above view visible while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams params = (LayoutParams) behindFrame.getLayoutParams();
		params.rightMargin = behindOffset;
		behindFrame.setLayoutParams(params);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setSlidingEnabled(boolean enabled) {
	}

	public void addIgnoredView(View view) {
	}

	public void removeIgnoredView(View view) {
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		behindFrame.setVisibility(View.VISIBLE);
		placeAbove();
	}

	public void showContent() {
		menuShowing = false;
		behindFrame.setVisibility(View.GONE);
		placeAbove();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void placeAbove() {
		aboveFrame.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeAbove();
	}
}
