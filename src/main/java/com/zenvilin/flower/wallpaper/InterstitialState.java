package com.zenvilin.flower.wallpaper;

/**
 * When InterstitialHelperBase runs the pending action: before the ad shows, right after show, on
 * close, or on close or skip.
 */
public final class InterstitialState {
	public static final int RUN_BEFORE_SHOW = 0;
	public static final int RUN_AFTER_SHOW = 1;
	public static final int RUN_ON_CLOSE = 2;
	public static final int RUN_ON_CLOSE_OR_SKIP = 3;
}
