/*
 * Each test starts a fresh app in the menu, taps items at fixed points of the 480x800 screen
 * through AppDriver, and then checks GameBoard's state and the static settings. Text is checked by
 * pixels rather than strings: assertShows draws the label's text and that of a reference label
 * holding the expected string, then compares the two bitmaps. After each test the string group
 * goes back to 0, because StringTable is static and outlives the app.
 */
package peltatec.bplev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each menu item played through the app's start: taps on the item's left quarter, middle and right
 * quarter (480x800 screen), then what it changed and what the item shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuItemsTest
{
	/**
	 * 60 and 420 centre the screen's left and right quarters, and 240 is its middle.
	 */
	static final int L = 60, M = 240, R = 420;
	/**
	 * One centre per row of a page, 95 px apart; the item tapped is page * 5 + row, so Y[4] is
	 * item 4 on page 0, 9 on page 1 and 14 on page 2.
	 */
	static final int[] Y = { 297, 392, 487, 582, 677 };
	AppDriver app;
	GameBoard game;
	/**
	 * current is the page shown, 0..2, and getColumn(i) gives the Reel of item i counted across
	 * all pages.
	 */
	Board2 menu;

	@Before
	public void start()
	{
		app = new AppDriver().start();
		game = app.game();
		menu = game.buttonPanel.scene;
	}

	@After
	public void stop()
	{
		StringTable.selectGroup(0);
		app.stop();
	}

	/** The text a label draws is exactly the expected one. */
	static void assertShows(String expected, TextLabel label)
	{
		// The reference has the label's text paint and bounds, so only a different string can make
		// the two bitmaps differ.
		TextLabel ref = new TextLabel();
		ref.setIndexStyle(0, label.textStyle);
		ref.setSize(label.getLeft(), label.getTop(), label.getWidth(), label.getHeight());
		ref.setLiteral(expected);
		assertTrue("shows " + expected, textOf(label).sameAs(textOf(ref)));
	}

	private static Bitmap textOf(TextLabel label)
	{
		// Only drawText runs, on a clear bitmap, so the item's fill and the theme play no part.
		Bitmap b = Bitmap.createBitmap(AppDriver.WIDTH, AppDriver.HEIGHT, Bitmap.Config.ARGB_8888);
		label.drawText(new Canvas(b));
		return b;
	}

	private void page(int n)
	{
		// The menu button steps the page 0, 1, 2 and back to 0, so three taps reach any page.
		for (int i = 0; i < 3 && menu.current != n; i++)
		{
			app.tap(58, 121);
		}
		assertEquals(n, menu.current);
	}

	private void playUntil(GameState state)
	{
		// At most 400 frames, each with about 16 ms of real sleep, so roughly 6.4 s pass before
		// the assertion fails.
		for (int i = 0; i < 400 && game.state != state; i++)
		{
			app.frames(1);
		}
		assertEquals(state, game.state);
	}

	@Test
	public void menuButtonAndMoreItemsTurnThePage()
	{
		assertShows("Menu 1", game.buttonPanel.menuButton);
		app.tap(58, 121);
		assertEquals(1, menu.current);
		assertShows("Menu 2", game.buttonPanel.menuButton);
		// The last item of a page turns to the next page, wrapping from 2 to 0; page 2 is not
		// drawn in the lite build but still takes taps.
		app.tap(M, Y[4]); // item 9
		assertEquals(2, menu.current);
		assertShows("Menu 3", game.buttonPanel.menuButton);
		app.tap(M, Y[4]); // item 14, undrawn
		assertEquals(0, menu.current);
		app.tap(M, Y[4]); // item 4
		assertEquals(1, menu.current);
		app.tap(58, 121);
		app.tap(58, 121);
		assertEquals(0, menu.current);
	}

	@Test
	public void item0AndTheMenuDuringAGame()
	{
		Reel item = menu.getColumn(0);
		assertShows("New game", item);
		app.tap(L, Y[0]); // no game yet: nothing to switch to
		assertShows("New game", item);
		assertFalse(game.fpsEnabled);

		app.tap(M, 770); // outside the items, no game: a new one
		playUntil(GameState.GAME);
		app.tap(58, 121);
		assertEquals(GameState.MENU, game.state);
		assertShows("Continue", item);
		app.tap(M, 770); // outside the items: the game resumes
		assertEquals(GameState.GAME, game.state);
		app.back();
		assertEquals(GameState.MENU, game.state);
		assertShows("Continue", item);

		app.tap(L, Y[0]); // already Continue: the frame counter instead
		assertTrue(game.fpsEnabled);
		app.tap(R, Y[0]);
		assertShows("New game", item);
		// From New game a left tap returns to Continue and leaves the counter on; only the left
		// tap on Continue itself toggled it.
		app.tap(L, Y[0]);
		assertShows("Continue", item);
		assertTrue(game.fpsEnabled);
		app.tap(M, Y[0]);
		assertEquals(GameState.GAME, game.state);

		game.gameOver();
		app.frames(1);
		assertShows("Game over", item);
		// Game over is reached only through gameOver; a left tap on it switches the frame counter
		// back off.
		app.tap(L, Y[0]);
		assertFalse(game.fpsEnabled);
		app.tap(R, Y[0]);
		assertShows("New game", item);
		app.tap(L, Y[0]);
		// After a finished game a middle tap only leaves New game showing and stays in the menu;
		// the next middle tap starts the game.
		app.tap(M, Y[0]);
		assertShows("New game", item);
		assertEquals(GameState.MENU, game.state);
		app.tap(M, Y[0]);
		assertEquals(GameState.PREGAME1, game.state);
	}

	@Test
	public void item1StartsANewGame()
	{
		app.tap(M, Y[1]);
		assertEquals(GameState.PREGAME1, game.state);
	}

	@Test
	public void item2LevelAndGridLines()
	{
		Reel item = menu.getColumn(2);
		assertShows("Rising *", item);
		app.tap(R, Y[2]);
		assertEquals(1, GameBoard.gameSettings.level);
		assertShows("Steady *", item);
		// The board holds the very level object kept per level in the settings, and the records
		// view holds that level's scores.
		assertSame(GameBoard.gameSettings.tiles[1], game.board.level);
		assertSame(GameBoard.gameSettings.tileInfos[1], game.recordsView.scores);
		app.tap(R, Y[2]);
		app.tap(R, Y[2]);
		app.tap(R, Y[2]);
		assertSame(GameBoard.gameSettings.tiles[3], game.board.level);
		assertShows("Falling *", item);

		// (148, 200): on the first vertical grid line, in the empty top of the board.
		int line = app.frame.getPixel(148, 200);
		// The middle tap sets animationsOn to 0, which drops the mark and changes the grid line
		// pixel.
		app.tap(M, Y[2]);
		assertEquals(0, GameBoard.gameSettings.animationsOn);
		assertShows("Falling", item);
		assertNotEquals(line, app.frame.getPixel(148, 200));
	}

	@Test
	public void item3Language()
	{
		// Language group 1: the other items, the menu button and StringTable.stringAt all switch
		// at once.
		app.tap(R, Y[3]);
		assertEquals(1, GameBoard.gameSettings.groupIndex);
		assertShows("Русский *", menu.getColumn(3));
		assertShows("Новая игра", menu.getColumn(0));
		assertShows("Меню 1", game.buttonPanel.menuButton);
		assertEquals("Запас", StringTable.stringAt(21));
		// On this item the middle tap turns text anti-aliasing off and drops the mark.
		app.tap(M, Y[3]);
		assertFalse(GameBoard.dimPaint.getPaint().isAntiAlias());
		assertShows("Русский", menu.getColumn(3));
		app.tap(L, Y[3]);
		assertShows("English", menu.getColumn(3));
		assertShows("New game", menu.getColumn(0));
	}

	@Test
	public void item5MultiplierRepeatsWhileHeld()
	{
		page(1);
		// limit caps the multiplier: from 1 the second right tap stays at 2, and the two left taps
		// stop at 1.
		game.board.level.limit = 2;
		app.tap(R, Y[0]);
		app.tap(R, Y[0]);
		assertEquals(2, game.board.level.multiplier);
		assertShows("Speed 2", menu.getColumn(5));
		app.tap(L, Y[0]);
		app.tap(L, Y[0]);
		assertEquals(1, game.board.level.multiplier);
		game.board.level.limit = 10;
		// Config.repeatRate times 0.2 s gives repeats 0.4 s, 0.2 s, then 0.1 s apart, so a 0.8 s
		// hold steps the value several times; >= 3 allows for frame timing.
		app.touch(MotionEvent.ACTION_DOWN, R, Y[0]);
		app.waitSeconds(0.8f);
		app.touch(MotionEvent.ACTION_UP, R, Y[0]);
		app.frames(2);
		assertTrue(game.board.level.multiplier >= 3);
	}

	@Test
	public void item6OpensTheRecords()
	{
		page(1);
		app.tap(M, Y[1]);
		assertEquals(GameState.RECORDS, game.state);
		Reel back = game.recordsView.panel;
		app.tap(back.getCenterX(), back.getCenterY());
		assertEquals(GameState.MENU, game.state);
		assertEquals(1, menu.current);
	}

	@Test
	public void item7Volume()
	{
		page(1);
		Reel item = menu.getColumn(7);
		app.tap(L, Y[2]);
		assertShows("Sound 40", item);
		// The middle tap switches the sound off (mode 0) and shows 0 but keeps the volume, so the
		// next middle tap shows 40 again.
		app.tap(M, Y[2]);
		assertEquals(0, GameBoard.gameSettings.mode);
		assertShows("Sound 0", item);
		app.tap(M, Y[2]);
		assertShows("Sound 40", item);
		GameBoard.gameSettings.volume = 0.1f;
		// From volume 0.1 a left step switches the sound off and a right step turns it on again;
		// the number shown is the volume times 100.
		app.tap(L, Y[2]);
		assertEquals(0, GameBoard.gameSettings.mode);
		app.tap(R, Y[2]);
		assertEquals(1, GameBoard.gameSettings.mode);
		assertShows("Sound 10", item);
	}

	@Test
	public void items8And10OpenTheWebsiteAndTheStore()
	{
		page(1);
		app.tap(M, Y[3]);
		// Robolectric records started activities instead of opening them, and each call takes the
		// next one from that record.
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.games.example/android/?bplev", web.getDataString());
		page(2);
		app.tap(M, Y[0]);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:ExampleStudio", store.getDataString());
	}

	@Test
	public void item11ThemeOnTheUndrawnPage()
	{
		Reel first = menu.getColumn(0);
		int x = first.getLeft() + 8, y = first.getCenterY();
		int itemFill = app.frame.getPixel(x, y);
		page(2);
		app.frame();
		assertNotEquals(itemFill, app.frame.getPixel(x, y)); // lite: page 3 is not drawn
		app.tap(R, Y[1]);
		assertEquals(2, GameBoard.gameSettings.shape);
		assertShows("Colours 2", menu.getColumn(11));
		assertEquals(Color.rgb(56, 152, 192), app.frame.getPixel(2, 2));
		app.tap(L, Y[1]);
		app.tap(L, Y[1]);
		app.tap(L, Y[1]);
		// Three left steps from 2 end on 20, so the value wraps below its lowest, and the corner
		// pixel follows each change.
		assertEquals(20, GameBoard.gameSettings.shape);
		assertEquals(Color.rgb(64, 64, 64), app.frame.getPixel(2, 2));
		app.tap(M, Y[3]); // item 13 does nothing of its own: like a tap outside
		assertEquals(GameState.PREGAME1, game.state);
	}

	@Test
	public void item12BlockStyle()
	{
		page(2);
		int col = 0, row = game.board.level.height - 1;
		// Scans the bottom row for its first block; the board shown in the menu must already hold
		// one there.
		while (!game.board.isFilled(col, row))
		{
			col++;
		}
		// Two pixels in from a cell's left edge: inside a 2 px border, on a 4 px one.
		int x = game.toScreenX(col, false) + 2, y = game.toScreenY(row, false) + 10;
		int before = app.frame.getPixel(x, y);
		app.tap(R, Y[2]);
		assertEquals(2, GameBoard.gameSettings.position);
		assertShows("Blocks 1-3", menu.getColumn(12));
		assertNotEquals(before, app.frame.getPixel(x, y));
		app.tap(R, Y[2]);
		assertShows("Blocks 2-1", menu.getColumn(12));
	}
}
