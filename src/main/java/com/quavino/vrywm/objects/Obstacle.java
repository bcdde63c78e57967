/*
 * Base class for obstacles on the field. The constructor turns a grid cell into a world position
 * at 50 by 40 units per cell and copies health and rewards from the Placement. Each frame the
 * stage calls update, which asks Stage.hit whether the finger is down over the obstacle's box, and
 * render, which translates to the position before the subclass draws. Stage drops an obstacle once
 * it is both removable and finished, and refreshes the grid when it is dirty.
 */
package com.quavino.vrywm.objects;

import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.model.level.Placement;
import com.quavino.vrywm.scene.Stage;
import com.quavino.vrywm.type.ObjectState;
import com.quavino.vrywm.type.ObstacleType;
import com.quavino.vrywm.type.Touch;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * An obstacle on the field, gridWidth by gridHeight cells from its cell at gridX, gridY.
 */
public abstract class Obstacle {
	
	public Engine engine;
	public Stage game;
	public Random random = new Random();
	public ArrayList<Particle> particles = new ArrayList<Particle>();
	public int[] animIds;
	
	public int index;
	public ObstacleType typeId;
	public float posX;
	public float posY;
	public int gridWidth;
	public int gridHeight;
	
	public float health;
	public float maxHealth;
	public int effect;
	public int sound;
	public int reward;
	public int keyId;
	
	public boolean hit;
	public boolean ready;
	public boolean finished;
	public boolean destroyed;
	public boolean removable;
	public boolean dirty;

	public Obstacle(Engine engine, Stage stage, SpriteFactory spriteFactory, int index, ObstacleType typeId, Placement placement, int gridX, int gridY, int gridWidth, int gridHeight) {
		this.engine = engine;
		this.game = stage;
		this.index = index;
		this.typeId = typeId;
		// For example, gridX 3 and gridY 2 give 150, 80.
		this.posX = gridX * 50;
		this.posY = gridY * 40;
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		this.maxHealth = placement.health;
		this.health = placement.health;
		this.effect = placement.effect;
		this.sound = placement.sound;
		this.reward = placement.reward;
		this.keyId = placement.keyId;
	}

	public void update() {
		tryHit();
	}

	public boolean tryHit() {
		// The result is stored so subclasses can read hit after update.
		this.hit = game.hit(this, posX, posY);
		return this.hit;
	}

	public void updateParticles() {
		// Walks backwards so that removing an element does not skip the next one.
		for(int p = particles.size() - 1; p >= 0; p--) {
			particles.get(p).update();
			
			if(particles.get(p).spent) {
				particles.remove(p);
			}
		}
		
		// With no particles at all, the first call already sets finished.
		if(particles.isEmpty()) {
			this.finished = true;
		}
	}

	public void reset() {
		this.health = this.maxHealth;
		this.hit = false;
		this.ready = false;
		this.finished = false;
		this.destroyed = false;
		this.removable = false;
		this.dirty = false;
		
		// index is the cell index from Stage.place; Grid marks that cell on its next refresh.
		Touch.getAll()[index].state = ObjectState.OBSTACLE;
	}

	public abstract void onTouch(Touch touch, float x, float y);

	protected abstract void draw(GL10 gl);

	public void render(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(posX, posY, 0.0f);
		draw(gl);
		gl.glPopMatrix();
	}
}
