// Stand-in for the host: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class,
// which the android-all 15 jar lacks. Test class path only; the app never uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
