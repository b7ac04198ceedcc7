/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: logs through java.util.logging under the name "com.quabelix".
 */
package com.quabelix.io;

import com.quabelix.model.Model;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class LogManager {

	private static final Logger LOGGER = Logger.getLogger("com.quabelix");

	private LogManager() {
	}

	public static void logInfo(String message) {
		LOGGER.info(message);
	}

	public static void logError(Throwable error) {
		LOGGER.log(Level.SEVERE, String.valueOf(error), error);
	}

	/** Logs the error and, where there is a display, shows its message beside the window. */
	public static void showError(Model model, Exception error) {
		logError(error);
		if (!GraphicsEnvironment.isHeadless()) {
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, error.getMessage(),
					model.getApp().getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE));
		}
	}
}
