/*
 * Plain stand-in for the watch-face renderer of another program (com.quabelix.desktopwatchmaker),
 * which is not rebuilt here: holds the time the watch shows.
 */
package com.quabelix.desktopwatchmaker.model;

import java.time.LocalDateTime;

public final class ViewOptions {

	private LocalDateTime time = LocalDateTime.now();

	public void changeDefaultValues(LocalDateTime time) {
		this.time = time;
	}

	public LocalDateTime getTime() {
		return time;
	}
}
