/*
 * Opens the About screen from the main menu and checks that it shows string 36 of the English
 * language file with the version put in place of its marker.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {

	@Test
	public void theAboutTextShowsTheVersionInPlaceOfItsMarker() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.DOWN, 4);
		Phone.press(Phone.FIRE);
		Phone.expect(true, () -> Phone.game("inAboutMenu"));
		String raw = ((String[]) Phone.call("Main", "readLanguage", "/strings_en.mas"))[36];
		// The marker must be present, or the replace below would leave the text unchanged.
		assertTrue(raw.contains("xx.xx.xx"));
		Phone.expect(raw.replace("xx.xx.xx", "1.35.3"), () -> Phone.callOn(Phone.game("menuAbout"), "getSelectedText"));
	}
}
