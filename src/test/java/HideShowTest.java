import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HideShowTest {

	private static int musicState() throws Exception {
		Object player = Phone.get("GameCanvas", "player");
		return player == null ? -1 : (Integer) Phone.callOn(player, "getState");
	}

	@Test
	public void hidingPausesTheGameAndStopsTheMusicWhichShowingResumes() throws Exception {
		Phone.toMainMenu(true);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(3);
		// the endless game's title message, dismissed
		Phone.waitFor(() -> Phone.num("GameState", "state") == 16, 10000);
		Phone.press(Phone.FIRE);
		assertEquals(400, musicState()); // Player.STARTED
		assertFalse((Boolean) Phone.get("GameState", "paused"));
		Phone.callOn(Phone.canvas(), "hideNotify");
		Phone.waitFor(() -> musicState() == -1, 2000);
		assertTrue((Boolean) Phone.get("GameState", "paused"));
		assertEquals(0, Phone.num("GameState", "state"));
		Phone.callOn(Phone.canvas(), "showNotify");
		Phone.waitFor(() -> musicState() == 400, 2000);
		assertTrue((Boolean) Phone.get("GameState", "paused"));
	}
}
