/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers. A colour is written "#RRGGBB", or "#AARRGGBB" when it is not opaque; a gradient is several colours separated by spaces,
 * e.g. "#FF0000 #0000FF", spread evenly from left to right.
 */
package com.quabelix.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;

public final class ColorUtils {

	private ColorUtils() {
	}

	public static String colorToString(Color color) {
		if (color.getAlpha() == 255) {
			return String.format("#%06X", color.getRGB() & 0xFFFFFF);
		}
		return String.format("#%08X", color.getRGB());
	}

	private static Color decode(String value) {
		if (value.length() == 9 && value.startsWith("#")) {
			return new Color((int) Long.parseLong(value.substring(1), 16), true);
		}
		return Color.decode(value);
	}

	/** A Color for one colour, or a horizontal gradient across the given size for several. */
	public static Paint stringToGradient(Dimension size, String value) {
		String[] parts = value.trim().split("\\s+");
		if (parts.length == 1) {
			return decode(parts[0]);
		}
		Color[] colors = new Color[parts.length];
		float[] fractions = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			colors[i] = decode(parts[i]);
			fractions[i] = (float) i / (parts.length - 1);
		}
		return new LinearGradientPaint(0, 0, Math.max(size.width, 1), 0, fractions, colors);
	}

	/** The same paint moved by (dx, dy); a plain colour is returned as it is. */
	public static Paint translateGradient(Paint paint, int dx, int dy) {
		if (!(paint instanceof LinearGradientPaint)) {
			return paint;
		}
		LinearGradientPaint gradient = (LinearGradientPaint) paint;
		Point2D start = gradient.getStartPoint();
		Point2D end = gradient.getEndPoint();
		return new LinearGradientPaint((float) start.getX() + dx, (float) start.getY() + dy,
				(float) end.getX() + dx, (float) end.getY() + dy, gradient.getFractions(), gradient.getColors());
	}
}
