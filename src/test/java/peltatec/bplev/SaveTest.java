/*
 * Checks that settings and board survive a restart, that loading picks the newest readable save
 * file, and that a stream holding a foreign object is refused. Helper methods write a save file
 * with a chosen shape and timestamp, overwrite its content while keeping its timestamp, and load
 * into the running game. The loaded shape value shows which file was read. The language choice
 * sits in a static, so it is reset after every test.
 */
package peltatec.bplev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest
{
	@After
	public void englishAgain()
	{
		// The language lives in a static that outlasts the test.
		StringTable.selectGroup(0);
	}

	/**
	 * Puts the settings, every cell (its type, or -1 when empty) and the level's counters into one
	 * string, so that two game states can be compared with a single assertEquals.
	 */
	private static String snapshot(GameBoard game)
	{
		AppState s = GameBoard.gameSettings;
		LevelState lv = game.board.level;
		StringBuilder b = new StringBuilder();
		b.append(s.level).append(' ').append(s.animationsOn).append(' ').append(StringTable.getCurrentGroup())
				.append(' ').append(s.speed).append(' ').append(s.volume).append(' ').append(s.mode)
				.append(' ').append(s.shape).append(' ').append(s.position).append(" |");
		for (int row = 0; row < lv.height; row++)
		{
			for (int col = 0; col < lv.width; col++)
			{
				b.append(game.board.isFilled(col, row) ? game.board.getCellType(col, row) : -1).append(',');
			}
		}
		b.append("| ").append(lv.stats.x1).append(lv.stats.x2).append(lv.stats.y1).append(lv.stats.y2)
				.append(' ').append(lv.history.size()).append(' ').append(lv.multiplier).append(' ')
				.append(lv.phase).append(' ').append(lv.combo).append(' ').append(game.recordsView.scores.size);
		return b.toString();
	}

	@Test
	public void aRestartBringsBackTheSettingsAndTheBoard()
	{
		// Mounting external storage lets the save also be written to the external copy that is
		// checked at the end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver app = new AppDriver().start();
		// Page 1: level up, grid lines off, language, text anti-aliasing off.
		app.tap(420, 487);
		app.tap(240, 487);
		app.tap(420, 582);
		app.tap(240, 582);
		// Page 2: volume down, sound off. Page 3: theme and block style.
		app.tap(58, 121);
		app.tap(60, 487);
		app.tap(240, 487);
		app.tap(58, 121);
		app.tap(420, 392);
		app.tap(420, 487);
		app.tap(58, 121);
		// A new game on level 1 (the first one ranked nothing), a placed piece, then the menu.
		app.tap(240, 392);
		app.waitSeconds(1.5f);
		app.tap(240, 673);
		app.waitSeconds(1.0f);
		app.tap(58, 121);
		AppState s = GameBoard.gameSettings;
		assertEquals("1 0 1 0 0 0 2 2", s.level + " " + s.animationsOn + " " + s.groupIndex + " " + s.speed
				+ " " + s.volumePercent() + " " + s.mode + " " + s.shape + " " + s.position);
		assertEquals(1, app.game().board.level.phase);
		String before = snapshot(app.game());

		// The restart must rebuild everything from the saved files, so any field that is saved or
		// loaded differently changes the snapshot.
		app.restart();
		assertEquals(before, snapshot(app.game()));
		// The file name depends on the current slot, and a copy must exist both in internal
		// storage and under the external path.
		String name = GameBoard.saveFileNames[GameBoard.saveSlot];
		assertTrue(new File(GameBoard.context.getFilesDir(), name).exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/peltatec.bplev/" + name).exists());
		app.stop();
	}

	/**
	 * The shape value serves as a marker of which file was loaded, and the timestamp decides which
	 * file counts as newest.
	 */
	private static void save(File file, int shape, long time) throws IOException
	{
		file.getParentFile().mkdirs();
		AppState s = new AppState(Config.levelCounts[Config.difficulty]);
		s.shape = shape;
		assertTrue(s.saveStream(new FileOutputStream(file)));
		file.setLastModified(time);
	}

	/**
	 * The old modification time is put back, so the spoiled file still ranks as newest and only
	 * its unreadable content can make the load fall back.
	 */
	private static void spoil(File file) throws IOException
	{
		long time = file.lastModified();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write("not a saved state".getBytes("UTF-8"));
		}
		file.setLastModified(time);
	}

	/**
	 * Shape is cleared first, so a load that reads nothing shows up as 0 and not as the previous
	 * marker.
	 */
	private static int load(GameBoard game)
	{
		GameBoard.gameSettings.shape = 0;
		game.saveOrLoad(false);
		return GameBoard.gameSettings.shape;
	}

	@Test
	public void theNewestSaveLoadsAndAnUnreadableOneFallsBack() throws IOException
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver app = new AppDriver().start();
		GameBoard game = app.game();
		File dir = GameBoard.context.getFilesDir();
		File sd = new File(Environment.getExternalStorageDirectory(), "Android/peltatec.bplev");
		// A fixed base time; only the offsets below matter, ordering the files external slot 0,
		// internal slot 0, internal slot 1, and then external slot 1 once it is added.
		long t = 1700000000000L;
		save(new File(dir, "appstate.0"), 3, t);
		save(new File(sd, "appstate.0"), 4, t - 1000);
		save(new File(dir, "appstate.1"), 5, t + 2000);
		// The newer slot, in internal storage.
		assertEquals(5, load(game));
		assertEquals(1, GameBoard.saveSlot);
		// An external copy newer than the internal one of its slot.
		save(new File(sd, "appstate.1"), 6, t + 4000);
		assertEquals(6, load(game));
		// Unreadable: the other copy, then the other slot (internal first).
		spoil(new File(sd, "appstate.1"));
		assertEquals(5, load(game));
		spoil(new File(dir, "appstate.1"));
		assertEquals(3, load(game));
		assertEquals(0, GameBoard.saveSlot);
		spoil(new File(dir, "appstate.0"));
		assertEquals(4, load(game));
		app.stop();
	}

	@Test
	public void aStreamHoldingAForeignClassIsRefused() throws IOException
	{
		File file = File.createTempFile("foreign", ".state");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
		{
			ArrayList<Integer> list = new ArrayList<>();
			list.add(7);
			out.writeObject(list);
		}
		AppState s = new AppState(Config.levelCounts[Config.difficulty]);
		s.shape = 9;
		// The list is a valid serialized stream of the wrong class; the load must fail and leave
		// shape at 9.
		assertFalse(s.loadStream(new FileInputStream(file)));
		assertEquals(9, s.shape);
		file.delete();
	}
}
