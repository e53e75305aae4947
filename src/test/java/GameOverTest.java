import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: the cluster overflows, the result screen leads to a new record and its name. */
public class GameOverTest {

	@Test
	public void anOverflowEndsTheGameAndANewRecordIsNamedAndStored() throws Exception {
		PlayTest.startEndless(false);
		Object score = Phone.fieldOf(Phone.fieldOf(Phone.get("GameCanvas", "instance"), "playField"), "board");
		Object[][] grid = PlayTest.clearGrid(24);
		grid[0][0] = PlayTest.ball(23);
		Object piece = PlayTest.ball(24);
		int[][] x = (int[][]) Phone.get("Score", "cellX");
		int[][] y = (int[][]) Phone.get("Score", "cellY");
		Phone.callOn(piece, "setPosition", x[0][0] - 10, y[0][0] - 30);
		Phone.set("Score", "score", (short) 5000);
		Phone.callOn(score, "attach", 0, 0, piece);
		assertEquals(23, Phone.num("GameState", "state"));

		Phone.press(Phone.FIRE);
		Phone.expect(18, () -> Phone.num("GameState", "state"));
		Phone.press(Phone.FIRE);
		Phone.expect(19, () -> Phone.num("GameState", "state"));
		Phone.press('2');
		// The caret follows the typed letter. A held right key leaves it at the end of the name,
		// where the next letter goes.
		Object input = Phone.get("GameCanvas", "textInput");
		Phone.expect(true, () -> (Integer) Phone.fieldOf(input, "caretX") > 6);
		Phone.callOn(Phone.canvas(), "keyPressed", Phone.RIGHT);
		Phone.waitFor(() -> (Integer) Phone.fieldOf(input, "pendingKey") == 16, Phone.LIMIT);
		long pressed = (Long) Phone.fieldOf(input, "lastKeyTime");
		Phone.waitFor(() -> (Long) Phone.fieldOf(input, "lastKeyTime") != pressed, Phone.LIMIT);
		Phone.callOn(Phone.canvas(), "keyReleased", Phone.RIGHT);
		Phone.press('7');
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitScreen(2);
		Phone.expect(true, () -> ((String) Phone.call("GameCanvas", "readRecord", 11)).toUpperCase().startsWith("AP 5000\n"));
	}
}
