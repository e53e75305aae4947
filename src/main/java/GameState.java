/*
 * Runs one play session of a ball game played on a rotating grid. update advances the timers,
 * deals a new piece onto a path of Board.pathPoints, and moves the queued pieces one segment at a
 * time. Pieces that finish the path become active: they fall, attach to grid balls held by Score,
 * and then the board advances, matches, drops and scores. paint2 draws each frame and also changes
 * state: it turns the pending flags into paused message states, runs the combo, banner and
 * sliding-message timers, and retires finished particles. keyPressed and keyReleased set the
 * holding and direction flags that update reads, and they drive the pause menu and the end-of-game
 * screens. Nearly all state is static and shared with GameCanvas, Board and Score, so paused and
 * state work as one global mode.
 */
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GameState {

	/**
	 * Combo-text timer: -1 means nothing is shown. paint2 counts it from 0 upward, showing
	 * Score.comboValue with strings 105 until it reaches 10, and then resets it to -1.
	 */
	public static int messageCountdown = -1;

	/**
	 * Score instance built in the constructor with this as its owner. The constructor,
	 * computeLanes and update all read board.magnetStrength and board.stepFrames from it.
	 */
	Score board;

	/**
	 * Pieces that have left the queue path and are falling. Each update tests them against every
	 * grid ball and removes them once board.attach takes them.
	 */
	public static Vector activePieces = new Vector();

	/**
	 * Particle objects drawn by paint2. Each is removed once its life reaches 0, and the list is
	 * only walked while play is unpaused or the level is complete.
	 */
	public static Vector effects = new Vector();

	/**
	 * Set by keys 18/52 and cleared by 16/54. It picks the direction of Score.rotate and which
	 * half of the screen the lane test in update uses.
	 */
	static boolean reverseDirection;

	/**
	 * Frames spent with magnetStrength other than 3. After 288 of them update restores 3 and
	 * rebuilds the lanes.
	 */
	private int frameCounter = 0;

	/**
	 * Cleared by update after 192 frames. While it is set, board.advance gets true for its
	 * flashing argument even when holding.
	 */
	public static boolean flashing = false;

	private int flashTimer = 0;

	/**
	 * Frames of extra wait between deals. After the third deal the cooldown becomes
	 * board.stepFrames + speed, so with stepFrames 3 and speed 100 a new piece comes every 104
	 * frames.
	 */
	public static int speed = 100;

	/**
	 * When true, update skips everything after the meter logic (except in states 5 and 17 or after
	 * level completion), and paint2 draws the panel for state.
	 */
	public static boolean paused = false;

	static Menu titleMenu;

	static Menu messageBox;

	static Menu menuTable;

	static Menu menuRecords;

	static Menu menuHelp;

	static Menu menuLanguage;

	static Menu menuOptions;

	static Menu menuLevels;

	static boolean waitingForInput = false;

	static boolean levelStarted = false;

	public static Sprite cursorSprite;

	/**
	 * Mode selector shared by update, paint2 and the key handlers. Values 0 to 36 pick a panel and
	 * cursor in paint2, 666 is set when the pause menu is left with key 19, and 22 marks a
	 * dismissed message.
	 */
	public static int state = -1;

	/**
	 * Index into Board.slotFlags and the gate for the pending-flag checks in paint2. The
	 * constructor sets it to 0.
	 */
	private int ticks = 0;

	/**
	 * Number put in front of message 74. paint2 sets it to 2 or 1 when message 77 chains into 74.
	 */
	private int lastMessageValue = 0;

	/**
	 * True while a direction key is down. It turns on the lane test, the simulated rotation in
	 * update, and the per-frame board rotation.
	 */
	static boolean holding = false;

	/**
	 * Tracks whether 16/54 is held. keyReleased only clears holding when neither this nor
	 * reverseDirection is still set.
	 */
	static boolean rightHeld = false;

	/**
	 * Counts down once per running update. A new piece is dealt only after it has gone below 0.
	 */
	private static int cooldown = 0;

	/**
	 * Shared counter for the fall step. It keeps its value across pieces, rows and frames, so
	 * dropOffset grows once every stepFrames + 1 row visits: with stepFrames 3 the counter runs 1,
	 * 2, 3, 4 and resets on the next visit.
	 */
	private int dropCounter = 0;

	/**
	 * Frames waited before nextState replaces speed; 288 frames are needed.
	 */
	private int stepCounter = 0;

	/**
	 * Pieces dealt since showMenu. It sets the short start-up cooldown and decides when
	 * nextPieceType offers the special set.
	 */
	public static int moveCount = 0;

	/**
	 * paint2 only turns pending flags into messages while this is true. The ending, fail and end
	 * messages set it to false.
	 */
	public boolean canPlay = true;

	/**
	 * Each pending flag requests one paused message. paint2 takes the first one that is set, in a
	 * fixed order, on a frame where ticks is 0, canPlay is true and play is not paused, and it
	 * clears only that flag.
	 */
	boolean pendingTitle = false;

	boolean pendingPause = false;

	boolean pendingQuit = false;

	boolean pendingRetry = false;

	boolean pendingOptions = false;

	boolean pendingScores = false;

	boolean pendingHelpText = false;

	boolean pendingStart = false;

	boolean pendingEnding = false;

	boolean pendingLevelIntro = false;

	boolean pendingLoad = false;

	boolean pendingHit = false;

	boolean pendingBonus = false;

	boolean pendingWin = false;

	boolean pendingLose = false;

	boolean pendingFail = false;

	boolean pendingEnd = false;

	boolean pendingAlertOne = false;

	boolean pendingAlertTwo = false;

	/**
	 * Pause menu built by showMenu. Its lines are found by text: strings 1 for resume, 15, 5 for
	 * music, 6 for vibration and 34 for quit. keyPressed compares the current line with these
	 * strings, not with its index.
	 */
	public static Menu menu;

	/**
	 * Labels for the pause menu. Entry 2 is the music line, and entry 3 is filled only when
	 * GameCanvas.hasVibration is set.
	 */
	private static String[] menuItems;

	/**
	 * All true. Its length, not the labels, sets the height of the pause menu.
	 */
	private boolean[] itemEnabled;

	/**
	 * Pending replacement for speed; -1 means none. update applies it after 288 frames.
	 */
	public static int nextState = -1;

	/**
	 * Left edge of each of the five magnet lanes, filled by computeLanes; -1 switches the lane
	 * off. A grid ball of depth d uses lane 5 - d, so depth 5 uses the widest lane 0.
	 */
	private int[] leftBounds = new int[5];

	/**
	 * Right edges of the same lanes, used instead of leftBounds when reverseDirection is set.
	 */
	private int[] rightBounds = new int[5];

	/**
	 * Grid cells, as {row, column}, that the simulated rotation found would meet the current
	 * falling piece. It is cleared before each active piece is handled.
	 */
	private Stack hitStack = new Stack();

	/**
	 * Pixels the current piece moves down at the end of its pass. It grows as dropCounter passes
	 * its threshold while the rows are scanned.
	 */
	private int dropOffset = 0;

	/**
	 * Index into GameCanvas.strings for the sliding message that paint2 animates.
	 */
	static int messageId;

	/**
	 * Frame count of the sliding message; -1 means none is showing. Messages 77 and 74 end at 40
	 * and the others at 43.
	 */
	static int messageTimer = -1;

	static byte[] levelStarts = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 };

	/**
	 * Queue of pieces moving along Board.pathPoints. Each new piece starts at point 4 and every
	 * deal moves the others one point further. A piece that finishes the segment ending at point 0
	 * moves to activePieces.
	 */
	public static Vector fallingPieces = new Vector();

	/**
	 * Scratch endpoints for the per-frame move of a queued piece between two path points.
	 */
	private int startX, startY, endX, endY;

	/**
	 * Byte types that nextPieceType returns before any random pick. While it is not empty, pieces
	 * are still dealt even when GameCanvas.lastResultOk is set.
	 */
	static Stack pieceQueue = new Stack();

	/**
	 * Byte types for the normal random pick. onPieceRemoved can remove a type from it in mode 1.
	 */
	public static Vector pieceTypes = new Vector();

	/**
	 * Types that may follow a type in 23..30, chosen by weight from typeWeights.
	 */
	public static Vector bonusTypes = new Vector();

	/**
	 * Types offered on every 13th deal. nextPieceType avoids dealing them twice in a row by
	 * checking for 31 and 32.
	 */
	public static Vector specialTypes = new Vector(2);

	/**
	 * Weights indexed by type - 1. For example type 15 reads typeWeights[14], which is 4, when
	 * nextPieceType does its weighted bonus pick against totalWeight.
	 */
	public static final int[] typeWeights = { 16, 10, 10, 12, 0, 8, 2, 2, 2, 2, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4 };

	public static int totalWeight = 0;

	/**
	 * Type last returned by nextPieceType; -1 before the first deal. It drives the repeat limit,
	 * the bonus chance and the special-set check.
	 */
	private static byte lastType = -1;

	/**
	 * How many times in a row lastType has just been repeated. nextPieceType accepts one repeat
	 * and draws again on the second.
	 */
	private static int repeatCount = 0;

	/**
	 * Screen position of the grid cell that onHitAt points the cursor at.
	 */
	private short[] hitPosition;

	/**
	 * One-line buffer that is reused for every messageBox.setLines call, so a new message
	 * overwrites the text of the previous one.
	 */
	static String[] messageBuffer = new String[1];

	/**
	 * With bottomTextPanel, picks the drawPanel layout: a strip at the top, a strip at the bottom,
	 * or a box at the given position when both are false.
	 */
	static boolean topTextPanel = false;

	static boolean bottomTextPanel = true;

	/**
	 * Gradient end colours passed to GameCanvas.drawGradient by drawPanel.
	 */
	static int fillColorOne = 0;

	static int fillColorTwo = 0;

	/**
	 * Ten percent of the screen height, worked out once at class load; with a 320-pixel screen it
	 * is 32.
	 */
	static final int menuY = (GameCanvas.screenHeight * 10) / 100;

	/**
	 * Drawn while bannerTimer is 0 or more. It slides from y = 0 down to y = 30 over 10 frames and
	 * then stays there.
	 */
	static Menu bottomBanner;

	/**
	 * Slide timer for bottomBanner: -1 means hidden, and it stops rising at 10.
	 */
	static int bannerTimer = -1;

	/**
	 * Number of special balls of each type 23..32 on the grid, indexed by type - 23, so type 27
	 * uses slot 4.
	 */
	public static int[] typeCounts = new int[10];

	/**
	 * Number of nonzero slots in typeCounts, worked out by countPieceTypes.
	 */
	private static int distinctTypes;

	/**
	 * Set by dropMatching when it removes a queued piece. While it is true, update neither deals
	 * nor moves queued pieces.
	 */
	public static boolean matchFound = false;

	/**
	 * Work list of queued types used by dropMatching.
	 */
	private static Vector tempTypes = new Vector();

	/**
	 * board must be built before computeLanes, because computeLanes reads board.magnetStrength.
	 * messageBox is sized 10 pixels narrower than the screen and a quarter of its height, and
	 * every later panel layout depends on that size.
	 */
	public GameState(int doMessageBox) {
		ticks = 0;
		board = new Score(this);

		messageBox = new Menu(GameCanvas.screenWidth - 10, GameCanvas.screenHeight / 4, 1);
		messageBox.blinkCounter = 0;

		computeLanes();
	}

	/**
	 * Prepares a new session: it unpauses, resets moveCount, builds the pause menu to match the
	 * current music and vibration settings, and then resets the board through board.reset and
	 * Board.init.
	 */
	public final void showMenu() {
		paused = false;
		moveCount = 0;

		menuItems = new String[5];
		menuItems[0] = GameCanvas.strings[1];
		menuItems[1] = GameCanvas.strings[15];
		menuItems[4] = GameCanvas.strings[34];
		// musicIndex picks both the label and the track: 0 stops music and turns sound off, 1
		// plays track 0, 2 plays track 1, 3 plays track 3 and 4 plays track 4.
		if (GameCanvas.musicIndex == 0) {
			GameCanvas.soundEnabled = false;
			menuItems[2] = new StringBuffer().append(GameCanvas.strings[5]).append(" ").append(GameCanvas.strings[9]).toString();
			GameCanvas.stopMusic(true);
		} else if (GameCanvas.musicIndex == 2) {
			menuItems[2] = new StringBuffer().append(GameCanvas.strings[5]).append(" ").append(GameCanvas.strings[83]).toString();
			GameCanvas.stopMusic(true);
			GameCanvas.playMusic(1);
		} else if (GameCanvas.musicIndex == 3) {
			menuItems[2] = new StringBuffer().append(GameCanvas.strings[5]).append(" ").append(GameCanvas.strings[84]).toString();
			GameCanvas.stopMusic(true);
			GameCanvas.playMusic(3);
		} else if (GameCanvas.musicIndex == 4) {
			menuItems[2] = new StringBuffer().append(GameCanvas.strings[5]).append(" ").append(GameCanvas.strings[85]).toString();
			GameCanvas.stopMusic(true);
			GameCanvas.playMusic(4);
		} else if (GameCanvas.musicIndex == 1) {
			GameCanvas.musicIndex = 1;
			menuItems[2] = new StringBuffer().append(GameCanvas.strings[5]).append(" ").append(GameCanvas.strings[9]).toString();
			GameCanvas.stopMusic(true);
			GameCanvas.playMusic(0);
			// For musicIndex 1 the line ends up labelled with strings 82, because this assignment
			// replaces the one made above.
			menuItems[2] = new StringBuffer().append(GameCanvas.strings[5]).append(" ").append(GameCanvas.strings[82]).toString();
		}
		if (GameCanvas.hasVibration) {
			if (GameCanvas.vibrationEnabled) {
				menuItems[3] = new StringBuffer().append(GameCanvas.strings[6]).append(" ").append(GameCanvas.strings[8]).toString();
			} else
				menuItems[3] = new StringBuffer().append(GameCanvas.strings[6]).append(" ").append(GameCanvas.strings[9]).toString();
		} else {
			// Without the vibration line the empty slot is dropped; music stays at index 2.
			menuItems = new String[] { menuItems[0], menuItems[1], menuItems[2], menuItems[4] };
		}
		itemEnabled = new boolean[menuItems.length];
		for (int i = 0; i < itemEnabled.length; i++) {
			itemEnabled[i] = true;
		}
		// Height is (font height + 1) times five lines; a 12-pixel font gives 65 pixels.
		menu = new Menu(GameCanvas.screenWidth - 20, (GameCanvas.smallFont.getHeight() + 1) * itemEnabled.length, 1);
		menu.setItems(menuItems, 1);
		bottomBanner = new Menu(GameCanvas.screenWidth - 20, GameCanvas.screenHeight, 2);
		board.reset();
		Board.init();
	}

	/**
	 * Sets every grid cell to null, using each row's own length, so rows of different lengths are
	 * all cleared.
	 */
	public static void clearGame() {
		for (int i = 0; i < Score.grid.length; i++) {
			for (int j = 0; j < Score.grid[i].length; j++) {
				Score.grid[i][j] = null;
			}
		}
	}

	/**
	 * One game tick. It runs, in order: the level-complete check, the meter fill, the timers,
	 * dealing or moving queued pieces, falling and attaching active pieces, and finally the board
	 * rotation, match, drop and score passes. Most of this only runs while play is unpaused.
	 */
	public final void update() {
		// A full last meter in mode 0 ends the level. soundPlaying is set here and also blocks
		// dealing at the deal check below. State 34 on level 1 only restores canPlay and
		// lastResultOk.
		if (Board.meters[4] >= 100 && GameCanvas.levelComplete == false && paused == false) {
			if (GameCanvas.selectedMode == 0) {
				if (state == 34 && GameCanvas.levelProgress == 1) {
					canPlay = true;
					GameCanvas.lastResultOk = true;
				} else {
					Board.meters[4] = 0;
					GameCanvas.levelComplete = true;
					GameCanvas.soundPlaying = true;
					Score.finishLevel();
					Board.endLevel();
				}
			}
		}
		if (GameCanvas.selectedMode == 0 && paused == false) {
			// Fills meters 3 points per frame until fillProgress passes pendingFill. The point
			// goes to the first meter below 100, or to the last meter if all earlier ones are
			// full; with meters {100, 40, ...} meters[1] becomes 43.
			if (Score.fillProgress < Board.pendingFill + 1) {
				int i;
				for (i = 0; i < Board.meters.length - 1; i++) {
					if (Board.meters[i] < 100) {
						break;
					}
				}
				Board.meters[i] = Math.min(Board.meters[i] + 3, 100);
				Score.fillProgress += 3;
			} else {
				Board.pendingFill = 0;
			}
		}

		// the rest only runs while unpaused, in the hint states 5 and 17, or once the level is complete
		if (paused && state != 5 && state != 17 && !GameCanvas.levelComplete)
			return;
		// A magnetStrength other than 3 lasts 288 frames and then returns to 3. The lanes are
		// rebuilt because their widths depend on it.
		if (board.magnetStrength != 3) {
			if (frameCounter < 288) {
				frameCounter++;
			} else {
				board.magnetStrength = 3;
				frameCounter = 0;
				computeLanes();
			}
		}
		if (flashing) {
			if (flashTimer < 192) {
				flashTimer++;
			} else {
				flashing = false;
				flashTimer = 0;
			}
		}
		if (nextState != -1) {
			if (stepCounter < 288) {
				stepCounter++;
			} else {
				stepCounter = 0;
				speed = nextState;
				nextState = -1;
			}
		}
		// A piece is dealt only when nothing blocks it: no level-end sound, no match removal, the
		// cooldown has run out, and either lastResultOk is clear or the queue still holds types.
		if (!GameCanvas.soundPlaying && !matchFound && cooldown < 0 && (!GameCanvas.lastResultOk || pieceQueue.size() > 0)) {
			// The first deals use cooldown 5 and stepFrames 3. From the third deal on, the
			// cooldown is replaced by stepFrames + speed.
			if (moveCount <= 3) {
				cooldown = 5;
				board.stepFrames = 3;
			}
			moveCount++;
			if (GameCanvas.selectedMode == 0 && GameCanvas.levelProgress == 2 && moveCount == 15) {
				GameCanvas.lastResultOk = true;
			}
			Score.pieceCount++;
			byte nextBallType = nextPieceType();
			// startXIndex and startYIndex hold the path indices the x and y start from, and
			// endXIndex and endYIndex the indices they move to. A new piece therefore moves from
			// point 4 to point 3.
			Ball newPiece = new Ball(nextBallType);
			newPiece.startXIndex = 4;
			newPiece.endXIndex = 3;
			newPiece.startYIndex = 4;
			newPiece.endYIndex = 3;

			newPiece.setPosition(Board.pathPoints[4][0], Board.pathPoints[4][1]);
			int fallingSize = fallingPieces.size();
			// Every queued piece moves one segment forward: its old target becomes its start and
			// the next lower point becomes its target, and it is made active so it moves again.
			for (int f = 0; f < fallingSize; f++) {
				Ball queued = (Ball) fallingPieces.elementAt(f);
				queued.startXIndex = queued.endXIndex;
				queued.startYIndex = queued.endYIndex;
				queued.endXIndex--;
				queued.endYIndex--;
				queued.active = true;
			}
			newPiece.active = true;
			fallingPieces.addElement(newPiece);
			if (moveCount > 2) {
				cooldown = board.stepFrames + speed;
			}
		} else {
			if (!matchFound) {
				// Queued pieces move in straight steps between path points. Inactive ones wait at
				// their target until the next deal moves them on.
				for (int f = 0; f < fallingPieces.size(); f++) {
					Ball fBall = (Ball) fallingPieces.elementAt(f);
					if (!fBall.active) {
						continue;
					}
					startX = Board.pathPoints[fBall.startXIndex][0];
					startY = Board.pathPoints[fBall.startYIndex][1];
					endX = Board.pathPoints[fBall.endXIndex][0];
					endY = Board.pathPoints[fBall.endYIndex][1];
					fBall.phase++;
					// Linear interpolation, minus 10 to turn the centre into the sprite's top-left
					// corner. For example, x from 100 to 160 with stepFrames 3 at phase 1 gives
					// 100 + 20 - 10 = 110.
					fBall.setPosition(startX + (endX - startX) * fBall.phase / board.stepFrames - 10, startY + (endY - startY) * fBall.phase / board.stepFrames - 10);
					if (fBall.phase >= board.stepFrames) {
						fBall.phase = 0;
						// A piece whose segment ended at point 0 is released: it is parked at the
						// top centre, may show a first-time hint, and moves to activePieces.
						if (fBall.endXIndex == 0) {
							Ball fBall2 = fBall;
							fBall2.phase = 0;
							fBall2.active = false;
							fBall2.setPosition(GameCanvas.centerX - 10 + 1, 11);
							// Board.slotFlags[ticks] is a set of per-type flags, and the hints
							// only run while lastResultOk is set. Each hint pauses play once, when
							// the arriving type's flag is still set, and clears that flag so the
							// hint is not shown again.
							if (Board.slotFlags[ticks] > 0) {
								if (GameCanvas.lastResultOk) {
									topTextPanel = false;
									bottomTextPanel = true;
									switch (fBall2.type) {
										case 1:
										case 15:
										case 16:
										case 17:
										case 18:
										case 19:
										case 20:
										case 21:
										case 22:
											break;
										// In cases 2, 3, 4 and 6, state becomes 3 even when the
										// flag was already cleared; only the pause and the new
										// text depend on the flag.
										case 2:
											messageBox.blinkCounter = 0;
											messageBuffer[0] = GameCanvas.strings[20];
											state = 3;
											if (Board.hasFlag(fBall2.type, Board.slotFlags[ticks])) {
												Board.slotFlags[ticks] = Board.clearFlag(fBall2.type, Board.slotFlags[ticks]);
												messageBox.setLines(messageBuffer);
												paused = true;
											}
											break;
										case 3:
											messageBox.blinkCounter = 0;
											messageBuffer[0] = GameCanvas.strings[22];
											state = 3;
											if (Board.hasFlag(fBall2.type, Board.slotFlags[ticks])) {
												Board.slotFlags[ticks] = Board.clearFlag(fBall2.type, Board.slotFlags[ticks]);
												messageBox.setLines(messageBuffer);
												paused = true;
											}
											break;
										case 4:
											messageBox.blinkCounter = 0;
											messageBuffer[0] = GameCanvas.strings[21];
											state = 3;
											if (Board.hasFlag(fBall2.type, Board.slotFlags[ticks])) {
												Board.slotFlags[ticks] = Board.clearFlag(fBall2.type, Board.slotFlags[ticks]);
												messageBox.setLines(messageBuffer);
												paused = true;
											}
											break;
										case 6:
											messageBox.blinkCounter = 0;
											messageBuffer[0] = GameCanvas.strings[24];
											state = 3;
											if (Board.hasFlag(fBall2.type, Board.slotFlags[ticks])) {
												Board.slotFlags[ticks] = Board.clearFlag(fBall2.type, Board.slotFlags[ticks]);
												messageBox.setLines(messageBuffer);
												paused = true;
											}
											break;
										case 7:
										case 8:
										case 9:
										case 10:
										case 11:
										case 12:
										case 13:
										case 14:
											// For types 7..14, state 3 is set only after level 1;
											// on level 1 the pause keeps whatever state was set
											// before.
											if (GameCanvas.levelProgress > 1) {
												state = 3;
											}
											messageBox.blinkCounter = 0;
											messageBuffer[0] = GameCanvas.strings[25];
											if (Board.hasFlag(fBall2.type, Board.slotFlags[ticks])) {
												Board.slotFlags[ticks] = Board.clearFlag(fBall2.type, Board.slotFlags[ticks]);
												messageBox.setLines(messageBuffer);
												paused = true;
											}
											break;
										case 23:
										case 24:
										case 25:
										case 26:
										case 27:
										case 28:
										case 29:
										case 30:
											messageBox.blinkCounter = 0;
											messageBuffer[0] = GameCanvas.strings[19];
											if (Board.hasFlag(fBall2.type, Board.slotFlags[ticks])) {
												Board.slotFlags[ticks] = Board.clearFlag(fBall2.type, Board.slotFlags[ticks]);
												paused = true;
												if (GameCanvas.levelProgress > 1) {
													messageBox.setLines(messageBuffer);
													state = 3;
												}
												state = 3;
											}
											break;
										// Types 31 and 32 use the pendingAlertOne and
										// pendingAlertTwo flags instead of slotFlags, and they
										// show the state 36 panel.
										case 31:
											messageBuffer[0] = GameCanvas.strings[97];
											if (pendingAlertOne) {
												paused = true;
												messageBox.setLines(messageBuffer);
												state = 36;
												pendingAlertOne = false;
											}
											break;
										case 32:
											messageBuffer[0] = GameCanvas.strings[98];
											if (pendingAlertTwo) {
												paused = true;
												messageBox.setLines(messageBuffer);
												state = 36;
												pendingAlertTwo = false;
											}
											break;
										// Any other flagged type pauses with whatever text
										// messageBuffer already holds.
										default:
											if (Board.hasFlag(fBall2.type, Board.slotFlags[ticks])) {
												Board.slotFlags[ticks] = Board.clearFlag(fBall2.type, Board.slotFlags[ticks]);
												messageBox.setLines(messageBuffer);
												paused = true;
											}
											break;
									}
								}
							}
							activePieces.addElement(fBall2);
							fallingPieces.removeElement(fBall);
							// The next piece has moved into this slot, so it moves this frame too.
							f--;
						} else {
							fBall.active = false;
						}
					}
				}
			}
		}
		// Runs every unpaused frame. With cooldown 5 after a deal, it reads 4 when the frame ends,
		// and the next deal comes 6 frames later.
		cooldown--;
		int maxRows = Score.grid.length;
		int fNum = 0;
		int fSize = activePieces.size();
		// Score.rotation is saved because the lane test below rotates the grid as a test and must
		// put it back.
		int savedRotation = Score.rotation;
		// When a piece attaches, fSize and fNum both drop by one, so the piece that moves into its
		// place is not skipped.
		for (fNum = 0; fNum < fSize; fNum++) {
			hitStack.removeAllElements();
			dropOffset = 0;
			Ball piece = (Ball) activePieces.elementAt(fNum);
			for (int row = 0; row < maxRows; row++) {
				int maxCols = Score.grid[row].length;
				for (int col = 0; col < maxCols; col++) {
					Ball gridBall = Score.grid[row][col];
					byte depth = Score.cellDepth[row][col];
					// Empty cells, a piece that has already attached, and cells of depth 0 are
					// never tested.
					if (gridBall == null || piece == null || depth == 0) {
						continue;
					}
					// While a direction key is held, grid balls inside the lane for their depth
					// are tested ahead of time. Their centres must be in the upper half, left of
					// centre when rotating forward or right of centre in reverse, and past that
					// lane's bound.
					if (holding) {
						boolean inLane = false;
						int ballX = gridBall.getX() + 10;
						int ballY = gridBall.getY() + 10;
						// Only depths 1 to 5 have a lane; deeper balls are never tested ahead of
						// time.
						if (depth <= 5) {
							if (leftBounds[5 - depth] != -1) {
								if (!reverseDirection) {
									if (ballY < GameCanvas.centerY && ballX < GameCanvas.centerX && ballX > leftBounds[5 - depth]) {
										inLane = true;
									}
								} else {
									if (ballY < GameCanvas.centerY && ballX > GameCanvas.centerX && ballX < rightBounds[5 - depth]) {
										inLane = true;
									}
								}
							}
						}
						if (inLane) {
							// rotate the ball step by step to see whether it would meet the falling piece, then restore it
							boolean found = false;
							int oldX = gridBall.getX();
							int oldY = gridBall.getY();
							// The collision is checked before each step, so with magnetStrength 3
							// the ball is tested at its current place and after one and two steps
							// of 5. Each step moves the ball to Score.rotatePoint of its cell at
							// the new rotation.
							for (int step = 1; step <= board.magnetStrength && !found; step++) {
								if (piece.collidesWith(gridBall, false)) {
									hitStack.push(new int[] { row, col });
									found = true;
								}
								if (reverseDirection) {
									Score.rotate(5, true);
								} else {
									Score.rotate(5, false);
								}
								short[] point = Score.rotatePoint(Score.cellX[row][col], Score.cellY[row][col], Score.pivotX, Score.pivotY, Score.rotation);
								gridBall.setPosition(point[0] - 10, point[1] - 10);
							}
							// Restoring the rotation and the ball's position undoes the test, so
							// only hitStack keeps any result.
							Score.rotation = savedRotation;
							gridBall.setPosition(oldX, oldY);
						} else {
							// A ball outside the lanes attaches a touching piece at once, and
							// gridBall.turning is set on the ball it touched.
							if (piece.collidesWith(gridBall, false)) {
								board.attach(row, col, piece);
								gridBall.turning = true;
								activePieces.removeElement(piece);
								fSize--;
								fNum--;
								piece = null;
								// On levels 3, 6, 10 and 14 with lastResultOk set, an attachment
								// also sets GameCanvas.selectedRow to 10.
								if (GameCanvas.lastResultOk && (GameCanvas.levelProgress == 3 || GameCanvas.levelProgress == 6 || GameCanvas.levelProgress == 10 || GameCanvas.levelProgress == 14)) {
									GameCanvas.selectedRow = 10;
								}
							}
						}
						if (piece == null) {
							break;
						}
					}
					// This plain test runs whether or not a key is held, so a piece already
					// touching a ball attaches here before any candidate from hitStack is used.
					if (piece.collidesWith(gridBall, false)) {
						board.attach(row, col, piece);
						gridBall.turning = true;
						activePieces.removeElement(piece);
						fSize--;
						fNum--;
						piece = null;
						if (GameCanvas.lastResultOk && (GameCanvas.levelProgress == 3 || GameCanvas.levelProgress == 6 || GameCanvas.levelProgress == 10 || GameCanvas.levelProgress == 14)) {
							GameCanvas.selectedRow = 10;
						}
					}
					if (piece == null) {
						break;
					}
				}
				// Each row scanned while the piece is still loose advances the shared drop
				// counter, so how far the piece falls depends on how many rows are scanned.
				if (piece != null) {
					if (dropCounter > board.stepFrames) {
						dropOffset++;
						dropCounter = 0;
					}
					dropCounter++;
				}
			}

			// If holding found candidates but no direct hit, the piece attaches to the best
			// candidate. Candidates are popped in the reverse of the order they were found, and
			// the first one popped is the starting best.
			if (holding && piece != null && !hitStack.empty()) {
				// pick the candidate with the highest depth, the rightmost one on ties
				int[] bestPin = (int[]) hitStack.pop();
				int bestRow = bestPin[0];
				int bestCol = bestPin[1];
				Ball bestBall = Score.grid[bestRow][bestCol];
				byte bestDepth = Score.cellDepth[bestRow][bestCol];
				while (!hitStack.empty()) {
					int[] pin = (int[]) hitStack.pop();
					int row = pin[0];
					int col = pin[1];
					Ball ball = Score.grid[row][col];
					byte depth = Score.cellDepth[row][col];
					if (depth > bestDepth || (depth == bestDepth && ball.getX() > bestBall.getX())) {
						bestBall = ball;
						bestDepth = depth;
						bestPin = pin;
					}
				}
				board.attach(bestPin[0], bestPin[1], piece);
				bestBall.turning = true;
				activePieces.removeElement(piece);
				fSize--;
				fNum--;
				piece = null;
				if (GameCanvas.lastResultOk && (GameCanvas.levelProgress == 3 || GameCanvas.levelProgress == 6 || GameCanvas.levelProgress == 10 || GameCanvas.levelProgress == 14)) {
					GameCanvas.selectedRow = 10;
				}
			}
			// A piece that did not attach falls by the offset it built up this frame.
			if (piece != null) {
				piece.setPosition(piece.getX(), piece.getY() + dropOffset);
			}
		}
		// Holding rotates the grid by 5 times magnetStrength per frame, so 15 with the default
		// strength of 3, in the held direction. Without holding, the board only advances.
		if (holding) {
			if (flashing) {
				board.advance(5, true, flashing);
			} else {
				board.advance(5, false, flashing);
			}
			Score.rotate(5 * board.magnetStrength, reverseDirection);
		} else {
			board.advance(5, true, flashing);
		}
		// The order is fixed: matches are resolved first, then loose balls drop, then the score is
		// updated from both.
		board.checkMatches();
		board.dropLoose();
		board.updateScore();
	}

	/**
	 * Builds five lanes centred on Score.pivotX. Each lane has half-width sine(5 * magnetStrength)
	 * * thickness >> 16, and the thickness falls by 21 per lane: 115, 94, 73, 52 and 31. For
	 * example, if sine returned 32768, lane 0 would get half-width 57 and bounds pivotX ± 58,
	 * while lane 4 would get 15 and be switched off.
	 */
	public final void computeLanes() {
		int laneThickness = 115;
		int laneLength = 5 * board.magnetStrength;
		int laneWidth;
		int currentLane;
		int beamX = Score.pivotX;
		for (currentLane = 0; currentLane < leftBounds.length; currentLane++) {
			laneWidth = Board.sine(laneLength) * laneThickness >> 16;
			// A lane 20 pixels wide or less is marked -1, so the test in update never matches
			// balls of that depth.
			if (laneWidth > 20) {
				leftBounds[currentLane] = beamX - laneWidth - 1;
				rightBounds[currentLane] = beamX + laneWidth + 1;
			} else {
				leftBounds[currentLane] = -1;
				rightBounds[currentLane] = -1;
			}

			laneThickness -= 21;
		}
	}

	/**
	 * Draws the frame and also moves several timers forward. It turns pending flags into paused
	 * messages and moves the combo, banner and sliding-message timers, so those timers advance
	 * with painting, not with update.
	 */
	public final void paint2(Graphics graphics) {
		int fs;
		try {
			Board.tick();
			board.paintBackground(graphics);
			fs = fallingPieces.size();
			// Pieces are drawn from last to first, so earlier entries are painted on top. Only
			// types 1, 2, 3, 4 and 6 play their animation frames.
			for (int i = fs - 1; i >= 0; i--) {
				Ball piece = (Ball) fallingPieces.elementAt(i);
				switch (piece.type) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 6:
						piece.nextFrame();
						break;
				}
				piece.paintBall(graphics);
			}
			fs = activePieces.size();
			for (int i = fs - 1; i >= 0; i--) {
				Ball piece = (Ball) activePieces.elementAt(i);
				switch (piece.type) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 6:
						piece.nextFrame();
						break;
				}
				piece.paintBall(graphics);
			}
			board.paintForeground(graphics);

			if (GameCanvas.selectedMode != -1 && state != 19) {
				Board.paintStatus(graphics);
			}
			GameCanvas.textMode = 2;
			if (state == 7) {
				// In state 7 the score blinks: it is drawn on 5 of every 8 frames, when frameTicks
				// % 8 is 3 to 7. Modes 1 and 2 show no score here.
				if (GameCanvas.frameTicks % 8 > 2) {
					GameCanvas.drawText(graphics, String.valueOf(Score.score), 1, 1, false, (20));
				}
			} else if (GameCanvas.selectedMode != 2 && GameCanvas.selectedMode != 1) {
				GameCanvas.drawText(graphics, String.valueOf(Score.score), 1, 1, false, (20));
			}
			Board.paintHud(graphics);
			// Particles are drawn and retired only while play runs or the level is complete. The
			// i-- after a removal keeps the next particle from being skipped.
			if (!paused || GameCanvas.levelComplete) {
				for (int i = 0; i < effects.size(); i++) {
					Particle particle = (Particle) effects.elementAt(i);
					particle.paint(graphics);
					if (particle.life == 0) {
						effects.removeElementAt(i);
						i--;
					}
				}
			}
			// Each paused state draws its message panel and a blinking pointer. Note that
			// drawPanel ignores the left and top it is given unless both panel flags are false.
			if (paused) {
				switch (state) {
					case 0:
						bottomTextPanel = false;
						topTextPanel = false;
						drawPanel(graphics, GameCanvas.screenWidth / 2 - menu.getFullWidth() / 2, GameCanvas.screenHeight / 2 - menu.getFullHeight() / 2, menu.getFullWidth(), menu.getFullHeight(), true);
						menu.setPosition(GameCanvas.screenWidth / 2 - menu.getFullWidth() / 2, GameCanvas.screenHeight / 2 - menu.getFullHeight() / 2);
						menu.paint(graphics);
						// The two extra blinking lines appear while the chosen music slot is above
						// the number of unlocked levels, for example musicIndex 3 with levelCount
						// 2.
						if ((GameCanvas.levelCount < 2 && GameCanvas.musicIndex == 2 || GameCanvas.levelCount < 3 && GameCanvas.musicIndex == 3) || GameCanvas.levelCount < 4 && GameCanvas.musicIndex == 4) {
							GameCanvas.textMode = 2;
							int x = GameCanvas.screenWidth / 2;
							int y = GameCanvas.screenHeight / 2 - 40;
							if (GameCanvas.frameTicks % 8 > 2) {
								GameCanvas.drawText(graphics, GameCanvas.strings[80], x, y + 4, false, (17));
							}
							y = GameCanvas.screenHeight / 2 - 20;
							if (GameCanvas.frameTicks % 8 > 2) {
								GameCanvas.drawText(graphics, GameCanvas.strings[81], x, y + 4, false, (17));
							}
						}
						break;
					case 1:
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, messageBox.getFullHeight() - 40, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						if (GameCanvas.frameTicks % 8 > 2) {
							cursorSprite.setTransform(Sprite.TRANS_NONE);
							cursorSprite.setPosition(Board.hudX + cursorSprite.getWidth() + 10, GameCanvas.screenHeight - cursorSprite.getHeight() - 40);
							if (GameCanvas.frameTicks % 8 > 2) {
								cursorSprite.paint(graphics);
							}
						}
						break;
					case 2: {
						// The panel goes to the half of the screen away from the pointer, so the
						// pointer placed by onHitAt is not covered.
						if (cursorSprite.getY() + cursorSprite.getHeight() > GameCanvas.screenHeight / 2) {
							topTextPanel = true;
							bottomTextPanel = false;
							drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
							if (GameCanvas.frameTicks % 8 > 2) {
								cursorSprite.paint(graphics);
							}
						} else {
							topTextPanel = false;
							bottomTextPanel = true;
							drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
							if (GameCanvas.frameTicks % 8 > 2) {
								cursorSprite.paint(graphics);
							}
						}
						break;
					}
					case 3:
						topTextPanel = false;
						bottomTextPanel = true;
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						if (GameCanvas.frameTicks % 8 > 2) {
							if (GameCanvas.levelProgress == 1) {
								cursorSprite.setTransform(Sprite.TRANS_ROT180);
								cursorSprite.setPosition(GameCanvas.screenWidth / 2 + cursorSprite.getWidth() / 2, 21);
								cursorSprite.paint(graphics);
							} else {
								cursorSprite.setTransform(Sprite.TRANS_ROT180);
								cursorSprite.setPosition(GameCanvas.screenWidth / 2 - cursorSprite.getWidth() - 10 - 1, 21);
								cursorSprite.paint(graphics);
							}
						}
						break;
					case 4: {
						// The pointer is a point at twice Score.radius, rotated around the screen
						// centre by board.pointerAngle. Each angle range picks a panel side and a
						// sprite turn so the arrow faces the right way.
						short[] pointerPosition = Score.rotatePoint(GameCanvas.screenWidth / 2 + 1, Score.radius << 1, GameCanvas.screenWidth / 2 + 1, GameCanvas.screenHeight / 2 + 1, board.pointerAngle);
						if (board.pointerAngle >= 0 && board.pointerAngle < 90) {
							drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
							cursorSprite.setTransform(Sprite.TRANS_ROT90);
							cursorSprite.setPosition(pointerPosition[0], pointerPosition[1]);
							if (GameCanvas.frameTicks % 8 > 2) {
								cursorSprite.paint(graphics);
							}
						} else if (board.pointerAngle >= 90 && board.pointerAngle < 180) {
							drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
							cursorSprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
							cursorSprite.setPosition(pointerPosition[0] - cursorSprite.getWidth(), pointerPosition[1]);
							if (GameCanvas.frameTicks % 8 > 2) {
								cursorSprite.paint(graphics);
							}
						} else if (board.pointerAngle >= 180 && board.pointerAngle < 270) {
							drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
							cursorSprite.setTransform(Sprite.TRANS_ROT90);
							cursorSprite.setPosition(pointerPosition[0], pointerPosition[1]);
							if (GameCanvas.frameTicks % 8 > 2) {
								cursorSprite.paint(graphics);
							}
						} else if (board.pointerAngle >= 270 && board.pointerAngle < 340) {
							drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
							cursorSprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
							cursorSprite.setPosition(pointerPosition[0] - cursorSprite.getWidth(), pointerPosition[1]);
							if (GameCanvas.frameTicks % 8 > 2) {
								cursorSprite.paint(graphics);
							}
						} else if (board.pointerAngle >= 340 && board.pointerAngle < 360) {
							drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
							cursorSprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
							cursorSprite.setPosition(pointerPosition[0] - cursorSprite.getWidth(), pointerPosition[1] - cursorSprite.getWidth() / 2);
							if (GameCanvas.frameTicks % 8 > 2) {
								cursorSprite.paint(graphics);
							}
						}
						break;
					}
					case 5: {
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						if (GameCanvas.frameTicks % 8 > 2) {
							cursorSprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
							cursorSprite.setPosition(30, 30);
							cursorSprite.paint(graphics);
							GameCanvas.textMode = 2;
							int x = GameCanvas.screenWidth / 2;
							int y = GameCanvas.screenHeight / 2 - 20;
							GameCanvas.drawText(graphics, GameCanvas.strings[79], x, y + 4, false, (17));
						}
						break;
					}
					case 6: {
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						if (GameCanvas.frameTicks % 8 > 2) {
							cursorSprite.setTransform(Sprite.TRANS_ROT180);
							cursorSprite.setPosition(GameCanvas.screenWidth / 2 - cursorSprite.getWidth() - 10, GameCanvas.screenHeight / 2);
							cursorSprite.paint(graphics);
						}
						// This state also ends any held rotation on every frame it is shown.
						holding = false;
						break;
					}
					case 7: {
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						if (GameCanvas.frameTicks % 8 > 2) {
							cursorSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
							cursorSprite.setPosition(cursorSprite.getWidth() + 15, 15);
							cursorSprite.paint(graphics);
						}
						break;
					}
					case 8: {
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						if (GameCanvas.frameTicks % 8 > 2) {
							cursorSprite.setTransform(Sprite.TRANS_ROT180);
							cursorSprite.setPosition(GameCanvas.screenWidth / 2 - cursorSprite.getWidth() - 10 - 1, 21);
							cursorSprite.paint(graphics);
						}
						break;
					}
					case 12: {
						// As in state 2, a pointer in the lower half puts the panel at the top.
						if (cursorSprite.getY() + cursorSprite.getHeight() > GameCanvas.screenHeight / 2) {
							topTextPanel = true;
							bottomTextPanel = false;
							drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
							if (GameCanvas.frameTicks % 8 > 2) {
								cursorSprite.paint(graphics);
							}
						} else {
							drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
							if (GameCanvas.frameTicks % 8 > 2) {
								cursorSprite.paint(graphics);
							}
						}
						break;
					}
					case 16: {
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						break;
					}
					case 17: {
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						if (GameCanvas.frameTicks % 8 > 2) {
							cursorSprite.setTransform(Sprite.TRANS_ROT270);
							cursorSprite.setPosition(GameCanvas.screenWidth - 30 - cursorSprite.getWidth(), 30);
							cursorSprite.paint(graphics);
							cursorSprite.setFrame(0);
							GameCanvas.textMode = 2;
							int x = GameCanvas.screenWidth / 2;
							int y = GameCanvas.screenHeight / 2 - 20;
							GameCanvas.drawText(graphics, GameCanvas.strings[78], x, y + 4, false, (17));
						}
						break;
					}
					case 18: {
						topTextPanel = false;
						bottomTextPanel = true;
						if (GameCanvas.selectedMode != 2 && Score.highlightSprite != null) {
							Score.highlightSprite.paint(graphics);
						}
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						break;
					}
					// The name-entry screen draws itself through GameCanvas.textInput instead of
					// messageBox.
					case 19: {
						GameCanvas.textInput.paint(graphics);
						break;
					}
					case 20:
					case 21:
					case 30:
					case 32:
					case 33:
					case 34:
					case 35: {
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						break;
					}
					case 23: {
						topTextPanel = false;
						bottomTextPanel = true;
						if (GameCanvas.selectedMode != 2 && Score.highlightSprite != null) {
							Score.highlightSprite.paint(graphics);
						}
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						if (GameCanvas.frameTicks % 8 > 2) {
						}
						break;
					}
					case 24: {
						topTextPanel = false;
						bottomTextPanel = true;
						if (GameCanvas.selectedMode != 2 && Score.highlightSprite != null) {
							Score.highlightSprite.paint(graphics);
						}
						break;
					}
					case 31: {
						// Showing this state clears lastResultOk, which turns off the first-time
						// hints in update and onHitAt.
						GameCanvas.lastResultOk = false;
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						break;
					}
					case 36: {
						topTextPanel = false;
						bottomTextPanel = true;
						drawPanel(graphics, (GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight() - 30, messageBox.getFullWidth(), messageBox.getFullHeight(), true);
						if (GameCanvas.frameTicks % 8 > 2) {
							cursorSprite.setTransform(Sprite.TRANS_ROT180);
							cursorSprite.setPosition(GameCanvas.screenWidth / 2 - cursorSprite.getWidth() - 10 - 1, 21);
							cursorSprite.paint(graphics);
						}
						break;
					}
					default:
						break;
				}
			}
			if (ticks == 0 && canPlay) {
				if (!paused) {
					if (pendingTitle) {
						paused = true;
						state = 16;
						if (GameCanvas.selectedMode == 0) {
							// Mode 0 levels 5, 9 and 13 use strings 60. Every other case uses one
							// title per mode, 31, 57, 58 or 59, so in mode 0 the inner switch only
							// reaches case 0.
							if (GameCanvas.levelProgress == 5 || GameCanvas.levelProgress == 9 || GameCanvas.levelProgress == 13) {
								messageBox.blinkCounter = 0;
								messageBuffer[0] = GameCanvas.strings[60];
							} else {
								switch (GameCanvas.selectedMode) {
									case 0:
										messageBox.blinkCounter = 0;
										messageBuffer[0] = GameCanvas.strings[31];
										break;
									case 1:
										messageBox.blinkCounter = 0;
										messageBuffer[0] = GameCanvas.strings[57];
										break;
									case 2:
										messageBox.blinkCounter = 0;
										messageBuffer[0] = GameCanvas.strings[58];
										break;
									case 3:
										messageBox.blinkCounter = 0;
										messageBuffer[0] = GameCanvas.strings[59];
										break;
								}
							}
						} else {
							switch (GameCanvas.selectedMode) {
								case 0:
									messageBox.blinkCounter = 0;
									messageBuffer[0] = GameCanvas.strings[31];
									break;
								case 1:
									messageBox.blinkCounter = 0;
									messageBuffer[0] = GameCanvas.strings[57];
									break;
								case 2:
									messageBox.blinkCounter = 0;
									messageBuffer[0] = GameCanvas.strings[58];
									break;
								case 3:
									messageBox.blinkCounter = 0;
									messageBuffer[0] = GameCanvas.strings[59];
									break;
							}
						}
						messageBox.setLines(messageBuffer);
						pendingTitle = false;
						topTextPanel = false;
						bottomTextPanel = true;
					} else if (pendingPause) {
						paused = true;
						state = 30;
						messageBuffer[0] = GameCanvas.strings[43];
						messageBox.setLines(messageBuffer);
						pendingPause = false;
					} else if (pendingQuit) {
						paused = true;
						state = 5;
						messageBox.blinkCounter = 0;
						messageBuffer[0] = GameCanvas.strings[66];
						messageBox.setLines(messageBuffer);
						pendingQuit = false;
					} else if (pendingRetry) {
						paused = true;
						state = 21;
						messageBox.blinkCounter = 0;
						messageBuffer[0] = GameCanvas.strings[44];
						messageBox.setLines(messageBuffer);
						pendingRetry = false;
					} else if (pendingOptions) {
						paused = true;
						state = 17;
						messageBox.blinkCounter = 0;
						messageBuffer[0] = GameCanvas.strings[26];
						messageBox.setLines(messageBuffer);
						pendingOptions = false;
						topTextPanel = false;
						bottomTextPanel = true;
					} else if (pendingScores) {
						paused = true;
						state = 20;
						messageBox.blinkCounter = 0;
						messageBuffer[0] = GameCanvas.strings[45];
						messageBox.setLines(messageBuffer);
						pendingScores = false;
					} else if (pendingHelpText) {
						paused = true;
						topTextPanel = false;
						bottomTextPanel = true;
						state = 6;
						messageBox.blinkCounter = 0;
						messageBuffer[0] = GameCanvas.strings[30];
						messageBox.setLines(messageBuffer);
						pendingHelpText = false;
					} else if (pendingStart) {
						paused = true;
						state = 4;
						messageBox.blinkCounter = 0;
						messageBuffer[0] = GameCanvas.strings[27];
						messageBox.setLines(messageBuffer);
						pendingStart = false;
						topTextPanel = false;
						bottomTextPanel = true;
					} else if (pendingEnding) {
						paused = true;
						state = 31;
						messageBox.blinkCounter = 0;
						messageBuffer[0] = GameCanvas.strings[67];
						messageBox.setLines(messageBuffer);
						pendingEnding = false;
						canPlay = false;
					} else if (pendingLevelIntro) {
						paused = true;
						topTextPanel = true;
						bottomTextPanel = false;
						state = 1;
						messageBox.blinkCounter = 0;
						messageBuffer[0] = GameCanvas.strings[29];
						messageBox.setLines(messageBuffer);
						pendingLevelIntro = false;
					} else if (pendingLoad) {
						paused = true;
						topTextPanel = false;
						bottomTextPanel = true;
						state = 7;
						messageBox.blinkCounter = 0;
						messageBuffer[0] = GameCanvas.strings[28];
						messageBox.setLines(messageBuffer);
						pendingLoad = false;
					} else if (pendingStart) {
						paused = true;
						state = 4;
						messageBox.blinkCounter = 0;
						messageBuffer[0] = GameCanvas.strings[27];
						pendingLoad = false;
					} else if (pendingBonus) {
						paused = true;
						state = 3;
						messageBuffer[0] = GameCanvas.strings[68];
						messageBox.setLines(messageBuffer);
						pendingBonus = false;
					} else if (pendingWin) {
						paused = true;
						state = 32;
						messageBuffer[0] = GameCanvas.strings[69];
						messageBox.setLines(messageBuffer);
						pendingWin = false;
					} else if (pendingLose) {
						paused = true;
						state = 33;
						messageBuffer[0] = GameCanvas.strings[70];
						messageBox.setLines(messageBuffer);
						pendingLose = false;
					} else if (pendingFail) {
						paused = true;
						state = 34;
						messageBuffer[0] = GameCanvas.strings[71];
						messageBox.setLines(messageBuffer);
						pendingFail = false;
						canPlay = false;
					} else if (pendingEnd) {
						paused = true;
						state = 35;
						messageBuffer[0] = GameCanvas.strings[72];
						messageBox.setLines(messageBuffer);
						pendingEnd = false;
						canPlay = false;
						GameCanvas.lastResultOk = false;
					}
				}
			}

			// The pause menu hides the combo text, the banner and the sliding message; every other
			// paused state still shows them.
			if (!paused || state != 0) {
				if (messageCountdown >= 0) {
					GameCanvas.drawText(graphics, new StringBuffer().append(String.valueOf(Score.comboValue)).append(" ").append(GameCanvas.strings[105]).toString(),
							GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 20, false, (17));
					messageCountdown++;
					if (messageCountdown >= 10) {
						messageCountdown = -1;
					}
				}

				if (bannerTimer >= 0) {
					int bx = (GameCanvas.screenWidth - bottomBanner.getFullWidth()) / 2;
					int by = 0;
					// The banner slides down 3 pixels per frame, so at timer 5 it is at y = 15. It
					// holds at 30 once the timer stops at 10.
					if (bannerTimer <= 10) {
						by = (30 * bannerTimer) / 10;
					}
					bottomBanner.setPosition(bx, by);
					bottomBanner.paint(graphics);
					if (bannerTimer < 10) {
						bannerTimer++;
					}
				}
				if (messageTimer >= 0) {
					GameCanvas.strings[messageId].length();
					int textY = 0;
					// slides in, shakes around the centre, then slides out
					if (messageTimer <= 20) {
						textY = (GameCanvas.cursorSprite.getHeight())
								+ (((GameCanvas.centerY - GameCanvas.cursorSprite.getWidth()) * messageTimer) / 20);
					} else if (messageTimer <= 30) {
						if (messageTimer % 2 == 0)
							textY = GameCanvas.centerY + 5;
						else
							textY = GameCanvas.centerY - 5;
					} else {
						textY = GameCanvas.centerY - (GameCanvas.cursorSprite.getHeight() << 1) + (((messageTimer - 30) * GameCanvas.centerY) / 20);
					}
					graphics.setColor(255, 255, 255);
					GameCanvas.textMode = 2;
					messageBox.blinkCounter = 0;
					// In mode 0 the level number shown skips the earlier special levels: progress
					// 3 shows 2, 7 shows 5, 11 shows 8 and 14 shows 10.
					int text2 = GameCanvas.levelProgress;
					if (GameCanvas.selectedMode == 0) {
						if (GameCanvas.levelProgress > 13) {
							text2 = GameCanvas.levelProgress - 4;
						} else if (GameCanvas.levelProgress > 9) {
							text2 = GameCanvas.levelProgress - 3;
						} else if (GameCanvas.levelProgress > 5) {
							text2 = GameCanvas.levelProgress - 2;
						} else {
							text2 = GameCanvas.levelProgress - 1;
						}
					}
					String text = GameCanvas.strings[messageId];
					String[] lines = new String[1];
					lines[0] = text;
					// Message 61 shows the level number after its text. Message 74 shows
					// lastMessageValue before its text and strings 75 on the line below its
					// wrapped text.
					if (messageId == 61) {
						String text3 = new StringBuffer().append(text).append(" ").toString();
						text = new StringBuffer().append(text3).append(text2).toString();
					}
					if (messageId == 74) {
						String text5 = new StringBuffer().append("")
								.append(lastMessageValue)
								.toString();
						String text6 = new StringBuffer().append(text5).append(" ").toString();
						text = new StringBuffer().append(text6).append(GameCanvas.strings[messageId])
								.toString();
					}
					GameCanvas.drawText(graphics, text, GameCanvas.screenWidth / 2, textY, false, Graphics.TOP | Graphics.HCENTER);
					if (messageId == 74) {
						String[] wrapped = titleMenu.wrapText(GameCanvas.strings[74], GameCanvas.screenWidth - 2, 2);
						GameCanvas.drawText(graphics, GameCanvas.strings[75], GameCanvas.screenWidth / 2, textY + (wrapped.length * (GameCanvas.cornerSprite.getHeight() + 4)), false, Graphics.TOP | Graphics.HCENTER);
					}
					if (messageId == 93) {
						GameCanvas.drawText(graphics, GameCanvas.strings[94], GameCanvas.screenWidth / 2, textY + 20, false, Graphics.TOP | Graphics.HCENTER);
						GameCanvas.drawText(graphics, GameCanvas.strings[95], GameCanvas.screenWidth / 2, textY + 40, false, Graphics.TOP | Graphics.HCENTER);
					}

					if (messageId == 77) {
						GameCanvas.drawText(graphics, GameCanvas.strings[76], GameCanvas.screenWidth / 2, textY + 20, false, Graphics.TOP | Graphics.HCENTER);
					}
					messageTimer++;
					// When message 77 ends in mode 0 on levels 2–3, 6–7 or 10–11, message 74
					// starts straight after it, with value 2 on levels 2, 6 and 10 and value 1 on
					// 3, 7 and 11. Restarting sets the timer to 0 and hides the banner.
					if ((messageId == 77 || messageId == 74) && messageTimer == 40) {
						messageTimer = -1;
						if (GameCanvas.selectedMode == 0
							&& messageId == 77
							&& (1 < GameCanvas.levelProgress && GameCanvas.levelProgress < 4
								|| 5 < GameCanvas.levelProgress
								&& GameCanvas.levelProgress < 8 || 9 < GameCanvas.levelProgress
							&& GameCanvas.levelProgress < 12)) {
							if (GameCanvas.levelProgress == 2 || GameCanvas.levelProgress == 6
								|| GameCanvas.levelProgress == 10) {
								lastMessageValue = 2;
							}
							if (GameCanvas.levelProgress == 3 || GameCanvas.levelProgress == 7
								|| GameCanvas.levelProgress == 11) {
								lastMessageValue = 1;
							}
							messageId = 74;
							messageTimer = 0;
							bannerTimer = -1;
						}
					}
					// Other messages end at frame 43, and message 61 chains into message 73 the
					// same way.
					if (messageTimer == 43) {
						messageTimer = -1;
						if (messageId == 61) {
							messageId = 73;
							messageTimer = 0;
							bannerTimer = -1;
						}
					}
				}
			}

		} catch (Exception exception) {
			// Any exception while painting is printed and the rest of that frame is skipped. The
			// timers it has not yet reached therefore do not advance that frame.
			exception.toString();
			exception.printStackTrace();
		}
	}

	/**
	 * Handles key codes: 15 and 17/50/56 go to the pause menu or messageBox, 16/54 and 18/52 start
	 * rotating forward or in reverse, 19 opens the pause menu or picks a line, 20 stops rotating,
	 * and 21/53 confirm. It is synchronized with keyReleased, so the two never change the
	 * direction flags at the same time.
	 */
	public final synchronized void keyPressed(int key) {
		try {
			switch (key) {
				case 15: {
					if (state == 0 && paused) {
						menu.handleKey(key);
					} else {
						messageBox.handleKey(key);
					}
					break;
				}
				case 16:
				case 54: {
					holding = true;
					rightHeld = true;
					reverseDirection = false;
					break;
				}
				case 17:
				case 50:
				case 56: {
					if (state == 0 && paused) {
						menu.handleKey(key);
					} else {
						messageBox.handleKey(key);
					}
					break;
				}
				case 18:
				case 52: {
					holding = true;
					rightHeld = false;
					reverseDirection = true;
					break;
				}
				case 19: {
					// The first press only opens the pause menu; menu.select(0) is called before
					// state becomes 0. Pressing again while the menu shows picks the current line.
					if (!paused) {
						paused = !paused;
						menu.select(0);
						state = 0;
					} else if (state == 0 && paused) {
						// Resuming clamps musicIndex to the unlocked level count and relabels the
						// music line. state 666 then stops paint2 from drawing the menu panel.
						if (menu.getSelectedText().indexOf(GameCanvas.strings[1]) != -1) {
							if (GameCanvas.musicIndex > GameCanvas.levelCount) {
								GameCanvas.musicIndex = GameCanvas.levelCount;
								if (GameCanvas.musicIndex == 1) {
									menu.setLine(new StringBuffer()
											.append(GameCanvas.strings[5])
											.append(" ")
											.append(GameCanvas.soundEnabled ? GameCanvas.strings[82]
											: GameCanvas.strings[9]).toString(), 2);
								}
								if (GameCanvas.musicIndex == 2) {
									menu.setLine(new StringBuffer()
											.append(GameCanvas.strings[5])
											.append(" ")
											.append(GameCanvas.soundEnabled ? GameCanvas.strings[83]
											: GameCanvas.strings[9]).toString(), 2);
								}
								if (GameCanvas.musicIndex == 3) {
									menu.setLine(new StringBuffer()
											.append(GameCanvas.strings[5])
											.append(" ")
											.append(GameCanvas.soundEnabled ? GameCanvas.strings[84]
											: GameCanvas.strings[9]).toString(), 2);
								}
								if (GameCanvas.musicIndex == 4) {
									menu.setLine(new StringBuffer()
											.append(GameCanvas.strings[5])
											.append(" ")
											.append(GameCanvas.soundEnabled ? GameCanvas.strings[85]
											: GameCanvas.strings[9]).toString(), 2);
								}
							}
							paused = false;
							if (state == 0) {
								state = 666;
							}
						} else if (menu.getSelectedText().indexOf(GameCanvas.strings[15]) != -1) {
							// In mode 1 the elapsed time is saved to record 6, and the level and
							// score are read back from Board.currentLevel and record 5 before
							// screen 3 opens.
							if (GameCanvas.selectedMode == 1) {
								GameCanvas.saveRecord(String.valueOf(Board.elapsed), 6);
							}
							if (GameCanvas.musicIndex > GameCanvas.levelCount) {
								GameCanvas.musicIndex = GameCanvas.levelCount;
							}

							if (GameCanvas.selectedMode == 1) {
								GameCanvas.levelProgress = Board.currentLevel();
								Score.score = (short) GameCanvas.readIntRecord(5);
							}
							GameCanvas.setScreen(3);
						} else if (menu.getSelectedText().indexOf(GameCanvas.strings[5]) != -1) {
							// Cycles the music slot through 0..levelCount and wraps to 0; with
							// levelCount 2 it goes 0, 1, 2, 0. Slots 2 to 4 only start their track
							// once enough levels are unlocked, but the label still changes.
							GameCanvas.musicIndex++;
							if (GameCanvas.musicIndex > GameCanvas.levelCount) {
								GameCanvas.musicIndex = 0;
							}
							if (GameCanvas.musicIndex == 0) {
								GameCanvas.soundEnabled = false;
								menu.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[8]
										: GameCanvas.strings[9]).toString(), 2);
								GameCanvas.stopMusic(true);
								menuOptions.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[8]
										: GameCanvas.strings[9]).toString(), 1);
							}
							if (GameCanvas.musicIndex == 1) {
								GameCanvas.soundEnabled = true;
								GameCanvas.stopMusic(true);
								GameCanvas.playMusic(0);
								menu.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[82]
										: GameCanvas.strings[9]).toString(), 2);
								menuOptions.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[8]
										: GameCanvas.strings[9]).toString(), 1);
							}
							if (GameCanvas.musicIndex == 2) {
								if (GameCanvas.levelCount > 1) {
									GameCanvas.stopMusic(true);
									GameCanvas.playMusic(1);
								}
								menu.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[83]
										: GameCanvas.strings[9]).toString(), 2);
							}
							if (GameCanvas.musicIndex == 3) {
								if (GameCanvas.levelCount > 2) {
									GameCanvas.stopMusic(true);
									GameCanvas.playMusic(3);
								}
								menu.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[84]
										: GameCanvas.strings[9]).toString(), 2);
							}
							if (GameCanvas.musicIndex == 4) {
								if (GameCanvas.levelCount > 3) {
									GameCanvas.stopMusic(true);
									GameCanvas.playMusic(4);
								}
								menu.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[85]
										: GameCanvas.strings[9]).toString(), 2);
							}
						} else if (menu.getSelectedText().indexOf(GameCanvas.strings[6]) != -1) {
							GameCanvas.vibrationEnabled = !GameCanvas.vibrationEnabled;
							GameCanvas.saveRecord(GameCanvas.vibrationEnabled ? "1" : "0", 8);
							menu.setLine(new StringBuffer()
									.append(GameCanvas.strings[6])
									.append(" ")
									.append(GameCanvas.vibrationEnabled ? GameCanvas.strings[8]
									: GameCanvas.strings[9]).toString(),
									3);
						} else if (menu.getSelectedText().indexOf(GameCanvas.strings[34]) != -1) {
							// Quitting saves mode 1's elapsed time, sets the mode to -1, returns
							// to screen 2, and resets levelProgress and the hint text.
							if (GameCanvas.selectedMode == 1) {
								GameCanvas.saveRecord(String.valueOf(Board.elapsed), 6);
							}
							if (GameCanvas.selectedMode == 0) {
								String.valueOf(Score.levelScore);
							}
							GameCanvas.selectedMode = -1;
							GameCanvas.setScreen(2);
							if (GameCanvas.musicIndex > GameCanvas.levelCount) {
								GameCanvas.musicIndex = GameCanvas.levelCount;
							}
							GameCanvas.hintText = null;
							GameCanvas.levelProgress = 0;
							if (GameCanvas.hasVibration) {
								if (GameCanvas.vibrationEnabled) {
									menuOptions.setLine(new StringBuffer()
											.append(GameCanvas.strings[6])
											.append(" ")
											.append(GameCanvas.vibrationEnabled ? GameCanvas.strings[8]
											: GameCanvas.strings[9]).toString(), 2);
								} else {
									menuOptions.setLine(new StringBuffer()
											.append(GameCanvas.strings[6])
											.append(" ")
											.append(GameCanvas.vibrationEnabled ? GameCanvas.strings[8]
											: GameCanvas.strings[9]).toString(), 2);
								}
							}
						}
					}
					break;
				}
				case 20: {
					holding = false;
					break;
				}
				case 21:
				case 53: {
					// On the result screens (states 23 and 24), beating the record for the current
					// mode shows strings 99 in state 18. Mode 2 compares minutes and then seconds,
					// and the other modes compare Score.score; otherwise play returns to screen 2.
					if (paused && state == 23) {
						if (GameCanvas.selectedMode == 2
								&& (Board.timeMinutes > GameCanvas.recordMinutes2 || Board.timeMinutes == GameCanvas.recordMinutes2
								&& Board.timeSeconds > GameCanvas.recordSeconds2)) {
							messageBuffer[0] = GameCanvas.strings[99];
							state = 18;
							messageBox.setLines(messageBuffer);
							paused = true;
						} else if (GameCanvas.selectedMode == 3
								&& Score.score > GameCanvas.recordScore3) {
							messageBuffer[0] = GameCanvas.strings[99];
							state = 18;
							messageBox.setLines(messageBuffer);
							paused = true;
						} else if (GameCanvas.selectedMode == 1
								&& Score.score > GameCanvas.recordMinutes1) {
							messageBuffer[0] = GameCanvas.strings[99];
							state = 18;
							messageBox.setLines(messageBuffer);
							paused = true;
						} else if (GameCanvas.selectedMode == 0
								&& Score.score > GameCanvas.recordScore0) {
							messageBuffer[0] = GameCanvas.strings[99];
							state = 18;
							messageBox.setLines(messageBuffer);
							paused = true;
						} else {
							GameCanvas.scoreSubmitted = false;
							paused = false;
							GameCanvas.screenState = -1;
							GameCanvas.selectedMode = -1;
							GameCanvas.setScreen(2);
							GameCanvas.hintText = null;
							GameCanvas.levelProgress = 0;
						}
						break;
					}
					if (paused && state == 24) {
						if (GameCanvas.selectedMode == 2
								&& (Board.timeMinutes > GameCanvas.recordMinutes2 || Board.timeMinutes == GameCanvas.recordMinutes2
								&& Board.timeSeconds > GameCanvas.recordSeconds2)) {
							messageBuffer[0] = GameCanvas.strings[99];
							state = 18;
							messageBox.setLines(messageBuffer);
							paused = true;
						} else if (GameCanvas.selectedMode == 3
								&& Score.score > GameCanvas.recordScore3) {
							messageBuffer[0] = GameCanvas.strings[99];
							state = 18;
							messageBox.setLines(messageBuffer);
							paused = true;
						} else if (GameCanvas.selectedMode == 1
								&& Score.score > GameCanvas.recordMinutes1) {
							messageBuffer[0] = GameCanvas.strings[99];
							state = 18;
							messageBox.setLines(messageBuffer);
							paused = true;
						} else if (GameCanvas.selectedMode == 3
								&& Score.score > GameCanvas.recordScore3) {
							messageBuffer[0] = GameCanvas.strings[99];
							state = 18;
							messageBox.setLines(messageBuffer);
							paused = true;
						} else if (GameCanvas.selectedMode == 1
								&& Score.score > GameCanvas.recordMinutes1) {
							messageBuffer[0] = GameCanvas.strings[99];
							state = 18;
							messageBox.setLines(messageBuffer);
							paused = true;
						} else if (GameCanvas.selectedMode == 0
								&& Score.score > GameCanvas.recordScore0) {
							messageBuffer[0] = GameCanvas.strings[99];
							state = 18;
							messageBox.setLines(messageBuffer);
							paused = true;
						} else {
							GameCanvas.scoreSubmitted = false;
							paused = false;
							GameCanvas.screenState = -1;
							GameCanvas.selectedMode = -1;
							GameCanvas.setScreen(2);
							GameCanvas.hintText = null;
							GameCanvas.levelProgress = 0;
						}
						break;
					}
					// In the pause menu, confirm does the same as key 19, but resuming does not
					// set state 666, and the method returns so none of the message handling below
					// runs.
					if (state == 0 && paused) {
						if (menu.getSelectedText().indexOf(GameCanvas.strings[1]) != -1) {
							if (GameCanvas.musicIndex > GameCanvas.levelCount) {
								GameCanvas.musicIndex = GameCanvas.levelCount;
								if (GameCanvas.musicIndex == 1) {
									menu.setLine(new StringBuffer()
											.append(GameCanvas.strings[5])
											.append(" ")
											.append(GameCanvas.soundEnabled ? GameCanvas.strings[82]
											: GameCanvas.strings[9]).toString(), 2);
								}
								if (GameCanvas.musicIndex == 2) {
									menu.setLine(new StringBuffer()
											.append(GameCanvas.strings[5])
											.append(" ")
											.append(GameCanvas.soundEnabled ? GameCanvas.strings[83]
											: GameCanvas.strings[9]).toString(), 2);
								}
								if (GameCanvas.musicIndex == 3) {
									menu.setLine(new StringBuffer()
											.append(GameCanvas.strings[5])
											.append(" ")
											.append(GameCanvas.soundEnabled ? GameCanvas.strings[84]
											: GameCanvas.strings[9]).toString(), 2);
								}
								if (GameCanvas.musicIndex == 4) {
									menu.setLine(new StringBuffer()
											.append(GameCanvas.strings[5])
											.append(" ")
											.append(GameCanvas.soundEnabled ? GameCanvas.strings[85]
											: GameCanvas.strings[9]).toString(), 2);
								}
							}
							paused = false;
						} else if (menu.getSelectedText().indexOf(GameCanvas.strings[15]) != -1) {
							if (GameCanvas.selectedMode == 1) {
								GameCanvas.saveRecord(String.valueOf(Board.elapsed), 6);
							}
							if (GameCanvas.musicIndex > GameCanvas.levelCount) {
								GameCanvas.musicIndex = GameCanvas.levelCount;
							}

							if (GameCanvas.selectedMode == 1) {
								GameCanvas.levelProgress = Board.currentLevel();
								Score.score = (short) GameCanvas.readIntRecord(5);
							}
							GameCanvas.setScreen(3);
						} else if (menu.getSelectedText().indexOf(GameCanvas.strings[5]) != -1) {
							GameCanvas.musicIndex++;
							if (GameCanvas.musicIndex > GameCanvas.levelCount) {
								GameCanvas.musicIndex = 0;
							}
							if (GameCanvas.musicIndex == 0) {
								GameCanvas.soundEnabled = false;
								menu.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[8]
										: GameCanvas.strings[9]).toString(), 2);
								GameCanvas.stopMusic(true);
								menuOptions.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[8]
										: GameCanvas.strings[9]).toString(), 1);
							}
							if (GameCanvas.musicIndex == 1) {
								GameCanvas.soundEnabled = true;
								GameCanvas.stopMusic(true);
								GameCanvas.playMusic(0);
								menu.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[82]
										: GameCanvas.strings[9]).toString(), 2);
								menuOptions.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[8]
										: GameCanvas.strings[9]).toString(), 1);
							}
							if (GameCanvas.musicIndex == 2) {
								if (GameCanvas.levelCount > 1) {
									GameCanvas.stopMusic(true);
									GameCanvas.playMusic(1);
								}
								menu.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[83]
										: GameCanvas.strings[9]).toString(), 2);
							}
							if (GameCanvas.musicIndex == 3) {
								if (GameCanvas.levelCount > 2) {
									GameCanvas.stopMusic(true);
									GameCanvas.playMusic(3);
								}
								menu.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[84]
										: GameCanvas.strings[9]).toString(), 2);
							}
							if (GameCanvas.musicIndex == 4) {
								if (GameCanvas.levelCount > 3) {
									GameCanvas.stopMusic(true);
									GameCanvas.playMusic(4);
								}
								menu.setLine(new StringBuffer()
										.append(GameCanvas.strings[5])
										.append(" ")
										.append(GameCanvas.soundEnabled ? GameCanvas.strings[85]
										: GameCanvas.strings[9]).toString(), 2);
							}
						} else if (menu.getSelectedText().indexOf(GameCanvas.strings[6]) != -1) {
							GameCanvas.vibrationEnabled = !GameCanvas.vibrationEnabled;
							GameCanvas.saveRecord(GameCanvas.vibrationEnabled ? "1" : "0", 8);
							menu.setLine(new StringBuffer()
									.append(GameCanvas.strings[6])
									.append(" ")
									.append(GameCanvas.vibrationEnabled ? GameCanvas.strings[8]
									: GameCanvas.strings[9]).toString(), 3);
						} else if (menu.getSelectedText().indexOf(GameCanvas.strings[34]) != -1) {
							if (GameCanvas.selectedMode == 1) {
								GameCanvas.saveRecord(String.valueOf(Board.elapsed), 6);
							}
							if (GameCanvas.selectedMode == 0) {
								String.valueOf(Score.levelScore);
							}
							GameCanvas.selectedMode = -1;
							GameCanvas.setScreen(2);
							if (GameCanvas.musicIndex > GameCanvas.levelCount) {
								GameCanvas.musicIndex = GameCanvas.levelCount;
							}
							GameCanvas.hintText = null;
							GameCanvas.levelProgress = 0;
							if (GameCanvas.hasVibration) {
								if (GameCanvas.vibrationEnabled) {
									menuOptions.setLine(new StringBuffer()
											.append(GameCanvas.strings[6])
											.append(" ")
											.append(GameCanvas.vibrationEnabled ? GameCanvas.strings[8]
											: GameCanvas.strings[9]).toString(), 2);
								} else {
									menuOptions.setLine(new StringBuffer()
											.append(GameCanvas.strings[6])
											.append(" ")
											.append(GameCanvas.vibrationEnabled ? GameCanvas.strings[8]
											: GameCanvas.strings[9]).toString(), 2);
								}
							}
						}
						return;
					}
					// Confirming state 35 outside modes 2 and 3 completes the level the same way
					// update does when the last meter fills.
					if (state == 35 && GameCanvas.selectedMode != 3 && GameCanvas.selectedMode != 2) {
						GameCanvas.levelComplete = true;
						Board.endLevel();
						GameCanvas.soundPlaying = true;
					}
					// Bonus levels and modes 1 to 3 end play on any confirm that reaches this
					// point.
					if ((GameCanvas.isBonusLevel()) || GameCanvas.selectedMode == 3
							|| GameCanvas.selectedMode == 2 || GameCanvas.selectedMode == 1) {
						canPlay = false;
					}
					// These modes and the hint and failure states resume play with the hints
					// turned off.
					if (GameCanvas.selectedMode == 1
							|| GameCanvas.selectedMode == 2
							|| GameCanvas.selectedMode == 3 || (GameCanvas.isBonusLevel()) || state == 2 || state == 34
							|| state == 12 || state == 36
							|| state == 3) {
						GameCanvas.lastResultOk = false;
						paused = false;
					}
					// The listed message states, or any state except 5 and 17 while hints are on,
					// are dismissed into state 22 and play resumes.
					if ((GameCanvas.lastResultOk && state != 5 && state != 17) || state == 31 || state == 7 || state == 32
							|| state == 33) {
						paused = false;
						state = 22;
					}
					return;
				}
				default:
					return;
			}
		} catch (Exception exception) {
			exception.toString();
			exception.printStackTrace();
		}
	}

	/**
	 * Rotation stops only when neither direction flag is still set. Releasing a direction key also
	 * leaves the matching hint state, 17 for 16/54 and 5 for 18/52, and goes to state 0.
	 */
	public final synchronized void keyReleased(int key) {
		switch (key) {
			case 16:
			case 54: {
				rightHeld = false;
				if (reverseDirection == false && (rightHeld == false)) {
					holding = false;
				}
				if (state == 17) {
					paused = !paused;
					state = 0;
				}
				break;
			}
			case 18:
			case 52: {
				reverseDirection = false;
				if (reverseDirection == false && (rightHeld == false)) {
					holding = false;
				}
				if (state == 5) {
					paused = !paused;
					state = 0;
					return;
				}
				break;
			}
			case 21:
			case 53: {
				return;
			}
			default:
				break;
		}
	}

	/**
	 * Deals the next piece type: a type from pieceQueue first, then maybe a special or weighted
	 * bonus type, and otherwise a random type from pieceTypes or specialTypes under the repeat
	 * limit. The chosen type is saved in lastType.
	 */
	public static byte nextPieceType() {
		byte result;
		if (!pieceQueue.empty()) {
			result = ((Byte) pieceQueue.pop()).byteValue();
			lastType = result;
			return result;
		}
		Vector typesToUse = pieceTypes;
		// every 13th piece may come from the special set, unless a special piece was just dealt
		if (moveCount % 13 == 0 && !specialTypes.isEmpty() && moveCount > 0) {
			if (lastType != 31 && lastType != 32) {
				typesToUse = specialTypes;
			}
		} else {
			int rand = GameCanvas.randomByte(1, 100);
			// After a type in 23..30, a roll of 88 or more allows a weighted bonus pick. For
			// example, bonusTypes {15, 16} have weights 4 and 4; with a limit of 5 the running
			// total reaches 4 and then 8, so 16 is chosen. If no running total passes the limit,
			// the normal pick below is used instead.
			if (lastType >= 23 && lastType <= 30) {
				if (rand >= 88) {
					if (!bonusTypes.isEmpty()) {
						int runningTot = 0;
						int limit = GameCanvas.randomByte(1, totalWeight);
						for (int i = 0; i < bonusTypes.size(); i++) {
							Byte typ = (Byte) bonusTypes.elementAt(i);
							runningTot += typeWeights[typ.byteValue() - 1];
							if (runningTot > limit) {
								lastType = typ.byteValue();
								return typ.byteValue();
							}
						}
					}
				}
			}
		}
		// a type may repeat at most once in a row
		boolean satisfied = false;
		// With only one type in the list, the loop stops after one draw even when that draw is a
		// second repeat.
		do {
			result = ((Byte) typesToUse.elementAt(GameCanvas
					.randomByte(0, typesToUse.size() - 1))).byteValue();
			if (result == lastType) {
				if (repeatCount < 1) {
					repeatCount++;
					satisfied = true;
				}
			} else {
				repeatCount = 0;
				satisfied = true;
			}
		} while (!satisfied && typesToUse.size() > 1);
		lastType = result;
		return result;
	}

	/**
	 * Called when a piece hits a grid cell, with the type it hit in hitType. In mode 0 it sets
	 * the hint text for that type. When a first-time hint applies, it pauses play and points the
	 * cursor at the cell's current screen position.
	 */
	public final void onHitAt(int row, int column, int topx, int hitType) {
		switch (hitType) {
			case 1: {
				if (GameCanvas.selectedMode == 0) {
					messageBuffer[0] = GameCanvas.strings[16];
					messageBox.setLines(messageBuffer);
					// When hints are on, hitting type 1 sets GameCanvas.selectedRow to 36, and
					// hitting types 15..22 sets it to 10.
					if (GameCanvas.lastResultOk) {
						GameCanvas.selectedRow = 36;
					}
				}
				break;
			}
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22: {
				if (GameCanvas.selectedMode == 0) {
					messageBuffer[0] = GameCanvas.strings[17];
					messageBox.setLines(messageBuffer);
					if (GameCanvas.lastResultOk) {
						GameCanvas.selectedRow = 10;
					}
				}
				break;
			}
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30: {
				if (GameCanvas.selectedMode == 0) {
					messageBuffer[0] = GameCanvas.strings[18];
					messageBox.setLines(messageBuffer);
				}
				break;
			}
			default:
				break;
		}
		// The first-time hint needs the type's flag, topx 0 and hints turned on. It clears the
		// flag so it only happens once, then shows state 12.
		if (Board.hasFlag(hitType, Board.slotFlags[ticks]) && topx == 0 && GameCanvas.lastResultOk) {
			Board.slotFlags[ticks] = Board.clearFlag(hitType, Board.slotFlags[ticks]);
			paused = true;
			hitPosition = new short[2];
			// The cell is rotated around the screen centre plus one pixel by the current
			// Score.rotation. The cursor is then drawn 10 pixels to the right of that point and
			// just above it.
			hitPosition = Score.rotatePoint(
					Score.cellX[row][column], Score.cellY[row][column],
					GameCanvas.screenWidth / 2 + 1,
					GameCanvas.screenHeight / 2 + 1, Score.rotation);
			cursorSprite.setTransform(Sprite.TRANS_NONE);
			cursorSprite.setPosition(hitPosition[0] + 10, hitPosition[1]
					- cursorSprite.getHeight());
			topTextPanel = false;
			bottomTextPanel = true;
			state = 12;
		}
		// A pending hit hint fires on a hit with topx above 0 and shows state 2, where paint2 puts
		// the panel on the half away from the cursor.
		if (pendingHit && topx > 0) {
			paused = true;
			hitPosition = new short[2];
			hitPosition = Score.rotatePoint(
					Score.cellX[row][column], Score.cellY[row][column],
					GameCanvas.screenWidth / 2 + 1,
					GameCanvas.screenHeight / 2 + 1, Score.rotation);
			cursorSprite.setTransform(Sprite.TRANS_NONE);
			cursorSprite.setPosition(hitPosition[0] + 10, hitPosition[1]
					- cursorSprite.getHeight());
			state = 2;
			pendingHit = false;
		}
	}

	/**
	 * Draws the message background in one of three layouts chosen by the panel flags. Only the
	 * centred box uses the given position and size and does not paint messageBox. The strip
	 * layouts paint messageBox themselves, except in state 0, where the menu is painted by the
	 * caller.
	 */
	private static void drawPanel(Graphics g, int left, int top, int fullWidth,
								  int fullHeight, boolean fillBack) {
		if (!bottomTextPanel) {
			if (!topTextPanel) {
				GameCanvas.drawGradient(g, left, top, fullWidth, fullHeight + 10,
						fillColorOne, fillColorTwo, 10, 10, true);
				g.setColor(0);
				g.drawRect(left - 1, top - 1, fullWidth + 1, fullHeight + 10);
			} else {
				GameCanvas.drawGradient(g, 0, 0, GameCanvas.screenWidth, messageBox.getFullHeight() + 3, fillColorOne, fillColorTwo, 10, 10, true);
				if (state != 0) {
					messageBox.setPosition((GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, 3);
					messageBox.paint(g);
				}
				g.setColor(0);
				g.drawRect(0, 0, GameCanvas.screenWidth + 1, messageBox.getFullHeight() + 3);
			}
		} else {
			GameCanvas.drawGradient(g, 0, GameCanvas.screenHeight - messageBox.getFullHeight() - 3, GameCanvas.screenWidth, messageBox.getFullHeight() + 3, fillColorOne, fillColorTwo, 10, 10, true);
			if (state != 0) {
				messageBox.setPosition((GameCanvas.screenWidth - messageBox.getFullWidth()) / 2, GameCanvas.screenHeight - messageBox.getFullHeight());
				messageBox.paint(g);
			}
			g.setColor(0);
			g.drawRect(-1, GameCanvas.screenHeight - messageBox.getFullHeight() - 3, GameCanvas.screenWidth + 1, messageBox.getFullHeight() + 3);
		}
	}

	/**
	 * When sound is on, restarts the track for music slots 2 to 4 and rewrites menu entry 2
	 * through GameCanvas.setElement, keeping the array it returns. Slots 0 and 1 are left
	 * unchanged.
	 */
	public static void updateMenuText() {
		if (GameCanvas.soundEnabled == true) {
			if (GameCanvas.musicIndex == 2) {
				GameCanvas.stopMusic(true);
				GameCanvas.playMusic(1);
				menuItems = GameCanvas.setElement(menuItems, new StringBuffer()
						.append(GameCanvas.strings[5])
						.append(" ")
						.append(GameCanvas.strings[83])
						.toString(), 2);
			} else if (GameCanvas.musicIndex == 3) {
				GameCanvas.stopMusic(true);
				GameCanvas.playMusic(3);
				menuItems = GameCanvas.setElement(menuItems, new StringBuffer()
						.append(GameCanvas.strings[5])
						.append(" ")
						.append(GameCanvas.strings[84])
						.toString(), 2);
			} else if (GameCanvas.musicIndex == 4) {
				GameCanvas.stopMusic(true);
				GameCanvas.playMusic(4);
				menuItems = GameCanvas.setElement(menuItems, new StringBuffer()
						.append(GameCanvas.strings[5])
						.append(" ")
						.append(GameCanvas.strings[85])
						.toString(), 2);
			}
		}
	}

	public static final boolean isSpecialType(byte type) {
		// Special types are exactly 23 to 32, the ten slots of typeCounts.
		return (type >= 23 && type <= 32);
	}

	/**
	 * Rebuilds typeCounts from the grid. It also sets Score.pieceCount to the number of special
	 * balls on the grid, not to the number of all balls, and then counts how many special types
	 * are present.
	 */
	static void countPieceTypes() {
		for (int i = 0; i < typeCounts.length; i++) {
			typeCounts[i] = 0;
		}
		Score.pieceCount = 0;
		for (int i = 0; i < Score.grid.length; i++) {
			for (int j = 0; j < Score.grid[i].length; j++) {
				Ball ball = Score.grid[i][j];
				if (ball != null) {
					if (isSpecialType(ball.type)) {
						typeCounts[ball.type - 23]++;
						Score.pieceCount++;
					}
				}
			}
		}
		distinctTypes = 0;
		for (int i = 0; i < typeCounts.length; i++) {
			if (typeCounts[i] > 0) {
				distinctTypes++;
			}
		}
	}

	/**
	 * Removes from the deal queue every piece of the removed type or of that type minus 8, and
	 * shows a particle at each one. The remaining types then move to the front of the queue, and
	 * the surplus pieces are dropped.
	 */
	private static void dropMatching(Vector fallingPieces, Ball justRemoved) {
		tempTypes.removeAllElements();
		matchFound = false;
		for (int i = 0; i < fallingPieces.size(); i++) {
			Ball piece = (Ball) fallingPieces.elementAt(i);
			tempTypes.addElement(new Byte(piece.type));
		}
		new Byte(justRemoved.type);
		new Byte((byte) (justRemoved.type - 8));
		byte type;
		// j is never decremented, so it keeps pointing at the queue position of the type being
		// checked while i steps back after each removal.
		for (int i = 0, j = 0; i < tempTypes.size(); i++, j++) {
			type = ((Byte) tempTypes.elementAt(i)).byteValue();
			if (type == justRemoved.type || type == justRemoved.type - 8) {
				Ball piece = (Ball) fallingPieces.elementAt(j);
				effects.addElement(new Particle(piece.getX() + 10 - 5, piece.getY() + 10 - 2));
				tempTypes.removeElementAt(i);
				i--;
				matchFound = true;
			}
		}
		// the remaining types move up the queue; surplus pieces are dropped
		for (int i = 0; i < fallingPieces.size(); i++) {
			Ball piece = (Ball) fallingPieces.elementAt(i);
			if (i < tempTypes.size()) {
				piece.setType(((Byte) tempTypes.elementAt(i)).byteValue());
			} else {
				fallingPieces.removeElement(piece);
				i--;
			}
		}
	}

	/**
	 * Counts a special ball added to the grid. In modes 1 and 3 it also adds a point to the first
	 * meter that has not reached its cap of 6, 12, 18 or 24 for meters 0 to 3; with meters {6, 12,
	 * 3, …} meters[2] becomes 4. Meter 4 is used once those are capped, and nothing is added once
	 * meter 4 reaches 30 or while paused.
	 */
	static void onPieceAdded(Ball newball) {
		if (isSpecialType(newball.type)) {
			if (GameCanvas.selectedMode == 1
					|| GameCanvas.selectedMode == 3) {
				int z = 0;
				while (Board.meters[z] == (z * 6) + 6) {
					if (z > 3) {
						break;
					}
					z++;
				}
				if (z < 5 && Board.meters[4] < 30 && !paused) {
					Board.meters[z] = Board.meters[z] + 1;
				}
			}

			typeCounts[newball.type - 23]++;
		}
	}

	/**
	 * Reverses onPieceAdded for a special ball. Mode 2 gains 1000 in timeBonus, and modes 1 and 3
	 * take a point from the last nonzero meter, so {6, 12, 0, 0, 0} becomes {6, 11, 0, 0, 0}.
	 * Nothing is taken once meter 0 is empty.
	 */
	static void onPieceRemoved(Ball justRemoved) {
		if (isSpecialType(justRemoved.type)) {
			if (GameCanvas.selectedMode == 2) {
				Board.timeBonus += 1000L;
			}
			if (GameCanvas.selectedMode == 1
					|| GameCanvas.selectedMode == 3) {
				int z = 4;
				while (Board.meters[z] <= 0) {
					if (z < 1) {
						break;
					}
					z--;
				}
				if (z > -1 && Board.meters[0] > 0 && !paused) {
					Board.meters[z] = Board.meters[z] - 1;
				}
			}
			// The count never drops below 0, so removing a ball that was never counted does not
			// push it negative.
			if (typeCounts[justRemoved.type - 23] > 0) {
				typeCounts[justRemoved.type - 23]--;
			}
			// When the last ball of a type leaves the grid in mode 1, the type stops being dealt
			// and is removed from the queue. This does not happen while an active piece still
			// matches, either one of the same type that is not armed, or one of the type minus 8.
			if (typeCounts[justRemoved.type - 23] == 0) {
				boolean offered = true;
				for (int i = 0; i < activePieces.size(); i++) {
					Ball ball2 = (Ball) activePieces.elementAt(i);
					if (!ball2.armed
							&& ball2.type == justRemoved.type
							|| ball2.type == justRemoved.type - 8) {
						offered = false;
						break;
					}
				}
				if (offered && pieceTypes.size() > 0
						&& GameCanvas.selectedMode == 1) {
					pieceTypes.removeElement(new Byte(justRemoved.type));
					bonusTypes.removeElement(new Byte((byte) (justRemoved.type - 8)));
					dropMatching(fallingPieces, justRemoved);
				}
			}
		}
	}
}
