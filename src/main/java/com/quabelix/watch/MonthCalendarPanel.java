/*
 * Shows one month as a grid of day cells with previous and next buttons, drawing today's date in
 * red and the selected day on gray. A single GregorianCalendar holds the shown month and the
 * selected day. The buttons, day clicks and refreshDays all read or move that calendar, and
 * refreshDays repaints every cell from it. buildUi must be called once before anything refreshes,
 * because it creates the labels that refreshDays writes to. A one-second Swing timer watches for
 * the date to change and then moves today and the selection.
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
 * A MonthCalendarPanel can be used to represent days in a month.
 * Today and a selected day are highlighted. Navigation to another day is possible. 
 */
public final class MonthCalendarPanel extends JPanel {

	private static final String[] weekdayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	private static final String[] monthNames = {
		"JANUARY ", "FEBRUARY ", "MARCH ", "APRIL ", "MAY ", "JUNE ", "JULY ", "AUGUST ",
		"SEPTEMBER ", "OCTOBER ", "NOVEMBER ", "DECEMBER "};
	/**
	 * Kept per instance because refreshDays sets February to 28 or 29 for the shown year; the
	 * index is the Calendar month, 0 for January.
	 */
	private int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	private GregorianCalendar calendar;
	/**
	 * displayYear and displayMonth hold the year and month of today and only decide where the red
	 * marker goes; the navigation buttons never change them.
	 */
	private int displayYear;
	private int displayMonth;
	private int today;
	private int selectedDay;

	private JButton prevButton;
	private JButton nextButton;
	private JLabel [] weekdayLabels = new JLabel[7];
	/**
	 * 42 cells give six rows of seven, enough for any month's starting weekday and length.
	 */
	private JLabel [] dayLabels = new JLabel[42];
	private JLabel monthLabel;

	public MonthCalendarPanel() {
		calendar = new GregorianCalendar();
		displayYear = calendar.get(GregorianCalendar.YEAR);
		displayMonth = calendar.get(GregorianCalendar.MONTH);
		today = calendar.get(GregorianCalendar.DATE);
		selectedDay = today;
	}

	public final void buildUi() {
		setLayout(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		constr.gridy = 0;
		constr.gridx = 0;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.weightx = 1;
		constr.anchor = GridBagConstraints.WEST;

		// Button for previous month
		prevButton = new JButton("<");
		prevButton.setOpaque(false);
		prevButton.addActionListener(e -> {
			calendar.add(GregorianCalendar.MONTH, -1);
			int month = calendar.get(GregorianCalendar.MONTH);
			// Checked against the new month's length so that a day such as 31 is not carried into
			// a 30-day month; the selection falls back to 1.
			if (selectedDay > daysInMonth[month]) {
				selectedDay = 1;
			}	
			refreshDays();				
		});
		add(prevButton, constr);

		// Text for current month
		constr.gridx++;
		constr.anchor = GridBagConstraints.CENTER;
		monthLabel = new JLabel("           ", SwingConstants.CENTER);
		add(monthLabel, constr);

		// Button for next month
		constr.gridx++;
		constr.anchor = GridBagConstraints.EAST;
		nextButton = new JButton(">");
		nextButton.setOpaque(false);
		nextButton.addActionListener(e -> {
			calendar.add(GregorianCalendar.MONTH, 1);
			int month = calendar.get(GregorianCalendar.MONTH);
			if (selectedDay > daysInMonth[month]) {
				selectedDay = 1;
			}
			refreshDays();
		});
		add(nextButton, constr);

		// Click on a day will show it's a selected day
		MouseAdapter dayListener = new MouseAdapter() {
            @Override
			public final void mouseClicked(MouseEvent me) {
                // Empty cells hold two spaces, so parseInt throws and the click is ignored.
                String str = ((JLabel) me.getSource()).getText();
                try {
                    int day = Integer.parseInt(str);
                    // The calendar's date is set as well, because refreshDays moves the calendar
                    // back to selectedDay after reading the month's first weekday.
                    calendar.set(GregorianCalendar.DATE, day);
                    selectedDay = day;
                    refreshDays();
                } catch (NumberFormatException e) {
                    // Empty cell, no day to select
                }
            }
        };

		// Table for weekdays
		constr.gridx = 0;
		constr.gridy++;
		constr.gridwidth = 3;
		constr.anchor = GridBagConstraints.CENTER;
		// Seven rows: the first holds the weekday names and the next six hold the day cells.
		JPanel daysPanel = new JPanel(new GridLayout(7, 7, 1, 1));
		for (int i = 0; i < weekdayLabels.length; i++) {
			weekdayLabels[i] = new JLabel(weekdayNames[i], SwingConstants.CENTER);
			daysPanel.add(weekdayLabels[i]);
		}
        for (int i = 0; i < dayLabels.length; i++) {
            dayLabels[i] = new JLabel("  ", SwingConstants.CENTER);
            dayLabels[i].setOpaque(true);
            dayLabels[i].addMouseListener(dayListener);
            daysPanel.add(dayLabels[i]);
        }
		// Runs only after every label, including monthLabel, exists, since refreshDays writes to
		// all of them.
		refreshDays();
		add(daysPanel, constr);
		// Follows the change of day
		javax.swing.Timer timer = new javax.swing.Timer(1000, e -> {
			GregorianCalendar now = new GregorianCalendar();
			int dayToday = now.get(GregorianCalendar.DATE);
			if (today != dayToday) {
				today = dayToday;
				displayMonth = now.get(GregorianCalendar.MONTH);
				displayYear = now.get(GregorianCalendar.YEAR);
				selectedDay = today;
				refreshDays();
			}
		});
		timer.start();
	}

    private void refreshDays() {
        int month = calendar.get(GregorianCalendar.MONTH);
        int year = calendar.get(GregorianCalendar.YEAR);
        if (calendar.isLeapYear(year)) {
            daysInMonth[1] = 29;
        } else {
            daysInMonth[1] = 28;
        }
		monthLabel.setText(monthNames[month] + Integer.toString(year));
		// Set the first day of the month to calendar
		calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day 1 lands in cell offset-1
		// under the Sunday-first header. For example, a 30-day month starting on Wednesday gives
		// offset 4: days fill cells 3 to 32, and cells 0–2 and 33–41 stay blank.
		int offset = calendar.get(GregorianCalendar.DAY_OF_WEEK);
		// Restores the selected day, since the date was moved to 1 only to read the weekday.
		calendar.set(GregorianCalendar.DAY_OF_MONTH, selectedDay);
        // Show the days in the day grid
        int day = 1;
		for (int i = 0; i < dayLabels.length; i++) {
			if ((i >= offset - 1) && (i < daysInMonth[month] + offset - 1)) {
                dayLabels[i].setText(Integer.toString(day));
                // Today is marked only in today's month and year.
                if (day == today && month == displayMonth && year == displayYear) {
					dayLabels[i].setForeground(Color.RED);
				} else {
					dayLabels[i].setForeground(Color.BLACK);
				}
                if (day == selectedDay) {
					dayLabels[i].setBackground(new Color(0xA0A0A0)); // gray
				} else {
					dayLabels[i].setBackground(Color.WHITE);
				}
				day++;
			} else {
                // Blank text must not parse as a number, because the click listener depends on
                // that to ignore empty cells.
                dayLabels[i].setText("  ");
				dayLabels[i].setBackground(new Color(0xE0E0E0)); // light gray
			}
		}
	}

}
