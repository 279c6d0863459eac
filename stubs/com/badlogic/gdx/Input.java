// Stand-in for libGDX's old (0.9.x) API: touch polling and the input processor.
package com.badlogic.gdx;

public interface Input {
	public boolean isTouched();

	public int getX();

	public int getY();

	public void setInputProcessor(InputProcessor processor);

}
