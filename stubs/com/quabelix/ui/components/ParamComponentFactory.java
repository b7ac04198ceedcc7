/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: editors of a model parameter, each a text field bound to the parameter with a button
 * that fills it.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;
import com.quabelix.ui.ColorUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Paint;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class ParamComponentFactory {

	private ParamComponentFactory() {
	}

	/**
	 * Edits a colour or gradient parameter (see ColorUtils): "Color..." sets one colour and, with
	 * gradient, "Add color..." adds one more; with transparency the chooser offers alpha.
	 */
	public static JPanel createChooseGradientPanel(Model model, String param, boolean gradient, boolean transparency) {
		JPanel panel = createParamPanel(param);
		AdvancedTextField field = new AdvancedTextField(model, param);
		panel.add(field);
		JButton choose = new JButton("Color...");
		choose.addActionListener(ae -> {
			Color color = chooseColor(panel, field.getText(), transparency);
			if (color != null) {
				field.setText(ColorUtils.colorToString(color));
			}
		});
		panel.add(choose);
		if (gradient) {
			JButton add = new JButton("Add color...");
			add.addActionListener(ae -> {
				Color color = chooseColor(panel, field.getText(), transparency);
				if (color != null) {
					field.setText((field.getText().trim() + " " + ColorUtils.colorToString(color)).trim());
				}
			});
			panel.add(add);
		}
		return panel;
	}

	/** Edits a file path parameter; "..." chooses a file with one of the extensions. */
	public static JPanel getChooseFilePanel(Model model, String param, String[] extensions) {
		JPanel panel = createParamPanel(param);
		AdvancedTextField field = new AdvancedTextField(model, param);
		panel.add(field);
		JButton browse = new JButton("...");
		browse.addActionListener(ae -> {
			JFileChooser chooser = new JFileChooser(field.getText());
			chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensions), extensions));
			if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
				field.setText(chooser.getSelectedFile().getPath());
			}
		});
		panel.add(browse);
		return panel;
	}

	private static JPanel createParamPanel(String param) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		panel.add(new JLabel(param.substring(param.lastIndexOf('.') + 1) + ":"));
		return panel;
	}

	private static Color chooseColor(JPanel panel, String current, boolean transparency) {
		Color initial = Color.BLACK;
		try {
			Paint paint = ColorUtils.stringToGradient(panel.getSize(), current);
			initial = paint instanceof Color ? (Color) paint : initial;
		} catch (RuntimeException e) {
			// No colour yet: start from black
		}
		return JColorChooser.showDialog(panel, "Choose color", initial, transparency);
	}
}
