/*
 * Renders images of a watch design loaded once from a template file, updating its view options to
 * a given time before each render.
 */
package com.quabelix.watch;

import com.quabelix.desktopwatchmaker.model.WatchData;
import com.quabelix.desktopwatchmaker.model.WatchIO;
import com.quabelix.desktopwatchmaker.ui.renderers.WatchRenderer;

import java.awt.image.BufferedImage;
import java.nio.file.Paths;
import java.time.LocalDateTime;

/**
 * Creates images of a watch loaded from a template file.
 */
public final class WatchImageMaker {

	private WatchData watchData;
	private WatchRenderer watchRenderer;

	/**
	 * Load the watch template.
	 *
	 * @param watchTemplate path of the watch template file
	 * @throws Exception if the template can't be loaded
	 */
	public WatchImageMaker(String watchTemplate) throws Exception {
		watchData = WatchIO.loadWatchDataFromFile(Paths.get(watchTemplate));
		watchRenderer = new WatchRenderer(watchData);
	}

	/**
	 * Create the watch image showing the given time.
	 *
	 * @param time the time to show
	 * @return the watch image, or null if rendering failed
	 */
	final BufferedImage createImage(LocalDateTime time) {
		// The time goes into the view options first because the renderer draws from that same
		// watch data; any rendering exception turns into a null result.
		watchData.getViewOptions().changeDefaultValues(time);
		try {
			return watchRenderer.createWatchImage("timeChanged");
		} catch (Exception e) {
			return null;
		}
	}
}
