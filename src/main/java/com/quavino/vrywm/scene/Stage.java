/*
 * Owns the play state. It loads the action, keys, traps and obstacles from the raw level file,
 * then replaces the keys, traps, score and coins with saved values if a save exists. Touch
 * handling runs on the UI thread and update and draw run on the render thread, and these three
 * methods are synchronized on the stage. update advances obstacles and traps, refreshes the grid
 * and saves when an obstacle turns dirty, and prunes finished obstacles and expired awards.
 * Obstacles call back through hit, remove, award, drop and post.
 */
package com.quavino.vrywm.scene;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.quavino.vrywm.FunnyFarmActivity;
import com.quavino.vrywm.R;
import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.entity.TrapBase;
import com.quavino.vrywm.graphics.render.sprite.Sprite;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.model.Keys;
import com.quavino.vrywm.model.level.Action;
import com.quavino.vrywm.model.level.Placement;
import com.quavino.vrywm.objects.Obstacle;
import com.quavino.vrywm.obstacles.Haystack;
import com.quavino.vrywm.obstacles.TreasureChest;
import com.quavino.vrywm.obstacles.WoodenBox;
import com.quavino.vrywm.trap.Bomb;
import com.quavino.vrywm.trap.Clamp;
import com.quavino.vrywm.trap.ExplosiveBarrel;
import com.quavino.vrywm.trap.Ice;
import com.quavino.vrywm.trap.LandMine;
import com.quavino.vrywm.type.Cell;
import com.quavino.vrywm.type.GameEvent;
import com.quavino.vrywm.type.ObjectState;
import com.quavino.vrywm.type.ObstacleType;
import com.quavino.vrywm.type.Touch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Scanner;

import javax.microedition.khronos.opengles.GL10;

/**
 * The play field: the level's obstacles and the traps in their slots.
 */
public final class Stage {
	
	public int score;
	public int coins;
	/**
	 * Public so Engine.saveState can read it; used traps stay in the list and are skipped when
	 * selecting traps, finding slots and saving.
	 */
	public final ArrayList<TrapBase> traps = new ArrayList<TrapBase>();
	
	private final FunnyFarmActivity activity;
	private final Engine engine;
	private final SpriteFactory spriteFactory;
	private final Grid grid;
	
	/**
	 * Every obstacle that is still updated and drawn; an obstacle leaves only when it is removable
	 * and finished.
	 */
	private final ArrayList<Obstacle> obstacles = new ArrayList<Obstacle>();
	// The obstacles that touches and items still reach
	private final ArrayList<Obstacle> standing = new ArrayList<Obstacle>();
	// Each award's sprite with the time it goes
	private final LinkedHashMap<Sprite, Long> awards = new LinkedHashMap<Sprite, Long>();
	
	/**
	 * Stays Clear if the level has no action line.
	 */
	private Action action = Action.Clear;
	/**
	 * The tool of the last successful hit, set by both hit methods.
	 */
	private Touch tool = Touch.Hand;
	private long lastTime;
	/**
	 * Seconds between the last two updates.
	 */
	private float delta;
	/**
	 * True only for the update after a down event that selected no trap.
	 */
	private boolean tapped;
	/**
	 * Set by the latest touch event and read by hit(Obstacle, float, float).
	 */
	private boolean fingerDown;
	private float fingerX;
	private float fingerY;

	public Stage(FunnyFarmActivity activity, Engine engine, SpriteFactory spriteFactory) {
		this.activity = activity;
		this.engine = engine;
		this.spriteFactory = spriteFactory;
		this.grid = new Grid(spriteFactory);
		
		// The cells and the key ring are static and outlive an activity
		for(Cell cell : Touch.getAll()) {
			// Reset before load, because each placed obstacle's reset marks its cell as OBSTACLE.
			cell.state = ObjectState.NORMAL;
		}
		Keys.clear();
		
		try {
			// Runs before restore, so a save overrides the level's keys and traps.
			load();
		} catch(IOException e) {
			throw new IllegalStateException(e);
		}
		restore();
		
		// Runs after load, so every obstacle cell already carries its mark.
		this.grid.refresh();
		// Starts the clock so the first delta only covers the time since construction.
		this.lastTime = engine.getTime();
	}
	
	private void load() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(R.raw.level)));
		
		for(String line = reader.readLine(); line != null; line = reader.readLine()) {
			// A blank line splits into one empty word and matches no branch.
			String[] words = line.trim().split("\\s+");
			
			// Lines are told apart by their first word and word count: action, key, two words for
			// a trap whose id is its ObstacleType ordinal minus 2, and more words for an obstacle.
			if(words[0].equals("action")) {
				action = Action.valueOf(words[1]);
			} else if(words[0].equals("key")) {
				Keys.addKey(Integer.parseInt(words[1]));
			} else if(words.length == 2) {
				// A trap: its type and slot
				traps.add(createTrap(ObstacleType.valueOf(words[0]).ordinal() - 2, 0, 0, false, Integer.parseInt(words[1])));
			} else if(words.length > 2) {
				// The first word must name an ObstacleType, or valueOf throws.
				place(ObstacleType.valueOf(words[0]), words);
			}
		}
		reader.close();
	}
	
	/**
	 * Places an obstacle from its words: type gridX gridY gridWidth gridHeight health effect sound
	 * reward keyId, and count for a TreasureChest.
	 */
	private void place(ObstacleType type, String[] words) {
		// values[0] stays 0 so that values[i] matches words[i]; each word after the type must be
		// an integer.
		int[] values = new int[words.length];
		for(int i = 1; i < words.length; i++) {
			values[i] = Integer.parseInt(words[i]);
		}
		
		// Cell index in a grid 24 cells wide with a 4-cell border: gridX 2, gridY 1 gives 6 + 5 *
		// 24 = 126, the index Grid.draw turns back into a position.
		int index = values[1] + 4 + (values[2] + 4) * 24;
		// A line needs at least 10 words, or 11 for a TreasureChest, whose eleventh word is passed
		// as values[10].
		Placement placement = new Placement(values[5], values[6], values[7], values[8], values[9]);
		Obstacle obstacle;
		
		if(type == ObstacleType.Haystack) {
			obstacle = new Haystack(engine, this, spriteFactory, index, placement, values[1], values[2], values[3], values[4]);
		} else if(type == ObstacleType.WoodenBox) {
			obstacle = new WoodenBox(engine, this, spriteFactory, index, placement, values[1], values[2], values[3], values[4]);
		} else {
			// Any type other than Haystack or WoodenBox becomes a TreasureChest.
			obstacle = new TreasureChest(engine, this, spriteFactory, index, values[10], placement, values[1], values[2], values[3], values[4]);
		}
		
		// Sets full health and marks the obstacle's cell.
		obstacle.reset();
		obstacles.add(obstacle);
		standing.add(obstacle);
	}
	
	private void restore() {
		SharedPreferences state = activity.getSharedPreferences(Engine.PREFS, 0);
		
		// Every save writes traps, so this key shows that a save exists; without it the level's
		// values and a score of 0 stand.
		if(state.contains("traps")) {
			score = state.getInt("score", 0);
			coins = state.getInt("coins", 0);
			
			Keys.clear();
			for(Scanner keys = new Scanner(state.getString("keys", "")); keys.hasNextInt(); ) {
				Keys.addKey(keys.nextInt());
			}
			
			// Pairs of id and slot
			traps.clear();
			for(Scanner saved = new Scanner(state.getString("traps", "")); saved.hasNextInt(); ) {
				// Arguments are evaluated left to right, so id is read before slot, in the order
				// saveState wrote them.
				traps.add(createTrap(saved.nextInt(), 0, 0, false, saved.nextInt()));
			}
		}
	}
	
	private TrapBase createTrap(int id, float x, float y, boolean dropped, int slot) {
		switch(id) {
		case 1:
			return dropped ? new Bomb(spriteFactory, this, engine, x, y, true, slot) : new Bomb(spriteFactory, this, engine, slot);
		case 2:
			return dropped ? new ExplosiveBarrel(spriteFactory, this, engine, x, y, true, slot) : new ExplosiveBarrel(spriteFactory, this, engine, slot);
		case 3:
			return dropped ? new LandMine(spriteFactory, this, engine, x, y, true, slot) : new LandMine(spriteFactory, this, engine, slot);
		case 4:
			return dropped ? new Clamp(spriteFactory, this, engine, x, y, true, slot) : new Clamp(spriteFactory, this, engine, slot);
		case 5:
			return dropped ? new Ice(spriteFactory, this, engine, x, y, true, slot) : new Ice(spriteFactory, this, engine, slot);
		default:
			// Any other id, 0 included, gives null.
			return null;
		}
	}

	public synchronized void onTouch(MotionEvent event) {
		// View pixels to world units
		float x = event.getX() * 800 / engine.width;
		// On a 1600 by 960 view, a touch at (400, 240) becomes world (200, 120).
		float y = event.getY() * 480 / engine.height;
		int touch = event.getAction();
		
		if(touch == MotionEvent.ACTION_DOWN) {
			for(TrapBase trap : traps) {
				// On a down event, the first unused trap within 25 units across and 20 units down
				// of the point is selected and its idle animation is scaled by 1.5.
				if(!trap.isUsed() && Math.abs(x - trap.touchX) < 25 && Math.abs(y - trap.touchY) < 20) {
					trap.selected = true;
					trap.idleAnimation.setScale(1.5f);
					break;
				}
			}
		}
		
		// By index: an item used here may drop a new trap
		boolean selected = false;
		for(int i = 0; i < traps.size(); i++) {
			traps.get(i).onTouch(x, y, event);
			// Becomes true if any trap is still selected after handling the event.
			selected |= traps.get(i).selected;
		}
		
		// The finger counts for obstacles only while no trap is held and it is down or moving; an
		// up event clears it.
		fingerDown = !selected && (touch == MotionEvent.ACTION_DOWN || touch == MotionEvent.ACTION_MOVE);
		fingerX = x;
		fingerY = y;
		
		if(!selected && touch == MotionEvent.ACTION_DOWN) {
			tapped = true;
			// Copied because an obstacle's onTouch may call remove and change standing.
			for(Obstacle obstacle : new ArrayList<Obstacle>(standing)) {
				obstacle.onTouch(Touch.Hand, x, y);
				obstacle.tryHit();
			}
		}
	}

	public synchronized void update() {
		long time = engine.getTime();
		// For example, 16 ms between frames gives 0.016.
		delta = (time - lastTime) / 1000.0f;
		lastTime = time;
		
		for(Obstacle obstacle : obstacles) {
			obstacle.update();
		}
		for(TrapBase trap : traps) {
			trap.update();
		}
		
		for(Obstacle obstacle : obstacles) {
			// Each dirty obstacle triggers one grid refresh and one save, then its flag is
			// cleared.
			if(obstacle.dirty) {
				grid.refresh();
				obstacle.dirty = false;
				engine.saveState();
			}
		}
		
		// An obstacle is dropped only when it is both removable and finished, so its particles can
		// finish first.
		obstacles.removeIf(obstacle -> obstacle.removable && obstacle.finished);
		// Removing entries through the values view also removes their sprites.
		awards.values().removeIf(until -> until < time);
		// A tap lasts for exactly one update.
		tapped = false;
	}

	public synchronized void draw(GL10 gl) {
		// Grid sets the mark's depth to 1, which puts the marks at z -1, farther than anything
		// drawn at z 0.
		grid.draw(gl);
		
		for(Obstacle obstacle : obstacles) {
			obstacle.render(gl);
		}
		for(TrapBase trap : traps) {
			trap.render(gl);
		}
		for(Sprite sprite : awards.keySet()) {
			// No translation is applied, so each award sprite's offset is in world units.
			sprite.draw(gl);
		}
	}

	public void useItem(Touch item, float x, float y) {
		// Copied so an obstacle that calls remove during onTouch does not break the loop.
		for(Obstacle obstacle : new ArrayList<Obstacle>(standing)) {
			obstacle.onTouch(item, x, y);
		}
	}

	/**
	 * Whether the point lies in the obstacle's box. It remembers the touch as the tool.
	 */
	public boolean hit(Obstacle obstacle, Touch touch, float x, float y) {
		// Tests the obstacle's own box against the given point; the other hit method tests a box
		// at the given position against the finger.
		if(inside(obstacle, obstacle.posX, obstacle.posY, x, y)) {
			tool = touch;
			return true;
		}
		return false;
	}

	/**
	 * Whether the finger is down over the obstacle's box placed at x, y.
	 */
	public boolean hit(Obstacle obstacle, float x, float y) {
		if(fingerDown && inside(obstacle, x, y, fingerX, fingerY)) {
			tool = Touch.Hand;
			return true;
		}
		return false;
	}
	
	private static boolean inside(Obstacle obstacle, float left, float top, float x, float y) {
		// Left and top edges count as inside, right and bottom edges do not: a 2 by 1 box at 100,
		// 80 covers x from 100 to below 200 and y from 80 to below 120.
		return x >= left && x < left + obstacle.gridWidth * 50 && y >= top && y < top + obstacle.gridHeight * 40;
	}

	public void remove(ObstacleType typeId, int index) {
		// The obstacle only leaves standing; update still runs and draws it until it is removable
		// and finished.
		standing.removeIf(obstacle -> obstacle.typeId == typeId && obstacle.index == index);
	}

	/**
	 * Adds amount to the coins or to the score, and shows sprite effect at x, y for one second.
	 */
	public void award(boolean coins, int effect, int amount, float x, float y) {
		if(coins) {
			this.coins += amount;
		} else {
			this.score += amount;
		}
		
		Sprite sprite = spriteFactory.createSprite(effect);
		sprite.setOffset(x, y);
		// Expires 1000 ms from now; update drops the sprite once the clock passes that time.
		awards.put(sprite, getTime() + 1000);
		activity.showScore();
	}

	/**
	 * Drops the trap of id reward at x, y into the first free slot; 0 drops nothing.
	 */
	public void drop(int reward, float x, float y) {
		// Slots held only by used traps count as free: with unused traps in slots 0 and 1 and a
		// used trap in slot 2, a drop takes slot 2.
		int slot = 0;
		while(!slotFree(slot)) {
			slot++;
		}
		
		// A reward of 0, or any id outside 1 to 5, gives null, so nothing is added.
		TrapBase trap = createTrap(reward, x, y, true, slot);
		if(trap != null) {
			traps.add(trap);
		}
	}
	
	private boolean slotFree(int slot) {
		for(TrapBase trap : traps) {
			if(!trap.isUsed() && trap.slot == slot) {
				return false;
			}
		}
		return true;
	}

	public void post(GameEvent event) {
		engine.logEvent(event);
	}

	public float getDelta() {
		// Seconds, as computed in update.
		return delta;
	}

	public long getTime() {
		return engine.getTime();
	}

	public boolean isTapped() {
		return tapped;
	}

	public Action getAction() {
		return action;
	}

	public Touch getTool() {
		return tool;
	}

	public FunnyFarmActivity getActivity() {
		return activity;
	}

	public Grid getGrid() {
		return grid;
	}
}
