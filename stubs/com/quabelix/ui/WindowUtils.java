/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: modal OK/Cancel dialogs titled by the panel's "Window.Title" client property, or by
 * its name.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class WindowUtils {

	private WindowUtils() {
	}

	/** Shows the panel over the application's frame; true when OK was chosen. */
	public static boolean showDialog(Model model, JPanel panel) {
		return showOkCancelDialog(model.getApp().getFrame(), panel);
	}

	public static boolean showOkCancelDialog(Component parent, JPanel panel) {
		Object title = panel.getClientProperty("Window.Title");
		return JOptionPane.showConfirmDialog(parent, panel, title == null ? panel.getName() : title.toString(),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}
}
