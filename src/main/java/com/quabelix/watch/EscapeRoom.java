/*
 * Runs an escape-room bomb game. A red countdown sits above four one-digit code fields and a Stop
 * bomb button, and a CardLayout swaps to a full-size message card for a set time. A one-second
 * timer updates the clock unless a message is showing; it shows BANG when time runs out and
 * flashes a random hint at 30 seconds past each minute while under ten minutes remain. checkCode
 * builds a number from the digits, grants extra time once for one code, rate-limits attempts and
 * removes time for wrong codes.
 */
package com.quabelix.watch;

import com.quabelix.model.Model;
import com.quabelix.util.NoObfuscationName;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@NoObfuscationName
public class EscapeRoom extends AbstractTimePanel {

	/**
	 * Five minutes in milliseconds: used both as the starting time and as the one-time extension.
	 */
	private static final long ESCAPE_TIME = 5 * 60 * 1000;
	private static final long ONE_HOUR = 3600 * 1000;
	private TimeLabel timeDisplay;
	private List<JTextField> codes = new ArrayList<>();
	private JButton jbStopBomb = new JButton("Stop bomb");

	private JPanel jpEscape = new JPanel(new CardLayout(0, 0));
	private JPanel jpCountdownAndCode;
	private JPanel jpMessage = new JPanel(new FlowLayout(FlowLayout.CENTER));
	private JLabel jlMessage = new JLabel();

	private boolean extraTimeUsed = false;
	/**
	 * Set when the object is constructed, so the countdown runs from construction rather than from
	 * when the panel is shown.
	 */
	private long endTime = System.currentTimeMillis() + ESCAPE_TIME;
	/**
	 * Starts at construction time, so any ordinary code checked within the first minute gets the
	 * wait message.
	 */
	private long lastAttempt = System.currentTimeMillis();
	/**
	 * True while the message card is shown; the clock timer skips updates during that time.
	 */
	private boolean showingMessage = false;
	/**
	 * The timer of the message shown, stopped when another message replaces it.
	 */
	private javax.swing.Timer messageTimer;

	private String[] wrongMessages = {
			"Fout!",
			"Helaas!",
			"Leuk geprobeerd!",
			"Nee, nee, nee"
	};
	private String[] hints = {
			"Fransen gebruiken keypad",
			"Een is binnen hand bereik",
			"meer tijd? CE !",
			"Almere is naast Utrecht"
	};

	public EscapeRoom(Model model) {
		super(model);
		displayTimer = new javax.swing.Timer(1000, ae -> {
			if (!showingMessage) {
				updateClock();
			}
		});
		displayTimer.start();
	}

	/**
	 * Opens a maximized frame titled Escape room that ignores the window close button; no panel is
	 * added to it here.
	 */
	public void startApp() {
		JFrame frame = new JFrame("Escape room");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Remaining milliseconds; the value is negative once endTime has passed.
	 */
	protected long getTime() {
		long time = System.currentTimeMillis();
		return endTime - time;
	}

	@Override
	public JPanel createPanel() {
		return createEscapePanel();
	}

	/**
	 * Card First holds the countdown and the code fields, and card Second holds the message;
	 * showMessage switches between them by these names.
	 */
	public JPanel createEscapePanel() {
		createCountdownAndCode();
		jpEscape.add(jpCountdownAndCode, "First");
		createMessagePanel();
		jpEscape.add(jpMessage, "Second");
		return jpEscape;
	}

	public JPanel createCountdownAndCode() {
		jpCountdownAndCode = new JPanel(new GridLayout(2, 1, 100, 100));
		// These go through setProperty, so with no local entry they are written to the model under
		// this panel's name.
		setProperty("Size", "128");
		setProperty("Foreground", "0xCC0000");
		timeDisplay = new TimeLabel(this, model);
		jpCountdownAndCode.add(timeDisplay.getComponent());

		// The four code fields and the button fill the five grid cells.
		JPanel jpCodePanel = new JPanel(new GridLayout(1, 5, 100, 100));
		for (int i = 0; i < 4; i++) {
			JTextField jtf = createCodeTextField();
			jpCodePanel.add(jtf);
			codes.add(jtf);
		}
		jbStopBomb.addActionListener(ae -> checkCode());
		jpCodePanel.add(jbStopBomb);
		jpCodePanel.setBorder(new EmptyBorder(0, 40, 40, 40));
		jpCountdownAndCode.add(jpCodePanel);
		return jpCountdownAndCode;
	}

	public JTextField createCodeTextField() {
		JTextField codeText = new JTextField();
		codeText.setBackground(Color.BLACK);
		codeText.setForeground(Color.GREEN);
		codeText.setFont(codeText.getFont().deriveFont(128f));
		codeText.setColumns(2);
		// Each field accepts at most one character; a longer insert is dropped entirely.
		codeText.setDocument(new LengthLimitedDocument(1));
		return codeText;
	}

	public JPanel createMessagePanel() {
		jlMessage.setFont(jlMessage.getFont().deriveFont(128f));
		jpMessage.add(jlMessage);
		return jpMessage;
	}

	/**
	 * Sets showingMessage and switches to the message card. After timeInMillis the timer clears
	 * the flag and switches back to card First, unless another message has replaced this one.
	 */
	public void showMessage(String message, Color textColor, int timeInMillis) {
		showingMessage = true;
		jlMessage.setForeground(textColor);
		jlMessage.setText(message);
		CardLayout cl = (CardLayout) jpEscape.getLayout();
		cl.show(jpEscape, "Second");

		if (messageTimer != null) {
			messageTimer.stop();
		}
		messageTimer = new javax.swing.Timer(timeInMillis, ae -> {
			showingMessage = false;
			cl.show(jpEscape, "First");
		});
		messageTimer.setInitialDelay(timeInMillis);
		messageTimer.setRepeats(false);
		messageTimer.start();
	}

	private void updateClock() {
		timeDisplay.setTime(TimeFormats.fromMillisSinceEpoch(getTime() - ONE_HOUR));
		long now = System.currentTimeMillis();
		// Once past the end, BANG is shown for a minute, and the clock does not update while it is
		// shown.
		if (now > endTime) {
			showMessage("BANG", Color.RED, 60000);
			return;
		}
		// Example: 570000 ms left gives minutesLeft 9 and secondsLeft 30, so a random hint is
		// shown for one second.
		long minutesLeft = (endTime - System.currentTimeMillis()) / 60000;
		long secondsLeft = ((endTime - System.currentTimeMillis()) / 1000) % 60;
		System.out.println(minutesLeft + ";" + secondsLeft);
		if (minutesLeft <= 9 && secondsLeft == 30) {
			showMessage(hints[new Random().nextInt(hints.length)], Color.BLUE, 1000);
		}
	}

	private void checkCode() {
		// Digits are weighted by position, e.g. fields 9, 8, 4 and 9 give 9000 + 800 + 40 + 9 =
		// 9849. An empty or non-numeric field ends the check silently.
		int code = 0;
		for (int i = 0; i < 4; i++) {
			JTextField jtf = codes.get(i);
			try {
				code += Integer.parseInt(jtf.getText()) * Math.pow(10, 3 - i);
			} catch (NumberFormatException e) {
				return;
			}
		}
		long minutesLeft = (endTime - System.currentTimeMillis()) / 60000;
		// Code 336 adds five minutes once, only when fewer than ten full minutes remain, and it
		// bypasses the rate limit.
		if (code == 336 && !extraTimeUsed && minutesLeft <= 9) {
			extraTimeUsed = true;
			endTime += ESCAPE_TIME;
			return;
		}
		// Any attempt within a minute of the last wrong code, or of construction, only shows a
		// wait message and costs no time.
		if (System.currentTimeMillis() - lastAttempt < 60000) {
			showMessage("Watch even!", Color.YELLOW, 5000);
			return;
		}
		if (code == 9849) {
			showMessage("Bravo!", Color.GREEN, 60000);
			return;
		}
		// A wrong code resets the wait and costs one minute per full ten minutes left, e.g. 25
		// minutes left costs 2 minutes; under ten minutes it costs nothing.
		lastAttempt = System.currentTimeMillis();
		long penalty = minutesLeft / 10; // minutes
		endTime -= penalty * 60 * 1000;
		showMessage(wrongMessages[new Random().nextInt(wrongMessages.length)], Color.RED, 2000);
	}

	/**
	 * A plain document that rejects any insert that would take its length past maxLength, so
	 * pasting a longer string inserts nothing.
	 */
	static final class LengthLimitedDocument extends PlainDocument {

		private final int maxLength;

		LengthLimitedDocument(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public final void insertString(final int offset, final String str, final AttributeSet attr)
				throws BadLocationException {
			if (str == null) {
				return;
			}

			if ((getLength() + str.length()) <= maxLength) {
				super.insertString(offset, str, attr);
			}
		}
	}

}
