// Stand-in for libGDX's old (0.9.x) API: a vertex/index buffer; it keeps its data, rendering draws nothing.
package com.badlogic.gdx.graphics;

public class Mesh {
	private final VertexAttribute[] attributes;
	private float[] vertices;
	private short[] indices;

	public Mesh(boolean isStatic, int maxVertices, int maxIndices, VertexAttribute... attributes) {
		this.attributes = attributes;
		int size = 0;
		for (VertexAttribute a : attributes)
			size += a.numComponents;
		vertices = new float[maxVertices * size];
		indices = new short[maxIndices];
	}

	public void setVertices(float[] vertices) {
		this.vertices = vertices.clone();
	}

	public void setIndices(short[] indices) {
		this.indices = indices.clone();
	}

	public void render(int primitiveType) {
	}

	public void dispose() {
	}
}
