/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: formats durations for the format keys that start with R or r (see TimeFormats and
 * TimeLabel). R gives a clock form, "2d 03:04:05"; r gives units, "2d 3h 4m 5s". With smart set,
 * leading units that are zero are left out: "04:05" and "4m 5s".
 */
package com.quabelix.util;

public final class SmartDurationFormatter {

	private final boolean units;

	private SmartDurationFormatter(boolean units) {
		this.units = units;
	}

	public static SmartDurationFormatter getFormatter(String formatKey) {
		return new SmartDurationFormatter(formatKey.startsWith("r"));
	}

	public String format(long millis, boolean smart) {
		String sign = millis < 0 ? "-" : "";
		long seconds = Math.abs(millis) / 1000;
		long[] values = {seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60};
		// The first unit shown: days unless smart leaves out the leading zeros, and never past
		// minutes in the clock form or past seconds in the unit form.
		int first = 0;
		while (smart && first < (units ? 3 : 2) && values[first] == 0) {
			first++;
		}
		StringBuilder text = new StringBuilder(sign);
		for (int i = first; i < values.length; i++) {
			if (units) {
				text.append(i > first ? " " : "").append(values[i]).append("dhms".charAt(i));
			} else if (i == 0) {
				text.append(values[0]).append("d ");
			} else {
				text.append(i > Math.max(first, 1) ? ":" : "").append(String.format("%02d", values[i]));
			}
		}
		return text.toString();
	}
}
