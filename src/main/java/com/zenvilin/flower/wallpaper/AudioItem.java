package com.zenvilin.flower.wallpaper;

import android.os.Parcelable;

/**
 * The audio item an audio service sends with its playback messages.
 */
public abstract class AudioItem implements Parcelable {
}
