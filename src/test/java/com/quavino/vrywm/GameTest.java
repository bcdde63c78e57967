/*
 * Plays the level through the Play runner's down, move, up and wait lines, then checks what comes
 * out: Engine log messages, sounds played, cell states, unused traps by slot, score plus coins,
 * saved preferences, and private fields read by reflection. Before each test, start builds a fresh
 * activity and takes its stage, so stage is read again whenever a test calls start a second time.
 * A second start inside a test shows what outlives it: the title, the key ring and the dropped
 * traps.
 */
package com.quavino.vrywm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quavino.vrywm.entity.TrapBase;
import com.quavino.vrywm.model.Keys;
import com.quavino.vrywm.model.level.Action;
import com.quavino.vrywm.objects.Obstacle;
import com.quavino.vrywm.scene.Damage;
import com.quavino.vrywm.scene.Stage;
import com.quavino.vrywm.type.ObjectState;
import com.quavino.vrywm.type.Touch;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs and their rules, played on the level by typed touches. Level cells in row 2: haystacks
 * at columns 1 (health 1, drops a bomb) and 3 (health 4), wooden boxes at 5 (health 10) and 7
 * (health 4, drops a land mine), chests at 9 (one tap) and 11 (three taps, key 1). Traps in
 * slots 0 to 4: bomb, explosive barrel, land mine, clamp, ice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class GameTest {
	
	/**
	 * Each call to start replaces game.activity, so anything taken from the old activity goes
	 * stale.
	 */
	private final Play game = new Play();
	private Stage stage;

	@Before
	public void start() {
		game.start();
		stage = game.activity.stage;
	}
	
	/**
	 * Column c maps to x = c * 50 + 25, the centre of a 50-pixel cell; column 7 gives x 375, and y
	 * 100 lands in row 2.
	 */
	private void tap(int column, int times) {
		for(int i = 0; i < times; i++) {
			// Down and up go in with no wait between them, so no frame runs while the finger is
			// held.
			game.run("down " + (column * 50 + 25) + " 100", "up " + (column * 50 + 25) + " 100");
		}
	}
	
	/**
	 * Joins, with spaces, every message logged under the Engine tag so far in this test, so an
	 * unchanged result after an action shows that the action logged nothing.
	 */
	private static String events() {
		return ShadowLog.getLogsForTag("Engine").stream().map(log -> log.msg).collect(Collectors.joining(" "));
	}
	
	private boolean played(int id) {
		return shadowOf(game.activity.soundPool).wasResourcePlayed(id);
	}
	
	/**
	 * Shifts past the 4 off-screen cells on each side, at 24 cells a row; column 14, row 7 gives
	 * 18 + 11 * 24 = 282.
	 */
	private static ObjectState cell(int column, int row) {
		return Touch.getAll()[column + 4 + (row + 4) * 24].state;
	}
	
	/**
	 * Lists only the unused traps, each as id@slot; "1@0" is trap 1 in slot 0.
	 */
	private String traps() {
		return stage.traps.stream().filter(trap -> !trap.isUsed()).map(trap -> trap.id + "@" + trap.slot).collect(Collectors.joining(" "));
	}
	
	/**
	 * getDeclaredField searches only the runtime class itself, so the field must be declared
	 * there.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
	
	private List<Obstacle> obstacles() throws ReflectiveOperationException {
		return (List<Obstacle>)field(stage, "obstacles");
	}

	@Test
	public void startLoadsTheLevel() {
		assertEquals("Score 0 Coins 0", game.activity.getTitle().toString());
		// Key 1 is the one the three-tap chest at column 11 asks for.
		assertEquals(List.of(1), Keys.getAll());
		for(int column = 1; column <= 11; column += 2) {
			assertEquals(ObjectState.OBSTACLE, cell(column, 2));
		}
		assertEquals("1@0 2@1 3@2 4@3 5@4", traps());
	}

	@Test
	public void tapKillsHaystack() throws ReflectiveOperationException {
		tap(1, 1);
		assertEquals("KillHaystack", events());
		assertEquals(ObjectState.NORMAL, cell(1, 2));
		// 40 points by hand in an OpenBox level, and 10 to the score or the coins
		assertEquals(50, stage.score + stage.coins);
		assertTrue(stage.score >= 40);
		// The haystack's drop is a bomb, id 1, in the next free slot, 5.
		assertEquals("1@0 2@1 3@2 4@3 5@4 1@5", traps());
		
		// After 100 ms the score is in the "state" preferences, and the dead haystack has left the
		// obstacle list, leaving 5 of 6.
		game.run("wait 100");
		assertEquals(stage.score, game.activity.getSharedPreferences("state", 0).getInt("score", -1));
		assertEquals(5, obstacles().size());
		
		// The cell is now empty, so a second tap scores nothing and logs nothing.
		tap(1, 1);
		assertEquals(50, stage.score + stage.coins);
		assertEquals("KillHaystack", events());
	}

	@Test
	public void holdingDrainsHaystack() {
		// x 175 is the health-4 haystack at column 3; holding kills it only between 2900 and 3100
		// ms.
		game.run("down 175 100", "wait 2900");
		assertEquals("", events());
		game.run("wait 200");
		assertEquals("KillHaystack", events());
	}

	@Test
	public void tapsKillWoodenBox() {
		// Each hand tap costs 1 health, so the health-4 box lives through three taps and dies on
		// the fourth.
		tap(7, 3);
		assertEquals("", events());
		tap(7, 1);
		assertEquals("KillWoodenBox", events());
		assertEquals(ObjectState.NORMAL, cell(7, 2));
		assertEquals(50, stage.score + stage.coins);
	}

	@Test
	public void tapOpensChest() throws ReflectiveOperationException {
		// The chest opens after a delay: not within 280 ms, but by 340 ms.
		tap(9, 1);
		game.run("wait 280");
		assertEquals("", events());
		game.run("wait 60");
		assertEquals("KillTreasureChest", events());
		// 40 points and a bonus of twice that
		assertEquals(120, stage.score + stage.coins);
		// By 300 ms later the chest has left the obstacle list.
		game.run("wait 300");
		assertEquals(5, obstacles().size());
	}

	@Test
	public void bombUsedOnRelease() throws ReflectiveOperationException {
		TrapBase bomb = stage.traps.get(0);
		// Dragging from slot 0 (x 25, y 460) onto column 7 uses the bomb on release; its damage of
		// 5 is more than the box's 4 health.
		game.run("down 25 460", "move 300 200", "up 375 100");
		assertEquals("KillWoodenBox UsedBomb", events());
		assertTrue(played(R.raw.bomb));
		// An item's kill gives 20 points in an OpenBox level
		assertEquals(30, stage.score + stage.coins);
		// The bomb's effect lasts between 500 and 700 ms.
		game.run("wait 500");
		assertFalse((Boolean)field(bomb, "effectFinished"));
		game.run("wait 200");
		assertTrue((Boolean)field(bomb, "effectFinished"));
	}

	@Test
	public void iceUsedOnRelease() throws ReflectiveOperationException {
		// Slot 4 (x 225) released on the column-5 box; ice damage 2 takes its health from 10 to 8,
		// and index 2 is the third obstacle, at column 5.
		game.run("down 225 460", "up 275 100");
		assertEquals("UsedIce", events());
		assertTrue(played(R.raw.ice));
		assertEquals(8.0f, obstacles().get(2).health, 0.0f);
	}

	@Test
	public void explosiveBarrelUsedOnRelease() throws ReflectiveOperationException {
		// The barrel in slot 1 does 8 damage, so the same box drops from 10 to 2.
		game.run("down 75 460", "up 275 100");
		assertEquals("UsedZhayaotong", events());
		assertTrue(played(R.raw.explosive_barrel));
		assertEquals(2.0f, obstacles().get(2).health, 0.0f);
	}

	@Test
	public void landMinePlaced() {
		// The land mine in slot 2 leaves the ring, and its slot drops out of the list.
		game.run("down 125 460", "move 700 300", "up 725 300");
		assertEquals(ObjectState.LAND_MINE, cell(14, 7));
		assertEquals("UsedLandmine", events());
		assertEquals("1@0 2@1 4@3 5@4", traps());
	}

	@Test
	public void clampPlaced() {
		game.run("down 175 460", "move 700 300", "up 725 300");
		assertEquals(ObjectState.SHOU_JIA, cell(14, 7));
		assertEquals("UsedShoujia", events());
	}

	@Test
	public void dropGlidesIntoSlotAndIsUsed() {
		// The drop glides from the killed haystack toward slot 5 at (275, 460): it is still short
		// after 200 ms and has arrived by 540 ms.
		tap(1, 1);
		TrapBase drop = stage.traps.get(5);
		game.run("wait 200");
		assertTrue(drop.touchX < 275 && drop.touchY < 460);
		game.run("wait 340");
		assertEquals(275, drop.touchX, 0.0f);
		assertEquals(460, drop.touchY, 0.0f);
		// Once in its slot, the drop is used like any bomb, killing the column-7 box.
		game.run("down 275 460", "up 375 100");
		assertEquals("KillHaystack KillWoodenBox UsedBomb", events());
	}

	@Test
	public void savedStateRestoredAtNewStart() {
		// Three taps open the chest with key 1; the bomb is then used on an empty spot at (400,
		// 300).
		tap(11, 3);
		game.run("wait 400", "down 25 460", "up 400 300");
		String title = game.activity.getTitle().toString();
		
		start();
		assertEquals(title, game.activity.getTitle().toString());
		assertTrue(Keys.getAll().isEmpty());
		// The chest's reward, an ice, dropped into slot 5
		assertEquals("2@1 3@2 4@3 5@4 5@5", traps());
	}

	@Test
	public void haystackBreakFrameFollowsLostHealth() throws ReflectiveOperationException {
		// Index 1 is the health-4 haystack at column 3; its animation frame equals the health
		// lost, 1 to 3, and the fourth tap kills it.
		Object animation = field(obstacles().get(1), "animation");
		for(int frame = 1; frame <= 3; frame++) {
			tap(3, 1);
			assertEquals(frame, field(animation, "frame"));
		}
		assertEquals("", events());
		tap(3, 1);
		assertEquals("KillHaystack", events());
	}

	@Test
	public void woodenBoxPieceSetsFollowHealthRatio() throws ReflectiveOperationException {
		Obstacle box = obstacles().get(2);
		// Health 9 and 8 of 10 show the 3 large pieces, 7 and 6 add the medium ones, 5 shows all 11
		int[] pieces = { 3, 3, 6, 6, 11 };
		for(int i = 0; i < pieces.length; i++) {
			tap(5, 1);
			assertEquals(pieces[i], ((List<?>)field(box, "activePieces")).size());
		}
	}

	@Test
	public void chestUsesKeyOnlyWhenOnTheRing() {
		// The fourth tap lands after the chest opened; 400 ms later, key 1 is used up and 40 + 80
		// = 120 is scored.
		tap(11, 4);
		game.run("wait 400");
		assertTrue(Keys.getAll().isEmpty());
		assertEquals(120, stage.score + stage.coins);
		// The cell is empty now, so these taps change nothing, and only one kill is logged.
		tap(11, 3);
		game.run("wait 400");
		assertEquals(120, stage.score + stage.coins);
		assertEquals("KillTreasureChest", events());
		
		// At a new start, which restores the 120, without the key
		start();
		// Key 2 is not the chest's key, so it stays on the ring, yet the chest still opens: the
		// restored 120 plus 120 makes 240.
		Keys.addKey(2);
		tap(11, 3);
		game.run("wait 400");
		assertEquals(List.of(2), Keys.getAll());
		assertEquals(240, stage.score + stage.coins);
	}

	@Test
	public void placementOnTakenCellIsBlockedAndRetried() {
		TrapBase mine = stage.traps.get(2);
		// Released on the haystack cell at column 1, the mine is blocked, stays unused, and leaves
		// the cell as an obstacle.
		game.run("down 125 460", "up 75 100");
		assertTrue(mine.blocked);
		assertFalse(mine.isUsed());
		assertEquals(ObjectState.OBSTACLE, cell(1, 2));
		// Within 300 ms the blocked mine is back at its slot, (125, 460), and it can then be
		// placed on a free cell.
		game.run("wait 300");
		assertEquals(125, mine.touchX, 0.0f);
		assertEquals(460, mine.touchY, 0.0f);
		game.run("down 125 460", "up 725 300");
		assertEquals(ObjectState.LAND_MINE, cell(14, 7));
	}

	@Test
	public void unselectedOrUsedTrapIgnoresTouches() {
		// A press that starts off every trap and then moves onto slot 0 does not pick up the bomb.
		game.run("down 400 300", "move 25 460", "up 375 100");
		assertEquals("", events());
		assertFalse(stage.traps.get(0).isUsed());
		
		// The bomb spends itself on the empty spot; the second drag from its slot does nothing, so
		// the column-7 box survives.
		game.run("down 25 460", "up 400 300", "down 25 460", "up 375 100");
		assertEquals("UsedBomb", events());
		assertEquals(ObjectState.OBSTACLE, cell(7, 2));
	}

	@Test
	public void damageTable() {
		// Damage by Touch ordinal: Hand 1, Bomb 5, ZhaYaoTong 8, LandMine 4, ShouJia 3, ICE 2;
		// passing true doubles each.
		int[] health = { 1, 5, 8, 4, 3, 2 };
		for(Touch touch : Touch.values()) {
			assertEquals(health[touch.ordinal()], Damage.calculate(touch, false));
			assertEquals(health[touch.ordinal()] * 2, Damage.calculate(touch, true, null));
		}
		// These scores explain the totals above: hand in OpenBox, 40 + 10 = 50; a chest, 40 + 80
		// bonus = 120.
		assertEquals(20, Damage.calculate(Action.Clear, Touch.Hand));
		assertEquals(10, Damage.calculate(Action.Clear, Touch.Bomb));
		assertEquals(40, Damage.calculate(Action.OpenBox, Touch.Hand));
		assertEquals(80, Damage.bonus(Action.OpenBox, Touch.Hand));
	}
}
