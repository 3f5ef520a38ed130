/*
 * Tests the _3_Clue sketch inside the test JVM. A helper thread answers its Swing password dialog,
 * and the tests then post mouse and key events and read pixels back with get. Every in-process
 * test calls start first, which opens the sketch, enters the password, waits for frames and stops
 * the draw loop. The wrong or cancelled password case needs a child JVM, since the program must
 * exit with status 1, so main is that child's entry point and the parent searches its output for
 * ERROR.
 */
package clues;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class ClueTest {
	/**
	 * answer and start poll with no limit of their own, so this rule is what stops a hung test.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(90);

	@Test
	public void theRightPasswordInAnyCaseOpensThePuzzle() throws Exception {
		_3_Clue s = start();
		assertEquals(1000, s.width);
		assertEquals(800, s.height);
		assertEquals(11, s.words.length);
	}

	@Test
	public void aWrongOrCancelledPasswordShowsErrorAndExitsWith1() throws Exception {
		// The first array passes a wrong password as args[0]; the empty one makes main press
		// Cancel.
		for (String[] password : new String[][] {{"dappe"}, {}}) {
			List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
					"-cp", System.getProperty("java.class.path"), ClueTest.class.getName()));
			command.addAll(List.of(password));
			// Merging stderr into stdout lets one read find ERROR whichever stream the child used.
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			try {
				assertTrue("the program did not exit", p.waitFor(60, TimeUnit.SECONDS));
				assertEquals(1, p.exitValue());
				assertTrue(new String(p.getInputStream().readAllBytes()).contains("ERROR"));
			} finally {
				// Kills the child even after a failed assertion.
				p.destroyForcibly();
			}
		}
	}

	/** Runs the program in a child JVM, answering the password dialog with args[0] (Cancel with none), then the next dialog with OK. */
	public static void main(String[] args) throws Exception {
		// answer polls for the dialog that _3_Clue.main opens, so it has to run beside main rather
		// than after it.
		new Thread(() -> {
			try {
				answer(args.length > 0 ? args[0] : null);
				answer("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		_3_Clue.main(args);
	}

	@Test
	public void eachRowsBoxesStandAroundTheGreenColumnAboveTheClues() throws Exception {
		_3_Clue s = start();
		for (int i = 0; i < _3_Clue.NUM_CLUES; i++) {
			_3_Clue.QA qa = s.clues[i];
			// The boxes start left of x = 600 so the key letter lands on that column; e.g.
			// targetLetterIndex 6 gives x = 350.
			int x = 600 - 50 * (qa.targetLetterIndex - 1), y = 10 + 50 * i;
			// A white box per letter and none beside them; the empty row 6 leaves the column dark.
			for (int k = -1; k <= qa.answer.length(); k++) {
				// k = -1 and k = length probe the cells just outside the word, which must stay
				// black.
				boolean box = k >= 0 && k < qa.answer.length();
				// A 10 by 10 patch inside a white box makes all 100 pixels bright.
				assertEquals("row " + (i + 1) + " box " + k, box ? 100 : 0, bright(s, x + 50 * k + 20, y + 30, 10, 10));
			}
			if (qa.answer.length() > 0) {
				assertTrue("row number " + (i + 1), bright(s, x + 3, y + 5, 20, 17) < 20 * 17);
			}
			assertEquals(0xFF00FF00, s.get(600, y + 25));
			assertTrue("clue " + (i + 1), bright(s, 50, 485 + 25 * i, 250, 15) > 0);
		}
	}

	@Test
	public void aClickStrictlyInsideARowSelectsItAndAnyOtherClickClearsIt() throws Exception {
		_3_Clue s = start();
		click(s, 351, 111); // row 3, "method" with key letter 6: boxes from x = 350, y = 110
		assertSame(s.words[2], s.selectedWord);
		// Row 3 spans x 350 to 650 and y 110 to 160, so its edge does not count while 649, 159
		// does.
		click(s, 350, 135); // on its left edge
		assertNull(s.selectedWord);
		click(s, 649, 159);
		assertSame(s.words[2], s.selectedWord);
		click(s, 625, 285); // row 6 has no boxes
		assertNull(s.selectedWord);
	}

	@Test
	public void lettersFillTheChosenRowUpToItsLengthAndBackspaceRemovesTheLast() throws Exception {
		_3_Clue s = start();
		type(s, 'a');
		for (_3_Clue.Word w : s.words) {
			assertEquals("", w.wordTyped);
		}
		click(s, 525, 35); // row 1, "source"
		// The digit is skipped, case is kept, and x is dropped because all six letters are filled.
		type(s, 's', 'O', '1', 'u', 'r', 'c', 'e', 'x');
		assertEquals("sOurce", s.words[0].wordTyped);
		type(s, PConstants.BACKSPACE);
		assertEquals("sOurc", s.words[0].wordTyped);
		// With the loop stopped, only redraw and a new frameCount guarantee fresh pixels.
		int frame = s.frameCount;
		s.redraw();
		while (s.frameCount == frame) {
			Thread.sleep(10);
		}
		assertTrue("the O in box 2", bright(s, 555, 15, 40, 40) < 40 * 40);
		click(s, 625, 235); // row 5, still empty
		type(s, PConstants.BACKSPACE);
		assertEquals("", s.words[4].wordTyped);
	}

	@Test
	public void elevenWellFormedLinesOfQtxtReplaceTheCluesAndAnyOtherFileKeepsThem() throws Exception {
		Path q = Path.of("Q.txt");
		List<String> lines = new ArrayList<>();
		for (int i = 1; i <= 11; i++) {
			// Line i reads Qi, then the first i letters, then i, so the key letter is always the
			// last one.
			lines.add("Q" + i + "-" + "abcdefghijk".substring(0, i) + "-" + i);
		}
		Files.write(q, lines);
		try {
			_3_Clue s = start();
			for (int i = 0; i < 11; i++) {
				assertEquals("Q" + (i + 1), s.clues[i].question);
				assertEquals("abcdefghijk".substring(0, i + 1), s.words[i].word);
				// Row 1 starts at 600 and row 11 at 100.
				assertEquals(600 - 50 * i, s.words[i].x);
			}
			// This sketch is never started, so it keeps the built-in clues, and every rejected
			// file is checked against a copy of them.
			_3_Clue builtIn = new _3_Clue();
			_3_Clue.QA[] clues = builtIn.clues.clone();
			for (String bad : new String[] {"Q5-abc", "Q-5-abc-1"}) {
				lines.set(4, bad);
				Files.write(q, lines);
				assertFalse(builtIn.loadCustomQuestions("Q.txt"));
			}
			// A file with ten lines, and then no file at all, are rejected as well.
			Files.write(q, lines.subList(0, 10));
			assertFalse(builtIn.loadCustomQuestions("Q.txt"));
			Files.delete(q);
			assertFalse(builtIn.loadCustomQuestions("Q.txt"));
			assertArrayEquals(clues, builtIn.clues);
		} finally {
			Files.deleteIfExists(q);
		}
	}

	/** Starts the sketch as main does, answers the password, then stops its loop so that events and pixels are handled in turn. */
	static _3_Clue start() throws Exception {
		_3_Clue s = new _3_Clue();
		PApplet.runSketch(new String[] {"_3_Clue"}, s);
		answer("DaPpEr");
		// Three frames let setup and the first draws finish, and the sleep lets any frame in
		// progress end.
		while (s.frameCount < 3) {
			Thread.sleep(10);
		}
		s.noLoop();
		Thread.sleep(200);
		return s;
	}

	/** Fills the showing dialog's text field, if any, and clicks OK, or Cancel for null. */
	static void answer(String text) throws Exception {
		JDialog dialog = null;
		// If several dialogs are showing, the last one listed wins.
		while (dialog == null) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
		}
		System.out.println(find(dialog, JOptionPane.class).get(0).getMessage());
		JDialog shown = dialog;
		// Swing components are touched only on the event thread; invokeAndWait blocks until the
		// click is done.
		SwingUtilities.invokeAndWait(() -> {
			for (JTextField field : find(shown, JTextField.class)) {
				field.setText(text);
			}
			for (JButton button : find(shown, JButton.class)) {
				// A dialog with no text field, such as a message, is just confirmed.
				if (button.getText().equals(text == null ? "Cancel" : "OK")) {
					button.doClick();
				}
			}
		});
	}

	/**
	 * Searches depth first, so fields and buttons nested in option-pane panels are found.
	 */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(type.cast(k));
			}
			if (k instanceof Container) {
				found.addAll(find((Container) k, type));
			}
		}
		return found;
	}

	static void click(_3_Clue s, int x, int y) {
		s.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PConstants.LEFT, 1));
	}

	static void type(_3_Clue s, char... keys) {
		for (char key : keys) {
			// Both key and keyCode carry the char, so BACKSPACE arrives as itself.
			s.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, key));
		}
	}

	/** Counts the pixels of the area whose blue part is bright: white boxes and text, not black or green. */
	static int bright(_3_Clue s, int x, int y, int w, int h) {
		int n = 0;
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				// Only the blue byte is read: white gives 255, while black and the green
				// 0xFF00FF00 give 0.
				n += (s.get(i, j) & 0xFF) > 127 ? 1 : 0;
			}
		}
		return n;
	}
}
