/*
 * Plain stand-in for the watch-face renderer of another program (com.quabelix.desktopwatchmaker),
 * which is not rebuilt here: reads a watch file as Name=Value lines ("size" in pixels, "face" and
 * "hands" colours, all optional). A missing or unreadable file throws an IOException; a malformed
 * one an IllegalArgumentException.
 */
package com.quabelix.desktopwatchmaker.model;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class WatchIO {

	private WatchIO() {
	}

	public static WatchData loadWatchDataFromFile(Path file) throws IOException {
		Properties settings = new Properties();
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			settings.load(reader);
		}
		WatchData data = new WatchData(settings);
		if (Integer.parseInt(data.getSetting("size", "200")) <= 0) {
			throw new IllegalArgumentException("Watch size must be positive in " + file);
		}
		return data;
	}
}
