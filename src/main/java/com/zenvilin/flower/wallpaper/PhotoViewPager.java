package com.zenvilin.flower.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager; the viewers clear activeView whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {

	View activeView;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
