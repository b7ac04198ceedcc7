/*
 * Wraps CalendarPanel as a time panel: createPanel builds its UI and returns it, and takes its
 * day timer as the display timer, which close stops.
 */
package com.quabelix.watch;

import com.quabelix.model.Model;
import com.quabelix.util.NoObfuscationName;

import javax.swing.JPanel;

/**
 * Calendar panel
 *
 */
@NoObfuscationName
public class Calendar extends AbstractTimePanel {

	public Calendar(Model model) {
		super(model);
	}

	@Override
	public JPanel createPanel() {
		CalendarPanel calendarPanel = new CalendarPanel();
		calendarPanel.buildUi();
		displayTimer = calendarPanel.todayTimer;
		return calendarPanel;
	}

}
