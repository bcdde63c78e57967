/*
 * Play runner, a stand-in for a device: starts FunnyFarmActivity under Robolectric on an 800 x 480
 * mdpi screen, so view pixels are world units, drives its frames with NullGL and plays the file
 * that -Dplay names, a line each: down X Y, move X Y, up X Y, wait MS (frames of 20 ms).
 */
package com.quavino.vrywm;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.quavino.vrywm.model.Keys;
import com.quavino.vrywm.type.Cell;
import com.quavino.vrywm.type.ObjectState;
import com.quavino.vrywm.type.Touch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class Play {
	
	public FunnyFarmActivity activity;
	private final GL10 gl = NullGL.create();
	private int logged;

	@Test
	public void play() throws IOException {
		start();
		System.out.println(report());
		
		for(String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			run(line);
			System.out.println("> " + line + "\n" + report());
		}
	}

	public void start() {
		activity = Robolectric.buildActivity(FunnyFarmActivity.class).setup().get();
		activity.engine.onSurfaceCreated(gl, null);
		activity.engine.onSurfaceChanged(gl, 800, 480);
	}

	public void run(String... lines) {
		for(String line : lines) {
			String[] words = line.trim().split("\\s+");
			
			if(words[0].equals("wait")) {
				for(int millis = 0; millis < Integer.parseInt(words[1]); millis += 20) {
					ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
					activity.engine.onDrawFrame(gl);
				}
			} else if(words.length == 3) {
				int action = words[0].equals("down") ? MotionEvent.ACTION_DOWN : words[0].equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				long time = SystemClock.uptimeMillis();
				activity.view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, Float.parseFloat(words[1]), Float.parseFloat(words[2]), 0));
			}
		}
	}

	/**
	 * The title, the keys, the cells that are not NORMAL, and the log lines and sounds that came
	 * since the last report.
	 */
	public String report() {
		StringBuilder report = new StringBuilder(activity.getTitle() + "\nkeys " + Keys.getAll() + "\ncells");
		
		Cell[] cells = Touch.getAll();
		for(int i = 0; i < cells.length; i++) {
			if(cells[i].state != ObjectState.NORMAL) {
				report.append(' ').append(i).append('=').append(cells[i].state);
			}
		}
		
		report.append("\nevents");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Engine");
		for(; logged < logs.size(); logged++) {
			report.append(' ').append(logs.get(logged).msg);
		}
		
		report.append("\nsounds");
		for(int id : new int[] { R.raw.bomb, R.raw.ice, R.raw.explosive_barrel }) {
			if(shadowOf(activity.soundPool).wasResourcePlayed(id)) {
				report.append(' ').append(activity.getResources().getResourceEntryName(id));
			}
		}
		shadowOf(activity.soundPool).clearPlayed();
		
		return report.toString();
	}
}
