package peltatec.bplev;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short tones for the game's sounds; no sound files. Ids: 1 start, 2 setting / game over,
 * 3 click, 4 clear, 5 placed, 6 refused, 7 and 8 speed milestones.
 */
class SoundPlayer
{
	// per id 1..8: tone type and length in ms
	private static final int[] tones = {
		ToneGenerator.TONE_PROP_PROMPT, ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_PROP_BEEP,
		ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_PROP_NACK,
		ToneGenerator.TONE_DTMF_A, ToneGenerator.TONE_PROP_BEEP2
	};
	private static final int[] lengths = { 200, 150, 40, 150, 60, 150, 200, 300 };

	private ToneGenerator generator = null;
	// the volume the generator was built with (it cannot change it), -1 for none
	private int generatorVolume = -1;

	void play(int id)
	{
		play(id, 1.0f);
	}

	/**
	 * Silent while sound is off (gameSettings.mode 0); else at gameSettings.volume times gain.
	 */
	void play(int id, float gain)
	{
		AppState settings = GameBoard.gameSettings;
		if (settings.mode == 0) {
			return;
		}
		int volume = MathUtils.roundToInt(ToneGenerator.MAX_VOLUME * settings.volume * gain);
		if (volume <= 0) {
			return;
		}
		try {
			if (this.generator == null || volume != this.generatorVolume) {
				release();
				this.generator = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
				this.generatorVolume = volume;
			}
			this.generator.startTone(tones[id - 1], lengths[id - 1]);
		} catch (RuntimeException e) {
			// the tone generator could not be set up; play nothing
			MathUtils.log("SoundPlayer: " + e);
			this.generatorVolume = -1;
		}
	}

	/**
	 * The next play builds a new generator with the current settings; a tone now playing ends
	 * as it would.
	 */
	void reset()
	{
		this.generatorVolume = -1;
	}

	private void release()
	{
		if (this.generator != null) {
			this.generator.release();
			this.generator = null;
		}
	}
}
