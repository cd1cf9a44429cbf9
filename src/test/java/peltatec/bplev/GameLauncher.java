package peltatec.bplev;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game in its host, Robolectric, and plays a steps file (-Dplay=FILE), one step a line:
 * tap X Y, drag X1 Y1 X2 Y2, back, wait SECONDS, shot FILE.png, restart. Not part of the test run:
 * mvn -q test -Dtest=GameLauncher -Dplay=steps.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher
{
	@Test
	public void play() throws Exception
	{
		String file = System.getProperty("play", "");
		List<String> steps = file.isEmpty() ? List.of("wait 2", "shot screen.png")
				: Files.readAllLines(Paths.get(file));
		AppDriver app = new AppDriver().start();
		for (String line : steps)
		{
			String[] w = line.trim().split("\\s+");
			switch (w[0])
			{
				case "tap":
					app.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
					break;
				case "drag":
					app.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
					break;
				case "back":
					app.back();
					break;
				case "wait":
					app.waitSeconds(Float.parseFloat(w[1]));
					break;
				case "shot":
					app.frame();
					app.shot(w[1]);
					System.out.println("wrote " + w[1]);
					break;
				case "restart":
					app.restart();
					break;
				default:
					// blank lines and comments
					break;
			}
		}
		app.stop();
	}
}
