/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers (ClockDisplay): the older name of FontUtils.getFontSize.
 */
package com.quabelix.ui;

import javax.swing.JComponent;

public final class UIUtils {

	private UIUtils() {
	}

	public static float getFontSize(JComponent component, int percent) {
		return FontUtils.getFontSize(component, percent);
	}
}
