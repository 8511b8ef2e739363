/*
 * Multi-tap keypad text entry. Key codes 48-57 select rows of keyMap. Pressing the same digit
 * again while a character is pending replaces the last character with the next letter of that key,
 * wrapping around; a different digit starts a new character. paint draws the text and a blinking
 * cursor and counts the pending timeout down once per call, so a character commits after
 * timeoutTicks paints. The '#' and '*' keys and code -1 toggle capsLock.
 */
import javax.microedition.lcdui.Graphics;

public final class T9TextInput {

	public T9TextInput(GameCanvas renderer_, int length) {
		timeoutTicks = 15L;
		keyMap = (new char[][] {
			{ ' ', '0' }, { '.', ',', '1' }, { 'a', 'b', 'c', '2' }, { 'd', 'e', 'f', '3' }, { 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' }, { 'm', 'n', 'o', '6' }, { 'p', 'q', 'r', 's', '7' }, {
				't', 'u', 'v', '8'
			}, {
				'w', 'x', 'y', 'z', '9'
			}
		});
		renderer = renderer_;
		maxLength = length;
		text = "";
	}

    final void deleteLast() {
        if(text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
    }
    
	final void paint(Graphics g, int x, int y) {
        renderer.drawText(g, text, x, y, 17);
        int w = renderer.smallFont.stringWidth(text, 1);
        // The cursor shows when there is room, no character is pending or the text is empty, and
        // it is in frames 0-1 of the 5-frame blink cycle.
        if(text.length() < maxLength && (!keyPending || w == 0) && blinkFrame < 2)
            renderer.drawText(g, "_", x + (w / 2), y, 20);
        blinkFrame++;
        if(blinkFrame == 5)
            blinkFrame = 0;
        if(keyPending) {
            timer--;
            if(timer == 0L) {
                keyPending = false;
                cycleIndex = 0;
            }
        }
    }
    
    final void pressKey(int code) {
        // Key codes 35 and 42 are '#' and '*'.
        if(code == 35 || code == 42 || code == -1) {
            if(capsLock)
                capsLock = false;
            else
            	capsLock = true;
        }
        if(code >= 48 && code <= 57) {
            // Repeated presses of the same key cycle through its letters.
            if(keyPending) {
                if(lastKey == code) {
                    cycleIndex++;
                    // Key 2 pressed repeatedly gives a, b, c, 2, then wraps to a.
                    if(cycleIndex == keyMap[code - 48].length)
                        cycleIndex = 0;
                    deleteLast();
                } else {
                    cycleIndex = 0;
                }
            }
            keyPending = true;
            timer = timeoutTicks;
            lastKey = code;
            // When the text is full, the pending state is cleared so a repeat press of the same
            // key cannot delete the last character.
            if(text.length() < maxLength) {
                // Only a-z are uppercased, by subtracting 32; digits and punctuation stay as they
                // are.
                if(capsLock && keyMap[code - 48][cycleIndex] >= 'a' && keyMap[code - 48][cycleIndex] <= 'z')
                    text += (char) (keyMap[code - 48][cycleIndex] - 32);
                else
                    text += keyMap[code - 48][cycleIndex];
            } else
                keyPending = false;
        }
    }

    String text;
    long timeoutTicks;
    long timer;
    GameCanvas renderer;
    boolean keyPending;
    int lastKey;
    char keyMap[][];
    int cycleIndex;
    byte blinkFrame;
    int maxLength;
    boolean capsLock;    
}
