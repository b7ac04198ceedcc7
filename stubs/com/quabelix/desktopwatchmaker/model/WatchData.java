/*
 * Plain stand-in for the watch-face renderer of another program (com.quabelix.desktopwatchmaker),
 * which is not rebuilt here: the settings of a watch file, read as Name=Value lines, with the view
 * options holding the time to draw.
 */
package com.quabelix.desktopwatchmaker.model;

import java.util.Properties;

public final class WatchData {

	private final Properties settings;
	private final ViewOptions viewOptions = new ViewOptions();

	WatchData(Properties settings) {
		this.settings = settings;
	}

	public ViewOptions getViewOptions() {
		return viewOptions;
	}

	/** The setting, or the default value when the file has none. */
	public String getSetting(String name, String defaultValue) {
		return settings.getProperty(name, defaultValue);
	}
}
