/*
 * Names audio playback states; Paused is the only one defined.
 */
package com.zenvilin.flower.wallpaper;

public final class AudioPlaybackStates {

	public enum PlaybackState {
		Paused
	}
}
