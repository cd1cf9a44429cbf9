/*
 * Starts the app through AppDriver and checks that it opens on the menu, with the English strings
 * loaded, and that the first menu item is drawn over the background.
 */
package peltatec.bplev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest
{
	@Test
	public void startsToTheMenu()
	{
		// start also draws three frames, so app.frame already holds the menu.
		AppDriver app = new AppDriver().start();
		GameBoard game = app.game();
		assertEquals("New game", StringTable.stringAt(11));
		assertEquals(GameState.MENU, game.state);
		assertTrue(game.menuVisible);
		// The first menu item is drawn in the menu's light fill, over the board's theme colour.
		Reel first = game.buttonPanel.scene.getColumn(0);
		int inside = app.frame.getPixel(first.getLeft() + 8, first.getCenterY());
		assertNotEquals(app.frame.getPixel(2, 2), inside);
		app.stop();
	}
}
