/*
 * Builds the game when the activity is created. One SpriteFactory is shared by the Engine and the
 * Stage, the Engine renders a GLSurfaceView whose touch events all go to the Stage, and a
 * SoundPool loads three raw sounds. Pause and resume are passed on to the view, and showScore
 * posts the title change to the UI thread so any thread can call it.
 */
package com.quavino.vrywm;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.scene.Stage;

import java.util.HashMap;

/**
 * The start: the stage on a GLSurfaceView that the engine renders, with the score and coins in the
 * title.
 */
public class FunnyFarmActivity extends Activity {
	
	Engine engine;
	Stage stage;
	GLSurfaceView view;
	SoundPool soundPool;
	// Raw resource id to SoundPool sound id
	private final HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SpriteFactory spriteFactory = new SpriteFactory(getResources());
		engine = new Engine(this, spriteFactory);
		stage = new Stage(this, engine, spriteFactory);
		// The stage must be set before the view starts rendering, because every onDrawFrame calls
		// stage.update and stage.draw.
		engine.setStage(stage);
		
		view = new GLSurfaceView(this);
		view.setRenderer(engine);
		view.setOnTouchListener((v, event) -> {
			stage.onTouch(event);
			// Returning true consumes the down event, so the view also receives the move and up
			// events that follow it.
			return true;
		});
		setContentView(view);
		
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for(int id : new int[] { R.raw.bomb, R.raw.ice, R.raw.explosive_barrel }) {
			// Maps each raw id to its SoundPool id; playSound can only play these three raw ids.
			sounds.put(id, soundPool.load(this, id, 1));
		}
		
		// Shows the score and coins that the Stage constructor may have restored from a save.
		showScore();
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	public void playSound(int rawId) {
		soundPool.play(sounds.get(rawId), 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public void showScore() {
		runOnUiThread(() -> setTitle("Score " + stage.score + " Coins " + stage.coins));
	}
}
