/*
 * Robolectric tests with native graphics that start the app through AppDriver and then work the
 * menu scene (Board2), the shared settings in GameBoard.gameSettings, StringTable and ShapeTable
 * directly, checking what each returns or changes. Each test that needs a game calls started(),
 * which keeps the driver in app so the @After method can stop it. The selected StringTable group
 * is static, so it is reset to 0 after every test, whether or not a game was started. Touches go
 * through handleTouch, using the L, M and R x positions and the Y rows from MenuItemsTest.
 */
package peltatec.bplev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static peltatec.bplev.MenuItemsTest.L;
import static peltatec.bplev.MenuItemsTest.M;
import static peltatec.bplev.MenuItemsTest.R;
import static peltatec.bplev.MenuItemsTest.Y;
import static peltatec.bplev.MenuItemsTest.assertShows;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules under the menu items, driven directly on a started game: pages, item states, the
 * steppers' clamps and wraps, the language table, the theme and block style indexes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuRulesTest
{
	/**
	 * Set only by started(). It stays null in languageTable, which is why stop checks it.
	 */
	AppDriver app;

	@After
	public void stop()
	{
		// languageTable changes the static group, so it is put back to 0 before the next test
		// runs.
		StringTable.selectGroup(0);
		if (app != null)
		{
			app.stop();
		}
	}

	/**
	 * Starts a fresh app and returns its game. It must be called before anything reads app.
	 */
	private GameBoard started()
	{
		app = new AppDriver().start();
		return app.game();
	}

	@Test
	public void pagesWrapAndItemIdsMapToPages()
	{
		Board2 menu = started().buttonPanel.scene;
		// Ids 0 to 14 form three pages of five items. For example, id 12 is column 2, index 2.
		// Only ids 3, 5, 7 and 11 are special.
		for (int id = 0; id < 15; id++)
		{
			assertEquals(id / 5, menu.columnOf(id));
			assertEquals(id % 5, menu.indexInColumn(id));
			assertEquals(id == 3 || id == 5 || id == 7 || id == 11, menu.isSpecial(id));
		}
		// There are only pages 0 to 2, so asking for page 3 returns 0.
		assertEquals(0, menu.setCurrent(3));
		menu.setCurrent(2);
		// Advancing from the last page wraps to page 0, and the next advance gives page 1.
		assertEquals(0, menu.advance());
		assertEquals(1, menu.advance());
		// Only the shown page's items are hit.
		assertTrue(menu.hitTest(5, M, Y[0]));
		// Id 0 is on page 0, which is not shown. A y of 770 lies below every item row.
		assertFalse(menu.hitTest(0, M, Y[0]));
		assertFalse(menu.hitTest(5, M, 770));

		// Lite: the third page draws nothing; the others draw their items.
		Bitmap b = Bitmap.createBitmap(AppDriver.WIDTH, AppDriver.HEIGHT, Bitmap.Config.ARGB_8888);
		// The untouched copy is the blank reference. Page 2 is drawn first, while b is still
		// blank, because b is reused.
		Bitmap blank = b.copy(Bitmap.Config.ARGB_8888, true);
		menu.setCurrent(2);
		menu.draw(new Canvas(b));
		assertTrue(b.sameAs(blank));
		menu.setCurrent(1);
		menu.draw(new Canvas(b));
		assertFalse(b.sameAs(blank));
	}

	@Test
	public void item0States()
	{
		GameBoard game = started();
		Board2 menu = game.buttonPanel.scene;
		Reel item = menu.getColumn(0);
		LevelState level = game.board.level;
		level.active = false;
		level.solved = false;
		// With an inactive, unsolved level, item 0 is in state 1. RIGHT switches it to 0, LEFT
		// switches it back, and moves past either end are refused.
		menu.updateButtons(true);
		assertEquals(1, item.getState());
		assertFalse(menu.moveSelection(ArrowKind.LEFT));
		assertTrue(menu.moveSelection(ArrowKind.RIGHT));
		assertEquals(0, item.getState());
		assertFalse(menu.moveSelection(ArrowKind.UP));
		assertTrue(menu.moveSelection(ArrowKind.LEFT));
		assertEquals(1, item.getState());

		level.solved = true;
		// A solved level shows state 0 when updateButtons gets false and state 2 when it gets
		// true.
		menu.updateButtons(false);
		assertEquals(0, item.getState());
		menu.updateButtons(true);
		assertEquals(2, item.getState());
		assertFalse(menu.moveSelection(ArrowKind.LEFT));
		assertTrue(menu.moveSelection(ArrowKind.RIGHT));
		assertEquals(0, item.getState());

		level.solved = false;
		level.active = true;
		menu.updateButtons(true);
		assertEquals(0, item.getState());
	}

	@Test
	public void steppersClampAndWrap()
	{
		GameBoard game = started();
		AppState s = GameBoard.gameSettings;
		Board2 menu = game.buttonPanel.scene;

		LevelState level0 = game.board.level;
		// The level stepper clamps at 0 without replacing the level object. It also clamps at 3 at
		// the top.
		game.handleTouch(L, Y[2]);
		assertEquals(0, s.level);
		assertSame(level0, game.board.level);
		s.level = 3;
		game.handleTouch(R, Y[2]);
		assertEquals(3, s.level);
		game.handleTouch(M, Y[2]);
		game.handleTouch(M, Y[2]);
		assertEquals(1, s.animationsOn);

		menu.setCurrent(1);
		// The multiplier stepper on page 1 clamps at 10 and at 1, and the middle tap leaves it
		// unchanged.
		game.board.level.multiplier = 10;
		game.handleTouch(R, Y[0]);
		assertEquals(10, game.board.level.multiplier);
		game.board.level.multiplier = 1;
		game.handleTouch(L, Y[0]);
		game.handleTouch(M, Y[0]);
		assertEquals(1, game.board.level.multiplier);

		// Volume stops at 100%. Starting from 0 in mode 0, RIGHT adds 10% and sets mode 1, and the
		// middle tap returns to mode 0 while keeping 0.1.
		s.volume = 1.0f;
		game.handleTouch(R, Y[2]);
		assertEquals(100, s.volumePercent());
		s.volume = 0.0f;
		s.mode = 0;
		game.handleTouch(L, Y[2]);
		assertEquals(0, s.mode);
		game.handleTouch(R, Y[2]);
		assertEquals(1, s.mode);
		assertEquals(10, s.volumePercent());
		game.handleTouch(M, Y[2]);
		assertEquals(0, s.mode);
		assertEquals(0.1f, s.volume, 1e-6f);

		menu.setCurrent(2);
		// The shape stepper wraps 20 to 0 and 0 to 20, and the middle tap does nothing.
		s.shape = 20;
		game.handleTouch(R, Y[1]);
		assertEquals(0, s.shape);
		game.handleTouch(L, Y[1]);
		assertEquals(20, s.shape);
		game.handleTouch(M, Y[1]);
		assertEquals(20, s.shape);

		game.setBlockStyle(8);
		game.handleTouch(R, Y[2]);
		assertEquals(0, s.position);
		game.handleTouch(L, Y[2]);
		assertEquals(8, s.position);
		game.handleTouch(M, Y[2]);
		assertEquals(8, s.position);
	}

	@Test
	public void languageTable() throws Exception
	{
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(peltatec.bplev.R.raw.all_langs))
		{
			// The raw resource must begin with the bytes FF FE before it is loaded.
			assertEquals(0xFF, in.read()); // UTF-16 little-endian BOM
			assertEquals(0xFE, in.read());
		}
		StringTable.load(RuntimeEnvironment.getApplication(), peltatec.bplev.R.raw.all_langs);
		StringTable.selectGroup(0);
		// In group 0, only ids 0 and 9 are empty. An id past the end, such as 99, gives the same
		// string as id 29.
		String[] english = new String[30];
		for (int id = 0; id < 30; id++)
		{
			english[id] = StringTable.stringAt(id);
			assertEquals("id " + id, id == 0 || id == 9, english[id].isEmpty());
		}
		assertEquals("English", english[1]);
		assertEquals("New game", english[11]);
		assertEquals("Falling", english[29]);
		assertEquals(english[29], StringTable.stringAt(99));

		assertTrue(StringTable.stepGroup(1));
		assertEquals(1, StringTable.getCurrentGroup());
		assertEquals("Русский", StringTable.stringAt(1));
		assertEquals("Новая игра", StringTable.stringAt(11));
		// In group 1, every id from 1 to 29 except 5 and 9 differs from English.
		for (int id = 1; id < 30; id++)
		{
			if (id != 5 && id != 9)
			{
				assertNotEquals("id " + id, english[id], StringTable.stringAt(id));
			}
		}
		// With two groups, stepping wraps: 1 + 1 gives 0 and 0 - 1 gives 1. selectGroup clamps, so
		// 7 becomes 1 and -1 becomes 0.
		assertTrue(StringTable.stepGroup(1));
		assertEquals(0, StringTable.getCurrentGroup());
		assertTrue(StringTable.stepGroup(-1));
		assertEquals(1, StringTable.getCurrentGroup());
		assertEquals(1, StringTable.selectGroup(7));
		assertEquals(0, StringTable.selectGroup(-1));
	}

	@Test
	public void themeAndBlockStyleIndexes()
	{
		GameBoard game = started();
		Set<Integer> backgrounds = new HashSet<>();
		// Each of the 21 shapes must give a distinct background pixel at (2, 2) in the next frame.
		for (int shape = 0; shape < 21; shape++)
		{
			GameBoard.gameSettings.shape = shape;
			game.updateThemeColors();
			app.frame();
			backgrounds.add(app.frame.getPixel(2, 2));
		}
		assertEquals(21, backgrounds.size());

		// Style m is shown as "effect-border": effect m / 3 (plain, speckled, shaded), border
		// m % 3 (0, 4 or 8 48ths of a cell, at least 1 px).
		ShapeTable table = new ShapeTable();
		int[] borders = { 1, 2, 4 };
		for (int m = 0; m <= ShapeTable.maxIndex; m++)
		{
			table.setIndex(m);
			assertEquals(m / 3, table.getEffect());
			// For a 23 px cell, 0/48 is raised to the 1 px minimum, 4/48 is about 1.9 (expected as
			// 2) and 8/48 is about 3.8 (expected as 4).
			assertEquals(borders[m % 3], table.scaleBy(23));
			game.setBlockStyle(m);
			// The label counts from one. For example, m = 5 shows "Blocks 2-3".
			assertShows("Blocks " + (m / 3 + 1) + "-" + (m % 3 + 1), game.buttonPanel.scene.getColumn(12));
		}
		// An index above the maximum is clamped to maxIndex.
		table.setIndex(20);
		assertEquals(ShapeTable.maxIndex, table.getIndex());
	}
}
