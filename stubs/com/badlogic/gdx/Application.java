// Stand-in for libGDX's old (0.9.x) API: the running application (the Android backend implements it).
package com.badlogic.gdx;

public interface Application {
	public Graphics getGraphics();

	public Audio getAudio();

	public Input getInput();

	public Files getFiles();

	public void log(String tag, String message);

	public void log(String tag, String message, Exception exception);

	public void error(String tag, String message);

	public void debug(String tag, String message);
}
