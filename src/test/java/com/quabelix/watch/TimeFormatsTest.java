/*
 * Checks TimeFormats directly, without starting Watch: format keys against patterns, durations
 * held as date-times counted from a fixed epoch, and the next occurrence of a time of day.
 */
package com.quabelix.watch;

import static org.junit.Assert.*;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;

import org.junit.Test;

/** The format keys, durations and next occurrences that the panels rest on. */
public class TimeFormatsTest {

	@Test
	public void keysGiveLocalizedFormattersAndOtherTextIsAPattern() {
		LocalDateTime time = LocalDateTime.of(2026, 3, 4, 5, 6, 7);
		assertEquals(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).format(time),
				TimeFormats.getFormatter("ShortTime").format(time));
		assertEquals(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).format(time),
				TimeFormats.getFormatter("DateTime").format(time));
		assertEquals("05:06", TimeFormats.getFormatter("HH:mm").format(time));
		assertEquals("HH:mm", TimeFormats.getPattern("HH:mm"));
		// Text that is neither a key nor a valid pattern throws IllegalArgumentException, here
		// because of the unclosed brace.
		assertThrows(IllegalArgumentException.class, () -> TimeFormats.getFormatter("Bad{"));
	}

	@Test
	public void durationsAreTimesSinceTheEpochAndBack() {
		// The epoch is midnight on 1 January of year 0, so 90000 ms, one minute thirty, is
		// 00:01:30 on that day.
		assertEquals(LocalDateTime.of(0, 1, 1, 0, 1, 30), TimeFormats.fromMillisSinceEpoch(90000));
		assertEquals(3600000, TimeFormats.toMillisSinceEpoch(TimeFormats.epoch.plusHours(1)));
		// Negative durations survive the round trip, so a time before the epoch is allowed.
		assertEquals(-5000, TimeFormats.toMillisSinceEpoch(TimeFormats.fromMillisSinceEpoch(-5000)));
	}

	@Test
	public void nextOccurrenceMovesAPastTimeToTheNextDay() {
		Date past = new Date(System.currentTimeMillis() - 60000);
		Date future = new Date(System.currentTimeMillis() + 60000);
		// A minute ago moves to the same time tomorrow; a minute ahead stays today.
		assertEquals(TimeFormats.toLocalDateTime(past).plusDays(1), TimeFormats.nextOccurrence(past));
		assertEquals(TimeFormats.toLocalDateTime(future), TimeFormats.nextOccurrence(future));
	}
}
