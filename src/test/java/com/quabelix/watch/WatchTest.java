/*
 * Starts Watch with different arguments and checks how it lays out panels, which settings it
 * stores and reads back, and what exit does. One panel fills the content pane directly, several go
 * into tabs, and a MiG argument gives the content pane a MigLayout. Settings are read through the
 * model and, after saving, from Watch.properties in the .quabelix folder of the temporary home.
 */
package com.quabelix.watch;

import static com.quabelix.watch.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.junit.Test;

/** Start and layout, settings, exit; and the rules they rest on. */
public class WatchTest extends TestSupport {

	@Test
	public void singlePanelIsShownAloneWithItsTitleAndTheMenuHasFileExit() throws Exception {
		watch = start("Panels=Clock[Title=Now]");
		JFrame frame = frame();
		// With a single panel, the panel is the content pane's first child, and its Title property
		// becomes the title of a TitledBorder.
		JComponent panel = (JComponent) frame.getContentPane().getComponent(0);
		assertEquals("Now", ((TitledBorder) panel.getBorder()).getTitle());
		JMenuBar menuBar = frame.getJMenuBar();
		assertEquals("File", menuBar.getMenu(0).getText());
		assertEquals("Exit", menuBar.getMenu(0).getItem(0).getText());
		exit(watch);

		// HideBorders=true leaves the panel with no border.
		watch = start("Panels=Clock", "HideBorders=true");
		assertNull(((JComponent) frame().getContentPane().getComponent(0)).getBorder());
	}

	@Test
	public void tabsApplySelectedTabAndStoreEachChange() throws Exception {
		// SelectedTab is a zero-based index, so 2 selects the third tab.
		watch = start("Panels=Clock;Calendar;Stopwatch[Title=Laps]", "SelectedTab=2");
		JTabbedPane tabs = find(frame().getContentPane(), JTabbedPane.class).get(0);
		assertEquals(3, tabs.getTabCount());
		assertEquals("Laps", tabs.getTitleAt(2));
		assertEquals(2, tabs.getSelectedIndex());
		onEdt(() -> tabs.setSelectedIndex(1));
		// Selecting a tab stores its index in the model at once.
		assertEquals("1", watch.getModel().getParam("SelectedTab"));
	}

	@Test
	public void migLayoutPlacesPanelsWithDotsTurnedIntoCommas() throws Exception {
		// Inside the brackets commas separate properties, so a panel's MiG constraint is written
		// with dots and read back with commas.
		watch = start("MiG=wrap 2, fill", "Panels=Clock[PanelMiG=span 2. growx];Stopwatch[HideBorder=true]");
		Container content = frame().getContentPane();
		MigLayout layout = (MigLayout) content.getLayout();
		JComponent clock = (JComponent) content.getComponent(0);
		assertEquals("span 2, growx", layout.getComponentConstraints(clock));
		assertEquals("Clock", ((TitledBorder) clock.getBorder()).getTitle());
		// HideBorder=true removes the border of that panel only; the clock keeps its titled
		// border.
		assertNull(((JComponent) content.getComponent(1)).getBorder());
	}

	@Test
	public void badEntriesAreLoggedAndSkipped() throws Exception {
		// Foo is an unknown panel, Timer[Beep] has a property without a value, and Clock[Title=A
		// has no closing bracket, so only Stopwatch is built; SelectedTab=3 is past the single
		// tab, so the first one is selected.
		watch = start("Panels=Foo;Timer[Beep];Clock[Title=A;Stopwatch", "SelectedTab=3");
		JTabbedPane tabs = find(frame().getContentPane(), JTabbedPane.class).get(0);
		assertEquals(1, tabs.getTabCount());
		assertEquals("Stopwatch", tabs.getTitleAt(0));
		assertEquals(0, tabs.getSelectedIndex());
		assertTrue(logged("Failed to create Foo"));
		assertTrue(logged("Failed to create Timer"));
		assertTrue(logged("Failed to create Clock"));
	}

	@Test
	public void withoutPanelsTheResourceListIsShown() throws Exception {
		watch = start();
		JTabbedPane tabs = find(frame().getContentPane(), JTabbedPane.class).get(0);
		// With no Panels argument, the list from the resources is used, one tab per ';'-separated
		// entry.
		assertEquals(watch.getModel().getRscString("Panels").split(";").length, tabs.getTabCount());
	}

	@Test
	public void settingsAreSavedAndReadBackAtTheNextStart() throws Exception {
		watch = start("Panels=Clock;Timer", "SelectedTab=1");
		Clock clock = panel(watch, Clock.class);
		// setProperty writes the model, and saveSettings then writes Watch.properties.
		onEdt(() -> clock.setProperty("Size", "40"));
		watch.getModel().saveSettings();
		assertTrue(Files.readString(settingsFile().toPath()).contains("Clock.Size=40"));
		exit(watch);

		// No arguments this time: the panel list, the size and the selected tab all come from the
		// saved file.
		watch = start();
		assertEquals("Clock;Timer", watch.getModel().getParam("Panels"));
		assertEquals("40", panel(watch, Clock.class).getProperty("Size"));
		assertEquals(1, find(frame().getContentPane(), JTabbedPane.class).get(0).getSelectedIndex());
	}

	@Test
	public void getPropertyLooksUpInItsOrder() throws Exception {
		watch = start("Panels=Clock", "Clock.Name=Wall", "Format=HH");
		Clock clock = panel(watch, Clock.class);
		assertEquals("Wall", clock.getName());
		// resource Name.key is empty for Wall, so param Clock.key wins over resource and param key
		assertEquals("HH", clock.getProperty("Format"));
		watch.getModel().setParam("Clock.Format", "mm");
		assertEquals("mm", clock.getProperty("Format"));
		// setProperty writes under the panel's name, Wall.Format, which then wins; setting null
		// removes it, so Clock.Format is found again.
		clock.setProperty("Format", "ss");
		assertEquals("ss", watch.getModel().getParam("Wall.Format"));
		assertEquals("ss", clock.getProperty("Format"));
		clock.setProperty("Format", null);
		assertEquals("mm", clock.getProperty("Format"));
		// Name is local: it changes without reaching the model
		clock.setProperty("Name", "Desk");
		assertEquals("Desk", clock.getName());
		assertEquals("", watch.getModel().getParam("Wall.Name"));
		// resource Clock.key comes before param key for a panel named Clock
		watch.getModel().setParam("Clock.Name", null);
		watch.getModel().setParam("Clock.Format", null);
		// A new Clock is named Clock again, so its Format comes from the resource value Time
		// rather than from the Format=HH argument.
		assertEquals("Time", new Clock(watch.getModel()).getProperty("Format"));
	}

	@Test
	public void exitClosesEveryPanelAndSavesSettings() throws Exception {
		watch = start("Panels=Stopwatch;Timer[AutoStart=true, TimeValue=9, TimeUnit=mn]");
		Timer timer = panel(watch, Timer.class);
		click(panel(watch, Stopwatch.class).getPanel(), "Start");
		Stopwatch stopwatch = panel(watch, Stopwatch.class);
		assertTrue(timer.displayTimer.isRunning());
		assertTrue(stopwatch.displayTimer.isRunning());
		JFrame frame = frame();
		exit(watch);
		// Cleared so exitAfter does not exit again.
		watch = null;
		// Exit stops the display timer of each panel, disposes the frame and writes the settings
		// file.
		assertFalse(timer.displayTimer.isRunning());
		assertFalse(stopwatch.displayTimer.isRunning());
		assertFalse(frame.isDisplayable());
		assertTrue(Files.readString(settingsFile().toPath()).contains("Timer.TimeValue=9"));
	}

	private static File settingsFile() {
		// The settings file that Watch writes under the temporary home.
		return new File(new File(HOME, ".quabelix"), "Watch.properties");
	}
}
