// Stand-in for libGDX's old (0.9.x) API: how the game view is sized in its parent.
package com.badlogic.gdx.backends.android.surfaceview;

public interface ResolutionStrategy {
}
