/*
 * Walks the main menu's six entries downward, checking the selected text at each one, then moves
 * three lines back up and opens Options, whose first line must be Reset scores.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void upAndDownMoveOverTheSixEntriesAndFireOpensTheSelectedOne() throws Exception {
		Phone.toMainMenu(false);
		Object menu = Phone.game("mainMenu");
		for (String entry : Arrays.asList("Play", "High scores", "Options", "Help", "About", "Exit")) {
			Phone.expect(entry, () -> Phone.callOn(menu, "getSelectedText"));
			Phone.press(Phone.DOWN);
		}
		// The sixth DOWN, pressed on Exit, leaves the cursor there instead of wrapping round to
		// Play.
		Phone.expect("Exit", () -> Phone.callOn(menu, "getSelectedText"));
		Phone.press(Phone.UP, 3);
		Phone.expect("Options", () -> Phone.callOn(menu, "getSelectedText"));
		Phone.press(Phone.FIRE);
		Phone.expect(true, () -> Phone.game("inOptionsMenu"));
		assertEquals("Reset scores", Phone.items(Phone.get("GameState", "menuOptions")).get(0));
	}
}
