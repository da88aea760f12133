// Stand-in for a framework class of SDK 36 that android-all 15 lacks. Robolectric 4.18.1's
// WallpaperManager shadow names it; this empty class, on the test class path only, lets it load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
