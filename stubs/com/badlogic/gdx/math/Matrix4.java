// Stand-in for libGDX's old (0.9.x) API: a 4x4 column-major matrix (the scene graph's 2D transforms).
package com.badlogic.gdx.math;

/**
 * Keeps only identity, copy, multiply and 2D orthographic setup from libGDX's Matrix4, following
 * its column-major layout and formulas.
 */
public class Matrix4 {
	public final float[] val = new float[16];

	public Matrix4() {
		idt();
	}

	public Matrix4 idt() {
		for (int i = 0; i < 16; i++)
			val[i] = i % 5 == 0 ? 1 : 0;
		return this;
	}

	public Matrix4 set(Matrix4 matrix) {
		System.arraycopy(matrix.val, 0, val, 0, 16);
		return this;
	}

	/** this = this * matrix */
	public Matrix4 mul(Matrix4 matrix) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				float s = 0;
				for (int k = 0; k < 4; k++)
					s += val[k * 4 + i] * matrix.val[j * 4 + k];
				r[j * 4 + i] = s;
			}
		System.arraycopy(r, 0, val, 0, 16);
		return this;
	}


	public Matrix4 setToOrtho2D(float x, float y, float width, float height, float near, float far) {
		idt();
		val[0] = 2 / width;
		val[5] = 2 / height;
		val[10] = -2 / (far - near);
		val[12] = -(2 * x + width) / width;
		val[13] = -(2 * y + height) / height;
		val[14] = -(far + near) / (far - near);
		return this;
	}
}
