/*
 * Draws one frame of a horizontal strip of square frames as a unit quad, scaled to the frame size,
 * within the current matrix. Anchor, offset, scale and alpha are applied at draw time. Sprites of
 * one sheet share its bitmap and a one-element texture-name array, so the first draw of any of
 * them uploads the sheet and the others reuse the name. Texture coordinates are computed once, in
 * the constructor, from the frame index.
 */
package com.quavino.vrywm.graphics.render.sprite;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One square frame of a sheet, drawn as a textured quad relative to the current matrix.
 */
public final class Sprite {
	
	/**
	 * The unit square as a triangle strip, (0,0), (1,0), (0,1), (1,1), shared by every sprite.
	 */
	private static final FloatBuffer quad = buffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

	// The sprite's z: larger is farther
	public float depth;

	private final Bitmap sheet;
	private final int[] texture;
	private final FloatBuffer coords;
	/**
	 * Edge length in pixels, taken from the sheet's height because frames are square.
	 */
	private final int size;
	
	private float anchorX;
	private float anchorY;
	private float offsetX;
	private float offsetY;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float alpha = 1.0f;

	public Sprite(Bitmap sheet, int[] texture, int frame) {
		this.sheet = sheet;
		this.texture = texture;
		this.size = sheet.getHeight();
		
		// Integer division, then widened: a 256 by 64 sheet has 4 frames, so frame 2 spans u from
		// 0.5 to 0.75.
		float frames = sheet.getWidth() / size;
		this.coords = buffer(new float[] { frame / frames, 0, (frame + 1) / frames, 0, frame / frames, 1, (frame + 1) / frames, 1 });
	}
	
	private static FloatBuffer buffer(float[] values) {
		// Direct and in native order, as the fixed-function pointer calls require, at 4 bytes per
		// float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewound so GL reads from the first value.
		buffer.put(values).position(0);
		return buffer;
	}

	public void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public int getWidth() {
		return size;
	}

	public int getHeight() {
		return size;
	}

	public void draw(GL10 gl) {
		// The first sprite of a sheet to be drawn uploads the sheet's texture
		if(texture[0] == 0) {
			gl.glGenTextures(1, texture, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, sheet, 0);
		}
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glPushMatrix();
		gl.glTranslatef(offsetX, offsetY, -depth);
		gl.glScalef(size * scaleX, size * scaleY, 1.0f);
		// The transforms apply to the quad in reverse order: shift by the anchor, scale to pixels,
		// then move by the offset and to z -depth. A 64 px frame anchored at 0.5 spans -32 to 32
		// around the offset.
		gl.glTranslatef(-anchorX, -anchorY, 0.0f);
		// GL keeps this colour after the draw, so every sprite sets its own alpha.
		gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}
}
