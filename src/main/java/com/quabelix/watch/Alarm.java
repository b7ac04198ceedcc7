/*
 * Shows an alarm clock where the user picks a time and a piece of music. Start computes the next
 * occurrence of that time and polls once a second. When the time of day reaches it, a MIDI
 * sequence plays until Stop. The chosen time and music are saved through setProperty, and
 * AutoStart presses Start while the panel is built. The timer and sequencer are shared by start,
 * stop, ringAlarm and close.
 */
package com.quabelix.watch;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.util.NoObfuscationName;

import java.awt.FlowLayout;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Alarm displayed as a clock
 *
 */
@NoObfuscationName
public class Alarm extends AbstractTimePanel {

	private TimeLabel display;
	private JButton jbStart;
	private JButton jbStop;
	private JSpinner jsAtTime;
	private JComboBox jcbMusic;

	private LocalDateTime alarmTime;
	/**
	 * Set by ringAlarm, which closes the one before; stop stops, closes and clears it.
	 */
	private Sequencer sequencer;

	public Alarm(Model model) {
		super(model);
	}

	@Override
	public JPanel createPanel() {
		JPanel panel = new JPanel(new MigLayout());

		// The display
		display = new TimeLabel(this, model);
		panel.add(display.getComponent(), "dock center");

		// The buttons
		jbStart = new JButton("Start");
		jbStart.setActionCommand("Start");
		jbStart.addActionListener(ae -> start());
		jbStop = new JButton("Stop");
		jbStop.setActionCommand("Stop");
		jbStop.setEnabled(false);
		jbStop.addActionListener(ae -> stop());

		// The time
		jsAtTime = new JSpinner(new SpinnerDateModel());
		// The spinner shows the time in the pattern chosen by the HourFormat property.
		String pattern = TimeFormats.getPattern(getProperty("HourFormat"));
		JSpinner.DateEditor de = new JSpinner.DateEditor(jsAtTime, pattern);
		jsAtTime.setEditor(de);
		// AlarmTime uses the unpadded hours:minutes form written by the change listener below,
		// e.g. 7:5 for 07:05. It is parsed onto today's date for the spinner.
		if (!getProperty("AlarmTime").isEmpty()) {
			String defaultTime = getProperty("AlarmTime");
			int separator = defaultTime.indexOf(":");
			int hours = Integer.parseInt(defaultTime.substring(0, separator));
			int minutes = Integer.parseInt(defaultTime.substring(separator + 1));
			Date date = new Date();
			date.setHours(hours);
			date.setMinutes(minutes);
			jsAtTime.setValue(date);
		}
		jsAtTime.addChangeListener(ce -> {
			Date time = (Date) jsAtTime.getValue();
			setProperty("AlarmTime", time.getHours() + ":" + time.getMinutes());
		});
		jsAtTime.setToolTipText(getProperty("ClickStartTip"));

		// The music
		String[] musics = getProperty("Musics").split(",");
		jcbMusic = new JComboBox<>(musics);
		if (!getProperty("Music").isEmpty()) {
			jcbMusic.setSelectedItem(getProperty("Music"));
		}
		jcbMusic.addActionListener(ae -> setProperty("Music", (String) jcbMusic.getSelectedItem()));

		// Adding the time at the top
		JPanel controlsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
		controlsPanel.add(new JLabel("At: "));
		controlsPanel.add(jsAtTime);
		controlsPanel.add(jcbMusic);
		panel.add(controlsPanel, "dock north");

		// Adding the buttons at the bottom
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
		buttonsPanel.add(jbStart);
		buttonsPanel.add(jbStop);
		panel.add(buttonsPanel, "dock south");

		// doClick fires the Start listener, so start runs before the panel is returned.
		if ("true".equals(getProperty("AutoStart"))) {
			jbStart.doClick(); // Autostart
		}
		return panel;
	}

	public boolean start() {
		jbStart.setEnabled(false);
		jbStop.setEnabled(true);
		// The display shows the target alarm time rather than the current time.
		alarmTime = TimeFormats.nextOccurrence((Date) jsAtTime.getValue());
		display.setTime(alarmTime);
		displayTimer = new javax.swing.Timer(1000, tae -> {
			// The time of day is compared once the alarm's date is reached: between is the number of
			// seconds since the alarm time. For example, an alarm at 07:00:00 checked at 07:00:01
			// gives 1 and rings, while any earlier time gives a negative value.
			long between = ChronoUnit.SECONDS.between(alarmTime.toLocalTime(), LocalTime.now());
			// Every tick inside this window calls ringAlarm, which returns early while music is
			// already playing.
			if (between >= 0 && between < 2000 && !LocalDateTime.now().isBefore(alarmTime)) {
				ringAlarm();
			}
		});
		displayTimer.start();
		return true;
	}

	/**
	 * Restores the buttons, stops polling and silences any playing music.
	 */
	public boolean stop() {
		jbStart.setEnabled(true);
		jbStop.setEnabled(false);
		if (displayTimer != null && displayTimer.isRunning()) {
			displayTimer.stop();
		}
		if (sequencer != null) {
			if (sequencer.isRunning()) {
				sequencer.stop();
			}
			sequencer.close();
			sequencer = null;
		}
		return true;
	}

	public void ringAlarm() {
		if (sequencer != null && sequencer.isRunning()) {
			return;
		}

		// Resources are resolved relative to this class. If loading or starting fails, the error
		// is logged and the sequencer is not running, so the next tick inside the window tries
		// again.
		String[] musics = getProperty("MusicResources").split(",");
		URL url = getClass().getResource(musics[jcbMusic.getSelectedIndex()]);
		try {
			Sequence sequence = MidiSystem.getSequence(url);
			if (sequencer != null) {
				sequencer.close(); // the last one, which ended or failed
			}
			sequencer = MidiSystem.getSequencer();
			sequencer.open();
			sequencer.setSequence(sequence);
			sequencer.start();
		} catch (Exception e) {
			LogManager.logError(e);
		}
	}

	@Override
	public void close() {
		// Calls stop so the sequencer is released as well as the timer.
		stop();
	}

}
