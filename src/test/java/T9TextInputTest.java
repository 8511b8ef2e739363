import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// Multi-tap name entry: a key's letters in turn, a new letter after a pause, six at the most.
public class T9TextInputTest {

    /**
     * JUnit builds a fresh test instance for each test method, so every test starts from empty
     * text with a six-letter limit and no canvas.
     */
    T9TextInput input = new T9TextInput(null, 6);

    void keys(String digits) {
        for (char c : digits.toCharArray())
            input.pressKey(c);
    }

    @Test
    public void repeatedPressesCycleThroughTheKeysLetters() {
        keys("2");
        assertEquals("a", input.text);
        // Presses two to four give b, c, then the digit itself, so the letters of a key are
        // followed by its digit before wrapping.
        keys("222");
        assertEquals("2", input.text);
        keys("2");
        assertEquals("wraps round", "a", input.text);
        keys("3");
        assertEquals("another key starts a letter", "ad", input.text);
        // Four presses of 7 step p, q, r, s, and after '#' that s is a capital.
        keys("#7777");
        assertEquals("'#' switches to capitals", "adS", input.text);
        keys("*1");
        assertEquals("adS.", input.text);
    }

    @Test
    public void aPauseEndsTheLetter() throws InterruptedException {
        // The launched phone supplies a real canvas, and stopping it in finally shuts it down even
        // when an assertion fails.
        Phone phone = new Phone().launch();
        try {
            input = new T9TextInput(phone.canvas, 6);
            Graphics g = Image.createImage(128, 160).getGraphics();
            keys("2");
            // Each paint call serves as a clock tick here: after fourteen, the next press still
            // cycles.
            for (int tick = 0; tick < 14; tick++)
                input.paint(g, 64, 85);
            keys("2");
            assertEquals("within the time the letter cycles", "b", input.text);
            for (int tick = 0; tick < 15; tick++)
                input.paint(g, 64, 85);
            keys("2");
            assertEquals("after it a new letter starts", "ba", input.text);
        } finally {
            phone.stop();
        }
    }

    @Test
    public void theTextStopsAtItsMaximumLength() {
        // Only the first six keys add letters; 8 and 9 are dropped.
        keys("23456789");
        assertEquals("adgjmp", input.text);
        input.deleteLast();
        keys("2");
        assertEquals("adgjma", input.text);
        // Once full, the 3 cannot start a letter, and its second press has no letter of its own to
        // cycle.
        keys("33");
        assertEquals("a key pressed twice when full changes nothing", "adgjma", input.text);
        input.deleteLast();
        keys("22");
        assertEquals("the last letter still cycles", "adgjmb", input.text);
    }
}
