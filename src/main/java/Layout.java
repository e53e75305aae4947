/**
 * Screen layout shared by the canvas and the play HUD.
 */
public final class Layout {

	/**
	 * Height of the play area: the screen less the 36-pixel strip at the bottom, set by Keys.
	 */
	public static int playHeight;
}
