/*
 * Plain stand-in for the watch-face renderer of another program (com.quabelix.desktopwatchmaker),
 * which is not rebuilt here: draws a round face with hour, minute and second hands at the time of
 * the view options.
 */
package com.quabelix.desktopwatchmaker.ui.renderers;

import com.quabelix.desktopwatchmaker.model.WatchData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.time.LocalDateTime;

public final class WatchRenderer {

	private final WatchData watchData;

	public WatchRenderer(WatchData watchData) {
		this.watchData = watchData;
	}

	/** Draws the watch; the reason of the redraw is not used by this stand-in. */
	public BufferedImage createWatchImage(String reason) {
		int size = Integer.parseInt(watchData.getSetting("size", "200"));
		LocalDateTime time = watchData.getViewOptions().getTime();
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.decode(watchData.getSetting("face", "#FFFFFF")));
		g.fillOval(1, 1, size - 2, size - 2);
		Color hands = Color.decode(watchData.getSetting("hands", "#000000"));
		g.setColor(hands);
		g.drawOval(1, 1, size - 2, size - 2);
		double seconds = time.getSecond();
		double minutes = time.getMinute() + seconds / 60;
		double hours = time.getHour() % 12 + minutes / 60;
		drawHand(g, size, hours / 12, 0.5, size / 25f);
		drawHand(g, size, minutes / 60, 0.75, size / 40f);
		g.setColor(Color.RED);
		drawHand(g, size, seconds / 60, 0.85, 1f);
		g.dispose();
		return image;
	}

	/** A hand from the centre at the fraction of a full turn, length as a part of the radius. */
	private static void drawHand(Graphics2D g, int size, double turn, double length, float width) {
		double angle = turn * 2 * Math.PI;
		double radius = size / 2.0;
		g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.drawLine((int) radius, (int) radius, (int) (radius + Math.sin(angle) * radius * length),
				(int) (radius - Math.cos(angle) * radius * length));
	}
}
