/*
 * Starts an endless game with music, then calls hideNotify and showNotify on the canvas directly:
 * hiding must free the player and pause play, showing must restart the music.
 */
import org.junit.Test;

public class HideShowTest {

	/** The music player's state, -1 without a player. */
	static int musicState() throws Exception {
		Object player = Phone.get("GameCanvas", "player");
		return player == null ? -1 : (Integer) Phone.callOn(player, "getState");
	}

	@Test
	public void hidingPausesTheGameAndStopsTheMusicWhichShowingResumes() throws Exception {
		PlayTest.startEndless(true);
		Phone.expect(400, HideShowTest::musicState); // Player.STARTED
		Phone.expect(false, () -> Phone.get("GameState", "paused"));
		Phone.callOn(Phone.canvas(), "hideNotify");
		Phone.expect(-1, HideShowTest::musicState);
		Phone.expect(true, () -> Phone.get("GameState", "paused"));
		Phone.expect(0, () -> Phone.num("GameState", "state"));
		Phone.callOn(Phone.canvas(), "showNotify");
		Phone.expect(400, HideShowTest::musicState);
		// Showing restarts only the music; play stays paused.
		Phone.expect(true, () -> Phone.get("GameState", "paused"));
	}
}
