package peltatec.bplev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordsTest
{
	private static final int ACCENT = Color.rgb(128, 0, 0), GREY = Color.rgb(96, 96, 96);

	@Test
	public void aFinishedGameAppearsInTheTable()
	{
		AppDriver app = new AppDriver().start();
		GameBoard game = app.game();
		app.tap(240, 297);
		app.waitSeconds(1.5f);
		assertEquals(GameState.GAME, game.state);
		app.tap(240, 673);
		app.waitSeconds(1.0f);
		// A block in the top row: the rise after the next placement cannot happen, the game ends.
		game.board.setCell(0, 0, true, 1);
		app.tap(240, 673);
		app.waitSeconds(1.0f);
		assertEquals(GameState.MENU, game.state);
		ScoreTable table = game.recordsView.scores;
		assertEquals(2, table.size);
		assertEquals(2, table.entries[1].hints);

		// Records: menu page 2, its second item.
		app.tap(58, 121);
		app.tap(240, 392);
		assertEquals(GameState.RECORDS, game.state);
		assertEquals(1, table.playerRank);
		Reel back = game.recordsView.panel;
		// The title right of the back panel; below it the column titles, the player's row in the
		// accent colour, then the ranked row.
		assertTrue(rowsHolding(app, GREY, back.getRight() + 1, 0, back.getBottom()) > 0);
		int accentTop = firstRowHolding(app, ACCENT, back.getBottom());
		assertTrue(accentTop < 200);
		int accentBottom = accentTop + rowsHolding(app, ACCENT, 0, accentTop, accentTop + 40);
		assertTrue(rowsHolding(app, GREY, 0, back.getBottom(), accentTop) > 0);
		assertTrue(rowsHolding(app, GREY, 0, accentBottom, accentBottom + 40) > 0);

		app.tap(back.getCenterX(), back.getCenterY());
		assertEquals(GameState.MENU, game.state);
		assertEquals(1, game.buttonPanel.scene.getCurrent());
		app.tap(240, 392);
		app.back();
		assertEquals(GameState.MENU, game.state);
		assertEquals(1, game.buttonPanel.scene.getCurrent());
		assertFalse(app.activity.isFinishing());
		app.stop();
	}

	private static int rowsHolding(AppDriver app, int colour, int left, int top, int bottom)
	{
		int rows = 0;
		for (int y = top; y < bottom; y++)
		{
			for (int x = left; x < AppDriver.WIDTH; x++)
			{
				if (app.frame.getPixel(x, y) == colour)
				{
					rows++;
					break;
				}
			}
		}
		return rows;
	}

	private static int firstRowHolding(AppDriver app, int colour, int top)
	{
		int y = top;
		while (y < AppDriver.HEIGHT && rowsHolding(app, colour, 0, y, y + 1) == 0)
		{
			y++;
		}
		return y;
	}

	private static ScoreEntry entry(int multiplier, int cleared, int seconds, int pieces)
	{
		ScoreEntry e = new ScoreEntry();
		e.pieces = multiplier;
		e.moves = cleared;
		e.seconds = seconds;
		e.hints = pieces;
		return e;
	}

	private static String order(ScoreTable t)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < t.size; i++)
		{
			s.append(t.entries[i].hints).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void rankingOrderTiesAndTheFullTable()
	{
		ScoreTable t = new ScoreTable();
		t.add(entry(2, 10, 50, 1));
		// More multiplier first, then more cleared cells, then less time.
		t.add(entry(3, 0, 90, 2));
		t.add(entry(2, 20, 99, 3));
		t.add(entry(2, 10, 40, 4));
		t.add(entry(1, 90, 1, 5));
		// A full tie goes ahead of the older entry.
		t.add(entry(2, 10, 50, 6));
		assertEquals("2 3 4 6 1 5", order(t));
		// The player's game gets its rank without joining the rows.
		t.setPlayer(entry(2, 10, 45, 7));
		assertEquals(4, t.playerRank);
		assertEquals(7, t.size);

		ScoreTable full = new ScoreTable();
		for (int i = 1; i <= 100; i++)
		{
			full.add(entry(200 - i, 0, 0, i));
		}
		assertEquals(101, full.size);
		// Worse than all: left out. Better than all: first, and the last row drops out.
		full.add(entry(1, 0, 0, 0));
		assertEquals(100, full.entries[100].hints);
		full.add(entry(500, 0, 0, 0));
		assertEquals(101, full.size);
		assertEquals(0, full.entries[1].hints);
		assertEquals(99, full.entries[100].hints);
	}

	@Test
	public void dragScrollsWithinTheTable()
	{
		AppDriver app = new AppDriver().start();
		ScoreBoard view = app.game().recordsView;
		for (int i = 1; i <= 5; i++)
		{
			view.scores.add(entry(i, 0, 0, i));
		}
		// Nothing moves before a touch has started the drag.
		assertFalse(view.dragBy(0, -5000));
		assertEquals(0.0f, view.scores.scroll, 0.0f);
		view.startDrag(700);
		// A sixth of the screen height up is one row, however many moves carry it: 40 px in four
		// moves is none, 300 px in ten more about two.
		for (int i = 1; i <= 4; i++)
		{
			assertFalse(view.dragBy(0, 700 - 10 * i));
		}
		for (int i = 1; i <= 10; i++)
		{
			view.dragBy(0, 660 - 30 * i);
		}
		assertEquals(340 * 6.0f / AppDriver.HEIGHT, view.scores.scroll, 0.001f);
		assertEquals(3, view.rowAt(0));
		// Never past the last ranked row, nor above the first.
		view.dragBy(0, -5000);
		assertEquals(4.0f, view.scores.scroll, 0.0f);
		view.startDrag(0);
		view.dragBy(0, 5000);
		assertEquals(0.0f, view.scores.scroll, 0.0f);
		app.stop();
	}
}
