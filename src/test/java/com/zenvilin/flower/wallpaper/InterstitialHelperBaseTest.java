/*
 * Drives InterstitialHelperBase through a subclass whose state and loaded flag the test sets,
 * counting action runs and log lines under the AdLoader tag. With nothing loaded, every state runs
 * the action inside show, which returns false. With an ad loaded, RUN_BEFORE_SHOW and
 * RUN_AFTER_SHOW still run it at show, while RUN_ON_CLOSE waits for a close and
 * RUN_ON_CLOSE_OR_SKIP also accepts a skip. Across all tests the action never runs more than once
 * per show.
 */
package com.zenvilin.flower.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

	/** An interstitial whose state and loaded flag the test sets. */
	private static final class TestInterstitial extends InterstitialHelperBase {
		int state;
		boolean loaded;

		@Override protected boolean isAvailableFor(Activity activity) { return true; }
		@Override protected boolean isLoaded() { return loaded; }
		/**
		 * isReady mirrors loaded, so one flag switches both.
		 */
		@Override protected boolean isReady() { return loaded; }
		@Override protected void load() { }
		@Override protected int getInterstitialState() { return state; }
	}

	private final TestInterstitial interstitial = new TestInterstitial();
	private int runs;
	private final Runnable action = new Runnable() {
		@Override
		public void run() {
			runs++;
		}
	};

	@Before
	public void clearLog() {
		ShadowLog.clear();
	}

	/**
	 * Counts log lines under AdLoader, the test's measure of how often the helper reports a
	 * finish.
	 */
	private int finishNotices() {
		return ShadowLog.getLogsForTag("AdLoader").size();
	}

	@Test
	public void withNoAdLoadedEveryStateRunsTheActionAtShow() {
		for (int state = InterstitialState.RUN_BEFORE_SHOW; state <= InterstitialState.RUN_ON_CLOSE_OR_SKIP; state++) {
			interstitial.state = state;
			runs = 0;
			// Cleared on each pass so the count covers this state alone.
			ShadowLog.clear();
			assertFalse(interstitial.show(action));
			assertEquals(1, runs);
			assertEquals(1, finishNotices());
			// Close and skip after a show with no ad must not run the action again.
			interstitial.onInterstitialClosed();
			interstitial.onInterstitialSkipped();
			assertEquals("runs at most once in state " + state, 1, runs);
		}
	}

	@Test
	public void withAnAdLoadedBeforeAndAfterShowRunTheActionAtShow() {
		interstitial.loaded = true;
		for (int state : new int[] {InterstitialState.RUN_BEFORE_SHOW, InterstitialState.RUN_AFTER_SHOW}) {
			interstitial.state = state;
			runs = 0;
			ShadowLog.clear();
			assertTrue(interstitial.show(action));
			assertEquals(1, runs);
			assertEquals(1, finishNotices());
			interstitial.onInterstitialClosed();
			assertEquals(1, runs);
		}
	}

	@Test
	public void runOnCloseWaitsForTheCloseAndIgnoresASkip() {
		interstitial.loaded = true;
		interstitial.state = InterstitialState.RUN_ON_CLOSE;
		assertTrue(interstitial.show(action));
		assertEquals(0, runs);
		// Nothing is logged while the ad is still showing.
		assertEquals(0, finishNotices());
		interstitial.onInterstitialSkipped();
		assertEquals(0, runs);
		// A skip logs a notice, but RUN_ON_CLOSE keeps waiting for the close.
		assertEquals(1, finishNotices());
		interstitial.onInterstitialClosed();
		assertEquals(1, runs);
		assertEquals(2, finishNotices());
		// A second close after the action ran must not run it again.
		interstitial.onInterstitialClosed();
		assertEquals(1, runs);
	}

	@Test
	public void runOnCloseOrSkipRunsOnASkip() {
		interstitial.loaded = true;
		interstitial.state = InterstitialState.RUN_ON_CLOSE_OR_SKIP;
		interstitial.show(action);
		assertEquals(0, runs);
		interstitial.onInterstitialSkipped();
		assertEquals(1, runs);
		assertEquals(1, finishNotices());
		// A close after the skip already ran the action must not run it again.
		interstitial.onInterstitialClosed();
		assertEquals(1, runs);
	}
}
