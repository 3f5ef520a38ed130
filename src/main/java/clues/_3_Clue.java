/*
 * Runs a Processing window with a crossword-style puzzle: each answer gets a row of letter boxes,
 * shifted so one chosen letter of every answer falls into a shared vertical column outlined in
 * green, with the numbered questions listed below. Setup asks for a password, may replace the
 * built-in clues from a text file, then builds one Word per clue. Mouse clicks pick the Word that
 * keyPressed edits, and draw repaints every box and typed letter each frame from the Words' state.
 */
package clues;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import processing.core.PApplet;

public class _3_Clue extends PApplet{
	public static final int LETTER_WIDTH_PX = 50;
	public static final int VERT_COLUMN_X = 600;
	public static final int VERT_COLUMN_Y = 10;
	
	public static final int CLUE_START_X = 50;
	public static final int CLUE_START_Y = 500;
	
	/**
	 * Must match the length of clues, since setup reads clues[i] for each slot and a loaded file
	 * is only accepted with exactly clues.length lines.
	 */
	public static final int NUM_CLUES = 11;
	
	Word[] words; 
	/**
	 * The third value is the 1-based position of the answer letter placed in the vertical column;
	 * the entry with an empty answer draws no boxes.
	 */
	QA [] clues = {
			new QA("The 'src' folder is short for this", "source", 3),
			new QA("Grand Canyon State", "Arizona", 6),
			new QA("The main ______", "method", 6),
			new QA("Your teacher's name", "Hayden", 5),
			new QA("Your TA's name", "Rowan", 1),
			new QA("N/A", "", 0),
			new QA("Java text editor", "Eclipse", 2),
			new QA("Atomic number 2", "helium", 1),
			new QA("In Java, a 1D or 2D ... ", "array", 4),
			new QA("Not a for loop, but a ...", "while", 3),
			new QA("In Java, this type holds 1 letter", "char", 4)};
	
	Word selectedWord;
	
	public void settings() {
		size(1000, 800);
	}
	
	public void setup() {
		// A cancelled dialog returns null, which is treated like a wrong entry; the match ignores
		// case.
		String ans = JOptionPane.showInputDialog("Enter Password");
		if(ans == null || !ans.equalsIgnoreCase("dapper")) {
			JOptionPane.showMessageDialog(null, "ERROR");
			System.exit(1);
		}
		
		// Must run before the Words are built, because each Word copies its answer and position
		// from clues when it is constructed.
		loadCustomQuestions("Q.txt");
		words = new Word[NUM_CLUES];
		for (int i = 0; i < words.length; i++) {
			words[i] = new Word(clues[i], i);
		}
	}
		
	public void draw() {
		background(0);
		for (int i = 0; i < words.length; i++) {
			words[i].draw();
			stroke(0, 255, 0);
			strokeWeight(5);
			noFill();
			rect(VERT_COLUMN_X, VERT_COLUMN_Y + (i * LETTER_WIDTH_PX), LETTER_WIDTH_PX, LETTER_WIDTH_PX);
		}
	
		for(int i = 0; i < clues.length; i++) {
			textSize(18);
			stroke(255);
			fill(255);
			// Question lines start at y 500 and step 25, so the eleventh sits at y 750, inside the
			// 800-pixel window.
			text((i + 1) + ". " + clues[i].question, CLUE_START_X, CLUE_START_Y + (i * 25));
		}
		
	}
	
	public void mousePressed() {
		// Cleared first so a click outside every word deselects; otherwise the first word
		// containing the click wins.
		selectedWord = null;
		for (Word w: words) {
			if (w.checkMouse()) {
				selectedWord = w;
				break;
			}
		}
	}
	
	public void keyPressed() {
		if (selectedWord != null ) {
			String wordTyped = selectedWord.wordTyped;
			if (key == BACKSPACE) {
				if (wordTyped.length() > 0) {
					wordTyped = wordTyped.substring(0, wordTyped.length()-1);
				}
			} else if (key >= 'a' && key <= 'z' || key >= 'A' && key <= 'Z') {
				// Letters stop once the typed text is as long as the answer; case is kept as
				// typed.
				if (wordTyped.length() < selectedWord.word.length()) 
					wordTyped += key;
			}
			selectedWord.wordTyped = wordTyped;
		}
	}
	
	boolean loadCustomQuestions(String filename) {
		boolean questionsLoaded = false; // return true if successfully loaded, default false
		List <String> readClues = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(filename));
		    String line = br.readLine();
		    while (line != null) {
		        readClues.add(line);
		        line = br.readLine();
		    } 
		    br.close();
		    // A file with any other line count is ignored and the built-in clues stay.
		    if (readClues.size() == clues.length) {
			    QA [] fileClues = new QA[clues.length];
			    for (int i = 0; i < readClues.size(); i++) {
			        // Each line is question-answer-index split on '-', so a question or answer
			        // must not contain '-'; a line that doesn't split so keeps all the built-in clues.
			        String [] parts = readClues.get(i).split("-");
			        String question = parts[0];
			        String answer = parts[1];
			        int keyLetterIndex = Integer.parseInt(parts[2]);
			        fileClues[i] = new QA(question, answer, keyLetterIndex);
			    }
			    // Reached only after every line has parsed, so a bad line leaves clues unchanged.
			    clues = fileClues;
			    questionsLoaded = true;
		    }
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			e.printStackTrace();
		}		
		return questionsLoaded;
	}
	
	
	class QA {
		int targetLetterIndex;
		String question;
		String answer;
		public QA(String q, String a, int index ) {
			question = q;
			answer = a;
			targetLetterIndex = index;
		}
	}
	
	class Word {
		int x,y;
		int num;
		String word;
		String wordTyped;
		public Word(QA qa, int num) {
			// Shifts the row left so letter targetLetterIndex-1 lands at VERT_COLUMN_X; for
			// "source" with 3, x is 600-100=500 and the 'u' at i=2 sits at 600. An index of 0 puts
			// the row one box right of the column.
			x = VERT_COLUMN_X - (LETTER_WIDTH_PX * (qa.targetLetterIndex-1));
			y = VERT_COLUMN_Y + (num * LETTER_WIDTH_PX);
			this.num = num;
			word = qa.answer;
			wordTyped = "";
		}
		void draw() {
			for (int i = 0; i < word.length(); i++) {
				fill(255);
				stroke(0);
				strokeWeight(2);
				rect(x + i * LETTER_WIDTH_PX, y, LETTER_WIDTH_PX, LETTER_WIDTH_PX);
				// The clue number is drawn only in the first box, so an empty answer shows no
				// number.
				if (i == 0) {
					textSize(14);
					fill(0);
					text(num + 1, x + 5, y + 20);
				}
			}
			for (int i = 0; i < wordTyped.length(); i++) {
				fill(0);
				textSize(18);
				text(wordTyped.charAt(i), x + (LETTER_WIDTH_PX / 3) + i * LETTER_WIDTH_PX, y + 37);
			}	
		}
		
		boolean checkMouse() {
			// Bounds are strict, so a click exactly on a box edge misses, and an empty answer has
			// zero width and can't be selected.
			if (mouseX >x && mouseX < x + word.length() * LETTER_WIDTH_PX &&
				 mouseY > y && mouseY < y + LETTER_WIDTH_PX) {
				return true;
			}
			return false;
		}
	}
	
	
    public static void main(String[] args) {
		// Starts the sketch by class name; Processing then calls settings, setup once, and draw
		// each frame.
		PApplet.main(_3_Clue.class.getName());
    }
}
