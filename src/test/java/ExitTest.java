import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitAsksFirstAndYesEndsTheMidlet() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.DOWN, 5);
		Phone.press(Phone.FIRE);
		Phone.expect(0, () -> Phone.num("GameCanvas", "uiMode"));
		Phone.expect("Quit the game?", () -> Phone.callOn(Phone.game("rootMenu"), "getSelectedText"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.expect(2, () -> Phone.num("GameCanvas", "uiMode"));
		assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// headless MicroEmulator does not call System.exit: it marks the MIDlet destroyed and
		// runs its launcher MIDlet in its place
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, Phone.LIMIT);
		Phone.expect(true, () -> Phone.fieldOf(Phone.midlet, "destroyed"));
		Phone.expect(true, () -> Phone.get("Keys", "stopped"));
	}
}
