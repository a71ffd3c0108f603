/*
 * Static API-level checks, each comparing Build.VERSION.SDK_INT with a fixed threshold so callers
 * can pick a code path at run time.
 */
package unnamed;

import android.os.Build;

/**
 * Platform feature checks by API level.
 */
public final class DeviceCapabilities {

	/**
	 * API 11 or newer, where BitmapFactory.Options.inBitmap exists.
	 */
	public static boolean isHoneycombOrNewer() {
		return Build.VERSION.SDK_INT >= 11;
	}

	/**
	 * API 14 or newer, where the gauges are backed by TextureViews.
	 */
	public static boolean shouldUseTextureView() {
		return Build.VERSION.SDK_INT >= 14;
	}
}
