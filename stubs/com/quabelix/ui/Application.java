/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: a desktop application that reads Name=Value arguments into its model, shows the panel
 * of createUserInterface() in a frame with the menu bar of getMenuBar(), and on File -> Exit or
 * the window's close button calls exit(), which saves the settings and disposes the frame, before
 * the program ends.
 */
package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public abstract class Application {

	protected boolean isPro;
	protected JMenuBar menuBar;
	private Model model;
	private JFrame frame;

	/** Sets what must be set before the first window exists: smooth text. */
	public static void defineStartUpProperties(Class<? extends Application> applicationClass, String[] args) {
		System.setProperty("awt.useSystemAAFontSettings", "on");
		System.setProperty("swing.aatext", "true");
	}

	/** Creates the model with the saved settings, then sets each Name=Value argument over them. */
	public void init(String[] args) {
		model = new Model(this);
		for (String arg : args) {
			int equalIndex = arg.indexOf('=');
			if (equalIndex > 0) {
				model.setParam(arg.substring(0, equalIndex), arg.substring(equalIndex + 1));
			} else {
				LogManager.logInfo("Ignored argument " + arg);
			}
		}
	}

	protected abstract JPanel createUserInterface();

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	/** Builds and shows the frame on the event thread. */
	public void showInterface() {
		Runnable show = () -> {
			frame = new JFrame(getClass().getSimpleName());
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent we) {
					quit();
				}
			});
			frame.setJMenuBar(getMenuBar());
			frame.setContentPane(createUserInterface());
			frame.setMinimumSize(new Dimension(200, 150));
			frame.pack();
			frame.setSize(Math.max(frame.getWidth(), 640), Math.max(frame.getHeight(), 400));
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(show);
			} catch (InterruptedException | InvocationTargetException e) {
				LogManager.logError(e);
			}
		}
	}

	/** Saves the settings and disposes the frame; true when the application may end. */
	public boolean exit() {
		model.saveSettings();
		if (frame != null) {
			frame.dispose();
		}
		return true;
	}

	/** Ends the program once exit() agrees. */
	void quit() {
		if (exit()) {
			System.exit(0);
		}
	}

	JFrame getFrame() {
		return frame;
	}

	public Model getModel() {
		return model;
	}

	public boolean isApplet() {
		return false;
	}

	public boolean isPro() {
		return isPro;
	}

	/** The parameters this application reads; subclasses add theirs. */
	public String[] getParameterNames() {
		return new String[0];
	}
}
