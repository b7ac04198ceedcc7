/*
 * Exercises the settings dialog that a double click on a time label opens, and watch files drawn
 * as the label's icon, in a running Watch. The dialog's controls are found by type and index
 * rather than by name, so these tests rely on its component order: the first text editor is the
 * foreground, and the combo boxes are font, size unit and format, in that order. Each change is
 * checked both in the model's Clock settings and on the label itself.
 */
package com.quabelix.watch;

import static com.quabelix.watch.TestSupport.*;
import static org.junit.Assert.*;

import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.GradientLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.LinearGradientPaint;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The label settings dialog, and watch files drawn in the label. */
public class TimeLabelTest extends TestSupport {

		@Test
	@SuppressWarnings("unchecked")
	public void doubleClickOpensTheSettingsDialogAndOkAppliesAndStoresThem() throws Exception {
		watch = start("Panels=Clock");
		Clock clock = panel(watch, Clock.class);
		GradientLabel label = onEdt(() -> find(clock.getPanel(), GradientLabel.class).get(0));
		// Cancel keeps what was typed into the pro editors out of the settings
		openDialog(label);
		onEdt(() -> {
			// Every colour editor is set to green before Cancel, so any value that got through
			// would show in one of the keys checked below.
			for (AdvancedTextField field : find(dialog(), AdvancedTextField.class)) {
				field.setText("#00FF00");
			}
			button(dialog(), "Cancel").doClick();
		});
		waitFor("dialog closed", () -> dialog() == null, TIMEOUT);
		for (String key : new String[] {"Foreground", "Background", "BackgroundImage", "WatchFile"}) {
			assertEquals("", watch.getModel().getParam("Clock." + key));
		}
		openDialog(label);
		onEdt(() -> {
			Window dialog = dialog();
			List<AdvancedTextField> fields = find(dialog, AdvancedTextField.class);
			fields.get(0).setText("#FF0000");
			JComboBox<?> fonts = find(dialog, JComboBox.class).get(0);
			// Items of the font box are Font objects, so Crystal is picked by its name.
			for (int i = 0; i < fonts.getItemCount(); i++) {
				if ("Crystal".equals(((Font) fonts.getItemAt(i)).getName())) {
					fonts.setSelectedIndex(i);
				}
			}
			find(dialog, JSpinner.class).get(0).setValue(40);
			((JComboBox<String>) find(dialog, JComboBox.class).get(1)).setSelectedItem("Pixels");
			JComboBox<?> formats = find(dialog, JComboBox.class).get(2);
			// The last format in the list is the one stored as HH:mm.
			formats.setSelectedIndex(formats.getItemCount() - 1);
			button(dialog, "OK").doClick();
		});
		waitFor("dialog closed", () -> dialog() == null, TIMEOUT);
		assertEquals("#FF0000", watch.getModel().getParam("Clock.Foreground"));
		assertEquals("Crystal", watch.getModel().getParam("Clock.Font"));
		assertEquals("40", watch.getModel().getParam("Clock.Size"));
		assertEquals("HH:mm", watch.getModel().getParam("Clock.Format"));
		// A single colour is applied as a plain Color rather than a gradient.
		assertEquals(Color.RED, label.getPaint());
		assertEquals("Crystal", label.getFont().getName());
		assertEquals(40, label.getFont().getSize());
		waitFor("new format", () -> label.getText().matches("\\d\\d:\\d\\d"), TIMEOUT);

		// A percent size is fitted to the text of the new format
		openDialog(label);
		onEdt(() -> {
			((JComboBox<String>) find(dialog(), JComboBox.class).get(1)).setSelectedItem("Percent");
			// Index 2 of the formats is a date and time, so the text grows; with Percent the font
			// is fitted so the text stays within the label width.
			find(dialog(), JComboBox.class).get(2).setSelectedIndex(2);
			button(dialog(), "OK").doClick();
		});
		String year = String.valueOf(LocalDate.now().getYear());
		waitFor("date and time", () -> label.getText().contains(year), TIMEOUT);
		assertTrue(onEdt(() -> label.getTextDimension().width <= label.getWidth()));
	}

	private static void openDialog(GradientLabel label) throws Exception {
		// invokeLater returns without waiting for the click to be handled; the test then polls
		// until a dialog shows.
		SwingUtilities.invokeLater(() -> mouseClick(label, 2));
		waitFor("settings dialog", () -> dialog() != null, TIMEOUT);
	}

	@Test
	public void textGradientSpansTheFirstTextWithAPixelSize() throws Exception {
		// Two colours in Foreground give a gradient, and Size=50 is in pixels.
		watch = start("Panels=Clock[Foreground=#FF0000 #0000FF, Size=50]");
		GradientLabel label = onEdt(() -> find(panel(watch, Clock.class).getPanel(), GradientLabel.class).get(0));
		waitFor("first text", () -> !label.getText().isEmpty(), TIMEOUT);
		onEdt(() -> {
			LinearGradientPaint paint = (LinearGradientPaint) label.getPaint();
			int width = label.getTextDimension().width;
			// The gradient runs across the width of the text, allowing a tenth of it either way.
			assertEquals(width, paint.getEndPoint().getX() - paint.getStartPoint().getX(), width / 10.0);
		});
	}

	@Test
	public void watchFileIsDrawnInTheLabelAndAMissingOneIsLogged() throws Exception {
		File face = File.createTempFile("face", ".watch");
		face.deleteOnExit();
		// A minimal watch file; size=120 sets the icon width checked below.
		Files.writeString(face.toPath(), "size=120\nface=#FFFFFF\nhands=#000000\n");
		watch = start("Panels=Clock[WatchFile=" + face.getPath() + "]");
		GradientLabel label = onEdt(() -> find(panel(watch, Clock.class).getPanel(), GradientLabel.class).get(0));
		// A watch file replaces the text with an icon.
		assertEquals("", label.getText());
		assertEquals(120, label.getIcon().getIconWidth());
		exit(watch);

		// A path that does not exist is logged as NoSuchFileException during start and leaves the
		// label without an icon.
		watch = start("Panels=Clock[WatchFile=" + face.getPath() + ".missing]");
		assertTrue(logged("NoSuchFileException"));
		assertNull(onEdt(() -> find(panel(watch, Clock.class).getPanel(), GradientLabel.class).get(0).getIcon()));
	}
}
