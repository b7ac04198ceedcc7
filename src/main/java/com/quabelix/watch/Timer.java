/*
 * Counts down from a chosen duration to zero in a Swing panel. It can beep at the end and, when
 * looping, alternate between the main duration and a pause duration. start() saves the controls'
 * values as properties, converts the duration to milliseconds and launches a one-second display
 * timer. Its tick() works out the remaining time from the wall clock rather than by counting
 * ticks. pause() freezes and resumes by shifting startTime, and stop() halts both the display
 * timer and any MIDI sequence still playing and closes the sequencer, as each beep does.
 * createPanel() must run before the control methods, because it builds every component they read.
 */
package com.quabelix.watch;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.util.NoObfuscationName;

import java.awt.Toolkit;
import java.net.URL;
import java.time.LocalDateTime;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Timer that start from a given amount of time and finishes at 0.
 */
@NoObfuscationName
public class Timer extends AbstractTimePanel {

	/** Time-zone offset */
	private static final int TIME_ZONE_OFFSET = java.util.TimeZone.getDefault().getOffset(0);

	protected TimeLabel display;
	protected JButton jbStart, jbStop, jbPause;
	protected JCheckBox jcbLoop, jcbBeep;
	protected JSpinner jsInTime;
	protected JComboBox jcbInUnit;
	protected JSpinner jsPauseTime;
	protected JComboBox jcbPauseUnit;
	/**
	 * Only pauseTime gets the initializer: -1 means not paused, while offset (the current period's
	 * length in ms) and startTime stay 0 until start() sets them.
	 */
	protected long offset, startTime, pauseTime = -1;
	protected Sequencer sequencer;
	/** When timer is either at Pause or Time value */
	protected boolean isPause = false;

	public Timer(Model model) {
		super(model);
	}

	@Override
	public JPanel createPanel() {
		// Sets the "Time" property to minus the default zone offset before the TimeLabel is
		// created with this panel.
		setProperty("Time", "-" + TIME_ZONE_OFFSET);
		display = new TimeLabel(this, model);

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
		// Integer.parseInt throws NumberFormatException if the stored TimeValue is not an integer;
		// the spinner then allows 0 to 999 in steps of 1.
		int timeVal = Integer.parseInt(getProperty("TimeValue"));
		jsInTime = new JSpinner(new SpinnerNumberModel(timeVal, 0, 999, 1));
		String[] units = {"s", "mn", "h"};
		jcbInUnit = new JComboBox<>(units);
		jcbInUnit.setSelectedItem(getProperty("TimeUnit"));
		jcbBeep = new JCheckBox("Beep");
		jcbBeep.setSelected("true".equals(getProperty("Beep")));
		jcbLoop = new JCheckBox("Loop");
		jcbLoop.setSelected("true".equals(getProperty("Loop")));
		int pauseTimeVal = Integer.parseInt(getProperty("PauseTimeValue"));
		jsPauseTime = new JSpinner(new SpinnerNumberModel(pauseTimeVal, 0, 999, 1));
		jcbPauseUnit = new JComboBox<>(units);
		jcbPauseUnit.setSelectedItem(getProperty("PauseTimeUnit"));
		JPanel mainPanel = createControlsPanel();
		// Auto-start clicks the button so the same start() path runs, and only after every control
		// exists.
		if ("true".equals(getProperty("AutoStart"))) {
			jbStart.doClick();
		}
		return mainPanel;
	}

	protected JPanel createControlsPanel() {
		final JPanel mainPanel = new JPanel(new MigLayout());
		JPanel controlButtons = new JPanel(new MigLayout("nogrid"));
		controlButtons.add(jbStart);
		controlButtons.add(jbStop);
		controlButtons.add(jbPause, "wrap");
		controlButtons.add(new JLabel("In:"));
		controlButtons.add(jsInTime);
		controlButtons.add(jcbInUnit);
		controlButtons.add(jcbLoop);
		controlButtons.add(jcbBeep, "wrap");
		controlButtons.add(new JLabel("Pause:"));
		controlButtons.add(jsPauseTime);
		controlButtons.add(jcbPauseUnit);
		mainPanel.add(controlButtons, "dock north");
		mainPanel.add(display.getComponent(), "dock center");
		return mainPanel;
	}

	private boolean start() {
		setProperty("TimeValue", String.valueOf(jsInTime.getValue()));
		setProperty("TimeUnit", (String) jcbInUnit.getSelectedItem());
		setProperty("PauseTimeValue", String.valueOf(jsPauseTime.getValue()));
		setProperty("PauseTimeUnit", (String) jcbPauseUnit.getSelectedItem());
		setProperty("Beep", String.valueOf(jcbBeep.isSelected()));
		setProperty("Loop", String.valueOf(jcbLoop.isSelected()));
		jbStart.setEnabled(false);
		jbStop.setEnabled(true);
		jbPause.setEnabled(true);
		isPause = false;
		offset = getOffset();
		startTime = System.currentTimeMillis();
		// An initial delay of 0 fires the first tick at once, so the full duration shows
		// immediately; later ticks follow every 1000 ms.
		displayTimer = new javax.swing.Timer(1000, tae -> tick());
		displayTimer.setInitialDelay(0);
		displayTimer.start();
		return true;
	}

	protected void tick() {
		LocalDateTime t = getTime();
		// The remaining time has dropped below the epoch, so the current period is over.
		if (TimeFormats.epoch.isAfter(t)) {
			if (jcbLoop.isSelected()) {
				startTime = System.currentTimeMillis();
				// isPause flips before getOffset() runs, so the next period reads the other
				// spinner: for example, In 5 mn and Pause 1 mn alternate between 300000 ms and
				// 60000 ms.
				isPause = !isPause;
				offset = getOffset();
			} else {
				displayTimer.stop();
				display.setTime(TimeFormats.epoch);
				stop();
			}
			if (jcbBeep.isSelected()) {
				beep();
			}
		} else {
			display.setTime(t);
		}
	}

	private boolean stop() {
		if (displayTimer != null && displayTimer.isRunning()) {
			displayTimer.stop();
		}
		if (sequencer != null && sequencer.isRunning()) {
			sequencer.stop();
		}
		if (sequencer != null) {
			sequencer.close();
		}
		jbStart.setEnabled(true);
		jbStop.setEnabled(false);
		jbPause.setEnabled(false);
		pauseTime = -1;
		return true;
	}

	private boolean pause() {
		// A pauseTime of -1 means the timer is running, so this call pauses it; otherwise the call
		// resumes.
		if (pauseTime == -1) {
			displayTimer.stop();
			pauseTime = System.currentTimeMillis();
			display.setTime(getTime());
		} else {
			long now = System.currentTimeMillis();
			long dif = now - pauseTime;
			// Moving startTime forward by the paused span keeps that span out of the elapsed time:
			// after a 3000 ms pause, startTime grows by 3000.
			startTime += dif;
			pauseTime = -1;
			displayTimer.start();
		}
		return true;
	}

	private void beep() {
		if (sequencer != null && sequencer.isRunning()) {
			sequencer.stop();
		}
		if (sequencer != null) {
			sequencer.close();
		}
		String beep = getProperty("BeepResource");
		// Any failure to load or play the resource falls back to two system beeps and logs the
		// exception.
		try {
			URL midiFile = getClass().getResource(beep);
			Sequence sequence = MidiSystem.getSequence(midiFile);
			sequencer = MidiSystem.getSequencer();
			sequencer.open();
			sequencer.setSequence(sequence);
			sequencer.start();
		} catch (Exception ex) {
			Toolkit.getDefaultToolkit().beep();
			Toolkit.getDefaultToolkit().beep();
			LogManager.logError(ex);
		}
	}

	protected LocalDateTime getTime() {
		long now = System.currentTimeMillis();
		if (pauseTime != -1) {
			now = pauseTime;
		}
		// Remaining time is offset minus elapsed: an offset of 300000 with 120000 ms elapsed gives
		// 180000, which is then converted as millis since the epoch for display. While paused,
		// elapsed time is frozen at pauseTime.
		long span = now - startTime;
		long time = offset - span;
		return TimeFormats.fromMillisSinceEpoch(time);
	}

	private long getOffset() {
		int timeVal = isPause ? (Integer) jsPauseTime.getValue() : (Integer) jsInTime.getValue();
		return timeVal * getMillisPerUnit(isPause ? jcbPauseUnit : jcbInUnit);
	}

	/**
	 * Returns milliseconds per unit by index (s, mn, h); any other index, such as -1 when nothing
	 * is selected, yields 1.
	 */
	private long getMillisPerUnit(JComboBox jcbTimeUnit) {
		if (jcbTimeUnit.getSelectedIndex() == 0) {
			return 1000;
		} else if (jcbTimeUnit.getSelectedIndex() == 1) {
			return 60 * 1000;
		} else if (jcbTimeUnit.getSelectedIndex() == 2) {
			return 60 * 60 * 1000;
		}
		return 1;
	}

	@Override
	public void close() {
		stop();
	}
}
