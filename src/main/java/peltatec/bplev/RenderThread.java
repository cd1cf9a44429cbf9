/*
 * Runs the game loop on its own thread and passes touch and resize events from the view to the
 * GameBoard. The constructor loads the string table and sets the static screen size, then builds
 * the board. run calls update and then draws each frame under the holder lock. setSurfaceSize
 * takes the same lock, so a resize never happens in the middle of a draw. The loop runs while
 * running is true, which setRunning controls.
 */
package peltatec.bplev;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

class RenderThread extends Thread 
{
	/**
	 * volatile, so run sees setRunning(false) without holding the lock.
	 */
	private volatile boolean running = false;
	private SurfaceHolder   holder;
	GameActivity activity = null;
	GameBoard game = null;

	RenderThread(GameActivity activity, SurfaceHolder surfaceHolder, int width,	int height) 
	{
		this.activity = activity;
		this.holder = surfaceHolder;

		StringTable.load(GameBoard.context, 	R.raw.all_langs); 
		GameBoard.screenWidth = width;
		GameBoard.screenHeight = height;
		this.game = new GameBoard();
	}

	void setSurfaceSize(int width, int height) 
	{
		synchronized (this.holder) {
			if (GameBoard.screenWidth != width || GameBoard.screenHeight != height)
			{
				GameBoard.screenWidth = width;
				GameBoard.screenHeight = height;
				if (this.game != null)
				{
					this.game.updateLayout();
					// Queued touches hold pixel positions from the old layout, so the whole queue
					// is dropped.
					this.game.touchHandler.filterQueue(false);
					
				}
			}
		}
	}

	void onTouch(MotionEvent event) {
		int action = event.getAction();
		int tx = (int) event.getX();
		int ty = (int) event.getY();

		if (action == MotionEvent.ACTION_DOWN && this.game != null) {
			this.game.touchHandler.onPress(tx, ty);
		}
		if (action == MotionEvent.ACTION_MOVE && this.game != null) {
			this.game.touchHandler.onDrag(tx, ty);
		}
		// CANCEL is sent as a release, so that a locked InputHandler can accept input again.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (this.game != null)
			{
				this.game.touchHandler.onRelease(tx, ty);
			}
		}
	}

	void setRunning(boolean v) {
		synchronized (this.holder) {
			this.running = v;
		}
	}

	@Override
	public void run() {
		while (this.running) {
			// These checks skip the frame and loop again straight away, without sleeping.
			if (holder == null)
				continue;
			Surface surface = this.holder.getSurface();
			if (surface == null || !surface.isValid())
				continue;
			if (this.game == null)
				continue;

			// The game update runs outside the holder lock. Only the drawing is serialized with
			// setSurfaceSize.
			this.game.update();

			Canvas c = null;
			try {
				c = this.holder.lockCanvas();
				synchronized (this.holder) {
					if (c != null) {
						this.game.drawFrame(c);
					}
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			} finally 
			{
				// The canvas is posted only if lockCanvas returned one, and even when drawing
				// throws.
				if (c != null)
					this.holder.unlockCanvasAndPost(c);
			}
		}
	}
}
