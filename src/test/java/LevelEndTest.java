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
		PlayTest.clearGrid(23);
		Phone.set("GameState", "paused", false);
		Phone.waitFor(() -> Phone.num("GameState", "state") == 35, Phone.LIMIT);
		Phone.press(Phone.FIRE);
		confirmLevelEnd();
		Phone.expect("2", () -> Phone.call("GameCanvas", "readRecord", 4));
	}
}
