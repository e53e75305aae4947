/*
 * Runs the game shell: it loads language text and saved data, builds every menu, switches between
 * screens, draws and routes keys for each screen, and plays looping MIDI music. A screen change
 * takes two steps: setScreen only queues a target, then update() on the game thread shows loading
 * screen 4 and starts a Thread on run(). run() releases what the previous screen held, builds what
 * the target needs and sets threadFinished, after which update() shows the target. Almost all
 * state is static and shared with GameState, Board, Score and Menu, and keyPressed, update and
 * paint read the same flags (uiMode, screenState and the in*Menu booleans), so a flag set by a key
 * takes effect on the next update or paint. Saved data lives in one RecordStore where slot i is
 * record id i+1: slot 0 holds sixteen per-level scores, and slots 3, 9, 10 and 11 hold the four
 * ten-row high-score tables.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Runnable is the loader thread body started from update(), CommandListener has an empty handler,
 * and PlayerListener lets playerUpdate loop the current track.
 */
public final class GameCanvas implements Runnable, CommandListener, PlayerListener {

    // Statyczne pola klasy GameCanvas
    public static GameCanvas instance;                                   // referencja do aktualnej instancji gry
    /**
     * Shared scratch list; callers assign split()'s result to it, so it aliases the Vector split
     * returned last. Because split allocates a new Vector on each call, a list a caller still
     * holds is not emptied by a later split.
     */
    private static Vector splitParts = new Vector();                     // używane podczas parsowania tekstów/rekordów
    /**
     * Score in the tenth (last) row of table 0, parsed by parseBestRecords; a finished mode-0 game
     * opens name entry only when Score.score is strictly greater.
     */
    public static int recordScore0;
    /**
     * Minutes of the last row of table 1. Together with recordSeconds1 it sets the time a
     * finished mode-1 game must beat (lower is better).
     */
    public static int recordMinutes1;
    /**
     * Minutes of the last row of table 2; a mode-2 time must be longer than this pair to enter
     * that table.
     */
    public static int recordMinutes2;
    /**
     * Score in the last row of table 3; a mode-3 score must be strictly greater to open name
     * entry.
     */
    public static int recordScore3;
    /**
     * Seconds of the last row of table 2, paired with recordMinutes2 as that table's minutes. In
     * mode 2 a higher time is better.
     */
    public static int recordSeconds2;
    /**
     * Seconds of table 1's last time; a mode-1 time qualifies when its minutes are lower, or its
     * minutes are equal and its seconds fewer.
     */
    private static int recordSeconds1;
    /**
     * Set when a run ends, either in nextLevel past the last level or in paint when mode 1 reaches
     * level 12. The mode-1 record check requires it, and it is cleared once the mode-1 progress
     * slots are reset.
     */
    private static boolean runFinished = false;
    // Pola instancji
    private String[] recordTexts = {"", "", "", ""};                     // teksty rekordów (4 listy)
    /**
     * Scratch list reused by showRecordTable to hold the name and value halves of one row.
     */
    private Vector menuItems = new Vector();
    /**
     * Ten rows of the table being shown; tableNames and tableScores below have eleven slots, but
     * showRecordTable fills only the first ten.
     */
    private String[] tableRows = {" ", " ", " ", " ", " ", " ", " ", " ", " ", " "};
    private String[] tableNames = {" ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " "};
    private String[] tableScores = {" ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " "};
    private String[] nameColumn = {" "};                                 // kolumna nazw w tabeli rekordów
    private String[] scoreColumn = {" "};                                // kolumna wyników w tabeli rekordów
    /**
     * In-memory copies of slots 3, 9, 10 and 11, read by run() at startup and replaced after each
     * save; parseBestRecords works from these, not from the store.
     */
    private static String[] savedRecords = {"", "", "", ""};
    /**
     * 0 when sound is switched off and 1 when switched on; mode 0 sets 1 to 4 by level band. The
     * sound toggles turn any value above 1 into 0.
     */
    public static int musicIndex = 0;
    /**
     * Highest unlocked tier, kept in slot 1. readIntRecord returns 0 for a missing slot, which
     * initMenus turns into 1, and nextLevel raises the tier to 2, 3 or 4 on reaching levels 6, 10
     * and 14 in mode 0.
     */
    public static int levelCount = 3;
    /**
     * Percentage passed to drawStripes on title screen 7; it is reset to 0 when Keys.frameCounter
     * is exactly 40, the frame where the title changes to the overlay sprite.
     */
    public int scrollOffset = 0;
    public static int languageIndex;                                     // indeks języka interfejsu
    /**
     * Moved by 10 for each press of key code 49 (down) and 51 (up) in keyPressed, on any screen.
     */
    private static int touchOffset = 0;
    /**
     * Grows by one marker on each onHide and onShow call and on each audio stop or restart made
     * there.
     */
    private static String logText = "";
    public static int previousScreen = -1;                               // poprzedni ekran
    public static int screenState = 4;                                   // aktualny ekran
    /**
     * Copied from pendingScreen by update() before the loader starts, because run() reads it to
     * choose what to build; screenState takes this value once threadFinished is seen.
     */
    private int returnScreen = -1;                                       // ekran docelowy
    /**
     * Cleared by nextLevel both when a level advances and when the run ends.
     */
    public static boolean soundPlaying = false;
    /**
     * Incremented by run(); paint multiplies it by 3 to get the loading bar width in pixels.
     */
    public static volatile int loadProgress = 0;                         // postęp ładowania
    /**
     * True while the level list cursor rests on an entry above Board.getLevelProgress(); paint
     * then blinks the locked notice.
     */
    private boolean levelLocked = false;
    // Zmienne związane z ekranem i układem UI
    public static int screenWidth;                                       // szerokość ekranu
    public static int screenHeight;                                      // wysokość ekranu
    /**
     * Horizontal margin of the name field: the field is placed at columnWidth and is screenWidth
     * minus twice that wide.
     */
    public static int columnWidth;
    /**
     * centerX anchors the centred prompt on screen 0, and centerY sets the vertical position of
     * the name field.
     */
    public static int centerX;
    public static int centerY;
    public static Font smallFont;                                        // czcionka podstawowa
    public static boolean vibrationEnabled = true;                       // czy wibracje włączone
    public static boolean soundEnabled = false;                          // czy dźwięk włączony
    public static int musicVolume = 100;                                 // poziom głośności muzyki

    /**
     * Top-level menu on screen 2. keyPressed identifies the selected entry by searching its label
     * for localized strings, so each label must keep containing the string it is matched against.
     */
    private static Menu mainMenu;
    /**
     * Name field used while GameState.state is 19; update() ticks it every frame, and key presses
     * and releases go to it in that state.
     */
    public static TextInput textInput;
    /**
     * Set when name entry opens for a qualifying result. The confirm key saves the name only while
     * this is true, and saving clears it.
     */
    public static boolean scoreSubmitted = false;
    /**
     * Labels rewritten by the sound and vibration branches of the main menu handler and pushed
     * back with setLines.
     */
    private static String[] mainMenuLabels;
    /**
     * Options menu labels. They are rebuilt on a language change and after each game so the on/off
     * suffixes match soundEnabled and vibrationEnabled.
     */
    private static String[] optionLabels;
    /**
     * Vertical space kept free under most menus; initMenus sets it to three corner-icon heights,
     * 93 px with the 30x31 frames of resource 75.
     */
    private int rowHeight = 10;
    public static int textMode = 1;                                      // tryb renderowania tekstu (1 = system, 2 = grafika)
    /**
     * Blink clock: text drawn under frameTicks % 8 > 2 shows on remainders 3 to 7, five ticks of
     * every eight.
     */
    public static long frameTicks;
    /**
     * Entries 1 to 6 and 8 are matched against the selected language label to set languageIndex,
     * with entry 8 giving index 7; entries 0 and 7 are not matched.
     */
    private static String[] languageNames = {"Language", "English", "Italiano", "Fran\u00e7ais", "Espa\u00f1ol", "Deutsch",
        "\u010cesky", "Settings", "Polski"};
    /**
     * Localized text table filled by loadLanguage. Code throughout indexes it by fixed numbers (up
     * to 103), so every strings file must supply the same positions.
     */
    public static String[] strings;
    /**
     * Shared generator for randomInt, randomRange, randomByte and the theme pick in run().
     */
    private final static Random random = new Random();
    private Sprite backgroundSprite;
    private Sprite titleSprite;
    private Sprite titleOverlaySprite;
    private Sprite boardSprite;
    /**
     * Five groups of five RGB triples, each triple one step darker than the one before, filled in
     * the constructor.
     */
    static int[][][] gradientColors;
    /**
     * Game session for screen 3; update, paint2 and key events reach it only on that screen.
     */
    private GameState playField;
    private static boolean audioPaused = false;                          // flaga wstrzymania audio
    /**
     * Records in onHide whether the game was already paused; when it was not, onHide also resets
     * GameState.state to 0.
     */
    private static boolean wasPaused = false;
    /**
     * Countdown run by update() on screen 3 while the game is not paused. -1 means idle; on
     * reaching 0 it goes back to -1 and, in mode 0 outside level 4, clears lastResultOk.
     */
    static int selectedRow = -1;
    static int selectedMode = -1;
    /**
     * Set by update() together with Keys.stopped when the exit dialog is accepted; while it is
     * true, paint skips the main menu.
     */
    private static boolean exitConfirmed = false;
    /**
     * Screen-2 page flags. paint and keyPressed test them in fixed orders, so if several were set
     * the first match would win; with none set, the main menu is active.
     */
    private static boolean inOptionsMenu = false;
    private static boolean inScoresMenu = false;
    private static boolean inRecordsA = false;
    private static boolean inRecordsB = false;
    private static boolean inRecordsC = false;
    private static boolean inRecordsD = false;
    private boolean inAboutMenu = false;
    private boolean inHelpMenu = false;
    private static boolean inTableMenu = false;
    private static boolean inRecordMenu = false;
    private static boolean inSubMenuW = false;
    private static boolean inSubMenuX = false;
    private static boolean inSubMenuY = false;
    private static boolean inLanguageMenu = false;
    /**
     * Built when screen 2 loads. menuA and menuF show the name and value columns of a record table
     * side by side, and menuB, menuC and menuD show the three help pages.
     */
    private static Menu menuA;
    private static Menu menuB;
    private static Menu menuC;
    private static Menu menuD;
    /**
     * About page, built on screen-2 load from strings[36] after initMenus has put the version into
     * that text.
     */
    private static Menu menuAbout;
    private Menu menuF;
    /**
     * All four tables joined with '@', assembled while the tables are rewritten.
     */
    private static String pendingRecords;
    /**
     * Slot 0 as text: sixteen space-separated per-level scores, rebuilt by nextLevel and parsed
     * into recordValues.
     */
    public static String recordString;
    /**
     * Mode-0 score per level 1 to 16. parseLevelScores replaces the initial tens with the values
     * read from recordString.
     */
    public static int[] recordValues = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Current level number, counted from 1, and 0 while no game runs. nextLevel stops raising it
     * at 16 in mode 0 and at 12 in mode 1.
     */
    static int levelProgress = 0;
    /**
     * Starts true; the selectedRow countdown clears it in mode 0 outside level 4.
     */
    static boolean lastResultOk = true;
    /**
     * While true, paint on screen 3 shows the end-of-level message and sets GameState.state to 20
     * or 18, and the next continue key calls nextLevel.
     */
    static boolean levelComplete = false;
    /**
     * Bottom line drawn with the graphic font on screen 3; it is set to strings[56] when a game
     * starts and cleared when the game ends.
     */
    static String hintText;
    /**
     * fadeFrames and fadeStep drive the particle sweep on screen 1: each paint adds a Particle at
     * x = fadeStep, which then moves 12 px right, until fadeStep reaches the screen width.
     */
    private int fadeFrames = 0;
    private int fadeStep = 1;
    /**
     * Evaluated once per instance from the static screen size, so screenWidth and screenHeight
     * must be set before the constructor runs; with a 320 px screen it is (320 / 7) * 5 = 45 * 5 =
     * 225.
     */
    private final int boardTop = (screenHeight / 7) * 5;
    private final int boardWidth = screenWidth;
    /**
     * Counts update() calls after the loader finishes; a change away from screens 1, 2 or 3 waits
     * until it reaches 6.
     */
    private int pauseCounter = 0;
    /**
     * Board mode applied when loading ends; update() sets it to 0 when a load starts, and run()
     * may replace it before setting threadFinished.
     */
    private int nextTheme = -1;
    /**
     * One-element array passed as the content of Menu.setContent; each caller overwrites element 0
     * first.
     */
    private String[] menuText = new String[1];
    /**
     * True while run() works; onHide then skips pausing the game if loading screen 4 is showing.
     */
    private boolean loading = false;
    /**
     * Result of chooseFrame, 0 to 4, used as the board mode of the next level.
     */
    private static int musicChoice = 0;
    /**
     * Request queued by setScreen and consumed by the next update(), which starts the loader; a
     * second setScreen before that update overwrites pendingScreen.
     */
    private static boolean pendingScreenChange = false;
    private static int pendingScreen = 0;
    private Thread loaderThread = null;
    /**
     * Set by the loader thread when run() ends, even after an exception, so update() can always
     * leave the loading screen. It is volatile, so the game thread also sees nextTheme, which is
     * written before it.
     */
    private volatile boolean threadFinished = false;
    /**
     * Glyph sprite for textMode 2 (resource 8, 17x18 frames), created when screen 0 loads;
     * drawText and textWidth depend on it in that mode.
     */
    static Sprite cursorSprite;
    /**
     * Holds the Vector most recently returned by split.
     */
    private static Vector splitResult;
    /**
     * Current MIDI player, or null; stopMusic closes it and playMusic replaces it.
     */
    private static Player player;
    /**
     * musicFiles index of the last requested track; playMusic(-1) plays it again.
     */
    private static int lastMusic = 0;
    /**
     * Set by stopMusic so an endOfMedia event after a deliberate stop does not restart music;
     * playerUpdate clears it on the next event that is not stopped.
     */
    private static boolean suppressEndOfMedia = false;
    private static boolean unusedFlag = false;
    /**
     * Track files at the jar root, indexed by the argument of playMusic.
     */
    private static String[] musicFiles = {"bg1.mid", "2.mid", "0.mid", "4.mid", "5.mid"};
    /**
     * The raw argument of the last playMusic call, kept before -1 is replaced by lastMusic.
     */
    private static int musicRequest;
    /**
     * When false, initMenus leaves the vibration line out of the options and run() forces
     * vibrationEnabled off.
     */
    static boolean hasVibration = true;
    /**
     * Image names indexed by the numbers passed to createSprite and loadResource; resourceSizes
     * holds the frame size at the same index.
     */
    static String[] resourceNames;
    private static int[][] resourceSizes;
    private static String currentMessage = "";
    /**
     * Dialog state: 2 is normal, 0 means a confirmation dialog (rootMenu showing currentMessage)
     * is up, and 1 means it was accepted. update() acts on an accepted dialog once and then sets 2
     * again.
     */
    private static int uiMode = 2;
    /**
     * Set together with uiMode 1 when code 19 or 21 accepts the dialog, and false when code 20
     * cancels it.
     */
    private static boolean wentForward;
    /**
     * Confirmation dialog; it is created when screen 2 loads and dropped when screen 2 is left.
     */
    private static Menu rootMenu;
    /**
     * Corner icon sprite (resource 75, 30x31 frames). paint draws frame 2 at the bottom right and
     * frame 0 at the bottom left, and its height sizes several menus.
     */
    static Sprite cornerSprite;

    static {
        // Names end with the frame size in the sheet; for example entry 1, s_pass_11x13, pairs
        // with {11, 13} in resourceSizes. Both arrays must stay in the same order, because
        // createSprite reads them by one index.
        resourceNames = new String[]{
            "s_titles_150x42", "s_pass_11x13", "g_tloz_240x320",
            "g_tlop_240x320", "g_tlon_240x320", "g_tlof_240x320",
            "g_tloc_240x320", "g_splash_210x174_en", "g_fontgraf_17x18",
            "g_kulki_21x21", "g_b1_56x57", "g_wybuch_32x34",
            "g_ez1_50x50", "g_ep1_50x50", "g_en1_50x50",
            "g_ef1_50x50", "g_ec1_50x50", "g_e1_50x50",
            "g_dz1_50x50", "g_dp1_50x50", "g_dn1_50x50",
            "g_df1_50x50", "g_dc1_50x50", "g_d1_50x50",
            "g_cz1_50x50", "g_cp1_50x50", "g_cn1_50x50",
            "g_cf1_50x50", "g_cc1_50x50", "g_c1_50x50",
            "g_bz1_50x50", "g_bp1_50x50", "g_bn1_50x50",
            "g_bf1_50x50", "g_bc1_50x50", "g_b1_50x50",
            "g_az1_50x50", "g_ap1_50x50", "g_an1_50x50",
            "g_af1_50x50", "g_ac1_50x50", "g_gflogo_78x71",
            "g_b2_40x40", "g_wybuch_24x28", "g_ez2_35x35",
            "g_ep2_35x35", "g_en2_35x35", "g_ef2_35x35",
            "g_ec2_35x35", "g_e2_35x35", "g_dz2_35x35",
            "g_dp2_35x35", "g_dn2_35x35", "g_df2_35x35",
            "g_dc2_35x35", "g_d2_35x35", "g_cz2_35x35",
            "g_cp2_35x35", "g_cn2_35x35", "g_cf2_35x35",
            "g_cc2_35x35", "g_c2_35x35", "g_bz2_35x35",
            "g_bp2_35x35", "g_bn2_35x35", "g_bf2_35x35",
            "g_bc2_35x35", "g_b2_35x35", "g_az2_35x35",
            "g_ap2_35x35", "g_an2_35x35", "g_af2_35x35",
            "g_ac2_35x35", "g_babelki_39x13", "g_ind2_23x28",
            "g_icons_30x31", "g_skey_45x18", "g_ez3_20x20",
            "g_ep3_20x20", "g_en3_20x20", "g_ef3_20x20",
            "g_ec3_20x20", "g_e3_20x20", "g_dz3_20x20",
            "g_dp3_20x20", "g_dn3_20x20", "g_df3_20x20",
            "g_dc3_20x20", "g_d3_20x20", "g_cz3_20x20",
            "g_cp3_20x20", "g_cn3_20x20", "g_cf3_20x20",
            "g_cc3_20x20", "g_c3_20x20", "g_bz3_20x20",
            "g_bp3_20x20", "g_bn3_20x20", "g_bf3_20x20",
            "g_bc3_20x20", "g_b3_20x20", "g_az3_20x20",
            "g_ap3_20x20", "g_an3_20x20", "g_af3_20x20",
            "g_ac3_20x20", "g_strzp_17x13", "g_strz_21x22",
            "g_obwz_21x21", "g_obwp_21x21", "g_obwn_21x21",
            "g_obwf_21x21", "g_obwc_21x21", "g_strzp_11x9",
            "g_strzd_19x15", "g_ind1_15x10", "g_strzalka_5x3_41",
            "g_strzalka_5x3"
        };

        // createSprite reads the first two values of a row as frame width and height.
        resourceSizes = new int[][]{
            {150, 42, -1}, {11, 13, -1}, {240, 320, -1},
            {240, 320, -1}, {240, 320, -1}, {240, 320, -1},
            {240, 320, -1}, {210, 174, -1}, {17, 18, -1},
            {21, 21, -1}, {56, 57, -1}, {32, 34, -1},
            {50, 50, -1}, {50, 50, -1}, {50, 50, -1},
            {50, 50, -1}, {50, 50, -1}, {50, 50, -1},
            {50, 50, -1}, {50, 50, -1}, {50, 50, -1},
            {50, 50, -1}, {50, 50, -1}, {50, 50, -1},
            {50, 50, -1}, {50, 50, -1}, {50, 50, -1},
            {50, 50, -1}, {50, 50, -1}, {50, 50, -1},
            {50, 50, -1}, {50, 50, -1}, {50, 50, -1},
            {50, 50, -1}, {50, 50, -1}, {50, 50, -1},
            {50, 50, -1}, {50, 50, -1}, {50, 50, -1},
            {50, 50, -1}, {50, 50, -1}, {78, 71, -1},
            {40, 40, -1}, {24, 28, -1}, {35, 35, -1},
            {35, 35, -1}, {35, 35, -1}, {35, 35, -1},
            {35, 35, -1}, {35, 35, -1}, {35, 35, -1},
            {35, 35, -1}, {35, 35, -1}, {35, 35, -1},
            {35, 35, -1}, {35, 35, -1}, {35, 35, -1},
            {35, 35, -1}, {35, 35, -1}, {35, 35, -1},
            {35, 35, -1}, {35, 35, -1}, {35, 35, -1},
            {35, 35, -1}, {35, 35, -1}, {35, 35, -1},
            {35, 35, -1}, {35, 35, -1}, {35, 35, -1},
            {35, 35, -1}, {35, 35, -1}, {35, 35, -1},
            {35, 35, -1}, {39, 13, -1}, {23, 28, -1},
            {30, 31, -1}, {45, 18, -1}, {20, 20, -1},
            {20, 20, -1}, {20, 20, -1}, {20, 20, -1},
            {20, 20, -1}, {20, 20, -1}, {20, 20, -1},
            {20, 20, -1}, {20, 20, -1}, {20, 20, -1},
            {20, 20, -1}, {20, 20, -1}, {20, 20, -1},
            {20, 20, -1}, {20, 20, -1}, {20, 20, -1},
            {20, 20, -1}, {20, 20, -1}, {20, 20, -1},
            {20, 20, -1}, {20, 20, -1}, {20, 20, -1},
            {20, 20, -1}, {20, 20, -1}, {20, 20, -1},
            {20, 20, -1}, {20, 20, -1}, {20, 20, -1},
            {20, 20, -1}, {17, 13, -1}, {21, 22, -1},
            {21, 21, -1}, {21, 21, -1}, {21, 21, -1},
            {21, 21, -1}, {21, 21, -1}, {11, 9, -1},
            {19, 15, -1}, {15, 10, -1}, {5, 3, 41},
            {5, 3, -1}
        };
    }

    // Wczytuje teksty dla wybranego języka
    public static void loadLanguage() {
        // languageIndex 1 to 7 picks a strings file; any other value, 0 included, leaves strings
        // as it was. A failed read is swallowed before the assignment, so strings also keeps its
        // previous table then.
        try {
            switch (languageIndex) {
                case 1:
                    strings = Main.readLanguage("/strings_en.mas");
                    break;
                case 2:
                    strings = Main.readLanguage("/strings_it.mas");
                    break;
                case 3:
                    strings = Main.readLanguage("/strings_fr.mas");
                    break;
                case 4:
                    strings = Main.readLanguage("/strings_es.mas");
                    break;
                case 5:
                    strings = Main.readLanguage("/strings_de.mas");
                    break;
                case 6:
                    strings = Main.readLanguage("/strings_cz.mas");
                    break;
                case 7:
                    strings = Main.readLanguage("/strings_pl.mas");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    // Zapisuje domyślne tabele rekordów (cztery tabele rozdzielone znakiem '@')
    private static void resetHighScores() {
        textMode = 1;
        String[] tables = {"", "", "", ""};
        String[] rows = {"", "", "", "", "", "", "", "", "", ""};
        String name = "";
        String value = "";
        // Default tables: four blocks joined by '@', each ten newline-separated rows of a name, a
        // space and a value. Blocks 1 and 2 hold mm:ss times and blocks 0 and 3 scores, so
        // parseBestRecords later reads 1000, 48:00, 03:15 and 100 as the four thresholds.
        pendingRecords = "ACE 10000\nBOLT 9000\nCOMET 8000\nDASH 7000\nECHO 6000\nFLINT 5000\nGALE 4000\nHAWK 3000\nIVY 2000\nJADE 1000@ACE 30:00\nBOLT 32:00\nCOMET 34:00\nDASH 36:00\nECHO 37:00\nFLINT 40:00\nGALE 42:00\nHAWK 44:00\nIVY 46:00\nJADE 48:00@ACE 05:30\nBOLT 05:15\nCOMET 05:00\nDASH 04:45\nECHO 04:30\nFLINT 04:15\nGALE 04:00\nHAWK 03:45\nIVY 03:30\nJADE 03:15@ACE 1000\nBOLT 900\nCOMET 800\nDASH 700\nECHO 600\nFLINT 500\nGALE 400\nHAWK 300\nIVY 200\nJADE 100";
        // Each pass splits the whole default text again, takes block number table, and rebuilds it
        // row by row as name, space, value. A row without a space gives an empty split, so it
        // takes the previous row's name and value.
        for (int table = 0; table < 4; table++) {
            splitParts.removeAllElements();
            splitParts = split(pendingRecords, "@");
            tables[table] = String.valueOf(splitParts.elementAt(table));
            splitParts.removeAllElements();
            splitParts = split(tables[table], "\n");
            for (int row = 0; row < 10; row++) {
                rows[row] = String.valueOf(splitParts.elementAt(row));
                Vector parts = split(rows[row], " ");
                if (parts.size() > 0) {
                    name = String.valueOf(parts.elementAt(0));
                }
                if (parts.size() > 1) {
                    value = String.valueOf(parts.elementAt(1));
                }
                String joined = new StringBuffer().append(name).append(value).toString();
                smallFont.stringWidth(joined);
                if (row == 0) {
                    tables[table] = new StringBuffer().append(name).append(" ").append(value).toString();
                } else {
                    tables[table] = new StringBuffer().append(tables[table]).append("\n").append(name).append(" ")
                            .append(value).toString();
                }
            }
        }
        // The joined form ends in '@'; split drops the empty piece after the last delimiter, so
        // splitting it still gives four blocks.
        pendingRecords = new StringBuffer().append(tables[0]).append("@").append(tables[1]).append("@")
                .append(tables[2]).append("@").append(tables[3]).append("@").toString();
        // Slots 3, 9, 10 and 11 hold tables 0 to 3. savedRecords is updated too, so
        // parseBestRecords sees the defaults without reading the store again.
        saveRecord(tables[0], 3);
        saveRecord(tables[1], 9);
        saveRecord(tables[2], 10);
        saveRecord(tables[3], 11);
        savedRecords[0] = tables[0];
        savedRecords[1] = tables[1];
        savedRecords[2] = tables[2];
        savedRecords[3] = tables[3];
        splitParts.removeAllElements();
        Runtime.getRuntime().gc();
    }

    // Odczytuje ostatnie (najsłabsze) wpisy z tabel rekordów
    private void parseBestRecords() {
        splitParts.removeAllElements();
        for (int i = 0; i < 4; i++) {
            recordTexts[i] = savedRecords[i];
        }
        splitParts.removeAllElements();
        // Splitting a whole table on spaces leaves the tenth row's value as the last piece (the
        // pieces in between join a value, a newline and the next name), so lastElement is the
        // weakest entry; the default table 0 gives 1000.
        splitParts = split(recordTexts[0], " ");
        recordScore0 = Integer.valueOf(String.valueOf(splitParts.lastElement()));
        splitParts.removeAllElements();
        splitParts = split(recordTexts[1], " ");
        String time1 = String.valueOf(splitParts.lastElement());
        splitParts.removeAllElements();
        // A time such as 48:00 splits on ':' into minutes 48 and seconds 0.
        splitParts = split(time1, ":");
        recordMinutes1 = Integer.valueOf(String.valueOf(splitParts.firstElement()));
        recordSeconds1 = Integer.valueOf(String.valueOf(splitParts.lastElement()));
        splitParts.removeAllElements();
        splitParts = split(recordTexts[2], " ");
        String time2 = String.valueOf(splitParts.lastElement());
        splitParts.removeAllElements();
        splitParts = split(time2, ":");
        recordMinutes2 = Integer.valueOf(String.valueOf(splitParts.firstElement()));
        recordSeconds2 = Integer.valueOf(String.valueOf(splitParts.lastElement()));
        splitParts.removeAllElements();
        splitParts = split(recordTexts[3], " ");
        recordScore3 = Integer.valueOf(String.valueOf(splitParts.lastElement()));
    }

    /**
     * Reads sixteen space-separated integers from recordString into recordValues; recordString
     * must hold at least that many, and the first-run text of sixteen zeros sets every entry to 0.
     */
    private static void parseLevelScores() {
        splitParts.removeAllElements();
        splitParts = split(recordString, " ");
        for (int i = 0; i < 16; i++) {
            String value = String.valueOf(splitParts.elementAt(i));
            recordValues[i] = Integer.valueOf(value);
        }
    }

    // Buduje wszystkie menu po wczytaniu języka
    private void initMenus() {
        // strings[36] is the about text; its xx.xx.xx placeholder is replaced by the version
        // string. A fresh load of strings brings the placeholder back, so each call after a
        // language change replaces it again.
        String about = strings[36];
        String version = "1.35.3";
        String placeholder = "xx.xx.xx";
        int index = about.indexOf(placeholder);
        StringBuffer buffer = new StringBuffer(about);
        if (index != -1) {
            buffer.delete(index, index + placeholder.length());
            buffer.insert(index, version);
        }
        strings[36] = buffer.toString();
        // Stops the current track; the language handler restarts it with playMusic(-1) after this
        // method returns.
        stopMusic(true);
        // readIntRecord gives 0 when slot 1 is missing or not a number, and 0 is treated as tier
        // 1.
        if ((levelCount = readIntRecord(1)) == 0) {
            levelCount = 1;
        }
        rowHeight = cornerSprite.getHeight() * 3;
        // Each of these menus is built anew, so a language change replaces its title and labels.
        // The screen-2 pages built in run() keep their text until screen 2 loads again.
        GameState.menuTable = new Menu(screenWidth - 50, screenHeight - cornerSprite.getHeight() * 3, 1);
        GameState.menuTable.setItems(new String[]{strings[37], strings[38], strings[39], strings[42]}, 1);
        GameState.menuTable.setTitle(strings[52]);
        GameState.menuTable.mergeHeader(1);
        GameState.menuTable.setMargins(6, 1);
        GameState.menuLanguage = new Menu(screenWidth - 50, screenHeight - 20, 1);
        GameState.menuLanguage.setItems(new String[]{languageNames[1], languageNames[2], languageNames[3],
            languageNames[4], languageNames[5]}, 1);
        GameState.menuLanguage.setTitle(strings[102]);
        GameState.menuLanguage.mergeHeader(1);
        GameState.menuLanguage.setMargins(6, 1);
        GameState.menuHelp = new Menu(screenWidth - 50, screenHeight - rowHeight, 1);
        GameState.menuHelp.setTitle(strings[3]);
        GameState.menuHelp.mergeHeader(1);
        GameState.menuHelp.setMargins(6, 1);
        GameState.menuHelp.setItems(new String[]{strings[86], strings[87], strings[88]}, 1);
        GameState.menuRecords = new Menu(screenWidth - 50, screenHeight - rowHeight, 1);
        GameState.menuRecords.setTitle(strings[2]);
        GameState.menuRecords.mergeHeader(1);
        GameState.menuRecords.setMargins(6, 1);
        GameState.menuRecords.setItems(new String[]{strings[37], strings[38], strings[39], strings[42]}, 1);
        GameState.menuLevels = new Menu(screenWidth - 50, screenHeight - rowHeight, 1);
        GameState.menuLevels.setTitle(strings[37]);
        GameState.menuLevels.mergeHeader(1);
        GameState.menuLevels.setMargins(6, 1);
        // Sixteen level entries: positions 0, 4, 8 and 12 get the fixed labels strings[40] and
        // strings[41], and the other twelve are numbered 1 to 12 after strings[54]. For example
        // position 9 gets number 7, because the third loop subtracts 2.
        String[] levels = new String[16];
        levels[0] = strings[40];
        levels[4] = strings[41];
        levels[8] = strings[41];
        levels[12] = strings[41];
        for (int lvl = 1; lvl <= 3; lvl++) {
            levels[lvl] = new StringBuffer().append(strings[54]).append(" ").append(lvl).toString();
        }
        for (int lvl = 5; lvl <= 7; lvl++) {
            levels[lvl] = new StringBuffer().append(strings[54]).append(" ").append(lvl - 1).toString();
        }
        for (int lvl = 9; lvl <= 11; lvl++) {
            levels[lvl] = new StringBuffer().append(strings[54]).append(" ").append(lvl - 2).toString();
        }
        for (int lvl = 13; lvl <= 15; lvl++) {
            levels[lvl] = new StringBuffer().append(strings[54]).append(" ").append(lvl - 3).toString();
        }
        GameState.menuLevels.setItems(levels, 1);
        // The same six labels as the main menu items, kept apart so keyPressed can rewrite one
        // with setElement and push them back with setLines.
        mainMenuLabels = new String[6];
        mainMenuLabels[0] = strings[52];
        mainMenuLabels[1] = strings[2];
        mainMenuLabels[2] = strings[103];
        mainMenuLabels[3] = strings[3];
        mainMenuLabels[4] = strings[4];
        mainMenuLabels[5] = strings[7];
        mainMenu = new Menu(screenWidth - 50, screenHeight - rowHeight, 1);
        mainMenu.setTitle(strings[34]);
        mainMenu.mergeHeader(1);
        mainMenu.setMargins(6, 1);
        mainMenu.setItems(new String[]{strings[52], strings[2], strings[103], strings[3], strings[4], strings[7]}, 1);
        // Slots: 0 reset scores, 1 sound on/off, 2 vibration on/off (only filled when
        // hasVibration is set), 3 language.
        optionLabels = new String[4];
        optionLabels[0] = strings[53];
        optionLabels[3] = strings[102];
        // The sound line ends with strings[8] when sound is on and strings[9] when it is off;
        // keyPressed rebuilds the line the same way after each game.
        if (soundEnabled) {
            optionLabels = setElement(optionLabels, new StringBuffer().append(strings[5]).append(" ")
                    .append(strings[8]).toString(), 1);
        } else {
            optionLabels = setElement(optionLabels, new StringBuffer().append(strings[5]).append(" ")
                    .append(strings[9]).toString(), 1);
        }
        if (hasVibration) {
            if (vibrationEnabled) {
                optionLabels = setElement(optionLabels, new StringBuffer().append(strings[6]).append(" ")
                        .append(strings[8]).toString(), 2);
            } else {
                optionLabels = setElement(optionLabels, new StringBuffer().append(strings[6]).append(" ")
                        .append(strings[9]).toString(), 2);
            }
        } else {
            // Without the vibration line the empty slot is dropped; sound stays at index 1.
            optionLabels = new String[]{optionLabels[0], optionLabels[1], optionLabels[3]};
        }
        GameState.menuOptions = new Menu(screenWidth - 50, screenHeight - rowHeight, 1);
        GameState.menuOptions.setTitle(strings[103]);
        GameState.menuOptions.mergeHeader(1);
        GameState.menuOptions.setMargins(6, 1);
        GameState.menuOptions.setItems(optionLabels, 1);
        // Name field as wide as the screen minus a columnWidth margin on each side, and as tall as
        // one glyph of resource 8 (18 px).
        textInput = new TextInput(screenWidth - 2 * columnWidth, resourceSizes[8][1], 6, 1);
        textInput.fontLayer = null;
        textInput.bottomMargin = cornerSprite.getHeight();
        textInput.setPosition(columnWidth, centerY);
        // A table shorter than 10 characters, such as the "0" written to slot 3 on first run, is
        // treated as missing and replaced by the defaults.
        if (savedRecords[0].length() < 10) {
            resetHighScores();
        }
        // Thresholds and per-level scores are read last, so they match whatever tables
        // savedRecords now holds.
        parseBestRecords();
        parseLevelScores();
    }

    // Rysuje tekst czcionką systemową (tryb 1) albo literami z grafiki (tryb 2)
    public static void drawText(Graphics graphics, String text, int x, int y, boolean bold, int anchor) {
        // Graphic-font path: the text is wrapped to screenWidth - 5, and each line is drawn one
        // glyph height below the previous one, 3 px below y.
        if (textMode == 2 && text.length() > 0) {
            String[] lines = GameState.titleMenu.wrapText(text, screenWidth - 5, 2);
            for (int line = 0; line < lines.length; line++) {
                String lineText = lines[line];
                int lineY = y + line * cursorSprite.getHeight() + 3;
                if (cursorSprite != null) {
                    Sprite sprite = cursorSprite;
                    // The width counts one pixel between glyphs: 10 glyphs of the 17 px font give
                    // 10 * 17 + 9 = 179. Anchor 24 then moves the start left by the full width, 17
                    // by half of it (89 px here), 65 by half and half a glyph up, 36 a glyph up,
                    // and 40 both the full width and a glyph up.
                    int width = lineText.length() * sprite.getWidth() + lineText.length() - 1;
                    int drawX = x;
                    int drawY = lineY;
                    if (anchor == 24) {
                        drawX -= width;
                    }
                    if (anchor == 17) {
                        drawX -= width / 2;
                    }
                    if (anchor == 65) {
                        drawX -= width / 2;
                        drawY -= sprite.getHeight() / 2;
                    }
                    if (anchor == 36) {
                        drawY -= sprite.getHeight();
                    }
                    if (anchor == 40) {
                        drawX -= width;
                        drawY -= sprite.getHeight();
                    }
                    for (int i = 0; i < lineText.length(); i++) {
                        // Letters a to z (97 to 122) become upper case by subtracting 32; after
                        // the umlaut check a further 32 is subtracted so code 32 maps to frame 0.
                        // For example 'a' goes 97 to 65 to frame 33.
                        int frame = lineText.charAt(i);
                        if (frame >= 97 && frame <= 122) {
                            frame -= 32;
                        }
                        // Ä/ä i Ü/ü mają własne klatki w czcionce graficznej
                        int special;
                        switch (frame) {
                            case 196:
                            case 228:
                                special = 64;
                                break;
                            case 220:
                            case 252:
                                special = 65;
                                break;
                            default:
                                special = -1;
                                break;
                        }
                        if (special == -1) {
                            frame -= 32;
                        } else {
                            frame = special;
                        }
                        // Characters outside frames 0 to 66 are skipped without moving drawX, so
                        // the following glyphs close up.
                        if (frame < 0 || frame > 66) {
                            continue;
                        }
                        sprite.setPosition(drawX, drawY);
                        sprite.setFrame(frame);
                        sprite.paint(graphics);
                        // Each glyph advances by its width minus one, overlapping its neighbour by
                        // one pixel.
                        drawX += sprite.getWidth() - 1;
                    }
                }
            }
            return;
        }
        // System-font path: the anchor goes straight to Graphics.drawString, and a textMode other
        // than 1 or 2 draws nothing.
        if (textMode == 1) {
            graphics.setFont(smallFont);
            graphics.drawString(text, x, y, anchor);
        }
    }

    /**
     * Width of text in the active mode: the font's width in mode 1, glyph width times length in
     * mode 2 (17 px per character with resource 8), and IllegalArgumentException for any other
     * mode.
     */
    private static int textWidth(String text) {
        switch (textMode) {
            case 1:
                return smallFont.stringWidth(text);
            case 2:
                return cursorSprite.getWidth() * text.length();
            default:
                throw new IllegalArgumentException("Niepoprawny argument");
        }
    }

    /**
     * Field initialisers such as boardTop run before this body, so the static screen size must be
     * set first. The constructor creates the corner, board and frame sprites and the title and
     * language menus; strings and saved data come later from run().
     */
    public GameCanvas() {
        // The corner sprite comes first because initMenus and run() size their menus from its
        // height.
        cornerSprite = createSprite(75);
        instance = this;                               // przypisuje siebie do statycznej referencji instancji

        GameState.titleMenu = new Menu(screenWidth - 2, screenHeight - 20, 2);
        gradientColors = new int[5][5][3];
        gradientColors[0] = new int[][]{{40, 72, 105}, {39, 71, 104}, {38, 70, 103}, {37, 69, 102}, {36, 68, 101}};

        gradientColors[1] = new int[][]{{34, 66, 99}, {33, 65, 98}, {32, 64, 97}, {31, 63, 96}, {30, 62, 95}};

        gradientColors[2] = new int[][]{{28, 60, 93}, {27, 59, 92}, {26, 58, 91}, {25, 57, 90}, {24, 56, 89}};

        gradientColors[3] = new int[][]{{22, 54, 87}, {21, 53, 86}, {20, 52, 85}, {19, 51, 84}, {18, 50, 83}};

        gradientColors[4] = new int[][]{{16, 48, 81}, {15, 47, 80}, {14, 46, 79}, {13, 45, 78}, {12, 44, 77}};

        ResourceLoader.getImage(resourceNames[8]);

        // menu wyboru języka
        GameState.menuLanguage = new Menu(screenWidth - 50, screenHeight - 93, 1);
        String[] langOpts = new String[]{languageNames[1], languageNames[2], languageNames[3],
            languageNames[4], languageNames[5]};
        GameState.menuLanguage.setItems(langOpts, 1);

        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        playField = new GameState(0);

        boardSprite = createSprite(1);
        boardSprite.setFrame(0);
        // Placed with its bottom edge on boardTop; the paint code for screens 1 and 4 moves it
        // again.
        boardSprite.setPosition(screenWidth / 10, boardTop - boardSprite.getHeight());

        Board.boardFrame = createSprite(115);
        Board.boardCorner = createSprite(74);
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Stops music, marks audio for a restart in onShow, clears the held-key flags so no input
     * stays latched, and pauses the game. If play was running, GameState.state is reset to 0. The
     * pause is skipped only while the loader is busy with loading screen 4 showing.
     */
    public final void onHide() {
        logText = new StringBuffer().append(logText).append("hide_").toString();
        stopMusic(true); // zatrzymaj muzykę
        logText = new StringBuffer().append(logText).append("audioOff_").toString();

        audioPaused = true; // oznacz audio jako zatrzymane
        GameState.holding = false;
        GameState.rightHeld = false;
        GameState.reverseDirection = false;

        if (GameState.paused) {
            wasPaused = true;
        } else {
            GameState.state = 0;
            wasPaused = false;
        }

        if (!loading || screenState != 4) {
            GameState.paused = true;
        }
    }

    /**
     * Plays the track in lastMusic again only if onHide stopped it, and keeps the game paused.
     */
    public static void onShow() {
        logText = new StringBuffer().append(logText).append("show_").toString();

        // jeżeli audio było zatrzymane, uruchom ponownie
        if (audioPaused) {
            playMusic(-1);
            logText = new StringBuffer().append(logText).append("audioOn_").toString();
            GameState.paused = true;
            audioPaused = false; // audio wznowione
        }
    }

    /**
     * Per-frame logic: carries out an accepted dialog, advances the board and play field, starts a
     * queued screen change and completes it once the loader is done. An exception is printed and
     * ends this call only, so later frames still run.
     */
    public final void update() {
        try {
            if (GameState.state == 19) {
                textInput.tick();
            }
            // An accepted dialog is handled alone in its frame; nothing else updates that time.
            if (uiMode == 1) {
                if (currentMessage.indexOf(strings[13]) != -1 && wentForward) {
                    Keys.stopped = wentForward;
                    exitConfirmed = true;
                } else if (currentMessage.indexOf(strings[55]) != -1 && wentForward) {
                    // kasowanie wszystkich zapisanych wyników
                    recordString = "0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0";
                    saveRecord("0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0", 0);
                    levelCount = 1;
                    saveRecord("1", 1);
                    saveRecord("1", 2);
                    saveRecord("0", 3);
                    saveRecord("1", 4);
                    saveRecord("0", 5);
                    saveRecord("0", 6);

                    resetHighScores();
                    parseBestRecords();
                    parseLevelScores();
                    Board.boardMode = readIntRecord(2);
                }

                uiMode = 2;
                return;
            }
            // Screens 1, 2 and 4 only animate the board; screen 3 also runs the countdown and the
            // play field.
            switch (screenState) {
                case 1:
                case 2:
                case 4:
                    Board.updateBoard();
                    break;
                case 3:
                    // The pre-decrement runs only while selectedRow is not -1 and play is not
                    // paused; from 3 it reaches 0 on the third such frame and then becomes -1.
                    if (selectedRow != -1 && !GameState.paused && --selectedRow == 0) {
                        selectedRow = -1;
                        if (selectedMode == 0 && levelProgress != 4) {
                            lastResultOk = false;
                        }
                    }

                    Board.updateBoard();

                    playField.update();
                    break;
                default:
                    break;
            }

            // Starting a change: switch to loading screen 4, clear the loader handshake and
            // progress, remember the screen being left, and pick the transition board mode from
            // it.
            if (pendingScreenChange) {
                threadFinished = false;
                pauseCounter = 0;
                loadProgress = 0;
                previousScreen = screenState;
                screenState = 4;
                nextTheme = 0;

                Board.transitionActive = true;
                if (previousScreen == 1 || previousScreen == 3) {
                    Board.setBoardMode(0);
                } else if (previousScreen == 2) {
                    // Leaving the menus for a game: chooseFrame computes musicChoice from the
                    // selectedMode and levelProgress the key handler already set, and run() passes
                    // it on through nextTheme.
                    chooseFrame();
                    Board.setBoardMode(musicChoice);
                }

                // returnScreen is written before start() so the new thread sees the target.
                returnScreen = pendingScreen;
                loaderThread = new Thread(this);
                loaderThread.start();
                pendingScreenChange = false;
            }
            // Loader done: when leaving screens 1, 2 or 3, the transition is held for six more
            // calls (pauseCounter 1 to 6) before the target shows; other origins switch at once.
            if (threadFinished) {
                if (previousScreen == 2 || previousScreen == 3 || previousScreen == 1) {
                    pauseCounter++;
                    if (pauseCounter == 6) {
                        Board.transitionActive = false;
                        threadFinished = false;
                        Board.setBoardMode(nextTheme);
                        screenState = returnScreen;
                    }
                } else {
                    Board.transitionActive = false;
                    threadFinished = false;
                    Board.setBoardMode(nextTheme);
                    screenState = returnScreen;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances after a won level. Mode 0 stores the level's score in recordValues and slot 0, and
     * mode 1 stores the next level (at most 12) in slot 4 and the running score in slot 5. The
     * level counter then moves on, or the run ends with GameState.state 18.
     */
    private static void nextLevel() {
        if (selectedMode == 0) {
            int v;
            // Clamped to 16 so the write below stays inside the 16-slot recordValues array.
            if (levelProgress > 16) {
                v = 16;
            } else {
                v = levelProgress;
            }
            // For example levelProgress 3 writes Score.levelScore into recordValues[2].
            recordValues[v - 1] = Score.levelScore;
            // recordString is rebuilt with single spaces so parseLevelScores can read it back.
            recordString = String.valueOf(recordValues[0]);

            for (int ia = 1; ia < 16; ++ia) {
                recordString = new StringBuffer()
                        .append(recordString)
                        .append(" ")
                        .append(String.valueOf(recordValues[ia]))
                        .toString();
            }

            saveRecord(recordString, 0);
        }

        if (selectedMode == 1) {
            int lvl;

            // The saved level is one past the finished one, held at 12: finishing level 11 saves
            // 12, and finishing 12 also saves 12.
            if (levelProgress >= 12) {
                lvl = 12;
            } else {
                lvl = levelProgress + 1;
            }

            saveRecord(String.valueOf(lvl), 4);
            saveRecord(String.valueOf(Score.score), 5);
        }

        // Play continues while mode 0 is below level 16 or mode 1 below 12; modes 2 and 3 always
        // continue here.
        if (selectedMode == 0 && levelProgress < 16
                || selectedMode == 1 && levelProgress < 12
                || selectedMode != 0 && selectedMode != 1) {
            levelProgress++;
            // The board state is applied again, and the board mode is chosen for the new level
            // number, which chooseFrame reads.
            Board.setBoardState(Board.boardState);
            chooseFrame();
            Board.setBoardMode(musicChoice);
            if (selectedMode != 1 && selectedMode != 0) {
                instance.playField.board.reset();
            } else {
                instance.playField.board.reset();

                if (selectedMode == 0 && (levelProgress == 6 || levelProgress == 10 || levelProgress == 14 || levelProgress == 18)) {

                    if (levelProgress == 6) {
                        if (soundEnabled) {
                            musicIndex = 2;
                        }
                        if (levelCount < 2) {
                            levelCount = 2;
                            saveRecord(Integer.toString(2), 1);
                            if (soundEnabled) {
                                GameState.menu.setLine(new StringBuffer().append(strings[5]).append(" ").append(strings[83]).toString(), 2);
                            }
                        }
                    }
                    if (levelProgress == 10) {
                        if (soundEnabled) {
                            musicIndex = 3;
                        }
                        if (levelCount < 3) {
                            levelCount = 3;
                            saveRecord(Integer.toString(3), 1);
                            if (soundEnabled) {
                                GameState.menu.setLine(new StringBuffer().append(strings[5]).append(" ").append(strings[84]).toString(), 2);
                            }
                        }
                    }
                    if (levelProgress == 14) {
                        if (soundEnabled) {
                            musicIndex = 4;
                        }
                        if (levelCount < 4) {
                            levelCount = 4;
                            saveRecord(Integer.toString(4), 1);
                            if (soundEnabled) {
                                GameState.menu.setLine(new StringBuffer().append(strings[5]).append(" ").append(strings[85]).toString(), 2);
                            }
                        }
                    }
                    GameState.updateMenuText();
                }
            }
            levelComplete = false;
            soundPlaying = false;
            // The level banner uses message 62 on levels 5, 9 and 13 of mode 0 and 61 otherwise;
            // modes 2 and 3 get no banner here.
            if (selectedMode == 0 || selectedMode == 1) {
                if (isBonusLevel()) {
                    GameState.messageId = 62;
                } else {
                    GameState.messageId = 61;
                }
                GameState.messageTimer = 0;
                GameState.bannerTimer = -1;
            }
        } else {
            // koniec gry
            GameState.state = 18;
            runFinished = true;
            GameState.paused = true;
            levelComplete = false;
            soundPlaying = false;
        }
    }

    /**
     * Czy bieżący poziom trybu 0 to poziom 5, 9 albo 13.
     */
    final static boolean isBonusLevel() {
        // chooseFrame gives these same levels board mode 4.
        if (selectedMode == 0
                && (levelProgress == 5 || levelProgress == 9 || levelProgress == 13)) {
            return true;
        }
        return false;
    }

    // Rysuje poziome pasy zajmujące percent procent każdego z 20 pasm ekranu
    private static void drawStripes(Graphics g, int x, int y, int percent, int color) {

        // With a 320 px screen, step is 16 and percent 50 fills the top 8 px of each band. 21
        // bands are drawn so the rows below 20 * step are covered when the height is not a
        // multiple of 20.
        g.setColor(color);

        int step = screenHeight / 20;

        for (int i1 = 0; i1 < 21; i1++) {
            g.fillRect(0, i1 * step, screenWidth, step * percent / 100);
        }
    }

    // Główna metoda renderowania – deleguje rysowanie do wybranego ekranu
    public final void paint(Graphics graphics) {
        // The board is drawn first, under every screen.
        try {
            Board.drawBoard(graphics);

            // A confirmation dialog covers the screen: the labels strings[11] and strings[12] go
            // in the bottom corners and rootMenu is centred a quarter of the way down, then paint
            // returns.
            if (uiMode == 0) {
                textMode = 1;
                if (screenState == 3 || screenState == 2) {
                    Board.drawHud(graphics);
                }
                graphics.setColor(0xFFFFFFFF);
                drawText(graphics, strings[11], 1, screenHeight - 1, false, 36);
                drawText(graphics, strings[12], screenWidth - 1, screenHeight - 1, false, 40);
                rootMenu.setPosition((screenWidth - rootMenu.getFullWidth()) / 2, screenHeight / 4);
                rootMenu.paint(graphics);
                return;
            }
            graphics.setFont(smallFont);
            graphics.setColor(0x00ffffff);
            // Each paint starts in system-font mode; a branch switches to mode 2 only for what it
            // draws next.
            textMode = 1;
            switch (screenState) {
                case 0:
                    graphics.setColor(0xFFFFFFFF);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);

                    graphics.setColor(0xFF000000);
                    textMode = 1;
                    drawText(graphics, strings[11], 1, screenHeight - 1, false, 36);
                    drawText(graphics, strings[12], screenWidth - 1, screenHeight - 1, false, 40);
                    textMode = 1;

                    drawText(graphics, strings[14], centerX, screenHeight / 3, false, 65);
                    break;

                case 1:
                    Board.drawHud(graphics);

                    backgroundSprite.paint(graphics);

                    // White rectangles mask everything around the centred background sprite and
                    // the board row, so only those areas and the particle sweep show.
                    graphics.setColor(0xFFFFFFFF);
                    graphics.fillRect(0, boardTop, boardWidth, 40);

                    graphics.fillRect(0, 0, screenWidth, screenHeight / 8);
                    graphics.fillRect(0, 0, 5, 50);
                    graphics.fillRect(screenWidth - 5, 0, 5, 50);
                    graphics.fillRect(0,
                            screenHeight / 8 + backgroundSprite.getHeight(), screenWidth, 20);
                    graphics.fillRect(0, screenHeight / 8, (screenWidth - backgroundSprite.getWidth()) / 2, boardTop + boardSprite.getHeight() - screenHeight / 8);
                    graphics.fillRect(screenWidth - (screenWidth - backgroundSprite.getWidth()) / 2, screenHeight / 8, screenWidth, boardTop + boardSprite.getHeight() - screenHeight / 8);

                    graphics.fillRect((screenWidth - backgroundSprite.getWidth()) / 2, screenHeight / 8 + backgroundSprite.getHeight(), screenWidth, boardTop + boardSprite.getHeight() - (screenHeight / 8 + backgroundSprite.getHeight()));

                    graphics.fillRect(0, boardTop + boardSprite.getHeight(), screenWidth / 5 - boardSprite.getWidth(), screenHeight);
                    graphics.fillRect(4 * screenWidth / 5 + boardSprite.getWidth(), boardTop + boardSprite.getHeight(), screenWidth, screenHeight);

                    graphics.fillRect(screenWidth / 5 - boardSprite.getWidth(), boardTop + (boardSprite.getHeight() << 1), screenWidth, screenHeight);
                    // fadeFrames is at least 1 after the increment, so a particle is added on
                    // every paint until fadeStep reaches the width; on a 240 px screen that is x =
                    // 1, 13, ..., 229, twenty particles.
                    fadeFrames++;
                    if (fadeStep < screenWidth && fadeFrames >= 1) {
                        fadeFrames = 0;
                        GameState.effects.addElement(new Particle(fadeStep, 30));
                        fadeStep += 12;
                    }
                    // Particles whose life has reached 0 are removed after painting, and i1 steps
                    // back so the element that moves into that index is not skipped.
                    for (int i1 = 0; i1 < GameState.effects.size(); i1++) {
                        Particle particle;
                        (particle = (Particle) GameState.effects.elementAt(i1)).paint(graphics);
                        if (particle.life == 0) {
                            GameState.effects.removeElementAt(i1);
                            i1--;
                        }
                    }
                    String[] lines = GameState.messageBox.wrapText(strings[92], screenWidth - 40, 1);

                    // migający napis
                    if (frameTicks % 8L > 2L) {
                        graphics.setColor(0xFF000000);
                        for (int i = 0; i < lines.length; i++) {
                            drawText(graphics, lines[i],
                                    screenWidth - 4,
                                    screenHeight
                                    - smallFont.getHeight() * (lines.length - i)
                                    - 6,
                                    false,
                                    24);
                        }
                    }

                    break;
                case 2:
                    Board.drawHud(graphics);

                    graphics.setColor(0xFFFFFFFF);

                    // The main menu shows only when no page flag is set; otherwise the first
                    // matching flag below decides which menu is drawn.
                    if (!inOptionsMenu && !inLanguageMenu && !exitConfirmed && !inHelpMenu && !inAboutMenu
                            && !inScoresMenu && !inTableMenu && !inRecordMenu && !inSubMenuW && !inSubMenuX
                            && !inSubMenuY && !inRecordsA && !inRecordsB && !inRecordsC && !inRecordsD) {
                        mainMenu.setPosition((screenWidth / 2) - (mainMenu.getFullWidth() / 2), GameState.menuY);
                        mainMenu.paint(graphics);
                    } else if (inScoresMenu) {
                        GameState.menuRecords.setPosition((screenWidth / 2) - (GameState.menuRecords.getFullWidth() / 2), GameState.menuY);
                        GameState.menuRecords.paint(graphics);
                    } else if (inOptionsMenu) {
                        GameState.menuOptions.setPosition((screenWidth / 2) - (GameState.menuRecords.getFullWidth() / 2), GameState.menuY);
                        GameState.menuOptions.paint(graphics);
                    } else if (inAboutMenu) {
                        graphics.setColor(0xFFFFFFFF);
                        menuAbout.setPosition((screenWidth / 2) - (menuAbout.getFullWidth() / 2), GameState.menuY);
                        menuAbout.paint(graphics);
                    } else if (inRecordsA) {
                        menuA.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuA.paint(graphics);
                        menuF.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuF.paint(graphics);
                    } else if (inRecordsB) {
                        menuA.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuA.paint(graphics);
                        menuF.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuF.paint(graphics);
                    } else if (inRecordsC) {
                        menuA.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuA.paint(graphics);
                        menuF.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuF.paint(graphics);
                    } else if (inRecordsD) {
                        menuA.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuA.paint(graphics);
                        menuF.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuF.paint(graphics);
                    } else if (inSubMenuW) {
                        menuB.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuB.paint(graphics);
                    } else if (inSubMenuY) {
                        menuD.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuD.paint(graphics);
                    } else if (inSubMenuX) {
                        menuC.setPosition((screenWidth / 2) - (menuA.getFullWidth() / 2), GameState.menuY);
                        menuC.paint(graphics);
                    } else if (inHelpMenu) {
                        GameState.menuHelp.setPosition((screenWidth / 2) - (GameState.menuHelp.getFullWidth() / 2), GameState.menuY);
                        GameState.menuHelp.paint(graphics);
                    } else if (inLanguageMenu) {
                        GameState.menuLanguage.setPosition((screenWidth / 2) - (GameState.menuLanguage.getFullWidth() / 2), GameState.menuY);
                        GameState.menuLanguage.paint(graphics);
                    } else if (inTableMenu) {
                        GameState.menuTable.setPosition((screenWidth / 2) - (mainMenu.getFullWidth() / 2), GameState.menuY);
                        GameState.menuTable.paint(graphics);
                    } else if (inRecordMenu) {
                        GameState.menuLevels.setPosition((screenWidth / 2) - (mainMenu.getFullWidth() / 2), GameState.menuY);
                        GameState.menuLevels.paint(graphics);

                        // wybrany poziom jest jeszcze zablokowany
                        if (levelLocked) {
                            textMode = 2;
                            GameState.messageId = 81;
                            String line;
                            line = strings[GameState.messageId];
                            if ((frameTicks % 8L > 2L)) {
                                drawText(graphics, line, screenWidth / 2, screenHeight / 2 - 20, false, 17);
                            }
                            GameState.messageId = 61;
                            line = strings[GameState.messageId];
                            if ((frameTicks % 8L > 2L)) {
                                drawText(graphics, line, screenWidth / 2, screenHeight / 2 - 40, false, 17);
                            }
                        }
                    }
                    break;
                case 3:
                    Board.drawHud(graphics);

                    // The hint line shows in the graphic font only while the game is not paused.
                    if (screenState != 4 && hintText != null && (!GameState.paused || screenState == 2)) {
                        textMode = 2;
                        drawText(graphics, hintText, 1, screenHeight - 4, false, 36);
                    }
                    // A finished level becomes the end-of-level state here in paint. The game is
                    // paused, and the bottom panel shows strings[46] before level 16, strings[100]
                    // at 16, or strings[101] for mode 1 at level 12. GameState.state becomes 20 to
                    // continue or 18 when the run is over.
                    if (levelComplete) {
                        GameState.topTextPanel = false;
                        GameState.bottomTextPanel = true;
                        GameState.paused = true;
                        if (levelProgress < 16) {
                            GameState.messageBox.setLines(new String[]{strings[46]});
                        } else if (levelProgress == 16) {
                            GameState.messageBox.setLines(new String[]{strings[100]});
                        }
                        if (selectedMode == 1 && levelProgress == 12) {
                            GameState.messageBox.setLines(new String[]{strings[101]});
                        }
                        if ((selectedMode == 0 && levelProgress < 16) || (selectedMode == 1 && levelProgress < 12) || (selectedMode != 0 && selectedMode != 1)) {
                            GameState.state = 20;
                        } else {
                            if (selectedMode == 1) {
                                runFinished = true;
                            }

                            GameState.state = 18;
                            levelComplete = false;
                        }
                        if ((selectedMode == 0 && levelProgress < 16) || (selectedMode == 1 && levelProgress < 12) || (selectedMode != 0 && selectedMode != 1)) {
                            GameState.state = 20;
                        } else {
                            if (selectedMode == 1) {
                                runFinished = true;
                            }

                            GameState.state = 18;
                            levelComplete = false;
                        }
                    }

                    playField.paint2(graphics);
                    break;
                case 4:
                    int loadBarWidth;
                    // The loading scene is drawn only on the way to screens 2 or 3; for other
                    // targets only the board drawn above shows.
                    if (pendingScreen != 2 && pendingScreen != 3) {
                        break;
                    }
                    // The bar grows 3 px per progress step; a first start from screen 1 ends at
                    // progress 31, which is 93 px.
                    loadBarWidth = loadProgress * 3;
                    Board.drawHud(graphics);

                    backgroundSprite.paint(graphics);

                    boardSprite.setFrame(0);
                    boardSprite.setPosition(screenWidth / 5 - boardSprite.getWidth(), boardTop + boardSprite.getHeight());
                    boardSprite.paint(graphics);

                    boardSprite.setFrame(2);
                    boardSprite.setPosition(4 * screenWidth / 5, boardTop + boardSprite.getHeight());
                    boardSprite.paint(graphics);

                    // With a 240 px screen and the 11 px frames of resource 1: 240 / 5 - 11 = 37,
                    // 240 - 74 - 22 = 144, and 144 / 11 = 13 middle tiles starting at x = 48. The
                    // right cap sits at 192, and one more middle tile at 181 closes the gap.
                    int fillCount = (screenWidth - ((screenWidth / 5 - boardSprite.getWidth()) << 1) - 2 * boardSprite.getWidth()) / boardSprite.getWidth();
                    for (int r = 0; r < fillCount; r++) {
                        boardSprite.setFrame(1);
                        boardSprite.setPosition(screenWidth / 5 + boardSprite.getWidth() * r, boardTop + boardSprite.getHeight());
                        boardSprite.paint(graphics);
                    }

                    boardSprite.setFrame(1);
                    boardSprite.setPosition(4 * screenWidth / 5 - boardSprite.getWidth(), boardTop + boardSprite.getHeight());
                    boardSprite.paint(graphics);
                    // Until the loader finishes, the bar area right of loadBarWidth is covered in
                    // the current colour, so the visible bar grows with loadProgress.
                    if (!threadFinished) {
                        graphics.fillRect(loadBarWidth, boardTop, screenWidth - loadBarWidth, 40);
                    }

                    graphics.setColor(0xFFFFFFFF);

                    graphics.fillRect(0, 0, screenWidth, screenHeight / 8);

                    graphics.fillRect(0, screenHeight / 8, (screenWidth - backgroundSprite.getWidth()) / 2, boardTop + boardSprite.getHeight() - screenHeight / 8);

                    graphics.fillRect(screenWidth - (screenWidth - backgroundSprite.getWidth()) / 2, screenHeight / 8, screenWidth, boardTop + boardSprite.getHeight() - screenHeight / 8);

                    graphics.fillRect((screenWidth - backgroundSprite.getWidth()) / 2, screenHeight / 8 + backgroundSprite.getHeight(), screenWidth, boardTop + boardSprite.getHeight() - (screenHeight / 8 + backgroundSprite.getHeight()));

                    graphics.fillRect(0, boardTop + boardSprite.getHeight(), screenWidth / 5 - boardSprite.getWidth(), screenHeight);

                    graphics.fillRect(4 * screenWidth / 5 + boardSprite.getWidth(), boardTop + boardSprite.getHeight(), screenWidth, screenHeight);

                    graphics.fillRect(screenWidth / 5 - boardSprite.getWidth(), boardTop + (boardSprite.getHeight() << 1), screenWidth, screenHeight);
                    break;
                case 5:
                    graphics.setColor(0xFFFFFFFF);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);

                    // The language list is drawn black on the white screen; its enabled colour is
                    // then set back to white for the menus on screen 2.
                    GameState.menuLanguage.enabledColor = 0xFF000000;
                    GameState.menuLanguage.setPosition((screenWidth / 2) - (GameState.menuLanguage.getFullWidth() / 2), GameState.menuY);
                    GameState.menuLanguage.paint(graphics);
                    GameState.menuLanguage.enabledColor = 0xFFFFFFFF;
                    break;
                case 7:
                    // Title sequence: before Keys.frameCounter reaches 40 the title sprite shows
                    // on white, and from 40 the overlay sprite shows on black; both use
                    // scrollOffset as the stripe percentage.
                    if (Keys.frameCounter == 40) {
                        scrollOffset = 0;
                    }

                    if (Keys.frameCounter < 40) {
                        graphics.setColor(0xFFFFFFFF);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        this.titleSprite.setPosition((screenWidth / 2) - (this.titleSprite.getWidth() / 2), screenHeight / 8);
                        this.titleSprite.paint(graphics);
                        drawStripes(graphics, 0, 20, scrollOffset, 0xFFFFFFFF);
                    } else {
                        graphics.setColor(0xFF000000);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);

                        this.titleOverlaySprite.setPosition((screenWidth / 2) - (this.titleOverlaySprite.getWidth() / 2), screenHeight / 8);

                        this.titleOverlaySprite.paint(graphics);
                        drawStripes(graphics, 0, 20, scrollOffset, 0xFF000000);
                    }
                    break;
                default:
                    break;
            }

            // On screen 2, any open page shows corner frame 2 at the bottom right.
            if (screenState == 2 && (inLanguageMenu || inHelpMenu || inAboutMenu || inScoresMenu || inOptionsMenu
                    || inTableMenu || inRecordMenu || inSubMenuW || inSubMenuX || inSubMenuY || inRecordsA || inRecordsB
                    || inRecordsC || inRecordsD)) {
                textMode = 2;
                cornerSprite.setFrame(2);
                cornerSprite.setPosition(screenWidth - cornerSprite.getWidth(), screenHeight - cornerSprite.getHeight());
                cornerSprite.paint(graphics);
            }
            // Corner frame 0 goes at the bottom left on the language screen, on screen 2 except
            // record tables, help pages and the about page, and on a paused game in state 0.
            if (screenState == 5
                    || (screenState == 2 && !inRecordsA && !inRecordsB && !inRecordsC && !inRecordsD && !inAboutMenu
                    && !inSubMenuY && !inSubMenuX && !inSubMenuW)
                    || (screenState == 3 && GameState.paused && GameState.state == 0)) {
                textMode = 2;
                cornerSprite.setFrame(0);
                cornerSprite.setPosition(0, screenHeight - cornerSprite.getHeight());
                cornerSprite.paint(graphics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Obsługuje naciśnięcia klawiszy: menu, ekrany rekordów i opcji oraz rozgrywkę.
     */
    public final void keyPressed(int keyCode) {
        try {
            // Key codes 49 and 51 adjust touchOffset on every screen before any other handling.
            if (keyCode == 49) {
                touchOffset -= 10;
            }
            if (keyCode == 51) {
                touchOffset += 10;
            }
            // While a dialog is up, only codes 19 and 21 (accept) and 20 (cancel) act; update()
            // carries out an accepted dialog on its next call.
            if (uiMode == 0) {
                if (keyCode == 21 || keyCode == 19) {
                    wentForward = true;
                    uiMode = 1;
                    return;
                }
                if (keyCode == 20) {
                    wentForward = false;
                    uiMode = 2;
                    return;
                }
            } else {
                screens:
                switch (screenState) {
                    // Screen 0 sets sound: codes 19, 21 and 53 turn it on with musicIndex 1, and
                    // code 20 turns it off; both then queue screen 7.
                    case 0:
                        switch (keyCode) {
                            case 19:
                            case 21:
                            case 53:
                                soundEnabled = true;
                                musicIndex = 1;
                                setScreen(7);
                                break;
                            case 20:
                                musicIndex = 0;
                                soundEnabled = false;
                                setScreen(7);
                                return;
                            default:
                                return;
                        }
                        break;
                    case 1:
                        setScreen(2);
                        return;
                    case 2:
                        // Main menu keys: codes 15/50 and 17/56 go to the menu, and 19/21/53 act
                        // on the selected label. The label is searched for localized strings in a
                        // fixed order, and the first match wins.
                        if (!inLanguageMenu && !inHelpMenu && !inAboutMenu && !inScoresMenu && !inOptionsMenu
                                && !inTableMenu && !inRecordMenu && !inSubMenuW && !inSubMenuX && !inSubMenuY
                                && !inRecordsA && !inRecordsB && !inRecordsC && !inRecordsD) {
                            switch (keyCode) {
                                case 15:
                                case 50:
                                    mainMenu.handleKey(keyCode);
                                    break;
                                case 17:
                                case 56:
                                    mainMenu.handleKey(keyCode);
                                    break;
                                case 19:
                                case 21:
                                case 53:
                                    if (mainMenu.getSelectedText().indexOf(strings[52]) != -1) {
                                        inTableMenu = true;
                                        GameState.menuTable.select(0);
                                        break;
                                    }
                                    if (mainMenu.getSelectedText().indexOf(strings[103]) != -1) {
                                        inOptionsMenu = true;
                                        GameState.menuOptions.select(0);
                                        break;
                                    }
                                    if (mainMenu.getSelectedText().indexOf(strings[1]) != -1) {
                                        if (mainMenu.lineEnabled[mainMenu.currentLine]) {
                                            break;
                                        }
                                        return;
                                    }
                                    if (mainMenu.getSelectedText().indexOf(strings[2]) != -1) {
                                        menuText[0] = recordTexts[0];
                                        menuA.setContent(menuText, 1);
                                        inScoresMenu = true;
                                        break;
                                    }
                                    if (mainMenu.getSelectedText().indexOf(strings[3]) != -1) {
                                        menuText[0] = strings[35];
                                        menuA.setContent(menuText, 4);
                                        inHelpMenu = true;
                                        break;
                                    }
                                    if (mainMenu.getSelectedText().indexOf(strings[102]) != -1) {
                                        GameState.menuLanguage.select(0);
                                        inLanguageMenu = true;
                                        break;
                                    }
                                    if (mainMenu.currentLine == 4) {
                                        inAboutMenu = true;
                                        break;
                                    }
                                    if (mainMenu.getSelectedText().indexOf(strings[5]) != -1) {
                                        // musicIndex cycles: 0 becomes 1 (sound on, track 2
                                        // plays), and 1 or any higher value becomes 0 (sound off).
                                        if (++musicIndex > 1) {
                                            musicIndex = 0;
                                        }
                                        if (musicIndex == 0) {
                                            soundEnabled = false;
                                            mainMenuLabels = setElement(mainMenuLabels, new StringBuffer()
                                                    .append(strings[5])
                                                    .append(" ")
                                                    .append(strings[9])
                                                    .toString(), 3);
                                            stopMusic(true);
                                        }
                                        if (musicIndex == 1) {
                                            soundEnabled = true;
                                            stopMusic(true);
                                            playMusic(2);
                                            mainMenuLabels = setElement(mainMenuLabels, new StringBuffer().append(strings[5]).append(" On").toString(), 3);
                                        }
                                        // The current line is saved before setLines and restored
                                        // after it, so the cursor stays on the toggled entry.
                                        int score = mainMenu.currentLine;
                                        mainMenu.setLines(mainMenuLabels);
                                        mainMenu.select(score);
                                        break;
                                    }
                                    if (mainMenu.getSelectedText().indexOf(strings[6]) != -1) {
                                        vibrationEnabled = !vibrationEnabled;
                                        if (hasVibration) {
                                            if (vibrationEnabled) {
                                                mainMenuLabels = setElement(mainMenuLabels, new StringBuffer()
                                                        .append(strings[6])
                                                        .append(" ")
                                                        .append(strings[8])
                                                        .toString(), 4);
                                            } else {
                                                mainMenuLabels = setElement(mainMenuLabels, new StringBuffer()
                                                        .append(strings[6])
                                                        .append(" ")
                                                        .append(strings[9])
                                                        .toString(), 4);
                                            }
                                        }
                                        int score = mainMenu.currentLine;
                                        mainMenu.setLines(mainMenuLabels);
                                        mainMenu.select(score);
                                        break;
                                    }
                                    // Exit asks for confirmation first: the dialog shows
                                    // strings[13], and update() sets Keys.stopped and
                                    // exitConfirmed when it is accepted.
                                    if (mainMenu.getSelectedText().indexOf(strings[7]) != -1) {
                                        currentMessage = strings[13];
                                        uiMode = 0;
                                        rootMenu.setLines(new String[]{strings[13]});
                                        break;
                                    }
                                    if (mainMenu.getSelectedText().indexOf(strings[53]) != -1) {
                                        currentMessage = strings[55];
                                        uiMode = 0;
                                        rootMenu.setLines(new String[]{strings[55]});

                                        currentMessage = strings[55];
                                        uiMode = 0;
                                        rootMenu.setLines(new String[]{strings[55]});
                                    }
                                    return;
                                default:
                                    return;
                            }
                            break;
                        }
                        if (inTableMenu) {
                            switch (keyCode) {
                                case 15:
                                case 50:
                                    GameState.menuTable.handleKey(keyCode);
                                    break;
                                case 17:
                                case 56:
                                    GameState.menuTable.handleKey(keyCode);
                                    break;
                                case 19:
                                case 21:
                                case 53:
                                    switch (GameState.menuTable.currentLine) {
                                        case 0: {
                                            int reached = Board.getLevelProgress();
                                            GameState.menuLevels.currentLine = reached;
                                            int k;
                                            // Entries are enabled while their start level minus
                                            // one is within the reached progress. Entries from
                                            // max(k, 2) on are disabled, so entries 0 and 1 keep
                                            // their previous state when fewer than two pass.
                                            for (k = 0; GameState.levelStarts[k] - 1 <= reached
                                                    && k < GameState.menuLevels.lineEnabled.length; k++) {
                                                GameState.menuLevels.lineEnabled[k] = true;
                                            }
                                            // pozostałe poziomy (od trzeciego) są zablokowane
                                            for (int i1 = k >= 2 ? k : 2; i1 < GameState.menuLevels.lineEnabled.length; i1++) {
                                                GameState.menuLevels.lineEnabled[i1] = false;
                                            }
                                            int sel = GameState.menuLevels.currentLine;
                                            GameState.menuLevels.select(sel);
                                            inRecordMenu = true;
                                            inTableMenu = false;
                                            break;
                                        }
                                        case 1:
                                            selectedMode = 1;
                                            Score.score = 0;
                                            setScreen(3);
                                            // Mode 1 resumes at Board.currentLevel(), held at 12.
                                            if ((levelProgress = Board.currentLevel()) > 12) {
                                                levelProgress = 12;
                                            }
                                            hintText = strings[56];
                                            GameState.menuTable.currentLine = 3;
                                            inTableMenu = false;
                                            break;
                                        case 2:
                                            selectedMode = 2;
                                            setScreen(3);
                                            levelProgress = 1;
                                            hintText = strings[56];
                                            inTableMenu = false;
                                            break;
                                        case 3:
                                            selectedMode = 3;
                                            setScreen(3);
                                            levelProgress = 1;
                                            hintText = strings[56];
                                            inTableMenu = false;
                                            return;
                                        default:
                                            return;
                                    }
                                    break;
                                case 20:
                                    inTableMenu = false;
                                    break;
                                default:
                                    return;
                            }
                            break;
                        }
                        if (inRecordMenu) {
                            switch (keyCode) {
                                case 15:
                                case 50:
                                    GameState.menuLevels.handleKey(keyCode);
                                    // Landing on an unlocked entry clears the locked warning.
                                    // Landing on a locked one falls through and sets levelLocked
                                    // below.
                                    if (GameState.menuLevels.currentLine <= Board.getLevelProgress()) {
                                        levelLocked = false;
                                        break screens;
                                    }
                                    break;
                                case 17:
                                case 56:
                                    GameState.menuLevels.handleKey(keyCode);
                                    if (GameState.menuLevels.currentLine <= Board.getLevelProgress()) {
                                        levelLocked = false;
                                        break screens;
                                    }
                                    break;
                                case 19:
                                case 21:
                                case 53:
                                    // Confirming an unlocked entry with sound on sets the music
                                    // tier by position (0 to 4 gives 1, 5 to 8 gives 2, 9 to 12
                                    // gives 3, 13 to 15 gives 4; entry 6 gives 2). It then starts
                                    // mode 0 at GameState.levelStarts for that entry. A locked
                                    // entry falls through to the statement that sets levelLocked.
                                    if (GameState.menuLevels.currentLine <= Board.getLevelProgress()) {
                                        if (soundEnabled) {
                                            if (GameState.menuLevels.currentLine < 5) {
                                                musicIndex = 1;
                                            }
                                            if (GameState.menuLevels.currentLine < 9 && GameState.menuLevels.currentLine > 4) {
                                                musicIndex = 2;
                                            }
                                            if (GameState.menuLevels.currentLine < 13 && GameState.menuLevels.currentLine > 8) {
                                                musicIndex = 3;
                                            }
                                            if (GameState.menuLevels.currentLine < 16 && GameState.menuLevels.currentLine > 12) {
                                                musicIndex = 4;
                                            }
                                        }
                                        selectedMode = 0;
                                        setScreen(3);
                                        levelProgress = GameState.levelStarts[GameState.menuLevels.currentLine];
                                        GameState.levelStarted = false;
                                        hintText = strings[56];
                                        inRecordMenu = false;
                                        break screens;
                                    }
                                    break;
                                case 20: {
                                    GameState.menuLevels = new Menu(screenWidth - 50,
                                            screenHeight - rowHeight, 1);
                                    GameState.menuLevels.setItems(new String[]{"@"}, 1);

                                    GameState.menuLevels.setTitle(strings[37]);
                                    GameState.menuLevels.mergeHeader(1);
                                    GameState.menuLevels.setMargins(6, 1);

                                    String[] levels = new String[16];
                                    levels[0] = strings[40];
                                    levels[4] = strings[41];
                                    levels[8] = strings[41];
                                    levels[12] = strings[41];

                                    for (int lvl = 1; lvl <= 3; lvl++) {
                                        levels[lvl] = new StringBuffer().append(strings[54]).append(" ").append(lvl).toString();
                                    }
                                    for (int lvl = 5; lvl <= 7; lvl++) {
                                        levels[lvl] = new StringBuffer().append(strings[54]).append(" ").append(lvl - 1).toString();
                                    }
                                    for (int lvl = 9; lvl <= 11; lvl++) {
                                        levels[lvl] = new StringBuffer().append(strings[54]).append(" ").append(lvl - 2).toString();
                                    }
                                    for (int lvl = 13; lvl <= 15; lvl++) {
                                        levels[lvl] = new StringBuffer().append(strings[54]).append(" ").append(lvl - 3).toString();
                                    }

                                    GameState.menuLevels.setLines(levels);

                                    for (int current = 0; current < 16; current++) {
                                        GameState.menuLevels.lineEnabled[current] = true;
                                    }
                                    inRecordMenu = false;
                                    inTableMenu = true;
                                    levelLocked = false;
                                    break screens;
                                }
                                default:
                                    return;
                            }
                            // Reached by a move key that lands on a locked entry and by confirming
                            // a locked entry; other keys have already returned.
                            levelLocked = true;
                            return;
                        }
                        if (inHelpMenu) {
                            switch (keyCode) {
                                case 15:
                                case 50:
                                    GameState.menuHelp.handleKey(keyCode);
                                    break;
                                case 17:
                                case 56:
                                    GameState.menuHelp.handleKey(keyCode);
                                    break;
                                case 19:
                                case 21:
                                case 53:
                                    switch (GameState.menuHelp.currentLine) {
                                        case 0:
                                            menuText[0] = strings[89];
                                            menuB.setContent(menuText, 4);
                                            inHelpMenu = false;
                                            inSubMenuW = true;
                                            break;
                                        case 1:
                                            menuText[0] = strings[90];
                                            menuC.setContent(menuText, 4);
                                            inHelpMenu = false;
                                            inSubMenuX = true;
                                            break;
                                        case 2:
                                            menuText[0] = strings[91];
                                            menuD.setContent(menuText, 4);
                                            inHelpMenu = false;
                                            inSubMenuY = true;
                                            return;
                                        default:
                                            return;
                                    }
                                    break;
                                case 20:
                                    inHelpMenu = false;
                                    GameState.menuHelp.select(0);
                                    mainMenu.select(0);
                                    break;
                                default:
                                    return;
                            }
                            break;
                        }
                        if (inLanguageMenu) {
                            switch (keyCode) {
                                case 15:
                                case 50:
                                    GameState.menuLanguage.handleKey(keyCode);
                                    break;
                                case 17:
                                case 56:
                                    GameState.menuLanguage.handleKey(keyCode);
                                    break;
                                case 19:
                                case 21:
                                case 53:
                                    // Language choice: a matching label sets languageIndex, loads
                                    // strings, saves the index in slot 7, rebuilds every menu
                                    // through initMenus and resumes the last track; label 8 gives
                                    // index 7.
                                    if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[1]) != -1) {
                                        languageIndex = 1;
                                        loadLanguage();
                                        saveRecord("1", 7);
                                        initMenus();
                                        playMusic(-1);
                                        inLanguageMenu = false;
                                    }
                                    if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[2]) != -1) {
                                        languageIndex = 2;
                                        loadLanguage();
                                        saveRecord("2", 7);
                                        initMenus();
                                        playMusic(-1);
                                        inLanguageMenu = false;
                                    }
                                    if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[3]) != -1) {
                                        languageIndex = 3;
                                        loadLanguage();
                                        saveRecord("3", 7);
                                        initMenus();
                                        playMusic(-1);
                                        inLanguageMenu = false;
                                    }
                                    if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[4]) != -1) {
                                        languageIndex = 4;
                                        loadLanguage();
                                        saveRecord("4", 7);
                                        initMenus();
                                        playMusic(-1);
                                        inLanguageMenu = false;
                                    }
                                    if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[5]) != -1) {
                                        languageIndex = 5;
                                        loadLanguage();
                                        saveRecord("5", 7);
                                        initMenus();
                                        playMusic(-1);
                                        inLanguageMenu = false;
                                    }
                                    if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[6]) != -1) {
                                        languageIndex = 6;
                                        loadLanguage();
                                        saveRecord("6", 7);
                                        initMenus();
                                        playMusic(-1);
                                        inLanguageMenu = false;
                                    }
                                    if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[8]) != -1) {
                                        languageIndex = 7;
                                        loadLanguage();
                                        saveRecord("7", 7);
                                        initMenus();
                                        playMusic(-1);
                                        inLanguageMenu = false;
                                    }
                                    return;
                                // Back from the language list returns to the options menu with
                                // both cursors at the top.
                                case 20:
                                    inLanguageMenu = false;
                                    inOptionsMenu = true;
                                    GameState.menuOptions.select(0);
                                    GameState.menuLanguage.select(0);
                                    break;
                                default:
                                    return;
                            }
                            break;
                        }
                        if (inOptionsMenu) {
                            switch (keyCode) {
                                case 15:
                                case 50:
                                    GameState.menuOptions.handleKey(keyCode);
                                    break;
                                case 17:
                                case 56:
                                    GameState.menuOptions.handleKey(keyCode);
                                    break;
                                case 19:
                                case 21:
                                case 53:
                                    // Reset-all only opens the strings[55] dialog; update() runs
                                    // the reset once the dialog is accepted.
                                    if (GameState.menuOptions.getSelectedText().indexOf(strings[53]) != -1) {
                                        currentMessage = strings[55];
                                        uiMode = 0;
                                        rootMenu.setLines(new String[]{strings[55]});

                                        currentMessage = strings[55];
                                        uiMode = 0;
                                        rootMenu.setLines(new String[]{strings[55]});
                                    }
                                    if (GameState.menuOptions.getSelectedText().indexOf(strings[5]) != -1) {
                                        // Same cycle as the main menu toggle, but the label is
                                        // written at options slot 1.
                                        if (++musicIndex > 1) {
                                            musicIndex = 0;
                                        }
                                        if (musicIndex == 0) {
                                            soundEnabled = false;
                                            optionLabels = setElement(optionLabels, new StringBuffer()
                                                    .append(strings[5])
                                                    .append(" ")
                                                    .append(strings[9])
                                                    .toString(), 1);
                                            stopMusic(true);
                                        }
                                        if (musicIndex == 1) {
                                            soundEnabled = true;
                                            stopMusic(true);
                                            playMusic(2);
                                            optionLabels = setElement(optionLabels, new StringBuffer()
                                                    .append(strings[5])
                                                    .append(" ")
                                                    .append(strings[8])
                                                    .toString(), 1);
                                        }
                                        int item = GameState.menuOptions.currentLine;
                                        GameState.menuOptions.setLines(optionLabels);
                                        GameState.menuOptions.select(item);
                                    }
                                    // The vibration state is saved to slot 8 as 1 or 0; the label
                                    // at slot 2 is changed only when the device has vibration.
                                    if (GameState.menuOptions.getSelectedText().indexOf(strings[6]) != -1) {
                                        vibrationEnabled = !vibrationEnabled;
                                        saveRecord(vibrationEnabled ? "1" : "0", 8);

                                        if (hasVibration) {
                                            if (vibrationEnabled) {
                                                optionLabels = setElement(optionLabels, new StringBuffer()
                                                        .append(strings[6])
                                                        .append(" ")
                                                        .append(strings[8])
                                                        .toString(), 2);
                                            } else {
                                                optionLabels = setElement(optionLabels, new StringBuffer()
                                                        .append(strings[6])
                                                        .append(" ")
                                                        .append(strings[9])
                                                        .toString(), 2);
                                            }
                                        }
                                        int item = GameState.menuOptions.currentLine;
                                        GameState.menuOptions.setLines(optionLabels);
                                        GameState.menuOptions.select(item);
                                    }
                                    if (GameState.menuOptions.getSelectedText().indexOf(strings[102]) != -1) {
                                        inLanguageMenu = true;
                                        inOptionsMenu = false;
                                    }
                                    return;
                                case 20:
                                    inOptionsMenu = false;
                                    GameState.menuOptions.select(0);
                                    mainMenu.select(0);
                                    break;
                                default:
                                    return;
                            }
                            break;
                        }
                        if (inScoresMenu) {
                            switch (keyCode) {
                                case 15:
                                case 50:
                                    GameState.menuRecords.handleKey(keyCode);
                                    break;
                                case 17:
                                case 56:
                                    GameState.menuRecords.handleKey(keyCode);
                                    break;
                                case 19:
                                case 21:
                                case 53:
                                    // Each table line splits that table into name and value
                                    // columns and sets the matching inRecords flag.
                                    switch (GameState.menuRecords.currentLine) {
                                        case 0:
                                            showRecordTable(recordTexts[0]);
                                            inScoresMenu = false;
                                            inRecordsA = true;
                                            break;
                                        case 1:
                                            showRecordTable(recordTexts[1]);
                                            inScoresMenu = false;
                                            inRecordsB = true;
                                            break;
                                        case 2:
                                            showRecordTable(recordTexts[2]);
                                            inScoresMenu = false;
                                            inRecordsC = true;
                                            break;
                                        case 3:
                                            showRecordTable(recordTexts[3]);
                                            inScoresMenu = false;
                                            inRecordsD = true;
                                            return;
                                        default:
                                            return;
                                    }
                                    break;
                                case 20:
                                    inScoresMenu = false;
                                    mainMenu.select(0);
                                    GameState.menuRecords.select(0);
                                    break;
                                default:
                                    return;
                            }
                            break;
                        }
                        // Back from a page: help pages return to the help list and record tables
                        // to the table list; the about page and the other lists return to the main
                        // menu with the cursors at the top.
                        if (keyCode == 20) {
                            if (inAboutMenu) {
                                inAboutMenu = false;
                            }
                            inScoresMenu = false;
                            inHelpMenu = false;
                            inTableMenu = false;
                            inRecordMenu = false;
                            mainMenu.select(0);
                            GameState.menuHelp.select(0);
                            GameState.menuRecords.select(0);
                            if (inSubMenuW || inSubMenuX || inSubMenuY) {
                                inHelpMenu = true;
                                inSubMenuW = false;
                                inSubMenuX = false;
                                inSubMenuY = false;
                                menuB.setContent(menuText, 4);
                                menuC.setContent(menuText, 4);
                                menuD.setContent(menuText, 4);
                                GameState.menuHelp.select(0);
                            }
                            if (!inRecordsA && !inRecordsB && !inRecordsC && !inRecordsD) {
                                return;
                            }
                            inScoresMenu = true;
                            inRecordsA = false;
                            inRecordsB = false;
                            inRecordsC = false;
                            inRecordsD = false;
                            GameState.menuRecords.select(0);
                            return;
                        }
                        // Other keys scroll the open page; both columns of a table get the key so
                        // they stay aligned.
                        if (inRecordsA || inRecordsB || inRecordsC || inRecordsD) {
                            menuA.handleKey(keyCode);
                            menuF.handleKey(keyCode);
                        }
                        if (inSubMenuW) {
                            menuB.handleKey(keyCode);
                        }
                        if (inSubMenuX) {
                            menuC.handleKey(keyCode);
                        }
                        if (inSubMenuY) {
                            menuD.handleKey(keyCode);
                        }
                        if (inAboutMenu) {
                            menuAbout.handleKey(keyCode);
                            return;
                        }
                        break;
                    case 3:
                        // End-of-level screen: only codes 21, 53, 17 and 56 continue. nextLevel
                        // then runs, and the game is unpaused when the updated level passes the
                        // check below.
                        if (levelComplete) {
                            if (keyCode != 21 && keyCode != 53 && keyCode != 17 && keyCode != 56) {
                                break;
                            }
                            levelComplete = !levelComplete;
                            nextLevel();
                            if (selectedMode == 0 && levelProgress < 16 || selectedMode == 1 && levelProgress < 13
                                    || selectedMode != 0 && selectedMode != 1) {
                                GameState.paused = false;
                                GameState.paused = false;
                                return;
                            }
                            break;
                        }
                        // Game over (state 18) or name entry (state 19): message scrolling and
                        // typing go to their widgets first.
                        if (GameState.paused && GameState.state == 18 || GameState.paused && GameState.state == 19) {
                            if (GameState.state == 18 && (keyCode == 17 || keyCode == 56 || keyCode == 15 || keyCode == 50)) {
                                GameState.messageBox.handleKey(keyCode);
                            } else if (GameState.state == 19) {
                                textInput.keyPressed(keyCode);
                            }
                            // Unless this is code 21 or 53 in state 18 for modes 0 to 3, only the
                            // name-confirm path below can act; it needs state 19, an open entry,
                            // code 19 and a non-empty name.
                            if (keyCode != 21 && keyCode != 53 || GameState.state != 18
                                    || selectedMode != 3 && selectedMode != 2 && selectedMode != 0 && selectedMode != 1) {
                                // zatwierdzenie wpisanego imienia
                                if (GameState.state == 19 && scoreSubmitted && keyCode == 19 && textInput.text.length() > 0) {
                                    try {
                                        // The table follows the mode: modes 1, 2 and 3 use tables
                                        // 1 to 3, and mode 0 uses table 0.
                                        String string = recordTexts[0];
                                        if (selectedMode == 2) {
                                            string = recordTexts[2];
                                        }
                                        if (selectedMode == 3) {
                                            string = recordTexts[3];
                                        }
                                        if (selectedMode == 1) {
                                            string = recordTexts[1];
                                        }

                                        splitParts.removeAllElements();

                                        Vector names = new Vector();
                                        names.removeAllElements();
                                        splitParts = split(string, "\n");
                                        // The table is split into ten rows, then into alternating
                                        // name and value items, twenty in all.
                                        String[] rows = {"", "", "", "", "", "", "", "", "", ""};
                                        for (int i1 = 0; i1 < 10; i1++) {
                                            rows[i1] = String.valueOf(splitParts.elementAt(i1));
                                        }
                                        splitParts.removeAllElements();
                                        for (int i1 = 0; i1 < 10; i1++) {
                                            names = split(rows[i1], " ");
                                            splitParts.addElement(names.elementAt(0));
                                            splitParts.addElement(names.elementAt(1));
                                            names.removeAllElements();
                                        }
                                        int i2 = 0;
                                        // The sort arrays have eleven slots: inserting above the
                                        // tenth row pushes the old tenth into slot 10, which is
                                        // left out when the text is rebuilt, so the table stays at
                                        // ten rows.
                                        int[] scoresForSort = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                        int[] secondsForSort = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                        String[] namesForSort = {"", "", "", "", "", "", "", "", "", "", ""};
                                        String[] timesForSort = {"", "", "", "", "", "", "", "", "", "", ""};
                                        for (int i1 = 1; i1 < 20; i1 += 2) {
                                            String str = String.valueOf(splitParts.elementAt(i1));
                                            namesForSort[i2] = String.valueOf(splitParts.elementAt(i1 - 1));
                                            if (selectedMode != 2 && selectedMode != 1) {
                                                scoresForSort[i2] = Integer.valueOf(str);
                                            } else {
                                                timesForSort[i2] = str;
                                            }
                                            i2++;
                                        }

                                        int item = 0;
                                        // Times are split on ':' into minutes, kept in
                                        // scoresForSort, and seconds.
                                        if (selectedMode == 2 || selectedMode == 1) {
                                            splitParts.removeAllElements();
                                            for (int i1 = 0; i1 < 10; i1++) {
                                                names = split(timesForSort[i1], ":");
                                                splitParts.addElement(names.elementAt(0));
                                                splitParts.addElement(names.elementAt(1));
                                                names.removeAllElements();
                                            }
                                            for (int i1 = 1; i1 < 20; i1 += 2) {
                                                scoresForSort[item] = Integer.valueOf(String.valueOf(splitParts.elementAt(i1 - 1)));
                                                secondsForSort[item] = Integer.valueOf(String.valueOf(splitParts.elementAt(i1)));
                                                item++;
                                            }
                                        }

                                        // The candidate is Score.score for modes 0 and 3, and
                                        // Board.timeMinutes with Board.timeSeconds for modes 1 and
                                        // 2, where replaceIdx holds the seconds.
                                        int scoreVal = Score.score;
                                        int replaceIdx = 0;
                                        if (selectedMode == 2 || selectedMode == 1) {
                                            scoreVal = Board.timeMinutes;
                                            replaceIdx = Board.timeSeconds;
                                        }
                                        String str;
                                        if (selectedMode != 2 && selectedMode != 1) {
                                            str = String.valueOf(scoreVal);
                                        } else {
                                            str = new StringBuffer().append(String.valueOf(scoreVal)).append(":").append(String.valueOf(replaceIdx)).toString();
                                        }
                                        textMode = 1;

                                        String typedName = String.valueOf(textInput.text);
                                        // A '/' is appended so split always finds a delimiter; the
                                        // name is the text before the first '/', so typed AB
                                        // becomes AB/ and then AB.
                                        String winnerName = new StringBuffer().append(typedName).append("/").toString();

                                        splitParts.removeAllElements();
                                        String name;
                                        textWidth(name = String.valueOf((splitParts = split(winnerName, "/")).elementAt(0)));
                                        textWidth(str);
                                        // Insertion scans from the top, places the entry before
                                        // the first worse row, and sets i1 to 10 to stop. Mode 2
                                        // favours longer times, mode 1 shorter times and other
                                        // modes higher scores, and a tie never beats an existing
                                        // row. For example 8500 against 10000, 9000, 8000 and so
                                        // on goes in at index 2, and the old 1000 moves to slot
                                        // 10.
                                        if (selectedMode == 2) {
                                            for (int i1 = 0; i1 < 10; i1++) {
                                                if ((scoreVal > scoresForSort[i1])
                                                        || (scoreVal == scoresForSort[i1]
                                                        && replaceIdx > secondsForSort[i1])) {
                                                    for (int i3 = 10; i3 > i1; i3--) {
                                                        scoresForSort[i3] = scoresForSort[i3 - 1];
                                                        secondsForSort[i3] = secondsForSort[i3 - 1];
                                                        namesForSort[i3] = namesForSort[i3 - 1];
                                                    }
                                                    scoresForSort[i1] = scoreVal;
                                                    secondsForSort[i1] = replaceIdx;
                                                    namesForSort[i1] = name;
                                                    i1 = 10;
                                                }
                                            }
                                        } else if (selectedMode == 1) {
                                            for (int i1 = 0; i1 < 10; i1++) {
                                                if ((scoreVal < scoresForSort[i1])
                                                        || (scoreVal == scoresForSort[i1]
                                                        && replaceIdx < secondsForSort[i1])) {
                                                    for (int i3 = 10; i3 > i1; i3--) {
                                                        scoresForSort[i3] = scoresForSort[i3 - 1];
                                                        secondsForSort[i3] = secondsForSort[i3 - 1];
                                                        namesForSort[i3] = namesForSort[i3 - 1];
                                                    }
                                                    scoresForSort[i1] = scoreVal;
                                                    secondsForSort[i1] = replaceIdx;
                                                    namesForSort[i1] = name;
                                                    i1 = 10;
                                                }
                                            }
                                        } else {
                                            for (int i1 = 0; i1 < 10; i1++) {
                                                if (scoreVal > scoresForSort[i1]) {
                                                    for (int i3 = 10; i3 > i1; i3--) {
                                                        scoresForSort[i3] = scoresForSort[i3 - 1];
                                                        namesForSort[i3] = namesForSort[i3 - 1];
                                                    }
                                                    scoresForSort[i1] = scoreVal;
                                                    namesForSort[i1] = name;
                                                    i1 = 10;
                                                }
                                            }
                                        }
                                        if (selectedMode != 2 && selectedMode != 1) {
                                            menuText[0] = new StringBuffer().append(namesForSort[0]).append(" ")
                                                    .append(String.valueOf(scoresForSort[0])).toString();
                                            for (int i1 = 1; i1 < 10; i1++) {
                                                menuText[0] = new StringBuffer().append(menuText[0])
                                                        .append("\n")
                                                        .append(namesForSort[i1])
                                                        .append(" ")
                                                        .append(String.valueOf(scoresForSort[i1]))
                                                        .toString();
                                            }
                                        } else {
                                            // Times are written back with two-digit minutes and
                                            // seconds, so 4 and 5 become 04:05.
                                            String firstMinutes = String.valueOf(scoresForSort[0]);
                                            if (firstMinutes.length() == 1) {
                                                firstMinutes = new StringBuffer().append("0").append(firstMinutes).toString();
                                            }
                                            String firstSeconds = String.valueOf(secondsForSort[0]);
                                            if (firstSeconds.length() == 1) {
                                                firstSeconds = new StringBuffer().append("0").append(firstSeconds).toString();
                                            }
                                            menuText[0] = new StringBuffer().append(namesForSort[0])
                                                    .append(" ")
                                                    .append(firstMinutes)
                                                    .append(":")
                                                    .append(firstSeconds)
                                                    .toString();

                                            for (int i1 = 1; i1 < 10; i1++) {
                                                String minutes = String.valueOf(scoresForSort[i1]);
                                                if (minutes.length() == 1) {
                                                    minutes = new StringBuffer().append("0").append(minutes).toString();
                                                }
                                                String seconds = String.valueOf(secondsForSort[i1]);
                                                if (seconds.length() == 1) {
                                                    seconds = new StringBuffer().append("0").append(seconds).toString();
                                                }
                                                menuText[0] = new StringBuffer()
                                                        .append(menuText[0])
                                                        .append("\n")
                                                        .append(namesForSort[i1])
                                                        .append(" ")
                                                        .append(minutes)
                                                        .append(":")
                                                        .append(seconds)
                                                        .toString();
                                            }
                                        }

                                        if (selectedMode == 2) {
                                            recordTexts[2] = menuText[0];
                                        } else if (selectedMode == 3) {
                                            recordTexts[3] = menuText[0];
                                        } else if (selectedMode == 1) {
                                            recordTexts[1] = menuText[0];
                                        } else {
                                            recordTexts[0] = menuText[0];
                                        }
                                        pendingRecords = new StringBuffer()
                                                .append(recordTexts[0])
                                                .append("@")
                                                .append(recordTexts[1])
                                                .append("@")
                                                .append(recordTexts[2])
                                                .append("@")
                                                .append(recordTexts[3])
                                                .toString();

                                        // The updated tables go to slots 3, 9, 10 and 11 and to
                                        // savedRecords, in the same layout resetHighScores uses.
                                        saveRecord(recordTexts[0], 3);
                                        saveRecord(recordTexts[1], 9);
                                        saveRecord(recordTexts[2], 10);
                                        saveRecord(recordTexts[3], 11);
                                        savedRecords[0] = recordTexts[0];
                                        savedRecords[1] = recordTexts[1];
                                        savedRecords[2] = recordTexts[2];
                                        savedRecords[3] = recordTexts[3];

                                        pendingRecords = null;
                                        splitParts.removeAllElements();
                                        names.removeAllElements();
                                        scoreSubmitted = false;
                                        GameState.paused = false;

                                        // After saving, the menus return to the mode's table line,
                                        // or to the level list for mode 0, and the new table's
                                        // columns are loaded; mode 1 also resets its progress
                                        // slots 4 and 6.
                                        if (selectedMode == 2) {
                                            GameState.menuTable.currentLine = 2;
                                            GameState.menuTable.select(GameState.menuTable.currentLine);
                                            inTableMenu = true;
                                            showRecordTable(recordTexts[2]);
                                        } else if (selectedMode == 3) {
                                            GameState.menuTable.currentLine = 3;
                                            GameState.menuTable.select(GameState.menuTable.currentLine);
                                            inTableMenu = true;
                                            showRecordTable(recordTexts[3]);
                                        } else if (selectedMode == 1) {
                                            runFinished = false;
                                            saveRecord("1", 4);
                                            saveRecord("0", 6);
                                            GameState.menuTable.currentLine = 1;
                                            GameState.menuTable.select(GameState.menuTable.currentLine);
                                            inTableMenu = true;
                                            showRecordTable(recordTexts[1]);
                                        } else {
                                            int reached = Board.getLevelProgress();
                                            GameState.menuLevels.currentLine = reached;
                                            for (int i1 = 0; GameState.levelStarts[i1] - 1 <= reached
                                                    && i1 < GameState.menuLevels.lineEnabled.length; i1++) {
                                                GameState.menuLevels.lineEnabled[i1] = true;
                                            }
                                            int sel = GameState.menuLevels.currentLine;
                                            GameState.menuLevels.select(sel);
                                            inRecordMenu = true;
                                            showRecordTable(recordTexts[0]);
                                        }
                                        // Game teardown: scores are refreshed, the mode cleared,
                                        // screen 2 queued and the level set to 0. The option
                                        // labels are then rebuilt and the thresholds read again,
                                        // so the next game compares against the new tenth row.
                                        Score.refreshAll();
                                        GameState.state = -1;
                                        selectedMode = -1;
                                        setScreen(2);

                                        hintText = null;
                                        levelProgress = 0;

                                        if (soundEnabled) {
                                            optionLabels = setElement(optionLabels, new StringBuffer()
                                                    .append(strings[5])
                                                    .append(" ")
                                                    .append(strings[8])
                                                    .toString(), 1);
                                        } else {
                                            optionLabels = setElement(optionLabels, new StringBuffer()
                                                    .append(strings[5])
                                                    .append(" ")
                                                    .append(strings[9])
                                                    .toString(), 1);
                                        }

                                        if (hasVibration) {
                                            if (vibrationEnabled) {
                                                optionLabels = setElement(optionLabels, new StringBuffer()
                                                        .append(strings[6])
                                                        .append(" ")
                                                        .append(strings[8])
                                                        .toString(), 2);
                                            } else {
                                                optionLabels = setElement(optionLabels, new StringBuffer()
                                                        .append(strings[6])
                                                        .append(" ")
                                                        .append(strings[9])
                                                        .toString(), 2);
                                            }
                                        }

                                        GameState.menuOptions.setLines(optionLabels);
                                        parseBestRecords();
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                                break;
                            }
                            // nowy rekord – otwórz wpisywanie imienia
                            if (selectedMode == 2
                                    && (Board.timeMinutes > recordMinutes2
                                    || (Board.timeMinutes == recordMinutes2
                                    && Board.timeSeconds > recordSeconds2))) {
                                // Opening name entry: the game is cleared and the field emptied
                                // with its cursor at -1, then scoreSubmitted is set and state 19
                                // entered; the confirm path above finishes the entry.
                                GameState.clearGame();
                                Runtime.getRuntime().gc();
                                textInput.reset();
                                ((NameInput) textInput).enabled = true;
                                textInput.text = new StringBuffer("");
                                textInput.cursor = textInput.text.length() - 1;
                                textInput.updateLines();
                                scoreSubmitted = true;
                                GameState.state = 19;
                                return;
                            }
                            if (selectedMode == 3 && Score.score > recordScore3) {
                                GameState.clearGame();
                                Runtime.getRuntime().gc();
                                textInput.reset();
                                ((NameInput) textInput).enabled = true;
                                textInput.text = new StringBuffer("");
                                textInput.cursor = textInput.text.length() - 1;
                                textInput.updateLines();
                                scoreSubmitted = true;
                                GameState.state = 19;
                                return;
                            }
                            // Mode 1 offers a record only after a completed run (runFinished),
                            // with a time below the tenth row's time.
                            if (runFinished && selectedMode == 1
                                    && (Board.timeMinutes < recordMinutes1
                                    || (Board.timeMinutes == recordMinutes1
                                    && Board.timeSeconds < recordSeconds1))) {
                                GameState.clearGame();
                                Runtime.getRuntime().gc();
                                textInput.reset();
                                ((NameInput) textInput).enabled = true;
                                textInput.text = new StringBuffer("");
                                textInput.cursor = textInput.text.length() - 1;
                                textInput.updateLines();
                                scoreSubmitted = true;
                                GameState.state = 19;
                                return;
                            }
                            if (selectedMode == 0 && Score.score > recordScore0) {
                                GameState.clearGame();
                                Runtime.getRuntime().gc();
                                textInput.reset();
                                ((NameInput) textInput).enabled = true;
                                textInput.text = new StringBuffer("");
                                textInput.cursor = textInput.text.length() - 1;
                                textInput.updateLines();
                                scoreSubmitted = true;
                                GameState.state = 19;
                                return;
                            }
                            // No record: return to the menus for the mode, and for a finished
                            // mode-1 run first reset its saved progress (slot 4 to 1, slot 6 to
                            // 0).
                            if (selectedMode == 2) {
                                inTableMenu = true;
                                GameState.menuTable.currentLine = 2;
                                GameState.menuTable.select(GameState.menuTable.currentLine);
                            } else if (selectedMode == 3) {
                                GameState.menuTable.currentLine = 3;
                                GameState.menuTable.select(GameState.menuTable.currentLine);
                                inTableMenu = true;
                            } else if (selectedMode == 1) {
                                if (runFinished) {
                                    saveRecord("1", 4);
                                    saveRecord("0", 6);
                                    runFinished = false;
                                }
                                GameState.menuTable.currentLine = 1;
                                GameState.menuTable.select(GameState.menuTable.currentLine);
                                inTableMenu = true;
                            } else {
                                int reached = Board.getLevelProgress();
                                GameState.menuLevels.currentLine = reached;
                                for (int k = 0; GameState.levelStarts[k] - 1 <= reached
                                        && k < GameState.menuLevels.lineEnabled.length; k++) {
                                    GameState.menuLevels.lineEnabled[k] = true;
                                }
                                GameState.menuLevels.select(GameState.menuLevels.currentLine);
                                inRecordMenu = true;
                            }
                            Score.refreshAll();
                            GameState.state = -1;
                            selectedMode = -1;

                            setScreen(2);

                            hintText = null;
                            levelProgress = 0;
                            Board.setBoardMode(0);
                            if (soundEnabled) {
                                optionLabels = setElement(optionLabels, new StringBuffer()
                                        .append(strings[5])
                                        .append(" ")
                                        .append(strings[8])
                                        .toString(), 1);
                            } else {
                                optionLabels = setElement(optionLabels, new StringBuffer()
                                        .append(strings[5])
                                        .append(" ")
                                        .append(strings[9])
                                        .toString(), 1);
                            }

                            if (hasVibration) {
                                if (vibrationEnabled) {
                                    optionLabels = setElement(optionLabels, new StringBuffer()
                                            .append(strings[6])
                                            .append(" ")
                                            .append(strings[8])
                                            .toString(), 2);
                                } else {
                                    optionLabels = setElement(optionLabels, new StringBuffer()
                                            .append(strings[6])
                                            .append(" ")
                                            .append(strings[9])
                                            .toString(), 2);
                                }
                            }

                            GameState.menuOptions.setLines(optionLabels);
                            return;
                        }
                        // Every other key during play goes to the play field.
                        playField.keyPressed(keyCode);
                        break;
                    case 5:
                        // First-start language screen: confirming maps the label to languageIndex
                        // (label 8 to 7), loads strings and queues screen 0. run() saves the index
                        // later, when it writes the first-run defaults.
                        switch (keyCode) {
                            case 19:
                            case 21:
                            case 53: {
                                if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[1]) != -1) {
                                    languageIndex = 1;
                                }
                                if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[2]) != -1) {
                                    languageIndex = 2;
                                }
                                if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[3]) != -1) {
                                    languageIndex = 3;
                                }
                                if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[4]) != -1) {
                                    languageIndex = 4;
                                }
                                if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[5]) != -1) {
                                    languageIndex = 5;
                                }
                                if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[6]) != -1) {
                                    languageIndex = 6;
                                }
                                if (GameState.menuLanguage.getSelectedText().indexOf(languageNames[8]) != -1) {
                                    languageIndex = 7;
                                }

                                loadLanguage();
                                setScreen(0);
                                return;
                            }
                            default: {
                                GameState.menuLanguage.handleKey(keyCode);
                                return;
                            }
                        }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key releases go to the name field in state 19 and to the play field on screen 3; they are
     * ignored otherwise.
     */
    public final void keyReleased(int keyCode) {
        if (GameState.state == 19) {
            textInput.keyReleased(keyCode);
            return;
        }
        if (screenState == 3) {
            playField.keyReleased(keyCode);
        }
    }

    // Wybiera tło planszy dla bieżącego poziomu
    private static void chooseFrame() {

        // Mode 0 maps the level to bands bounded by GameState.levelStarts[3], [7], [11] and [15],
        // giving 0 to 3, while levels 5, 9 and 13 get 4. Modes 2 and 3 pick 0 to 4 at random. Mode
        // 1 and other values use bands of three levels, so level 7 gives 2. A level above every
        // bound leaves musicChoice unchanged.
        switch (selectedMode) {
            case 0:
                if (levelProgress == 5 || levelProgress == 9 || levelProgress == 13) {
                    musicChoice = 4;
                    return;
                }

                if (levelProgress >= 1 && levelProgress <= GameState.levelStarts[3]) {
                    musicChoice = 0;
                } else if (levelProgress >= 1 && levelProgress <= GameState.levelStarts[7]) {
                    musicChoice = 1;
                } else if (levelProgress >= 1 && levelProgress <= GameState.levelStarts[11]) {
                    musicChoice = 2;
                } else if (levelProgress >= 1 && levelProgress <= GameState.levelStarts[15]) {
                    musicChoice = 3;
                }
                break;

            case 2:
                if (levelProgress >= 1) {
                    musicChoice = randomInt(4);
                }
                break;
            case 3:
                if (levelProgress >= 1) {
                    musicChoice = randomInt(4);
                }
                break;
            default:
                if (levelProgress <= 3) {
                    musicChoice = 0;
                } else if (levelProgress <= 6) {
                    musicChoice = 1;
                } else if (levelProgress <= 9) {
                    musicChoice = 2;
                } else if (levelProgress <= 12) {
                    musicChoice = 3;
                }
                break;
        }
    }

    /**
     * Only queues the change; update() applies it on its next call by showing screen 4 and
     * starting the loader, so several calls before then keep only the last target.
     */
    public static void setScreen(int screen) {
        pendingScreenChange = true;
        pendingScreen = screen;
    }

    // Ładowanie zasobów w tle (Thread.run)
    public final void run() {
        try {
            // Loader body, started by update(): it first releases what the previous screen held,
            // then builds what returnScreen needs.
            loading = true;
            switch (previousScreen) {
                case 1:
                    // Coming from screen 1: on first run slots 0 to 11 all get defaults, then the
                    // tables, level scores, tier, language, board mode and vibration are read
                    // back. loadProgress reaches 31 on a first run and 22 otherwise.
                    loadProgress += 10;
                    if (isFirstRun()) {
                        saveRecord("0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0", 0);
                        loadProgress++;
                        saveRecord("1", 1);
                        loadProgress++;
                        saveRecord("1", 2);
                        loadProgress++;
                        saveRecord("0", 3);
                        loadProgress++;
                        saveRecord("1", 4);
                        loadProgress++;
                        saveRecord("0", 5);
                        loadProgress++;
                        saveRecord("0", 6);
                        loadProgress++;
                        saveRecord(String.valueOf(languageIndex), 7);
                        loadProgress++;
                        saveRecord("1", 8);
                        loadProgress++;
                        saveRecord("0", 9);
                        saveRecord("0", 10);
                        saveRecord("0", 11);
                    }
                    savedRecords[0] = readRecord(3);
                    savedRecords[1] = readRecord(9);
                    savedRecords[2] = readRecord(10);
                    savedRecords[3] = readRecord(11);
                    loadProgress += 4;
                    recordString = readRecord(0);
                    loadProgress += 3;
                    levelCount = readIntRecord(1);
                    loadProgress++;
                    languageIndex = readIntRecord(7);
                    loadProgress++;
                    Board.boardMode = readIntRecord(2);
                    loadProgress++;
                    // Vibration is on only when slot 8 holds 1 and the device has vibration.
                    if (readIntRecord(8) == 1 && hasVibration) {
                        vibrationEnabled = true;
                    } else {
                        vibrationEnabled = false;
                    }
                    loadProgress++;
                    initMenus();
                    loadProgress++;
                    break;

                // Leaving the menus drops their pages and the dialog so they can be collected.
                case 2:
                    menuB = null;
                    menuC = null;
                    menuD = null;
                    menuAbout = null;
                    rootMenu = null;
                    stopMusic(true);
                    break;
                case 3:
                    // Leaving a game: loadResource releases images 107, 9 and 73 through
                    // ResourceLoader.unload, and the sprites and game widgets that used them are
                    // dropped.
                    loadResource(107);
                    GameState.cursorSprite = null;
                    loadResource(9);
                    loadResource(73);
                    Board.bubbleSprite = null;
                    Board.boardFont = null;
                    GameState.clearGame();
                    GameState.messageBox = null;
                    GameState.menu = null;
                    GameState.bottomBanner = null;
                    stopMusic(true);
                    break;
                default:
                    break;
            }
            Runtime.getRuntime().gc();

            switch (returnScreen) {
                // Screen 0 needs the glyph font (resource 8) for textMode 2, plus the title and
                // background sprites, each centred horizontally an eighth of the height down.
                case 0:
                    cursorSprite = createSprite(8);

                    titleSprite = createSprite(7);
                    titleSprite.setPosition((screenWidth - titleSprite.getWidth()) / 2, screenHeight / 8);

                    titleOverlaySprite = createSprite(41);
                    titleOverlaySprite
                            .setPosition((screenWidth - titleOverlaySprite.getWidth()) / 2, screenHeight / 8);

                    backgroundSprite = createSprite(0);
                    backgroundSprite.setPosition((screenWidth - backgroundSprite.getWidth()) / 2, screenHeight / 8);

                    Board.loadBoard();
                    Score.updateScore();
                    break;
                case 1: {
                    boardSprite = createSprite(1);
                    boardSprite.setFrame(0);
                    boardSprite.setPosition(screenWidth / 10, boardTop + boardSprite.getHeight());
                    int theme;
                    // Theme 0 to 4 from the absolute remainder of a random int by 5; it becomes
                    // nextTheme so update() keeps it when loading ends.
                    Board.setBoardMode(theme = Math.abs(random.nextInt() % 5));
                    nextTheme = theme;
                    stopMusic(true);
                    playMusic(2);
                    break;
                }
                case 2:
                    // Entering the menus releases title images 7 and 41, then builds the
                    // record-table columns, three help pages, the about page and the dialog; the
                    // pages leave three corner-icon heights free.
                    loadResource(7);
                    loadResource(41);
                    Board.resetBoard();
                    stopMusic(true);
                    playMusic(2);
                    menuA = new Menu(screenWidth - 50, screenHeight - cornerSprite.getHeight() * 3, 1);
                    menuA.setTitle(strings[2]);
                    menuA.mergeHeader(1);
                    menuA.setMargins(6, 1);
                    menuF = new Menu(screenWidth - 50, screenHeight - cornerSprite.getHeight() * 3, 1);
                    menuF.setTitle(strings[2]);
                    menuF.mergeHeader(1);
                    menuF.setMargins(6, 1);
                    menuB = new Menu(screenWidth - 50, screenHeight - cornerSprite.getHeight() * 3, 1);
                    menuText[0] = " ";
                    menuB.setTitle(strings[86]);
                    menuB.mergeHeader(1);
                    menuB.setMargins(6, 1);
                    menuC = new Menu(screenWidth - 50, screenHeight - cornerSprite.getHeight() * 3, 1);
                    menuText[0] = " ";
                    menuC.setTitle(strings[87]);
                    menuC.mergeHeader(1);
                    menuC.setMargins(6, 1);
                    menuD = new Menu(screenWidth - 50, screenHeight - cornerSprite.getHeight() * 3, 1);
                    menuText[0] = " ";
                    menuD.setTitle(strings[88]);
                    menuD.mergeHeader(1);
                    menuD.setMargins(6, 1);
                    menuAbout = new Menu(screenWidth - 50, screenHeight - cornerSprite.getHeight() * 3, 1);
                    menuText[0] = strings[36];
                    menuAbout.setTitle(strings[4]);
                    menuAbout.mergeHeader(1);
                    menuAbout.setMargins(6, 1);
                    menuText[0] = strings[36];
                    menuAbout.header[0] = strings[4];
                    menuAbout.setContent(menuText, 4);
                    rootMenu = new Menu(screenWidth - 50, screenHeight, 1);
                    rootMenu.setContent(new String[]{"hj"}, 1);
                    nextTheme = 0;
                    break;
                case 3:
                    // Entering a game loads the bubble, board font and cursor sprites, centres the
                    // HUD for five font cells with four gaps, creates the message box with
                    // strings[31] and lets the play field show its menu.
                    Board.bubbleSprite = createSprite(73);
                    Board.bubbleSprite.setFrame(0);
                    ResourceLoader.getImage(resourceNames[9]);

                    Board.boardFont = ResourceLoader.loadImage(resourceNames[73]);

                    GameState.cursorSprite = createSprite(107);

                    Board.hudX = (screenWidth - 5 * Board.boardFont.getWidth2()
                            - 4 * Board.boardGap) / 2;
                    Board.resetBoard();

                    GameState.messageBox = new Menu(screenWidth - 10, screenHeight / 4, 1);
                    menuText[0] = strings[31];
                    GameState.messageBox.blinkCounter = 0;
                    GameState.messageBox.setContent(menuText, 4);

                    playField.showMenu();

                    // musicChoice was set by chooseFrame in update() before this thread started.
                    nextTheme = musicChoice;
                    break;
                default:
                    break;
            }
            Runtime.getRuntime().gc();

            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        threadFinished = true;
        loaderThread = null;
    }

    /**
     * Writes value into arr at index and returns the same array, so a caller's reassignment keeps
     * that array; an index past the end throws.
     */
    public static String[] setElement(String[] arr, String value, int index) {
        arr[index] = value;
        return arr;
    }

    // Rozbija tabelę rekordów na kolumnę nazw i kolumnę wyników
    private void showRecordTable(String str) {
        // Expects ten newline-separated rows, each a name, a space and a value. It joins the names
        // and the values into two newline-separated columns for menuA and menuF, so it needs both
        // menus, which exist once screen 2 has loaded.
        splitParts.removeAllElements();
        menuItems.removeAllElements();
        splitParts = split(str, "\n");
        for (int i = 0; i < 10; i++) {
            tableRows[i] = String.valueOf(splitParts.elementAt(i));
        }

        splitParts.removeAllElements();

        for (int i = 0; i < 10; i++) {
            menuItems = split(tableRows[i], " ");
            splitParts.addElement(menuItems.elementAt(0));
            splitParts.addElement(menuItems.elementAt(1));

            menuItems.removeAllElements();
        }

        int i = 0;
        // Items alternate name and value, so names sit at even positions and values at odd ones.
        for (int row = 1; row < 20; row += 2) {
            tableNames[i] = String.valueOf(splitParts.elementAt(row - 1));
            tableScores[i] = String.valueOf(splitParts.elementAt(row));
            i++;
        }
        nameColumn[0] = tableNames[0];
        scoreColumn[0] = tableScores[0];

        for (int row = 1; row < 10; row++) {
            nameColumn[0] = new StringBuffer().append(nameColumn[0]).append("\n").append(tableNames[row]).toString();
            scoreColumn[0] = new StringBuffer().append(scoreColumn[0]).append("\n").append(tableScores[row]).toString();
        }

        menuA.setContent(nameColumn, 4);
        menuF.setContent(scoreColumn, 8);
    }

    // Dzieli tekst według jednoznakowego separatora
    private static Vector split(String s, String delimiter) {
        // Works only with a one-character delimiter, because the scan resumes one character after
        // each match. A string without the delimiter gives an empty Vector; the piece after the
        // last delimiter is kept, an empty trailing piece is dropped, and empty pieces between
        // adjacent delimiters are kept. So "a b c" gives a, b, c and "a@b@" gives a, b.
        splitResult = new Vector();
        int startIndex = 0;
        int foundIndex = s.indexOf(delimiter);
        while (foundIndex >= 0 && startIndex < s.length()) {
            String substring = s.substring(startIndex, foundIndex);
            splitResult.addElement(substring);
            startIndex = foundIndex + 1;
            foundIndex = s.indexOf(delimiter, startIndex);
            if (foundIndex == -1) {
                foundIndex = s.length();
            }
        }
        return splitResult;
    }

    /**
     * Stores s as slot i, which is record id i+1 because record ids start at 1. When the store has
     * fewer than i+1 records the bytes are appended with addRecord; otherwise id i+1 is
     * overwritten. Store errors are caught, and the store is closed if it was open.
     */
    public static void saveRecord(String s, int i) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("expltqm1", true);
            int recCount = store.getNumRecords();
            byte[] data = s.getBytes();
            if (i + 1 > recCount) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(i + 1, data, 0, data.length);
            }
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreException ex) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns slot index as a string, or null when the store has no record with id index+1, the
     * record is empty, or the store cannot be read.
     */
    private static String readRecord(int index) {
        String result = null;
        try {
            RecordStore store;
            byte[] data;
            store = RecordStore.openRecordStore("expltqm1", true);
            if (index + 1 <= store.getNumRecords()) {
                data = store.getRecord(index + 1);
                if (data != null) {
                    result = new String(data);
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Parses a slot as an int; a missing or non-numeric slot gives 0, so a stored 0 looks the same
     * as no data.
     */
    static int readIntRecord(int index) {
        String data;
        data = readRecord(index);
        if (data == null) {
            return 0;
        }
        try {
            return Integer.parseInt(data);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * A first run is one where slot 0, the level scores, has never been written.
     */
    public static final boolean isFirstRun() {
        if (readRecord(0) == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 to max inclusive: the remainder by max+1 is made non-negative, so max 4 with
     * nextInt -7 gives -7 % 5 = -2 and then 2.
     */
    public static int randomInt(int max) {
        return Math.abs(random.nextInt() % (max + 1));
    }

    /**
     * Returns min to max inclusive by adding min to randomInt over the span.
     */
    public static int randomRange(int min, int max) {
        int randomValue;
        randomValue = randomInt(max - min);
        return randomValue + min;
    }

    /**
     * Returns min to max inclusive as a byte; (2, 5) has span 4, offsets 0 to 3, and results 2 to
     * 5.
     */
    public static byte randomByte(int min, int max) {
        int offset = Math.abs(random.nextInt()) % (max + 1 - min);
        return (byte) (min + offset);
    }

    /**
     * Prefixes a slash for a jar-root path, so bg1.mid becomes /bg1.mid.
     */
    public static String resourcePath(String name) {
        StringBuffer buffer;
        buffer = new StringBuffer();
        buffer.append(new StringBuffer().append("/").append(name).toString());
        return buffer.toString();
    }

    // Odtwarzanie muzyki; -1 oznacza ostatnio graną
    public static void playMusic(int i) {
        // Argument -1 plays lastMusic again; other values index musicFiles directly. Nothing plays
        // while soundEnabled is false, but lastMusic is still updated, so a later playMusic(-1)
        // picks the right track.
        musicRequest = i;
        if (i == 0) {
            switch (Board.boardKind) {
                case 0:
                    i = 0;
                    break;
                case 1:
                    i = 0;
                    break;
                case 2:
                    i = 0;
                    break;
                case 3:
                    i = 0;
                    break;
                case 4:
                    i = 0;
                    break;
                default:
                    break;
            }
        }
        if (i == -1) {
            i = lastMusic;
        }
        lastMusic = i;

        if (soundEnabled) {
            stopMusic(true);
            try {
                InputStream is;
                is = musicFiles.getClass().getResourceAsStream(
                        new StringBuffer().append("/").append(musicFiles[i]).toString());
                // The player is realized and prefetched before the listener, volume and start are
                // set, so the volume control is there when it is used; the listener lets
                // playerUpdate loop the track.
                player = Manager.createPlayer(is, "audio/midi");
                player.realize();
                player.prefetch();
                player.addPlayerListener(instance);
                VolumeControl vc = (VolumeControl) (((Controllable) player).getControl("VolumeControl"));
                vc.setLevel(musicVolume);
                player.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Po zakończeniu utworu odtwarza go ponownie
    public final void playerUpdate(Player player, String event, Object eventData) {
        // stopped events are ignored. endOfMedia restarts the same track unless a deliberate stop
        // set suppressEndOfMedia, and any other event clears that flag; after playMusic, the new
        // player's first event clears the flag set by its own stopMusic call, so its endOfMedia
        // loops.
        if (event == "stopped") {
            return;
        }
        try {
            if (event == "endOfMedia" && !suppressEndOfMedia) {
                stopMusic(true);
                playMusic(-1);
            }
            suppressEndOfMedia = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Zatrzymuje muzykę
    public static void stopMusic(boolean force) {
        // The flag is set first so this player's own end event cannot restart music; then the
        // player is stopped, released and closed. With no player, only the flag changes.
        suppressEndOfMedia = true;
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Aktywuje wibrację przez Display.vibrate
    public static void vibrate(int durationMs) {
        // Does nothing while vibrationEnabled is false; errors from the display are printed and
        // ignored.
        try {
            if (vibrationEnabled) {
                Main.display.vibrate(durationMs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Rysuje pionowy gradient w 10 pasach od colorFrom do colorTo
    static void drawGradient(Graphics graphics, int x, int y, int width, int height,
            int colorFrom, int colorTo, int alpha, int steps, boolean horizontal) {
        // Channels are taken from 0xRRGGBB colours.
        int r1 = colorFrom >> 16 & 255;
        int g1 = colorFrom >> 8 & 255;
        int b1 = colorFrom & 255;
        int r2 = colorTo >> 16 & 255;
        int g2 = colorTo >> 8 & 255;
        int b2 = colorTo & 255;
        // Positions carry 10 fractional bits: stepY is height / 10 in 1/1024 px. Height 25 gives
        // 2560 (2.5 px), so bands start at 0, 2, 5, 7 and 10 px and each is drawn (2560 >> 10) + 1
        // = 3 px tall, leaving no gaps from truncation.
        int posY = y << 10;
        int stepY = (height << 10) / 10;

        for (int band = 0; band < 10; ++band) {
            // Each channel moves band / 10 of the way to the end colour, so band 9 stops one tenth
            // short; red from 0 to 255 gives 127 at band 5.
            graphics.setColor(r1 + (band * (r2 - r1) << 10) / 10240,
                    g1 + (band * (g2 - g1) << 10) / 10240,
                    b1 + (band * (b2 - b1) << 10) / 10240);
            graphics.fillRect(x, posY >> 10, width, (stepY >> 10) + 1);
            posY += stepY;
        }
    }

    /**
     * Releases the named image through ResourceLoader.unload; run() calls it when leaving a
     * screen.
     */
    public static void loadResource(int index) {
        ResourceLoader.unload(resourceNames[index]);
    }

    // Tworzy nowy sprite na podstawie indeksu zasobu
    public static Sprite createSprite(int index) {
        // Frames are cut at the width and height in resourceSizes[index], and the reference pixel
        // is the frame centre; index 75 gives 30x31 frames with reference point (15, 15).
        Sprite sprite;

        sprite = new Sprite(ResourceLoader.getImage(resourceNames[index]),
                resourceSizes[index][0], resourceSizes[index][1]);

        sprite.setRefPixelPosition(sprite.getWidth() / 2,
                sprite.getHeight() / 2);
        return sprite;
    }
}
