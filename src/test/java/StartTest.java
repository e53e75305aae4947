/*
 * After the first-run screens the game is in English, language 1, where string 52 reads Play.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void firstRunLeadsFromTheLanguageListToTheMainMenu() throws Exception {
		Phone.toMainMenu(false);
		assertEquals(1, Phone.num("GameCanvas", "languageIndex"));
		assertEquals("Play", ((String[]) Phone.get("GameCanvas", "strings"))[52]);
	}
}
