package com.bradetro.slots;

/**
 * A full screen driven by SlotsApplication.render(): update() then render() every frame, dispose()
 * when the application leaves it.
 */
public interface Screen {

	public void update();

	public void render();

	public void dispose();

	public boolean isDone();
}
