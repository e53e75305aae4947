/*
 * Checks the Play menu: four modes enabled and, for mode 0, a level list in which only the first
 * two of sixteen lines are unlocked. Picking a locked line raises the canvas's locked flag and
 * stays on screen 2, while an unlocked pick starts that level. Each other mode then starts at the
 * level its saved progress gives, and quit() returns to the main menu between games.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class PlayMenuTest {

	@Test
	public void eachModeStartsItsGameAndLockedLevelsStayShut() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.FIRE);
		Phone.expect(4, () -> enabled("menuTable").length);

		pick("menuTable", 0);
		boolean[] levels = new boolean[16];
		levels[0] = levels[1] = true;
		Phone.expect(true, () -> Arrays.equals(levels, enabled("menuLevels")));
		moveTo("menuLevels", 2);
		Phone.press(Phone.FIRE);
		Phone.expect(true, PlayMenuTest::levelLocked);
		assertEquals(2, Phone.num("GameCanvas", "screenState"));
		moveTo("menuLevels", 1);
		Phone.expect(false, PlayMenuTest::levelLocked);
		Phone.press(Phone.FIRE);
		assertGame(0, 2);
		quit();

		// Record 4 holds mode 1's progress, so storing "3" makes that mode start at level 3.
		Phone.call("GameCanvas", "saveRecord", "3", 4);
		Phone.press(Phone.FIRE);
		pick("menuTable", 1);
		assertGame(1, 3);
		quit();

		Phone.press(Phone.FIRE);
		pick("menuTable", 2);
		assertGame(2, 1);
		quit();

		Phone.press(Phone.FIRE);
		pick("menuTable", 3);
		assertGame(3, 1);
	}

	private static boolean[] enabled(String menu) throws Exception {
		return (boolean[]) Phone.fieldOf(Phone.get("GameState", menu), "lineEnabled");
	}

	/** Up or down until the menu's cursor is on the line. */
	private static void moveTo(String menu, int line) throws Exception {
		// Reads the cursor before every press and stops on the target line or after 20 presses, so
		// the loop cannot run forever if the line is never reached.
		for (int i = 0, at; i < 20 && (at = (Integer) Phone.fieldOf(Phone.get("GameState", menu), "currentLine")) != line; i++) {
			Phone.press(at < line ? Phone.DOWN : Phone.UP);
		}
	}

	private static void pick(String menu, int line) throws Exception {
		moveTo(menu, line);
		Phone.press(Phone.FIRE);
	}

	/** The locked notice is the canvas's own flag, reached through the Keys canvas. */
	private static boolean levelLocked() throws Exception {
		Object canvas = Phone.fieldOf(Display.getDisplay(Phone.midlet).getCurrent(), "gameCanvas");
		return (Boolean) Phone.fieldOf(canvas, "levelLocked");
	}

	private static void assertGame(int mode, int level) throws Exception {
		Phone.waitScreen(3);
		Phone.expect(mode, () -> Phone.num("GameCanvas", "selectedMode"));
		Phone.expect(level, () -> Phone.num("GameCanvas", "levelProgress"));
	}

	/** Past the title (and any hint), into the pause menu, and out through its last line. */
	private static void quit() throws Exception {
		Phone.waitScreen(3);
		// FIRE while paused dismisses a message and SOFT_LEFT while running pauses, at most ten
		// presses, until the game is paused in state 0.
		for (int i = 0; i < 10 && (!(Boolean) Phone.get("GameState", "paused") || Phone.num("GameState", "state") != 0); i++) {
			Phone.press((Boolean) Phone.get("GameState", "paused") ? Phone.FIRE : Phone.SOFT_LEFT);
		}
		moveTo("menu", 4);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitScreen(2);
	}
}
