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
		PlayTest.startEndless(true);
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
