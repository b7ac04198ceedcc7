/*
 * Extends Timer into a work/break timer. The controls panel adds editable texts for the running
 * and pause phases around the inherited time, unit, start, stop, pause, loop and beep controls. A
 * text label beside the time display shows the text of the current phase. That label is refreshed
 * on every tick and on resize, copying the display's colors and fitting its font to the label
 * size.
 */
package com.quabelix.watch;

import com.quabelix.model.Model;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.util.NoObfuscationName;

import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

@NoObfuscationName
public class Pomodoro extends Timer {

	private JLabel jlText;
	private JTextField jtfRunning;
	private JTextField jtfPause;

	public Pomodoro(Model model) {
		super(model);
	}

	@Override
	public JPanel createControlsPanel() {
		jtfRunning = new AdvancedTextField(model, "Pomodoro");
		jtfPause = new AdvancedTextField(model, "PomodoroPause");
		jlText = new JLabel();
		jlText.setHorizontalAlignment(JLabel.CENTER);
		jlText.setOpaque(true);
		// The display starts at TimeFormats.epoch until the timer runs.
		display.setTime(TimeFormats.epoch);
		// Resizing refits the font, since showText sizes the text to the label.
		jlText.addComponentListener(new ComponentAdapter() {
			@Override
			public final void componentResized(ComponentEvent ce) {
				showText();
			}
		});

		JPanel controlsPanel = new JPanel(new MigLayout("nogrid"));
		controlsPanel.add(jtfRunning);
		controlsPanel.add(jsInTime);
		controlsPanel.add(jcbInUnit);
		controlsPanel.add(jbStart);
		controlsPanel.add(jbStop);
		controlsPanel.add(jbPause, "wrap");
		controlsPanel.add(jcbLoop);
		controlsPanel.add(new JLabel("Pause"));
		controlsPanel.add(jtfPause);
		controlsPanel.add(jsPauseTime);
		controlsPanel.add(jcbPauseUnit);
		controlsPanel.add(jcbBeep, "wrap");

		JPanel panel = new JPanel(new MigLayout());
		panel.add(controlsPanel, "dock north");

		JPanel textPanel = new JPanel(new GridLayout(1, 2));
		textPanel.add(jlText);
		textPanel.add(display.getComponent());
		panel.add(textPanel, "dock center");
		showText();
		return panel;
	}

	@Override
	protected void tick() {
		showText();
		// showText runs before the inherited tick, so it reflects the phase the tick started in.
		super.tick();
	}

	private void showText() {
		// isPause selects the pause text; otherwise the running text is shown.
		jlText.setText(isPause ? jtfPause.getText() : jtfRunning.getText());
		jlText.setForeground(display.getComponent().getForeground());
		jlText.setBackground(display.getComponent().getBackground());
		// Fit to window size
		jlText.setFont(jlText.getFont().deriveFont(FontUtils.getFontSize(jlText, 85)));
	}

}
