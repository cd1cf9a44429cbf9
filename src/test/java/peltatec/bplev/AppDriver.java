package peltatec.bplev;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for GameActivity under Robolectric: starts it, fires its stored surface
 * callbacks with a 480x800 surface, and draws frames itself, because Robolectric's surface gives
 * no canvas. Touches and the back key go through the activity as a user's would.
 */
class AppDriver
{
	static final int WIDTH = 480, HEIGHT = 800;
	ActivityController<GameActivity> controller;
	GameActivity activity;
	final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(frame);

	AppDriver start()
	{
		controller = Robolectric.buildActivity(GameActivity.class).create().start().resume().visible();
		activity = controller.get();
		// The host lays the view out at the screen's size before its surface is created.
		activity.view.layout(0, 0, WIDTH, HEIGHT);
		SurfaceHolder holder = activity.view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(activity.view).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
		// Robolectric's surface is never valid, so the render thread would only spin: frames are
		// driven here instead.
		activity.thread.setRunning(false);
		try
		{
			activity.thread.join();
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
		frames(3);
		return this;
	}

	GameBoard game()
	{
		return activity.thread.game;
	}

	/** One frame, as RenderThread.run draws it. */
	void frame()
	{
		game().update();
		game().drawFrame(canvas);
	}

	void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			frame();
			SystemClock.sleep(16);
			sleepReal(16);
		}
	}

	/** Frames at about 60 a second for the given real time. */
	void waitSeconds(float seconds)
	{
		long end = System.nanoTime() + (long) (seconds * 1e9);
		do
		{
			frames(1);
		}
		while (System.nanoTime() < end);
	}

	void touch(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.view.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(int x, int y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	void drag(int x1, int y1, int x2, int y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		for (int i = 1; i <= 8; i++)
		{
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(2);
	}

	void back()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	/** Closes the app as a phone does (it saves on pause) and opens it again. */
	void restart()
	{
		controller.pause().stop().destroy();
		start();
	}

	void stop()
	{
		controller.pause().stop();
	}

	void shot(String file) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void sleepReal(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
