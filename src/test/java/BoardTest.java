/*
 * Drives Board's clock through init and tick under chosen modes and pause flags, and fills
 * GameCanvas.recordValues to check which entry getLevelProgress unlocks.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The clock and the level progress that Board keeps, run on the game's own Board. */
public class BoardTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.toMainMenu(false);
	}

	@Test
	public void theClockCountsRunningPlayOnlyAndSurvivalAddsItsBonus() throws Exception {
		Phone.set("GameCanvas", "selectedMode", 2);
		Phone.set("GameState", "paused", false);
		Phone.call("Board", "init");
		// init ticks once with lastTick at 0, so the clock starts at 0; this sleep then adds about
		// 1100 ms, shown as 0:01.
		Thread.sleep(1100);
		Phone.call("Board", "tick");
		assertEquals(1, Phone.num("Board", "timeSeconds"));

		Phone.set("GameState", "paused", true);
		Thread.sleep(1100);
		// Paused, the sleep adds nothing, so 1100 ms plus the 60000 ms bonus gives 1:01.
		Phone.set("Board", "timeBonus", 60000L);
		Phone.call("Board", "tick");
		assertEquals(1, Phone.num("Board", "timeMinutes"));
		assertEquals(1, Phone.num("Board", "timeSeconds"));

		// Mode 1 ranks its time alone.
		Phone.set("GameCanvas", "selectedMode", 1);
		Phone.call("Board", "tick");
		assertEquals(0, Phone.num("Board", "timeMinutes"));
		// -1 is neither mode 1 nor 2, so later ticks add no time.
		Phone.set("GameCanvas", "selectedMode", -1);
	}

	@Test
	public void theLevelListUnlocksOnePastTheLastScoredLevel() throws Exception {
		int[] scores = (int[]) Phone.get("GameCanvas", "recordValues");
		java.util.Arrays.fill(scores, 0);
		assertEquals(1, Phone.call("Board", "getLevelProgress"));
		scores[0] = 120;
		scores[5] = 300;
		// The highest scored index wins: index 5 gives 6, whatever index 0 holds.
		assertEquals(6, Phone.call("Board", "getLevelProgress"));
		java.util.Arrays.fill(scores, 50);
		assertEquals(15, Phone.call("Board", "getLevelProgress"));
	}
}
