/*
 * Starts the game with a JAD that turns vibration off and asks for 95% volume, then checks that
 * the music volume is held at 90. It also checks that vibration is both unavailable and disabled,
 * and that the options menu lists three entries with no vibration line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class JadTest {

	@Test
	public void vibrationOffHidesItsLineAndTheVolumeIsClampedTo90() throws Exception {
		Path jad = Files.createTempFile(Paths.get("target"), "game", ".jad");
		Files.write(jad, "Vibration: off\nSound-Volume-Percentage: 95\n".getBytes());
		Phone.start("--propertiesjad", jad.toString());
		Phone.toMainMenu(false);
		assertEquals(90, Phone.num("GameCanvas", "musicVolume"));
		assertFalse((Boolean) Phone.get("GameCanvas", "hasVibration"));
		assertFalse((Boolean) Phone.get("GameCanvas", "vibrationEnabled"));
		assertEquals(Arrays.asList("Reset scores", "Music Off", "Language"), Phone.items(Phone.get("GameState", "menuOptions")));
	}
}
