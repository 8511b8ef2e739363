/*
 * Each test drives the real MIDlet through Phone: it launches the game, gives keys only while the
 * game loop sleeps between frames, and waits on canvas fields read by reflection. Assertions check
 * those fields, the menu tree, a painted pixel or the bytes of the saved settings record. JUnit
 * builds a new instance, so a new Phone, for each test, and the @After method stops what it
 * launched.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// One test a job of the game, played by its keys through GameMIDlet in MicroEmulator.
public class GameJobsTest {

    Phone phone = new Phone();

    @After
    public void stop() throws InterruptedException {
        // Does nothing when the test never launched, since the Phone then has no loop thread.
        phone.stop();
    }

    MenuNavigator menu() {
        return (MenuNavigator) phone.get("mainMenu");
    }

    @Test
    public void startShowsTheIntroThenTheLanguageMenuOnAKey() {
        phone.launch();
        phone.frames(1);
        // pixel() masks off alpha, so only the RGB of the intro picture at that point is compared.
        assertEquals("intro picture", 0x2E8B57, phone.pixel(64, 80));
        phone.press(Phone.FIVE);
        Phone.waitFor("the language menu", () -> phone.state() == Phone.LANGUAGE);
        // frameCount counts frames since this launch, so a small value shows the key, not the
        // intro's own end, moved the game on.
        assertTrue("the intro ends on a key, before its own time", phone.num("frameCount") < 20);
    }

    @Test
    public void languageSwitchesTheTextsAndIsKeptForTheNextStart() throws InterruptedException {
        phone.launch().press(Phone.FIVE);
        Phone.waitFor("the language menu", () -> phone.state() == Phone.LANGUAGE);
        // DOWN then SELECT picks the second language; byte 0 of the record is expected as 28 and
        // byte 1 as that language's index, 1.
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        Phone.waitFor("the main menu", () -> phone.state() == Phone.MENU);
        phone.frames(1);
        assertEquals("Hauptmen\u00fc", menu().root.text);
        assertEquals("Spielen", menu().current.text);
        assertEquals(28, phone.setting(0));
        assertEquals(1, phone.setting(1));

        // Stopping and launching again on the same Phone keeps its record store, so the German
        // texts and the selected Deutsch item at the next start come from the saved record.
        phone.stop();
        phone.launch();
        assertEquals("Hauptmen\u00fc", phone.string(0));
        assertEquals("Deutsch", ((MenuNavigator) phone.get("languageMenu")).current.text);
    }

    @Test
    public void menuWrapsRoundOpensOptionsAndGoesBack() {
        phone.launch().toMenu();
        assertEquals(phone.string(1), menu().current.text);
        phone.press(Phone.UP);
        // UP on the first item wraps to the last, string 6, and DOWN there wraps back to string 1.
        assertEquals("up from the first item", phone.string(6), menu().current.text);
        phone.press(Phone.DOWN);
        assertEquals("down from the last item", phone.string(1), menu().current.text);
        phone.press(Phone.DOWN);
        // Options is the second item; its first child shows string 9, the label the sound test
        // pairs with mode 2.
        phone.press(Phone.SELECT);
        assertEquals(phone.string(2), menu().current.parent.text);
        assertEquals(phone.string(9), menu().current.text);
        // RIGHT_SOFT leaves the submenu with the options item itself selected.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(phone.string(2), menu().current.text);
        assertSame(menu().root, menu().current.parent);
    }

    @Test
    public void soundCyclesOffEffectsMusicAndIsSaved() {
        phone.launch().toMenu();
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        int[] labels = { 7, 8, 9 };
        // Labels 7, 8 and 9 go with sound modes 0, 1 and 2; each SELECT moves the mode on,
        // relabels the item and writes the mode to byte 3 at once.
        for (int sound = 0; sound < 3; sound++) {
            phone.press(Phone.SELECT);
            assertEquals(sound, phone.num("soundMode"));
            assertEquals(phone.string(labels[sound]), menu().current.text);
            assertEquals("saved", sound, phone.setting(3));
        }
    }

    @Test
    public void tipsToggleAreSavedAndHoldTheSpinUntilFive() {
        phone.launch().toMenu();
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        // The second options item is the tips toggle, labelled by string 32 or 33 and saved in
        // byte 2.
        phone.press(Phone.DOWN);
        for (int tips : new int[] { 0, 1 }) {
            phone.press(Phone.SELECT);
            assertEquals(phone.string(32 + tips), menu().current.text);
            assertEquals("saved", tips, phone.setting(2));
        }
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.UP);
        phone.startGame();
        phone.press(Phone.FIVE);
        assertEquals(GameCanvas.PHASE_SPIN, phone.num("flightPhase"));
        // tipState 2 is a tip holding the game; power stays at 327680, which is 5 << 16, through
        // ten frames until a 5 answers it.
        assertEquals("the tip shows", 2, phone.num("tipState"));
        phone.frames(10);
        assertEquals("the spin waits", 327680, phone.num("power"));
        phone.press(Phone.FIVE);
        phone.frames(2);
        assertEquals(1, phone.num("tipState"));
        assertTrue("the spin goes on", phone.num("power") < 327680);
    }

    @Test
    public void playSpinsAimsLaunchesFliesAndEndsWithADistance() {
        phone.launch().toMenu();
        phone.startGame();
        phone.press(Phone.FIVE);
        phone.press(Phone.FIVE);
        Spring meter = (Spring) phone.get("meter");
        for (int taps = 0; taps < 3; taps++)
            phone.press(Phone.FIVE, () -> Math.abs(meter.offset - 32768) < 8000);
        phone.frames(1);
        assertTrue("taps in rhythm build fuel", phone.num("fuel") > 21845 + 6000);
        Phone.waitFor("the aim", () -> phone.num("flightPhase") == GameCanvas.PHASE_BREAK);
        // In PHASE_BREAK a 5 sets the aim turning, so angle grows over the next two frames.
        phone.press(Phone.FIVE);
        long angle = phone.num("angle");
        phone.frames(2);
        assertTrue("the aim turns", phone.num("angle") > angle);
        // The hold is timed to a frame where power is below 5 << 16 and angle modulo 180 is 120;
        // after the launch and the release the test waits for PHASE_FLY.
        phone.hold(Phone.FIVE, () -> phone.num("power") < 327680 && phone.num("angle") % 180 == 120);
        Phone.waitFor("the launch", () -> phone.num("flightPhase") == GameCanvas.PHASE_ACCELERATE);
        phone.release(Phone.FIVE);
        Phone.waitFor("the flight", () -> phone.num("flightPhase") == GameCanvas.PHASE_FLY);
        // answerTip always returns true, so inside the && it only presses 5 for a tip that holds
        // the game before subState is checked.
        Phone.waitFor("game over", () -> phone.answerTip() && phone.num("subState") == Phone.OVER);
        long end = phone.num("flightPhase");
        assertTrue("ends on a roof, in a gap or a pool: " + end, end == GameCanvas.PHASE_PUTDOWN
                || end == GameCanvas.PHASE_FALL || end == GameCanvas.PHASE_POOL);
        assertTrue(phone.num("distance") > 0);
    }

    @Test
    public void pauseResumesGoesBackToTheMenuAndHidingPauses() {
        phone.launch().toMenu();
        phone.startGame();
        phone.press(Phone.LEFT_SOFT);
        assertEquals(Phone.PAUSED, phone.num("subState"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(Phone.RUNNING, phone.num("subState"));
        // Calling hideNotify directly stands for the display hiding the canvas; it must pause a
        // running game.
        phone.canvas.hideNotify();
        assertEquals(Phone.PAUSED, phone.num("subState"));
        phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> phone.state() == Phone.MENU);
    }

    @Test
    public void gameOverOffersAgainAndMenu() {
        // Eight entries of 3999 fill the table, so playToGameOver's flat flight is expected to
        // beat none and hoverIndex stays -1; tips are seeded off, so no tip interrupts.
        int[] best = { 3999, 3999, 3999, 3999, 3999, 3999, 3999, 3999 };
        phone.seed(false, new String[] { "a", "b", "c", "d", "e", "f", "g", "h" }, best);
        phone.launch().toMenu();
        phone.startGame();
        phone.playToGameOver();
        phone.frames(1);
        assertEquals("no new high score", -1, phone.num("hoverIndex"));
        // LEFT_SOFT on game over restarts: the new game is in PHASE_WAIT with distance back at 0.
        phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("a new game", () -> phone.num("subState") == Phone.RUNNING);
        assertEquals(GameCanvas.PHASE_WAIT, phone.num("flightPhase"));
        assertEquals(0, phone.num("distance"));
        phone.playToGameOver();
        phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> phone.state() == Phone.MENU);
    }

    @Test
    public void newHighScoreTakesANameIntoTheTableInRankOrder() {
        phone.launch().toMenu();
        phone.startGame();
        phone.playToGameOver();
        int distance = (int) phone.num("distance");
        phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the name entry", () -> phone.state() == Phone.INPUTNAME);
        T9TextInput name = (T9TextInput) phone.get("nameInput");
        // Two presses of 2 cycle to b; # makes the next letter upper case, so 3 gives D;
        // RIGHT_SOFT erases it and 4 gives G, still upper case.
        phone.press('2');
        phone.press('2');
        assertEquals("b", name.text);
        phone.press('#');
        phone.press('3');
        assertEquals("bD", name.text);
        phone.press(Phone.RIGHT_SOFT);
        phone.press('4');
        assertEquals("bG", name.text);
        phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the high scores", () -> phone.state() == Phone.HISCORES);

        ScoreTable shown = (ScoreTable) phone.get("scoreTable");
        int rank = 0;
        // The new row lands after every strictly larger score, so rank is the first index whose
        // score is not above distance.
        while (shown.scores[rank] > distance)
            rank++;
        assertEquals("bG", shown.names[rank]);
        assertEquals(distance, shown.scores[rank]);
        for (int i = 1; i < 8; i++)
            assertTrue("rank order", shown.scores[i - 1] >= shown.scores[i]);
        // The table on screen must match the one read back from the record after its four setting
        // bytes.
        ScoreTable saved = savedTable();
        assertArrayEquals(shown.names, saved.names);
        assertArrayEquals(shown.scores, saved.scores);
    }

    @Test
    public void highScoresShowTheSavedTableWhichSurvivesARestart() throws InterruptedException {
        String[] names = { "ann", "bob", "cy", "dee", "ed", "flo", "gus", "hal" };
        int[] distances = { 800, 700, 600, 500, 400, 300, 200, 100 };
        phone.seed(true, names, distances);
        phone.launch().toMenu();
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        // SELECT on the sound item changes the mode and so rewrites the record; RIGHT_SOFT, DOWN
        // and SELECT then open the third main item, the high scores.
        phone.press(Phone.SELECT);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        Phone.waitFor("the high scores", () -> phone.state() == Phone.HISCORES);
        ScoreTable shown = (ScoreTable) phone.get("scoreTable");
        assertArrayEquals(names, shown.names);
        assertArrayEquals(distances, shown.scores);

        phone.stop();
        phone.launch();
        // Right after the restart, before any menu, the canvas already holds the seeded names, so
        // the table is loaded at start.
        assertArrayEquals(names, ((ScoreTable) phone.get("scoreTable")).names);
        assertArrayEquals(distances, savedTable().scores);
    }

    @Test
    public void helpAndCreditsShowTheirTextsWhichScroll() {
        phone.launch().toMenu();
        // UP twice from the first item wraps to the second-to-last, the credits; one UP from there
        // later reaches help.
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        Phone.waitFor("the credits", () -> phone.state() == Phone.CREDITS);
        phone.frames(1);
        // assertSame: the cached text must be the very string from the strings array.
        assertSame(phone.string(21), phone.get("cachedText"));
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        Phone.waitFor("the help", () -> phone.state() == Phone.HELP);
        phone.frames(1);
        assertSame(phone.string(20), phone.get("cachedText"));
        assertEquals(0, phone.num("menuScroll"));
        phone.hold(Phone.DOWN);
        phone.frames(4);
        phone.release(Phone.DOWN);
        long scrolled = phone.num("menuScroll");
        assertTrue("down scrolls the text up", scrolled < 0);
        phone.hold(Phone.UP);
        phone.frames(2);
        phone.release(Phone.UP);
        assertTrue("up scrolls it back", phone.num("menuScroll") > scrolled);
    }

    @Test
    public void exitNoGoesBackAndYesEndsTheMidlet() throws InterruptedException {
        phone.launch().toMenu();
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        // Exit opens a submenu; its second item goes back to the exit item, string 6, and its
        // first ends the MIDlet.
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(phone.string(6), menu().current.text);
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        // The loop thread must end within five seconds of yes; destroyed is read by reflection up
        // the MIDlet's class chain.
        phone.loop.join(5000);
        assertFalse("the game loop ends", phone.loop.isAlive());
        assertEquals("notifyDestroyed", Boolean.TRUE, Phone.field(phone.midlet, "destroyed"));
    }

    ScoreTable savedTable() {
        RecordStream record = phone.record();
        // Position 4 skips the four setting bytes; the table is built with the arguments
        // Phone.seed uses.
        record.position = 4;
        ScoreTable table = new ScoreTable(null, 8, 6, null, (byte) 4);
        table.load(record);
        return table;
    }
}
