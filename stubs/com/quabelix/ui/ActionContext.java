/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: the application's menu bar and actions.
 */
package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public final class ActionContext {

	private final Model model;

	public ActionContext(Model model) {
		this.model = model;
	}

	/** A menu bar with File -> Exit, which ends the application through its exit(). */
	public JMenuBar createMinimalMenuBar() {
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		JMenuItem exitItem = new JMenuItem(new AbstractAction("Exit") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				model.getApp().quit();
			}
		});
		exitItem.setMnemonic(KeyEvent.VK_X);
		fileMenu.add(exitItem);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		return menuBar;
	}

	/**
	 * An action that opens the URL in the desktop's browser, logging when it can't. Its text is
	 * the resource string of the name, or the name itself.
	 */
	public Action getBrowseAction(String name, String url) {
		String text = model.getRscString(name);
		Action action = new AbstractAction(text.isEmpty() ? name : text) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				try {
					Desktop.getDesktop().browse(new URI(url));
				} catch (Exception e) {
					LogManager.logInfo("Cannot open " + url);
					LogManager.logError(e);
				}
			}
		};
		action.putValue(Action.SHORT_DESCRIPTION, url);
		return action;
	}
}
