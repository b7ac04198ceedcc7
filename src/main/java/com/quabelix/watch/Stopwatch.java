/*
 * Runs a Swing stopwatch whose display shows the milliseconds elapsed since Start, redrawn by a 10
 * ms timer. The reading is always now() minus startTime, frozen at pauseTime while that field is
 * not -1. Resuming moves startTime forward by the paused span, so the count continues where it
 * stopped. Stop, Pause and Split stay disabled until Start runs, so displayTimer exists before
 * they use it, and each Split appends the current reading, formatted by the Format property, to a
 * text field.
 */
package com.quabelix.watch;

import com.quabelix.model.Model;
import com.quabelix.util.NoObfuscationName;

import java.awt.BorderLayout;
import java.time.temporal.Temporal;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * Stopwatch with split times
 *
 */
@NoObfuscationName
public class Stopwatch extends AbstractTimePanel {

	private TimeLabel display;
	private JButton jbStart;
	private JButton jbStop;
	private JButton jbPause;
	private JButton jbSplit;
	private JTextField jtfSplitTimes;

	private long startTime;
	/**
	 * -1 means running; any other value is the now() reading at which the count was frozen.
	 */
	private long pauseTime = -1;
	
	public Stopwatch(Model model) {
		super(model);
	}
	
	@Override
	public JPanel createPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		display = new TimeLabel(this, model);
		display.setTime(TimeFormats.fromMillisSinceEpoch(0));
		panel.add(display.getComponent(), BorderLayout.CENTER);

		jbStart = new JButton("Start");
		jbStart.setActionCommand("Start");
		jbStart.addActionListener(ae -> start());
		jbStop = new JButton("Stop");
		jbStop.setActionCommand("Stop");
		jbStop.setEnabled(false);
		jbStop.addActionListener(ae -> stop());
		jbPause = new JButton("Pause");
		jbPause.setActionCommand("Pause");
		jbPause.setEnabled(false);
		jbPause.addActionListener(ae -> pause());
		jbSplit = new JButton("Split");
		jbSplit.setActionCommand("Split");
		jbSplit.setEnabled(false);
		jbSplit.addActionListener(ae -> split());
		jtfSplitTimes = new JTextField();
		
		JPanel jp = new JPanel(new MigLayout());
		jp.add(jbStart);
		jp.add(jbStop);
		jp.add(jbPause);
		jp.add(jbSplit, "wrap");
		jp.add(jtfSplitTimes, "span, growx");
		panel.add(jp, BorderLayout.NORTH);
		
		return panel;
	}

	/**
	 * Manage Start button
	 * - disable itself (to be re-enabled by stop button)
	 * - enable stop button
	 * - display timer
	 * @return true
	 */
	public boolean start() {
		jbStart.setEnabled(false);
		jbStop.setEnabled(true);
		jbPause.setEnabled(true);
		jbSplit.setEnabled(true);
		startTime = now();
		// A new timer is built on each start, firing every 10 ms to redraw the elapsed time.
		displayTimer = new Timer(10, ae->display.setTime(getTime()));
		displayTimer.start();
		return true;
	}

	/**
	 * Manage Stop button
	 * - stop timer
	 * - enable start button
	 * - disable itself (to be re-enabled by start button)
	 * @return true
	 */
	public boolean stop() {
		displayTimer.stop();
		// Runs before pauseTime is reset, so a stop while paused shows the frozen value rather
		// than the time up to now.
		display.setTime(getTime());
		jbStart.setEnabled(true);
		jbStop.setEnabled(false);
		jbPause.setEnabled(false);
		jbSplit.setEnabled(false);
		pauseTime = -1;
		return true;
	}
	
	/**
	 * Manage Pause button
	 * @return true
	 */
	public boolean pause() {
		if (pauseTime == -1) {
			displayTimer.stop();
			pauseTime = now();
			display.setTime(getTime());
		} else {
			// Reinitialize the start time
			long pause = now() - pauseTime;
			// Example: started at 1000 and paused at 5000 (4000 elapsed), then resumed at 8000:
			// startTime becomes 4000, so the reading resumes from 4000.
			startTime += pause;
			pauseTime = -1;
			displayTimer.start();
		}
		return true;
	}
	
	public boolean split() {
		Temporal time = getTime();
		String s = TimeFormats.getFormatter(getProperty("Format")).format(time);
		jtfSplitTimes.setText(jtfSplitTimes.getText() + s + " ; ");
		return true;
	}
	
	protected Temporal getTime() {
		long now = now();
		if (pauseTime != -1) {
			now = pauseTime;
		}
		return TimeFormats.fromMillisSinceEpoch(now - startTime);
	}
	
	private long now() {
		try {
			// nanoTime has an arbitrary origin, so the result only means something as a difference
			// between two calls.
			return System.nanoTime() / 1000000; // nanoTime in milliseconds
		} catch (Throwable t) {
			// nanoTime is not supported
			return System.currentTimeMillis();
		}
	}

}
