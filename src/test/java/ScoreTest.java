/*
 * Drives the game's Score object directly while the main menu shows. core() resets the shared grid
 * to a single ball at its centre, and each test places balls, calls Score's methods and reads the
 * armed flags and the static score. New balls enter through startWait, and matches are checked
 * with two checkMatches calls in a row. The tests share the grid through a static field, so each
 * one begins with core().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The grid's rules, run on the game's own Score while the menus show (the loop leaves the grid
 * alone there).
 */
public class ScoreTest {

	static Object score;

	static Object[][] grid;

	@BeforeClass
	public static void start() throws Exception {
		Phone.toMainMenu(false);
		// The Score instance is the board field of the canvas's play field.
		score = Phone.fieldOf(Phone.fieldOf(Phone.get("GameCanvas", "instance"), "playField"), "board");
		grid = (Object[][]) Phone.get("Score", "grid");
	}

	/** An empty grid but for the core at its centre, not turned. */
	static void core() throws Exception {
		for (Object[] row : grid) {
			java.util.Arrays.fill(row, null);
		}
		Phone.set("Score", "rotation", 0);
		grid[5][5] = PlayTest.ball(0);
	}

	static Object waiting(int type) throws Exception {
		Object ball = PlayTest.ball(type);
		Phone.callOn(ball, "startWait");
		return ball;
	}

	static void checkTwice() throws Exception {
		Phone.callOn(score, "checkMatches");
		Phone.callOn(score, "checkMatches");
	}

	static boolean armed(Object ball) throws Exception {
		return (Boolean) Phone.fieldOf(ball, "armed");
	}

	@Test
	public void threeOfAColourClearTwoStayAndABonusBallCountsAsItsColour() throws Exception {
		core();
		grid[4][4] = PlayTest.ball(23);
		grid[4][5] = waiting(23);
		checkTwice();
		// Two reds alone are not enough, so neither is armed.
		assertFalse(armed(grid[4][4]) || armed(grid[4][5]));

		// Type 15 is red's bonus ball.
		grid[5][6] = waiting(15);
		// Three armed balls add 10 for each red and 20 for the bonus ball, 40 in all, once
		// updateScore runs.
		int before = Phone.num("Score", "score");
		checkTwice();
		assertTrue(armed(grid[4][4]) && armed(grid[4][5]) && armed(grid[5][6]));
		Phone.call("Score", "updateScore");
		assertEquals(before + 10 + 10 + 20, Phone.num("Score", "score"));
	}

	@Test
	public void ballsCutOffFromTheCoreFallAndScore() throws Exception {
		core();
		grid[4][4] = PlayTest.ball(23);
		grid[2][2] = PlayTest.ball(24);
		int before = Phone.num("Score", "score");
		// [4][4] stays attached to the core, while [2][2] is cut off and removed, adding 20 on the
		// next updateScore.
		Phone.callOn(score, "dropLoose");
		assertNotNull(grid[4][4]);
		assertNull(grid[2][2]);
		Phone.call("Score", "updateScore");
		assertEquals(before + 20, Phone.num("Score", "score"));
	}

	@Test
	public void aPieceBeyondTheOuterRingEndsTheGame() throws Exception {
		core();
		// Cell [0][0] is on ring 5, at the top; the piece comes down on it from above.
		grid[0][0] = PlayTest.ball(23);
		Object piece = PlayTest.ball(24);
		int[][] x = (int[][]) Phone.get("Score", "cellX");
		int[][] y = (int[][]) Phone.get("Score", "cellY");
		// The piece is set 10 left of and 30 above cell [0][0]'s coordinates.
		Phone.callOn(piece, "setPosition", x[0][0] - 10, y[0][0] - 10 - 20);
		Phone.set("GameState", "paused", false);
		// Attaching beyond the outer ring pauses the game in state 23, with the message box
		// showing string 47.
		Phone.callOn(score, "attach", 0, 0, piece);
		assertTrue((Boolean) Phone.get("GameState", "paused"));
		assertEquals(23, Phone.num("GameState", "state"));
		assertEquals(((String[]) Phone.get("GameCanvas", "strings"))[47],
				Phone.callOn(Phone.get("GameState", "messageBox"), "getSelectedText"));
	}
}
