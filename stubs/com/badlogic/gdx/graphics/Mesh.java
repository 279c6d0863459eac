// Stand-in for libGDX's old (0.9.x) API: a vertex/index buffer; rendering draws nothing, so it keeps no data.
package com.badlogic.gdx.graphics;

public class Mesh {

	public Mesh(boolean isStatic, int maxVertices, int maxIndices, VertexAttribute... attributes) {
	}

	public void setVertices(float[] vertices) {
	}

	public void setIndices(short[] indices) {
	}

	public void render(int primitiveType) {
	}

	public void dispose() {
	}
}
