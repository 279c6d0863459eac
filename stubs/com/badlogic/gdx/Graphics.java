// Stand-in for libGDX's old (0.9.x) API: screen size, frame timing and the (no-op) GL10.
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL10;

public interface Graphics {
	public GL10 getGL10();

	public int getWidth();

	public int getHeight();

	public float getDeltaTime();

	public int getFramesPerSecond();
}
