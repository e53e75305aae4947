/**
 * Level-wide settings of the grid effects.
 */
public final class Level {

	/**
	 * Ball launches cycle 1..maxSequence, and only the first of each cycle leaves a sparkle.
	 * The code states no value; one sparkle every three launches is the plainest choice.
	 */
	public static final int maxSequence = 3;

	/**
	 * The point (x1, y1) turned by idx degrees about (x2, y2), as {x, y}; SpriteLayer takes it
	 * as its origin. The rotation itself is Score.rotatePoint.
	 */
	public static short[] bounds(int x1, int y1, int x2, int y2, int idx) {
		return Score.rotatePoint(x1, y1, x2, y2, idx);
	}
}
