// Stand-in for libGDX's old (0.9.x) API: the OpenGL ES 1.0 calls the game makes (the backend's GL10 draws nothing).
package com.badlogic.gdx.graphics;

/**
 * Declares only the nine calls and ten constants the game uses, where libGDX's GL10 carries the
 * full OpenGL ES 1.0 set.
 */
public interface GL10 {
	public static final int GL_TRIANGLES = 0x0004;
	public static final int GL_SRC_ALPHA = 0x0302;
	public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
	public static final int GL_CCW = 0x0901;
	public static final int GL_BLEND = 0x0BE2;
	public static final int GL_SCISSOR_TEST = 0x0C11;
	public static final int GL_TEXTURE_2D = 0x0DE1;
	public static final int GL_COLOR_BUFFER_BIT = 0x4000;
	public static final int GL_COLOR_ARRAY = 0x8076;
	public static final int GL_TEXTURE_COORD_ARRAY = 0x8078;

	public void glClearColor(float red, float green, float blue, float alpha);

	public void glClear(int mask);

	public void glScissor(int x, int y, int width, int height);

	public void glEnable(int cap);

	public void glDisable(int cap);

	public void glEnableClientState(int array);

	public void glDisableClientState(int array);

	public void glFrontFace(int mode);

	public void glColor4f(float red, float green, float blue, float alpha);
}
