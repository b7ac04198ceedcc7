/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: a text field bound to a model parameter. It starts with the parameter, or with the
 * resource string of that name while the parameter is empty, and writes each edit back to it.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AdvancedTextField extends JTextField {

	public AdvancedTextField(Model model, String paramName) {
		super(model.getParam(paramName).isEmpty() ? model.getRscString(paramName) : model.getParam(paramName), 12);
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent de) {
				model.setParam(paramName, getText());
			}

			@Override
			public void removeUpdate(DocumentEvent de) {
				model.setParam(paramName, getText());
			}

			@Override
			public void changedUpdate(DocumentEvent de) {
				model.setParam(paramName, getText());
			}
		});
	}
}
