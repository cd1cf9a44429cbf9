/*
 * Runs one falling-block puzzle screen. It holds the pixel layout, the theme paints, the game
 * state (MENU, PREGAME1, PREGAME2, GAME, RECORDS) and the per-frame update and drawing. update()
 * ticks the clock, finishes the startup load, moves through the pregame states, handles queued
 * input and the two repeaters, and in GAME commits locked placements, scores cleared rows and
 * shifts the board by a per-level speed. drawFrame() paints either the records table or the board,
 * pieces, panel and menu, and ends the drop and fall animations that setupDropAnimation and
 * setupFallAnimation prepare. Every coordinate helper reads fields set by updateLayout, so it is
 * re-run after level, group or speed changes. Settings are saved alternately to two slots, each
 * written both to the SD card and to internal storage.
 */
package peltatec.bplev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

class GameBoard {
	/**
	 * Pixel rows of the label, side-button and bottom-row blocks, set in updateLayout as a chain
	 * running down the panel.
	 */
	int labelBottom, sideTop, sideBottom, bottomRowTop;
	// background
	static private PaintBuilder currentBackground;
	// screen size
	static int screenWidth = 100;
	/**
	 * Both sizes are read by updateLayout, and screenWidth also sizes the records view and the
	 * cell clip.
	 */
	static int screenHeight = 100;
	/**
	 * Set in updateLayout to 2 px for every 320 px of panel width.
	 */
	static float lineWidth;
	// shape table
	static final ShapeTable blockStyle = new ShapeTable();
	// themes
	static private final PaintBuilder backgroundLight = new PaintBuilder(176, 208, 224);
	/**
	 * Text paints for the records view, scaled in updateLayout to 3.5% of the screen width with
	 * anti-aliasing off.
	 */
	static private final PaintSet accentPaint = new PaintSet(128, 0, 0);
	static private final PaintSet greyPaint = new PaintSet(96, 96, 96);
	/**
	 * Background choices indexed by gameSettings.shape. Touch area 11 steps through them and wraps
	 * at both ends.
	 */
	static private final PaintBuilder[] themeColors = {
		new PaintBuilder(72, 200, 255), new PaintBuilder(64, 176, 224),
		new PaintBuilder(56, 152, 192), new PaintBuilder(72, 255, 200),
		new PaintBuilder(64, 224, 176), new PaintBuilder(56, 192, 152),
		new PaintBuilder(224, 224, 128), new PaintBuilder(192, 192, 96),
		new PaintBuilder(160, 160, 64), new PaintBuilder(255, 144, 144),
		new PaintBuilder(224, 128, 128), new PaintBuilder(192, 108, 108),
		new PaintBuilder(128, 224, 224), new PaintBuilder(96, 192, 192),
		new PaintBuilder(64, 160, 160), new PaintBuilder(255, 136, 68),
		new PaintBuilder(240, 128, 64), new PaintBuilder(255, 255, 255),
		new PaintBuilder(228, 228, 228), new PaintBuilder(200, 200, 200), new PaintBuilder(64, 64, 64)
	};
	/**
	 * 21 with the table above, so valid theme indexes run from 0 to 20.
	 */
	static private final int themeCount = themeColors.length;
	// board background
	static private final PaintBuilder boardPaint = new PaintBuilder();
	/**
	 * Both are filled in by updateThemeColors as darker shades of the current background.
	 */
	static private final PaintBuilder borderPaint = new PaintBuilder();
	// frame and button colors
	static private final PaintBuilder frameColor = new PaintBuilder(0, 112, 112);
	/**
	 * Passed to the PuzzleBoard in the constructor together with frameColor and textColor.
	 */
	static private final PaintBuilder buttonColor = new PaintBuilder(0, 112, 112);
	static private final PaintBuilder textColor = new PaintBuilder(224, 224, 224);
	static private final PaintBuilder shadowColor = new PaintBuilder(64, 64, 64);
	// text paints
	static final PaintSet dimPaint = new PaintSet(96, 96, 96);
	/**
	 * Text sizes and anti-aliasing for these three paints are reset in updateLayout.
	 */
	static final PaintSet normalPaint = new PaintSet(96, 96, 96);
	/**
	 * getTimerPaint returns this paint instead of normalPaint whenever the multiplier is a
	 * multiple of 10.
	 */
	static final PaintSet highlightPaint = new PaintSet(224, 224, 0);
	// piece colors
	static final PaintBuilder playerColors[] = {
			new PaintBuilder(64, 224, 64),
			new PaintBuilder(224, 224, 0),
			new PaintBuilder(0, 96, 240),
			new PaintBuilder(224, 32, 32),
			new PaintBuilder(0, 224, 224),
			new PaintBuilder(240, 128, 0),
			new PaintBuilder(144, 80, 0),
			new PaintBuilder(224, 0, 224),
			new PaintBuilder(80, 0, 224),
			new PaintBuilder(160, 160, 0),
			new PaintBuilder(200, 200, 200),
			new PaintBuilder(120, 120, 120),
			new PaintBuilder(0, 160, 160),
			new PaintBuilder(160, 0, 160)
	};
	// save files
	static final String saveFileNames[] = { "appstate.0", "appstate.1" };
	/**
	 * Index of the slot last written or chosen for loading. saveAppState moves to the other slot
	 * before each write.
	 */
	static int saveSlot = 0;
	/**
	 * Replaced by a fresh AppState in the constructor, then filled by loadAppState when a save
	 * exists.
	 */
	static AppState gameSettings = null;
	static final int[][] menuStringIds = {
			{ 11, 8, 10 }, { 11 }, { 26, 27, 28, 29 }, { 1 }, { 19 },
			{ 13 }, { 4 }, { 16 }, { 23 }, { 19 }, { 12 }, { 18 }, { 17 }, { 0 }, { 19 }
	};
	static final int[] pageSizes = { 5, 5, 5 };
	static final float[] itemWidths = { 0.9f, 0.9f, 0.9f };
	static final float[] itemTops = { 0.0f, 0.0f, 0.0f };
	static final float[] itemHeights = { 0.17f, 0.17f, 0.17f };
	static final float[] itemGaps = { 0.039f, 0.039f, 0.039f };
	// piece drawing size
	int pieceSize;
	// scrolling state
	int scrollOffset = 0;
	// FPS counter
	boolean fpsEnabled = false;
	// animation state
	private boolean animating = false;
	/**
	 * pregameDelay is how long a running animation lasts before drawFrame clears animating. It is
	 * 0.5 s by default and 0.8 s after the startup drop animation, and startGame and resumeGame
	 * set it back to 0.5.
	 */
	private float pregameStartTime, pregameDelay = 0.5f;
	/**
	 * Start time for the current animation. drawFrame compares clock.now with it against
	 * pregameDelay.
	 */
	private float animationStartTime;
	// game objects
	final GameClock clock = new GameClock();
	/**
	 * Moves MENU -> PREGAME1 (startPregame) -> PREGAME2 (after 0.5 s) -> GAME. RECORDS is entered
	 * from touch area 6 and left with Back.
	 */
	GameState state = GameState.MENU;
	final BoardRenderer renderer = new BoardRenderer();
	final ScoreBoard recordsView = new ScoreBoard();
	final Board board = new Board(10, 20);
	/**
	 * updatePregame skips its first call, does the load on its second and then stays at 2.
	 */
	private int pregameStep = 0;
	/**
	 * false until the startup load in updatePregame has run. Until then update keeps calling
	 * updatePregame and keeps resetting the clock.
	 */
	boolean menuVisible = false;
	final InputHandler touchHandler = new InputHandler(this);
	/**
	 * When running and due, update re-sends its stored button id to handleButton as a repeat.
	 */
	final IntervalTimer buttonRepeater = new IntervalTimer();
	/**
	 * When running and due, update replays a touch at its stored x and y through handleTouch.
	 */
	final IntervalTimer menuRepeater = new IntervalTimer();
	/**
	 * When set, the PREGAME2 step resumes the paused game instead of starting a new one, unless
	 * the level is active or solved. resumeGame then adds bottom rows instead of locking input.
	 * updatePregameTransition clears it after use.
	 */
	private boolean resumeFlag = false;
	SoundPlayer soundPlayer = null;
	/**
	 * The next three flags are read only by the level-0 branch of the speed formula in update, and
	 * that branch clears the first and third again.
	 */
	private boolean scoredThisTurn = false;
	/**
	 * Whole rows cleared by the last placement: cells cleared divided by board width.
	 */
	private int rowsCleared = 0;
	/**
	 * Set when restoreSaved succeeds. On the next frame, level 0 then applies a negative board
	 * speed change.
	 */
	private boolean bonusPending = false;
	// Application context for opening URLs
	static Context context;
	// layout dimensions
	static int statusBarHeight;
	/**
	 * Panel rectangle in pixels, fitted into the screen below the status bar by updateLayout.
	 */
	int panelHeight, panelWidth, panelLeft, panelTop;
	int panelRight, panelBottom, headerLeft, timerHeight, headerRight;
	int footerTop, boardWidth, buttonWidth, buttonHeight, spacerHeight, bottomRowBottom;
	/**
	 * boardPixelWidth and boardPixelHeight are worked out from the panel scale, but the board
	 * drawing uses cellWidth and boardHeight instead.
	 */
	int boardPixelWidth, boardPixelHeight, labelTop;
	int leftPanelWidth, rightPanelWidth, leftPanelLeft, leftPanelRight;
	int rightPanelLeft, rightPanelRight, topPanelTop, topPanelBottom;
	// frame rate
	int framesPerSecond = 0;
	/**
	 * timeOffset is the clock value at which play time would be zero, so clock.now - timeOffset is
	 * the elapsed play time. menuTime records when the menu opened, so resumeGame can leave out
	 * the paused span.
	 */
	private float timeOffset, menuTime;
	private int borderWidth, gridLineWidth, gridWidth, boardHeight;
	// animation speeds
	private float riseSpeed, fallSpeedX, dropSpeed, fallSpeedY;
	/**
	 * frameCount and fpsTimer gather frames over a window of about one second for updateFps.
	 */
	private int frameCount = 0;
	private float fpsTimer = 0.0f;
	/**
	 * Consecutive row-clearing placements made with few rows in use. checkLevelUp turns these into
	 * a multiplier step.
	 */
	private int levelUpCounter = 0;
	PuzzleBoard buttonPanel;
	BoardController gameLogic;

	/**
	 * Order matters here. The level must be loaded before updateLayout reads its width and height,
	 * and buttonPanel and gameLogic must exist before updateLayout calls into them.
	 */
	GameBoard() {
		soundPlayer = new SoundPlayer();
		// The settings object is sized by the number of levels for the current difficulty.
		gameSettings = new AppState(Config.levelCounts[Config.difficulty]);
		// Only the first 10 of the 14 player colours are given to the renderer as palettes.
		for (int i = 0; i < 10; i++) {
			renderer.addPalette(playerColors[i]);
		}
		// A failed load is only logged, and construction goes on with whatever the board holds.
		if (!board.loadLevel(gameSettings.tiles[gameSettings.level])) {
			MathUtils.log("Logic Error in GameBoard size!");
		}
		recordsView.setScores(gameSettings.tileInfos[gameSettings.level]);
		buttonPanel = new PuzzleBoard(buttonColor, frameColor, textColor, this);
		gameLogic = new BoardController(this);
		updateLayout();
		updateThemeColors();
		pregameStep = 0;
		menuVisible = false;
	}

	// saves to the other slot, on SD card and in internal storage
	private boolean saveAppState() {
		// Runs before the write, as it also does in handleTouch before a level switch.
		board.saveToLevel();
		// Writing to the other slot leaves the previous save whole until the new one is on disk.
		saveSlot = otherSaveSlot();
		String fileName = saveFileNames[saveSlot];
		boolean saved = gameSettings.saveSd("Android/peltatec.bplev/", fileName);
		if (!saved) {
			MathUtils.log("Error appState.saveSD() in file Android/peltatec.bplev/" + fileName);
		}
		// |= always evaluates the right side, so the internal copy is written even when the SD
		// write succeeded. The result is true if either copy was written.
		saved |= gameSettings.saveFile(fileName);
		return saved;
	}

	// loads the newest save, falling back to the other copy and then the other slot
	private boolean loadAppState() {
		// A modification time of 0 is treated as a missing file. If all four copies are missing,
		// nothing is loaded and false is returned.
		boolean success = true;
		String file1 = saveFileNames[0];
		long time1A = AppState.internalLastModified(file1);
		long time1B = AppState.sdLastModified("Android/peltatec.bplev/", file1);
		String file2 = saveFileNames[1];
		long time2A = AppState.internalLastModified(file2);
		long time2B = AppState.sdLastModified("Android/peltatec.bplev/", file2);
		if ((0 == time1A) && (0 == time2A) && (0 == time1B) && (0 == time2B)) {
			success = false;
		} else {
			boolean useSD = false;
			// Picks the slot with the newest copy on either medium, with ties going to slot 0. For
			// example, 100/0 for slot 0 and 90/120 for slot 1 (internal/SD) give slot 1, and
			// because 120 > 90 that slot is read from SD.
			if (MathUtils.maxLong(time1A, time1B) >= MathUtils.maxLong(time2A, time2B)) {
				saveSlot = 0;
				if (time1B > time1A) {
					useSD = true;
				}
			} else {
				saveSlot = 1;
				if (time2B > time2A) {
					useSD = true;
				}
			}
			String loadFile = saveFileNames[saveSlot];
			boolean loaded = useSD ?
					gameSettings.loadSd("Android/peltatec.bplev/", loadFile) : gameSettings.loadFile(loadFile);
			// Fallback order: the same file on the other medium, then the other slot from internal
			// storage, then the other slot from SD. saveSlot ends up pointing at the slot actually
			// tried last.
			if (!loaded) {
				MathUtils.log("Error in loadAppState() from file " + loadFile + (useSD ? " on SD card" : ""));
				loaded = useSD ? gameSettings.loadFile(loadFile) :
						gameSettings.loadSd("Android/peltatec.bplev/", loadFile);
				if (!loaded) {
					saveSlot = otherSaveSlot();
					String backupFile = saveFileNames[saveSlot];
					loaded = gameSettings.loadFile(backupFile);
					if (!loaded) {
						loaded = gameSettings.loadSd("Android/peltatec.bplev/", backupFile);
						if (!loaded) {
							MathUtils.log("Total Error in loadAppState()!");
							success = false;
						}
					}
				}
			}
		}
		return success;
	}

	/**
	 * Maps a fractional row to a screen y, including scroll.
	 */
	float toScreenYFromRow(float row) {
		// With boardOriginY 316, cellHeight 31 and scrollOffset 12, row 2.5 maps to 316 + 77.5 -
		// 12 = 381.5.
		return boardOriginY + row * cellHeight + (-scrollOffset);
	}

	/**
	 * Inverse of toScreenYFromRow. When clamp is set, the fractional result is held to
	 * 0..height-1.
	 */
	float toRowFromY(float screenY, boolean clamp) {
		float cellIndex = (screenY - boardOriginY - (-scrollOffset)) / cellHeight;
		return clamp ? MathUtils.clampFloat(0, cellIndex, (board.level.height - 1)) : cellIndex;
	}

	/**
	 * Set by updateLayout. The end values are the last pixel column and row inside the board, and
	 * the Y values do not include scrolling.
	 */
	int boardOriginX, boardOriginY, boardEndX, boardEndY, cellWidth, cellHeight;

	/**
	 * Tests the touch against scene areas in a fixed order and acts on the first hit only. It
	 * returns that area's id, or -1 when nothing is hit. A hit on area 0 also returns 0, the same
	 * as the initial value.
	 */
	int handleTouch(int x, int y) {
		int result = 0;
		if (buttonPanel.scene.hitTest(0, x, y)) {
			ArrowKind direction = buttonPanel.scene.getColumn(0).directionAt(x, y);
			int inputId = buttonPanel.scene.getColumn(0).getState();
			// The arrows move the selection only while the level is not active. When moveSelection
			// reports no move, the same tap toggles the FPS counter instead.
			if ((direction == ArrowKind.LEFT) || (direction == ArrowKind.RIGHT)) {
				soundPlayer.play(3);
				if (!board.level.active) {
					if (!buttonPanel.scene.moveSelection(direction)) {
						fpsEnabled = !fpsEnabled;
					}
				}
			} else {
				switch (inputId) {
					case 0: {
						soundPlayer.play(1);
						// When the level is solved, gameOver has already added the player's score,
						// so it is only added here for an unfinished game.
						if (!board.level.solved) {
							clearRecord();
						}
						startPregame();
						break;
					}
					case 1: {
						soundPlayer.play(3);
						resumeGame();
						break;
					}
					default: {
						soundPlayer.play(3);
						buttonPanel.scene.getColumn(0).setState(0);
						break;
					}
				}
			}
		} else if (buttonPanel.scene.hitTest(1, x, y)) {
			result = 1;
			soundPlayer.play(1);
			if (!board.level.solved) {
				clearRecord();
			}
			startPregame();
		} else if (buttonPanel.scene.hitTest(2, x, y)) {
			result = 2;
			soundPlayer.play(3);
			ArrowKind direction = buttonPanel.scene.getColumn(2).directionAt(x, y);
			if ((direction == ArrowKind.LEFT) || (direction == ArrowKind.RIGHT)) {
				int change = direction == ArrowKind.LEFT ? -1 : 1;
				// The level is clamped, not wrapped. Stepping left from level 0 leaves the level
				// unchanged, and nothing is reloaded.
				int newLevel = MathUtils.clampInt(0, gameSettings.level + change, Config.levelCounts[Config.difficulty] - 1);
				if (gameSettings.level != newLevel) {
					// The current board is stored into its level before the switch. The layout is
					// then rebuilt because cell size depends on the new level's width.
					board.saveToLevel();
					gameSettings.level = newLevel;
					board.loadLevel(gameSettings.tiles[gameSettings.level]);
					recordsView.setScores(gameSettings.tileInfos[gameSettings.level]);
					updateLayout();
					gameLogic.resetLevel(false);
					buttonPanel.scene.getColumn(2).setState(gameSettings.level);
				}
			} else {
				// Toggles 0/1. drawBoard draws the grid lines and the danger marker only while
				// this is non-zero, and the "*" mark shows when it is on.
				gameSettings.animationsOn = (gameSettings.animationsOn + 1) % 2;
				String animLabel = gameSettings.animationsOn == 0 ? null : "*";
				buttonPanel.scene.getColumn(2).setMark(animLabel);
			}
		} else if (buttonPanel.scene.hitTest(5, x, y)) {
			result = 5;
			soundPlayer.play(3);
			// valueAt gives a signed step that is added to the multiplier and clamped to 1..limit.
			// For example, at multiplier 5 with limit 5, a +1 step leaves 5.
			int delta = buttonPanel.scene.getColumn(5).valueAt(x, y);
			delta += board.level.multiplier;
			int newMultiplier = MathUtils.clampInt(1, delta, board.level.limit);
			board.level.multiplier = newMultiplier;
			buttonPanel.scene.getColumn(5).setDigit(0, newMultiplier);
		} else if (buttonPanel.scene.hitTest(3, x, y)) {
			result = 3;
			soundPlayer.play(3);
			ArrowKind direction = buttonPanel.scene.getColumn(3).directionAt(x, y);
			if ((direction == ArrowKind.LEFT) || (direction == ArrowKind.RIGHT)) {
				// A relayout follows only when stepGroup reports that the group actually changed.
				if (StringTable.stepGroup(buttonPanel.scene.getColumn(3).valueAt(x, y))) {
					gameSettings.groupIndex = StringTable.getCurrentGroup();
					updateLayout();
				}
			} else {
				// Toggles 0/1. updateLayout reads it to switch anti-aliasing of the text paints,
				// so the layout is rebuilt.
				gameSettings.speed = (gameSettings.speed + 1) % 2;
				String speedLabel = gameSettings.speed == 0 ? null : "*";
				buttonPanel.scene.getColumn(3).setMark(speedLabel);
				updateLayout();
			}
		} else if (buttonPanel.scene.hitTest(6, x, y)) {
			result = 6;
			soundPlayer.play(3);
			state = GameState.RECORDS;
			recordsView.active = false;
			// Opens the records view, first marking it inactive and re-applying the current player
			// entry to the scores.
			recordsView.scores.setPlayer(recordsView.scores.player);
		} else if (buttonPanel.scene.hitTest(10, x, y)) {
			result = 10;
			soundPlayer.play(3);
			MathUtils.openUrl(context, "market://search?q=pub:ExampleStudio");
		} else if (buttonPanel.scene.hitTest(7, x, y)) {
			result = 7;
			ArrowKind direction = buttonPanel.scene.getColumn(7).directionAt(x, y);
			if ((direction == ArrowKind.LEFT) || (direction == ArrowKind.RIGHT)) {
				int steps = direction == ArrowKind.LEFT ? -1 : 1;
				// Volume moves in 0.1 steps clamped to 0..1, and the mode follows whether any
				// volume is left. For example, 0.05 - 0.1 clamps to 0 and sets mode 0. A tap away
				// from the arrows toggles the mode without changing the volume.
				gameSettings.volume = steps * 0.1f + gameSettings.volume;
				gameSettings.volume = MathUtils.clampFloat(0.0f, gameSettings.volume, 1.0f);
				gameSettings.mode = gameSettings.volume > 0 ? 1 : 0;
			} else {
				gameSettings.mode = (gameSettings.mode + 1) % 2;
			}
			buttonPanel.scene.getColumn(7).setDigit(0, gameSettings.volumePercent());
			soundPlayer.play(2);
		} else if (buttonPanel.scene.hitTest(8, x, y)) {
			result = 8;
			soundPlayer.play(3);
			MathUtils.openUrl(context, "http://www.games.example/android/?bplev");
		} else if (buttonPanel.scene.hitTest(12, x, y)) {
			soundPlayer.play(3);
			int direction = buttonPanel.scene.getColumn(12).valueAt(x, y);
			// Block styles wrap. Past ShapeTable.maxIndex goes to 0, and below 0 goes to maxIndex,
			// so maxIndex is itself a valid style.
			int newStyle = direction + blockStyle.getIndex();
			newStyle = newStyle > ShapeTable.maxIndex ? 0 : newStyle;
			newStyle = newStyle < 0 ? ShapeTable.maxIndex : newStyle;
			setBlockStyle(newStyle);
			result = 12;
		} else if (buttonPanel.scene.hitTest(11, x, y)) {
			result = 11;
			soundPlayer.play(3);
			ArrowKind direction = buttonPanel.scene.getColumn(11).directionAt(x, y);
			if ((direction == ArrowKind.LEFT) || (direction == ArrowKind.RIGHT)) {
				// Wraps over the themeCount entries. For example, 20 + 1 = 21 gives 0, and 0 - 1
				// gives 20.
				int newIndex = (direction == ArrowKind.LEFT ? -1 : 1) + gameSettings.shape;
				newIndex = newIndex >= themeCount ? 0 : newIndex;
				newIndex = newIndex < 0 ? themeCount - 1 : newIndex;
				gameSettings.shape = newIndex;
				buttonPanel.scene.getColumn(11).setDigit(0, gameSettings.shape);
				updateThemeColors();
			}
		} else if (buttonPanel.scene.hitTest(4, x, y)) {
			// Areas 4, 9 and 14 only advance the scene, and they differ only in the sound they
			// play.
			result = 4;
			soundPlayer.play(3);
			buttonPanel.scene.advance();
		} else if (buttonPanel.scene.hitTest(9, x, y)) {
			result = 9;
			soundPlayer.play(3);
			buttonPanel.scene.advance();
		} else if (buttonPanel.scene.hitTest(14, x, y)) {
			result = 14;
			soundPlayer.play(2);
			buttonPanel.scene.advance();
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Synchronized like saveOrLoad, so a layout pass and a save or load never run on this object
	 * at the same time. The panel keeps a 4:5.375 shape. On a 640x1280 screen with no status bar,
	 * the width limit wins: panelWidth is 640, panelHeight is 860, and dpScale is 2.0.
	 */
	synchronized void updateLayout() {
		int panelWidthPx = screenWidth, panelHeightPx = screenHeight - statusBarHeight;
		panelWidth = MathUtils.roundToInt(panelHeightPx * (4.0f / 5.375f));
		panelWidth = MathUtils.minInt(panelWidth, panelWidthPx);
		panelHeight = MathUtils.roundToInt(panelWidth / (4.0f / 5.375f));
		float dpScale = panelWidth / 320f;
		borderWidth = MathUtils.roundToInt(2.0f * dpScale);
		// The border width is taken off the height. Continuing the example, the height becomes 856
		// and panelTop is (1280 - 856 - 4) / 2 = 210.
		panelHeight -= borderWidth;
		panelLeft = (panelWidthPx - panelWidth) / 2;
		panelRight = panelLeft + panelWidth - 1;
		panelTop = (panelHeightPx - panelHeight - borderWidth) / 2;
		panelBottom = panelTop + panelHeight - 1;
		gridLineWidth = MathUtils.maxInt(1, MathUtils.roundToInt(4.0f * dpScale));
		boardPixelWidth = MathUtils.roundToInt(328.0f * dpScale);
		// Integer division per column, so the board can be narrower than the scaled width. For
		// example, 234 px over 10 columns gives 23 px cells and a 230 px board, which headerLeft
		// centres. A board width of 0 would divide by zero.
		cellWidth = MathUtils.roundToInt(156.19048f * dpScale) / (board.level.width);
		boardWidth = (board.level.width) * (cellWidth);
		// headerLeft and headerRight are the board's left and right pixel columns.
		headerLeft = panelLeft + (panelWidth - boardWidth) / 2;
		headerRight = headerLeft + boardWidth - 1;
		timerHeight = MathUtils.roundToInt(60.0f * dpScale);
		// The board's bottom row sits above the timer strip, the grid line and a 2-px gap. In the
		// example, 1065 - 120 - 2 - 8 = 935.
		footerTop = panelBottom - timerHeight - 2 - gridLineWidth;
		boardPixelHeight = footerTop - boardPixelWidth + 1;
		gridWidth = boardWidth;
		cellHeight = cellWidth;
		boardHeight = (board.level.height) * (cellHeight);
		boardOriginX = headerLeft;
		boardEndX = headerRight;
		boardEndY = footerTop;
		// The board grows upward from footerTop. With 20 rows of 31 px, boardOriginY is 935 - 620
		// + 1 = 316.
		boardOriginY = boardEndY - boardHeight + 1;
		buttonWidth = MathUtils.roundToInt(60.0f * dpScale);
		buttonHeight = MathUtils.roundToInt(60.0f * dpScale);
		// Whatever panel height is left after the top button row, the label row, the timer row and
		// three 2-px gaps.
		spacerHeight = panelHeight - (buttonWidth + 2 + buttonHeight + 2 + timerHeight + 2);
		// Each side panel gets the space beside the board, less the grid line and a 2-px gap.
		leftPanelWidth = headerLeft - panelLeft - gridLineWidth - 2;
		rightPanelWidth = panelRight - headerRight - gridLineWidth - 2;
		leftPanelLeft = panelLeft;
		leftPanelRight = leftPanelLeft + leftPanelWidth - 1;
		rightPanelRight = panelRight;
		rightPanelLeft = rightPanelRight - rightPanelWidth + 1;
		topPanelTop = panelTop;
		topPanelBottom = topPanelTop + buttonWidth - 1;
		// From here the fields chain down the panel: the label row, the side buttons and the bottom
		// row. Each block starts 3 pixels below the last pixel of the previous one.
		labelTop = topPanelBottom + 2 + 1;
		labelBottom = labelTop + buttonHeight - 1;
		sideTop = labelBottom + 2 + 1;
		sideBottom = sideTop + spacerHeight - 1;
		bottomRowTop = sideBottom + 2 + 1;
		bottomRowBottom = bottomRowTop + timerHeight - 1;
		float dimSize = panelWidth * 0.08f;
		float normalSize = panelWidth * 0.08f;
		float smallSize = screenWidth * 0.035f;
		// Text anti-aliasing is on only when the speed setting is non-zero.
		boolean useAntiAlias = gameSettings.speed != 0;
		dimPaint.setScale(dimSize, useAntiAlias);
		normalPaint.setScale(normalSize, useAntiAlias);
		highlightPaint.setScale(normalSize, useAntiAlias);
		accentPaint.setScale(smallSize, false);
		greyPaint.setScale(smallSize, false);
		lineWidth = 2.0f * panelWidth / 320f;
		buttonPanel.relayout(gridLineWidth, 0.02f);
		// Re-applied because pieceSize and the renderer metrics depend on the new cellWidth.
		setBlockStyle(gameSettings.position);
		// Animation speeds are in pixels per second and scale with the board size. For example,
		// fallSpeedX covers the board width in half a second.
		riseSpeed = 1.3f * boardHeight;
		fallSpeedX = gridWidth / 0.5f;
		dropSpeed = 0.12f * boardHeight;
		fallSpeedY = 6.0f * boardHeight;
		// cellHeight may have changed, so the pixel scroll is recomputed from the fractional
		// speed.
		updateScrollOffset();
		gameLogic.speed = 5.0f * gridWidth;
		float outlineWidth = 0.15f * cellHeight;
		gameLogic.initPaint(outlineWidth, shadowColor);
		recordsView.setup(accentPaint, greyPaint, backgroundLight, screenWidth, screenHeight);
		gameLogic.syncTarget();
	}

	/**
	 * Reads the index back after setIndex, so the stored setting and the scene number show the
	 * value the table actually holds.
	 */
	void setBlockStyle(int style) {
		blockStyle.setIndex(style);
		gameSettings.position = blockStyle.getIndex();
		buttonPanel.scene.showNumber(gameSettings.position);
		pieceSize = blockStyle.scaleBy(cellWidth);
		renderer.setMetrics(cellWidth, cellHeight, pieceSize, blockStyle.getEffect());
	}

	/**
	 * Columns have no scroll. With clamp set, out-of-range columns map to the first or last cell.
	 */
	int toScreenX(int col, boolean clamp) {
		int safeCol = (clamp ? MathUtils.clampInt(0, col, board.level.width - 1) : col);
		return boardOriginX + safeCol * cellWidth;
	}

	/**
	 * Negative ids are ignored. Button 8 toggles between the game and the menu, or advances the
	 * menu page when already in the menu. Every other button acts only in GAME.
	 */
	void handleButton(int which, boolean isRepeat) {
		if (PuzzleBoard.isNonNegative(which)) {
			if (which == 8) {
				if (state != GameState.MENU) {
					goToMenu();
				} else {
					buttonPanel.scene.advance();
				}
				// Plays sound 2 when the scene is on page 0 after the change, and sound 3
				// otherwise.
				int soundId = buttonPanel.scene.getCurrent() != 0 ? 3 : 2;
				soundPlayer.play(soundId);
			} else if (state == GameState.GAME) {
				boolean played;
				switch (which) {
					case 0: {
						played = gameLogic.stepLeft();
						break;
					}
					case 1: {
						played = gameLogic.stepRight();
						break;
					}
					case 2: {
						played = gameLogic.slideNext();
						break;
					}
					case 3: {
						played = gameLogic.slidePrev();
						// From level 2 up, button 3 confirms the placement when it cannot go lower.
						if ((gameSettings.level >= 2) && !played) {
							played = gameLogic.confirmMove();
						}
						break;
					}
					case 4: {
						played = gameLogic.rotatePrev();
						break;
					}
					case 5: {
						played = gameLogic.rotateNext();
						break;
					}
					case 6: {
						played = gameLogic.confirmMove();
						break;
					}
					// A successful restore also sets bonusPending, which lowers the board speed on
					// the next level-0 frame.
					case 7:
					case 10: {
						played = gameLogic.restoreSaved();
						if (played) {
							bonusPending = true;
						}
						break;
					}
					case 9: {
						played = gameLogic.swapHold();
						break;
					}
					// Unknown ids count as played, so they get the normal sound rather than sound
					// 6.
					default: {
						played = true;
						break;
					}
				}
				// repeated movement keys never play the failure sound
				if ((isRepeat && (which == 0 || which == 1 || which == 2 || which == 3)) || played) {
					soundPlayer.play(3);
				} else {
					soundPlayer.play(6);
				}
			}
		}
	}

	/**
	 * Static drawing for frames with no animation running. Each filled cell is drawn at its
	 * clamped, scrolled grid position.
	 */
	void drawPieces(Canvas canvas) {
		for (int row = 0; row < board.level.height; row++) {
			for (int col = 0; col < board.level.width; col++) {
				int px = toScreenX(col, true);
				int py = toScreenY(row, true);
				if (board.isFilled(col, row)) {
					int colorIndex = board.getCellType(col, row);
					renderer.drawCell(canvas, colorIndex, px, py, cellWidth, cellHeight, pieceSize, true);
				}
			}
		}
	}

	/**
	 * Animates cells that are both finished and landed. Falling cells accelerate by fallSpeedY
	 * each frame. The drawn y is capped at targetY, while the stored y and velocity keep
	 * advancing.
	 */
	void animateFallingOut(Canvas canvas, float deltaTime) {
		for (int row = 0; row < board.level.height; row++) {
			for (int col = 0; col < board.level.width; col++) {
				if ((board.states[row][col].finished) && board.states[row][col].landed) {
					float posX = board.states[row][col].x;
					float posY = board.states[row][col].y;
					if (board.states[row][col].falling) {
						float vel = board.states[row][col].velocityY + fallSpeedY * deltaTime;
						board.states[row][col].velocityY = vel;
						posY += vel * deltaTime;
						board.states[row][col].y = posY;
						float target = board.states[row][col].targetY;
						posY = MathUtils.minFloat(posY, target);
					}
					int px = MathUtils.roundToInt(posX);
					int py = MathUtils.roundToInt(posY);
					// stepCount carries the cell's colour index, copied from the board in
					// setupDropAnimation.
					int colorIndex = board.states[row][col].stepCount;
					renderer.drawCell(canvas, colorIndex, px, py, cellWidth, cellHeight, pieceSize, true);
				}
			}
		}
	}

	synchronized boolean saveOrLoad(boolean save) {
		return save ? saveAppState() : loadAppState();
	}

	/**
	 * Slots alternate, so this maps 0 to 1 and 1 to 0.
	 */
	int otherSaveSlot() {
		return (saveSlot + 1) % 2;
	}

	/**
	 * Draws back to front: background and board, bonus icons, panel, then score or labels, the
	 * pieces or their animation, and last the menu scene on top.
	 */
	void drawFrame(Canvas canvas) {
		if (state == GameState.RECORDS) {
			buttonPanel.scene.getColumn(2).refresh();
			String levelName = StringTable.stringAt(gameSettings.level + 26);
			recordsView.drawTable(gameSettings.level, canvas, levelName, board.level.limit);
		} else {
			drawBoard(canvas);
			if (!board.level.active) {
				drawBonusIcons(canvas);
			}
			buttonPanel.draw(canvas);
			if (menuVisible) {
				buttonPanel.drawScore(canvas);
			} else {
				buttonPanel.drawLabels(canvas);
			}
			updateCellClip();
			if (animating) {
				float elapsed = clock.now - animationStartTime;
				animateFallingOut(canvas, clock.delta);
				if ((state == GameState.GAME) && !board.level.active) {
					gameLogic.draw(canvas);
				}
				animateFallingIn(canvas, clock.delta);
				// This is the only place animating is cleared. update and updatePregameTransition
				// both wait for it.
				if (elapsed >= pregameDelay) {
					animating = false;
				}
			} else {
				drawPieces(canvas);
				if ((state == GameState.GAME) && !board.level.active) {
					gameLogic.draw(canvas);
				}
			}
			if ((state == GameState.MENU) && menuVisible) {
				buttonPanel.scene.draw(canvas);
			}
		}
	}

	/**
	 * Animates cells that are finished but not yet landed. Each moves by its x velocity and gains
	 * fallSpeedY downward each frame, with no target limit.
	 */
	void animateFallingIn(Canvas canvas, float deltaTime) {
		for (int row = 0; row < board.level.height; row++) {
			for (int col = 0; col < board.level.width; col++) {
				if (board.states[row][col].finished && !board.states[row][col].landed) {
					float posX = board.states[row][col].x;
					float posY = board.states[row][col].y;
					float velX = board.states[row][col].velocityX;
					float velY = board.states[row][col].velocityY + fallSpeedY * deltaTime;
					board.states[row][col].velocityY = velY;
					posX += velX * deltaTime;
					board.states[row][col].x = posX;
					posY += velY * deltaTime;
					board.states[row][col].y = posY;
					int px = MathUtils.roundToInt(posX);
					int py = MathUtils.roundToInt(posY);
					int colorIndex = board.states[row][col].stepCount;
					renderer.drawCell(canvas, colorIndex, px, py, cellWidth, cellHeight, pieceSize, false);
				}
			}
		}
	}

	/**
	 * Integer counterpart of toScreenYFromRow, with optional clamping of the row to 0..height-1.
	 */
	int toScreenY(int row, boolean clamp) {
		int safeRow = (clamp ? MathUtils.clampInt(0, row, board.level.height - 1) : row);
		return boardOriginY + safeRow * cellHeight + (-scrollOffset);
	}

	/**
	 * Sets the time base so that elapsed play time resumes from the saved offsetX. For example,
	 * with now 2.0 and offsetX 30, timeOffset becomes -28.
	 */
	void resetTimers() {
		timeOffset = clock.now - board.level.offsetX;
		animating = false;
		gameLogic.locked = false;
	}

	/**
	 * Draws up to the configured bonus count of stored history states, stacked around the centre
	 * of the next label using Config.offsetScales. That array needs at least that many entries. A
	 * redo state, if present, is drawn at the centre of the hold label.
	 */
	void drawBonusIcons(Canvas canvas) {
		int bonusCount = Config.bonusCounts[Config.difficulty][gameSettings.level];
		if (bonusCount > 0) {
			int iconCount = MathUtils.minInt(bonusCount, board.level.history.size());
			float centerX = 0.5f * (buttonPanel.nextLabel.getLeft() + buttonPanel.nextLabel.getRight());
			float centerY = 0.5f * (buttonPanel.nextLabel.getTop() + buttonPanel.nextLabel.getBottom());
			for (int i = 0; i < iconCount; i++) {
				BoardController.drawPiece(canvas, this, board.level.history.stateAt(i), true, 0, centerX, centerY + Config.offsetScales[i] * buttonPanel.nextLabel.getHeight());
			}
			if (board.level.history.hasRedoState()) {
				centerX = 0.5f * (buttonPanel.holdLabel.getLeft() + buttonPanel.holdLabel.getRight());
				centerY = 0.5f * (buttonPanel.holdLabel.getTop() + buttonPanel.holdLabel.getBottom());
				BoardController.drawPiece(canvas, this, board.level.history.getNext(), true, 0, centerX, centerY);
			}
		}
	}

	/**
	 * Integer division truncates toward zero, so a point just left of the board still gives column
	 * 0. For example, -5 / 31 = 0, even without clamping.
	 */
	int toColumn(int screenX, boolean clamp) {
		int cellIndex = (screenX - boardOriginX) / cellWidth;
		return clamp ? MathUtils.clampInt(0, cellIndex, board.level.width - 1) : cellIndex;
	}

	/**
	 * Input is locked and updatePregameTransition leaves PREGAME1 once more than 0.5 s has passed
	 * since this time.
	 */
	void startPregame() {
		touchHandler.lockInput();
		state = GameState.PREGAME1;
		pregameStartTime = clock.now;
	}

	/**
	 * Fills the screen with the theme background, then fills the board area from row 0 to row
	 * height in the lighter board shade.
	 */
	void drawBoard(Canvas canvas) {
		Paint bgPaint = currentBackground.getPaint();
		canvas.drawPaint(bgPaint);
		Paint borderPb = borderPaint.getPaint();
		float bl = boardOriginX, br = boardEndX, bb = boardEndY;
		float topEmpty = toScreenYFromRow(board.topFilledRow());
		float borderBottom = cellHeight - scrollOffset + topEmpty - 1;
		if (borderBottom >= (cellHeight - scrollOffset + topEmpty)) {
			canvas.drawRect(bl, cellHeight - scrollOffset + topEmpty, br + 1, borderBottom + 1, borderPb);
		}
		Paint boardPb = boardPaint.getPaint();
		float bgBottom = toScreenYFromRow(board.level.height) - 1;
		canvas.drawRect(boardOriginX, toScreenYFromRow(0), br + 1, bgBottom + 1, boardPb);
		if (gameSettings.animationsOn != 0) {
			Paint gridPb = currentBackground.getPaint();
			float bl2 = boardOriginX, br2 = boardEndX;
			// Only lines below boardOriginY are drawn. This drops the top edge, and any line
			// scrolled above it, so the frame covers the top.
			for (int i = 0; i <= board.level.height; i++) {
				float cy = boardOriginY + i * cellHeight - scrollOffset;
				if (cy > boardOriginY) {
					canvas.drawLine(bl2, cy, br2, cy, gridPb);
				}
			}
			float gridTop = toScreenY(0, true), gridLeft = boardOriginX;
			// Vertical lines mark only the interior column boundaries, 1 to width-1.
			for (int j = 1; j < board.level.width; j++) {
				float cx = gridLeft + j * cellWidth;
				canvas.drawLine(cx, gridTop, cx, bgBottom, gridPb);
			}
		}
		int borderSize = gridLineWidth;
		// The frame's top sits one cell above the board so that there is room for a row pushed up
		// by scrolling.
		float frameTop = boardOriginY - cellHeight, frameBottom = boardEndY + borderSize;
		float frameLeft = boardOriginX - borderSize, frameRight = boardEndX + borderSize;
		PaintBuilder.drawFrame(canvas, frameColor, borderSize, (int) frameLeft, (int) frameTop, (int) frameRight, (int) frameBottom, false);
		if (gameSettings.animationsOn != 0) {
			// marker beside the frame at the danger row
			frameColor.setStroked(true);
			// These changes to the shared frameColor are not undone here. Later users of it,
			// including the frame drawn at the start of the next frame, see the stroked, aliased
			// paint.
			frameColor.setAntiAlias(false);
			Paint dangerPaint = frameColor.getPaint();
			// A 2-px mark to the right of the frame at the row that leaves Config.dangerRows rows
			// below it.
			float indicatorY = toScreenY(board.level.height - Config.dangerRows[Config.difficulty], true) - 1;
			float indicatorX = boardEndX + borderSize + 1;
			canvas.drawRect(indicatorX, indicatorY, indicatorX + 2, indicatorY + 2, dangerPaint);
		}
	}

	/**
	 * Same truncation as toColumn, after removing the scroll.
	 */
	int toRow(int screenY, boolean clamp) {
		int cellIndex = (screenY - boardOriginY - (-scrollOffset)) / cellHeight;
		return clamp ? MathUtils.clampInt(0, cellIndex, board.level.height - 1) : cellIndex;
	}

	/**
	 * Resets the level flags, speed, combo, phase and time base. It then adds the configured
	 * starting rows and restarts the logic.
	 */
	void startGame() {
		state = GameState.GAME;
		animating = false;
		board.level.solved = false;
		board.level.active = false;
		pregameDelay = 0.5f;
		buttonPanel.scene.updateButtons(false);
		board.level.speed = 0;
		updateScrollOffset();
		board.level.combo = 0;
		timeOffset = clock.now;
		board.level.phase = 0;
		board.addBottomRows(Config.rowsPerLevel[Config.difficulty]);
		gameLogic.restartLevel();
		int newMultiplier = board.level.multiplier;
		// The multiplier decays to the larger of half plus one and ten less. For example, 30 gives
		// max(16, 20) = 20, 8 gives max(5, -2) = 5, and 1 stays 1.
		int decayed = board.level.multiplier / 2 + 1;
		newMultiplier = MathUtils.maxInt(decayed, newMultiplier - 10);
		board.level.multiplier = newMultiplier;
		buttonPanel.scene.getColumn(5).setDigit(0, newMultiplier);
	}

	void resumeGame() {
		if (resumeFlag) {
			board.addBottomRows(Config.rowsPerLevel[Config.difficulty]);
		} else {
			touchHandler.lockInput();
		}
		// Moves the time base forward by the span spent in the menu, so paused time is not counted
		// as play time.
		timeOffset += clock.now - menuTime;
		state = GameState.GAME;
		animating = false;
		gameLogic.locked = false;
		board.level.solved = false;
		board.level.active = false;
		pregameDelay = 0.5f;
		buttonPanel.scene.updateButtons(false);
		// Re-targets the selection for the current hint count after the pause.
		board.level.selected = gameLogic.findTargetRow(board.level.hintCount);
	}

	void gameOver() {
		board.level.solved = true;
		soundPlayer.play(2);
		// recordScore runs before clearRecord so that the final level data is in the player entry
		// when it is added to the scores.
		recordScore();
		clearRecord();
		goToMenu();
		buttonPanel.scene.setCurrent(0);
		buttonPanel.scene.updateButtons(true);
	}

	void recordScore() {
		// Copies the level's results into the current player entry. goToMenu calls this on every
		// menu entry.
		recordsView.scores.player.fillFrom(board.level);
	}

	void clearRecord() {
		// Adds the player entry to the score list only when its hints count is positive, and
		// nothing is removed.
		if (recordsView.scores.player.hints > 0) {
			recordsView.scores.add(recordsView.scores.player);
		}
	}

	void handleBack() {
		// A solved or active level starts a new game through the pregame. Otherwise the paused
		// game resumes at once.
		if (board.level.solved) {
			soundPlayer.play(1);
			startPregame();
		} else if (board.level.active) {
			soundPlayer.play(1);
			startPregame();
		} else {
			soundPlayer.play(3);
			resumeGame();
		}
	}

	void onBackPressed() {
		// In the records it does what their Back panel does; in both PREGAME states it is
		// dropped, like touches, so the new game starts.
		if (state == GameState.RECORDS) {
			soundPlayer.play(3);
			buttonPanel.scene.setCurrent(1);
			state = GameState.MENU;
		} else if (state == GameState.GAME) {
			goToMenu();
		}
	}

	/**
	 * Recomputed each frame from the current layout. The bounds end one pixel below the board's
	 * last row and span the full screen width.
	 */
	void updateCellClip() {
		int bottom = boardEndY + 1;
		int width = screenWidth;
		renderer.setBounds(-1, -1, width, bottom);
	}

	/**
	 * Averages over windows of at least one second. For example, 58 frames in 1.02 s give 57 FPS.
	 */
	void updateFps() {
		frameCount++;
		fpsTimer += clock.delta;
		if (fpsTimer >= 1.0f) {
			framesPerSecond = MathUtils.roundToInt(frameCount / fpsTimer);
			frameCount = 0;
			fpsTimer = 0.0f;
		}
	}

	/**
	 * Runs until menuVisible is set. The second call loads the saved state, or starts a fresh
	 * level when there is none, then applies the theme and resets the sound, clock and timers
	 * before opening the menu.
	 */
	void updatePregame() {
		if (pregameStep == 0) {
			pregameStep++;
		} else {
			if (pregameStep == 1) {
				pregameStep++;
				if (saveOrLoad(false)) {
					// The level is loaded before updateLayout, because the layout reads its width
					// and height.
					board.loadLevel(gameSettings.tiles[gameSettings.level]);
					recordsView.setScores(gameSettings.tileInfos[gameSettings.level]);
					updateLayout();
					gameLogic.resetLevel(false);
				} else {
					gameLogic.resetLevel(true);
				}
				updateThemeColors();
				soundPlayer.play(1, 0.8f);
				soundPlayer.reset();
				clock.reset();
				resetTimers();
				goToMenu();
				buttonPanel.scene.setCurrent(0);
			}
			menuVisible = true;
		}
	}

	/**
	 * PREGAME1 waits more than 0.5 s. If the board has cells, a 0.8 s drop animation starts.
	 * PREGAME2 then waits until drawFrame has ended any animation before starting or resuming.
	 */
	void updatePregameTransition() {
		if ((state == GameState.PREGAME1) && ((clock.now - pregameStartTime) > 0.5f)) {
			if (board.countFilled() > 0) {
				animating = true;
				soundPlayer.play(4);
				setupDropAnimation();
				animationStartTime = clock.now;
				pregameDelay = 0.8f;
			}
			state = GameState.PREGAME2;
		}
		if ((state == GameState.PREGAME2) && !animating) {
			if (!resumeFlag) {
				startGame();
			} else {
				if (board.level.active || board.level.solved) {
					startGame();
				} else {
					resumeGame();
				}
				resumeFlag = false;
			}
		}
	}

	/**
	 * Called only after a clearing placement. A clear made with at most dangerRows rows in use
	 * counts toward a level-up, and any other clear resets the count. It returns 0 for no change,
	 * 1 for a multiplier step and 2 when the step also raised the limit.
	 */
	int checkLevelUp() {
		int used = board.usedRows();
		int result = 0;
		if (used <= Config.dangerRows[Config.difficulty]) {
			levelUpCounter++;
			// For example, with an interval of 3, the third qualifying clear in a row adds 1 to
			// the multiplier and restarts the count.
			if (levelUpCounter >= Config.levelUpIntervals[Config.difficulty]) {
				levelUpCounter = 0;
				board.level.multiplier++;
				result = 1;
				buttonPanel.scene.getColumn(5).setDigit(0, board.level.multiplier);
				if (board.level.multiplier > board.level.limit) {
					board.level.limit = board.level.multiplier;
					result = 2;
				}
			}
		} else {
			levelUpCounter = 0;
		}
		return result;
	}

	PaintSet getTimerPaint() {
		return (board.level.multiplier % 10) == 0 ? highlightPaint : normalPaint;
	}

	/**
	 * One frame. During an animation only gameLogic advances, and queued touches wait until the
	 * animation ends.
	 */
	void update() {
		if (!menuVisible) {
			updatePregame();
		}
		// The clock is reset each frame until the startup load is done, so loading time does not
		// show up as a large first delta.
		if (!menuVisible) {
			clock.reset();
		}
		clock.tick();
		if (fpsEnabled) {
			updateFps();
		}
		updatePregameTransition();
		if (animating) {
			gameLogic.update(clock.delta);
		} else {
			touchHandler.processQueue();
			if (buttonRepeater.isRunning() && buttonRepeater.update(clock.now)) {
				handleButton(buttonRepeater.getId(), true);
			}
			if (menuRepeater.isRunning() && menuRepeater.update(clock.now)) {
				handleTouch(menuRepeater.x, menuRepeater.y);
			}
			if (state == GameState.GAME) {
				if (gameLogic.locked) {
					gameLogic.locked = false;
					// commitPlacement returns cleared cells, so 20 cells on a 10-wide board count
					// as 2 rows.
					int cleared = gameLogic.commitPlacement();
					gameLogic.nextPiece();
					scoredThisTurn = true;
					board.level.phase++;
					rowsCleared = cleared / board.level.width;
					if (cleared > 0) {
						int levelResult = checkLevelUp();
						int soundId = 4;
						// Sound 4 is the plain clear. Sound 7 plays when the multiplier reaches a
						// multiple of 5, and sound 8 when a new limit reaches a multiple of 10. A
						// placement with no clear plays sound 5.
						if (levelResult == 1) {
							if ((board.level.multiplier % 5) == 0) {
								soundId = 7;
							}
						} else if (levelResult == 2) {
							if ((board.level.limit % 10) == 0) {
								soundId = 8;
							} else if ((board.level.multiplier % 5) == 0) {
								soundId = 7;
							}
						}
						soundPlayer.play(soundId);
						board.level.combo += cleared;
						animating = true;
						setupFallAnimation();
						animationStartTime = clock.now;
						gameLogic.update(0.0f);
						// Returning here skips the board movement for this frame while the fall
						// animation starts.
						return;
					}
					soundPlayer.play(5);
				}
				// Stores elapsed play time, which resetTimers later uses to rebuild timeOffset.
				board.level.offsetX = clock.now - timeOffset;
				if (gameLogic.animation.isActive()) {
					gameLogic.update(clock.delta);
				} else {
					int multiplier = board.level.multiplier;
					float deltaY = 0, deltaSpeed = 0;
					// Level 0 changes speed only on events. For example, with scales A 0.5 and B
					// 0.1 at multiplier 3, a placement adds (1 + 0.2) * 0.5 = 0.6. One cleared row
					// halves that to 0.3, two or more rows give 0, and a pending bonus replaces it
					// with -0.6.
					if (gameSettings.level == 0) {
						float levelBonus = Config.bonusScaleA[Config.difficulty];
						float stepBonus = Config.bonusScaleB[Config.difficulty];
						if (scoredThisTurn) {
							scoredThisTurn = false;
							deltaSpeed = (1 + ((multiplier - 1) * stepBonus)) * levelBonus;
							if (rowsCleared == 1) {
								deltaSpeed *= 0.5f;
							}
							if (rowsCleared >= 2) {
								deltaSpeed = 0;
							}
						}
						if (bonusPending) {
							bonusPending = false;
							deltaSpeed = -(1 + ((multiplier - 1) * stepBonus)) * levelBonus;
							deltaY = 0;
						}
					} else {
						if (gameSettings.level == 1) {
							// Level 1 adds speed continuously in proportion to frame time. Level 3
							// only advances progress, in proportion to offsetY. Any other level
							// does half of each.
							deltaSpeed = Config.dropBoosts[Config.difficulty] * (Config.dropRamps[Config.difficulty] * (multiplier - 1) + 1) * clock.delta;
							deltaY = 0;
						} else if (gameSettings.level == 3) {
							deltaSpeed = 0;
							deltaY = Config.slideBoosts[Config.difficulty] * (Config.slideRamps[Config.difficulty] * (multiplier - 1) + 1) * (board.level.offsetY * clock.delta);
						} else {
							float dropRate = Config.dropBoosts[Config.difficulty] * (Config.dropRamps[Config.difficulty] * (multiplier - 1) + 1);
							deltaSpeed = clock.delta * 0.5f * dropRate;
							deltaY = Config.slideBoosts[Config.difficulty] * ((multiplier - 1) * Config.slideRamps[Config.difficulty] + 1) * (board.level.offsetY * 0.5f * clock.delta);
						}
					}
					// Progress advances by at most 1 row a frame; modes that leave deltaY at 0 do not
					// move it.
					float slideDelta = MathUtils.minFloat(deltaY, 1);
					// When progress crosses into a new step, the piece must fit there. If it does
					// not and cannot snap to a target, the game ends. Either way, this frame stops
					// here.
					int prevSteps = board.level.progressSteps;
					board.level.setProgress(slideDelta + board.level.progress);
					if (board.level.progressSteps != prevSteps) {
						if (!gameLogic.canPlaceAt(board.level.hintCount, board.level.progressSteps)) {
							if (!gameLogic.snapToTarget()) {
								gameOver();
							}
							return;
						}
						gameLogic.moveTo(board.level.hintCount, board.level.progress);
					}
					board.level.speed += deltaSpeed;
					// While fewer than the starting rows are in use, speed is topped up so that a
					// new row is pushed on each frame.
					if ((board.usedRows() < Config.rowsPerLevel[Config.difficulty]) && (board.level.speed < 1)) {
						board.level.speed += 1;
					}
					// At most one shift happens per frame. Speed at 1 or above pushes the board up
					// and subtracts 1, and a failed push ends the game. A negative speed pulls it
					// down and adds 1.
					if (board.level.speed >= 1) {
						if (board.shiftBoard(true)) {
							board.level.speed -= 1;
							gameLogic.stepSelection(true);
						} else {
							gameOver();
						}
					} else if (board.level.speed < 0) {
						board.shiftBoard(false);
						board.level.speed += 1;
						gameLogic.stepSelection(false);
					}
					updateScrollOffset();
					gameLogic.update(clock.delta);
				}
			}
		}
	}

	void updateScrollOffset() {
		// The fraction of a row left in speed becomes a pixel scroll, truncated. For example, 0.4
		// * 31 gives 12. A negative speed gives a negative scroll.
		scrollOffset = (int) (board.level.speed * cellHeight);
	}

	void goToMenu() {
		state = GameState.MENU;
		// Stamped so that resumeGame can leave the menu time out of the play time.
		menuTime = clock.now;
		recordScore();
	}

	void updateThemeColors() {
		// Must be re-run after gameSettings.shape changes, since the board and border shades are
		// derived from the chosen background at 0.96 and 0.88.
		currentBackground = themeColors[gameSettings.shape];
		PaintBuilder.deriveShade(boardPaint, currentBackground, 0.96f);
		PaintBuilder.deriveShade(borderPaint, currentBackground, 0.88f);
	}

	/**
	 * Places every finished cell at its current grid position. Cells that are landed and falling
	 * get their start cell as the target and a vertical speed scaled by their distance from the
	 * middle row. With height 20, row 5 starts at -5 * dropSpeed and row 15 at +5 * dropSpeed.
	 */
	void setupFallAnimation() {
		int direction = 1;
		for (int col = 0; col < board.level.width; col++) {
			for (int row = 0; row < board.level.height; row++) {
				if (board.states[row][col].finished) {
					board.states[row][col].x = toScreenX(col, true);
					board.states[row][col].y = toScreenY(row, true);
					if (board.states[row][col].falling) {
						if (board.states[row][col].landed) {
							int origCol = board.states[row][col].startCol;
							int origRow = board.states[row][col].startRow;
							board.states[row][col].targetX = toScreenX(origCol, true);
							board.states[row][col].targetY = toScreenY(origRow, true);
							board.states[row][col].velocityX = 0;
							board.states[row][col].velocityY = dropSpeed * (row - board.level.height / 2);
						} else {
							// Alternating the sign sends successive cells off in opposite
							// directions; each speed is scaled by random.nextFloat() + 0.5.
							direction = -direction;
							float randomVx = direction * fallSpeedX;
							randomVx *= (board.random.nextFloat() + 0.5f);
							board.states[row][col].velocityX = randomVx;
							float randomVy = -1.5f * riseSpeed;
							randomVy *= (board.random.nextFloat() + 0.5f);
							board.states[row][col].velocityY = randomVy;
						}
					}
				}
			}
		}
	}

	/**
	 * Marks every filled cell as finished, not landed and falling, so animateFallingIn moves it.
	 * Empty cells are unmarked, and neither animation draws them.
	 */
	void setupDropAnimation() {
		int direction = 1;
		for (int col = 0; col < board.level.width; col++) {
			for (int row = 0; row < board.level.height; row++) {
				if (!board.isFilled(col, row)) {
					board.states[row][col].finished = false;
				} else {
					board.states[row][col].finished = true;
					board.states[row][col].stepCount = board.getCellType(col, row);
					board.states[row][col].x = toScreenX(col, true);
					board.states[row][col].y = toScreenY(row, true);
					board.states[row][col].landed = false;
					board.states[row][col].falling = true;
					// Successive filled cells, in column-major order, alternate horizontal
					// direction. Since nextFloat() is in [0, 1), the x speed is 0.5 to 1.5 times
					// fallSpeedX and the upward y speed is 0.75 to 2.25 times riseSpeed.
					direction = -direction;
					board.states[row][col].velocityX = direction * fallSpeedX * (board.random.nextFloat() + 0.5f);
					board.states[row][col].velocityY = -1.5f * riseSpeed * (board.random.nextFloat() + 0.5f);
				}
			}
		}
	}
}
