/*
 * The hexagonal grid GameState plays on, and the score it earns. Cells are held in 11 rows of
 * 6 to 11 cells: row i is the axial row r = i - 5, and column j the axial column
 * q = j + max(-5, -5 - r), so a cell's ring (depth) is max(|q|, |r|, |q + r|), 0 at the centre
 * and 5 at the edge. The centre holds the core, a type-0 ball that never clears and that the
 * rest of the cluster must stay joined to. Rules the code does not state, chosen plainly: a
 * cleared ball is worth 10 points, a bonus ball (types 15..22, same colour as type + 8) 20 and a
 * dropped ball 20; in mode 0 the points also fill the meters; more than three balls in one
 * update show as a combo; a level deals 3 colours plus one more every fourth level (5 in the
 * endless modes 2 and 3) with each colour's bonus type, and starts with the core and rings
 * 1 to 1 + level / 6 of random colours; the game is over when a piece would sit beyond ring 5.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Score {

	/**
	 * Balls by row and column; null is an empty cell. Allocated once, so it is never null.
	 */
	public static Ball[][] grid;

	/**
	 * Ring of each cell, 0 for the core to 5 for the edge.
	 */
	public static byte[][] cellDepth;

	/**
	 * Screen centre of each cell before the grid is turned.
	 */
	public static int[][] cellX;

	public static int[][] cellY;

	/**
	 * Angle the grid is turned by, in degrees 0 to 359.
	 */
	public static int rotation = 0;

	/**
	 * Point the grid turns about: the screen centre plus one pixel.
	 */
	public static int pivotX;

	public static int pivotY;

	/**
	 * Half a ball; cells are 2 * radius + 1 = 21 pixels apart.
	 */
	public static final int radius = 10;

	/**
	 * Score of the run and of the current level.
	 */
	public static short score = 0;

	public static int levelScore = 0;

	/**
	 * Balls taken in the update that showed the last combo.
	 */
	public static int comboValue = 0;

	/**
	 * Meter points filled so far towards Board.pendingFill (mode 0).
	 */
	public static int fillProgress = 0;

	public static int pieceCount = 0;

	/**
	 * Drawn on the result screens when set; nothing sets it.
	 */
	public static Sprite highlightSprite;

	int magnetStrength = 3;

	int stepFrames = 3;

	int pointerAngle = 0;

	private static GameState owner;

	/**
	 * Axial steps to the six neighbours of a cell.
	 */
	private static final int[] neighbourQ = { 1, -1, 0, 0, 1, -1 };

	private static final int[] neighbourR = { 0, 0, 1, -1, -1, 1 };

	/**
	 * Balls cut off from the core, falling off the screen.
	 */
	private static Vector droppedBalls = new Vector();

	/**
	 * Balls taken and points earned since the last updateScore.
	 */
	private static int pendingBalls = 0;

	private static int pendingPoints = 0;

	/**
	 * Set when the cluster overflows; no piece is placed after it until reset.
	 */
	private static boolean overflowed = false;

	public Score(GameState owner) {
		Score.owner = owner;
		pivotX = GameCanvas.screenWidth / 2 + 1;
		pivotY = GameCanvas.screenHeight / 2 + 1;
		grid = new Ball[11][];
		cellDepth = new byte[11][];
		cellX = new int[11][];
		cellY = new int[11][];
		for (int i = 0; i < 11; i++) {
			int r = i - 5;
			grid[i] = new Ball[11 - Math.abs(r)];
			cellDepth[i] = new byte[grid[i].length];
			cellX[i] = new int[grid[i].length];
			cellY[i] = new int[grid[i].length];
			for (int j = 0; j < grid[i].length; j++) {
				int q = j + Math.max(-5, -5 - r);
				cellDepth[i][j] = (byte) depth(q, r);
				cellX[i][j] = pivotX + offsetX(q, r);
				cellY[i][j] = pivotY + offsetY(r);
			}
		}
	}

	/**
	 * The point (x, y) turned by angle degrees about (px, py), as {x, y}.
	 */
	public static short[] rotatePoint(int x, int y, int px, int py, int angle) {
		int sin = Board.sine(angle);
		int cos = Board.sine(angle + 90);
		x -= px;
		y -= py;
		return new short[] { (short) (px + ((x * cos - y * sin) >> 16)), (short) (py + ((x * sin + y * cos) >> 16)) };
	}

	/**
	 * Turns the grid by step degrees, clockwise on screen unless reverse is set. Only the angle
	 * changes; advance moves the balls.
	 */
	public static void rotate(int step, boolean reverse) {
		rotation = ((reverse ? rotation - step : rotation + step) % 360 + 360) % 360;
	}

	/**
	 * Starts a level: the core and the starting rings, the types to deal, and the title message.
	 * Pieces of the last level are dropped. The run's score is kept, except when a run starts: a
	 * mode-0 level picked from the list clears levelStarted, and in the endless modes 2 and 3
	 * every reset starts a new run.
	 */
	public void reset() {
		if (!GameState.levelStarted || GameCanvas.selectedMode >= 2) {
			score = 0;
			GameState.levelStarted = true;
		}
		GameState.clearGame();
		GameState.activePieces.removeAllElements();
		GameState.fallingPieces.removeAllElements();
		droppedBalls.removeAllElements();
		GameState.matchFound = false;
		rotation = 0;
		levelScore = 0;
		// Past the empty target, so the meters take nothing before the first points.
		fillProgress = 1;
		pendingBalls = 0;
		pendingPoints = 0;
		overflowed = false;
		GameState.pieceTypes.removeAllElements();
		GameState.bonusTypes.removeAllElements();
		GameState.totalWeight = 0;
		int colours = GameCanvas.selectedMode >= 2 ? 5 : Math.min(8, 3 + GameCanvas.levelProgress / 4);
		for (int type = 23; type < 23 + colours; type++) {
			GameState.pieceTypes.addElement(new Byte((byte) type));
			GameState.bonusTypes.addElement(new Byte((byte) (type - 8)));
			GameState.totalWeight += GameState.typeWeights[type - 8 - 1];
		}
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (cellDepth[i][j] <= 1 + GameCanvas.levelProgress / 6) {
					grid[i][j] = new Ball(cellDepth[i][j] == 0 ? 0 : 23 + GameCanvas.randomInt(colours - 1));
					position(i, j, 0);
				}
			}
		}
		GameState.countPieceTypes();
		owner.canPlay = true;
		// In mode 0 the title can only be dismissed while hints are on or on a bonus level.
		owner.pendingTitle = GameCanvas.selectedMode != 0 || GameCanvas.lastResultOk || GameCanvas.isBonusLevel();
		// The tutorial (mode 0, level 1) first asks for a turn each way (states 5 and 17).
		if (GameCanvas.selectedMode == 0 && GameCanvas.levelProgress == 1 && GameCanvas.lastResultOk) {
			owner.pendingQuit = true;
			owner.pendingOptions = true;
		}
	}

	/**
	 * Puts a piece that touched the ball at (row, column) into the free neighbour cell nearest
	 * to it. When the nearest neighbour lies beyond ring 5, or none is free, the cluster has
	 * overflowed and the game is over.
	 */
	public void attach(int row, int column, Ball piece) {
		if (overflowed) {
			return;
		}
		int r = row - 5;
		int q = column + Math.max(-5, -5 - r);
		short[] at = rotatePoint(piece.getX() + radius, piece.getY() + radius, pivotX, pivotY, -rotation);
		int nearest = 0;
		int nearestFree = -1;
		int best = Integer.MAX_VALUE;
		int bestFree = Integer.MAX_VALUE;
		for (int k = 0; k < 6; k++) {
			int nq = q + neighbourQ[k];
			int nr = r + neighbourR[k];
			int dx = pivotX + offsetX(nq, nr) - at[0];
			int dy = pivotY + offsetY(nr) - at[1];
			int distance = dx * dx + dy * dy;
			if (distance < best) {
				best = distance;
				nearest = k;
			}
			if (distance < bestFree && depth(nq, nr) <= 5 && ballAt(nq, nr) == null) {
				bestFree = distance;
				nearestFree = k;
			}
		}
		if (nearestFree == -1 || depth(q + neighbourQ[nearest], r + neighbourR[nearest]) > 5) {
			overflowed = true;
			GameState.paused = true;
			GameState.state = 23;
			GameState.messageBox.blinkCounter = 0;
			GameState.messageBuffer[0] = GameCanvas.strings[47];
			GameState.messageBox.setLines(GameState.messageBuffer);
			GameCanvas.vibrate(300);
			return;
		}
		q += neighbourQ[nearestFree];
		r += neighbourR[nearestFree];
		grid[r + 5][q - Math.max(-5, -5 - r)] = piece;
		position(r + 5, q - Math.max(-5, -5 - r), 0);
		// checkMatches looks at the piece once its one-frame wait is over.
		piece.startWait();
		GameState.onPieceAdded(piece);
		// The core has no hint of its own.
		if (cellDepth[row][column] > 0) {
			owner.onHitAt(row, column, 0, grid[row][column].type);
		}
	}

	/**
	 * Moves every grid ball to its cell at the current rotation, shaking the ones that were just
	 * hit, and takes cleared balls off once their launch is over. The core catches pieces that
	 * reach it (GameState tests no depth-0 cell), and dropped balls fall step pixels. The two
	 * flags GameState passes change none of these rules.
	 */
	public void advance(int step, boolean still, boolean flashing) {
		// While hints are on GameState deals only queued pieces, so one plain colour stays queued.
		if (GameCanvas.lastResultOk && GameState.pieceQueue.empty() && !GameState.pieceTypes.isEmpty()) {
			GameState.pieceQueue.push(GameState.pieceTypes.elementAt(GameCanvas.randomInt(GameState.pieceTypes.size() - 1)));
		}
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				Ball ball = grid[i][j];
				if (ball == null) {
					continue;
				}
				if (ball.updateLaunch()) {
					grid[i][j] = null;
					GameState.onPieceRemoved(ball);
				} else {
					position(i, j, ball.turning ? ball.nextOffset() : 0);
				}
			}
		}
		for (int k = GameState.activePieces.size() - 1; k >= 0 && grid[5][5] != null; k--) {
			Ball piece = (Ball) GameState.activePieces.elementAt(k);
			if (piece.collidesWith(grid[5][5], false)) {
				GameState.activePieces.removeElementAt(k);
				attach(5, 5, piece);
			}
		}
		// The path that dropMatching stopped moves on once its particles have run out.
		if (GameState.effects.isEmpty()) {
			GameState.matchFound = false;
		}
		for (int k = droppedBalls.size() - 1; k >= 0; k--) {
			Ball ball = (Ball) droppedBalls.elementAt(k);
			ball.move(0, step);
			if (ball.getY() > GameCanvas.screenHeight) {
				droppedBalls.removeElementAt(k);
			}
		}
	}

	/**
	 * A piece whose wait is over clears with its group when three or more touching balls share
	 * its colour; the group is armed to launch one after another.
	 */
	public void checkMatches() {
		Vector group = new Vector();
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				Ball ball = grid[i][j];
				if (ball == null || !ball.tickPause() || colourOf(ball) == 0) {
					continue;
				}
				group.removeAllElements();
				collect(j + Math.max(-5, -5 - (i - 5)), i - 5, colourOf(ball), group);
				for (int k = 0; k < group.size(); k++) {
					Ball found = (Ball) group.elementAt(k);
					found.marked = false;
					if (group.size() >= 3) {
						found.arm(k);
						pendingBalls++;
						pendingPoints += found.type < 23 ? 20 : 10;
					}
				}
			}
		}
	}

	/**
	 * Balls no longer joined to the core through unarmed balls leave the grid and fall. Then the
	 * level-end messages: the tutorial's last one, and in mode 1 a grid without colours.
	 */
	public void dropLoose() {
		Vector joined = new Vector();
		collect(0, 0, 0, joined);
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				Ball ball = grid[i][j];
				if (ball != null && !ball.marked && !ball.armed) {
					grid[i][j] = null;
					droppedBalls.addElement(ball);
					GameState.onPieceRemoved(ball);
					pendingBalls++;
					pendingPoints += 20;
				}
			}
		}
		for (int k = 0; k < joined.size(); k++) {
			((Ball) joined.elementAt(k)).marked = false;
		}
		// After state 34 the tutorial ends with state 31, which GameState shows once the meters
		// are full.
		if (GameState.state == 34 && GameCanvas.selectedMode == 0 && GameCanvas.levelProgress == 1) {
			owner.pendingEnding = true;
		}
		if (GameCanvas.selectedMode == 1 && !GameCanvas.levelComplete) {
			GameState.countPieceTypes();
			if (pieceCount == 0) {
				owner.canPlay = true;
				owner.pendingEnd = true;
			}
		}
	}

	/**
	 * Turns the balls cleared and dropped since the last call into points, meter fill (mode 0)
	 * and the combo text. Nothing happens when nothing is pending.
	 */
	public static void updateScore() {
		if (pendingBalls == 0) {
			return;
		}
		// The tutorial points at the score the first time it grows, and asks for the last meter
		// (state 34) once the first one is full.
		if (GameCanvas.selectedMode == 0 && GameCanvas.levelProgress == 1) {
			if (levelScore == 0) {
				owner.pendingLoad = true;
			}
			if (levelScore < 100 && levelScore + pendingPoints >= 100) {
				owner.pendingFail = true;
			}
		}
		score = (short) (score + pendingPoints);
		levelScore += pendingPoints;
		if (GameCanvas.selectedMode == 0) {
			if (Board.pendingFill == 0) {
				fillProgress = 0;
			}
			Board.pendingFill += pendingPoints;
		}
		if (pendingBalls > 3) {
			comboValue = pendingBalls;
			GameState.messageCountdown = 0;
		}
		pendingBalls = 0;
		pendingPoints = 0;
	}

	/**
	 * Mode-0 level end: the sliding message 77, which GameState follows with 74 where it applies.
	 */
	public static void finishLevel() {
		GameState.messageId = 77;
		GameState.messageTimer = 0;
	}

	/**
	 * After a result screen: the next run starts from no points.
	 */
	public static void refreshAll() {
		score = 0;
		levelScore = 0;
	}

	public void paintBackground(Graphics g) {
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (grid[i][j] != null) {
					grid[i][j].paintBall(g);
				}
			}
		}
	}

	public void paintForeground(Graphics g) {
		for (int k = 0; k < droppedBalls.size(); k++) {
			((Ball) droppedBalls.elementAt(k)).paintBall(g);
		}
	}

	/**
	 * Marks and gathers the unarmed balls joined to the cell (q, r); colour 0 takes any ball,
	 * another colour only balls of that colour.
	 */
	private static void collect(int q, int r, int colour, Vector found) {
		Ball ball = ballAt(q, r);
		if (ball == null || ball.marked || ball.armed || colour != 0 && colourOf(ball) != colour) {
			return;
		}
		ball.marked = true;
		found.addElement(ball);
		for (int k = 0; k < 6; k++) {
			collect(q + neighbourQ[k], r + neighbourR[k], colour, found);
		}
	}

	/**
	 * Colour types 23..30 match themselves and their bonus types 15..22; other types match
	 * nothing (0).
	 */
	private static int colourOf(Ball ball) {
		if (ball.type >= 23 && ball.type <= 30) {
			return ball.type;
		}
		return ball.type >= 15 && ball.type <= 22 ? ball.type + 8 : 0;
	}

	private static Ball ballAt(int q, int r) {
		return depth(q, r) > 5 ? null : grid[r + 5][q - Math.max(-5, -5 - r)];
	}

	private static int depth(int q, int r) {
		return Math.max(Math.abs(q), Math.max(Math.abs(r), Math.abs(q + r)));
	}

	private static int offsetX(int q, int r) {
		return (2 * q + r) * (2 * radius + 1) / 2;
	}

	/**
	 * Rows are 18 pixels apart, 21 * sin 60 rounded down.
	 */
	private static int offsetY(int r) {
		return r * 18;
	}

	/**
	 * Places the ball of a cell at the cell turned by rotation, shifted right by offset.
	 */
	private static void position(int row, int column, int offset) {
		short[] at = rotatePoint(cellX[row][column], cellY[row][column], pivotX, pivotY, rotation);
		grid[row][column].setPosition(at[0] - radius + offset, at[1] - radius);
	}
}
