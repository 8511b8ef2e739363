import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;

// MicroEmulator's window-less host with its own record store in memory, kept apart from a
// player's: it starts GameMIDlet as the phone does and presses keys on the canvas it shows.
final class Phone {

    /**
     * These must equal GameCanvas's own values. They are read by reflection, so the compiler does
     * not check them.
     */
    static final byte INTRO = 2, LANGUAGE = 3, MENU = 4, GAME = 5, HELP = 6, CREDITS = 7, INPUTNAME = 8, HISCORES = 9;
    static final byte RUNNING = 2, PAUSED = 3, OVER = 5;
    /**
     * The soft and arrow keys are negative codes; the 5 key's code is its character, '5' = 53.
     */
    static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, FIVE = 53;

    final Headless host = new Headless();
    /**
     * Headless keeps its Common in a private field, so it is read by reflection.
     */
    final Common emulator = (Common) field(host, "emulator");
    MIDlet midlet;
    GameCanvas canvas;
    Thread loop;
    private static final Set<Thread> loops = new HashSet<Thread>();

    Phone() {
        List<String> params = new ArrayList<String>();
        // With an in-memory record store, the tests never touch a saved game on disk.
        params.add("--rms");
        params.add("memory");
        // The system class loader makes GameMIDlet's classes the same ones the tests cast to;
        // otherwise the casts to GameCanvas would fail.
        params.add("--usesystemclassloader");
        params.add("GameMIDlet");
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    // Starts GameMIDlet and waits for its intro.
    Phone launch() {
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor("the canvas on the display", () -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        // The loop is found by its stack. Threads already taken by earlier Phones are skipped, so
        // an old loop that is still ending is not picked.
        waitFor("the game loop", () -> (loop = gameLoop()) != null);
        // loops is static, so it covers every Phone created in this JVM.
        loops.add(loop);
        waitFor("the intro", () -> state() == INTRO);
        return this;
    }

    // Ends the MIDlet as the host does, between two frames, and waits for its loop to end.
    void stop() throws InterruptedException {
        if (loop != null && loop.isAlive()) {
            // The MIDlet is destroyed only while the loop sleeps, never in the middle of a frame.
            waitFor("the game loop to sleep", () -> sleeping());
            try {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // The wait is bounded; a loop still alive after 5 seconds is not reported here.
            loop.join(5000);
        }
    }

    // From the intro through the language menu (English) to the main menu.
    Phone toMenu() {
        press(FIVE);
        waitFor("the language menu", () -> state() == LANGUAGE);
        press(SELECT);
        waitFor("the main menu", () -> state() == MENU);
        return this;
    }

    // A key pressed and let go, handled by the game loop.
    void press(int key) {
        press(key, () -> true);
    }

    void press(int key, Condition when) {
        hold(key, when);
        release(key);
    }

    void hold(int key) {
        hold(key, () -> true);
    }

    // Presses a key, without letting it go, at the first frame where the condition holds.
    void hold(int key, Condition when) {
        // The condition is checked only while the loop sleeps, so the key belongs to the frame
        // after the one that met it.
        waitFor("the moment for key " + key, () -> sleeping() && when.met());
        canvas.keyPressed(key);
        // The call returns once the loop has taken the event, or once it has ended because the key
        // quit the game.
        waitFor("key " + key + " handled", () -> !queued() || !loop.isAlive());
    }

    void release(int key) {
        waitFor("the game loop to sleep", () -> sleeping());
        canvas.keyReleased(key);
        waitFor("key " + key + " released", () -> !queued() || !loop.isAlive());
    }

    // Waits until the game has updated n more frames.
    void frames(int n) {
        // The count is taken before waiting, so the wait covers n frames from now.
        long end = num("frameCount") + n;
        waitFor(n + " frames", () -> num("frameCount") >= end);
    }

    // From the main menu's first item into a game, waiting for its 'press 5'.
    void startGame() {
        press(SELECT);
        waitFor("a running game", () -> state() == GAME && num("subState") == RUNNING);
    }

    // Plays from 'press 5' to game over: no taps, launched flat (the shortest flight), every tip
    // shown answered with 5.
    void playToGameOver() {
        press(FIVE);
        // No taps are given. The aim is reached only after every tip is answered and none is
        // holding the game.
        waitFor("the aim", () -> answerTip() && num("flightPhase") == GameCanvas.PHASE_BREAK && num("tipState") < 2);
        // An angle of 150 modulo 180 is the flat launch.
        hold(FIVE, () -> num("power") < 327680 && num("angle") % 180 == 150);
        waitFor("the launch", () -> num("flightPhase") != GameCanvas.PHASE_BREAK);
        release(FIVE);
        waitFor("game over", () -> answerTip() && num("subState") == OVER);
    }

    // Answers a tip that holds the game with 5; true, so that it can stand in a wait.
    boolean answerTip() {
        // press waits for the loop by itself, so it may run inside another wait's condition.
        if (num("tipState") == 2 && num("subState") == RUNNING)
            press(FIVE);
        return true;
    }

    // Writes the settings record before the game starts: English, tips on or off, music, and
    // a high-score table, by the game's own RecordStream and ScoreTable.
    void seed(boolean tips, String[] names, int[] distances) {
        // The table is filled in rank order by insert before it is written.
        ScoreTable table = new ScoreTable(null, 8, 6, null, (byte) 4);
        for (int i = 0; i < names.length; i++)
            table.insert(names[i], distances[i]);
        RecordStream stream = new RecordStream("CrazyFrog");
        stream.openForWrite();
        // The layout is version 28, language 0, tips, sound 2, and then the table from position 4,
        // which is what setting and savedTable read.
        stream.writeByte((byte) 28);
        stream.writeByte((byte) 0);
        stream.writeByte((byte) (tips ? 1 : 0));
        stream.writeByte((byte) 2);
        table.save(stream);
        stream.save();
    }

    byte state() {
        return (byte) num("state");
    }

    long num(String name) {
        return ((Number) get(name)).longValue();
    }

    Object get(String name) {
        return field(canvas, name);
    }

    String string(int index) {
        return canvas.strings[index];
    }

    // The colour of a pixel of the phone's screen as last painted.
    int pixel(int x, int y) {
        EmulatorContext context = (EmulatorContext) field(DeviceFactory.getDevice().getDeviceDisplay(), "context");
        J2SEMutableImage screen = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        // The mask drops the alpha byte, so results compare with plain RGB values.
        return ((java.awt.image.BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    // The settings record as the game keeps it: version, language, tips, sound, then the high scores.
    byte setting(int index) {
        RecordStream stream = record();
        stream.position = index;
        return stream.readByte();
    }

    RecordStream record() {
        RecordStream stream = new RecordStream("CrazyFrog");
        stream.openForRead();
        return stream;
    }

    interface Condition {
        boolean met();
    }

    static void waitFor(String what, Condition condition) {
        // Each wait gets 30 seconds, and a stuck game fails instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Object field(Object owner, String name) {
        // Superclasses are searched too, and a field declared in a subclass wins over one of the
        // same name above it.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private boolean queued() {
        for (Object event : canvas.events.toArray()) {
            int type = ((GameEvent) event).type;
            if (type == 48 || type == 64)
                return true;
        }
        return false;
    }

    // Keys are given while the loop sleeps between frames, so that none falls between its
    // reading of the queue and the queue's clearing.
    private boolean sleeping() {
        StackTraceElement[] stack = loop.getStackTrace();
        // A sleeping loop has a sleep method on top of its stack; the prefix also covers suffixed
        // names. A loop that has ended counts as sleeping, so waits on it finish.
        return stack.length > 0 && stack[0].getMethodName().startsWith("sleep") || !loop.isAlive();
    }

    private static Thread gameLoop() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run") && !loops.contains(t))
                    return t;
        return null;
    }
}
