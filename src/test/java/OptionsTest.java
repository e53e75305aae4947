import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each test opens the options from the main menu, and the game goes back there after it. */
public class OptionsTest {

	private Object options;

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.toMainMenu(false);
	}

	@Before
	public void openOptions() throws Exception {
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
		Phone.call("GameCanvas", "saveRecord", "4", 1);
		Phone.set("GameCanvas", "levelCount", 4);
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.num("GameCanvas", "uiMode"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("4", Phone.call("GameCanvas", "readRecord", 1));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals("1", Phone.call("GameCanvas", "readRecord", 1));
		assertEquals(1, Phone.num("GameCanvas", "levelCount"));
	}

	@Test
	public void soundStartsAndStopsTheMusic() throws Exception {
		Phone.press(Phone.DOWN);
		assertEquals(text(5) + " " + text(9), selected());
		Phone.press(Phone.FIRE);
		assertEquals(text(5) + " " + text(8), selected());
		assertTrue((Boolean) Phone.get("GameCanvas", "soundEnabled"));
		Object player = Phone.get("GameCanvas", "player");
		assertNotNull(player);
		assertEquals(400, Phone.callOn(player, "getState")); // Player.STARTED
		Phone.press(Phone.FIRE);
		assertEquals(text(5) + " " + text(9), selected());
		assertNull(Phone.get("GameCanvas", "player"));
	}

	@Test
	public void vibrationSwitchIsShownAndSaved() throws Exception {
		Phone.press(Phone.DOWN, 2);
		assertEquals(text(6) + " " + text(8), selected());
		Phone.press(Phone.FIRE);
		assertEquals(text(6) + " " + text(9), selected());
		assertEquals(false, Phone.get("GameCanvas", "vibrationEnabled"));
		assertEquals("0", Phone.call("GameCanvas", "readRecord", 8));
	}

	@Test
	public void languageChangesTheTextsAtOnceAndIsSaved() throws Exception {
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.game("inSettingsMenu"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		String[] italian = (String[]) Phone.call("Main", "readLanguage", "/strings_it.mas");
		assertEquals(2, Phone.num("GameCanvas", "languageIndex"));
		assertEquals(italian[52], text(52));
		assertEquals(italian[52], Phone.callOn(Phone.game("mainMenu"), "getSelectedText"));
		assertEquals("2", Phone.call("GameCanvas", "readRecord", 7));
	}
}
