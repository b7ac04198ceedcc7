/*
 * Shows a clock reading in one opaque, centered label whose font, colors, size and format come
 * from string properties held by the TimePanel passed in. The constructor runs applySettings once,
 * turning those properties into a font, colors, a size and either a date-time formatter or, for
 * formats starting with R or r, a duration formatter. setTime then renders each value with
 * whichever formatter is active. A double click opens a dialog that previews the choices, writes
 * them back as properties and reapplies them; percent sizes are recomputed on every resize of the
 * label.
 */
package com.quabelix.watch;

import com.quabelix.io.LogManager;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.util.SmartDurationFormatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.Temporal;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public final class ClockDisplay {
    private JLabel label;
    private DateTimeFormatter formatter;
    private SmartDurationFormatter durationFormatter;
    /**
     * Property store read by applySettings and the dialog, and written only when the dialog is
     * confirmed.
     */
    private TimePanel settings;
    private JFrame frame;
    /**
     * Last value given to setTime, null until the first call; the dialog previews formats with it.
     */
    private Temporal time;
    /**
     * Family names loaded from bundled TTF resources instead of system fonts; they are also
     * appended to the dialog's font list.
     */
    private static final List<String> builtInFonts = Arrays.asList("Crystal", "Crystal Watch", "Pro Display tfb", "DAV-Sets", "alarm clock");

    public ClockDisplay(TimePanel timePanel, JFrame parentFrame) {
        this.label = new JLabel();
        this.label.addMouseListener(new MouseAdapter() {
            @Override
             public final void mouseClicked(MouseEvent me) {
                // Single clicks are ignored; only a double click opens the dialog.
                if (me.getClickCount() == 2) {
                    showSettingsDialog();
                }
            }
        });

        // A JLabel is not opaque by default, so without this the Background property would never
        // be painted.
        this.label.setOpaque(true);
        this.label.setHorizontalAlignment(SwingConstants.CENTER);
        this.label.setHorizontalTextPosition(SwingConstants.CENTER);
        this.settings = timePanel;
        this.frame = parentFrame;
        // Runs last because it reads both settings and label.
        applySettings();
    }

    public final JComponent getComponent() {
        return label;
    }

    public final void setTime(Temporal t) {
        this.time = t;
        // Set label text
        if (t == null) {
            // The label's previous text is replaced by this placeholder until a non-null time
            // arrives.
            label.setText(" --:--");
        } else {
            // Duration mode converts the time to millis through TimeFormats.toMillisSinceEpoch, so t must
            // then be a LocalDateTime.
            String text = formatter == null
                ? durationFormatter.format(TimeFormats.toMillisSinceEpoch(t), true)
                : formatter.format(t);
            // Upper-casing applies only when the font property is exactly Crystal, not to the
            // other built-in fonts.
            if ("Crystal".equals(settings.getProperty("Font"))) {
                text = text.toUpperCase();
            }
            label.setText(text);
        }
    }

    public final void showSettingsDialog() {
        JPanel settingsPanel = new JPanel(new MigLayout());
        settingsPanel.add(new JLabel("Font Color:"));
        JButton fontColorButton = createColorButton(label.getForeground());
        settingsPanel.add(fontColorButton, "wrap");
        settingsPanel.add(new JLabel("Background Color:"));
        JButton backgroundColorButton = createColorButton(label.getBackground());
        settingsPanel.add(backgroundColorButton, "wrap");
        settingsPanel.add(new JLabel("Font:"));
        String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        JComboBox<String> fontCombo = new JComboBox<>(fonts);
        for (String ttfFont : builtInFonts) {
            fontCombo.addItem(ttfFont);
        }
        // In a non-editable JComboBox, a family missing from the list leaves the selection
        // unchanged.
        fontCombo.setSelectedItem(label.getFont().getFamily());
        settingsPanel.add(fontCombo, "wrap");
        settingsPanel.add(new JLabel("Font Size:"));
        String sizeStr = settings.getProperty("Size");
        boolean percent = sizeStr.endsWith("%");
        // Size holds digits with an optional trailing %, e.g. "75%" gives percent true and 75,
        // "24" gives false and 24.
        int size = Integer.parseInt(sizeStr.substring(0, sizeStr.length() - (percent ? 1 : 0)));
        // The spinner allows 2 to 500 in steps of 1; SpinnerNumberModel throws if the stored size
        // lies outside that range.
        JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(size, 2, 500, 1));
        settingsPanel.add(sizeSpinner, "split 2");
        JComboBox<String> sizeUnit = new JComboBox<>();
        sizeUnit.addItem("Pixels");
        sizeUnit.addItem("Percent");
        if (percent) {
            sizeUnit.setSelectedIndex(1);
        }
        settingsPanel.add(sizeUnit, "wrap");
        settingsPanel.add(new JLabel("Format:"));
        // TimeFormats is a comma-separated list of format keys; formats[i] shows key i rendered on
        // the current time, so combo indices map straight back to keys.
        String[] timeFormats = settings.getProperty("TimeFormats").split(",");
        String[] formats = new String[timeFormats.length];
        LocalDateTime now = LocalDateTime.now();
        int selectedIndex = 0;
        String currentFormat = settings.getProperty("Format");
        for (int i = 0; i < timeFormats.length; i++) {
            String format = timeFormats[i];
            if (format.startsWith("R") || format.startsWith("r")) {
                // Keys starting with R or r are previewed with a duration formatter on epoch
                // millis, the same split applySettings makes.
                formats[i] = SmartDurationFormatter.getFormatter(format).format(TimeFormats.toMillisSinceEpoch(time == null ? now : time), true);
            } else {
                formats[i] = TimeFormats.getFormatter(format).format(time == null ? now : time);
            }
            // If the current format is not in the list, the first entry stays selected.
            if (format.equals(currentFormat)) {
                selectedIndex = i;
            }
        }
        JComboBox<String> formatCombo = new JComboBox<>(formats);
        formatCombo.setSelectedIndex(selectedIndex);
        settingsPanel.add(formatCombo, "wrap");
        settingsPanel.putClientProperty("Window.Title", "Display settings");
        // Properties change only when the dialog is confirmed; cancelling leaves everything as it
        // was.
        if (WindowUtils.showOkCancelDialog(frame, settingsPanel)) {
            settings.setProperty("Foreground", ColorUtils.colorToString(fontColorButton.getForeground()));
            // The color is read from the foreground because createColorButton keeps a button's
            // foreground and background equal.
            settings.setProperty("Background", ColorUtils.colorToString(backgroundColorButton.getForeground()));
            settings.setProperty("Font", (String) fontCombo.getSelectedItem());
            int s = (Integer) sizeSpinner.getValue();
            if ("Pixels".equals(sizeUnit.getSelectedItem())) {
                // Pixel sizes are stored as bare numbers and percent sizes with a trailing %, the
                // form parsed above and by applySize.
                settings.setProperty("Size", "" + s);
            } else {
                settings.setProperty("Size", s + "%");
            }
            settings.setProperty("Format", timeFormats[formatCombo.getSelectedIndex()]);
            // Only the look and formatter change here; the label text keeps its old format until
            // setTime is called again.
            applySettings();
        }
    }

    private void applySettings() {
        Font font = null;
        String fontStr = settings.getProperty("Font");
        // A non-empty name that is not built in goes to Font.decode, which also accepts style and
        // size suffixes.
        if (!fontStr.isEmpty() && !builtInFonts.contains(fontStr)) {
            font = Font.decode(fontStr);
        } else if (!label.getFont().getFamily().equals(fontStr)) {
            try {
                // The path is relative to this class's package.
                InputStream input = getClass().getResourceAsStream("resources/" + fontStr + ".ttf");
                font = Font.createFont(Font.TRUETYPE_FONT, input);
                // Font.createFont returns a 1-point font, so a usable size is derived; a Size
                // property later overrides it.
                font = font.deriveFont(30f);
                input.close();
            } catch (Exception ex) {
                LogManager.logError(ex);
            }
        }
        if (font != null) {
            label.setFont(font);
        }
        // An empty color property leaves the label's current color; Color.decode parses the text
        // as an integer, e.g. hex with #.
        if (!settings.getProperty("Foreground").isEmpty()) {
            Color foreground = Color.decode(settings.getProperty("Foreground"));
            label.setForeground(foreground);
        }
        if (!settings.getProperty("Background").isEmpty()) {
            Color background = Color.decode(settings.getProperty("Background"));
            label.setBackground(background);
        }
        // Size is applied after the font because applySize derives from the label's current font.
        if (!settings.getProperty("Size").isEmpty()) {
            applySize(settings.getProperty("Size"));
        }
        if (!settings.getProperty("Format").isEmpty()) {
            String format = settings.getProperty("Format");
            if (format.startsWith("R") || format.startsWith("r")) {
                durationFormatter = SmartDurationFormatter.getFormatter(format);
                // Clearing formatter is what sends setTime down the duration path.
                formatter = null;
            } else {
                formatter = TimeFormats.getFormatter(format);
            }
        } else {
            // With no Format property, a localized medium-length time is shown.
            formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM);
        }
        // The time zone is attached only to a DateTimeFormatter; the duration path ignores
        // TimeZone.
        if (formatter != null && !settings.getProperty("TimeZone").isEmpty()) {
            ZoneId zoneId = ZoneId.of(settings.getProperty("TimeZone"));
            formatter = formatter.withZone(zoneId);
        }
    }

    private void applySize(String size) {
        ComponentListener[] listeners = label.getComponentListeners();
        // Removes the earlier resize listener so repeated calls do not stack them, but only when
        // exactly one listener is registered.
        if (listeners.length == 1) {
            label.removeComponentListener(listeners[0]);
        }
        if (size.endsWith("%")) {
            // The first percent sizing is deferred to the event queue; the listener then repeats
            // it on every resize.
            SwingUtilities.invokeLater(() -> applyPercentSize(size));
            label.addComponentListener(new ComponentAdapter() {
                @Override
                 public final void componentResized(ComponentEvent ce) {
                    applyPercentSize(size);
                }
            });
        } else {
            // E.g. "24" becomes a 24-point font derived from the current face.
            float newSize = Float.parseFloat(size);
            Font f = label.getFont();
            f = f.deriveFont(newSize);
            label.setFont(f);
        }
    }

    private void applyPercentSize(final String size) {
        // E.g. "75%" yields 75, which UIUtils.getFontSize turns into a point size for this label.
        int percent = Integer.parseInt(size.substring(0, size.length() - 1));
        float newSize = UIUtils.getFontSize(label, percent);
        Font labelFont = label.getFont();
        labelFont = labelFont.deriveFont(newSize);
        label.setFont(labelFont);
    }

    /**
     * Setting the text color equal to the background makes the button a color swatch, and the
     * chosen color can be read from either property.
     */
    private static JButton createColorButton(Color initialColor) {
        JButton colorButton = new JButton("Choose...");
        colorButton.setBackground(initialColor);
        colorButton.setForeground(initialColor);
        colorButton.addActionListener(event -> {
            // The last argument enables alpha selection; the dialog returns null on cancel, which
            // keeps the previous color.
            Color newColor = JColorChooser.showDialog(colorButton, "Choose color", colorButton.getBackground(), true);
            if (newColor != null) {
                colorButton.setBackground(newColor);
                colorButton.setForeground(newColor);
            }
        });
        return colorButton;
    }
}
