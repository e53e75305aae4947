/*
 * Opens the high-score tables, picks Survival and checks that two side-by-side columns show the
 * names and the times stored in record 10, row for row. One DOWN must then scroll both columns by
 * the same offset, and SOFT_RIGHT must return to the scores menu.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HighScoresTest {

	@Test
	public void aChosenTableShowsItsTenNamesAndScoresScrollingSideBySide() throws Exception {
		Phone.toMainMenu(false);
		// High scores is the second main-menu entry, one DOWN from Play.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.expect(Arrays.asList("Adventure", "Puzzle", "Survival", "Endless"), () -> Phone.items(Phone.get("GameState", "menuRecords")));
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		Phone.expect(true, () -> Phone.game("inRecordsC"));
		// Survival is stored in record 10 as ten "NAME mm:ss" rows
		List<String> names = new ArrayList<>();
		List<String> scores = new ArrayList<>();
		// Each row is cut at its spaces: the part before the first space is the name, and the part
		// after it is the time.
		for (String row : ((String) Phone.call("GameCanvas", "readRecord", 10)).split("\n")) {
			names.add(row.split(" ")[0]);
			scores.add(row.split(" ")[1]);
		}
		assertEquals(10, names.size());
		Object nameColumn = Phone.game("menuA");
		Object scoreColumn = Phone.game("menuF");
		Phone.expect(String.join("\n", names), () -> Phone.callOn(nameColumn, "getSelectedText"));
		Phone.expect(String.join("\n", scores), () -> Phone.callOn(scoreColumn, "getSelectedText"));
		Phone.press(Phone.DOWN);
		Phone.expect(true, () -> (Integer) Phone.fieldOf(nameColumn, "scrollOffset") > 0);
		Phone.expect(Phone.fieldOf(nameColumn, "scrollOffset"), () -> Phone.fieldOf(scoreColumn, "scrollOffset"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.expect(true, () -> Phone.game("inScoresMenu"));
	}
}
