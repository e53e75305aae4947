/*
 * Starts the third game mode, opens the pause menu and works through its five lines in turn:
 * resume, restart, music, vibration and quit. Each line's text is read from the menu's lines field
 * and compared with the strings table, and each action is triggered with SOFT_LEFT and then
 * checked in GameCanvas and GameState. The steps share one game and depend on the cursor positions
 * left by the step before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	@Test
	public void pauseMenuResumesRestartsSetsMusicAndVibrationAndQuits() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		openPause();
		String[] strings = (String[]) Phone.get("GameCanvas", "strings");
		assertEquals(strings[1], line(0));
		assertEquals(strings[15], line(1));
		assertTrue(line(2).startsWith(strings[5]));
		// A vibration line is expected only because the device reports vibration.
		assertTrue((Boolean) Phone.get("GameCanvas", "hasVibration"));
		assertTrue(line(3).startsWith(strings[6]));
		assertEquals(strings[34], line(4));

		// SOFT_LEFT on the first line resumes play.
		Phone.press(Phone.SOFT_LEFT);
		Phone.expect(false, PauseTest::paused);

		Phone.press(Phone.SOFT_LEFT);
		// A ball kept from the old grid shows, by identity, that the restart refilled the grid.
		Object ball = firstBall();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitScreen(3);
		Phone.expect(3, () -> Phone.num("GameCanvas", "previousScreen"));
		Phone.expect(true, () -> ball != firstBall());

		// From here the steps assume each new pause puts the cursor on the first line, so two
		// DOWNs reach the music line.
		openPause();
		Phone.press(Phone.DOWN, 2);
		String music = line(2);
		// Music cycles: the first press selects track index 1 with sound on, and the next one
		// returns to index 0 with sound off and the line's original text.
		Phone.press(Phone.SOFT_LEFT);
		Phone.expect(1, () -> Phone.num("GameCanvas", "musicIndex"));
		Phone.expect(true, () -> Phone.get("GameCanvas", "soundEnabled"));
		Phone.expect(true, () -> !music.equals(line(2)));
		Phone.press(Phone.SOFT_LEFT);
		Phone.expect(0, () -> Phone.num("GameCanvas", "musicIndex"));
		Phone.expect(false, () -> Phone.get("GameCanvas", "soundEnabled"));
		Phone.expect(music, () -> line(2));

		Phone.press(Phone.DOWN);
		String vibration = line(3);
		Phone.press(Phone.SOFT_LEFT);
		Phone.expect(false, () -> Phone.get("GameCanvas", "vibrationEnabled"));
		Phone.expect("0", () -> Phone.call("GameCanvas", "readRecord", 8));
		Phone.expect(true, () -> !vibration.equals(line(3)));

		// The fifth line quits to the main menu screen, where selectedMode reads -1.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitScreen(2);
		Phone.expect(-1, () -> Phone.num("GameCanvas", "selectedMode"));
	}

	private static boolean paused() throws Exception {
		return (Boolean) Phone.get("GameState", "paused");
	}

	/** The level's title message first (fire dismisses it), then the soft key. */
	private static void openPause() throws Exception {
		Phone.waitScreen(3);
		// The title message shows while paused in state 16. FIRE dismisses it and unpauses, and
		// SOFT_LEFT then pauses with state 0, the pause menu.
		Phone.waitFor(() -> paused() && Phone.num("GameState", "state") == 16, Phone.LIMIT);
		Phone.press(Phone.FIRE);
		Phone.expect(false, PauseTest::paused);
		Phone.press(Phone.SOFT_LEFT);
		Phone.expect(true, PauseTest::paused);
		Phone.expect(0, () -> Phone.num("GameState", "state"));
	}

	private static String line(int i) throws Exception {
		Object menu = Phone.get("GameState", "menu");
		// Each line is stored as an array of text pieces, and joining them gives the text shown.
		return String.join("", (String[]) ((Object[]) Phone.fieldOf(menu, "lines"))[i]);
	}

	private static Object firstBall() throws Exception {
		// Scans row by row and returns the first ball it finds, or null when the grid is empty.
		for (Object[] row : (Object[][]) Phone.get("Score", "grid")) {
			for (Object ball : row) {
				if (ball != null) {
					return ball;
				}
			}
		}
		return null;
	}
}
