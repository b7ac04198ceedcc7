/*
 * Shared harness that starts a real Watch and reaches into its private state. A static block
 * points user.home at a temporary folder and collects messages logged under com.quabelix into LOG,
 * so settings files and log output stay inside the test run. Each test clears the settings folder
 * and the log before it runs, and exits whatever Watch is left in the watch field after it. Swing
 * work goes through onEdt, which runs a task on the event thread and hands back its result or
 * exception; waitFor and waitForText build on it to poll the UI until a condition holds.
 */
package com.quabelix.watch;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;

import com.quabelix.ui.components.GradientLabel;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts Watch as main does, with user.home in a temporary folder, finds its parts, and for each
 * test clears the settings before and exits the started Watch after.
 */
abstract class TestSupport {

	/**
	 * Upper bound in milliseconds for each wait on the UI.
	 */
	static final long TIMEOUT = 15000;

	/**
	 * Temporary folder used as user.home; settings are kept in its .quabelix subfolder.
	 */
	static final File HOME;
	/**
	 * Message of every log record under com.quabelix, guarded by synchronizing on the list itself
	 * since records can be published from any thread.
	 */
	static final List<String> LOG = new ArrayList<>();
	/** Held here, so the logger that keeps the handler is not collected. */
	private static final Logger LOGGER = Logger.getLogger("com.quabelix");

	static {
		try {
			HOME = Files.createTempDirectory("watch-home").toFile();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		// Set before any Watch is created, so each start reads and writes its settings inside the
		// temporary folder.
		System.setProperty("user.home", HOME.getPath());
		// Only the unformatted message is kept, so logged matches against the raw text of a
		// record.
		LOGGER.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				synchronized (LOG) {
					LOG.add(record.getMessage());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	protected Watch watch;

	@Before
	public void clearSettingsBefore() throws Exception {
		clearSettings();
	}

	@After
	public void exitAfter() throws Exception {
		// A test that exits its Watch and starts no other sets the field to null, so it is not
		// exited twice.
		if (watch != null) {
			exit(watch);
		}
	}

	/** Removes the saved settings, so each test starts as a first run. */
	static void clearSettings() throws IOException {
		File dir = new File(HOME, ".quabelix");
		if (dir.exists()) {
			try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
				// Files.walk yields a folder before its contents, so reverse order deletes files
				// before the folders holding them.
				files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
		synchronized (LOG) {
			LOG.clear();
		}
	}

	static Watch start(String... args) {
		// Properties are defined from the arguments before the Watch is built; init then gets the
		// same arguments before the window is shown.
		Watch.defineStartUpProperties(Watch.class, args);
		Watch watch = new Watch();
		watch.init(args);
		watch.showInterface();
		return watch;
	}

	static void exit(Watch watch) throws Exception {
		onEdt(watch::exit);
	}

	static JFrame frame() {
		// Returns the first showing JFrame titled Watch, so dialogs and other windows are skipped.
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && frame instanceof JFrame && "Watch".equals(frame.getTitle())) {
				return (JFrame) frame;
			}
		}
		throw new AssertionError("No Watch window");
	}

	/** The time panel of this type that Watch created. */
	@SuppressWarnings("unchecked")
	static <T> T panel(Watch watch, Class<T> type) throws Exception {
		// Reads the private panels list of the Watch and returns the first entry of the requested
		// type.
		for (Object panel : (List<Object>) field(watch, "panels")) {
			if (type.isInstance(panel)) {
				return (T) panel;
			}
		}
		throw new AssertionError("No " + type.getSimpleName());
	}

	static Object field(Object owner, String name) throws Exception {
		return fieldOf(owner, name).get(owner);
	}

	static void setField(Object owner, String name, Object value) throws Exception {
		fieldOf(owner, name).set(owner, value);
	}

	private static Field fieldOf(Object owner, String name) throws NoSuchFieldException {
		// Searches from the runtime class up through its superclasses, so a field declared in a
		// base class is found too; setAccessible opens private fields.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static <T extends Component> List<T> find(Container root, Class<T> type) {
		// Depth-first in component order, a parent before its children, so the indexes used by
		// text and waitForText follow the layout tree.
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton button : find(root, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("No button " + text);
	}

	static void click(Container root, String text) throws Exception {
		onEdt(() -> button(root, text).doClick());
	}

	static void mouseClick(Component component, int count) {
		// Dispatches a left-button MOUSE_CLICKED at (1, 1) straight to the component's listeners;
		// a count of 2 reads as a double click. Call it on the event thread.
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				1, 1, count, false, MouseEvent.BUTTON1));
	}

	interface EdtTask {
		void run() throws Exception;
	}

	static void onEdt(EdtTask task) throws Exception {
		onEdt(() -> {
			task.run();
			return null;
		});
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		// On the event thread the task runs directly, since invokeAndWait cannot be called from
		// that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			return task.call();
		}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		// Exceptions are caught inside and rethrown on the calling thread; an Error such as a
		// failed assertion reaches the caller wrapped by invokeAndWait in an
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Polls the condition on the event thread until it holds, failing after the timeout. */
	static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) throws Exception {
		// The condition is tested before the deadline, so one that already holds returns at once;
		// otherwise it is retried every 20 ms.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!onEdt(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static boolean logged(String text) {
		synchronized (LOG) {
			return LOG.stream().anyMatch(message -> message != null && message.contains(text));
		}
	}

	static String text(TimePanel panel, int index) throws Exception {
		// index counts GradientLabel components in find order; 0 is the first time label of the
		// panel.
		return onEdt(() -> find(panel.getPanel(), GradientLabel.class).get(index).getText());
	}

	/** Waits until the text of a time label of the panel passes the test; a parse error is a no. */
	static void waitForText(String what, TimePanel panel, int index, Predicate<String> test) throws Exception {
		waitFor(what, () -> {
			try {
				return test.test(find(panel.getPanel(), GradientLabel.class).get(index).getText());
			} catch (RuntimeException e) {
				return false;
			}
		}, TIMEOUT);
	}

	/** The showing dialog, other than the main window. */
	static Window dialog() {
		// Returns the first showing JDialog, or null when none is open, which is what the waits
		// for a closed dialog check.
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof javax.swing.JDialog) {
				return window;
			}
		}
		return null;
	}
}
