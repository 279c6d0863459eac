// Stand-in for libGDX's old (0.9.x) API: the game view fills all the space it is given.
package com.badlogic.gdx.backends.android.surfaceview;

public class FillResolutionStrategy implements ResolutionStrategy {
}
