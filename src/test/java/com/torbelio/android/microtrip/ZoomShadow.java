package com.torbelio.android.microtrip;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/** The host's part: Robolectric's zoom controller builds no controls, which osmdroid's MapView enables. */
@Implements(ZoomButtonsController.class)
public class ZoomShadow extends ShadowZoomButtonsController {
	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}
}
