/*
 * Wraps CalendarPanel as a time panel: createPanel builds its UI and returns it without starting
 * any timer.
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
		return calendarPanel;
	}

}
