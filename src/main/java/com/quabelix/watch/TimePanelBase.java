/*
 * Base for watch panels that look up named settings in a local Properties store and in the Model's
 * parameters and resource strings. The constructor fixes the panel's Name, taken from the
 * parameter "<SimpleClassName>.Name" or else from the simple class name itself. getProperty then
 * uses that Name and the class name as key prefixes.
 */
package com.quabelix.watch;

import com.quabelix.model.Model;

import java.util.Properties;

import javax.swing.JPanel;

/**
 * One of the panel displayed by the watch.
 */
public abstract class TimePanelBase implements TimePanel {

	private Properties properties;

	protected Model model;

	public TimePanelBase(Model model) {
		this.model = model;
		// The simple class name is the text after the last dot, so "a.b.ClockPanel" gives
		// "ClockPanel".
		String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
		properties = new Properties();
		if (model.getParam(className + ".Name").isEmpty()) {
			properties.setProperty("Name", className);
		} else {
			properties.setProperty("Name", model.getParam(className + ".Name"));
		}
	}

	@Override
	public String getName() {
		return getProperty("Name");
	}

	@Override
	public JPanel getOptionPanel() {
		return new JPanel();
	}

	/** Get the property of a specific panel or of all panels using the parameter or resources. */
	@Override
	public String getProperty(String key) {
		String value = properties.getProperty(key);
		if (value == null) {
			// Each later step runs only while the value is still empty, in this order: local,
			// parameter "<Name>.key", parameter "<Class>.key", resource "<Name>.key", bare
			// parameter, bare resource.
			value = model.getParam(getName() + "." + key);
		}
		if (value.isEmpty()) {
			String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
			value = model.getParam(className + "." + key);
		}
		if (value.isEmpty()) {
			value = model.getRscString(getName() + "." + key);
		}
		if (value.isEmpty()) {
			value = model.getParam(key);
		}
		if (value.isEmpty()) {
			value = model.getRscString(key);
		}
		return value;
	}

	/** Set the property of the current panel. */
	@Override
	public void setProperty(String key, String value) {
		// A key held locally is updated only there. Any other key, or a removal, is written as a
		// model parameter under "<Name>.key".
		if (value == null) {
			properties.remove(key);
		} else if (properties.getProperty(key) != null) {
			properties.setProperty(key, value);
			return;
		}
		model.setParam(getName() + "." + key, value);
	}

}
