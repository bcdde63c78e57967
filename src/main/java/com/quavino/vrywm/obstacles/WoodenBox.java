/*
 * Wooden box obstacle whose damage shows as piece sprites drawn after the body, in three
 * cumulative sets chosen by remaining health. Health falls from touches in onTouch and from a
 * per-frame drain in update while the hit test passes; both paths end in updatePieceSet, which
 * picks the set and, at zero health, switches to particles, removes the box and awards points. The
 * active set starts empty, so no pieces show until the first damage.
 */
package com.quavino.vrywm.obstacles;

import com.quavino.vrywm.engine.Engine;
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

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class WoodenBox extends Obstacle {
	
	/**
	 * Sprite ids passed to the particle spawner through animIds when the box breaks.
	 */
	public static final int[] frames = {
		1769473
	};

	private Sprite body;
	private Sprite shadow;
	
	/**
	 * Three large, three medium and five small pieces; the same Sprite objects are shared by the
	 * sets below, so one piece's offset and depth apply wherever it appears.
	 */
	private Sprite[] largePieces = new Sprite[3];
	private Sprite[] mediumPieces = new Sprite[3];
	private Sprite[] smallPieces = new Sprite[5];
	
	private ArrayList<Sprite> healthyPieces = new ArrayList<Sprite>();	
	private ArrayList<Sprite> damagedPieces = new ArrayList<Sprite>();
	private ArrayList<Sprite> brokenPieces = new ArrayList<Sprite>();
	private ArrayList<Sprite> activePieces = new ArrayList<Sprite>(); // Refers to which set is active
	
	/**
	 * Per-box random source for piece depth and alpha and for the flag passed with the sound
	 * award.
	 */
	private Random boxRandom = new Random();
	
	private SpriteFactory spriteFactory;

	public WoodenBox(Engine engine, Stage stage, SpriteFactory spriteFactory, int index, Placement placement, int gridX, int gridY, int gridWidth, int gridHeight) {
		super(engine, stage, spriteFactory, index, ObstacleType.WoodenBox, placement, gridX, gridY, gridWidth, gridHeight);
		// Stored before createPieces runs, because that method builds the pieces from this field.
		this.spriteFactory = spriteFactory;
		this.body = spriteFactory.createSprite(1769474);
		this.body.setAnchor(0.25f, 0.10f);
		
		this.shadow = spriteFactory.createSprite(196610);
		this.shadow.setAnchor(0.5f, 0.5f);
		this.shadow.setAlpha(0.90f);
		this.shadow.depth = 0.60f;
		this.shadow.setOffset(shadow.getWidth() * 0.15f, shadow.getHeight() * 0.25f);
		
		this.animIds = frames;
		
		// Create and seed the sprite pieces that get added to as the box takes damage
		createPieces();
	}
	
	private static void addPieces(ArrayList<Sprite> items, Sprite[] sprites) {
		for(int i = 0; i < sprites.length; i++) {
			items.add(sprites[i]);
		}
	}
	
	private void updatePieceSet() {
		// With maxHealth 100, health 80 (ratio 0.80) shows the three large pieces, 60 (0.60) adds
		// the medium ones, and 50 or below shows all eleven.
		if(this.health / this.maxHealth > 0.70f) {
			// Lightly damaged
			activePieces = healthyPieces;
		} else if(this.health / this.maxHealth > 0.50f) {
			// Partially damaged
			activePieces = damagedPieces;
		} else {
			// Badly damaged
			activePieces = brokenPieces;
		}
		
		// Destroy it if the box doesn't have any health left
		if(this.health <= 0) {
			// A touch can take health well below zero; the broken set has just been chosen, and
			// the box is destroyed in the same call.
			this.destroyed = true;
			this.removable = true;
			this.dirty = true;
			this.hit = false;
			
			// Spawn particles
			for(int p = 0; p < 12; p++) {
				// Twelve particles replace the box; once destroyed is set, update and draw deal
				// only with these.
				this.particles.add( engine.spawn(Particle.class, animIds, 12.5f, 50.0f) );
			}
			
			// Game Remove
			game.remove(typeId, index);
			
			// Game Awards
			int points = Damage.calculate(game.getAction(), game.getTool());
			game.award(false, effect, points, posX, posY);
			game.award( boxRandom.nextBoolean(), sound, 10, posX, posY );
			game.drop(reward, posX, posY);
			
			// Touch State
			Touch.getAll()[index].state = ObjectState.NORMAL;
			
			// Game Event
			game.post(GameEvent.KillWoodenBox);
		}
	}
	
	private void createPieces() {

		for(int i = 0; i < this.largePieces.length; i++) {
			this.largePieces[i] = spriteFactory.createSprite(1769472);
			// Large pieces get depth 0.80, 0.90 or 1.00; medium pieces below use 0.50 to 0.80 and
			// small ones 0.50 to 0.70.
			this.largePieces[i].depth = 0.80f + (boxRandom.nextInt(3) * 0.10f); 
			this.largePieces[i].setAlpha(0.90f + (boxRandom.nextInt(3) * 0.10f));
		}
		
		for(int i = 0; i < this.mediumPieces.length; i++) {
			this.mediumPieces[i] = spriteFactory.createSprite(1769472);
			this.mediumPieces[i].depth = 0.50f + (boxRandom.nextInt(4) * 0.10f); 
			this.mediumPieces[i].setAlpha(0.80f + (boxRandom.nextInt(3) * 0.10f));
		}
		for(int i = 0; i < this.smallPieces.length; i++) {
			this.smallPieces[i] = spriteFactory.createSprite(1769472);
			this.smallPieces[i].depth = 0.50f + (boxRandom.nextInt(3) * 0.10f);
			this.smallPieces[i].setAlpha(0.60f + (boxRandom.nextInt(4) * 0.10f));
		}
		

		// Offsets are fractions of the body's size, so the body must exist before this runs and
		// the pieces follow its dimensions.
		this.largePieces[0].setOffset(this.body.getWidth() * 0.25f, this.body.getHeight() * 0.50f);
		this.largePieces[1].setOffset(0.0f, this.body.getHeight() * 0.15f);
		this.largePieces[2].setOffset(this.body.getWidth() * 0.45f, this.body.getHeight() * 0.25f);
		
		this.mediumPieces[0].setOffset(this.body.getWidth() * 0.05f, this.body.getHeight() * 0.60f);
		this.mediumPieces[1].setOffset(-this.body.getWidth() * 0.10f, this.body.getHeight() * 0.25f);
		this.mediumPieces[2].setOffset(this.body.getWidth() * 0.30f, this.body.getHeight() * 0.10f);
		
		this.smallPieces[0].setOffset(this.body.getWidth() * 0.25f, this.body.getHeight() * 0.70f);
		this.smallPieces[1].setOffset(this.body.getWidth() * 0.35f, this.body.getHeight() * 0.65f);
		this.smallPieces[2].setOffset(this.body.getWidth() * 0.10f, this.body.getHeight() * 0.35f);
		this.smallPieces[3].setOffset(-this.body.getWidth() * 0.10f, this.body.getHeight() * 0.35f);
		this.smallPieces[4].setOffset(this.body.getWidth() * 0.35f, this.body.getHeight() * 0.25f);
		
		// Sets are cumulative: healthy holds 3 pieces, damaged 6, broken all 11, each in array
		// order, which is also draw order.
		addPieces(this.healthyPieces, this.largePieces);
		addPieces(this.damagedPieces, this.largePieces);
		addPieces(this.damagedPieces, this.mediumPieces);
		addPieces(this.brokenPieces, this.largePieces);
		addPieces(this.brokenPieces, this.mediumPieces);
		addPieces(this.brokenPieces, this.smallPieces);
		
	}

	@Override
	public void update() {
		if(this.destroyed) {
			
			super.updateParticles();
		} else {
			
			// The hit test reruns every frame against the box position, so hit is true only while
			// it passes.
			if(this.game.hit(this, posX, posY)) {
				this.hit = true;
			} else {
				this.hit = false;
			}

			// The clamp branch skips the drain and updatePieceSet; a drain that crosses zero is
			// handled by updatePieceSet in that same frame.
			if(health <= 0) {
				health = 0.0f;
			} else if(hit) {
				// Decrease health
				this.health -= this.game.getDelta();
				
				updatePieceSet();
			}
		}
	}

	@Override
	public void onTouch(Touch touch, float x, float y) {
		if(!destroyed && this.game.hit(this, touch, x, y)) {
			// Decrement the health of the obstacle
			health -= Damage.calculate(touch, false);
			
			updatePieceSet();
		}
	}

	@Override
	protected void draw(GL10 gl) {
		
		if(this.destroyed) {
			for(int p = 0; p < particles.size(); p++) {
				particles.get(p).draw(gl);
			}
		} else {
			this.shadow.draw(gl);
			this.body.draw(gl);
			
			for(int s = 0; s < activePieces.size(); s++) {
				activePieces.get(s).draw(gl);
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		
		// A fresh empty list hides all pieces until the next updatePieceSet; the three sets
		// themselves are kept.
		this.activePieces = new ArrayList<Sprite>();
	}
}
