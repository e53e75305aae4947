import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void upAndDownMoveOverTheSixEntriesAndFireOpensTheSelectedOne() throws Exception {
		Phone.toMainMenu(false);
		Object menu = Phone.game("mainMenu");
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			seen.add((String) Phone.callOn(menu, "getSelectedText"));
			Phone.press(Phone.DOWN);
		}
		assertEquals(Arrays.asList("Play", "High scores", "Options", "Help", "About", "Exit"), seen);
		assertEquals("Exit", Phone.callOn(menu, "getSelectedText"));
		Phone.press(Phone.UP, 3);
		assertEquals("Options", Phone.callOn(menu, "getSelectedText"));
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.game("inOptionsMenu"));
		assertEquals("Reset scores", Phone.items(Phone.get("GameState", "menuOptions")).get(0));
	}
}
