/*
 * Runs a whole game screen. One thread in run collects key, update, repaint and quit events in the
 * events vector and handles them in order, pacing each pass to at least 50 ms. update drives the
 * screen state machine (intro, language, menu, game, help, credits, name entry, high scores).
 * During play, updateGame moves the character through flight phases over a randomly built rooftop
 * track, and paint draws whichever state is current. After the first one, every state change asked
 * for through setState waits in pendingState: paint shows a localized loading screen, and the next
 * update applies the change. Strings come from per-language resource files read by loadStrings,
 * and language, tip and sound settings plus the score table persist through a record stream in a
 * fixed byte order.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Canvas for full-screen drawing and implements Runnable so the same object owns the event
 * loop; every clip and layout value assumes a 128 by 160 screen.
 */
final class GameCanvas
extends Canvas
implements Runnable {

  // state constants
  private static final byte STATE_INITIALIZE = 1;
  /**
   * The intro ends on any key, or once menuTime, growing by 3276 per update, passes 90100.
   */
  private static final byte STATE_INTRO = 2;
  private static final byte STATE_LANGUAGE = 3;
  private static final byte STATE_MENU = 4;
  private static final byte STATE_GAME = 5;
  private static final byte STATE_HELP = 6;
  private static final byte STATE_CREDITS = 7;
  private static final byte STATE_INPUTNAME = 8;
  private static final byte STATE_HISCORES = 9;

  // value of pendingState while no state change is queued
  private static final byte NO_PENDING_STATE = 1;

  // main gameplay loop
  private static final byte GAME_NONE = 0;
  /**
   * subState values only matter while state is STATE_GAME; GAME_INITIALIZE lasts for a single
   * paint, which draws strings[23] and moves on to GAME_RUNNING.
   */
  private static final byte GAME_INITIALIZE = 1;
  private static final byte GAME_RUNNING = 2;
  private static final byte GAME_PAUSED = 3;
  /**
   * In GAME_OVER the next key press first checks the score table, and a qualifying distance goes
   * to name entry whichever key it was.
   */
  private static final byte GAME_OVER = 5;

  // flight phases
  static final byte PHASE_WAIT = 0;
  /**
   * A run goes WAIT, SPIN, BREAK, ACCELERATE, then FLY and ACCELERATE in turn; FLY ends in
   * PUTDOWN, FALL or POOL, which all lead to GAME_OVER, while CACTUS and EXPLOSION bounce back
   * into FLY.
   */
  static final byte PHASE_SPIN = 1;
  static final byte PHASE_BREAK = 2;
  static final byte PHASE_ACCELERATE = 3;
  static final byte PHASE_FLY = 4;
  static final byte PHASE_FALL = 5;
  static final byte PHASE_POOL = 6;
  static final byte PHASE_CACTUS = 7;
  static final byte PHASE_EXPLOSION = 8;
  static final byte PHASE_PUTDOWN = 9;

  // obstacle tile types (values up to 4 are roof tiles)
  static final int OBSTACLE_ROOF_MAX = 4;
  /**
   * Values stored in obstacles[0]; roof tiles 0 to 4 are roofLayer frame numbers, gap entries 32
   * and 33 draw nothing, and only 33 makes the character fall in updateGame.
   */
  static final int OBSTACLE_CACTUS = 16;
  static final int OBSTACLE_POOL = 17;
  static final int OBSTACLE_BARREL = 18;
  static final int OBSTACLE_CHIMNEY = 19;
  static final int OBSTACLE_CHIMNEY_RECYCLE = 20;
  static final int OBSTACLE_ANTENNA = 21;
  static final int OBSTACLE_RAILING = 22;
  static final int OBSTACLE_SATELLITE = 23;
  static final int OBSTACLE_GAP_SHORT = 32;
  static final int OBSTACLE_GAP_LONG = 33;

  // text colours
  static final int[] LIGHT = { 0, 9020842, 16776960, 16777087, 16436618 };

  /**
   * Bit in a paragraph format code that makes drawWrappedText draw a black copy one pixel down and
   * right behind the text.
   */
  private static final byte TEXT_SHADOW = 0x40;
  /**
   * Paragraph break in strings given to drawWrappedText; a run of them yields no blank lines,
   * since empty paragraphs are not stored.
   */
  private static final byte TEXT_SEPARATOR = '^';
  /**
   * Ends a numeric format prefix at the start of a paragraph, as in "33&Title"; the digits before
   * it go through Integer.parseInt.
   */
  private static final byte TEXT_SELECT = '&';

  /**
   * Indices into strings for menu titles; the main menu entries use strings 1 to 6 and the
   * language menu title uses 34.
   */
  static final int INDEX_MAINMENU = 0;
  static final int INDEX_LANGUAGES = 34;

  /**
   * Character set handed to both ImageFont instances together with /font.dat.
   */
  private static final String FONT_CHARS = "\"!#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00df[\\]^_`abcdefghijklmnopqrstuvwxyz{}~\u00a9\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u0105\u00e1\u00e0\u00e2\u00e3\u00e7\u010d\u0107\u010c\u00c7\u00e9\u00e8\u00ea\u011b\u0119\u010f|\u0142\u00a1\u00ed\u00ec\u0130\u0131\u00f1\u00f3\u00f5\u0159\u015b\u0161\u015f\u00fa\u00f9\u016f\u00fd\u017e\u017c\u011f";

  /**
   * frameTime marks the start of the current run loop pass; run reuses prevFrameTime there as the
   * time that pass took.
   */
  private long prevFrameTime;
  private long frameTime;

  // usable line width of the last wrapped text
  private int wrapWidth;

  /**
   * Used by drawText and for width measurement in drawWrappedText; largeFont is only reached
   * through drawLargeText.
   */
  ImageFont smallFont;
  private ImageFont largeFont;

  Font font = Font.getDefaultFont();

  /**
   * Given eight placeholder rows in the constructor, after which loadSettings passes it to
   * scoreTable.load when a record of the current version exists.
   */
  private ScoreTable scoreTable;
  private MenuNavigator languageMenu;
  private MenuNavigator mainMenu;
  /**
   * Pumped by key presses in PHASE_SPIN through computeForce and stepped each update; velocity
   * over limit becomes fuel and sets the rhythm bar height.
   */
  private Spring meter = new Spring();
  private Random random;
  private RecordStream settings;
  private SoundPlayer soundManager;
  private T9TextInput nameInput;

  /**
   * Rows hold tile index, base x and base y for each of five clouds, filled by resetGame.
   */
  private int[][] cloudData = new int[3][5];
  /**
   * Row 0 holds tile types and row 1 their x in track pixels; the 171st column lets every loop
   * over 170 entries read the next entry's x as the end of the current one.
   */
  private int[][] obstacles = new int[2][171];
  /**
   * Row 0 holds the skyline frame and row 1 its x for ten background buildings.
   */
  private int[][] skylineData = new int[2][10];

  // [0] = line count, then (begin, end, format) per line
  private int[] spanBuffer;

  /**
   * Grown by loadStrings to the highest index in a language file and never shrunk, so entries a
   * later file lacks keep the earlier text.
   */
  String[] strings = new String[0];

  /**
   * Set by a fire press while fuel remains; cleared by any key release during play or when fuel
   * runs out.
   */
  private boolean boosting = false;
  private boolean slowingDown = false;
  private boolean flapping = false;
  /**
   * One flag per track entry telling whether a barrel there has exploded; all are cleared whenever
   * the camera wraps to the track start.
   */
  private boolean[] hitMarks = new boolean[170];
  /**
   * Held-key flags let help and credits keep scrolling on every update, not only on each press.
   */
  private boolean downHeld;
  private boolean upHeld;
  /**
   * While true, update does nothing; paint clears it after drawing the loading screen, so a queued
   * state change always shows that screen before it is applied.
   */
  private boolean needsRedraw = true;
  /**
   * Makes the flap choice in updateGame skip one update after each new pick, so a finished
   * animation is not replaced twice in a row.
   */
  private boolean flapToggled = false;
  /**
   * Set by setFlightPhase; CACTUS and EXPLOSION clear it when their forward animation ends, start
   * a reverse run, and return to FLY only after that second run.
   */
  private boolean firstAnimation = false;
  /**
   * Direction flags for the small wobble updateGame applies while the camera is raised.
   */
  private boolean driftRight = false;
  private boolean driftUp = true;

  /**
   * While flapping, counts down one per update after the flap animation has finished; at zero the
   * animation is played backwards.
   */
  private byte flapCounter = 0;
  private byte subState = 0;
  private byte language = 0;
  /**
   * Starts at 0, which is neither a state nor NO_PENDING_STATE, so the first setState call (to
   * STATE_INTRO) is applied at once and leaves 1 behind; every later call is queued.
   */
  private byte pendingState = 0;
  /**
   * Starts as STATE_INITIALIZE, so the first update that gets past the loading screen loads all
   * resources.
   */
  private byte state = 1;
  private byte pendingLanguage = 0;
  private byte flightPhase = 0;
  /**
   * tipState: 0 means tips off, 1 tips on, 2 a tip on screen, during which update skips updateGame
   * so play stands still.
   */
  private byte tipState = 1;
  /**
   * soundMode: 0 silent, 1 effects only, 2 effects and music; the menu entry cycles 2, 0, 1, 2.
   */
  private byte soundMode = 2;

  /**
   * Aim angle, raised by 30 each update in PHASE_BREAK and passed to FixedMath cos and sin for the
   * launch direction.
   */
  private int angle = 0;
  /**
   * Cloud drift counter; grows by 100 per running update and is read shifted right by 8.
   */
  private int bgScroll = 0;
  /**
   * Score table row the current distance would take, negative when it does not qualify.
   */
  private int hoverIndex;
  /**
   * Clip height of the last drawWrappedText call; compared with line count times 14 to decide
   * whether scrolling is possible.
   */
  private int viewHeight;
  /**
   * Velocities and positions carry 16 fraction bits, as the >> 16 conversions in drawGame and
   * updateGame show; posY grows downwards.
   */
  private int velocityX = 0;
  private int velocityY = 0;
  private int posX = 0;
  private int posY = 0;
  /**
   * Fraction from meter.velocity over meter.limit in the same fixed point; drawn as the power bar
   * height and drained by 1000 per update while accelerating.
   */
  private int fuel = 0;
  /**
   * Score derived from posX in updateGame; reaching 4000 ends the run.
   */
  private int distance;
  /**
   * parallaxX wrapped to the track length; drawGame uses it to pick visible track entries, and
   * updateGame compares it with the new value to detect a wrap.
   */
  private int scrollOffset = 0;
  /**
   * Camera offsets maintained by move; objects are drawn at position minus parallaxX and plus
   * parallaxY.
   */
  private int parallaxX = 0;
  private int parallaxY = 0;
  /**
   * Set by resetGame from the skyline layout; their sum is the period after which the skyline
   * repeats.
   */
  private int groundStart = 0;
  private int groundSpan = 0;
  /**
   * Vertical offset for wrapped text, kept between viewHeight minus the text height and 0 and
   * moved 7 pixels per step.
   */
  private int menuScroll;
  /**
   * Steps taken in the current drift cycle and the random length of that cycle, 0 to 19.
   */
  private int driftRightCount = 0;
  private int driftRightLimit = 0;
  private int driftUpCount = 0;
  private int driftUpLimit = 0;

  private Image smallFontImage;
  private Image largeFontImage;
  private Image titleImage;
  private Image titleDarkImage;
  private Image aerialImage = null;
  private Image aimingBarImage = null;
  private Image accelerateAnim = null;
  private Image explosionAnim = null;
  private Image flyAnim = null;
  private Image obstacleAnim = null;
  private Image putdownAnim = null;
  private Image startAnim = null;
  private Image backImage = null;
  private Image barrelImage = null;
  private Image cactusImage = null;
  private Image chimneyImage = null;
  private Image cloudImage = null;
  private Image introImage = null;
  private Image numbersImage = null;
  private Image poolImage = null;
  private Image powerBarBack = null;
  private Image powerBarFront = null;
  private Image railingImage = null;
  private Image rhythmBarBack = null;
  private Image rhythmBarDark = null;
  private Image roofImage = null;
  private Image satelliteImage = null;
  private Image skylineImage = null;

  /**
   * Countdown reduced by the update delta: spin time in PHASE_SPIN, aim time in PHASE_BREAK,
   * thrust time in PHASE_ACCELERATE; updateGame never lets it go below 0.
   */
  private long power = 0L;
  /**
   * stateTime and phaseTime are reset on sub-state and phase changes and grow in updateGame;
   * menuTime is reset by setState and gates the intro.
   */
  private long stateTime = 0L;
  private long menuTime = 0L;
  private long phaseTime = 0L;

  // update count since application start
  private long frameCount = 0L;

  private SpriteAnimator startEffect = null;
  private SpriteAnimator explosionEffect = null;
  private SpriteAnimator flyEffect = null;
  private SpriteAnimator obstacleEffect = null;
  private SpriteAnimator putdownEffect = null;

  /**
   * Text whose spans are in spanBuffer; compared by reference, so another String object with equal
   * content is wrapped again.
   */
  private String cachedText;

  private TileSheet acceleratingSprite = null;
  private TileSheet explosionSprite = null;
  private TileSheet flySprite = null;
  private TileSheet obstacleSprite = null;
  private TileSheet putdownSprite = null;
  private TileSheet startSprite = null;
  private TileSheet chimneySprite = null;
  private TileSheet cloudSprite = null;

  /**
   * Prefixes drawLabels puts before non-blank softkey texts; both stay empty.
   */
  private String leftLabel = "";
  private String rightLabel = "";

  private SpriteSheet roofLayer = null;
  private SpriteSheet skylineLayer = null;

  /**
   * Filled by keyPressed and keyReleased and refilled by run with an update and a repaint event
   * after each pass; type codes are 16 repaint, 32 update, 48 key press, 64 key release and 80
   * quit.
   */
  public Vector events = new Vector(10, 2);

  private final GameMIDlet midlet;

  /**
   * Sets up the score table, reads settings and loads the saved language's strings; images, sounds
   * and menus wait for loadResources on the first update.
   */
  GameCanvas(GameMIDlet midlet) {

    this.spanBuffer = new int[301];
    this.midlet = midlet;

    setFullScreenMode(true);

    scoreTable = new ScoreTable(this, 8, 6, font, (byte) 4);
    scoreTable.setBounds(2, 15, 124, 129);

    int[] columns = new int[3];
    columns[0] = 4;
    columns[1] = 20;
    columns[2] = 88;
    scoreTable.setColumns(columns);

    String placeholder = "";

    // Builds a six-dash name for the default rows, scored 0, 100 and so on up to 700.
    for (int i = 0; i < 6; i++) {

      placeholder = placeholder + "-";
    }

    for (int i = 0; i < 8; i++) {

      scoreTable.insert(placeholder, i * 100);
    }

    // settings must exist before loadSettings, which reads the score table built above from it.
    settings = new RecordStream("CrazyFrog");

    loadSettings();

    // Any language value outside 1 to 9, including 0, falls back to the English file.
    if (language == 1) {
      loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/de")));
    } else if (language == 2) {
      loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/fr")));
    } else if (language == 3) {
      loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/es")));
    } else if (language == 4) {
      loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/pt")));
    } else if (language == 5) {
      loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/it")));
    } else if (language == 6) {
      loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/nl")));
    } else if (language == 7) {
      loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/cz")));
    } else if (language == 8) {
      loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/pl")));
    } else if (language == 9) {
      loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/tr")));
    } else {
      loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/en")));
    }

    needsRedraw = true;
  }

  /**
   * Runs once, on the first update; strings must already be loaded because both menus take titles
   * and entries from them.
   */
  private void loadResources() {

    try {

      smallFontImage = Image.createImage("/font1.png");

    }

    catch (IOException _ex) {
    }

    smallFont = new ImageFont(smallFontImage, "/font.dat", FONT_CHARS, (byte) 8);

    try {

      largeFontImage = Image.createImage("/font2.png");

    }

    catch (IOException _ex) {
    }

    largeFont = new ImageFont(largeFontImage, "/font.dat", FONT_CHARS, (byte) 8);

    soundManager = new SoundPlayer((byte) -1, (byte) 10);
    nameInput = new T9TextInput(this, 6);

    languageMenu = new MenuNavigator(this);

    {
      // The first addChild argument, read back as the node id, equals the language code used by
      // the constructor and setState, so a chosen node's id goes straight into pendingLanguage.
      TreeNode root = languageMenu.root;

      root.text = strings[INDEX_LANGUAGES];
      root.addChild(0, 100, "English");
      root.addChild(1, 100, "Deutsch");
      root.addChild(2, 100, "Fran\u00e7ais");
      root.addChild(3, 100, "Espa\u00f1ol");
      root.addChild(4, 100, "Portugu\u00eas");
      root.addChild(5, 100, "Italiano");
      root.addChild(6, 100, "Nederlands");
      root.addChild(7, 100, "\u010ce\u0161tina");
      root.addChild(8, 100, "Polski");
      root.addChild(9, 100, "T\u00fcrk\u00e7e");

      // Needs language between 0 and 9, since it indexes the ten children directly.
      languageMenu.current = (TreeNode) root.children.elementAt(language);
    }

    mainMenu = new MenuNavigator(this);

    {
      TreeNode root = mainMenu.root;

      // The second addChild argument matches the action codes handleKeyAction acts on after
      // navigate: 10 starts a game, 14 high scores, 16 help, 18 credits, 2 quits, 100 cycles
      // sound, 200 toggles tips.
      root.text = strings[INDEX_MAINMENU];
      root.addChild(1, 10, strings[1]);
      root.addChild(2, 1, strings[2]);
      root.addChild(3, 14, strings[3]);
      root.addChild(4, 16, strings[4]);
      root.addChild(5, 18, strings[5]);
      root.addChild(6, 1, strings[6]);

      mainMenu.current = (TreeNode) root.children.elementAt(0);

      // The entry at index 1 is the options submenu: a sound entry (id 21) labelled by soundMode
      // and a tips entry (id 25) labelled by tipState.
      TreeNode sub = (TreeNode) root.children.elementAt(1);

      if (soundMode == 0) {

        sub.addChild(21, 100, strings[7]);
      }

      if (soundMode == 1) {

        sub.addChild(21, 100, strings[8]);
      }

      if (soundMode == 2) {

        sub.addChild(21, 100, strings[9]);
      }

      if (tipState == 0) {

        sub.addChild(25, 200, strings[32]);
      }

      if (tipState > 0) {

        sub.addChild(25, 200, strings[33]);
      }

      // The entry at index 5 holds a confirmation: id 61 with action 2 quits, id 62 with action -1
      // matches no case in handleKeyAction.
      sub = (TreeNode) root.children.elementAt(5);

      sub.addChild(61, 2, strings[10]);
      sub.addChild(62, -1, strings[11]);
    }

    random = new Random();
    random.setSeed(System.currentTimeMillis());

    // Stages load sounds, the intro image, the title images and all game graphics, in that order.
    loadStage(2);
    loadStage(3);
    loadStage(4);
    loadStage(5);
  }

  /**
   * Each call is one try block, so a failing resource skips the rest of its stage and leaves the
   * later fields of that stage null.
   */
  private void loadStage(int stage) {

    try {

      switch (stage) {

      case 2:
        // Slot numbers are the ids played elsewhere: 0 music, 1 on spin, 2 on putdown, 3 cactus, 4
        // explosion, 5 pool, 6 fall, 7 and 8 picked at random on acceleration.
        soundManager.load((byte) 0, "/music.mid", "audio/midi", (byte) 2);
        soundManager.load((byte) 1, "/start.amr", "audio/amr", (byte) 1);
        soundManager.load((byte) 2, "/break.amr", "audio/amr", (byte) 1);
        soundManager.load((byte) 3, "/cactus.amr", "audio/amr", (byte) 1);
        soundManager.load((byte) 4, "/explosion.amr", "audio/amr", (byte) 1);
        soundManager.load((byte) 5, "/pool.amr", "audio/amr", (byte) 1);
        soundManager.load((byte) 6, "/falldown.amr", "audio/amr", (byte) 1);
        soundManager.load((byte) 7, "/accelerate.amr", "audio/amr", (byte) 1);
        soundManager.load((byte) 8, "/accelerate2.amr", "audio/amr", (byte) 1);
        break;

      case 3:
        introImage = Image.createImage("/intro2.png");
        break;

      case 4:
        titleImage = Image.createImage("/title.png");
        titleDarkImage = Image.createImage("/title_dark.png");
        break;

      case 5:
        startAnim = Image.createImage("/ani_start.png");
        startSprite = new TileSheet(startAnim, 2, 1);
        startSprite.setBounds(0, 0, 128, 160);

        accelerateAnim = Image.createImage("/ani_accelerate.png");
        startEffect = new SpriteAnimator(0, 0);
        acceleratingSprite = new TileSheet(accelerateAnim, 5, 1);
        acceleratingSprite.setBounds(0, 0, 128, 160);

        flyAnim = Image.createImage("/ani_fly.png");
        flyEffect = new SpriteAnimator(0, 0);
        flySprite = new TileSheet(flyAnim, 4, 2);
        flySprite.setBounds(0, 0, 128, 160);

        obstacleAnim = Image.createImage("/ani_obstacle.png");
        obstacleEffect = new SpriteAnimator(0, 0);
        obstacleSprite = new TileSheet(obstacleAnim, 3, 1);
        obstacleSprite.setBounds(0, 0, 128, 160);

        putdownAnim = Image.createImage("/ani_putdown.png");
        putdownEffect = new SpriteAnimator(0, 0);
        putdownSprite = new TileSheet(putdownAnim, 5, 1);
        putdownSprite.setBounds(0, 0, 128, 160);

        explosionAnim = Image.createImage("/ani_explosion.png");
        explosionEffect = new SpriteAnimator(0, 0);
        explosionSprite = new TileSheet(explosionAnim, 3, 3);
        explosionSprite.setBounds(0, 0, 128, 160);

        cloudImage = Image.createImage("/cloud.png");
        cloudSprite = new TileSheet(cloudImage, 3, 1);
        cloudSprite.setBounds(0, 0, 128, 160);

        chimneyImage = Image.createImage("/chimney.png");
        chimneySprite = new TileSheet(chimneyImage, 2, 1);
        chimneySprite.setBounds(0, 0, 128, 160);

        roofImage = Image.createImage("/roof.png");
        roofLayer = new SpriteSheet(roofImage, "/roof.dat");
        roofLayer.setClip(0, 0, 128, 160);

        skylineImage = Image.createImage("/skyline.png");
        skylineLayer = new SpriteSheet(skylineImage, "/skyline.dat");
        skylineLayer.setClip(0, 0, 128, 160);

        backImage = Image.createImage("/back.png");
        numbersImage = Image.createImage("/numbers.png");

        cactusImage = Image.createImage("/cactus.png");
        poolImage = Image.createImage("/pool.png");
        barrelImage = Image.createImage("/barrel.png");
        aerialImage = Image.createImage("/aerial.png");
        railingImage = Image.createImage("/railing.png");

        rhythmBarDark = Image.createImage("/rhythmbar_dark.png");
        rhythmBarBack = Image.createImage("/rhythmbar_back.png");

        powerBarFront = Image.createImage("/powerbar_front.png");
        powerBarBack = Image.createImage("/powerbar_back.png");

        aimingBarImage = Image.createImage("/aimingbar.png");

        satelliteImage = Image.createImage("/satellite.png");
        break;

      default:
        break;
      }
    }

    catch (Exception _ex) {
    }
  }

  /**
   * For GAME_INITIALIZE this runs resetGame, the nested switch to GAME_RUNNING and PHASE_WAIT, and
   * then the assignment below overwrites GAME_RUNNING with GAME_INITIALIZE, so paint shows
   * strings[23] once before moving on.
   */
  private void setSubState(byte newSubState) {

    switch (newSubState) {

    case GAME_INITIALIZE:

      resetGame();

      setSubState(GAME_RUNNING);
      setFlightPhase(PHASE_WAIT);

      break;

    default:
      break;
    }

    subState = newSubState;
    stateTime = 0L;
  }

  /**
   * The queued path returns early; the switch below only runs when update replays pendingState,
   * and the last line arms queuing again.
   */
  private void setState(byte newState) {

    // a state change is queued and carried out on the next update after the loading screen was painted
    if (pendingState == NO_PENDING_STATE) {

      pendingState = newState;
      needsRedraw = true;

      return;
    }

    switch (newState) {

    case STATE_MENU:
      // A language change is committed only when going from the language screen to the menu:
      // saved, strings reloaded and the language menu title refreshed; an unchanged choice skips
      // all of it.
      if (state == STATE_LANGUAGE && pendingLanguage != language) {

        language = pendingLanguage;

        saveSettings();

        if (language == 0) {
          loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/en")));
          languageMenu.root.text = strings[INDEX_LANGUAGES];
        }

        if (language == 1) {
          loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/de")));
          languageMenu.root.text = strings[INDEX_LANGUAGES];
        }

        if (language == 2) {
          loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/fr")));
          languageMenu.root.text = strings[INDEX_LANGUAGES];
        }

        if (language == 3) {
          loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/es")));
          languageMenu.root.text = strings[INDEX_LANGUAGES];
        }

        if (language == 4) {
          loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/pt")));
          languageMenu.root.text = strings[INDEX_LANGUAGES];
        }

        if (language == 5) {
          loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/it")));
          languageMenu.root.text = strings[INDEX_LANGUAGES];
        }

        if (language == 6) {
          loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/nl")));
          languageMenu.root.text = strings[INDEX_LANGUAGES];
        }

        if (language == 7) {
          loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/cz")));
          languageMenu.root.text = strings[INDEX_LANGUAGES];
        }

        if (language == 8) {
          loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/pl")));
          languageMenu.root.text = strings[INDEX_LANGUAGES];
        }

        if (language == 9) {
          loadStrings(new DataInputStream(getClass().getResourceAsStream("/lng/tr")));
          languageMenu.root.text = strings[INDEX_LANGUAGES];
        }
      }

      // Music starts unless coming back from the high score, help or credits screens.
      if (state != STATE_HISCORES && state != STATE_HELP && state != STATE_CREDITS && soundMode == 2) {

        soundManager.play((byte) 0, 1);
      }
      break;

    case STATE_GAME:
      // Silences everything before the run is rebuilt; flight phases then play effects when
      // soundMode is at least 1.
      soundManager.stopAll();
      setSubState(GAME_INITIALIZE);
      break;

    case STATE_HELP:
    case STATE_CREDITS:
      // Help and credits always open scrolled to the top.
      menuScroll = 0;
      break;

    default:
      break;
    }

    state = newState;
    menuTime = 0L;

    pendingState = NO_PENDING_STATE;
  }

  /**
   * Gives each phase its starting velocities, power budget, animation and sprite position, plays
   * its sound when soundMode allows, then records the phase and resets phaseTime and
   * firstAnimation.
   */
  private void setFlightPhase(byte phase) {

    switch (phase) {

    case PHASE_WAIT:
      // Puts the character back at its start spot, motionless, on the first start frame.
      startSprite.index = 0;

      velocityX = 0;
      velocityY = 0;

      posX = FixedMath.toFixed(8);
      posY = FixedMath.toFixed(95);

      startSprite.x = FixedMath.toInt(posX - parallaxX);
      startSprite.y = FixedMath.toInt(posY + parallaxY);

      break;

    case PHASE_SPIN:

      // With tips on, the spin shows strings[29]; tipState 2 freezes updateGame until fire
      // dismisses it.
      if (tipState > 0) {

        tipState = 2;
        menuScroll = 0;
      }

      // power / 65536 is shown during the spin, so 327680 counts down from 5; at 3276 per update
      // it runs out on the 101st update, about five seconds at 50 ms per pass.
      power = 327680L;

      startSprite.x = FixedMath.toInt(posX - parallaxX);
      startSprite.y = FixedMath.toInt(posY + parallaxY);

      if (soundMode >= 1) {

        soundManager.play((byte) 1, 1);
      }

      break;

    case PHASE_BREAK:

      if (tipState > 0) {

        tipState = 2;
        menuScroll = 0;
      }

      power = 327680L;

      random.setSeed(System.currentTimeMillis());
      // Aim time is 80 to 119 percent of 327680, since the absolute remainder by 40 is 0 to 39; a
      // remainder of 30 gives 327680 * 110 / 100 = 360448.
      power = power * (Math.abs(random.nextInt() % 40) + 80) / 100L;

      startSprite.index = 1;

      startSprite.x = FixedMath.toInt(posX - parallaxX);
      startSprite.y = FixedMath.toInt(posY + parallaxY);

      break;

    case PHASE_ACCELERATE:

      slowingDown = false;
      // Thrust time 65536 lasts 21 updates; launch speed is 240 times cos and sin of angle, and
      // abs keeps vx forward and vy upward (negative) whatever the angle.
      power = 65536L;

      startEffect.init(0, 5, 524288, SpriteAnimator.FLAG_NONE);

      acceleratingSprite.index = startEffect.frame;

      velocityX = Math.abs(FixedMath.cos(angle) * 240);
      velocityY = -Math.abs(FixedMath.sin(angle) * 240);

      acceleratingSprite.x = FixedMath.toInt(posX - parallaxX) - 8;
      acceleratingSprite.y = FixedMath.toInt(posY - parallaxY) + 0;

      if (soundMode >= 1) {

        if (Math.abs(random.nextInt() % 2) == 0) {

          soundManager.play((byte) 7, 1);

        } else {

          soundManager.play((byte) 8, 1);
        }
      }

      break;

    case PHASE_FLY:

      if (tipState > 0) {

        menuScroll = 0;
      }

      // The gliding animation goes back and forth over frames 0 to 4 until updateGame picks
      // another.
      flyEffect.init(0, 4, 393216, SpriteAnimator.FLAG_PINGPONG);

      flySprite.index = flyEffect.frame;

      flySprite.x = FixedMath.toInt(posX - parallaxX) - 3;
      flySprite.y = FixedMath.toInt(posY + parallaxY) + 0;

      break;

    case PHASE_FALL:

      obstacleEffect.init(0, 3, 524288, SpriteAnimator.FLAG_NONE);

      obstacleSprite.index = obstacleEffect.frame;

      // Falls start with a downward speed of 3276800, which is 50 << 16.
      velocityY = 3276800;

      obstacleSprite.x = FixedMath.toInt(posX - parallaxX) - 11;
      obstacleSprite.y = FixedMath.toInt(posY + parallaxY) - 3;

      if (soundMode >= 1) {

        soundManager.play((byte) 6, 1);
      }

      break;

    case PHASE_POOL:

      obstacleEffect.init(0, 3, 524288, SpriteAnimator.FLAG_NONE);

      obstacleSprite.index = obstacleEffect.frame;

      obstacleSprite.x = FixedMath.toInt(posX - parallaxX) - 11;
      obstacleSprite.y = FixedMath.toInt(posY + parallaxY) - 3;

      velocityY = 3276800;

      if (soundMode >= 1) {

        soundManager.play((byte) 5, 1);
      }

      break;

    case PHASE_CACTUS: {

      // Bounce angle is 20 to 69 with speed 150, so the character is thrown forward and up;
      // EXPLOSION uses the same range with speed 250.
      power = 65536L;

      obstacleEffect.init(0, 3, 786432, SpriteAnimator.FLAG_NONE);

      obstacleSprite.index = obstacleEffect.frame;

      int bounceAngle = Math.abs(random.nextInt() % 50) + 20;

      velocityX = Math.abs(FixedMath.cos(bounceAngle) * 150);
      velocityY = -Math.abs(FixedMath.sin(bounceAngle) * 150);

      obstacleSprite.x = FixedMath.toInt(posX - parallaxX) - 11;
      obstacleSprite.y = FixedMath.toInt(posY - parallaxY) - 3;

      if (soundMode >= 1) {

        soundManager.play((byte) 3, 1);
      }

      break;
    }

    case PHASE_EXPLOSION: {

      // The explosion runs over nine frames, separate from the character's own hit animation
      // started below.
      explosionEffect.init(0, 9, 2097152, SpriteAnimator.FLAG_NONE);

      explosionSprite.index = explosionEffect.frame;

      power = 65536L;

      obstacleEffect.init(0, 3, 524288, SpriteAnimator.FLAG_NONE);

      obstacleSprite.index = obstacleEffect.frame;

      int bounceAngle = Math.abs(random.nextInt() % 50) + 20;

      velocityX = Math.abs(FixedMath.cos(bounceAngle) * 250);
      velocityY = -Math.abs(FixedMath.sin(bounceAngle) * 250);

      obstacleSprite.x = FixedMath.toInt(posX - parallaxX) - 11;
      obstacleSprite.y = FixedMath.toInt(posY - parallaxY) - 3;

      if (soundMode >= 1) {

        soundManager.play((byte) 4, 1);
      }

      break;
    }

    case PHASE_PUTDOWN:

      putdownEffect.init(0, 5, 524288, SpriteAnimator.FLAG_NONE);

      putdownSprite.index = putdownEffect.frame;

      velocityY = 0;
      // posY 6422528 is 98 << 16, just past the 96 << 16 landing height in updateGame, and the
      // camera drops back to the roofs.
      posY = 6422528;
      parallaxY = 0;

      putdownSprite.x = FixedMath.toInt(posX - parallaxX) + 0;
      putdownSprite.y = FixedMath.toInt(posY + parallaxY) - 2;

      if (soundMode >= 1) {

        soundManager.play((byte) 2, 1);
      }

      break;

    default:
      break;
    }

    flightPhase = phase;
    phaseTime = 0L;
    firstAnimation = true;
  }

  // '^' separates paragraphs, an optional "<format>&" prefix sets colour, alignment and shadow of a paragraph
  private boolean drawWrappedText(Graphics g, String text, int offsetY, int anchor, boolean fill, boolean scroller) {

    // Returns true when at least one line fell inside the clip; offsetY is the scroll offset, and
    // anchor uses the Graphics anchor bits.
    boolean repaint = false;

    // Wrapping runs only for a different string object; while building, spanBuffer[0] is the next
    // free slot, starting at 1.
    if (cachedText != text) {

      spanBuffer[0] = 1;

      // Width left for text; the scroller takes 8 pixels on the right.
      wrapWidth = g.getClipWidth() - (scroller ? 8 : 0);

      int begin = 0;

      int end = text.indexOf(TEXT_SEPARATOR, 0);

      if (end < 0) {

        end = text.length();
      }

      // Each pass handles one paragraph from begin to end, end being the next separator or the
      // text's end; the loop stops once begin moves past the last end.
      while (begin <= end) {

        int format;

        // The prefix is searched from the paragraph's second character and must end by the
        // paragraph's end; a paragraph without one gets format -1.
        int command = text.indexOf(TEXT_SELECT, begin + 1);

        if (command >= 0 && command <= end) {

          format = Integer.parseInt(text.substring(begin, command));
          begin = command + 1;

        } else {

          format = -1;
        }

        int lineWidth = smallFont.stringWidth(text.substring(begin, end), 1);

        // Too wide: words are added while the text from lineBegin still fits, and when a word
        // makes it overflow the line ends before that word's space and the word opens the next
        // line.
        if (lineWidth > wrapWidth) {

          int lineBegin = begin;
          int wordEnd;

          for (int word = begin; word <= end; word = wordEnd + 1) {

            wordEnd = text.indexOf(' ', word);

            if (wordEnd < 0 || wordEnd > end) {

              wordEnd = end;
            }

            int width = smallFont.stringWidth(text.substring(lineBegin, wordEnd), 1);

            if (width > wrapWidth) {

              spanBuffer[spanBuffer[0]++] = lineBegin;
              spanBuffer[spanBuffer[0]++] = word - 1;
              spanBuffer[spanBuffer[0]++] = format;

              lineBegin = word;
            }
          }

          spanBuffer[spanBuffer[0]++] = lineBegin;
          spanBuffer[spanBuffer[0]++] = end;
          spanBuffer[spanBuffer[0]++] = format;

        } else if (begin != end) {

          spanBuffer[spanBuffer[0]++] = begin;
          spanBuffer[spanBuffer[0]++] = end;
          spanBuffer[spanBuffer[0]++] = format;
        }

        begin = end + 1;

        end = text.indexOf(TEXT_SEPARATOR, begin);

        if (end < 0) {

          end = text.length();
        }
      }

      // Turns the slot index into a line count, since n lines leave it at 3n + 1; 301 ints hold at
      // most 100 lines.
      spanBuffer[0] = (spanBuffer[0] - 1) / 3;

      cachedText = text;
      System.gc();
    }

    // RIGHT (8) starts at the right edge less the scroller, HCENTER (1) at the middle, rounding an
    // odd width up: a width of 109 gives 55.
    int dx = g.getClipX();

    if ((anchor & 8) == 8) {

      dx = g.getClipX() + g.getClipWidth() - (scroller ? 8 : 0);

    } else if ((anchor & 1) == 1) {

      int w = g.getClipWidth() - (scroller ? 8 : 0);

      if ((w & 1) == 1) {

        dx = g.getClipX() + (w + 1) / 2;

      } else {

        dx = g.getClipX() + w / 2;
      }
    }

    // BOTTOM (32) raises the block by its height of 14 pixels per line and VCENTER (2) by half of
    // it; the bit is then cleared because each line is placed top-anchored.
    int dy = offsetY + g.getClipY();

    if ((anchor & 32) == 32) {

      dy += g.getClipHeight() - spanBuffer[0] * 14;

      anchor &= ~32;

    } else if ((anchor & 2) == 2) {

      dy += (g.getClipHeight() >> 1) - ((spanBuffer[0] * 14) >> 1);

      anchor &= ~2;
    }

    int baseFormat = anchor | 16;

    int color = g.getColor();

    if (fill) {

      g.setColor(LIGHT[0]);
      g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

      g.setColor(LIGHT[1]);

      g.drawRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

      g.setColor(color);
    }

    viewHeight = g.getClipHeight();

    // No scroller when the whole text fits, at 14 pixels per line.
    if (14 * spanBuffer[0] <= viewHeight) {

      scroller = false;
    }

    if (scroller) {

      g.setColor(16232721);

      g.drawRect(g.getClipX() + g.getClipWidth() - 5, g.getClipY(), 4, g.getClipHeight() - 1);

      // Thumb length is clip height squared over text height, and its top follows the scroll
      // offset in the same ratio: clip 126, 20 lines (280 pixels) and offsetY -70 give a 56-pixel
      // thumb at y 31.
      int scrollHeight = g.getClipHeight() * g.getClipHeight() / (14 * spanBuffer[0]);

      int scrollY = -offsetY * g.getClipHeight() / (spanBuffer[0] * 14);

      g.fillRect(g.getClipX() + g.getClipWidth() - 5, g.getClipY() + scrollY, 4, Math.max(3, scrollHeight + 1));
    }

    int stringFormat = baseFormat;
    int shadow = 0;

    for (int i = 0; i < spanBuffer[0]; i++) {

      // Format -1 keeps the previous paragraph's colour, shadow and alignment, 0 restores the
      // defaults, and a positive code combines a colour in the low four bits, alignment in bits 4
      // and 5 (1 left, 2 centre, 3 right) and 0x40 for shadow; 33 gives LIGHT[2], centred, no
      // shadow.
      int mode = spanBuffer[i * 3 + 3];

      if (mode > 0) {

        if ((mode & 0xf) > 0) {

          // LIGHT has five entries, so the colour bits may only be 1 to 3.
          g.setColor(LIGHT[(mode & 0xf) + 1]);
        }

        shadow = (mode & TEXT_SHADOW) == TEXT_SHADOW ? 1 : 0;

        switch ((mode & 0x30) >> 4) {

        case 1:

          dx = g.getClipX();

          stringFormat = 20;

          break;

        case 2: {

          int w = g.getClipWidth() - (scroller ? 8 : 0);

          if ((w & 1) == 1) {

            dx = g.getClipX() + (w + 1) / 2;

          } else {

            dx = g.getClipX() + w / 2;
          }

          stringFormat = 17;

          break;
        }

        case 3:

          dx = g.getClipX() + g.getClipWidth() - (scroller ? 8 : 0);

          stringFormat = 24;

          break;

        default:
          break;
        }

      } else if (mode == 0) {

        g.setColor(color);

        shadow = 0;
        stringFormat = baseFormat;

        dx = g.getClipX();

        if ((baseFormat & 8) == 8) {

          dx = g.getClipX() + g.getClipWidth() - (scroller ? 8 : 0);

        } else if ((baseFormat & 1) == 1) {

          int w = g.getClipWidth() - (scroller ? 8 : 0);

          if ((w & 1) == 1) {

            dx = g.getClipX() + (w + 1) / 2;

          } else {

            dx = g.getClipX() + w / 2;
          }
        }
      }

      // Lines more than 14 pixels above the clip or below its bottom are skipped but still advance
      // dy.
      if (dy >= g.getClipY() - 14 && dy <= g.getClipY() + g.getClipHeight()) {

        if (shadow != 0) {

          drawShadowText(g, cachedText.substring(spanBuffer[(i * 3) + 1], spanBuffer[(i * 3) + 2]), dx, dy, stringFormat);

        } else {

          drawText(g, cachedText.substring(spanBuffer[(i * 3) + 1], spanBuffer[(i * 3) + 2]), dx, dy, stringFormat);

        }

        repaint = true;
      }

      dy += 14;
    }

    g.setColor(color);

    return repaint;
  }

  final void drawText(Graphics g, String text, int x, int y, int flags) {

    smallFont.drawString(g, text, x, y, flags, 1);
  }

  final void drawLargeText(Graphics g, String text, int x, int y, int flags) {

    largeFont.drawString(g, text, x, y, flags, 1);
  }

  /**
   * Draws a four-digit zero-padded number by clipping a 10 by 9 window every 12 pixels and sliding
   * numbersImage left 10 pixels per digit value: 57 becomes "0057", and its last digit shows strip
   * column 70.
   */
  private void drawScore(Graphics g, int x, int y, int score) {

    String buffer = "" + score;

    int padding = 4 - buffer.length();

    for (int i = 0; i < padding; i++) {

      buffer = "0" + buffer;
    }

    for (int i = 0; i < 4; i++) {

      g.setClip(x + 12 * i, y, 10, 9);
      g.drawImage(numbersImage, x + i * 12 - 10 * (buffer.charAt(i) - '0'), y, 0);
    }
  }

  /**
   * The lit part stays centred and shrinks as meter.velocity nears meter.limit, its height being
   * (limit - velocity) / limit of the bar; the line marks meter.offset as a 16-bit fraction of the
   * bar height less 3.
   */
  private void drawRhythmBar(Graphics g) {

    g.setClip(0, 0, 128, 160);
    g.drawImage(rhythmBarDark, 2, 2, 0);

    int scale = (meter.limit - meter.velocity) * rhythmBarBack.getHeight() / meter.limit;

    g.setClip(2, 2 + (rhythmBarBack.getHeight() >> 1) - (scale >> 1), rhythmBarBack.getWidth(), scale);
    g.drawImage(rhythmBarBack, 2, 2, 0);

    g.setClip(0, 0, 128, 160);

    int offset = meter.offset * (rhythmBarBack.getHeight() - 3) >> 16;

    // middle line
    g.setColor(13159508);
    g.drawLine(3, 3 + offset, 0 + rhythmBarBack.getWidth(), 3 + offset);
  }

  /**
   * Softkey texts at the bottom corners, 36 and 40 being BOTTOM|LEFT and BOTTOM|RIGHT; a text of a
   * single space gets no prefix.
   */
  private void drawLabels(Graphics g, String left, String right) {

    String left2 = "";
    String right2 = "";

    if (!left.equals(" ")) {

      left2 = leftLabel;
    }

    if (!right.equals(" ")) {

      right2 = rightLabel;
    }

    g.setClip(0, 0, 128, 160);

    drawText(g, left2 + left, 0, 160, 36);
    drawText(g, right2 + right, 128, 160, 40);
  }

  /**
   * Draws a black copy one pixel down and right first, then the text in the caller's colour, which
   * is restored.
   */
  private void drawShadowText(Graphics g, String text, int x, int y, int flags) {

    int color = g.getColor();

    g.setColor(0);
    drawText(g, text, x + 1, y + 1, flags);

    g.setColor(color);
    drawText(g, text, x, y, flags);
  }

  /**
   * Runs on the game thread for a queued key; 50, 52, 53, 54 and 56 are the number keys 2, 4, 5, 6
   * and 8, and the negative codes are handled as the arrow, fire and soft keys they are paired
   * with.
   */
  private void handleKeyAction(int key) {

    int action = 0;

    switch (state) {

    // Any key skips the intro.
    case STATE_INTRO:
      setState(STATE_LANGUAGE);
      break;

    case STATE_LANGUAGE:
      switch (key) {

      case -6:
      case -5:
      case 53:
        // The chosen language waits in pendingLanguage until setState commits it.
        pendingLanguage = (byte) languageMenu.current.id;
        setState(STATE_MENU);
        break;

      case -2:
      case 56:
        languageMenu.navigate(0);
        break;

      case -1:
      case 50:
        languageMenu.navigate(1);
        break;

      default:
        break;
      }
      break;

    case STATE_MENU:
      switch (key) {

      case -7:

        // The right softkey goes up one level, but never above the top menu.
        if (mainMenu.current.parent.parent != null) {
          mainMenu.current = mainMenu.current.parent;
        }
        break;

      case -6:
      case -5:
      case 53:
        action = mainMenu.navigate(2);
        break;

      case -2:
      case 56:
        action = mainMenu.navigate(0);
        break;

      case -1:
      case 50:
        action = mainMenu.navigate(1);
        break;

      default:
        break;
      }
      // An action of 0 means the key produced no action.
      switch (action) {

      case 2:
        // Quitting is queued as event 80 so run stops sound and shuts down from its own loop.
        events.addElement(new GameEvent(80, null));
        break;

      case 10:
        setState(STATE_GAME);
        break;

      case 14:
        setState(STATE_HISCORES);
        break;

      case 16:
        setState(STATE_HELP);
        break;

      case 18:
        setState(STATE_CREDITS);
        break;

      case 100:
        // Cycles 2, 0, 1; only mode 2 restarts the music.
        soundMode++;

        soundMode %= 3;

        if (soundMode == 0) {
          mainMenu.current.text = strings[7];
          soundManager.stopAll();
        }
        if (soundMode == 1) {
          mainMenu.current.text = strings[8];
          soundManager.stopAll();
        }
        if (soundMode == 2) {
          mainMenu.current.text = strings[9];
          soundManager.play((byte) 0, 1);
        }

        saveSettings();
        break;

      case 200:
        // Maps any value to 0 or 1: 1 becomes 0, while 0 and 2 become 1.
        tipState++;
        tipState %= 2;

        if (tipState == 0) {
          mainMenu.current.text = strings[32];
        }
        if (tipState > 0) {
          mainMenu.current.text = strings[33];
        }

        saveSettings();
        break;

      default:
        break;
      }
      break;

    case STATE_GAME:
      switch (subState) {

      case GAME_RUNNING:
        // The left softkey pauses; the phase switch below still handles the same key.
        if (key == -6) {

          setSubState(GAME_PAUSED);

        }

        switch (flightPhase) {

        case PHASE_WAIT:

          if (key == -5 || key == 53) {

            setFlightPhase(PHASE_SPIN);
          }

          break;

        case PHASE_SPIN:
          // While a tip is taller than its window, up and down move it 7 pixels per press within
          // viewHeight minus the text height and 0.
          if (viewHeight < spanBuffer[0] * 14) {

            if (key == -1) {
              if (menuScroll < 0) {
                menuScroll += 7;
              }
              if (menuScroll > 0) {
                menuScroll = 0;
              }
            }

            if (key == -2) {
              int maxScroll = viewHeight - spanBuffer[0] * 14;
              if (menuScroll > maxScroll) {
                menuScroll -= 7;
              }
              if (menuScroll < maxScroll) {
                menuScroll = maxScroll;
              }
            }
          }

          // Fire closes the spin tip but keeps tips on for the later ones.
          if ((key == -5 || key == 53) && tipState == 2) {
            tipState = 1;
            return;
          }
          // Every other press while more than 35000 of the spin time remains pumps the meter.
          if (power > 35000L) {
            meter.computeForce();
          }

          break;

        case PHASE_BREAK:
          // Same tip scrolling as in PHASE_SPIN.
          if (viewHeight < spanBuffer[0] * 14) {

            if (key == -1) {
              if (menuScroll < 0) {
                menuScroll += 7;
              }
              if (menuScroll > 0) {
                menuScroll = 0;
              }
            }

            if (key == -2) {
              int maxScroll = viewHeight - spanBuffer[0] * 14;
              if (menuScroll > maxScroll) {
                menuScroll -= 7;
              }
              if (menuScroll < maxScroll) {
                menuScroll = maxScroll;
              }
            }
          }

          if (key == -5 || key == 53) {

            if (tipState == 2) {
              tipState = 1;
              return;
            }
            // Boosting needs fuel and an aim time already below 327680, so an aim time drawn above
            // that cannot be cut short at first.
            if (fuel > 0 && power < 327680L) {
              boosting = true;
            }
          }

          break;

        case PHASE_FLY:

          if (viewHeight < spanBuffer[0] * 14) {

            if (key == -1) {
              if (menuScroll < 0) {
                menuScroll += 7;
              }
              if (menuScroll > 0) {
                menuScroll = 0;
              }
            }

            if (key == -2) {
              int maxScroll = viewHeight - spanBuffer[0] * 14;
              if (menuScroll > maxScroll) {
                menuScroll -= 7;
              }
              if (menuScroll < maxScroll) {
                menuScroll = maxScroll;
              }
            }
          }

          // Closing the flight tip turns tips off for good and saves that.
          if ((key == -5 || key == 53) && tipState == 2) {

            tipState = 0;

            saveSettings();
            return;
          }

          if ((key == -5 || key == 53) && fuel > 0) {
            boosting = true;
          }

          // Steering moves posX and the camera by 262144 (4 after >> 16) together, so the
          // character keeps its screen position; it only works while posY > 0.
          if (posY > 0) {
            if (key == 54 || key == -4) {
              parallaxX += 262144;
            }
            if (key == 52 || key == -3) {
              parallaxX -= 262144;
            }
            if (key == 54 || key == -4) {
              posX += 262144;
            }
            if (key == 52 || key == -3) {
              posX -= 262144;
            }
          }

          break;

        default:
          break;
        }
        break;

      case GAME_PAUSED:

        // The left softkey resumes, the right one abandons the run.
        if (key == -6) {
          setSubState(GAME_RUNNING);
        }

        if (key == -7) {

          setSubState(GAME_NONE);
          setState(STATE_MENU);
        }

        break;

      case GAME_OVER:

        // Any key checks the table first, and a place in it always leads to name entry.
        hoverIndex = scoreTable.findInsertIndex(distance);

        if (hoverIndex >= 0) {
          setSubState(GAME_NONE);
          setState(STATE_INPUTNAME);
          break;
        }

        // Otherwise fire or the left softkey starts a new run.
        if (key == -6 || key == -5) {

          setSubState(GAME_INITIALIZE);
        }

        if (key == -7) {

          setSubState(GAME_NONE);
          setState(STATE_MENU);
        }

        break;

      default:
        break;
      }
      break;

    case STATE_HELP:
      if (key == -7 || key == -5 || key == 53) {
        setState(STATE_MENU);
      }
      break;

    case STATE_CREDITS:
      if (key == -7 || key == -5 || key == 53) {
        setState(STATE_MENU);
      }
      break;

    case STATE_INPUTNAME:
      // The right softkey deletes; the left one stores the name with the distance, saves and shows
      // the table; other keys go to the text input.
      if (key == -7) {
        nameInput.deleteLast();
        break;
      }
      if (key == -6) {
        if (soundMode == 2) {
          soundManager.play((byte) 0, 1);
        }
        // setState only queues here, so the insert and save that follow run before the table
        // screen appears.
        setState(STATE_HISCORES);
        scoreTable.insert(nameInput.text, distance);
        saveSettings();
        break;
      }
      nameInput.pressKey(key);
      break;

    case STATE_HISCORES:
      if (key == -7 || key == -5 || key == 53) {
        setState(STATE_MENU);
      }
      break;

    default:
      break;
    }

    // Held flags are updated after the state handling, whatever the state.
    if (key == -1 || key == 50) {
      upHeld = true;
    }

    if (key == -2 || key == 56) {
      downHeld = true;
    }
  }

  /**
   * Any key release during the game ends boosting, not only the fire key.
   */
  private void handleKeyRelease(int key) {

    switch (state) {

    case STATE_GAME:
      boosting = false;
      break;

    default:
      break;
    }

    if (key == -1 || key == 50) {
      upHeld = false;
    }

    if (key == -2 || key == 56) {
      downHeld = false;
    }
  }

  /**
   * When the canvas is hidden, a running game pauses and every sound stops.
   */
  public final void hideNotify() {

    if (subState == GAME_RUNNING) {

      setSubState(GAME_PAUSED);
    }

    soundManager.stopAll();
  }

  /**
   * Called on the system's event thread; it only queues, so all state changes happen on the run
   * thread, and presses are dropped once more than ten events wait.
   */
  public final void keyPressed(int key) {

    if (events.size() <= 10) {

      events.addElement(new GameEvent(48, new Integer(key)));
    }
  }

  public final void keyReleased(int key) {

    if (events.size() <= 10) {

      events.addElement(new GameEvent(64, new Integer(key)));
    }
  }

  /**
   * Reads the layout saveSettings writes: version byte 28, language, tipState, soundMode, then the
   * score table; another version returns before reading or saving anything, keeping defaults.
   */
  private void loadSettings() {

    if (settings.openForRead() > 0) {

      // record format version
      if (28 != settings.readByte()) {

        return;
      }

      language = settings.readByte();
      pendingLanguage = language;
      tipState = settings.readByte();
      soundMode = settings.readByte();

      scoreTable.load(settings);
    }

    settings.save();
  }

  /**
   * Expects an int count, an int highest index, then count pairs of an int index and a UTF string;
   * any read error is swallowed, keeping whatever was read so far.
   */
  private void loadStrings(DataInputStream stream) {

    try {

      int count = stream.readInt();
      int maxIndex = stream.readInt();

      if (maxIndex > strings.length - 1) {

        String[] old = strings;
        strings = new String[maxIndex + 1];
        System.arraycopy(old, 0, strings, 0, old.length);
      }

      for (int i = 0; i < count; i++) {

        int index = stream.readInt();
        strings[index] = stream.readUTF();
        System.gc();
      }

      stream.close();

    }

    catch (Exception _ex) {
    }
  }

  /**
   * Synchronized like update, so a frame is never drawn halfway through an update; while a state
   * change waits it draws only the loading text and clears needsRedraw, which lets update apply
   * the change.
   */
  @Override
  public final synchronized void paint(Graphics g) {

    if (pendingState != NO_PENDING_STATE) {

      g.setClip(0, 0, 128, 160);

      g.setColor(1);
      g.fillRect(0, 0, 128, 160);

      g.setColor(16232721);
      // Outside the language screen pendingLanguage equals the saved language, so the loading text
      // matches the strings in use.
      if (pendingLanguage == 1) {

        g.drawString("l\u00e4dt...", 3, 157, 36);

      } else if (pendingLanguage == 2) {

        g.drawString("chargement...", 3, 157, 36);

      } else if (pendingLanguage == 3) {

        g.drawString("cargando...", 3, 157, 36);

      } else if (pendingLanguage == 4) {

        g.drawString("a carregar...", 3, 157, 36);

      } else if (pendingLanguage == 5) {

        g.drawString("caricamento in corso...", 3, 157, 36);

      } else if (pendingLanguage == 6) {

        g.drawString("bezig met laden...", 3, 157, 36);

      } else if (pendingLanguage == 7) {

        g.drawString("na\u010d\u00edt\u00e1n\u00ed...", 3, 157, 36);

      } else if (pendingLanguage == 8) {

        g.drawString("\u0142adowanie...", 3, 157, 36);

      } else if (pendingLanguage == 9) {

        g.drawString("y\u00fckleniyor...", 3, 157, 36);

      } else {

        g.drawString("loading...", 3, 157, 36);
      }

      needsRedraw = false;

      return;
    }

    g.setClip(0, 0, 128, 160);
    g.setColor(1);
    g.fillRect(0, 0, 128, 160);

    switch (state) {

    case STATE_INTRO:
      g.setColor(16777214);
      g.fillRect(0, 0, 128, 160);

      if (introImage != null) {

        g.drawImage(introImage, 64, 80, 3);
      }

      break;

    case STATE_LANGUAGE:
      g.setClip(0, 0, 128, 160);
      g.drawImage(titleImage, 0, 0, 0);

      languageMenu.paint(g);

      if (languageMenu.current.parent.parent != null) {

        drawLabels(g, strings[19], "");
      } else {

        drawLabels(g, strings[19], "");
      }

      break;

    case STATE_MENU:
      g.setClip(0, 0, 128, 160);
      g.drawImage(titleImage, 0, 0, 0);

      // Labels are refreshed every frame so a language change shows at once.
      refreshMenuLabels();

      mainMenu.paint(g);

      if (mainMenu.current.parent.parent != null) {

        drawLabels(g, strings[19], strings[13]);
      } else {

        drawLabels(g, strings[19], "");
      }

      break;

    case STATE_GAME:
      switch (subState) {

      case GAME_INITIALIZE:
        g.setColor(1);
        g.fillRect(0, 0, 128, 160);

        g.drawString(strings[23], 3, 157, 36);
        // Leaves GAME_INITIALIZE after this single frame.
        setSubState(GAME_RUNNING);

        break;

      case GAME_RUNNING:
        drawGame(g);

        drawLabels(g, strings[12], "");
        break;

      case GAME_PAUSED:
        drawGame(g);
        g.setClip(0, 0, 128, 160);
        drawText(g, strings[12], 64, 80, 3);

        drawLabels(g, strings[25], strings[26]);
        break;

      case GAME_OVER:
        drawGame(g);

        drawText(g, strings[24], 64, 80, 17);

        // Matches handleKeyAction: with a qualifying distance any key leads to name entry, so only
        // the left label appears.
        hoverIndex = scoreTable.findInsertIndex(distance);

        if (hoverIndex >= 0) {

          drawLabels(g, strings[25], "");
        } else {

          drawLabels(g, strings[27], strings[26]);
        }

        break;

      default:
        break;
      }

      break;

    case STATE_HELP:
      g.setClip(0, 0, 128, 160);

      g.drawImage(titleDarkImage, 0, 0, 0);

      drawText(g, "-" + strings[4] + "-", 64, 2, 17);

      // Help and credits text scrolls inside a 118 by 126 window under the title.
      g.setClip(5, 15, 118, 126);
      drawWrappedText(g, strings[20], menuScroll, 17, false, true);

      drawLabels(g, "", strings[13]);

      break;

    case STATE_CREDITS:
      g.setClip(0, 0, 128, 160);

      g.drawImage(titleDarkImage, 0, 0, 0);

      drawText(g, "-" + strings[5] + "-", 64, 2, 17);

      g.setClip(5, 15, 118, 126);
      drawWrappedText(g, strings[21], menuScroll, 17, false, true);

      drawLabels(g, "", strings[13]);

      break;

    case STATE_INPUTNAME:
      g.setClip(0, 0, 128, 160);

      g.drawImage(titleDarkImage, 0, 0, 0);

      drawText(g, strings[18], 64, 75, 33);
      nameInput.paint(g, 64, 85);

      drawLabels(g, strings[19], strings[22]);
      break;

    case STATE_HISCORES:
      g.setClip(0, 0, 128, 160);

      g.drawImage(titleDarkImage, 0, 0, 0);

      scoreTable.paint(g, -1);

      drawLabels(g, "", strings[13]);
      break;

    default:
      break;
    }
  }

  /**
   * Layers back to front: sky fill, four background tiles, clouds, skyline, track entries, the
   * phase's character sprite and tips, then the power bar and score.
   */
  private void drawGame(Graphics g) {

    g.setClip(0, 0, 128, 160);
    g.setColor(2451101);
    g.fillRect(0, 0, 128, 160);

    g.drawImage(backImage, 0, parallaxY >> 16, 20);
    g.drawImage(backImage, backImage.getWidth(), parallaxY >> 16, 20);
    g.drawImage(backImage, backImage.getWidth() << 1, parallaxY >> 16, 20);
    g.drawImage(backImage, backImage.getWidth() * 3, parallaxY >> 16, 20);

    g.setClip(0, 0, 128, 160);

    if (subState == GAME_RUNNING) {

      // Clouds only drift while the game runs, so they hold still when paused or over.
      bgScroll += 100;
    }

    for (int i = 0; i < 5; i++) {

      cloudSprite.index = cloudData[0][i];
      // Clouds move at 1/16 of the camera speed (>> 20 against >> 16) plus bgScroll; bgScroll
      // starts at 51200, whose >> 8 is 200, so the operand starts negative and x stays in (-w,
      // 200]: a cloud stored at 50 first appears at 50 - 200 + 200 = 50.
      cloudSprite.x = (cloudData[1][i] - (parallaxX >> 20) - (bgScroll >> 8)) % (200 + cloudSprite.tileWidth) + 200;
      cloudSprite.y = (cloudData[2][i] + (parallaxY >> 17)) % (230 + cloudSprite.tileHeight) - cloudSprite.tileHeight;

      cloudSprite.draw(g);
    }

    g.setClip(0, 0, 128, 160);

    for (int i = 0; i < 10; i++) {

      byte skylineIndex = (byte) skylineData[0][i];

      if (skylineIndex >= 0) {

        // The skyline moves at 1/8 of the camera speed and repeats every groundStart + groundSpan
        // pixels.
        int skylineX = (skylineData[1][i] - (parallaxX >> 19) - groundStart) % (groundStart + groundSpan) + groundStart;
        int skylineY = 160 + (parallaxY >> 16) - skylineLayer.frameHeight(skylineIndex);

        skylineLayer.drawFrame(g, skylineIndex, skylineX, skylineY, false);

        // Frame 0 gets frame 1 stacked on its top.
        if (skylineIndex == 0) {

          skylineLayer.drawFrame(g, (byte) 1, skylineX, skylineY - skylineLayer.frameHeight((byte) 1), false);

        }

      }

    }

    g.setClip(0, 0, 128, 160);

    for (int i = 0; i < 170; i++) {

      // Entry i spans from its x to the next entry's x and is drawn when that span overlaps the
      // 128-pixel window at scrollOffset >> 16.
      if (obstacles[1][i + 1] >= scrollOffset >> 16 && obstacles[1][i] <= (scrollOffset >> 16) + 128) {

        int obstacleX = obstacles[1][i] - (scrollOffset >> 16);
        int obstacleY = 135 + (parallaxY >> 16);

        g.setClip(0, 0, 128, 160);

        if (obstacles[0][i] <= OBSTACLE_ROOF_MAX) {

          roofLayer.drawFrame(g, (byte) obstacles[0][i], obstacleX, obstacleY, false);

        }

        if (obstacles[0][i] == OBSTACLE_CACTUS) {

          g.drawImage(cactusImage, obstacleX, obstacleY, 36);

        }

        if (obstacles[0][i] == OBSTACLE_BARREL) {

          // An exploded barrel shows the explosion centred on it until that animation ends, and
          // then nothing.
          if (hitMarks[i]) {

            if (!explosionEffect.finished) {

              explosionSprite.x = obstacleX + (barrelImage.getWidth() >> 1) - (explosionSprite.tileWidth >> 1);
              explosionSprite.y = obstacleY - explosionSprite.tileHeight;
              explosionSprite.draw(g);

            }

          } else {

            g.drawImage(barrelImage, obstacleX, obstacleY, 36);
          }
        }

        if (obstacles[0][i] == OBSTACLE_POOL) {

          g.drawImage(poolImage, obstacleX, obstacleY, 36);
        }

        g.setClip(0, 0, 128, 160);

        if (obstacles[0][i] == OBSTACLE_CHIMNEY) {

          chimneySprite.index = 0;
          chimneySprite.x = obstacleX;
          chimneySprite.y = obstacleY - chimneySprite.tileHeight;
          chimneySprite.draw(g);
        }

        g.setClip(0, 0, 128, 160);

        if (obstacles[0][i] == OBSTACLE_CHIMNEY_RECYCLE) {

          chimneySprite.index = 1;
          chimneySprite.x = obstacleX;
          chimneySprite.y = obstacleY - chimneySprite.tileHeight;
          chimneySprite.draw(g);
        }

        if (obstacles[0][i] == OBSTACLE_ANTENNA) {

          g.drawImage(aerialImage, obstacleX, obstacleY, 36);
        }

        if (obstacles[0][i] == OBSTACLE_RAILING) {

          g.drawImage(railingImage, obstacleX, obstacleY, 36);
        }

        if (obstacles[0][i] == OBSTACLE_SATELLITE) {

          g.drawImage(satelliteImage, obstacleX, obstacleY, 36);
        }

      }

      // start of the track repeated after its end
      if (scrollOffset >> 16 > obstacles[1][169] - 128) {

        // Entries are shifted by the track length, obstacles[1][169], so the track start joins its
        // end.
        int obstacleX = obstacles[1][169] - (scrollOffset >> 16) + obstacles[1][i];
        int obstacleY = 135 + (parallaxY >> 16);

        g.setClip(0, 0, 128, 160);

        if (obstacles[0][i] <= OBSTACLE_ROOF_MAX) {

          roofLayer.drawFrame(g, (byte) obstacles[0][i], obstacleX, obstacleY, false);
        }

        if (obstacles[0][i] == OBSTACLE_CACTUS) {

          g.drawImage(cactusImage, obstacleX, obstacleY, 36);

        }

        if (obstacles[0][i] == OBSTACLE_BARREL) {

          g.drawImage(barrelImage, obstacleX, obstacleY, 36);

        }

        if (obstacles[0][i] == OBSTACLE_POOL) {

          g.drawImage(poolImage, obstacleX, obstacleY, 36);
        }
      }
    }

    g.setClip(0, 0, 128, 160);

    switch (flightPhase) {

    case PHASE_WAIT:

      // Before the spin only the rhythm bar, the start sprite and the prompt strings[28] are
      // shown.
      drawRhythmBar(g);
      startSprite.setBounds(0, 0, 128, 160);
      startSprite.draw(g);

      g.setClip(0, 0, 128, 160);

      if (subState == GAME_RUNNING) {

        drawText(g, strings[28], 64, 80, 3);
      }

      break;

    case PHASE_SPIN:

      if (power > 35000L) {

        drawRhythmBar(g);
      }

      if (tipState != 2) {

        // Shows the spin time left in whole units of 65536 while no tip covers it.
        drawText(g, "" + power / 65536L, 64, 80, 3);
      }

      startSprite.setBounds(0, 0, 128, 160);
      startSprite.draw(g);

      if (tipState == 2) {

        g.setClip(14, 14, 100, 132);
        drawWrappedText(g, strings[29], menuScroll, 17, false, true);
      }

      break;

    case PHASE_BREAK:

      // Draws the aiming bar and a line from its lower left corner at the current angle, as long
      // as the bar is wide; abs keeps the line pointing up and right.
      if (power > 0L && power < 327680L) {

        g.drawImage(aimingBarImage, 64, 80, 36);

        g.setColor(13035953);

        g.drawLine(64, 80, 64 + Math.abs(FixedMath.cos(angle) * aimingBarImage.getWidth() >> 16), 80 - Math.abs(FixedMath.sin(angle) * aimingBarImage.getWidth() >> 16));
      }

      startSprite.setBounds(0, 0, 128, 160);
      startSprite.draw(g);

      g.setClip(14, 14, 100, 132);

      if (tipState == 2) {

        drawWrappedText(g, strings[30], menuScroll, 17, false, true);
      }

      break;

    case PHASE_ACCELERATE:

      acceleratingSprite.setBounds(0, 0, 128, 160);
      acceleratingSprite.draw(g);
      break;

    case PHASE_FLY:
      flySprite.draw(g);

      g.setClip(14, 14, 100, 132);

      if (tipState == 2) {

        drawWrappedText(g, strings[31], menuScroll, 17, false, true);
      }

      break;

    case PHASE_FALL:
      obstacleSprite.setBounds(0, 0, 128, 160);
      obstacleSprite.draw(g);

      break;

    case PHASE_POOL:
      // The sprite is clipped at 131 pixels plus the camera offset, so it sinks out of view into
      // the pool.
      obstacleSprite.setBounds(0, 0, 128, 131 + (parallaxY >> 16));
      obstacleSprite.draw(g);

      break;

    case PHASE_CACTUS:
      obstacleSprite.setBounds(0, 0, 128, 160);
      obstacleSprite.draw(g);

      break;

    case PHASE_EXPLOSION:
      obstacleSprite.setBounds(0, 0, 128, 160);
      obstacleSprite.draw(g);

      break;

    case PHASE_PUTDOWN:
      putdownSprite.setBounds(0, 0, 128, 160);
      putdownSprite.draw(g);

      break;

    default:
      break;
    }

    g.setClip(0, 0, 128, 160);

    g.drawImage(powerBarBack, 116, 2, 0);

    // The bar height is fuel times the bar image height, revealed from the bottom.
    int powerHeight = FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(powerBarBack.getHeight()), fuel));

    g.setClip(116, 2 + powerBarBack.getHeight() - powerHeight, powerBarBack.getWidth(), powerHeight);
    g.drawImage(powerBarFront, 116, 2, 0);

    drawScore(g, 62, 4, distance);

    g.setClip(0, 0, 128, 160);

    g.setColor(16777215);
  }

  /**
   * Applies the current language to the root and to the siblings of the selected entry, by node
   * id; id 25 also renames its parent, the options menu.
   */
  private void refreshMenuLabels() {

    mainMenu.root.text = strings[INDEX_MAINMENU];

    Enumeration children = mainMenu.current.parent.children.elements();

    while (children.hasMoreElements()) {

      TreeNode node = (TreeNode) children.nextElement();

      if (node.id == 1) {

        node.text = strings[1];
      }

      if (node.id == 3) {

        node.text = strings[3];
      }

      if (node.id == 2) {

        node.text = strings[2];
      }

      if (node.id == 4) {

        node.text = strings[4];
      }

      if (node.id == 5) {

        node.text = strings[5];
      }

      if (node.id == 6) {

        node.text = strings[6];
      }

      if (node.id == 25) {

        node.parent.text = strings[2];
      }

      if (node.id == 21 && soundMode == 0) {

        node.text = strings[7];
      }

      if (node.id == 21 && soundMode == 1) {

        node.text = strings[8];
      }

      if (node.id == 21 && soundMode == 2) {

        node.text = strings[9];
      }

      if (node.id == 25 && tipState == 0) {

        node.text = strings[32];
      }

      if (node.id == 25 && tipState > 0) {

        node.text = strings[33];
      }

      if (node.id == 61) {

        node.text = strings[10];
      }

      if (node.id == 62) {

        node.text = strings[11];
      }
    }
  }

  /**
   * Builds a new track, clouds and skyline after resetting score, camera, fuel and meter.
   * groupType drives the track: 2 lays random roof tiles 0 to 2 with obstacles, 3 one roof tile 4,
   * 4 a long gap of 50 to 99 pixels, and 0 and 1 a roof tile 3 that picks the next section length;
   * each loop pass ends with one tile at index i.
   */
  private void resetGame() {

    distance = 0;
    parallaxX = 0;
    parallaxY = 0;
    hoverIndex = -1;
    fuel = 0;
    meter.reset();
    bgScroll = 51200;

    int x = 0;
    int sectionEnd = 0;

    // tiles left until the next obstacle may be placed
    int tilesUntilObstacle = -1;
    int groupType = 2;

    random.setSeed(System.currentTimeMillis());

    for (int i = 0; i < 171; i++) {

      // The first section is six plain tiles: the huge countdown keeps obstacles away from the
      // start.
      if (i == 0) {

        tilesUntilObstacle = 100000;
        groupType = 2;
        sectionEnd = 6;
      }

      if (groupType == 0) {

        groupType = 1;
      }

      // Every entry defaults to a short gap at x; the blocks below are ordered 4, 3, 2, 1 so each
      // pass moves one step, except 0, which becomes 1 and runs the 1 block in the same pass.
      obstacles[0][i] = OBSTACLE_GAP_SHORT;
      obstacles[1][i] = x;

      if (groupType == 4) {

        obstacles[0][i] = OBSTACLE_GAP_LONG;
        obstacles[1][i] = x;

        x += Math.abs(random.nextInt() % 50) + 50;
        groupType = 0;
      }

      if (groupType == 3) {

        obstacles[0][i] = 4;
        obstacles[1][i] = x;

        x += roofLayer.frameWidth((byte) 4);

        groupType = 4;
      }

      if (groupType == 2) {

        int buildingType = Math.abs(random.nextInt() % 3);

        // Obstacles are rolled once the spacing count runs out; each writes itself at x and a
        // short gap at x plus its width, and the roof tile under it then takes the next index at
        // the same x.
        if (--tilesUntilObstacle <= 0) {

          int obstacleRoll;

          // Entries from 165 on get no obstacles, which also keeps the i + 2 writes inside the
          // arrays.
          if (i < 165) {

            // Rolls 0 to 30: 0 and 10 cactus, 1 and 11 barrel, 2 to 7 one type each, anything else
            // nothing.
            obstacleRoll = Math.abs(random.nextInt() % 31);

          } else {

            obstacleRoll = -1;
          }

          if (obstacleRoll == 0 || obstacleRoll == 10) {

            // Spacing in tiles is the obstacle width over the width of roof frame 2, plus 2.
            tilesUntilObstacle = cactusImage.getWidth() / roofLayer.frameWidth((byte) 2) + 2;

            obstacles[0][i] = OBSTACLE_CACTUS;
            obstacles[1][i] = x;
            i++;

            obstacles[0][i] = OBSTACLE_GAP_SHORT;
            obstacles[1][i] = x + cactusImage.getWidth();
            i++;
          }

          if (obstacleRoll == 1 || obstacleRoll == 11) {

            tilesUntilObstacle = barrelImage.getWidth() / roofLayer.frameWidth((byte) 2) + 2;

            obstacles[0][i] = OBSTACLE_BARREL;
            obstacles[1][i] = x;
            i++;

            obstacles[0][i] = OBSTACLE_GAP_SHORT;
            obstacles[1][i] = x + barrelImage.getWidth();
            i++;
          }

          if (obstacleRoll == 2) {

            tilesUntilObstacle = poolImage.getWidth() / roofLayer.frameWidth((byte) 2) + 2;

            // Pools, railings and satellites go in only if the section still has spacing - 1
            // tiles; otherwise nothing is placed but the spacing still applies.
            if (sectionEnd >= tilesUntilObstacle - 1) {

              obstacles[0][i] = OBSTACLE_POOL;
              obstacles[1][i] = x;
              i++;

              obstacles[0][i] = OBSTACLE_GAP_SHORT;
              obstacles[1][i] = x + poolImage.getWidth();
              i++;
            }
          }

          if (obstacleRoll == 3) {

            // Both chimney kinds take their spacing from the barrel width.
            tilesUntilObstacle = barrelImage.getWidth() / roofLayer.frameWidth((byte) 2) + 2;

            obstacles[0][i] = OBSTACLE_CHIMNEY;
            obstacles[1][i] = x;
            i++;

            obstacles[0][i] = OBSTACLE_GAP_SHORT;
            obstacles[1][i] = x + chimneySprite.tileWidth;
            i++;
          }

          if (obstacleRoll == 4) {

            tilesUntilObstacle = barrelImage.getWidth() / roofLayer.frameWidth((byte) 2) + 2;

            obstacles[0][i] = OBSTACLE_CHIMNEY_RECYCLE;
            obstacles[1][i] = x;
            i++;

            obstacles[0][i] = OBSTACLE_GAP_SHORT;
            obstacles[1][i] = x + chimneySprite.tileWidth;
            i++;
          }

          if (obstacleRoll == 5) {

            tilesUntilObstacle = aerialImage.getWidth() / roofLayer.frameWidth((byte) 2) + 2;

            obstacles[0][i] = OBSTACLE_ANTENNA;
            obstacles[1][i] = x;
            i++;

            obstacles[0][i] = OBSTACLE_GAP_SHORT;
            obstacles[1][i] = x + aerialImage.getWidth();
            i++;
          }

          if (obstacleRoll == 6) {

            tilesUntilObstacle = railingImage.getWidth() / roofLayer.frameWidth((byte) 2) + 2;

            if (sectionEnd >= tilesUntilObstacle - 1) {

              obstacles[0][i] = OBSTACLE_RAILING;
              obstacles[1][i] = x;
              i++;

              obstacles[0][i] = OBSTACLE_GAP_SHORT;
              obstacles[1][i] = x + railingImage.getWidth();
              i++;
            }

          }

          if (obstacleRoll == 7) {

            tilesUntilObstacle = satelliteImage.getWidth() / roofLayer.frameWidth((byte) 2) + 2;

            if (sectionEnd >= tilesUntilObstacle - 1) {

              obstacles[0][i] = OBSTACLE_SATELLITE;
              obstacles[1][i] = x;
              i++;

              obstacles[0][i] = OBSTACLE_GAP_SHORT;
              obstacles[1][i] = x + satelliteImage.getWidth();
              i++;
            }

          }

        }

        obstacles[0][i] = buildingType;
        obstacles[1][i] = x;
        x += roofLayer.frameWidth((byte) buildingType);

        // The section ends after sectionEnd tiles; from index 165 on no section end is triggered,
        // so the track's tail is plain roofs.
        if (i < 165 && --sectionEnd == 0) {

          groupType = 3;

        }

      }

      if (groupType == 1) {

        obstacles[0][i] = 3;
        obstacles[1][i] = x;
        x += roofLayer.frameWidth((byte) 3);

        // Next section length is 10 to 19, and a spacing of 0 allows an obstacle on its first
        // tile.
        sectionEnd = Math.abs(random.nextInt() % 10) + 10;

        tilesUntilObstacle = 0;
        groupType = 2;
      }
    }

    for (int i = 0; i < 5; i++) {
      cloudData[0][i] = Math.abs(random.nextInt() % 3);
      // Start positions lie within 200 by 230 less the cloud tile size, the same ranges drawGame
      // wraps over.
      cloudData[1][i] = Math.abs(random.nextInt() % (200 - cloudSprite.tileWidth));
      cloudData[2][i] = Math.abs(random.nextInt() % (230 - cloudSprite.tileHeight));
    }

    x = -25;
    groundStart = 0;

    for (int i = 0; i < 10; i++) {

      byte skylineIndex = (byte) Math.abs(random.nextInt() % 9);

      // Buildings step 25 to 74 pixels apart, starting from -25.
      x += Math.abs(random.nextInt() % 50) - 25 + 50;
      skylineData[0][i] = skylineIndex;
      skylineData[1][i] = x;

      // groundStart ends as the right edge of the last building placed past it; groundSpan keeps
      // the largest frame width seen so far.
      if (x > groundStart) {
        groundStart = x + skylineLayer.frameWidth(skylineIndex);
      }

      if (groundSpan < skylineLayer.frameWidth(skylineIndex)) {
        groundSpan = skylineLayer.frameWidth(skylineIndex);
      }
    }

    // First drift cycle lengths, 0 to 19 updates each.
    driftRightLimit = Math.abs(random.nextInt() % 20);
    driftUpLimit = Math.abs(random.nextInt() % 20);
  }

  /**
   * Each pass enumerates the queued events; when they run out, the queue is cleared and given one
   * update and one repaint event, so the next pass handles that update, that repaint, then keys
   * pressed since.
   */
  public final void run() {

    while (midlet.running) {

      prevFrameTime = frameTime;
      frameTime = System.currentTimeMillis();

      Enumeration queue = events.elements();

      while (true) {

        if (!queue.hasMoreElements()) {

          events.removeAllElements();
          events.addElement(new GameEvent(32, null));
          events.addElement(new GameEvent(16, null));

          try {

            // Sleeps out the rest of 50 ms: a pass of 20 ms sleeps 30 ms, and one of 50 ms or more
            // goes straight on.
            prevFrameTime = System.currentTimeMillis() - frameTime;

            if (prevFrameTime >= 0L && prevFrameTime < 50L) {

              Thread.sleep(50L - prevFrameTime);
            }

            break;

          }

          catch (Exception _ex) {

            break;
          }
        }

        GameEvent event = (GameEvent) queue.nextElement();

        switch (event.type) {

        case 16:
          repaint();
          serviceRepaints();
          continue;

        case 32:
          // Each update advances play by a fixed 3276 whatever the real time, so game speed
          // follows the frame rate.
          update(3276);
          continue;

        case 48:
          handleKeyAction(((Integer) event.data).intValue());
          continue;

        case 64:
          handleKeyRelease(((Integer) event.data).intValue());
          continue;

        // Quitting stops sound, asks the midlet to shut down and leaves run without reaching the
        // calls at its end.
        case 80:
          soundManager.stopAll();
          midlet.shutdown();
          return;

        default:
          continue;
        }
      }
    }

    // Reached once midlet.running turns false.
    midlet.notifyDestroyed();
    midlet.destroyApp(true);
  }

  /**
   * Writes the order loadSettings reads; the leading 28 must match the version it checks.
   */
  private void saveSettings() {

    settings.openForWrite();
    settings.writeByte((byte) 28);
    settings.writeByte(language);
    settings.writeByte(tipState);
    settings.writeByte(soundMode);

    scoreTable.save(settings);

    settings.save();
  }

  /**
   * Gates in order: nothing until the loading screen has been painted, then a waiting state is
   * applied and that update ends; otherwise menuTime and frameCount advance and the state's work
   * runs.
   */
  private synchronized void update(int delta) {

    if (needsRedraw) {

      return;
    }

    // A value above 1 means a real state is waiting.
    if (pendingState > NO_PENDING_STATE) {

      setState(pendingState);
      return;
    }

    menuTime += delta;
    frameCount += 1L;

    try {

      // Resources load on the first update after the initial loading screen; the intro is then set
      // directly because pendingState is still 0.
      if (state == STATE_INITIALIZE) {

        loadResources();
        setState(STATE_INTRO);
      }

    }

    catch (Exception _ex) {
    }

    switch (state) {

    case STATE_INTRO:
      // 90100 / 3276 rounds up to 28 updates, about 1.4 seconds at 50 ms per pass.
      if (menuTime > 90100L) {

        setState(STATE_LANGUAGE);
        return;
      }
      break;

    case STATE_LANGUAGE:
      return;

    case STATE_MENU:
      return;

    case STATE_GAME:
      // Play halts while a tip is shown (tipState 2), while paused and after game over.
      if (subState == GAME_RUNNING && tipState < 2) {

        updateGame(delta);
        return;
      }
      break;

    case STATE_HELP:
    case STATE_CREDITS:
      // Help and credits scroll 7 pixels per update while a direction key is held.
      if (viewHeight < spanBuffer[0] * 14) {

        if (upHeld) {
          if (menuScroll < 0) {
            menuScroll += 7;
          }
          if (menuScroll > 0) {
            menuScroll = 0;
          }
        }

        if (downHeld) {
          int maxScroll = viewHeight - spanBuffer[0] * 14;
          if (menuScroll > maxScroll) {
            menuScroll -= 7;
          }
          if (menuScroll < maxScroll) {
            menuScroll = maxScroll;
          }
        }
      }
      break;

    case STATE_HISCORES:
      return;

    default:
      break;
    }
  }

  /**
   * Advances one step of play: timers, the current flight phase, then the score and the track
   * wrap.
   */
  private void updateGame(int delta) {

    stateTime += delta;
    phaseTime += delta;
    power -= delta;

    if (power < 0L) {

      power = 0L;
    }

    switch (flightPhase) {

    case PHASE_SPIN:
      // The spin ends when its time runs out; the meter only moves while more than 35000 of it
      // remains.
      if (power <= 0L) {

        setFlightPhase(PHASE_BREAK);
        break;
      }

      if (power > 35000L) {

        meter.step(delta);
        fuel = FixedMath.div(meter.velocity, meter.limit);
      }

      // Bobs posY by one pixel: down when frameCount is 0 mod 3, back up at 1, nothing at 2.
      if (frameCount % 3L == 0L) {
        posY += FixedMath.toFixed(1);
      }

      if (frameCount % 3L == 1L) {
        posY -= FixedMath.toFixed(1);
      }

      startSprite.x = FixedMath.toInt(posX - parallaxX);
      startSprite.y = FixedMath.toInt(posY + parallaxY);
      break;

    case PHASE_BREAK:
      if (boosting) {

        setFlightPhase(PHASE_ACCELERATE);
        break;
      }

      if (power > 0L) {

        // The aim sweeps 30 per update until fire boosts or the aim time ends; either way the
        // launch follows.
        angle += 30;

        // Lifts the sprite one pixel per update until its top is at 89 or above.
        if (startSprite.y > 89) {
          posY -= FixedMath.toFixed(1);
        }

        if (frameCount % 3L == 0L) {
          posY += FixedMath.toFixed(1);
        }

        if (frameCount % 3L == 1L) {
          posY -= FixedMath.toFixed(1);
        }

        startSprite.x = FixedMath.toInt(posX - parallaxX);
        startSprite.y = FixedMath.toInt(posY + parallaxY);
        break;
      }

      setFlightPhase(PHASE_ACCELERATE);
      break;

    case PHASE_ACCELERATE:
      // Acceleration ends only after the thrust time is spent, boosting has stopped and the
      // reverse animation started below has played out.
      if (power <= 0L && !boosting && slowingDown && startEffect.finished) {

        setFlightPhase(PHASE_FLY);
        break;
      }

      if (boosting || power > 0L) {

        // Fuel drains 1000 per update while boosting or while thrust time lasts, so 32768 lasts 33
        // updates; running dry also ends thrust time.
        fuel -= 1000;

        if (fuel <= 0) {

          boosting = false;
          power = 0L;
        }
      }

      startEffect.update(delta);

      if (!startEffect.finished) {

        acceleratingSprite.index = startEffect.frame;
      }

      // Starts the wind-down animation once; slowingDown keeps it from restarting.
      if (!boosting && power <= 0L && !slowingDown) {

        slowingDown = true;
        startEffect.init(0, 5, 2097152, SpriteAnimator.FLAG_REVERSE);
        acceleratingSprite.index = startEffect.frame;
      }

      move(delta);

      acceleratingSprite.x = FixedMath.toInt(posX - parallaxX) - 8;
      acceleratingSprite.y = FixedMath.toInt(posY + parallaxY) + 0;
      break;

    case PHASE_FLY: {

      // A boost restarts acceleration only while posY > 0.
      if (boosting && posY > 0) {

        setFlightPhase(PHASE_ACCELERATE);
        break;
      }

      // With tips on, the first descent shows the steering tip and freezes play.
      if (tipState == 1 && posY > 0 && velocityY > 0) {

        tipState = 2;
        break;
      }

      // 8847360 is 135 << 16, the roof line drawGame uses; these are sprite tops at which its
      // bottom meets the roof, a cactus top or middle, a barrel top, 4 pixels into a pool, and
      // about 8 pixels below the roof.
      int groundY = 8847360 - (flySprite.tileHeight << 16);
      int cactusTop = 8847360 - (flySprite.tileHeight << 16) - (cactusImage.getHeight() << 16);
      int cactusMiddle = 8847360 - (flySprite.tileHeight << 16) - (cactusImage.getHeight() << 15);
      int barrelTop = 8847360 - (flySprite.tileHeight << 16) - (barrelImage.getHeight() << 16);
      int poolTop = 8847360 - (flySprite.tileHeight << 16) - 262144;
      int gapBottom = 8847360 - (flySprite.tileHeight << 16) + 546133;

      // Horizontal probes wrap by the track length so collisions repeat with the track.
      int centerX = ((posX >> 16) + (flySprite.tileWidth >> 1)) % obstacles[1][169];
      int leftX = (posX >> 16) % obstacles[1][169];
      int rightX = ((posX >> 16) + flySprite.tileWidth) % obstacles[1][169];

      for (int i = 0; i < 170; i++) {

        // Tests use the entry whose span holds the sprite's centre; each break below leaves only
        // this loop, so the rest of this update's FLY code still runs after the new phase is set.
        if (centerX >= obstacles[1][i] && centerX <= obstacles[1][i + 1]) {

          // On a roof at or below 96 << 16 the character lands, stopping with PUTDOWN if vx is at
          // most 50 << 16 and otherwise losing a quarter: 80 << 16 skids to 60, then 45, and stops
          // on the third contact.
          if (posY >= 6291456 && obstacles[0][i] <= OBSTACLE_ROOF_MAX) {

            if (posY > 6291456) {
              posY = 6291456;
            }

            velocityY = 0;

            if (velocityX <= 3276800) {

              velocityX = 0;
              setFlightPhase(PHASE_PUTDOWN);
              break;
            }

            velocityX -= velocityX >> 2;
          }

          // Over a long gap the character is pulled down at fall speed once level with the roofs,
          // and falls for good about 8 pixels lower.
          if (obstacles[0][i] == OBSTACLE_GAP_LONG && posY >= groundY) {

            velocityY = 3276800;

            if (posY >= gapBottom) {

              setFlightPhase(PHASE_FALL);
              break;
            }
          }

          // The upper half of a cactus bounces the character off; the lower half ends the run in
          // place.
          if (posY >= cactusTop && obstacles[0][i] == OBSTACLE_CACTUS) {

            if (posY >= cactusTop && posY < cactusMiddle) {

              setFlightPhase(PHASE_CACTUS);
              break;
            }

            if (posY >= cactusMiddle) {

              velocityX = 0;
              setFlightPhase(PHASE_PUTDOWN);
              break;
            }
          }

          if (posY >= barrelTop && obstacles[0][i] == OBSTACLE_BARREL) {

            // Marks the barrel so drawGame shows it exploded until the track wraps.
            hitMarks[i] = true;
            setFlightPhase(PHASE_EXPLOSION);
            break;
          }
        }

        // A pool only catches the sprite when both its edges lie inside the pool's span; leftX <
        // rightX rules out a sprite straddling the wrap point.
        if (leftX >= obstacles[1][i] && rightX <= obstacles[1][i + 1] && leftX < rightX && posY >= poolTop && obstacles[0][i] == OBSTACLE_POOL) {

          setFlightPhase(PHASE_POOL);
          break;
        }
      }

      // Once a flap animation ends a new one is picked: half the time frames 0 to 8, held for six
      // updates and then played back, otherwise a back-and-forth glide.
      if (flyEffect.finished && !flapToggled) {

        if (flapping) {

          flapCounter--;

          if (flapCounter <= 0) {

            flyEffect.init(0, 8, 393216, SpriteAnimator.FLAG_REVERSE);
            flapCounter = 0;
            flapping = false;
            flapToggled = true;
          }

        } else if (random.nextInt() % 2 == 0) {

          flyEffect.init(0, 8, 393216, SpriteAnimator.FLAG_NONE);
          flapCounter = 6;
          flapping = true;
          flapToggled = true;

        } else {

          flyEffect.init(0, 4, 393216, SpriteAnimator.FLAG_PINGPONG);
          flapCounter = 0;
          flapping = false;
          flapToggled = true;
        }

      } else {

        flapToggled = false;
      }

      flyEffect.update(delta);
      flySprite.index = flyEffect.frame;

      // While the camera is raised, posX drifts forward half a pixel per update for
      // driftRightLimit + 1 updates and then steps back as many times, with a new random limit per
      // cycle; posY does the same upwards.
      if (driftRight && parallaxY > 0) {

        posX += 32768;
        driftRightCount++;

        if (driftRightCount > driftRightLimit) {
          driftRight = false;
        }

      } else {

        if (driftRightCount > 0) {
          posX -= 32768;
          driftRightCount--;
        }

        if (driftRightCount <= 0) {
          driftRight = true;
          driftRightLimit = Math.abs(random.nextInt() % 20);
        }
      }

      if (driftUp && parallaxY > 0) {

        posY -= 32768;
        driftUpCount++;

        if (driftUpCount > driftUpLimit) {
          driftUp = false;
        }

      } else {

        if (driftUpCount > 0) {
          posY += 32768;
          driftUpCount--;
        }

        if (driftUpCount <= 0) {
          driftUp = true;
          driftUpLimit = Math.abs(random.nextInt() % 20);
        }
      }

      // gravity
      velocityY += FixedMath.mul(2621440, delta);

      if (frameCount % 3L == 0L) {
        posY += FixedMath.toFixed(1);
      }

      if (frameCount % 3L == 1L) {
        posY -= FixedMath.toFixed(1);
      }

      move(delta);

      flySprite.x = FixedMath.toInt(posX - parallaxX) - 3;
      flySprite.y = FixedMath.toInt(posY + parallaxY) + 0;
      break;
    }

    case PHASE_FALL:
      // The fall ends when posY passes 180 << 16, below the 160-pixel screen; meanwhile vx loses
      // an eighth per update.
      if (posY > 11796480) {

        setSubState(GAME_OVER);
        break;
      }

      obstacleEffect.update(delta);
      obstacleSprite.index = obstacleEffect.frame;

      if (velocityX > 0) {

        velocityX -= velocityX >> 3;

      } else {

        velocityX = 0;
      }

      velocityY += FixedMath.mul(2621440, delta);

      move(delta);

      obstacleSprite.x = FixedMath.toInt(posX - parallaxX) - 11;
      obstacleSprite.y = FixedMath.toInt(posY + parallaxY) - 3;
      break;

    case PHASE_POOL:
      // Ends once sunk past 160 << 16; horizontal motion is held while the splash animation runs.
      if (posY > 10485760) {

        setSubState(GAME_OVER);
        break;
      }

      obstacleEffect.update(delta);
      obstacleSprite.index = obstacleEffect.frame;

      if (!obstacleEffect.finished) {

        velocityX = 0;
      }

      move(delta);

      obstacleSprite.x = FixedMath.toInt(posX - parallaxX) - 11;
      obstacleSprite.y = FixedMath.toInt(posY + parallaxY) - 3;
      break;

    case PHASE_CACTUS:
      // The obstacle animation plays forward, then, with firstAnimation cleared, backwards, and
      // only then hands back to FLY.
      if (!firstAnimation && obstacleEffect.finished) {

        setFlightPhase(PHASE_FLY);
        break;
      }

      if (firstAnimation && obstacleEffect.finished) {

        firstAnimation = false;
        obstacleEffect.init(0, 3, 524288, SpriteAnimator.FLAG_REVERSE);
      }

      obstacleEffect.update(delta);
      obstacleSprite.index = obstacleEffect.frame;

      move(delta);

      obstacleSprite.x = FixedMath.toInt(posX - parallaxX) - 11;
      obstacleSprite.y = FixedMath.toInt(posY + parallaxY) - 3;
      break;

    case PHASE_EXPLOSION:
      if (!firstAnimation && obstacleEffect.finished) {

        setFlightPhase(PHASE_FLY);
        break;
      }

      // The explosion animation runs alongside the character's hit animation.
      explosionEffect.update(delta);
      explosionSprite.index = explosionEffect.frame;

      if (firstAnimation && obstacleEffect.finished) {

        firstAnimation = false;
        obstacleEffect.init(0, 3, 524288, SpriteAnimator.FLAG_REVERSE);
      }

      obstacleEffect.update(delta);
      obstacleSprite.index = obstacleEffect.frame;

      move(delta);

      obstacleSprite.x = FixedMath.toInt(posX - parallaxX) - 11;
      obstacleSprite.y = FixedMath.toInt(posY + parallaxY) - 3;
      break;

    case PHASE_PUTDOWN:
      if (putdownEffect.finished) {

        setSubState(GAME_OVER);
        break;
      }

      putdownEffect.update(delta);
      putdownSprite.index = putdownEffect.frame;

      if (!putdownEffect.finished) {

        // Halves vx each update while the landing animation runs, so the slide stops quickly.
        velocityX -= velocityX >> 1;
      }

      if (!putdownEffect.finished) {

        move(delta);
      }

      putdownSprite.x = FixedMath.toInt(posX - parallaxX) + 0;
      putdownSprite.y = FixedMath.toInt(posY + parallaxY) - 2;
      break;

    default:
      break;
    }

    // The shift binds after the subtraction, ((posX >> 16) - 8) >> 3, so each 8 pixels past x 8
    // add one: x 808 gives 100.
    distance = (posX >> 16) - 8 >> 3;

    if (distance >= 4000) {

      setSubState(GAME_OVER);
    }

    // When the wrapped camera offset drops below the previous one, the camera has passed the track
    // end.
    int wrappedOffset = parallaxX % (obstacles[1][169] << 16);

    // track wrapped around: barrels come back
    if (scrollOffset > wrappedOffset) {

      for (int i = 0; i < 170; i++) {

        hitMarks[i] = false;
      }
    }

    scrollOffset = wrappedOffset;
  }

  /**
   * Integrates velocities over delta. The camera follows horizontally once posX reaches 16 << 16
   * (1048576), fixing the sprite's screen x from then on; vertically it rises by whatever the
   * character climbs while posY is at most 16 << 16, snaps back to 0 below that, and never goes
   * negative.
   */
  private void move(int delta) {

    posX += FixedMath.mul(velocityX, delta);
    posY += FixedMath.mul(velocityY, delta);

    if (posX >= 1048576) {

      parallaxX += FixedMath.mul(velocityX, delta);
    }

    if (posY <= 1048576) {

      parallaxY -= FixedMath.mul(velocityY, delta);

    } else {

      parallaxY = 0;
    }

    if (parallaxY < 0) {

      parallaxY = 0;
    }
  }
}
