/*
 * Backgrounds of every screen and the play HUD. GameCanvas picks the theme with setBoardMode,
 * draws it with drawBoard and the rising bubbles with drawHud; GameState reads the deal path,
 * the hint flags and the meters, and paints the meters and the clock through paintStatus and
 * paintHud. The clock counts milliseconds of running play in modes 1 and 2.
 *
 * The code states no rule for these, so they are the plainest ones: the deal path is a row
 * of balls along the top, from the right edge to the top centre; image 73 holds three strips
 * (0 bubbles, 1 empty meter, 2 meter fill), a meter fills left to right, the one filling now
 * carries boardFrame and a full one carries bubbleSprite; the meters sit in the top of the
 * bottom strip, above the soft-key hint; the clock is boardCorner and mm:ss at the top left,
 * where the other modes show the score; gaps spread the meters evenly over the screen; the
 * level list is unlocked one entry past the last level with a saved score, and at least to
 * entry 1, since GameCanvas never disables entries 0 and 1; the bubbles rest while a screen
 * loads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Board {

	/**
	 * Five meters. Mode 0 fills them in per cent and ends the level when meters[4] reaches
	 * 100; modes 1 and 3 count special balls, meter i up to 6 * (i + 1).
	 */
	static int[] meters = new int[5];

	/**
	 * Fill target that Score.updateScore raises and GameState.update fills towards.
	 */
	static int pendingFill = 0;

	/**
	 * Centres of the five points of the deal path. Pieces start at point 4 and are released
	 * after point 0, just above where they are parked at the top centre.
	 */
	static int[][] pathPoints = new int[5][2];

	/**
	 * Bit t of slotFlags[0] is set while the first-time hint of type t is still to come.
	 * GameState only shows hints while the value is above 0, so the sign bit stays clear.
	 */
	static long[] slotFlags = new long[1];

	/**
	 * Play time in milliseconds. Mode 1 keeps it across levels in record 6.
	 */
	static int elapsed = 0;

	/**
	 * Milliseconds added to the mode-2 time, 1000 for each colour removed.
	 */
	static long timeBonus = 0L;

	/**
	 * The time shown and ranked: elapsed, plus timeBonus in mode 2.
	 */
	static int timeMinutes = 0;

	static int timeSeconds = 0;

	/**
	 * Time of the last tick; 0 until the first tick of a session.
	 */
	private static long lastTick = 0L;

	/**
	 * Left edge of the first meter, set by GameCanvas when the game screen loads.
	 */
	static int hudX = 0;

	/**
	 * Pixels between two meters, set by loadBoard.
	 */
	static int boardGap = 0;

	/**
	 * Record 2, loaded by GameCanvas at start and after a reset.
	 */
	static int boardMode = 0;

	/**
	 * Theme 0 to 4: which of the five backgrounds drawBoard shows.
	 */
	static int boardKind = 0;

	static int boardState = 0;

	/**
	 * Set by GameCanvas while a screen loads.
	 */
	static boolean transitionActive = false;

	/**
	 * Sprites of images 115, 74 and 73 made by GameCanvas; bubbleSprite exists only on the
	 * game screen.
	 */
	static Sprite boardFrame;

	static Sprite boardCorner;

	static Sprite bubbleSprite;

	/**
	 * Image 73 on the game screen, drawn in 13-pixel strips.
	 */
	static ResourceLoader boardFont;

	/**
	 * The five theme backgrounds, null until loadBoard.
	 */
	private static Image[] themes;

	/**
	 * Rising bubbles drawn by drawHud, null until loadBoard.
	 */
	private static SpriteLayer bubbles;

	/**
	 * Start of a session: empty meters, every hint to come, the path, and the clock at 0 or,
	 * in mode 1, at the time saved in record 6.
	 */
	static void init() {
		setBoardState(boardState);
		slotFlags[0] = (1L << 33) - 1;
		for (int i = 0; i < pathPoints.length; i++) {
			pathPoints[i][0] = GameCanvas.centerX + 1 + i * 22;
			pathPoints[i][1] = 21;
		}
		elapsed = GameCanvas.selectedMode == 1 ? GameCanvas.readIntRecord(6) : 0;
		timeBonus = 0L;
		lastTick = 0L;
		tick();
	}

	static boolean hasFlag(int type, long flags) {
		return (flags & (1L << type)) != 0;
	}

	static long clearFlag(int type, long flags) {
		return flags & ~(1L << type);
	}

	/**
	 * Adds the time since the last call while play runs in modes 1 and 2, then works out the
	 * minutes and seconds.
	 */
	static void tick() {
		long now = System.currentTimeMillis();
		if ((GameCanvas.selectedMode == 1 || GameCanvas.selectedMode == 2) && !GameState.paused && lastTick != 0L) {
			elapsed += (int) (now - lastTick);
		}
		lastTick = now;
		long time = elapsed;
		if (GameCanvas.selectedMode == 2) {
			time += timeBonus;
		}
		timeMinutes = (int) (time / 60000L);
		timeSeconds = (int) (time / 1000L % 60L);
	}

	/**
	 * End of a level. Mode 0 progress is kept by GameCanvas as the saved level scores; mode 1
	 * saves its time so far.
	 */
	static void endLevel() {
		if (GameCanvas.selectedMode == 1) {
			GameCanvas.saveRecord(String.valueOf(elapsed), 6);
		}
	}

	/**
	 * The mode-1 level to resume, record 4.
	 */
	static int currentLevel() {
		return GameCanvas.readIntRecord(4);
	}

	/**
	 * Highest unlocked entry of the level list: one past the last level with a saved score, at
	 * least 1 and at most 15.
	 */
	static int getLevelProgress() {
		int progress = 1;
		for (int i = 0; i < 15; i++) {
			if (GameCanvas.recordValues[i] > 0 && i + 1 > progress) {
				progress = i + 1;
			}
		}
		return progress;
	}

	/**
	 * Next level: empty meters and nothing left to fill.
	 */
	static void setBoardState(int state) {
		boardState = state;
		for (int i = 0; i < meters.length; i++) {
			meters[i] = 0;
		}
		pendingFill = 0;
	}

	static void setBoardMode(int mode) {
		boardKind = mode;
	}

	/**
	 * sin(degrees) * 65536; cos is sine(degrees + 90).
	 */
	static int sine(int degrees) {
		return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 65536.0 + 0.5);
	}

	/**
	 * Loads the five backgrounds (images 2 to 6) and the bubbles, and spaces the meters.
	 */
	static void loadBoard() {
		Image[] images = new Image[5];
		for (int i = 0; i < images.length; i++) {
			images[i] = ResourceLoader.getImage(GameCanvas.resourceNames[2 + i]);
		}
		themes = images;
		boardGap = (GameCanvas.screenWidth - 5 * ResourceLoader.loadImage(GameCanvas.resourceNames[73]).getWidth2()) / 6;
		resetBoard();
	}

	/**
	 * Puts five bubbles back at their start, spread across the screen from the bottom up.
	 */
	static void resetBoard() {
		SpriteLayer layer = new SpriteLayer();
		for (int i = 0; i < 5; i++) {
			layer.addSprite(GameCanvas.createSprite(73), i * GameCanvas.screenWidth / 5, GameCanvas.screenHeight - i * GameCanvas.screenHeight / 5, 0);
		}
		bubbles = layer;
	}

	/**
	 * Each frame the bubbles rise a pixel; SpriteLayer brings them back at the bottom.
	 */
	static void updateBoard() {
		if (bubbles != null && !transitionActive) {
			bubbles.y--;
		}
	}

	/**
	 * The theme background, or before loadBoard the theme's five GameCanvas.gradientColors as
	 * bands from top to bottom.
	 */
	static void drawBoard(Graphics g) {
		if (themes != null) {
			g.drawImage(themes[boardKind], GameCanvas.centerX, GameCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		int[][] colors = GameCanvas.gradientColors[boardKind];
		int band = GameCanvas.screenHeight / colors.length + 1;
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i][0], colors[i][1], colors[i][2]);
			g.fillRect(0, i * band, GameCanvas.screenWidth, band);
		}
	}

	static void drawHud(Graphics g) {
		if (bubbles != null) {
			bubbles.paint(g);
		}
	}

	/**
	 * The five meters in the strip below Layout.playHeight.
	 */
	static void paintStatus(Graphics g) {
		ResourceLoader font = boardFont;
		if (font == null) {
			return;
		}
		int width = font.getWidth2();
		int y = Layout.playHeight + 2;
		boolean marked = false;
		for (int i = 0; i < meters.length; i++) {
			int x = hudX + i * (width + boardGap);
			int fill = meters[i];
			if (GameCanvas.selectedMode == 1 || GameCanvas.selectedMode == 3) {
				fill = meters[i] * 100 / (6 * (i + 1));
			}
			fill = Math.min(Math.max(fill, 0), 100);
			font.drawFrame(g, 0, 13, width, 13, 0, x, y, 0);
			if (width * fill / 100 > 0) {
				font.drawFrame(g, 0, 26, width * fill / 100, 13, 0, x, y, 0);
			}
			if (fill == 100 && bubbleSprite != null) {
				bubbleSprite.setPosition(x, y);
				bubbleSprite.paint(g);
			} else if (fill < 100 && !marked) {
				marked = true;
				boardFrame.setPosition(x + (width - boardFrame.getWidth()) / 2, y + (13 - boardFrame.getHeight()) / 2);
				boardFrame.paint(g);
			}
		}
	}

	/**
	 * The clock, mm:ss, in modes 1 and 2.
	 */
	static void paintHud(Graphics g) {
		if (GameCanvas.selectedMode != 1 && GameCanvas.selectedMode != 2) {
			return;
		}
		boardCorner.setPosition(1, 1);
		boardCorner.paint(g);
		GameCanvas.textMode = 2;
		GameCanvas.drawText(g, new StringBuffer().append(timeMinutes < 10 ? "0" : "").append(timeMinutes).append(timeSeconds < 10 ? ":0" : ":").append(timeSeconds).toString(), boardCorner.getWidth() + 3, 1, false, Graphics.TOP | Graphics.LEFT);
	}
}
