import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// One test a job of the game, played through GameMIDlet in MicroEmulator.
public class GameJobsTest {

    Phone phone = new Phone();

    @After
    public void stop() throws InterruptedException {
        phone.stop();
    }

    @Test
    public void startShowsTheIntroThenTheLanguageMenuOnAKey() {
        phone.launch();
        phone.frames(1);
        assertEquals("intro picture", 0x2E8B57, phone.pixel(64, 80));
        phone.press(Phone.FIVE);
        Phone.waitFor("the language menu", () -> phone.state() == Phone.LANGUAGE);
        assertTrue("the intro ends on a key, before its own time", phone.num("frameCount") < 20);
    }
}
