/*
 * Checks the options menu's reset, sound, vibration and language lines against the game's fields
 * and saved records, in one game started once for the whole class. Expected texts are built from
 * GameCanvas.strings through text(), so they follow whichever language is loaded, and selected()
 * reads the menu's current line. The DOWN counts in each test assume the cursor starts on Reset
 * scores whenever openOptions runs.
 */
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each test opens the options from the main menu, and the game goes back there after it. */
public class OptionsTest {

	/**
	 * The options menu object, looked up again before each test.
	 */
	private Object options;

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.toMainMenu(false);
	}

	@Before
	public void openOptions() throws Exception {
		// Options is two DOWNs from Play, so this reaches it only when the main menu's cursor is
		// on Play.
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		options = Phone.get("GameState", "menuOptions");
	}

	@After
	public void backToMainMenu() throws Exception {
		// from a dialog, the language list or the options; the main menu ignores the key
		Phone.press(Phone.SOFT_RIGHT, 3);
	}

	private static String text(int index) throws Exception {
		return ((String[]) Phone.get("GameCanvas", "strings"))[index];
	}

	private String selected() throws Exception {
		return (String) Phone.callOn(options, "getSelectedText");
	}

	@Test
	public void resetClearsProgressOnlyWhenConfirmed() throws Exception {
		// Progress is set to 4 both in record 1 and in levelCount, so the reset's effect on each
		// can be seen.
		Phone.call("GameCanvas", "saveRecord", "4", 1);
		Phone.set("GameCanvas", "levelCount", 4);
		Phone.press(Phone.FIRE);
		// FIRE on Reset scores opens a prompt, seen as uiMode 0. SOFT_RIGHT declines it, leaving
		// record 1 at 4.
		Phone.expect(0, () -> Phone.num("GameCanvas", "uiMode"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.expect("4", () -> Phone.call("GameCanvas", "readRecord", 1));
		// The prompt is opened again and confirmed, which puts record 1 and levelCount back to 1.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.expect("1", () -> Phone.call("GameCanvas", "readRecord", 1));
		Phone.expect(1, () -> Phone.num("GameCanvas", "levelCount"));
	}

	@Test
	public void soundStartsAndStopsTheMusic() throws Exception {
		Phone.press(Phone.DOWN);
		// The sound line reads string 5 followed by string 9 while sound is off, and by string 8
		// while it is on.
		Phone.expect(text(5) + " " + text(9), this::selected);
		Phone.press(Phone.FIRE);
		Phone.expect(text(5) + " " + text(8), this::selected);
		Phone.expect(true, () -> Phone.get("GameCanvas", "soundEnabled"));
		Phone.expect(400, HideShowTest::musicState); // Player.STARTED
		Phone.press(Phone.FIRE);
		Phone.expect(text(5) + " " + text(9), this::selected);
		// Turning sound off again leaves GameCanvas.player null rather than only stopped.
		Phone.expect(null, () -> Phone.get("GameCanvas", "player"));
	}

	@Test
	public void vibrationSwitchIsShownAndSaved() throws Exception {
		Phone.press(Phone.DOWN, 2);
		Phone.expect(text(6) + " " + text(8), this::selected);
		Phone.press(Phone.FIRE);
		Phone.expect(text(6) + " " + text(9), this::selected);
		Phone.expect(false, () -> Phone.get("GameCanvas", "vibrationEnabled"));
		// The vibration choice is saved at once, as "0" in record 8.
		Phone.expect("0", () -> Phone.call("GameCanvas", "readRecord", 8));
	}

	@Test
	public void languageChangesTheTextsAtOnceAndIsSaved() throws Exception {
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		Phone.expect(true, () -> Phone.game("inLanguageMenu"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Italian is one DOWN in the language list and is saved as index 2 in record 7. Its string
		// 52 must show on the main menu's selected line straight away.
		String[] italian = (String[]) Phone.call("Main", "readLanguage", "/strings_it.mas");
		Phone.expect(2, () -> Phone.num("GameCanvas", "languageIndex"));
		Phone.expect(italian[52], () -> text(52));
		Phone.expect(italian[52], () -> Phone.callOn(Phone.game("mainMenu"), "getSelectedText"));
		Phone.expect("2", () -> Phone.call("GameCanvas", "readRecord", 7));
	}
}
