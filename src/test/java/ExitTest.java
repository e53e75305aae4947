import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitAsksFirstAndYesEndsTheMidlet() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.DOWN, 5);
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.num("GameCanvas", "uiMode"));
		assertEquals("Quit the game?", Phone.callOn(Phone.game("rootMenu"), "getSelectedText"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.num("GameCanvas", "uiMode"));
		assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// headless MicroEmulator does not call System.exit: it marks the MIDlet destroyed and
		// runs its launcher MIDlet in its place
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, 5000);
		assertTrue((Boolean) Phone.fieldOf(Phone.midlet, "destroyed"));
		assertTrue((Boolean) Phone.get("Keys", "stopped"));
	}
}
