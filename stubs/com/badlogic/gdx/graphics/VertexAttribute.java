// Stand-in for libGDX's old (0.9.x) API: one attribute of a Mesh's vertices.
package com.badlogic.gdx.graphics;

public class VertexAttribute {

	public VertexAttribute(int usage, int numComponents, String alias) {
	}
}
