import java.util.Vector;

import org.junit.Test;

/** Job 6: a level ends, its progress is saved, and the next level starts. */
public class LevelEndTest {

	/** From the main menu: Play, then the given mode. */
	static void play(int mode) throws Exception {
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, mode);
		Phone.press(Phone.FIRE);
	}

	/** Waits for the level's title message and dismisses it. */
	static void pastTitle() throws Exception {
		Phone.waitScreen(3);
		Phone.waitFor(() -> Phone.num("GameState", "state") == 16, Phone.LIMIT);
		Phone.press(Phone.FIRE);
	}

	/** Answers the level-complete prompt once it shows. */
	static void confirmLevelEnd() throws Exception {
		Phone.waitFor(() -> Phone.num("GameState", "state") == 20, Phone.LIMIT);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void fullMetersAndAClearedGridEndTheirLevelsAndSaveProgress() throws Exception {
		Phone.toMainMenu(false);
		// Mode 0: the level list opens on its last unlocked entry, level 2.
		play(0);
		Phone.press(Phone.FIRE);
		pastTitle();
		Phone.set("Score", "levelScore", 250);
		Phone.set("Score", "fillProgress", 0);
		Phone.set("Board", "meters", new int[] { 100, 100, 100, 100, 99 });
		Phone.set("Board", "pendingFill", 10);
		confirmLevelEnd();
		Phone.expect(3, () -> Phone.num("GameCanvas", "levelProgress"));
		Phone.expect("250", () -> ((String) Phone.call("GameCanvas", "readRecord", 0)).split(" ")[1]);
		Phone.expect(2, () -> Phone.call("Board", "getLevelProgress"));

		// Level 3 starts; back to the menu through the pause menu's last line, then mode 1: a
		// grid without colours ends its level.
		pastTitle();
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.DOWN, 4);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitScreen(2);
		play(1);
		pastTitle();
		// Two reds above the core and two blues below it, with green gone and reds on the path:
		// the first red clears the reds while more wait, and the path must move on with blues.
		Object[][] grid = PlayTest.clearGrid(23);
		grid[4][4] = PlayTest.ball(23);
		grid[4][5] = PlayTest.ball(23);
		grid[6][4] = PlayTest.ball(24);
		grid[6][5] = PlayTest.ball(24);
		((Vector<?>) Phone.get("GameState", "pieceTypes")).removeElement(Byte.valueOf((byte) 25));
		((Vector<?>) Phone.get("GameState", "bonusTypes")).removeElement(Byte.valueOf((byte) 17));
		Phone.call("GameState", "countPieceTypes");
		Phone.set("GameState", "paused", false);
		Phone.waitFor(() -> grid[4][4] == null && grid[4][5] == null, Phone.LIMIT);
		// A half turn with the keys brings the blues up, under the blue pieces that follow.
		Phone.callOn(Phone.canvas(), "keyPressed", Phone.RIGHT);
		Phone.waitFor(() -> Phone.num("Score", "rotation") >= 180, Phone.LIMIT);
		Phone.callOn(Phone.canvas(), "keyReleased", Phone.RIGHT);
		Phone.waitFor(() -> Phone.num("GameState", "state") == 35, Phone.LIMIT);
		Phone.press(Phone.FIRE);
		confirmLevelEnd();
		Phone.expect("2", () -> Phone.call("GameCanvas", "readRecord", 4));
	}
}
