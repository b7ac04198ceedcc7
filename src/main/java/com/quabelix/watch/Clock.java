/*
 * Shows a live clock: createPanel places a TimeLabel in the center, and a one-second Swing timer
 * pushes getTime into it.
 */
package com.quabelix.watch;

import com.quabelix.model.Model;
import com.quabelix.util.NoObfuscationName;

import java.awt.BorderLayout;
import java.time.LocalDateTime;
import java.time.temporal.Temporal;

import javax.swing.JPanel;

/**
 * A Clock, displays the current time
 *
 */
@NoObfuscationName
public class Clock extends AbstractTimePanel {
	
	private TimeLabel display;

	public Clock(Model model) {
		super(model);
	}

	@Override
	public JPanel createPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		display = new TimeLabel(this, model);
		panel.add(display.getComponent(), BorderLayout.CENTER);
		displayTimer = new javax.swing.Timer(1000, ae -> display.setTime(getTime()));
		displayTimer.start();
		return panel;
	}

	/**
	 * The timer calls this on every tick; subclasses override it to supply another time source.
	 */
	protected Temporal getTime() {
		return LocalDateTime.now();
	}

}
