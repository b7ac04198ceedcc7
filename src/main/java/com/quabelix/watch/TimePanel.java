package com.quabelix.watch;

import com.quabelix.util.NoObfuscation;

import javax.swing.JPanel;

/**
 * This interface defines common methods of all time panels such as clock, stopwatch
 *
 */
@NoObfuscation
public interface TimePanel {

	/**
	 * Get the panel name for the tabs name
	 * @return the name of the time panel
	 */
	public String getName();
	
	/**
	 * Get the main panel for the tab
	 * @return the main panel containing the UI for this configuration
	 */
	public JPanel getPanel();
	
	/**
	 * Create the panel
	 */
	public JPanel createPanel();

	/**
	 * Get the option panel for this time panel
	 * @return the option panel
	 */
	public JPanel getOptionPanel();
	
	/**
	 * Get the property (local setting value)
	 * @param name Name of the property (for example Format)
	 * @return Value of the property
	 */
	public String getProperty(String name);
	
	/**
	 * Set the property (local setting)
	 * @param name Name of the property (for example Format)
	 * @param value Value of the property
	 */
	public void setProperty(String name, String value);
	
	/**
	 * Close this panel
	 */
	public void close();
	
}
