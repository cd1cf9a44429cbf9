/*
 * Replaces the platform tone generator with a shadow that logs each tone together with the volume
 * its generator was built with. The test then taps through the menu and a game and compares the
 * logged tones. The log is a static list shared by all generators, so it is cleared at the start
 * and drained by a helper after each step.
 */
package peltatec.bplev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.ToneGenerator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SoundTest.Tones.class)
public class SoundTest
{
	/** Records each tone with the volume its generator was built with. */
	@Implements(ToneGenerator.class)
	public static class Tones
	{
		/**
		 * Static so that tones from every generator instance the app creates land in one list.
		 */
		static final List<String> played = new ArrayList<>();
		private int volume;

		@Implementation
		protected void __constructor__(int streamType, int volume)
		{
			this.volume = volume;
		}

		@Implementation
		protected boolean startTone(int toneType, int durationMs)
		{
			played.add(toneType + "@" + this.volume);
			return true;
		}

		@Implementation
		protected void release()
		{
		}
	}

	private static final int START = ToneGenerator.TONE_PROP_PROMPT, SETTING = ToneGenerator.TONE_PROP_ACK,
			CLICK = ToneGenerator.TONE_PROP_BEEP;

	/**
	 * Copies and then clears the log, so each check sees only the tones played since the previous
	 * call.
	 */
	private static List<String> taken()
	{
		List<String> list = new ArrayList<>(Tones.played);
		Tones.played.clear();
		return list;
	}

	@Test
	public void eachEventSoundsAtTheSetVolumeAndNoneWhileOff()
	{
		Tones.played.clear();
		AppDriver app = new AppDriver().start();
		// The start sound is played at 0.8 of the volume, 50 %.
		assertEquals(List.of(START + "@40"), taken());
		app.tap(58, 121);
		app.tap(420, 487);
		// The click still sounds at the old volume of 50, but the setting tone is already at 60,
		// so the new volume applies before the confirmation tone is built.
		assertEquals(List.of(CLICK + "@50", SETTING + "@60"), taken());
		app.tap(58, 121);
		app.tap(58, 121);
		app.tap(240, 392);
		app.waitSeconds(1.5f);
		// Drops the tones from the page turns and the game start, so only the drop is counted.
		taken();
		app.tap(240, 673);
		app.waitSeconds(1.0f);
		// The button's click, then placed (or cleared, when the piece filled a row).
		List<String> drop = taken();
		assertEquals(2, drop.size());
		assertEquals(CLICK + "@60", drop.get(0));
		assertTrue(drop.get(1).endsWith("@60"));

		// Sound off: no event sounds any more.
		app.tap(58, 121);
		app.tap(58, 121);
		taken();
		// Turns the sound off; any tone after this fails the empty-list check below.
		app.tap(240, 487);
		app.tap(58, 121);
		app.tap(58, 121);
		app.tap(240, 392);
		app.waitSeconds(1.5f);
		app.tap(240, 673);
		app.waitSeconds(1.0f);
		assertEquals(List.of(), taken());
		app.stop();
	}
}
