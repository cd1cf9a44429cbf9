package peltatec.bplev;

import android.graphics.Canvas;

/**
 * A region with an icon on top of its background. The icon has its own paint, separate from the
 * fill skin kept by ScreenRegion.
 */
abstract class ArrowBase extends ScreenRegion {
	PaintBuilder skin;

	void setSkin(PaintBuilder _skin) {
		this.skin = _skin;
	}

	abstract void drawIcon(Canvas canvas);

	/**
	 * The background first, then the icon over it.
	 */
	@Override
	void draw(Canvas canvas) {
		super.draw(canvas);
		drawIcon(canvas);
	}
}
