/*
 * Provides the shared base for time panels: it holds the model, a panel built once on demand, an
 * optional display timer and a per-instance Properties map whose entries take priority over model
 * parameters. Property reads fall through several sources in a fixed order. Property writes go
 * either to the local map or to the model under the panel's name prefix. Subclasses supply
 * createPanel and may create and start displayTimer, which close stops.
 */
package com.quabelix.watch;

import com.quabelix.model.Model;

import java.util.Properties;

import javax.swing.JPanel;

/**
 * Base class for the time panels
 *
 */
public abstract class AbstractTimePanel implements TimePanel {

	protected Model model;
	/**
	 * Set to true once getPanel has built the panel.
	 */
	protected boolean started;
	/**
	 * Subclasses create and start this timer; close stops it only if it is running.
	 */
	protected javax.swing.Timer displayTimer;
	/**
	 * Holds only Name after construction; setProperty writes a non-null value here only when the
	 * key is already present.
	 */
	private Properties localSettings;
	private JPanel panel;

	public AbstractTimePanel(Model model) {
		this.model = model;

		String className = getClass().getSimpleName();
		localSettings = new Properties();
		// Name comes from the model parameter ClassName.Name, e.g. Alarm.Name, and falls back to
		// the simple class name when that parameter is empty.
		if (model.getParam(className + ".Name").isEmpty()) {
			localSettings.setProperty("Name", className);
		} else {
			localSettings.setProperty("Name", model.getParam(className + ".Name"));
		}
	}

	@Override
	public String getName() {
		return getProperty("Name");
	}

	@Override
	public JPanel getPanel() {
		// Built on the first call and cached, so createPanel runs once per instance and later
		// calls return the same panel.
		if (panel == null) {
			panel = createPanel();
			started = true;
		}
		return panel;
	}

	@Override
	public abstract JPanel createPanel();

	@Override
	public JPanel getOptionPanel() {
		return new JPanel();
	}

	@Override
	public String getProperty(String name) {
		// Sources are tried in order and the first non-empty value wins: the local map, then param
		// Name.key, param SimpleClassName.key, resource Name.key, param key, and resource key. For
		// example, Size on a panel named Clock tries Clock.Size as a param, then as a resource,
		// before plain Size.
		String value;
		// Local settings
		if ((value = localSettings.getProperty(name)) == null) {
			value = model.getParam(getName() + "." + name);
		}
		// Param settings
		if (value.isEmpty()) {
			String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
			value = model.getParam(className + "." + name);
		}
		// Panel translation
		if (value.isEmpty()) {
			value = model.getRscString(getName() + "." + name);
		}
		// Generic setting
		if (value.isEmpty()) {
			value = model.getParam(name);
		}
		// Generic translation
		if (value.isEmpty()) {
			value = model.getRscString(name);
		}

		return value;
	}

	@Override
	public void setProperty(String name, String value) {
		// A null value removes the local entry and is still passed on to the model. A non-null
		// value replaces an existing local entry without touching the model. Otherwise the value
		// is stored in the model as Name.key.
		if (value == null) {
			localSettings.remove(name); // Resets value
		} else if (localSettings.getProperty(name) != null) {
			localSettings.setProperty(name, value); // Sets value locally
			return;
		}

		model.setParam(getName() + "." + name, value);
	}

	@Override
	public void close() {
		if (displayTimer != null && displayTimer.isRunning()) {
			displayTimer.stop();
		}
	}
}
