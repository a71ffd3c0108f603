/*
 * Ties a gauge's drawing to its TextureView surface: the gauge starts when the surface becomes
 * available and stops when it is destroyed.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class GaugeSurfaceTextureListener implements TextureView.SurfaceTextureListener {
	private Gauge gauge;

	public GaugeSurfaceTextureListener(Gauge gauge) {
		this.gauge = gauge;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		gauge.start();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		gauge.stop();
		// Returning true tells the TextureView to release the SurfaceTexture itself once the gauge
		// has stopped.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

}
