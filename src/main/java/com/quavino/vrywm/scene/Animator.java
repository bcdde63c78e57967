/*
 * Holds count consecutive sprite ids starting at firstId, all created with the same anchor, and
 * draws the current one. animate picks the current frame from the engine clock, and setFrame sets
 * it directly. getWidth and getHeight report the current frame's size.
 */
package com.quavino.vrywm.scene;

import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.graphics.render.sprite.Sprite;
import com.quavino.vrywm.graphics.texture.SpriteFactory;

import javax.microedition.khronos.opengles.GL10;

/**
 * count sprites from firstId on, one of which is drawn at a time.
 */
public final class Animator {
	
	private final Engine engine;
	private final Sprite[] frames;
	private final int frameMillis;
	private int frame;

	public Animator(Engine engine, SpriteFactory spriteFactory, int firstId, int count, float anchorX, float anchorY, int frameMillis) {
		this.engine = engine;
		this.frameMillis = frameMillis;
		this.frames = new Sprite[count];
		
		for(int i = 0; i < count; i++) {
			this.frames[i] = spriteFactory.createSprite(firstId + i);
			this.frames[i].setAnchor(anchorX, anchorY);
		}
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public int getFrameCount() {
		return frames.length;
	}

	public int getWidth() {
		return frames[frame].getWidth();
	}

	public int getHeight() {
		return frames[frame].getHeight();
	}

	public void setScale(float scale) {
		for(int i = 0; i < frames.length; i++) {
			frames[i].setScale(scale);
		}
	}

	/**
	 * Picks the frame from the engine's time, looping.
	 */
	public void animate() {
		// With frameMillis 100 and 4 frames, at 1234 ms this gives 12 % 4 = 0. Animators with
		// equal frameMillis and count always show the same frame.
		this.frame = (int)(engine.getTime() / frameMillis % frames.length);
	}

	public void draw(GL10 gl) {
		frames[frame].draw(gl);
	}
}
