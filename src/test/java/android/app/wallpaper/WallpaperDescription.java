package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which the
 * sdk 35 android-all jar lacks.
 */
public final class WallpaperDescription {
}
