/*
 * Shows a time value in a GradientLabel and lets the user restyle it through a settings dialog
 * opened by double-clicking the label. Every display setting is a string property of the owning
 * TimePanel, and applyProperties turns those strings into the font, colors or gradients,
 * background image, optional watch face, formatter and size. It runs once at construction and
 * again whenever the dialog is confirmed. setTime then renders each new time either as a
 * watch-face image or as formatted text. Percent sizes and the gradient text paint depend on the
 * laid-out label and its text, so they are recomputed after resizes and deferred with invokeLater.
 */
package com.quabelix.watch;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.GradientLabel;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.SmartDurationFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.Temporal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Time Label displays the time in a panel.
 */
public final class TimeLabel {

	/**
	 * Bundled fonts, loaded by loadFont from a "resources/<name>.ttf" resource; a Font property in
	 * this list is loaded from resources, while any other non-empty name goes through Font.decode.
	 */
	private static final List<String> fontNames = Arrays.asList("Technology Regular", "Technology Bold", "Technology Bold Italic", "Technology Italic", "Crystal", "Crystal Watch", "Pro Display tfb", "DAV-Sets", "alarm clock");
	/**
	 * Background images keyed by file path; applyProperties looks here before reading the file
	 * with ImageIO.
	 */
	private static final Map<String, BufferedImage> imageCache = CollectionUtils.createCache(8);
	
	/** Label displaying the time */
	private GradientLabel label;
	/**
	 * Used for date/time formats; set to null when a format key starting with R or r selects
	 * durationFormatter instead.
	 */
	private DateTimeFormatter formatter;
	/**
	 * Consulted by setTime only while formatter is null.
	 */
	private SmartDurationFormatter durationFormatter;
	private TimePanel panel;
	/**
	 * Non-null only after a pro WatchFile loaded; while set, setTime draws an image instead of
	 * text.
	 */
	private WatchImageMaker watchFace;
	private Model model;
	/**
	 * Last value passed to setTime; the dialog renders its format samples from it, or from the
	 * current time while it is null.
	 */
	private Temporal time;
	
	/**
	 * Registers the double-click dialog, sets opacity and alignment, applies the stored
	 * properties, then registers a resize-finished handler.
	 */
	public TimeLabel(TimePanel panel, Model model) {
		this.panel = panel;
		this.model = model;
		this.label = new GradientLabel();
		// The dialog edits copies of the settings; nothing is written back to the panel unless
		// showDialog returns true.
		EventUtils.onDoubleClick(label, e -> {
			boolean pro = model.getApp().isPro();
			JPanel settingsPanel = new JPanel(new MigLayout());
			settingsPanel.setName("TimeSettings");
			settingsPanel.putClientProperty("Window.Pack", Boolean.TRUE);
			JButton fontColorButton = null, backgroundButton = null;
			// The pro editors write straight into these params, so they are kept to be put back on
			// Cancel.
			String[] proParams = {"Foreground", "Background", "BackgroundImage", "WatchFile"};
			String[] oldParams = new String[proParams.length];
			for (int i = 0; i < proParams.length; i++) {
				oldParams[i] = model.getParam(this.panel.getName() + "." + proParams[i]);
			}
			if (pro) {
				// Pro controls edit model params named "<panelName>.Foreground" and so on; the
				// panel property is copied into the param first so the chooser starts from it, and
				// it is copied back on OK.
				model.setParam(this.panel.getName() + ".Foreground", this.panel.getProperty("Foreground"));
				settingsPanel.add(ParamComponentFactory.createChooseGradientPanel(model, this.panel.getName() + ".Foreground", true, true), "span, wrap");
			} else {
				settingsPanel.add(new JLabel("Font Color:"));
				// The color button stores the chosen color in both foreground and background, and
				// its foreground is what gets saved on OK.
				fontColorButton = createColorButton(label.getForeground());
				settingsPanel.add(fontColorButton, "wrap");
			}
			if (pro) {
				model.setParam(this.panel.getName() + ".Background", this.panel.getProperty("Background"));
				settingsPanel.add(ParamComponentFactory.createChooseGradientPanel(model, this.panel.getName() + ".Background", true, true), "span, wrap");
				model.setParam(this.panel.getName() + ".BackgroundImage", this.panel.getProperty("BackgroundImage"));
				settingsPanel.add(ParamComponentFactory.getChooseFilePanel(model, this.panel.getName() + ".BackgroundImage", new String[] {"jpg", "jpeg", "gif", "png"}), "span, wrap");
			} else {
				settingsPanel.add(new JLabel("Background Color:"));
				backgroundButton = createColorButton(label.getBackground());
				settingsPanel.add(backgroundButton, "wrap");
			}
			settingsPanel.add(new JLabel("Font:"));
			JComboBox<Font> fontChooser = FontUtils.fontChooser();
			// Bundled fonts are inserted at the top of the system font list; loadFont returns null
			// for one that fails to load.
			List<Font> bundledFonts = CollectionUtils.convert(fontNames, fontName -> loadFont(fontName));
			((DefaultComboBoxModel<Font>) fontChooser.getModel()).addAll(0, bundledFonts);
			FontUtils.selectFont(fontChooser, label.getFont());
			settingsPanel.add(fontChooser, "wrap");
			settingsPanel.add(new JLabel("Font Size:"));
			String size = this.panel.getProperty("Size");
			// Size is either a pixel count or a percent such as "80%"; the trailing % is stripped
			// so both parse as an int, e.g. "80%" gives 80.
			int fontSize = Integer.parseInt(size.substring(0, size.length() - (size.endsWith("%") ? 1 : 0)));
			JSpinner fontSizeSpinner = new JSpinner(new SpinnerNumberModel(fontSize, 2, 500, 1));
			settingsPanel.add(fontSizeSpinner, "split 2");
			JComboBox unitComboBox = new JComboBox<>();
			unitComboBox.addItem("Pixels");
			unitComboBox.addItem("Percent");
			// Percent is preselected exactly when the stored size ends with %, and this choice
			// decides whether the saved Size gets the suffix back.
			if (size.endsWith("%")) {
				unitComboBox.setSelectedIndex(1);
			}
			settingsPanel.add(unitComboBox, "wrap");
			settingsPanel.add(new JLabel("Format:"));
			// TimeFormats holds comma-separated format keys; each combo entry is a sample rendered
			// with that key, and the selected index maps back to the key saved as Format.
			String[] formatKeys = this.panel.getProperty("TimeFormats").split(",");
			String[] formatSamples = new String[formatKeys.length];
			LocalDateTime now = LocalDateTime.now();
			String currentFormat = this.panel.getProperty("Format");
			int selectedFormatIndex = 0;
			for (int i = 0; i < formatKeys.length; i++) {
				String formatKey = formatKeys[i];
				// Keys starting with R or r are durations: the time is turned into milliseconds
				// since TimeFormats.epoch and formatted by SmartDurationFormatter.
				if (formatKey.startsWith("R") || formatKey.startsWith("r")) {
					formatSamples[i] = SmartDurationFormatter.getFormatter(formatKey).format(TimeFormats.toMillisSinceEpoch(time == null ? now : time), true);
				} else {
					formatSamples[i] = TimeFormats.getFormatter(formatKey).format(time == null ? now : time);
				}
				// If the current Format is not in the list, index 0 stays selected.
				if (formatKey.equals(currentFormat)) {
					selectedFormatIndex = i;
				}
			}
			JComboBox<String> formatComboBox = new JComboBox<>(formatSamples);
			formatComboBox.setSelectedIndex(selectedFormatIndex);
			settingsPanel.add(formatComboBox, "wrap");
			if (pro) {
				model.setParam(this.panel.getName() + ".WatchFile", this.panel.getProperty("WatchFile"));
				settingsPanel.add(ParamComponentFactory.getChooseFilePanel(model, this.panel.getName() + ".WatchFile", new String[] {"watch"}), "span, wrap");
			}
			if (WindowUtils.showDialog(model, settingsPanel)) {
				if (pro) {
					this.panel.setProperty("Foreground", model.getParam(this.panel.getName() + ".Foreground"));
					this.panel.setProperty("Background", model.getParam(this.panel.getName() + ".Background"));
					this.panel.setProperty("BackgroundImage", model.getParam(this.panel.getName() + ".BackgroundImage"));
					this.panel.setProperty("WatchFile", model.getParam(this.panel.getName() + ".WatchFile"));
				} else {
					this.panel.setProperty("Foreground", ColorUtils.colorToString(fontColorButton.getForeground()));
					this.panel.setProperty("Background", ColorUtils.colorToString(backgroundButton.getForeground()));
				}
				// Saves the font by getName so applyProperties can match bundled fonts against
				// fontNames.
				this.panel.setProperty("Font", ((Font) fontChooser.getSelectedItem()).getName());
				int newSize = (Integer) fontSizeSpinner.getValue();
				if ("Pixels".equals(unitComboBox.getSelectedItem())) {
					this.panel.setProperty("Size", "" + newSize);
				} else {
					this.panel.setProperty("Size", newSize + "%");
				}
				this.panel.setProperty("Format", formatKeys[formatComboBox.getSelectedIndex()]);
				applyProperties();
				// The new format's text must be in place before the queued percent size fits it.
				setTime(time);
			} else if (pro) {
				for (int i = 0; i < proParams.length; i++) {
					model.setParam(this.panel.getName() + "." + proParams[i], oldParams[i].isEmpty() ? null : oldParams[i]);
				}
			}
		});
		// A transparent window needs a non-opaque label so that what lies behind shows through.
		boolean transparency = "true".equals(this.panel.getProperty("Window.Transparent"));
		label.setOpaque(!transparency);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		applyProperties();
		// Percent sizes depend on the label size, and pro gradients are built for a given
		// dimension, so both are rebuilt once a resize settles.
		EventUtils.onResizeFinished(label, e -> {
			if (panel.getProperty("Size").endsWith("%")) {
				applyPercentSize(panel.getProperty("Size"));
			}
			if (model.getApp().isPro()) {
				if (label.getPaint() != null) {
					updateTextPaint();
				}
				if (label.getBackgroundPaint() != null) {
					// The background gradient spans the whole label, unlike the text gradient,
					// which is fitted to the text.
					Paint paint = ColorUtils.stringToGradient(label.getSize(), panel.getProperty("Background"));
					label.setBackgroundPaint(paint);
				}
			}
		}, 200);
	}
	
	/**
	 * Returns the component displaying the time.
	 *
	 * @return the time label component.
	 */
	public final JComponent getComponent() {
		return label;
	}
	
	/**
	 * Set the time to display using the specified formatter.
	 * @param time the time to display
	 */
	public final void setTime(Temporal time) {
		// Stored before the null check so the dialog also sees a cleared time.
		this.time = time;
		if (time == null) {
			label.setText(" --:--");
			return;
		}
		// A watch face takes priority over text; the cast means only LocalDateTime values can be
		// drawn, and a null image keeps the previous icon.
		if (watchFace != null) {
			// Draw the watch
			label.setText("");
			BufferedImage watchImage = watchFace.createImage((LocalDateTime) time);
			if (watchImage != null) {
				label.setIcon(new ImageIcon(watchImage));
			}
			return;
		}
		String timeStr;
		if (formatter == null) {
			// A null formatter means a duration format is active.
			timeStr = durationFormatter.format(TimeFormats.toMillisSinceEpoch(time), true);
		} else {
			timeStr = formatter.format(time);
		}
		if ("Crystal".equals(panel.getProperty("Font"))) {
			timeStr = timeStr.toUpperCase();
		}
		// True when the label had no text before this call, which includes right after a watch
		// face cleared it.
		boolean firstTextSet = label.getText() == null || label.getText().isEmpty();
		label.setText(timeStr);
		// Percent size and the text gradient both depend on the rendered text, so they are
		// computed after the text is set, on a later event-queue turn.
		if (firstTextSet) {
			SwingUtilities.invokeLater(() -> {
				// Percent size depends on the text, so apply it once the first text is set
				if (panel.getProperty("Size").endsWith("%")) {
					applyPercentSize(panel.getProperty("Size"));
				}
				updateTextPaint();
			});
		}
	}
	
	/**
	 * An empty property keeps the current label state, except three: an empty Format falls back to
	 * the medium localized time, and in pro mode an empty BackgroundImage or WatchFile clears it.
	 */
	private void applyProperties() {
		boolean pro = model.getApp().isPro();
		Font font = null;
		String fontName = panel.getProperty("Font");
		// A bundled name is reloaded only when the label's current font has a different name, so
		// repeated applies avoid reading the resource again.
		if (!fontName.isEmpty() && !fontNames.contains(fontName)) {
			// If system font
			font = Font.decode(fontName);
		} else if (!label.getFont().getName().equals(fontName)) {
			// If predefined font
			font = loadFont(fontName);
		}
		// A null font from a failed load leaves the current font in place.
		if (font != null) {
			label.setFont(font);
		}
		Dimension size = label.getSize();
		// An unlaid-out label is 0x0, so gradients are first built for 100x100; the resize handler
		// rebuilds them at the real size.
		if (size.equals(new Dimension(0, 0))) {
			// Set dummy size to be able to create gradient before the size is set
			size = new Dimension(100, 100);
		}
		// Pro mode reads colors as gradient strings; otherwise getColor resolves a 7-character
		// string for Color.decode.
		if (!panel.getProperty("Foreground").isEmpty()) {
			if (pro) {
				Paint paint = ColorUtils.stringToGradient(size, panel.getProperty("Foreground"));
				label.setPaint(paint);
			} else {
				Color color = getColor("Foreground");
				label.setForeground(color);
			}
		}
		if (!panel.getProperty("Background").isEmpty()) {
			if (pro) {
				Paint paint = ColorUtils.stringToGradient(size, panel.getProperty("Background"));
				label.setBackgroundPaint(paint);
			} else {
				Color color = getColor("Background");
				label.setBackground(color);
			}
		}
		if (pro) {
			// Load failures are logged and leave the previous icon.
			if (panel.getProperty("BackgroundImage").isEmpty()) {
				label.setIcon(null);
			} else {
				try {
					String imagePath = panel.getProperty("BackgroundImage");
					BufferedImage image = imageCache.get(imagePath);
					if (image == null) {
						image = ImageIO.read(new File(imagePath));
						imageCache.put(imagePath, image);
					}
					label.setIcon(new ImageIcon(image));
				} catch (Exception e) {
					LogManager.logError(e);
				}
			}
			// An IllegalArgumentException from a watch file is shown to the user, and other errors
			// are only logged; a loaded face replaces the text at once with the current time.
			if (panel.getProperty("WatchFile").isEmpty()) {
				watchFace = null;
			} else {
				try {
					watchFace = new WatchImageMaker(panel.getProperty("WatchFile"));
					// Show the watch right away with the current time
					BufferedImage watchImage = watchFace.createImage(LocalDateTime.now());
					label.setText("");
					label.setIcon(new ImageIcon(watchImage));
				} catch (IllegalArgumentException e) {
					// Something wrong in the watch file
					LogManager.showError(model, e);
				} catch (Exception e) {
					LogManager.logError(e);
				}
			}
		}
		if (!panel.getProperty("Format").isEmpty()) {
			String timeFormat = panel.getProperty("Format");
			// Clearing formatter is what makes setTime use durationFormatter.
			if (timeFormat.startsWith("R") || timeFormat.startsWith("r")) {
				durationFormatter = SmartDurationFormatter.getFormatter(timeFormat);
				formatter = null;
			} else {
				formatter = TimeFormats.getFormatter(timeFormat);
			}
		} else {
			formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM);
		}
		if (formatter != null && !panel.getProperty("TimeZone").isEmpty()) {
			// The zone is attached to the formatter, which a duration format has not; ZoneId.of
			// throws for an unknown id.
			ZoneId zone = ZoneId.of(panel.getProperty("TimeZone"));
			formatter = formatter.withZone(zone);
		}
		// Size is applied last so it acts on the font chosen above; a bundled font arrives at 30
		// points.
		if (!panel.getProperty("Size").isEmpty()) {
			applySize(panel.getProperty("Size"));
		}
	}
	
	/**
	 * A pixel value is parsed as a float, so "24" derives a 24-point font. A percent value is
	 * deferred to the event queue so that it is computed once the format and text are in place.
	 */
	private void applySize(String size) {
		if (size.endsWith("%")) {
			// Wait that time format is correctly parsed to update percent size properly
			SwingUtilities.invokeLater(() -> applyPercentSize(size));
			return;
		}
		float fontSize = Float.parseFloat(size);
		Font font = label.getFont();
		font = font.deriveFont(fontSize);
		label.setFont(font);
	}
	
	/**
	 * Expects a % suffix: "80%" becomes 80, and FontUtils.getFontSize turns it into a point size
	 * for this label.
	 */
	private void applyPercentSize(String size) {
		int percent = Integer.parseInt(size.substring(0, size.length() - 1));
		float fontSize = FontUtils.getFontSize(label, percent);
		Font font = label.getFont();
		font = font.deriveFont(fontSize);
		label.setFont(font);
	}
	
	/**
	 * The foreground gradient is built over the text's own dimension, then shifted to where the
	 * centered text sits. For example, a 200x100 label with 120x40 text gives an offset of (40,
	 * 30), using integer division.
	 */
	private void updateTextPaint() {
		Dimension bounds = label.getSize();
		Dimension txtBounds = label.getTextDimension();
		Paint paint = ColorUtils.stringToGradient(txtBounds, panel.getProperty("Foreground"));
		paint = ColorUtils.translateGradient(paint, bounds.width / 2 - txtBounds.width / 2, bounds.height / 2 - txtBounds.height / 2);
		label.setPaint(paint);
	}
	
	/**
	 * JColorChooser returns null on cancel, which keeps the previous color.
	 */
	private static JButton createColorButton(Color initialColor) {
		JButton button = new JButton("Choose...");
		button.setBackground(initialColor);
		button.setForeground(initialColor);
		button.addActionListener(e -> {
			Color color = JColorChooser.showDialog(button, "Choose color", button.getBackground(), true);
			if (color != null) {
				button.setBackground(color);
				button.setForeground(color);
			}
		});
		return button;
	}

	/**
	 * The relative resource name resolves inside this class's package. The font is derived to 30
	 * points, and any failure is logged and yields null.
	 */
	private Font loadFont(String fontName) {
		try (InputStream is = getClass().getResourceAsStream("resources/" + fontName + ".ttf")) {
			Font loadedFont = Font.createFont(Font.TRUETYPE_FONT, is);
			return loadedFont.deriveFont(30.0f);
		} catch (Exception e) {
			LogManager.logError(e);
			return null;
		}
	}
	
	/**
	 * Falls back, while the value is not 7 characters long, through the panel property, the
	 * resource "<panelName>.<colorName>", the model param, then the resource colorName.
	 * Color.decode throws if the final value cannot be decoded.
	 */
	private Color getColor(String colorName) {
		String colorKey = panel.getProperty(colorName);
		if (colorKey.length() != 7) {
			colorKey = model.getRscString(panel.getName() + "." + colorName);
		}
		if (colorKey.length() != 7) {
			colorKey = model.getParam(colorName);
		}
		if (colorKey.length() != 7) {
			colorKey = model.getRscString(colorName);
		}
		return Color.decode(colorKey);
	}
}
