import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PersistenceTest {

	@Test
	public void languageVibrationAndRecordsOutliveARestart() throws Exception {
		// the file record store lives under user.home, so each run of this test starts on an empty one
		System.setProperty("user.home", Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "home").toString());
		// first run: Italiano, vibration off in the options, a new record, then Exit
		Phone.start("--rms", "file");
		Phone.waitScreen(5);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(0);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitScreen(1);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(2);
		// a new record in the Endless table, as a finished game would store it
		String table = ((String) Phone.call("GameCanvas", "readRecord", 11)).replace("ACE", "ZED");
		Phone.call("GameCanvas", "saveRecord", table, 11);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN, 5);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, Phone.LIMIT);

		// second run on the same store: straight to the sound prompt, in Italian
		Phone.restart("--rms", "file");
		Phone.waitFor(() -> Phone.num("GameCanvas", "screenState") != 4, 60000);
		assertEquals(0, Phone.num("GameCanvas", "screenState"));
		assertEquals(2, Phone.num("GameCanvas", "languageIndex"));
		String[] italian = (String[]) Phone.call("Main", "readLanguage", "/strings_it.mas");
		assertEquals(italian[14], ((String[]) Phone.get("GameCanvas", "strings"))[14]);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitScreen(1);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(2);
		assertFalse((Boolean) Phone.get("GameCanvas", "vibrationEnabled"));
		assertEquals(table, ((String[]) Phone.game("recordTexts"))[3]);
	}
}
