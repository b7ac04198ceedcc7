/*
 * Drives each time panel through a real Watch started by TestSupport, with its settings passed as
 * start arguments such as Panels=Clock[Format=HH:mm:ss]. Each test finds its panel in the running
 * Watch, reads private fields by reflection, presses buttons on the event thread, and polls labels
 * until they show the expected text or the timeout runs out. Settings written back to the model
 * are read with getParam under keys of the form PanelName.Property. A test that starts a second
 * Watch exits the first one itself, and the Watch left in the watch field is exited after the
 * test.
 */
package com.quabelix.watch;

import static com.quabelix.watch.TestSupport.*;
import static org.junit.Assert.*;

import com.quabelix.ui.components.GradientLabel;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;

import javax.sound.midi.Sequencer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import localtimeserver.TimeServer;

/** Each time panel as Watch creates it, and the rules of its code. */
public class PanelsTest extends TestSupport {

	/**
	 * Formats as zero-padded 24-hour hours and minutes, e.g. 07:05, the form the alarm and time
	 * zone labels are compared against.
	 */
	private static String hhmm(LocalDateTime time) {
		return time.format(DateTimeFormatter.ofPattern("HH:mm"));
	}

	@Test
	public void clockShowsTheCurrentTimeInItsFormat() throws Exception {
		watch = start("Panels=Clock[Format=HH:mm:ss]");
		Clock clock = panel(watch, Clock.class);
		// Parses the shown text as a LocalTime and accepts it once it is within three seconds of
		// now, which leaves room for the tick interval and the 20 ms poll delay.
		waitForText("clock time", clock, 0,
				t -> Math.abs(ChronoUnit.SECONDS.between(LocalTime.parse(t), LocalTime.now())) < 3);
		exit(watch);

		watch = start("Panels=Clock[Format=ShortDate]");
		// ShortDate is a format key rather than a pattern, so the expected text is today in the
		// localized short date style of the default locale.
		String today = LocalDate.now().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
		waitForText("date key", panel(watch, Clock.class), 0, t -> today.equals(t));
	}

	@Test
	public void calendarNavigatesMonthsAndSelectsDays() throws Exception {
		watch = start("Panels=Calendar");
		JPanel calendar = panel(watch, Calendar.class).getPanel();
		// monthLabel and dayLabels are private fields of the calendar panel, read by reflection.
		JLabel month = (JLabel) field(calendar, "monthLabel");
		JLabel[] days = (JLabel[]) field(calendar, "dayLabels");
		LocalDate now = LocalDate.now();
		// Month is an enum, so its text is upper case, e.g. MARCH followed by the year.
		assertEquals(now.getMonth() + " " + now.getYear(), month.getText());
		click(calendar, ">");
		LocalDate next = now.plusMonths(1);
		assertEquals(next.getMonth() + " " + next.getYear(), month.getText());
		// Steps forward until March, a month that has a 31st followed by one that has not.
		while (!month.getText().startsWith("MARCH")) {
			click(calendar, ">");
		}
		// The click is dispatched on the event thread; the grey 0xa0a0a0 background marks the
		// selected day and white marks the others.
		onEdt(() -> mouseClick(day(days, "31"), 1));
		assertEquals(new Color(0xa0a0a0), day(days, "31").getBackground());
		assertEquals(Color.WHITE, day(days, "30").getBackground());
		// 31 does not exist in April: the first is selected
		click(calendar, ">");
		assertTrue(month.getText().startsWith("APRIL"));
		assertEquals(new Color(0xa0a0a0), day(days, "1").getBackground());
	}

	/**
	 * Returns the first day label whose text matches, and fails the test when none does.
	 */
	private static JLabel day(JLabel[] days, String text) {
		for (JLabel day : days) {
			if (text.equals(day.getText())) {
				return day;
			}
		}
		throw new AssertionError("No day " + text);
	}

	@Test
	public void alarmRingsItsChosenMusicAtItsTime() throws Exception {
		LocalTime now = LocalTime.now();
		// The alarm time is the current hour and minute, so it rings at once; the parts are
		// unpadded, e.g. 9:5.
		watch = start("Panels=Alarm[AlarmTime=" + now.getHour() + ":" + now.getMinute()
				+ ", Music=Alarm 2, AutoStart=true, Format=HH:mm]");
		Alarm alarm = panel(watch, Alarm.class);
		assertEquals("Alarm 2", ((JComboBox<?>) field(alarm, "jcbMusic")).getSelectedItem());
		assertEquals(hhmm(LocalDateTime.now()), text(alarm, 0));
		// The sequencer field is read by reflection on each poll because the panel replaces it; a
		// failed read counts as not yet ringing.
		waitFor("ringing", () -> {
			try {
				Sequencer sequencer = (Sequencer) field(alarm, "sequencer");
				return sequencer != null && sequencer.isRunning();
			} catch (Exception e) {
				return false;
			}
		}, TIMEOUT);
		// Music that ends while the alarm time is still near plays again, on a new sequencer
		Sequencer first = (Sequencer) field(alarm, "sequencer");
		waitFor("replay", () -> {
			try {
				return field(alarm, "sequencer") != first;
			} catch (Exception e) {
				return false;
			}
		}, TIMEOUT);
		assertFalse(first.isOpen());
		// Stop leaves no sequencer behind.
		click(alarm.getPanel(), "Stop");
		assertNull(field(alarm, "sequencer"));
		// A new time is stored as hours:minutes without padding
		JSpinner atTime = (JSpinner) field(alarm, "jsAtTime");
		// Only hour and minute are set on today's date; the model then holds them as 7:5.
		Date seven = new Date();
		seven.setHours(7);
		seven.setMinutes(5);
		onEdt(() -> atTime.setValue(seven));
		assertEquals("7:5", watch.getModel().getParam("Alarm.AlarmTime"));
		// A time a few minutes ago rings tomorrow, not now
		onEdt(() -> atTime.setValue(new Date(System.currentTimeMillis() - 180000)));
		click(alarm.getPanel(), "Start");
		Thread.sleep(1500);
		assertNull(field(alarm, "sequencer"));
	}

	@Test
	public void stopwatchRunsPausesSplitsAndRestarts() throws Exception {
		watch = start("Panels=Stopwatch");
		Stopwatch stopwatch = panel(watch, Stopwatch.class);
		JPanel panel = stopwatch.getPanel();
		// The display uses HH:mm:ss.SS, so zero reads 00:00:00.00.
		assertEquals("00:00:00.00", text(stopwatch, 0));
		click(panel, "Start");
		waitForText("running display", stopwatch, 0, t -> !"00:00:00.00".equals(t));
		click(panel, "Pause");
		String frozen = text(stopwatch, 0);
		// While paused, the shown text equals getTime run through the same formatter, so the
		// display is frozen on the stored time.
		assertEquals(frozen, TimeFormats.getFormatter("HH:mm:ss.SS").format(stopwatch.getTime()));
		click(panel, "Split");
		click(panel, "Split");
		JTextField splits = (JTextField) field(stopwatch, "jtfSplitTimes");
		// Each split appends the current time followed by " ; ", so two splits while paused give
		// the frozen time twice.
		assertEquals(frozen + " ; " + frozen + " ; ", splits.getText());
		click(panel, "Pause");
		waitForText("resumed display", stopwatch, 0, t -> !frozen.equals(t));
		// getTime is a duration held as a time since the epoch; under 60000 ms means it has run
		// for less than a minute.
		assertTrue(TimeFormats.toMillisSinceEpoch(stopwatch.getTime()) < 60000);
		click(panel, "Stop");
		// After Stop, Start is enabled again and Split is not.
		assertTrue(button(panel, "Start").isEnabled());
		assertFalse(button(panel, "Split").isEnabled());
	}

	@Test
	public void timerCountsDownStopsAndBeeps() throws Exception {
		watch = start("Panels=Timer[TimeValue=2, TimeUnit=s, Beep=true, AutoStart=true]");
		Timer timer = panel(watch, Timer.class);
		// TimeValue=2 with TimeUnit=s gives an offset of 2000 ms.
		assertEquals(2000, timer.offset);
		// Start becomes enabled again once the countdown reaches zero, which is how the end is
		// detected here.
		waitFor("stopped at zero", () -> timer.jbStart.isEnabled(), TIMEOUT);
		assertEquals("00:00:00", text(timer, 0));
		Sequencer first = timer.sequencer;
		assertNotNull(first);
		// A second end beeps on a new sequencer, and the first one is closed
		click(timer.getPanel(), "Start");
		waitFor("second beep", () -> timer.sequencer != first, TIMEOUT);
		assertFalse(first.isOpen());
		// Running the timer leaves the stored TimeValue unchanged.
		assertEquals("2", watch.getModel().getParam("Timer.TimeValue"));
	}

	@Test
	public void timerLoopsBetweenTimeAndPauseAndCanBePaused() throws Exception {
		// One second of work then a one-minute pause, looped; AutoStart starts it without a click.
		watch = start("Panels=Timer[TimeValue=1, TimeUnit=s, Loop=true, PauseTimeValue=1, PauseTimeUnit=mn, AutoStart=true]");
		Timer timer = panel(watch, Timer.class);
		waitFor("pause period", () -> timer.isPause, TIMEOUT);
		// PauseTimeValue=1 with PauseTimeUnit=mn gives a pause offset of 60000 ms.
		assertEquals(60000, timer.offset);
		assertTrue(timer.displayTimer.isRunning());
		click(timer.getPanel(), "Pause");
		assertFalse(timer.displayTimer.isRunning());
		// With the display timer stopped, two reads of the time give the same value.
		assertEquals(timer.getTime(), timer.getTime());
		click(timer.getPanel(), "Pause");
		assertTrue(timer.displayTimer.isRunning());
		// Resumed, more than 50000 ms of the 60000 ms pause are left.
		assertTrue(TimeFormats.toMillisSinceEpoch(timer.getTime()) > 50000);
	}

	@Test
	public void pomodoroShowsTheTextOfEachPeriod() throws Exception {
		// PomodoroPause=Rest sets the text shown during a pause, while work periods show Work;
		// both periods last a second, so the texts alternate well within the timeout.
		watch = start("Panels=Pomodoro[TimeValue=1, TimeUnit=s, PauseTimeValue=1, PauseTimeUnit=s, AutoStart=true]",
				"PomodoroPause=Rest");
		Pomodoro pomodoro = panel(watch, Pomodoro.class);
		JLabel label = (JLabel) field(pomodoro, "jlText");
		assertEquals("Work", label.getText());
		waitFor("pause text", () -> "Rest".equals(label.getText()), TIMEOUT);
		waitFor("work text again", () -> "Work".equals(label.getText()), TIMEOUT);
		// Stop stays enabled across the switch from pause back to work.
		assertTrue(pomodoro.jbStop.isEnabled());
	}

	@Test
	public void serverClockShowsTheTimeOfTheServer() throws Exception {
		// Port 0 is passed, and the real port is read back from the server's address to build the
		// URL.
		HttpServer server = TimeServer.start(0);
		try {
			watch = start("Panels=ServerClock[URL=http://localhost:" + server.getAddress().getPort()
					+ "/, Format=yyyy-MM-dd HH:mm:ss]");
			ServerClock clock = panel(watch, ServerClock.class);
			// The first tick, while the answer is awaited, shows no time
			waitForText("first tick", clock, 0, t -> !t.isEmpty());
			assertEquals(" --:--", text(clock, 0));
			// The space in the format is replaced by T so the text parses as an ISO local
			// date-time.
			waitForText("server time", clock, 0, t -> Math.abs(ChronoUnit.SECONDS.between(
					LocalDateTime.parse(t.replace(' ', 'T')), LocalDateTime.now())) < 3);
		} finally {
			server.stop(0);
		}
		exit(watch);

		// A server that doesn't answer is logged and shows no time
		watch = start("Panels=ServerClock[URL=http://localhost:" + server.getAddress().getPort() + "/]");
		ServerClock down = panel(watch, ServerClock.class);
		waitFor("logged failure", () -> logged("Connection refused"), TIMEOUT);
		waitForText("no time", down, 0, t -> " --:--".equals(t));
	}

	@Test
	public void timeZoneShowsAChosenTimeInAZoneAndNow() throws Exception {
		watch = start("Panels=TimeZone[SelectedTimeZone=India, Now=false, ChosenTime=09:30, IsLocalTime=false, Format=HH:mm]");
		TimeZone zone = panel(watch, TimeZone.class);
		// India is Asia/Kolkata here; label 1 shows the chosen 09:30 in that zone and label 0
		// shows the same instant in the local zone.
		ZonedDateTime india = ZonedDateTime.of(LocalDate.now(), LocalTime.of(9, 30), ZoneId.of("Asia/Kolkata"));
		assertEquals("09:30", text(zone, 1));
		assertEquals(hhmm(india.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()), text(zone, 0));
		assertEquals("Time zones explained", button(zone.getPanel(), "Time zones explained").getText());

		// Now switches to the current time, selects the local time check box and stores
		// TimeZone.Now=true.
		click(zone.getPanel(), "Now");
		assertTrue(((JCheckBox) field(zone, "jcbLocalTime")).isSelected());
		assertEquals("true", watch.getModel().getParam("TimeZone.Now"));
		// Label 1 then follows the live time in India.
		waitForText("live time", zone, 1, t -> t.equals(hhmm(LocalDateTime.now(ZoneId.of("Asia/Kolkata")))));
		click(zone.getPanel(), "All Time zones");
		JComboBox<?> zones = (JComboBox<?>) field(zone, "jcbTimeZone");
		// All Time zones lists every ID that java.util.TimeZone reports.
		assertEquals(java.util.TimeZone.getAvailableIDs().length, zones.getItemCount());
		// India is not an ID of the full list, so its first entry is shown and saved
		assertEquals(zones.getSelectedItem(), watch.getModel().getParam("TimeZone.SelectedTimeZone"));
		// Choosing a zone stores its ID at once, together with AllTimeZones=true.
		onEdt(() -> zones.setSelectedItem("Asia/Tokyo"));
		assertEquals("Asia/Tokyo", watch.getModel().getParam("TimeZone.SelectedTimeZone"));
		assertEquals("true", watch.getModel().getParam("TimeZone.AllTimeZones"));
	}

	@Test
	public void countdownCountsToDDay() throws Exception {
		SimpleFormat format = new SimpleFormat();
		// D-Day is two days ahead, written to the minute; ShowDDay=Disable keeps the chooser in
		// the panel but disabled.
		watch = start("Panels=Countdown[DDay=" + format.of(LocalDateTime.now().plusDays(2)) + ", ShowDDay=Disable]");
		Countdown countdown = panel(watch, Countdown.class);
		JSpinner chooser = (JSpinner) field(countdown, "jsDateChooser");
		assertFalse(chooser.isEnabled());
		// Dropping the seconds puts D-Day up to 59 seconds earlier, so the remaining time is
		// exactly 2d 00:00:00 or just under it, such as 1d 23:59:30.
		waitForText("remaining time", countdown, 0, t -> t.matches("1d 23:5\\d:\\d\\d|2d 00:00:00"));
		exit(watch);

		// A past day shows no time; Hide leaves the chooser out; a new day is stored; a time zone
		// beside the duration format is no error
		watch = start("Panels=Countdown[DDay=01/01/2020 10:00, ShowDDay=Hide, TimeZone=UTC]");
		Countdown past = panel(watch, Countdown.class);
		JSpinner pastChooser = (JSpinner) field(past, "jsDateChooser");
		// Hide leaves no spinner in the panel, though the jsDateChooser field still exists and
		// still writes the model.
		assertTrue(find(past.getPanel(), JSpinner.class).isEmpty());
		waitForText("no time", past, 0, t -> " --:--".equals(t));
		LocalDateTime day = LocalDateTime.of(2030, 5, 6, 7, 8);
		onEdt(() -> pastChooser.setValue(Date.from(day.atZone(ZoneId.systemDefault()).toInstant())));
		// The stored DDay uses dd/MM/yyyy HH:mm, so 6 May 2030 at 07:08 becomes 06/05/2030 07:08.
		assertEquals("06/05/2030 07:08", watch.getModel().getParam("Countdown.DDay"));
	}

	/**
	 * Writes a date-time in the dd/MM/yyyy HH:mm form that the DDay argument takes.
	 */
	private static final class SimpleFormat {
		String of(LocalDateTime time) {
			return time.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.US));
		}
	}

	@Test
	public void escapeRoomChecksCodesAndCountsDown() throws Exception {
		watch = start("Panels=EscapeRoom");
		EscapeRoom room = panel(watch, EscapeRoom.class);
		// The pattern accepts any countdown text from 04:00 to 05:59.
		waitForText("countdown", room, 0, t -> t.matches("0[45]:\\d\\d"));
		JLabel message = (JLabel) field(room, "jlMessage");
		// A message switches back to the countdown once, and does not cut the next one short
		JPanel messagePanel = (JPanel) field(room, "jpMessage");
		// The last argument is how long the message stays, in milliseconds: a 100 ms message hides
		// again, while a 60000 ms one is still up half a second later.
		onEdt(() -> room.showMessage("Hint", Color.BLUE, 100));
		waitFor("countdown again", () -> !messagePanel.isVisible(), TIMEOUT);
		onEdt(() -> room.showMessage("BANG", Color.RED, 60000));
		Thread.sleep(500);
		assertTrue(onEdt(messagePanel::isVisible));
		// A message shown over another is not cut short by the timer of the one before
		onEdt(() -> room.showMessage("Hint", Color.BLUE, 300));
		onEdt(() -> room.showMessage("BANG", Color.RED, 60000));
		Thread.sleep(700);
		assertTrue(onEdt(messagePanel::isVisible));
		// 0336 adds five minutes once
		enter(room, "0336");
		// From about five minutes left, the first entry gives more than nine; a second bonus would
		// give about fifteen, so at most ten shows it was not added again.
		assertTrue(room.getTime() > 9 * 60000);
		enter(room, "0336");
		assertTrue(room.getTime() <= 10 * 60000);
		assertEquals("Watch even!", message.getText());
		// After a minute, a wrong code costs a minute per ten minutes left
		setField(room, "lastAttempt", System.currentTimeMillis() - 61000);
		setField(room, "endTime", System.currentTimeMillis() + 25 * 60000 + 30000);
		enter(room, "1234");
		// 25 minutes left is two blocks of ten, so two minutes are taken: 25:30 becomes about
		// 23:30, checked between 23:00 and 23:31.
		assertTrue(room.getTime() < 23 * 60000 + 31000 && room.getTime() > 23 * 60000);
		assertEquals(Color.RED, message.getForeground());
		// Entered again within a minute of the last attempt, this code only gives the Watch even!
		// message; once lastAttempt is a minute back, it gives Bravo!.
		enter(room, "9849");
		assertEquals("Watch even!", message.getText());
		setField(room, "lastAttempt", System.currentTimeMillis() - 61000);
		enter(room, "9849");
		assertEquals("Bravo!", message.getText());
	}

	/**
	 * Puts one character of the four-character code into each of the first four text fields, then
	 * presses Stop bomb, all in one event-thread task; a shorter code throws from substring.
	 */
	private static void enter(EscapeRoom room, String code) throws Exception {
		onEdt(() -> {
			java.util.List<JTextField> fields = find(room.getPanel(), JTextField.class);
			for (int i = 0; i < 4; i++) {
				fields.get(i).setText(code.substring(i, i + 1));
			}
			button(room.getPanel(), "Stop bomb").doClick();
		});
	}

	@Test
	public void timeTrackerCarriesTodaysTimeFollowsFocusAndSavesIt() throws Exception {
		String day = "TimeTracker.Day_" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		watch = start("Panels=TimeTracker[TrackFocus=true]", day + "=3600000");
		TimeTracker tracker = panel(watch, TimeTracker.class);
		waitForText("carried time", tracker, 0, t -> t.startsWith("01:00:"));
		JFrame frame = frame();
		onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_LOST_FOCUS)));
		assertNotEquals(-1L, field(tracker, "pauseTime"));
		onEdt(() -> mouseClick(find(tracker.getPanel(), GradientLabel.class).get(0), 1));
		assertEquals(-1L, field(tracker, "pauseTime"));
		exit(watch);
		watch = start("Panels=Clock");
		assertTrue(Long.parseLong(watch.getModel().getParam(day)) >= 3600000);
	}
}
