/*
 * Converts between Date, LocalDateTime and millisecond counts, and maps format keys to java.time
 * formatters or SimpleDateFormat patterns. A duration is represented as a LocalDateTime offset
 * from epoch, midnight on 1 January of year 0, so toMillisSinceEpoch and fromMillisSinceEpoch turn
 * a span into a point and back. TimeLabel uses toMillisSinceEpoch for R-prefixed duration formats
 * and getFormatter for the others.
 */
package com.quabelix.watch;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.Date;

/**
 * Conversions and formatters for dates and times.
 */
public final class TimeFormats {

	// Reference date used as epoch for durations
	static final LocalDateTime epoch = LocalDateTime.of(0, 1, 1, 0, 0);
	
	// Milliseconds of the reference epoch since the Unix epoch
	private static long epochOffset = epoch.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

	/**
	 * Gets the next occurrence of this date ie if it is in the past, add one day
	 * @param date the date for the defined time of the day
	 * @return the local date time if it is in the future, if the time is in the past adds one day
	 * @throws NullPointerException if the date is null
	 */
	static LocalDateTime nextOccurrence(Date date) {
		// Compares the full date-time in the system zone with the start of this minute, so at 10:00
		// a Date of 09:30 today gives 09:30 tomorrow, and one in this minute stays today; a date
		// further in the past still gains only one day.
		LocalDateTime dateTime = toLocalDateTime(date);
		if (dateTime.isBefore(LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES))) {
			return dateTime.plusDays(1);
		}
		return dateTime;
	}

	/**
	 * Converts the date to a Local Date Time
	 * @param date the date to convert
	 * @return the date
	 */
	static LocalDateTime toLocalDateTime(Date date) {
		// The instant is read in the system default zone.
		return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
	}

	/**
	 * Converts the date to a Zoned Date Time
	 * @param date the date to convert
	 * @return the date
	 */
	static ZonedDateTime toZonedDateTime(Date date, ZoneId zone) {
		return ZonedDateTime.ofInstant(date.toInstant(), zone);
	}
	
	/**
	 * Inverse of toMillisSinceEpoch: 90000 gives 00:01:30 on the epoch day. The product in
	 * nanoseconds overflows a long above about 9.2 × 10^12 ms, roughly 292 years.
	 */
	static LocalDateTime fromMillisSinceEpoch(long millis) {
		return epoch.plusNanos(millis * 1000 * 1000);
	}
	
	/**
	 * Returns the milliseconds since the epoch date
	 * @param time the local date time to convert
	 * @return the milliseconds since the epoch date
	 */
	static long toMillisSinceEpoch(Temporal time) {
		// Other Temporal types fail the cast. Both terms use the system zone so the offset
		// cancels, e.g. epoch plus one hour gives 3600000.
		return ((LocalDateTime) time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - epochOffset;
	}
	
	/**
	 * Get a formatter for the format key
	 * @param formatKey	can be a pattern or a key, known keys are: Time, DateTime, Date, ShortTime, ShortDate, ShortDateShortTime
	 * @return a DateTimeFormatter for this formatKey
	 */
	public static DateTimeFormatter getFormatter(String formatKey) {
		// The six keys give medium or short localized formatters; anything else is a pattern, and
		// ofPattern throws IllegalArgumentException if it is invalid.
		if (formatKey.equals("Time")) {
			return DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM);
		} else if (formatKey.equals("DateTime")) {
			return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);
		} else if (formatKey.equals("Date")) {
			return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
		} else if (formatKey.equals("ShortTime")) {
			return DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
		} else if (formatKey.equals("ShortDate")) {
			return DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
		} else if (formatKey.equals("ShortDateShortTime")) {
			return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT);
		} else {
			return DateTimeFormatter.ofPattern(formatKey);
		}
	}
	
	/**
	 * Get formatter pattern for the format key
	 * @param formatKey	can be a pattern or a key, known keys are: Time, DateTime, Date, ShortTime, ShortDate, ShortDateShortTime
	 * @return a SimpleDateFormat pattern for this formatKey, or the format key if no such pattern is available
	 */
	public static String getPattern(String formatKey) {
		// The same keys map to default-locale DateFormat instances whose pattern is read when they
		// are SimpleDateFormat; a custom key goes through the SimpleDateFormat constructor, which
		// throws on an invalid pattern.
		DateFormat dateFormat;
		if (formatKey.equals("Time")) {
			dateFormat = DateFormat.getTimeInstance();
		} else if (formatKey.equals("DateTime")) {
			dateFormat = DateFormat.getDateTimeInstance();
		} else if (formatKey.equals("Date")) {
			dateFormat = DateFormat.getDateInstance();
		} else if (formatKey.equals("ShortTime")) {
			dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		} else if (formatKey.equals("ShortDate")) {
			dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		} else if (formatKey.equals("ShortDateShortTime")) {
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		} else {
			dateFormat = new SimpleDateFormat(formatKey);
		}
		if (dateFormat instanceof SimpleDateFormat) {
			return ((SimpleDateFormat) dateFormat).toPattern();
		} else {
			return formatKey;
		}
	}
}
