package peltatec.bplev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ToneGenerator;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * One test per job of playing a game, each through the app's start, its touches and its frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayJobsTest
{
	static final int LEFT_X = 80, RIGHT_X = 400, DOWN2_X = 240, BOTTOM_Y = 673;
	AppDriver app;
	GameBoard game;

	@After
	public void stop()
	{
		app.stop();
	}

	/** Starts the app and a game at the level, through the menu. */
	void newGame(int level, int menuItemY)
	{
		app = new AppDriver().start();
		game = app.game();
		for (int i = 0; i < level; i++) {
			app.tap(420, 487);
		}
		app.tap(240, menuItemY);
		untilGame();
	}

	void untilGame()
	{
		for (int i = 0; i < 400 && game.state != GameState.GAME; i++) {
			app.frames(1);
		}
		assertEquals(GameState.GAME, game.state);
		app.frames(2);
	}

	/** Rows from the bottom of the board up, '#' filled in colour 9, 'c' filled in colour 3. */
	static void stage(Board board, String... rows)
	{
		for (int y = 0; y < board.level.height; y++) {
			String row = y >= board.level.height - rows.length ? rows[board.level.height - 1 - y] : "..........";
			for (int x = 0; x < board.level.width; x++) {
				char c = row.charAt(x);
				board.setCell(x, y, c != '.', c == 'c' ? 3 : 9);
			}
		}
	}

	/** Makes the piece level-4 variant v at rotation r, in column col above the board. */
	void piece(int v, int r, int col)
	{
		game.board.level.stats.x1 = 4;
		game.board.level.stats.x2 = v;
		game.board.level.stats.y2 = r;
		game.board.level.stats.y1 = Piece.pieceColors[0][4][v];
		game.gameLogic.moveTo(col, -2);
		app.frames(2);
	}

	int lastTone()
	{
		java.util.List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		return tones.get(tones.size() - 1).type();
	}

	/** The pixel at the centre of a cell of the colour, as the renderer draws it. */
	int cellPixel(int colour)
	{
		Bitmap b = Bitmap.createBitmap(game.cellWidth, game.cellHeight, Bitmap.Config.ARGB_8888);
		game.renderer.drawCell(new Canvas(b), colour, 0, 0, game.cellWidth, game.cellHeight, game.pieceSize, false);
		return b.getPixel(game.cellWidth / 2, game.cellHeight / 2);
	}

	boolean shows(int colour, int cx, int cy)
	{
		int want = cellPixel(colour);
		for (int y = cy - 40; y <= cy + 40; y++) {
			for (int x = cx - 50; x <= cx + 50; x++) {
				if (app.frame.getPixel(x, y) == want) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void newGameFromEitherMenuItemStartsFreshRows()
	{
		for (int item : new int[] { 297, 392 }) {
			if (app == null) {
				newGame(0, item);
			} else {
				game.board.setCell(0, 0, true, 1);
				app.tap(58, 121);
				assertEquals(GameState.MENU, game.state);
				app.tap(240, item);
				assertNotEquals(GameState.MENU, game.state);
				untilGame();
			}
			Board b = game.board;
			assertEquals(Config.rowsPerLevel[0], b.usedRows());
			for (int y = 16; y < 20; y++) {
				int filled = 0;
				for (int x = 0; x < 10; x++) {
					filled += b.isFilled(x, y) ? 1 : 0;
				}
				assertTrue("row " + y + " has blocks and holes", filled > 0 && filled < 10);
			}
			assertEquals(-2.0f, b.level.progress, 0);
			assertTrue(b.level.selected >= 0);
			assertEquals(0, b.level.combo);
		}
	}

	@Test
	public void buttonsDoWhatTheirIconsShow()
	{
		newGame(0, 297);
		Board b = game.board;
		// a ledge at the left: the O piece lands on it (row 11) or under it (row 17)
		stage(b, "#########.", "#########.", "..########", "..########", "..........", "..........",
				"..........", "cc........");
		piece(6, 0, 4);
		int col = b.level.hintCount;
		app.tap(RIGHT_X, BOTTOM_Y);
		assertEquals(col + 1, b.level.hintCount);
		for (int i = 0; i < 6; i++) {
			app.tap(LEFT_X, BOTTOM_Y);
		}
		assertEquals(0, b.level.hintCount);
		ShadowToneGenerator.reset();
		app.tap(LEFT_X, BOTTOM_Y);
		assertEquals(0, b.level.hintCount);
		assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
		assertEquals(17, b.level.selected);
		app.tap(58, 305);
		assertEquals(11, b.level.selected);
		app.tap(58, 397);
		assertEquals(17, b.level.selected);
		app.tap(58, 397);
		assertEquals(-1.0f, b.level.progress, 0);

		piece(1, 0, 4);
		app.tap(421, 443);
		assertEquals(1, b.level.stats.y2);
		app.tap(58, 535);
		assertEquals(0, b.level.stats.y2);
		app.tap(58, 535);
		assertEquals(3, b.level.stats.y2);

		// held, RIGHT repeats
		col = b.level.hintCount;
		app.touch(MotionEvent.ACTION_DOWN, RIGHT_X, BOTTOM_Y);
		app.waitSeconds(1.0f);
		app.touch(MotionEvent.ACTION_UP, RIGHT_X, BOTTOM_Y);
		app.frames(2);
		assertTrue(b.level.hintCount >= col + 3);

		int filled = b.countFilled();
		app.tap(DOWN2_X, BOTTOM_Y);
		app.waitSeconds(0.5f);
		// the piece, and a new bottom row of nine blocks as the board rises
		assertEquals(filled + 4 + 9, b.countFilled());
	}

	@Test
	public void tapsOnTheBoardPlaceMoveAndRotate()
	{
		newGame(0, 297);
		Board b = game.board;
		stage(b, "#########.", "#########.", "#########.", "#########.");
		piece(0, 0, 4);
		// a tap on an empty cell where the piece cannot rest moves it there
		app.tap(game.toScreenX(6, false) + 5, game.toScreenY(8, false) + 5);
		app.waitSeconds(0.4f);
		assertEquals(6, b.level.hintCount);
		assertEquals(8, b.level.progress, 0.5f);
		// a tap on the piece turns it
		app.tap(game.toScreenX(7, false) + 11, (int) game.toScreenYFromRow(b.level.progress));
		app.frames(2);
		assertEquals(1, b.level.stats.y2);
		// a tap where it can land places it there
		int filled = b.countFilled();
		app.tap(game.toScreenX(2, false) + 5, game.toScreenY(15, false) + 5);
		app.waitSeconds(0.5f);
		assertEquals(filled + 4 + 9, b.countFilled());
		assertTrue(b.isFilled(2, 11) && b.isFilled(2, 14));
		// a tap quicker than a frame leaves the next touch its due
		app.touch(MotionEvent.ACTION_DOWN, game.toScreenX(4, false) + 5, game.toScreenY(5, false) + 5);
		app.touch(MotionEvent.ACTION_UP, game.toScreenX(4, false) + 5, game.toScreenY(5, false) + 5);
		app.waitSeconds(0.4f);
		int col = b.level.hintCount;
		app.tap(LEFT_X, BOTTOM_Y);
		assertEquals(col - 1, b.level.hintCount);
	}

	@Test
	public void labelsHoldShowNextAndTakeBack()
	{
		newGame(0, 297);
		Board b = game.board;
		LevelState lv = b.level;
		CellState first = new CellState();
		CellState.copyFrom(first, lv.stats);
		CellState next = new CellState();
		CellState.copyFrom(next, lv.history.stateAt(0));
		app.frame();
		assertTrue(shows(next.y1, 421, 213));
		app.tap(58, 213);
		assertEquals(next.x2, lv.stats.x2);
		app.frame();
		assertTrue(shows(first.y1, 58, 213));
		app.tap(58, 213);
		assertEquals(first.x2, lv.stats.x2);

		// UP2 takes the placement back and lowers the board by what it rose
		int filled = b.countFilled();
		app.tap(DOWN2_X, BOTTOM_Y);
		app.waitSeconds(0.5f);
		assertEquals(filled + 4 + 9, b.countFilled());
		app.tap(421, 121);
		app.frames(2);
		assertEquals(filled, b.countFilled());
		assertEquals(first.x2, lv.stats.x2);
		assertEquals(0.0f, lv.speed, 0.001f);
		// so does the right label
		app.tap(DOWN2_X, BOTTOM_Y);
		app.waitSeconds(0.5f);
		app.tap(421, 213);
		app.frames(2);
		assertEquals(filled, b.countFilled());
		ShadowToneGenerator.reset();
		app.tap(421, 213);
		assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
	}

	@Test
	public void clearedRowsFlyOffAndTheRestComeToRest()
	{
		newGame(0, 297);
		Board b = game.board;
		stage(b, ".#########", ".########.", ".########.", ".########.");
		b.setCell(5, 1, true, 3);
		piece(0, 1, 0);
		int cx = game.toScreenX(5, false) + game.cellWidth / 2;
		int target = game.toScreenY(2, false);
		int ref = cellPixel(3);
		app.tap(DOWN2_X, BOTTOM_Y);
		for (int i = 0; i < 100 && b.level.combo == 0; i++) {
			app.frames(1);
		}
		assertEquals(10, b.level.combo);
		// the kept cell first rises from its old row, then falls onto its new one and stops there
		assertNotEquals(ref, app.frame.getPixel(cx, target + game.cellHeight / 2));
		float start = game.clock.now;
		while (game.clock.now - start < 0.7f) {
			app.frames(1);
			for (int y = target + game.cellHeight + 1; y < game.boardEndY; y++) {
				assertNotEquals("drawn below its row at " + y, ref, app.frame.getPixel(cx, y));
			}
		}
		assertEquals(ref, app.frame.getPixel(cx, game.toScreenY(2, false) + game.cellHeight / 2));
		assertTrue(b.isFilled(5, 2) && !b.isFilled(5, 1) && b.isFilled(0, 19) && !b.isFilled(9, 19));

		// a clear made low on the board, the fifth in a row, raises the multiplier to 5
		stage(b, ".#########", ".########.", ".########.", ".########.");
		b.level.multiplier = 4;
		for (int i = 0; i < 4; i++) {
			assertEquals(0, game.checkLevelUp());
		}
		piece(0, 1, 0);
		ShadowToneGenerator.reset();
		app.tap(DOWN2_X, BOTTOM_Y);
		app.waitSeconds(0.7f);
		assertEquals(20, b.level.combo);
		assertEquals(5, b.level.multiplier);
		assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(t -> t.type() == ToneGenerator.TONE_DTMF_A));
	}

	@Test
	public void gameEndsWhenTheBoardCannotRiseAndIsRecorded()
	{
		newGame(1, 297);
		Board b = game.board;
		String[] rows = new String[20];
		java.util.Arrays.fill(rows, "####.#####");
		stage(b, rows);
		int records = game.recordsView.scores.size;
		b.level.phase = 3;
		b.level.speed = 0.99f;
		for (int i = 0; i < 400 && game.state == GameState.GAME; i++) {
			app.frames(1);
		}
		assertEquals(GameState.MENU, game.state);
		assertTrue(b.level.solved);
		assertEquals(2, game.buttonPanel.scene.getColumn(0).getState());
		assertEquals("Game over", StringTable.stringAt(10));
		assertEquals(records + 1, game.recordsView.scores.size);
	}

	@Test
	public void backKeyGoesToTheMenuAndContinueResumes()
	{
		newGame(0, 297);
		app.tap(RIGHT_X, BOTTOM_Y);
		int col = game.board.level.hintCount;
		int filled = game.board.countFilled();
		app.back();
		assertEquals(GameState.MENU, game.state);
		assertEquals(1, game.buttonPanel.scene.getColumn(0).getState());
		app.waitSeconds(0.3f);
		app.tap(240, 297);
		app.frames(2);
		assertEquals(GameState.GAME, game.state);
		assertEquals(col, game.board.level.hintCount);
		assertEquals(filled, game.board.countFilled());
	}

	@Test
	public void backKeyInTheRecordsAndDuringTheNewGameDrop()
	{
		newGame(0, 297);
		app.tap(DOWN2_X, BOTTOM_Y);
		app.waitSeconds(1.0f);
		int records = game.recordsView.scores.size;
		// New game during a game ranks it and starts the drop, which the back key leaves alone.
		app.back();
		app.tap(240, 392);
		app.back();
		untilGame();
		assertEquals(records + 1, game.recordsView.scores.size);
		assertEquals(0, game.board.level.phase);

		app.tap(DOWN2_X, BOTTOM_Y);
		app.waitSeconds(1.0f);
		app.back();
		float time = game.board.level.offsetX;
		app.waitSeconds(1.0f);
		// Back from the records (page 2) is their Back panel: the menu time goes on.
		app.tap(58, 121);
		app.tap(240, 392);
		assertEquals(GameState.RECORDS, game.state);
		app.back();
		assertEquals(GameState.MENU, game.state);
		assertEquals(1, game.buttonPanel.scene.getCurrent());
		app.tap(58, 121);
		app.tap(58, 121);
		app.tap(240, 297);
		assertEquals(GameState.GAME, game.state);
		assertEquals(time, game.board.level.offsetX, 0.3f);
	}
}
