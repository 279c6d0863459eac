// Stand-in for libGDX's old (0.9.x) API: the Android activity that runs the ApplicationListener from the main Looper.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class AndroidApplication extends Activity implements Application {
	/** Milliseconds between frames. */
	static final int FRAME_MILLIS = 16;

	protected AndroidGraphics graphics;
	protected AndroidInput input;
	protected AndroidAudio audio;
	protected AndroidFiles files;
	protected ApplicationListener listener;
	protected Handler handler;

	private final Handler loop = new Handler(Looper.getMainLooper());
	private boolean running, created, resumePending, disposed;
	/**
	 * Frames run on the main Looper, posted again every FRAME_MILLIS, unlike libGDX, which calls
	 * the listener from a separate GL rendering thread.
	 */
	private final Runnable frame = new Runnable() {
		public void run() {
			if (!running)
				return;
			loop.postDelayed(this, FRAME_MILLIS);
			frame();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidFiles.localPath = getFilesDir().getAbsolutePath() + "/";
	}

	/** Sets up the subsystems, the Gdx statics and the content view; frames start in onResume. */
	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
		// The graphics here give a plain View and a GL10 that draws nothing, unlike libGDX's
		// OpenGL surface.
		graphics = new AndroidGraphics(this, config, config.resolutionStrategy);
		input = new AndroidInput(this, graphics.getView(), config);
		audio = new AndroidAudio(this);
		files = new AndroidFiles(getAssets());
		this.listener = listener;
		handler = new Handler();
		Gdx.app = this;
		Gdx.input = getInput();
		Gdx.audio = getAudio();
		Gdx.files = getFiles();
		Gdx.graphics = getGraphics();
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception ex) {
			log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(graphics.getView(), createLayoutParams());
		createWakeLock(config);
	}

	protected FrameLayout.LayoutParams createLayoutParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** With useWakelock the screen is kept on while the game shows. */
	protected void createWakeLock(AndroidApplicationConfiguration config) {
		if (config.useWakelock)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** One frame: pending touches, create() (first frame) or resume() (after a pause), then render(). */
	private void frame() {
		graphics.updateTime();
		input.processEvents();
		if (!created) {
			created = true;
			listener.create();
			listener.resize(graphics.getWidth(), graphics.getHeight());
		} else if (resumePending) {
			resumePending = false;
			listener.resume();
		}
		SpriteBatch.newFrame();
		listener.render();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listener == null || disposed)
			return;
		if (created)
			resumePending = true;
		graphics.resetTime();
		running = true;
		loop.removeCallbacks(frame);
		loop.post(frame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopFrames();
		if (created && !disposed)
			listener.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopFrames();
		if (created && !disposed) {
			disposed = true;
			listener.dispose();
		}
	}

	private void stopFrames() {
		running = false;
		loop.removeCallbacks(frame);
	}

	/** Ends the game on the main Looper: pause() and dispose() if it runs, then finish(). */
	public void exit() {
		loop.post(new Runnable() {
			public void run() {
				boolean wasRunning = running;
				stopFrames();
				if (created && !disposed) {
					if (wasRunning)
						listener.pause();
					disposed = true;
					listener.dispose();
				}
				finish();
			}
		});
	}

	public Graphics getGraphics() {
		return graphics;
	}

	public Audio getAudio() {
		return audio;
	}

	public Input getInput() {
		return input;
	}

	public Files getFiles() {
		return files;
	}

	public void log(String tag, String message) {
		Log.i(tag, message);
	}

	public void log(String tag, String message, Exception exception) {
		Log.i(tag, message, exception);
	}

	public void error(String tag, String message) {
		Log.e(tag, message);
	}

	public void debug(String tag, String message) {
		Log.d(tag, message);
	}

}
