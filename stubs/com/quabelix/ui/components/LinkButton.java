/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: a button that looks like a link and runs its action.
 */
package com.quabelix.ui.components;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.JButton;

public class LinkButton extends JButton {

	public LinkButton(Action action) {
		super(action);
		setForeground(Color.BLUE);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
