/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers.
 */
package com.quabelix.ui;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class EventUtils {

	private EventUtils() {
	}

	/** Calls the handler on each double click of the left button. */
	public static void onDoubleClick(Component component, Consumer<MouseEvent> handler) {
		component.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(me)) {
					handler.accept(me);
				}
			}
		});
	}

	/** Calls the handler once the component has not been resized for delay milliseconds. */
	public static void onResizeFinished(Component component, Consumer<ComponentEvent> handler, int delay) {
		ComponentEvent[] last = new ComponentEvent[1];
		Timer timer = new Timer(delay, ae -> handler.accept(last[0]));
		timer.setRepeats(false);
		component.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				last[0] = ce;
				timer.restart();
			}
		});
	}
}
