package com.quavino.vrywm.obstacles;

import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.scene.Animator;
import com.quavino.vrywm.scene.Damage;
import com.quavino.vrywm.scene.Stage;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.graphics.render.sprite.Sprite;
import com.quavino.vrywm.type.GameEvent;
import com.quavino.vrywm.model.Keys;
import com.quavino.vrywm.type.ObjectState;
import com.quavino.vrywm.type.ObstacleType;
import com.quavino.vrywm.type.Touch;
import com.quavino.vrywm.model.level.Action;
import com.quavino.vrywm.model.level.Placement;
import com.quavino.vrywm.objects.Obstacle;

import javax.microedition.khronos.opengles.GL10;

/**
 * A chest that opens after requiredCount taps. Touches are ignored, and progress comes only
 * through tryHit.
 */
public final class TreasureChest extends Obstacle {
	
	private int stage;
	private int requiredCount;
	private int delayMillis = 300;
	private long openTime;
	private long readyTime;
	private boolean opened;

	private Sprite closedSprite; // Shown when a single hit is required
	private Sprite openSprite; // Shown when more hits are required
	private Sprite baseSprite; // Drawn underneath the chest

	private Sprite currentSprite;
	
	private Animator middleAnim; // Drawn from the second stage
	private Animator firstAnim; // Drawn from the first stage
	private Animator lastAnim; // Drawn at the third stage
	private Animator openAnim; // Played once the chest opens

	public TreasureChest(Engine engine, Stage stage, SpriteFactory spriteFactory, int index, int requiredCount, Placement placement, int gridX, int gridY, int gridWidth, int gridHeight) {
		super(engine, stage, spriteFactory, index, ObstacleType.TreasureChest, placement, gridX, gridY, gridWidth, gridHeight);
		
		this.closedSprite = spriteFactory.createSprite(196608);
		this.openSprite = spriteFactory.createSprite(196609);
		
		// A single-tap chest shows the closed sprite and any other count shows the open one. reset
		// leaves this choice unchanged.
		if(requiredCount == 1) {
			this.currentSprite = this.closedSprite;
		} else {
			this.currentSprite = this.openSprite;
		}
		
		this.closedSprite.setAnchor(0.25f, 0.10f);
		this.openSprite.setAnchor(0.25f, 0.10f);
		
		this.baseSprite = spriteFactory.createSprite(196610);
		this.baseSprite.setAnchor(0.5f, 0.5f);
		this.baseSprite.setAlpha(0.85f);
		this.baseSprite.depth = 0.60f;
		this.baseSprite.setOffset(baseSprite.getWidth() * 0.20f, baseSprite.getHeight() * 0.25f);
		
		this.requiredCount = requiredCount;
		
		middleAnim = new Animator(engine, spriteFactory, 196611, 5, -0.45f, -1.50f, 150);
		firstAnim = new Animator(engine, spriteFactory, 196616, 5, 0.70f, -0.05f, 150);
		lastAnim = new Animator(engine, spriteFactory, 196621, 5, -1.10f, 0.01f, 150);
		openAnim = new Animator(engine, spriteFactory, 131073, 3, 0.50f, 0.50f, 100);
	}

	@Override
	public void update() {
		
		// Runs the open step once. It needs ready set by tryHit and more than delayMillis since
		// readyTime. Setting opened and clearing ready below stop it from repeating.
		if(!this.finished) {
			// If in ready state and > delay millis, complete action and open box
			if(!opened && this.ready && this.game.getTime() - readyTime > delayMillis) {
				
				// Game Remove
				game.remove(this.typeId, this.index);
				
				// Game Awards & Events
				int amount = Damage.calculate(game.getAction(), game.getTool());
				game.award(false, effect, amount, posX, posY);
				
				int bonus = Damage.bonus(game.getAction(), game.getTool());
				// Only an OpenBox action on a three-tap chest checks the key. With the key, the
				// bonus goes out with 100 in place of sound and the key is used up.
				if(game.getAction() == Action.OpenBox && this.requiredCount == 3) {
					// If you have the key
					if(Keys.hasKey(keyId)) {
						game.award(random.nextBoolean(), 100, bonus, posX, posY);
						Keys.useKey(keyId);
					} else {
						// Triple Chest without the key
						game.award(random.nextBoolean(), sound, bonus, posX, posY);
					}
				} else {
					// Simple award
					game.award(random.nextBoolean(), sound, bonus, posX, posY);					
				}
				game.drop(reward, posX, posY);

				// Open the chest -> starts the open animation and also hides the obstacle
				this.opened = true;
				this.hit = false;
				openTime = game.getTime();
				
				// Touch State
				Touch.getAll()[this.index].state = ObjectState.NORMAL;
				this.ready = false;
				
				this.removable = true;
				this.dirty = true;
				
				// Game Event
				game.post(GameEvent.KillTreasureChest);
			}
		}
	}

	@Override
	public void onTouch(Touch touch, float x, float y) {
		// Touches don't affect the chest
	}

	@Override
	protected void draw(GL10 gl) {
		
		if(!this.finished) {
			// If the box is open it should play the treasure open animation
			if(this.opened) {
				// One frame per 100 time units since opening, so 250 gives frame 2. The frame is
				// clamped to the last one, and finished then stops both draw and update.
				int frame = (int)((game.getTime() - openTime) / 100.0f);
				
				if(frame >= openAnim.getFrameCount() - 1) {
					frame = openAnim.getFrameCount() - 1;
					
					this.finished = true;
				}
				
				this.openAnim.setFrame(frame);
				this.openAnim.draw(gl);
			} else {
				// Otherwise draw the chest at its current stage
				
				// Draw the base
				this.baseSprite.draw(gl);
				
				// Draw closed or open based on the required count
				this.currentSprite.draw(gl);
				
				// Draw the stage animations reached so far
				if(this.stage == 1) {
					this.firstAnim.draw(gl);
				}
				
				if(this.stage == 2) {
					this.firstAnim.draw(gl);
					this.middleAnim.draw(gl);
				}
				
				// Draw all three (at the third stage)
				if(this.stage == 3) {
					this.firstAnim.draw(gl);
					this.middleAnim.draw(gl);
					this.lastAnim.draw(gl);
				}
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		
		this.ready = false;
		this.finished = false;
		this.opened = false;
		// Stage 0 draws only the base and the chest sprite, with no stage animations.
		this.stage = 0;
	}

	@Override
	public boolean tryHit() {
		// The stage advances only on a tap and never past requiredCount. Once it is reached,
		// tryHit stops reporting hits. With requiredCount 0 it never reports a hit and the chest
		// never becomes ready.
		boolean hit = false;
		
		// Don't keep incrementing past the required stage
		if(stage != requiredCount) {
			// Check if the chest has been clicked/pressed
			if(this.game.hit(this, posX, posY)) {
				// Advance a stage on each tap
				if(game.isTapped()) {
					stage++;

					// If the chest has been hit enough times, set the state to ready (to open)
					if(stage == this.requiredCount) {
						this.ready = true;
						this.readyTime = this.game.getTime();
					}
				}

				this.hit = true;
				hit = true;
			} else {
				this.hit = false;
			}
		}
		
		return hit;
	}

}
