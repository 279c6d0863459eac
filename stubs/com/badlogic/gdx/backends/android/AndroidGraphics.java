// Stand-in for libGDX's old (0.9.x) API: the game's plain View, its size, frame timing and a GL10 that draws nothing.
package com.badlogic.gdx.backends.android;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.badlogic.gdx.graphics.GL10;

public class AndroidGraphics implements Graphics {
	private final View view;
	private final GL10 gl10 = new GL10() {
		public void glClearColor(float red, float green, float blue, float alpha) {
		}

		public void glClear(int mask) {
		}

		public void glScissor(int x, int y, int width, int height) {
		}

		public void glEnable(int cap) {
		}

		public void glDisable(int cap) {
		}

		public void glEnableClientState(int array) {
		}

		public void glDisableClientState(int array) {
		}

		public void glFrontFace(int mode) {
		}

		public void glColor4f(float red, float green, float blue, float alpha) {
		}
	};
	private long lastFrameTime = -1, fpsStart;
	private float deltaTime;
	private int frames, fps;

	public AndroidGraphics(AndroidApplication app, AndroidApplicationConfiguration config, ResolutionStrategy resolutionStrategy) {
		view = new View(app);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		Gdx.gl10 = gl10;
	}

	public View getView() {
		return view;
	}

	public GL10 getGL10() {
		return gl10;
	}

	private DisplayMetrics metrics() {
		return view.getContext().getResources().getDisplayMetrics();
	}

	/** The view's width in pixels (the display's until the view is laid out). */
	public int getWidth() {
		return view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
	}

	public int getHeight() {
		return view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
	}

	public float getDeltaTime() {
		return deltaTime;
	}

	public int getFramesPerSecond() {
		return fps;
	}

	/** Starts timing afresh (after a pause the first delta is 0). */
	void resetTime() {
		lastFrameTime = -1;
	}

	/** Called at the start of each frame with SystemClock.uptimeMillis() as the clock. */
	void updateTime() {
		long now = SystemClock.uptimeMillis();
		deltaTime = lastFrameTime < 0 ? 0 : (now - lastFrameTime) / 1000f;
		lastFrameTime = now;
		if (now - fpsStart >= 1000) {
			fps = frames;
			frames = 0;
			fpsStart = now;
		}
		frames++;
	}
}
