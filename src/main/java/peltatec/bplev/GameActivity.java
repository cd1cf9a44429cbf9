package peltatec.bplev;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen, title-less; shows one SurfaceView, drawn by a RenderThread that lives as long as
 * its surface.
 */
public class GameActivity extends Activity implements SurfaceHolder.Callback
{
	SurfaceView view = null;
	RenderThread thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GameBoard.context = getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.view = new SurfaceView(this)
		{
			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
				RenderThread t = GameActivity.this.thread;
				if (t != null) {
					t.onTouch(event);
				}
				return true;
			}
		};
		this.view.getHolder().addCallback(this);
		setContentView(this.view);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		this.thread = new RenderThread(this, holder, this.view.getWidth(), this.view.getHeight());
		this.thread.setRunning(true);
		this.thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (this.thread != null) {
			this.thread.setSurfaceSize(width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		stopThread();
	}

	/**
	 * Saves once the thread is stopped, and only after the menu has shown: before that the saved
	 * state has not been loaded yet and would be overwritten.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (this.thread != null) {
			stopThread();
			if (this.thread.game.menuVisible) {
				this.thread.game.saveOrLoad(true);
			}
		}
	}

	/**
	 * In the menu the back key leaves as usual; elsewhere GameBoard.onBackPressed takes it.
	 */
	@Override
	public void onBackPressed()
	{
		if (this.thread == null || this.thread.game.state == GameState.MENU) {
			super.onBackPressed();
		} else {
			this.thread.game.onBackPressed();
		}
	}

	private void stopThread()
	{
		if (this.thread == null) {
			return;
		}
		this.thread.setRunning(false);
		boolean retry = true;
		while (retry) {
			try {
				this.thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// try again until the thread has ended
			}
		}
	}
}
