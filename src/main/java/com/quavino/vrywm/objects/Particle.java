/*
 * Moves a randomly chosen sprite away from the current matrix origin, in a random direction, by
 * speed units per update. Its alpha fades linearly until travelled reaches range, and then spent
 * is set so Obstacle.updateParticles removes it. Engine.spawn builds it through the four-argument
 * constructor.
 */
package com.quavino.vrywm.objects;

import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.graphics.render.sprite.Sprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * Flies from the obstacle's place in a random direction at speed units a frame, fading out over
 * range units.
 */
public final class Particle {
	
	public boolean spent;
	
	private final Sprite sprite;
	private final float speed;
	private final float range;
	private final float stepX;
	private final float stepY;
	private float x;
	private float y;
	private float travelled;

	public Particle(Engine engine, int[] animIds, float speed, float range) {
		this.sprite = engine.spriteFactory.createSprite(animIds[(int)(Math.random() * animIds.length)]);
		this.sprite.setAnchor(0.5f, 0.5f);
		this.speed = speed;
		this.range = range;
		
		double angle = Math.random() * 2.0 * Math.PI;
		this.stepX = (float)Math.cos(angle) * speed;
		this.stepY = (float)Math.sin(angle) * speed;
	}

	public void update() {
		x += stepX;
		y += stepY;
		travelled += speed;
		
		sprite.setOffset(x, y);
		// With speed 2 and range 20, alpha is 0.9 after the first update and 0 on the tenth, when
		// spent becomes true.
		sprite.setAlpha(1.0f - travelled / range);
		spent = travelled >= range;
	}

	public void draw(GL10 gl) {
		sprite.draw(gl);
	}
}
