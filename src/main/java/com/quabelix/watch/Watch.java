/*
 * Builds the main window from a "Panels" description, a semicolon-separated list of time panels,
 * each written as Name or Name[key=value, ...]. createUserInterface() parses the list and creates
 * each panel through createTimePanel(), which records it in panels. The panels are then laid out
 * as a single bordered panel, as tabs, or in a MigLayout when the "MiG" parameter is set. exit()
 * closes every recorded panel before the application exits.
 */
package com.quabelix.watch;

import com.quabelix.io.LogManager;
import com.quabelix.ui.Application;
import com.quabelix.util.CollectionUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Watch application.
 */
public final class Watch extends Application {

	/**
	 * Holds every panel created successfully, so exit() can close each one.
	 */
	private List<TimePanel> panels = new ArrayList<>();

	public Watch() {
		isPro = true;
	}

	protected final JPanel createUserInterface() {
		JPanel content = new JPanel(new BorderLayout());
		String panelsDescription = getModel().getParam("Panels");
		// An empty parameter falls back to the resource string of the same name.
		if (panelsDescription.isEmpty()) {
			panelsDescription = getModel().getRscString("Panels");
		}
		String[] description = panelsDescription.split(";");
		// A description without any ';' is shown alone; if that one panel fails, the content stays
		// empty.
		if (description.length == 1) {
			TimePanel timePanel = createTimePanel(description[0].trim());
			if (timePanel == null) {
				return content;
			}
			JPanel panel = timePanel.getPanel();
			if (!getModel().getBoolParam("HideBorders") && !"true".equals(timePanel.getProperty("HideBorder"))) {
				String title = timePanel.getProperty("Title");
				if (title.isEmpty()) {
					title = timePanel.getName();
				}
				panel.setBorder(new TitledBorder(title));
			}
			content.add(panel, "Center");
		} else {
			if (getModel().getParam("MiG").isEmpty()) {
				JTabbedPane tabbedPane = new JTabbedPane();
				for (String def : description) {
					TimePanel pan = createTimePanel(def.trim());
					if (pan == null) {
						continue;
					}
					JPanel panel = pan.getPanel();
					String title = pan.getProperty("Title");
					if (title.isEmpty()) {
						title = pan.getName();
					}
					tabbedPane.addTab(title, panel);
				}
				// Set the selected tab
				int selectedTab = getModel().getIntParam("SelectedTab", 0);
				// The stored tab index is applied only when it is below the tab count, since
				// failed panels produce fewer tabs than entries.
				if (selectedTab < tabbedPane.getTabCount()) {
					tabbedPane.setSelectedIndex(selectedTab);
				}
				// Each tab change is written back to SelectedTab, so the choice can be restored
				// from that parameter.
				tabbedPane.addChangeListener(e -> getModel().setParam("SelectedTab", "" + tabbedPane.getSelectedIndex()));
				content.add(tabbedPane, "Center");
			} else {
				content.setLayout(new MigLayout(getModel().getParam("MiG")));
				for (String def : description) {
					TimePanel pan = createTimePanel(def.trim());
					if (pan == null) {
						continue;
					}
					JPanel panel = pan.getPanel();
					if (!getModel().getBoolParam("HideBorders") && !"true".equals(pan.getProperty("HideBorder"))) {
						String title = pan.getProperty("Title");
						if (title.isEmpty()) {
							title = pan.getName();
						}
						panel.setBorder(new TitledBorder(title));
					}
					String panelMiG = pan.getProperty("PanelMiG");
					if (panelMiG.isEmpty()) {
						content.add(panel);
					} else {
						// Commas separate the bracketed properties, so PanelMiG writes dots
						// instead: "span 2. growx" becomes "span 2, growx".
						content.add(panel, panelMiG.replace(".", ","));
					}
				}
			}
		}
		return content;
	}

	private TimePanel createTimePanel(String def) {
		String panel = def;
		// Without '[', indexOf gives -1, making index 0, so the whole definition is the name;
		// "Timer[Beep=true, Loop=true]" gives name "Timer" and properties "Beep=true, Loop=true".
		int index = def.indexOf("[") + 1;
		String properties = null;
		try {
		if (index > 0) {
			panel = def.substring(0, index - 1);
			properties = def.substring(index, def.indexOf("]"));
		}
			TimePanel timePanel = switch (panel) {
				case "Clock" -> new Clock(getModel());
				case "Calendar" -> new Calendar(getModel());
				case "Alarm" -> new Alarm(getModel());
				case "Stopwatch" -> new Stopwatch(getModel());
				case "Timer" -> new Timer(getModel());
				case "ServerClock" -> new ServerClock(getModel());
				case "TimeZone" -> new TimeZone(getModel());
				case "Countdown" -> new Countdown(getModel());
				case "Pomodoro" -> new Pomodoro(getModel());
				case "EscapeRoom" -> new EscapeRoom(getModel());
				case "TimeTracker" -> new TimeTracker(getModel());
				default -> throw new IllegalArgumentException("Invalid panel: " + panel);
			};
			// Properties are set right after construction, before the caller asks the panel for
			// its JPanel.
			if (properties != null) {
				if (properties.length() > 0) {
					for (String keyval : properties.split(",")) {
						keyval = keyval.trim();
						// An entry without '=' gives -1, and substring throws; that case, an
						// unknown name or a missing ']' is caught below, logged, and returns null
						// without adding to panels.
						int equalIndex = keyval.indexOf("=");
						timePanel.setProperty(keyval.substring(0, equalIndex), keyval.substring(equalIndex + 1));
					}
				}
			}
			panels.add(timePanel);
			return timePanel;
		} catch (Exception ex) {
			LogManager.logInfo("Failed to create " + panel);
			LogManager.logError(ex);
		}
		return null;
	}

	/**
	 * Return the application menu bar, or a minimal menu bar from the actions context if none is set.
	 *
	 * @return application menu bar
	 */
	public final JMenuBar getMenuBar() {
		if (menuBar != null) {
			return menuBar;
		}
		return getModel().getActionContext().createMinimalMenuBar();
	}

	@Override
	public final String[] getParameterNames() {
		String[] parentNames = super.getParameterNames();
		// With isPro set, as the constructor does, the layout parameters are added; otherwise an
		// applet gets only Panels and SelectedTab.
		if (isPro) {
			return CollectionUtils.addToArray(parentNames,
					new String[] {"Panels", "HideBorders", "SelectedTab", "MiG"});
		}
		if (isApplet()) {
			return CollectionUtils.addToArray(parentNames, new String[] {"Panels", "SelectedTab"});
		}
		return parentNames;
	}

	@Override
	public final boolean exit() {
		// Close time panels
		panels.forEach(TimePanel::close);
		return super.exit();
	}

	public static void main(String[] args) {
		// Start-up properties are defined before the instance exists, then init must run before
		// the interface is shown.
		defineStartUpProperties(Watch.class, args);
		Watch watch = new Watch();
		watch.init(args);
		watch.showInterface();
	}
}
