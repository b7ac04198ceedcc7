/*
 * Counts down to a date the user chooses in a spinner formatted by ChooseFormat, showing the
 * remaining time in a TimeLabel refreshed each second. The target is saved as DDay in that same
 * format. ShowDDay can hide or disable the chooser. Once the target has passed, getTime returns
 * null.
 */
package com.quabelix.watch;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.util.NoObfuscationName;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.Temporal;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * CountDown panel count down to an end date shown as time.
 *
 */
@NoObfuscationName
public class Countdown extends AbstractTimePanel {

	private TimeLabel display;
	private JSpinner jsDateChooser;
	/**
	 * Filled from FormatingTimes, a list of numbers such as 60->3600 split on "->"; it stays empty
	 * when that property is empty.
	 */
	private long[] timeFormats = new long[0];

	public Countdown(Model model) {
		super(model);
	}

	@Override
	public JPanel createPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		// Date Chooser Panel
		String format = getProperty("ChooseFormat");
		SpinnerDateModel dateModel = new SpinnerDateModel();
		jsDateChooser = new JSpinner(dateModel);
		JSpinner.DateEditor de = new JSpinner.DateEditor(jsDateChooser, format);
		jsDateChooser.setEditor(de);
		// DDay is parsed with ChooseFormat in the US locale, matching how the change listener
		// writes it. On a parse failure the error is logged and the spinner keeps its current
		// date.
		if (!getProperty("DDay").isEmpty()) {
			String defaultDDay = getProperty("DDay");
			SimpleDateFormat dDayFormat = new SimpleDateFormat(format, Locale.US);
			try {
				Date date = dDayFormat.parse(defaultDDay);
				jsDateChooser.setValue(date);
			} catch (ParseException e) {
				LogManager.logError(e);
			}
		}
		jsDateChooser.addChangeListener(ce -> {
			Date date = (Date) jsDateChooser.getValue();
			SimpleDateFormat dDayFormat = new SimpleDateFormat(format, Locale.US);
			setProperty("DDay", dDayFormat.format(date));
		});

		// Hide drops the chooser row, Disable shows it read-only, and any other value shows it
		// editable.
		if (!"Hide".equals(getProperty("ShowDDay"))) {
			JPanel controlsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
			controlsPanel.add(new JLabel(getProperty("LabelText")));
			controlsPanel.add(jsDateChooser);
			panel.add(controlsPanel, BorderLayout.NORTH);
		}
		if ("Disable".equals(getProperty("ShowDDay"))) {
			jsDateChooser.setEnabled(false);
		}

		if (!getProperty("FormatingTimes").isEmpty()) {
			String[] split = getProperty("FormatingTimes").split("\\->");
			timeFormats = new long[split.length];
			for (int i = 0; i < split.length; i++) {
				timeFormats[i] = Long.parseLong(split[i]);
			}
		}
		// Set the time at startup
		setProperty("Time", getTime() + "");

		// And the display
		display = new TimeLabel(this, this.model);
		panel.add(display.getComponent(), BorderLayout.CENTER);
		// Each tick recomputes the remaining duration from the spinner's current value, so a new
		// target takes effect at the next second.
		displayTimer = new javax.swing.Timer(1000, ae -> showCountDown());
		displayTimer.start();

		return panel;
	}

	public boolean showCountDown() {
		Temporal time = getTime();
		display.setTime(time);
		return true;
	}

	protected Temporal getTime() {
		// Example: a target of 10:00 checked at 09:58:30 gives 90000 ms, which
		// fromMillisSinceEpoch turns into a time value for the label.
		Duration duration = Duration.between(LocalDateTime.now(), TimeFormats.toLocalDateTime((Date) jsDateChooser.getValue()));
		if (duration.isNegative()) {
			return null; // Time is up
		}
		return TimeFormats.fromMillisSinceEpoch(duration.toMillis());
	}

}
