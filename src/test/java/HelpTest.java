/*
 * Opens Help from the main menu and checks its three topic names, then enters each topic in turn,
 * checks its flag and that its page shows strings 89 to 91, and goes back with the right soft key.
 */
import java.util.Arrays;

import org.junit.Test;

public class HelpTest {

	@Test
	public void eachOfTheThreeTopicsOpensItsScrollingPage() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		Phone.expect(Arrays.asList("Rules", "Controls", "Game modes"), () -> Phone.items(Phone.get("GameState", "menuHelp")));
		String[] strings = (String[]) Phone.get("GameCanvas", "strings");
		String[] flags = {"inSubMenuW", "inSubMenuX", "inSubMenuY"};
		String[] pages = {"menuB", "menuC", "menuD"};
		for (int topic = 0; topic < 3; topic++) {
			// Pressing down topic times assumes the cursor is back on the first topic after each
			// return.
			Phone.press(Phone.DOWN, topic);
			Phone.press(Phone.FIRE);
			String flag = flags[topic];
			Phone.expect(true, () -> Phone.game(flag));
			Object page = Phone.game(pages[topic]);
			Phone.expect(strings[89 + topic], () -> Phone.callOn(page, "getSelectedText"));
			if (topic == 0) {
				// the rules are longer than the screen
				Phone.press(Phone.DOWN);
				Phone.expect(true, () -> (Integer) Phone.fieldOf(page, "scrollOffset") > 0);
			}
			Phone.press(Phone.SOFT_RIGHT);
			Phone.expect(true, () -> Phone.game("inHelpMenu"));
		}
	}
}
