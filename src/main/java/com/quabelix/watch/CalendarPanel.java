/*
 * Shows a month grid under a header for moving between months, with today in red and the selected
 * day in grey. The constructor only captures the current date; buildUi() must then be called to
 * create the components and start a one-second timer that follows day changes. Each navigation,
 * click or day change updates calendar and selectedDay, then calls refresh(), which redraws every
 * label from calendar.
 */
package com.quabelix.watch;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Current calendar.
 */
public final class CalendarPanel extends JPanel {

	/** The days of the week as they will appear on our calendar. */
	private static final String DAY_NAMES[] = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	/** The names of the months as they will appear on our calendar. */
	private static final String MONTH_NAMES[] = {"JANUARY ", "FEBRUARY ", "MARCH ", "APRIL ", "MAY ", "JUNE ", "JULY ",
			"AUGUST ", "SEPTEMBER ", "OCTOBER ", "NOVEMBER ", "DECEMBER "};

	/** The number of days in each month. */
	private int daysInMonth[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	/**
	 * The calendar displayed by the picker.
	 */
	private GregorianCalendar calendar;

	/**
	 * The year of today.
	 */
	private int year;

	/**
	 * The month of today. Starts with 0 for January.
	 */
	private int month;

	/**
	 * The day of month that is today.
	 */
	private int today;

	/**
	 * The currently selected day of the month.
	 */
	private int selectedDay;

	/**
	 * Button for advancing to the previous month.
	 */
	private JButton prevButton;

	/**
	 * Button for advancing to the next month.
	 */
	private JButton nextButton;

	/**
	 * The labels that display the days of the week.
	 */
	private JLabel weekdayLabels[] = new JLabel[7];

	/**
	 * The labels for different days of the month.
	 */
	private JLabel dayLabels[] = new JLabel[7 * 6];

	/**
	 * The label that displays the month and year.
	 */
	private JLabel monthLabel;

	/**
	 * Follows the change of day; the Calendar time panel stops it on close.
	 */
	javax.swing.Timer todayTimer;

	/**
	 * Creates the calendar panel.
	 */
	public CalendarPanel() {
		// Set up the calendar for the current date and time.
		calendar = new GregorianCalendar();
		year = calendar.get(GregorianCalendar.YEAR);
		month = calendar.get(GregorianCalendar.MONTH);
		today = calendar.get(GregorianCalendar.DAY_OF_MONTH);
		selectedDay = today;
	}

	public final void buildUi() {
		setLayout(new GridBagLayout());
		// Create constraints for use in position the components in
		// the picker.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.weightx = 1.0;
		constraints.anchor = GridBagConstraints.WEST;

		// Add the previous button.
		prevButton = new JButton("<");
		prevButton.setOpaque(false);
		prevButton.addActionListener(ae -> {
			// Adding a month can clamp the calendar's day; selectedDay falls back to 1 when it
			// exceeds the new month's length, such as 31 going into April. The February entry read
			// here is the one left by the last refresh.
			calendar.add(GregorianCalendar.MONTH, -1);
			final int m = calendar.get(GregorianCalendar.MONTH);
			if (selectedDay > daysInMonth[m]) {
				selectedDay = 1;
			}
			refresh();
		});
		add(prevButton, constraints);

		// Add the label that will display the month and year.
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.CENTER;
		monthLabel = new JLabel("           ", SwingConstants.CENTER);
		add(monthLabel, constraints);

		// Add the button to move ahead one month.
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.EAST;
		nextButton = new JButton(">");
		nextButton.setOpaque(false);
		nextButton.addActionListener(ae -> {
			calendar.add(GregorianCalendar.MONTH, 1);
			final int m = calendar.get(GregorianCalendar.MONTH);
			if (selectedDay > daysInMonth[m]) {
				selectedDay = 1;
			}
			refresh();
		});
		add(nextButton, constraints);

		// Create the listener that adjusts the calendar when a day is selected
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public final void mouseClicked(MouseEvent me) {
				// Padding cells hold blank text, so parseInt fails and the click is ignored.
				JLabel label = (JLabel) me.getSource();
				String day = label.getText();
				try {
					int d = Integer.parseInt(day);
					calendar.set(GregorianCalendar.DAY_OF_MONTH, d);
					selectedDay = d;
					refresh();
				} catch (NumberFormatException nfe) {
				}
			}
		};

		// Add the labels that display the days of the week.
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 3;
		constraints.anchor = GridBagConstraints.CENTER;

		// Seven rows of seven: the first row holds weekday names, and the remaining 42 cells cover
		// six weeks, enough for any month's starting weekday and length.
		JPanel datePanel = new JPanel(new GridLayout(7, 7, 1, 1));
		for (int i = 0; i < weekdayLabels.length; i++) {
			weekdayLabels[i] = new JLabel(DAY_NAMES[i], SwingConstants.CENTER);
			datePanel.add(weekdayLabels[i]);
		}
		for (int i = 0; i < dayLabels.length; i++) {
			dayLabels[i] = new JLabel("  ", SwingConstants.CENTER);
			dayLabels[i].setOpaque(true);
			dayLabels[i].addMouseListener(mouseListener);
			datePanel.add(dayLabels[i]);
		}
		// refresh() writes to monthLabel and dayLabels, so it runs only after both have been
		// created.
		refresh();
		add(datePanel, constraints);
		// Refresh the display when the day changes
		todayTimer = new javax.swing.Timer(1000, e -> {
			GregorianCalendar now = new GregorianCalendar();
			int dayToday = now.get(GregorianCalendar.DAY_OF_MONTH);
			if (today != dayToday) {
				today = dayToday;
				month = now.get(GregorianCalendar.MONTH);
				year = now.get(GregorianCalendar.YEAR);
				selectedDay = dayToday;
				refresh();
			}
		});
		todayTimer.start();
	}

	/**
	 * Updates the date picker so that its display is in sync with the current state of the calendar.
	 */
	private void refresh() {
		// These locals hold the displayed month and year, while the same-named fields keep
		// today's date used for the red highlight.
		int month = calendar.get(GregorianCalendar.MONTH);
		int year = calendar.get(GregorianCalendar.YEAR);
		// Update the labels that display the month and year and day.
		if (calendar.isLeapYear(year)) {
			// February's entry is rewritten for the displayed year before it sizes the grid below.
			daysInMonth[1] = 29;
		} else {
			daysInMonth[1] = 28;
		}
		monthLabel.setText(MONTH_NAMES[month] + Integer.toString(year));
		// The calendar moves to the 1st only to read that day's weekday, then returns to
		// selectedDay.
		calendar.set(GregorianCalendar.DATE, 1);
		int firstDay = calendar.get(GregorianCalendar.DAY_OF_WEEK);
		calendar.set(GregorianCalendar.DAY_OF_MONTH, selectedDay);
		int day = 1;

		for (int i = 0; i < dayLabels.length; i++) {
			// DAY_OF_WEEK is 1 for Sunday, so day 1 lands in cell firstDay - 1: a 31-day month
			// starting on Wednesday (4) fills cells 3 to 33, and the rest are blanked.
			if ((i >= (firstDay - 1)) && (i < (daysInMonth[month] + (firstDay - 1)))) {
				dayLabels[i].setText(Integer.toString(day));
				if ((day == today) && (month == this.month) && (year == this.year)) {
					dayLabels[i].setForeground(Color.RED);
				} else {
					dayLabels[i].setForeground(Color.BLACK);
				}
				if (day == selectedDay) {
					dayLabels[i].setBackground(new Color(0xa0a0a0));
				} else {
					dayLabels[i].setBackground(Color.WHITE);
				}
				day++;
			} else {
				dayLabels[i].setText("  ");
				dayLabels[i].setBackground(new Color(0xe0e0e0));
			}
		}
	}
}
