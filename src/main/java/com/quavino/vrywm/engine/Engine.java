/*
 * Acts as the GLSurfaceView renderer and as the services the stage and game objects call: an
 * uptime clock, a depth counter for traps, reflective spawning, item icons, item use and logging.
 * onSurfaceChanged sets a fixed projection of 800 by 480 world units. The width and height fields
 * keep the real pixel size so Stage.onTouch can convert touches to world units. setStage must be
 * called before the first frame, because each frame clears the buffers and then updates and draws
 * the stage. saveState writes the preferences that Stage.restore reads.
 */
package com.quavino.vrywm.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import com.quavino.vrywm.entity.TrapBase;
import com.quavino.vrywm.graphics.render.sprite.Sprite;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.model.Keys;
import com.quavino.vrywm.scene.Stage;
import com.quavino.vrywm.type.GameEvent;
import com.quavino.vrywm.type.Touch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's clock, log and saved state, and the renderer that draws the stage on an 800 x 480
 * field.
 */
public final class Engine implements GLSurfaceView.Renderer {
	
	/**
	 * Name of the preferences file, which Stage.restore reads too.
	 */
	public static final String PREFS = "state";
	
	// The items' icons, in Touch's order
	private static final int[] icons = { 0, 0x260000, 0x2a0000, 0x270000, 0x290000, 0x28000e };
	
	public final SpriteFactory spriteFactory;
	// The view's size in pixels
	public int width = 800;
	public int height = 480;
	
	private final Context context;
	private Stage stage;
	// Traps are drawn at z -depth, nearer than the obstacles
	private float depth = -0.1f;

	public Engine(Context context, SpriteFactory spriteFactory) {
		this.context = context;
		this.spriteFactory = spriteFactory;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}

	public long getTime() {
		return SystemClock.uptimeMillis();
	}

	/**
	 * Each call moves 0.001 further from -0.1, so the first call returns -0.101 and the second
	 * returns -0.102.
	 */
	public float nextDepth() {
		depth -= 0.001f;
		return depth;
	}

	/**
	 * Needs a public (Engine, int[], float, float) constructor, as Particle has; if it is missing
	 * or throws, an IllegalStateException results.
	 */
	public <T> T spawn(Class<T> type, int[] animIds, float speed, float range) {
		try {
			return type.getConstructor(Engine.class, int[].class, float.class, float.class).newInstance(this, animIds, speed, range);
		} catch(ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Sprite getSprite(Touch item) {
		// Indexed by ordinal, so icons needs one entry for every Touch constant.
		Sprite sprite = spriteFactory.createSprite(icons[item.ordinal()]);
		sprite.setAnchor(0.5f, 0.5f);
		return sprite;
	}

	public void useItem(Touch item, float x, float y, boolean save) {
		stage.useItem(item, x, y);
		
		if(save) {
			saveState();
		}
	}

	public void logEvent(GameEvent event) {
		Log.i("Engine", event.name());
	}

	/**
	 * Saves the score, coins, keys and the unused traps as pairs of id and slot.
	 */
	public void saveState() {
		// Keys 3 and 7 become "3 7 ", which the Scanner in Stage.restore reads back.
		StringBuilder keys = new StringBuilder();
		for(int key : Keys.getAll()) {
			keys.append(key).append(' ');
		}
		
		StringBuilder traps = new StringBuilder();
		for(TrapBase trap : stage.traps) {
			// Used traps are left out, so a restored game only gets back the traps still
			// available.
			if(!trap.isUsed()) {
				traps.append(trap.id).append(' ').append(trap.slot).append(' ');
			}
		}
		
		// apply updates the preferences in memory at once and writes to disk in the background, so
		// it can run on the render thread whenever an obstacle turns dirty.
		context.getSharedPreferences(PREFS, 0).edit()
			.putInt("score", stage.score)
			.putInt("coins", stage.coins)
			.putString("keys", keys.toString())
			.putString("traps", traps.toString())
			.apply();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// World y grows downward, matching touch coordinates, and any pixel size is stretched to
		// fill 800 by 480 units.
		gl.glOrthof(0.0f, 800.0f, 480.0f, 0.0f, -1.0f, 2.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The depth buffer is cleared too, or the previous frame's depths would hide this frame's
		// quads.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		stage.update();
		stage.draw(gl);
	}
}
