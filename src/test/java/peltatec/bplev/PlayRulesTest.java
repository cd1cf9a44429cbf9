package peltatec.bplev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a game rests on, driven on a GameBoard's state directly.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest
{
	/** A board at the level, in a game, with update() running it. */
	static GameBoard game(int level)
	{
		GameBoard game = new GameBoard();
		game.menuVisible = true;
		GameBoard.gameSettings.level = level;
		game.gameLogic.resetLevel(true);
		game.startGame();
		return game;
	}

	static void piece(GameBoard game, int v, int r, int col, float row)
	{
		game.board.level.stats.x1 = 4;
		game.board.level.stats.x2 = v;
		game.board.level.stats.y2 = r;
		game.gameLogic.moveTo(col, row);
	}

	static void frames(GameBoard game, float seconds)
	{
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end) {
			game.update();
			SystemClock.sleep(16);
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void fullRowsClearAndTheRestCompactIncludingRowZero()
	{
		Board b = game(0).board;
		PlayJobsTest.stage(b, "##########", ".#........", "..........", "..........", "..........", "..........",
				"..........", "..........", "#.........", "##########", "..........", "..........",
				"..........", "..........", "..........", "..........", "..........", "..........",
				"c.........", "##########");
		assertEquals(30, b.settle());
		for (int y = 0; y < 3; y++) {
			assertEquals("row " + y + " emptied", 0, rowCount(b, y));
		}
		assertTrue(b.isFilled(0, 3) && b.getCellType(0, 3) == 3);
		assertTrue(b.isFilled(0, 12) && b.isFilled(1, 19));
		assertEquals(3, b.countFilled());
		// kept cells are to fall onto the rows they moved to, cleared ones to fly off
		assertTrue(b.states[1][0].landed && b.states[1][0].startRow == 3);
		assertFalse(b.states[0][5].landed);
		assertEquals(0, b.settle());
	}

	static int rowCount(Board b, int y)
	{
		int n = 0;
		for (int x = 0; x < 10; x++) {
			n += b.isFilled(x, y) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void landingRowsAreTheReachableRestingRowsInTheColumn()
	{
		GameBoard game = game(0);
		Board b = game.board;
		// a ledge at the left over a cave open to the right, and a closed cave at columns 5-6
		PlayJobsTest.stage(b, "#########.", "#########.", "..########", "..########", "....#..#..",
				"....#..#..", ".....##...", "cc........");
		piece(game, 6, 0, 0, -2);
		assertEquals(17, b.level.selected);
		b.level.pending = 1;
		assertEquals(11, game.gameLogic.findTargetRow(0));
		b.level.pending = 5;
		assertEquals(11, game.gameLogic.findTargetRow(0));
		assertEquals(1, b.level.pending);
		// the closed cave is no landing row
		b.level.pending = 0;
		assertEquals(12, game.gameLogic.findTargetRow(5));
		// from level 2 up, only rows at or below the piece and reachable downward count
		GameBoard.gameSettings.level = 2;
		piece(game, 6, 0, 0, 15);
		assertEquals(17, b.level.selected);
		b.level.pending = 1;
		assertEquals(17, game.gameLogic.findTargetRow(0));
	}

	@Test
	public void turnsAtTheWallsStayOnTheBoard()
	{
		GameBoard game = game(0);
		BoardController logic = game.gameLogic;
		LevelState lv = game.board.level;
		for (int col : new int[] { 0, 9 }) {
			// the I piece upright at the wall, turned flat, keeps all cells on the board
			piece(game, 0, 1, col, -2);
			assertEquals(col, lv.hintCount);
			for (int turn = 0; turn < 4; turn++) {
				assertTrue(logic.rotateNext());
				logic.update(0);
				assertTrue(lv.hintCount + logic.getLeftBound() >= 0);
				assertTrue(lv.hintCount + logic.getRightBound() <= 9);
			}
		}
		// moving past the left wall is refused
		piece(game, 0, 1, 0, -2);
		assertFalse(logic.stepLeft());
		assertEquals(0, lv.hintCount);
		// from level 2 up a turn that does not fit is refused and undone
		GameBoard.gameSettings.level = 2;
		piece(game, 0, 1, 0, 5);
		assertTrue(logic.rotateNext());
		logic.update(0);
		assertEquals(1, lv.stats.y2);
		assertEquals(0, lv.hintCount);
	}

	@Test
	public void eachLevelRisesByItsRule()
	{
		// level 0: each placed piece raises the board by (1 + (m - 1) * B) * A rows
		GameBoard game = game(0);
		LevelState lv = game.board.level;
		int used = game.board.usedRows();
		game.gameLogic.locked = true;
		game.update();
		assertEquals(used + 1, game.board.usedRows());
		assertEquals(0.0f, lv.speed, 0.001f);
		lv.multiplier = 3;
		game.gameLogic.locked = true;
		game.update();
		assertEquals(used + 2, game.board.usedRows());
		assertEquals(1.0f, lv.speed, 0.001f);
		frames(game, 0.3f);
		assertEquals(used + 3, game.board.usedRows());
		assertEquals(0.0f, lv.speed, 0.001f);
		assertEquals(-2.0f, lv.progress, 0);

		for (int level = 1; level < 4; level++) {
			game = game(level);
			lv = game.board.level;
			frames(game, 0.05f);
			float speed = lv.speed, progress = lv.progress;
			frames(game, 0.4f);
			assertEquals("level " + level + " rises", level == 1 || level == 2, lv.speed > speed + 0.02f);
			assertEquals("level " + level + " falls", level >= 2, lv.progress > progress + 0.1f);
		}
	}

	@Test
	public void multiplierRisesAfterEnoughClearsLowOnTheBoard()
	{
		GameBoard game = game(0);
		LevelState lv = game.board.level;
		for (int i = 1; i < Config.levelUpIntervals[0]; i++) {
			assertEquals(0, game.checkLevelUp());
		}
		assertEquals(1, game.checkLevelUp());
		assertEquals(2, lv.multiplier);
		// a clear made high on the board starts the count again
		for (int i = 1; i < Config.levelUpIntervals[0]; i++) {
			assertEquals(0, game.checkLevelUp());
		}
		game.board.setCell(0, 20 - Config.dangerRows[0] - 1, true, 9);
		assertEquals(0, game.checkLevelUp());
		game.board.setCell(0, 20 - Config.dangerRows[0] - 1, false, 0);
		for (int i = 1; i < Config.levelUpIntervals[0]; i++) {
			assertEquals(0, game.checkLevelUp());
		}
		assertEquals(1, game.checkLevelUp());
		// passing the limit raises it
		lv.multiplier = lv.limit;
		for (int i = 1; i < Config.levelUpIntervals[0]; i++) {
			game.checkLevelUp();
		}
		assertEquals(2, game.checkLevelUp());
		assertEquals(lv.multiplier, lv.limit);
	}

	@Test
	public void gameEndsWhenTheBoardCannotRiseOrAFallingPieceCannotLand()
	{
		// level 0: a placement that raises a board already at the top
		GameBoard game = game(0);
		game.board.setCell(3, 0, true, 9);
		game.board.level.speed = 0.9f;
		game.gameLogic.locked = true;
		game.update();
		assertEquals(GameState.MENU, game.state);
		assertTrue(game.board.level.solved);

		// level 3: the piece reaches a row it cannot enter and has no landing row
		game = game(3);
		LevelState lv = game.board.level;
		for (int x = 0; x < 9; x++) {
			game.board.setCell(x, 0, true, 9);
			game.board.setCell(x, 1, true, 9);
		}
		piece(game, 0, 0, 3, -1.5f);
		assertEquals(-1, lv.selected);
		lv.offsetY = 20;
		frames(game, 0.2f);
		assertEquals(GameState.MENU, game.state);

		// one that can land locks there instead
		game = game(3);
		lv = game.board.level;
		piece(game, 0, 0, 3, 14.5f);
		assertEquals(15, lv.selected);
		lv.offsetY = 20;
		int filled = game.board.countFilled();
		frames(game, 0.3f);
		assertEquals(GameState.GAME, game.state);
		assertEquals(filled + 4, game.board.countFilled());
	}
}
