/*
 * Haystack obstacle whose health falls from touches and from a per-frame drain while hit, with a
 * four-frame damage animation that advances as health drops. Both damage paths end in
 * breakHaystack, which either picks the frame for the health lost or, once health is used up,
 * switches to particles, removes the obstacle and hands out awards. After that, update and draw
 * handle only the particles.
 */
package com.quavino.vrywm.obstacles;

import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.scene.Animator;
import com.quavino.vrywm.scene.Damage;
import com.quavino.vrywm.scene.Stage;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.graphics.render.sprite.Sprite;
import com.quavino.vrywm.type.GameEvent;
import com.quavino.vrywm.type.ObjectState;
import com.quavino.vrywm.type.ObstacleType;
import com.quavino.vrywm.type.Touch;
import com.quavino.vrywm.model.level.Placement;
import com.quavino.vrywm.objects.Obstacle;
import com.quavino.vrywm.objects.Particle;

import javax.microedition.khronos.opengles.GL10;

public final class Haystack extends Obstacle {

	/**
	 * Sprite ids handed to the particle spawner through animIds when the haystack breaks.
	 */
	public static final int[] animFrames = {
		589824
	};
	
	private Animator animation;
	
	private Sprite image;

	public Haystack(Engine engine, Stage stage, SpriteFactory spriteFactory, int index, Placement placement, int gridX, int gridY, int gridWidth, int gridHeight) {
		super(engine, stage, spriteFactory, index, ObstacleType.Haystack, placement, gridX, gridY, gridWidth, gridHeight);

		// Four frames; breakHaystack maps lost health onto them, so changing the count changes how
		// many damage steps show.
		this.animation = new Animator(engine, spriteFactory, 589825, 4, 0.25f, 0.10f, 100);
		
		this.image = spriteFactory.createSprite(131114);
		this.image.setScale(0.8f, 1.0f);
		this.image.setAnchor(0.5f, 0.5f);
		this.image.depth = 0.5f;
		this.image.setOffset(image.getWidth() * 0.135f, image.getHeight() * 0.180f);
		
		this.animation.setFrame(0);
		this.animIds = Haystack.animFrames;
	}
	
	private void breakHaystack() {
		// Fraction of health lost times frame count, truncated: with maxHealth 100 and four
		// frames, health 40 gives 0.6 × 4 = 2.4, so frame 2; health 0 gives 4, past the last index
		// 3.
		int frame = (int)(((this.maxHealth - this.health) / this.maxHealth) * this.animation.getFrameCount());
		
		// Past the last frame means the health has been entirely depleted, so destroy the haystack
		if(frame > (this.animation.getFrameCount() - 1)) {
			this.destroyed = true;
			this.removable = true;
			this.dirty = true;
			this.hit = false;
			
			// Spawn particles
			for(int p = 0; p < 12; p++) {
				particles.add( engine.spawn(Particle.class, animIds, 12.5f, 50.0f) );
			}
			
			// Game Remove
			game.remove(typeId, index);
			
			// Game Awards
			int points = Damage.calculate(game.getAction(), game.getTool());
			game.award(false, effect, points, posX, posY);
			game.award( random.nextBoolean(), sound, 10, posX, posY );
			game.drop(reward, posX, posY);
			
			// Touch State
			Touch.getAll()[index].state = ObjectState.NORMAL;
			
			// Game Event
			game.post(GameEvent.KillHaystack);
		} else {
			this.animation.setFrame(frame);
		}
	}

	@Override
	public void update() {
		if(this.destroyed) {
			super.updateParticles();
		} else {
			super.update();
			
			// Health drains by the frame delta for as long as hit stays set, so damage grows with
			// holding time.
			if(this.hit) {
				// Decrease health
				this.health -= this.game.getDelta();
				
				breakHaystack();
			}
		}
	}

	@Override
	public void onTouch(Touch touch, float x, float y) {

		if(!destroyed && this.game.hit(this, touch, x, y)) {
			// Decrement the health of the obstacle
			health -= Damage.calculate(touch, false);
			
			breakHaystack();
		}
	}

	@Override
	protected void draw(GL10 gl) {
		
		// Draw the particles until they're all gone
		if(this.destroyed) {
			// Once destroyed, only particles are drawn; the haystack image and animation are
			// skipped.
			for(int p = 0; p < particles.size(); p++) {
				particles.get(p).draw(gl);
			}
		} else {

			// Draw the haystack image
			this.image.draw(gl);
			
			// Draw the animation
			this.animation.draw(gl);
			
		}
	}

	@Override
	public void reset() {
		super.reset();
		
		// Back to the undamaged frame so a reset haystack does not show earlier damage.
		this.animation.setFrame(0);
	}

}
