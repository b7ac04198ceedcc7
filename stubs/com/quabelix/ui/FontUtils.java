/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers.
 */
package com.quabelix.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

public final class FontUtils {

	private FontUtils() {
	}

	/** A combo box of the system's fonts, each shown by its name. */
	public static JComboBox<Font> fontChooser() {
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		JComboBox<Font> chooser = new JComboBox<>(new DefaultComboBoxModel<>(fonts));
		chooser.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				Object text = value instanceof Font ? ((Font) value).getName() : value;
				return super.getListCellRendererComponent(list, text, index, selected, focus);
			}
		});
		return chooser;
	}

	/** Selects the entry with the font's name, if there is one. */
	public static void selectFont(JComboBox<Font> chooser, Font font) {
		for (int i = 0; i < chooser.getItemCount(); i++) {
			Font item = chooser.getItemAt(i);
			if (item != null && item.getName().equals(font.getName())) {
				chooser.setSelectedIndex(i);
				return;
			}
		}
	}

	/**
	 * The font size at which the label's text fills percent of its width or of its height,
	 * whichever comes first; the current size while there is no text or no room yet.
	 */
	public static float getFontSize(JComponent component, int percent) {
		Font font = component.getFont();
		String text = component instanceof JLabel ? ((JLabel) component).getText() : null;
		FontMetrics metrics = component.getFontMetrics(font);
		Insets insets = component.getInsets();
		int width = component.getWidth() - insets.left - insets.right;
		int height = component.getHeight() - insets.top - insets.bottom;
		if (text == null || text.isEmpty() || width <= 0 || height <= 0 || metrics.stringWidth(text) == 0) {
			return font.getSize2D();
		}
		float scale = Math.min(width / (float) metrics.stringWidth(text), height / (float) metrics.getHeight());
		return Math.max(1f, font.getSize2D() * scale * percent / 100);
	}
}
