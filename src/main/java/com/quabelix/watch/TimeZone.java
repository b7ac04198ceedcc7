/*
 * Shows local time beside the time in a chosen zone, either live every second while Now is on, or
 * for a fixed HH:mm from the spinner on today's date. With Is local time checked, the chosen time
 * is read as local and converted to the zone; unchecked, it is read as the zone's wall time and
 * converted back to local. The zone list is either a short readable list whose labels map by index
 * to IDs in shortList, or every ID from java.util.TimeZone. createPanel reads the settings back,
 * and saveSettings writes them only once started is true.
 */
package com.quabelix.watch;

import com.quabelix.model.Model;
import com.quabelix.ui.components.LinkButton;
import com.quabelix.util.NoObfuscationName;

import java.awt.GridLayout;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DateEditor;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Time Zone tab
 *
 */
@NoObfuscationName
public class TimeZone extends AbstractTimePanel {

	/**
	 * Non-null only for the short list, where entry i is the zone ID for combo item i; null means
	 * the combo items are themselves zone IDs.
	 */
	private String[] shortList; // short list matching IDs for more readable text
	private TimeLabel localDisplay;
	private TimeLabel remoteDisplay;
	private TitledBorder remoteTimeBorder;
	private JSpinner jsAtTime;
	private JCheckBox jcbLocalTime;
	private JComboBox jcbTimeZone;
	private JCheckBox jcbAllTimeZones;
	private JToggleButton jtbNow;

	public TimeZone(Model model) {
		super(model);
	}

	/**
	 * Create the panel for the time zone tab
	 *
	 * @return the panel for the time zone tab
	 */
	@Override
	public JPanel createPanel() {
		// Initialize with old settings
		String chosenTime = getProperty("ChosenTime");
		
		JPanel panel = new JPanel(new MigLayout("nogrid, fill"));

		JPanel jpWatches = new JPanel(new GridLayout(1, 2));
		localDisplay = new TimeLabel(this, model);
		JComponent localClock = localDisplay.getComponent();
		TitledBorder localTimeBorder = new TitledBorder("Local Time ");
		localTimeBorder.setTitleColor(localClock.getForeground());
		localClock.setBorder(localTimeBorder);
		jpWatches.add(localClock);

		remoteDisplay = new TimeLabel(this, model);
		JComponent remoteClock = remoteDisplay.getComponent();
		// The stored value is the combo label, not the zone ID, because saveSettings stores
		// getSelectedItem.
		remoteTimeBorder = new TitledBorder("Time in " +
				getProperty("SelectedTimeZone") + " ");
		remoteTimeBorder.setTitleColor(remoteClock.getForeground());
		remoteClock.setBorder(remoteTimeBorder);
		jpWatches.add(remoteClock);

		panel.add(jpWatches, "grow, push, wrap");

		// At time
		jsAtTime = new JSpinner(new SpinnerDateModel());
		// Only hours and minutes are edited; the date is replaced by today's when the time is
		// shown.
		DateEditor de = new DateEditor(jsAtTime, "HH:mm");
		jsAtTime.setEditor(de);
		jsAtTime.addChangeListener(ce -> showTime());

		// Is local time
		jcbLocalTime = new JCheckBox("Is local time");
		jcbLocalTime.setSelected("true".equals(getProperty("IsLocalTime")));
		jcbLocalTime.addActionListener(ae -> showTime());

		// Now
		boolean isNow = "true".equals(getProperty("Now"));
		jtbNow = new JToggleButton("Now");
		jtbNow.setSelected(isNow);
		jtbNow.addActionListener(ae -> showNow());

		// Time zones
		jcbTimeZone = new JComboBox();
		jcbTimeZone.addActionListener(ae -> {
			showTime();
			remoteTimeBorder.setTitle("Time in " + jcbTimeZone.getSelectedItem() + " ");
			remoteClock.repaint();
			saveSettings();
		});

		// All time zones
		jcbAllTimeZones = new JCheckBox("All Time zones");
		jcbAllTimeZones.setSelected("true".equals(getProperty("AllTimeZones")));
		jcbAllTimeZones.addActionListener(ae -> fillTimeZones());

		// Must run before showNow below, since showTime reads the selected combo item.
		fillTimeZones();

		String url = getProperty("TimeZoneInfoURL");
		Action action = model.getActionContext().getBrowseAction("TimeZoneInfo", url);
		LinkButton bTimeZone = new LinkButton(action);

		panel.add(new JLabel("At: "));
		panel.add(jsAtTime);
		panel.add(jcbLocalTime);
		panel.add(jtbNow, "wrap");
		panel.add(jcbTimeZone);
		panel.add(jcbAllTimeZones);
		panel.add(bTimeZone);

		// Restore the chosen time
		if (!chosenTime.isEmpty()) {
			// Expects the "HH:mm" form written by saveSettings, e.g. "09:30" gives hour 9 and
			// minute 30.
			int index = chosenTime.indexOf(":");
			int hour = Integer.parseInt(chosenTime.substring(0, index));
			int minute = Integer.parseInt(chosenTime.substring(index + 1));
			Date time = new Date();
			// The deprecated Date setters work in the default time zone, matching the local
			// spinner.
			time.setHours(hour);
			time.setMinutes(minute);
			jsAtTime.setValue(time);
		}
		showNow();
		return panel;
	}

	/**
	 * Show the selected time
	 */
	private void showTime() {
		if (!jtbNow.isSelected()) { // Time has changed, if not now
			showFixedTime();
		}
	}

	private void showFixedTime() {
		// Get the time selected
		Date selectedTime = (Date) jsAtTime.getValue();

		// Get the date of today and the time selected
		Date today = new Date();
		// Only hour and minute are copied, so seconds and milliseconds stay those of the current
		// moment.
		today.setHours(selectedTime.getHours());
		today.setMinutes(selectedTime.getMinutes());
		showTime(TimeFormats.toZonedDateTime(today, ZoneId.systemDefault()));
		saveSettings();
	}

	/**
	 * Use actual time or time select by user
	 */
	private void showNow() {
		jsAtTime.setEnabled(!jtbNow.isSelected());
		if (jtbNow.isSelected()) {
			// Live time is local time, so the checkbox is forced on.
			jcbLocalTime.setSelected(true);
			// A fresh timer is made on each switch to Now; the else branch stops and drops it when
			// Now is turned off.
			displayTimer = new Timer(1000, ae -> showTime(ZonedDateTime.now()));
			displayTimer.start();
		} else {
			if (displayTimer != null && displayTimer.isRunning()) {
				displayTimer.stop();
			}
			displayTimer = null;
			showFixedTime();
		}
		saveSettings();
	}

	private void showTime(ZonedDateTime localTime) {
		// Example: with the short list, the label "PT / San Fransisco" at index 3 maps to
		// "America/Los_Angeles".
		String zoneID = shortList == null ? (String) jcbTimeZone.getSelectedItem()
			: shortList[jcbTimeZone.getSelectedIndex()];
		ZoneId selectedZoneId =	ZoneId.of(zoneID, ZoneId.SHORT_IDS);
		if (jcbLocalTime.isSelected()) {
			ZonedDateTime remoteTime = localTime.withZoneSameInstant(selectedZoneId);
			localDisplay.setTime(localTime);
			remoteDisplay.setTime(remoteTime);
		} else {
			// Keeps the wall-clock fields and attaches the chosen zone, so 09:00 in a remote zone
			// shows on the local side as the same instant in the system zone.
			ZonedDateTime remoteTime = ZonedDateTime.of(localTime.toLocalDateTime(), selectedZoneId);
			localTime = remoteTime.withZoneSameInstant(ZoneId.systemDefault());
			localDisplay.setTime(localTime);
			remoteDisplay.setTime(remoteTime);
		}
	}

	private void saveSettings() {
		if (!started) {
			return;
		}
		// Stores the visible label, which is what fillTimeZones and the border title expect when
		// they read it back.
		setProperty("SelectedTimeZone", (String) jcbTimeZone.getSelectedItem());
		setProperty("IsLocalTime", String.valueOf(jcbLocalTime.isSelected()));
		setProperty("AllTimeZones", String.valueOf(jcbAllTimeZones.isSelected()));
		setProperty("Now", String.valueOf(jtbNow.isSelected()));
		// In Now mode the previous ChosenTime is kept, so the last fixed time is restored by the
		// next createPanel.
		if (!jtbNow.isSelected()) {
			Date time = (Date) jsAtTime.getValue();
			// Two-digit padding gives the form parsed in createPanel, e.g. 9:05 is stored as
			// "09:05".
			String hours = String.format("%02d", time.getHours());
			String minutes = String.format("%02d", time.getMinutes());
			setProperty("ChosenTime", hours + ":" + minutes);
		}
	}

	/**
	 * Fill time zones based on the options
	 */
	private void fillTimeZones() {
		String[] timeZones;
		if (jcbAllTimeZones.isSelected()) {
			timeZones = java.util.TimeZone.getAvailableIDs();
			// With the full list the items are used directly as zone IDs, so no index mapping is
			// needed.
			shortList = null;
		} else {
			// Labels and shortList must keep the same length and order, since showTime maps one to
			// the other by index.
			timeZones = new String[]{"GMT", "UTC", "CET / Paris",
				"PT / San Fransisco", "CT / Chicago", "ET / New York",
				"S\u00e3o Paulo", "Japan", "China", "India", "Sydney", "London"};
			shortList = new String[]{"GMT", "UTC", "CET",
				"America/Los_Angeles", "America/Chicago", "America/New_York",
				"America/Sao_Paulo", "Japan", "PRC", "IST", "Australia/Sydney",
				"Europe/London"
			};
		}
		jcbTimeZone.setModel(new DefaultComboBoxModel<>(timeZones));
		// Restores the stored label; if the new list lacks it, e.g. a short label after switching
		// to all IDs, setSelectedItem ignores it, and the first entry is selected again so that
		// its action shows, titles and saves it.
		if (!getProperty("SelectedTimeZone").isEmpty()) {
			jcbTimeZone.setSelectedItem(getProperty("SelectedTimeZone"));
		}
		if (!getProperty("SelectedTimeZone").equals(jcbTimeZone.getSelectedItem())) {
			jcbTimeZone.setSelectedIndex(0);
		}
	}

}
