/*
 * Tracks today's active time: the total is now() minus startTime, frozen while pauseTime is not
 * -1, and start() seeds startTime from the stored Day_yyyyMMdd property so the count carries on
 * across restarts. Activity refreshes lastEventTime. When TrackFocus is "true" it comes from
 * window focus changes and from mouse, key and wheel events; otherwise the pointer location is
 * polled every 5 ms. A repeating two-minute timer pauses after two minutes without activity,
 * resumes when activity is recent, restarts the count just after midnight and saves the total.
 * close() saves once more, stops the timers and removes the activity listener.
 */
package com.quabelix.watch;

import com.quabelix.model.Model;
import com.quabelix.util.NoObfuscationName;
import com.quabelix.util.StringUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This is a simple time tracker that counts the time
 * based on activity on the screen from day 00:00 to 23:59.
 * The current value is saved in settings every two minutes.
 * It pauses when inactive (no focus, no mouse movement) for 2 minutes.
 *
 */
@NoObfuscationName
public class TimeTracker extends AbstractTimePanel {

	private static final int TWO_MINUTES = 2 * 60 * 1000;

	private TimeLabel display;
	private long startTime;
	private long pauseTime = -1;
	private Timer inactivityTracker;
	private Timer mouseTimer;
	/** Set when TrackFocus is "true"; close removes it from the toolkit. */
	private AWTEventListener activityListener;
	/**
	 * Written by the activity listeners and the polling timer, and compared against now() by the
	 * inactivity timer.
	 */
	long lastEventTime;
	boolean isFocused=true;
	private Point lastMouseLocation = new Point();

	public TimeTracker(Model model) {
		super(model);
	}

	@Override
	public JPanel createPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		display = new TimeLabel(this, model);
		display.setTime(TimeFormats.fromMillisSinceEpoch(0));
		panel.add(display.getComponent(), BorderLayout.CENTER);
		// Any value other than the exact string "true" selects pointer polling instead of focus
		// and input events.
		boolean trackFocus = "true".equals(getProperty("TrackFocus"));
		// Without this seed lastEventTime would be 0, and the first check would see far more than
		// two minutes of inactivity and pause.
		lastEventTime = now();
		trackTime(trackFocus, panel);
		return panel;
	}

	private void trackTime(boolean trackFocus, JPanel timeTrackerPanel) {
		inactivityTracker = new Timer(TWO_MINUTES, ae -> { // 2 minutes
			long time = now();
			// With focus tracked, an unfocused window and recent activity, neither branch applies
			// and the pause state is left as it is.
			if (time - lastEventTime < TWO_MINUTES
					&& (!trackFocus || isFocused)) {
				unpause();
			}
			if (time - lastEventTime >= TWO_MINUTES) {
				pause();
			}
			// New day at midnight; while paused the count restarts from the pause point
			if (LocalTime.now().isBefore(LocalTime.MIDNIGHT.plusMinutes(2))) {
				startTime = pauseTime == -1 ? now() : pauseTime;
			}
			saveTime();
		});
		inactivityTracker.setRepeats(true);
		inactivityTracker.start();
		if (trackFocus) {
			timeTrackerPanel.addAncestorListener(new AncestorListener() {

				@Override
				public void ancestorAdded(AncestorEvent ae) {
					// Registered once the panel joins a window, since windowForComponent needs an
					// ancestor window.
					SwingUtilities.windowForComponent(timeTrackerPanel).addWindowFocusListener(
							new WindowFocusListener() {
						
						@Override
						public void windowLostFocus(WindowEvent we) {
							lastEventTime = now();
							isFocused = false;
							pause();
						}
						
						@Override
						public void windowGainedFocus(WindowEvent we) {
							lastEventTime = now();
							isFocused = true;
							unpause();
						}
					});
					// The panel stays in this window, so one focus listener is enough
					timeTrackerPanel.removeAncestorListener(this);
				}
				
				@Override
				public void ancestorRemoved(AncestorEvent ae) {  }
				
				@Override
				public void ancestorMoved(AncestorEvent ae) {  }
				
			});
			// Every mouse, key, click or wheel event delivered to the application counts as
			// activity and resumes the count.
			activityListener = event -> {
				lastEventTime = now();
				unpause();
			};
			Toolkit.getDefaultToolkit().addAWTEventListener(activityListener, AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
			| AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		} else {
			mouseTimer = new Timer(5, ae -> {
				Point location = MouseInfo.getPointerInfo().getLocation();
				// Only a change of pointer position counts, so a still pointer lets the inactivity
				// timer pause the count.
				if (!lastMouseLocation.equals(location)) {
					lastEventTime = now();
					lastMouseLocation = location;
					unpause();
				}
			});
			mouseTimer.setRepeats(true);
			mouseTimer.start();
		}
		start();
	}

	public boolean start() {
		String time = getProperty("Day_" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
		if(StringUtils.isBlank(time)) {
			startTime = now();
		} else {
			// The stored value is today's total in milliseconds, so startTime is placed that far
			// in the past; e.g. a stored 3600000 makes the display start at one hour.
			startTime = now() - Long.parseLong(time);
		}
		displayTimer = new Timer(1000, ae->display.setTime(getTime()));
		displayTimer.start();
		return true;
	}

	public boolean pause() {
		// Returns false when already paused, so pauseTime keeps the first freeze point.
		if (pauseTime == -1) {
			displayTimer.stop();
			pauseTime = now();
			display.setTime(getTime());
			return true;
		}
		return false;
	}

	public boolean unpause() {
		if (pauseTime != -1) {
			// Reinitialize the start time
			long pause = now() - pauseTime;
			// Example: paused at 10000 and resumed at 70000, startTime moves 60000 later, so the
			// inactive minute is not counted.
			startTime += pause;
			pauseTime = -1;
			displayTimer.start();
			return true;
		}
		return false;
	}

	protected Temporal getTime() {
		long now = now();
		if (pauseTime != -1) {
			now = pauseTime;
		}
		return TimeFormats.fromMillisSinceEpoch(now - startTime);
	}
	
	private boolean saveTime() {
		String date = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		String oldPause = getProperty("Day_" + date);
		// While paused the total is measured up to pauseTime, matching what getTime shows.
		String newPause = Long.toString(pauseTime == -1 ? now() - startTime : pauseTime - startTime);
		// Settings are written only when the total changed, so ticks during a long pause cause no
		// save.
		if (!newPause.equals(oldPause)) {
			setProperty("Day_" + date, newPause);
			model.saveSettings();
			return true;
		}
		return false;
	}

	final long now() {
		return System.currentTimeMillis();
	}
	
	@Override
	public void close() {
		saveTime();
		if (inactivityTracker != null && inactivityTracker.isRunning()) {
			inactivityTracker.stop();
		}
		if (mouseTimer != null && mouseTimer.isRunning()) {
			mouseTimer.stop();
		}
		Toolkit.getDefaultToolkit().removeAWTEventListener(activityListener);
		super.close();
	}
}
