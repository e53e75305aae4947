import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Stack;
import java.util.Vector;

import org.junit.Test;

/** Job 4: a level in play, through the game loop. */
public class PlayTest {

	/** Starts an endless game (mode 3), with or without sound, and dismisses its title message. */
	static void startEndless(boolean sound) throws Exception {
		Phone.toMainMenu(sound);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(3);
		Phone.waitFor(() -> Phone.num("GameState", "state") == 16, Phone.LIMIT);
		Phone.press(Phone.FIRE);
	}

	/**
	 * Empties the grid but for its core, with the loop paused, turns the queued pieces to the
	 * given type and deals at once, which releases the first of them. It falls straight onto the
	 * top of the cluster.
	 */
	static Object[][] clearGrid(int nextType) throws Exception {
		Phone.set("GameState", "paused", true);
		Thread.sleep(200);
		Object[][] grid = (Object[][]) Phone.get("Score", "grid");
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (i != 5 || j != 5) {
					grid[i][j] = null;
				}
			}
		}
		((Vector<?>) Phone.get("GameState", "activePieces")).removeAllElements();
		for (Object piece : (Vector<?>) Phone.get("GameState", "fallingPieces")) {
			Phone.callOn(piece, "setType", nextType);
		}
		@SuppressWarnings("unchecked")
		Stack<Object> queue = (Stack<Object>) Phone.get("GameState", "pieceQueue");
		queue.removeAllElements();
		queue.push(Byte.valueOf((byte) nextType));
		Phone.set("GameState", "cooldown", -1);
		Phone.set("Score", "rotation", 0);
		return grid;
	}

	static Object ball(int type) throws Exception {
		return Phone.type("Ball").getConstructor(int.class).newInstance(type);
	}

	@Test
	public void piecesFallStickClearAndDropAsTheClusterTurns() throws Exception {
		startEndless(false);
		Phone.waitFor(() -> ((Vector<?>) Phone.get("GameState", "fallingPieces")).size() >= 3, Phone.LIMIT);
		// The queued pieces move in step: when the first is released at the end of the path, the
		// one behind it ends its segment in the same frame.
		Vector<?> falling = (Vector<?>) Phone.get("GameState", "fallingPieces");
		Phone.waitFor(() -> falling.size() >= 2 && (Byte) Phone.fieldOf(falling.elementAt(0), "endXIndex") == 0
				&& (Boolean) Phone.fieldOf(falling.elementAt(0), "active"), Phone.LIMIT);
		Object first = falling.elementAt(0);
		Object next = falling.elementAt(1);
		// Polled closely, so the check below runs in the frame of the release.
		long end = System.currentTimeMillis() + Phone.LIMIT;
		while (falling.contains(first)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(1);
		}
		Thread.sleep(10);
		assertEquals(0, ((Byte) Phone.fieldOf(next, "phase")).intValue());
		int angle = Phone.num("Score", "rotation");
		Phone.callOn(Phone.canvas(), "keyPressed", Phone.RIGHT);
		Phone.expect(true, () -> Phone.num("Score", "rotation") != angle);
		Phone.callOn(Phone.canvas(), "keyReleased", Phone.RIGHT);

		// Three red balls on top of the core, and a blue one that only they hold.
		Object[][] grid = clearGrid(23);
		grid[4][4] = ball(23);
		grid[4][5] = ball(23);
		grid[5][6] = ball(23);
		grid[4][6] = ball(24);
		Phone.call("GameState", "countPieceTypes");
		int score = Phone.num("Score", "score");
		Phone.set("GameState", "paused", false);

		// The red piece lands on the reds: four clear, and the blue one falls.
		Phone.waitFor(() -> Phone.num("Score", "score") == score + 60, Phone.LIMIT);
		assertEquals(5, Phone.num("Score", "comboValue"));
		assertNull(grid[4][6]);
		Phone.waitFor(() -> grid[4][4] == null && grid[4][5] == null && grid[5][6] == null, Phone.LIMIT);
	}
}
