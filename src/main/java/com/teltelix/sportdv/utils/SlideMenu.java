package com.teltelix.sportdv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A left slide menu: the first child is the menu, the second the main screen. The menu is laid
 * out at the left edge with its own width; the main screen fills the view and moves right by the
 * menu's width while the menu is open.
 */
public class SlideMenu extends ViewGroup {

	private boolean mMenuOpen = false;

	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isMainScreenShowing() {
		return !mMenuOpen;
	}

	public void openMenu() {
		showMenu(true);
	}

	public void closeMenu() {
		showMenu(false);
	}

	private void showMenu(boolean open) {
		mMenuOpen = open;
		getChildAt(0).setVisibility(open ? VISIBLE : INVISIBLE);
		requestLayout();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = i == 0 ? width * 3 / 4 : width;
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getChildAt(0);
		View main = getChildAt(1);
		menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		int offset = mMenuOpen ? menu.getMeasuredWidth() : 0;
		main.layout(offset, 0, offset + main.getMeasuredWidth(), main.getMeasuredHeight());
	}
}
