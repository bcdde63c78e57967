package com.quavino.vrywm.scene;

import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.model.level.Action;
import com.quavino.vrywm.type.Touch;

public final class Damage {
	
	// The health one touch takes away, in Touch's order: Hand, Bomb, ZhaYaoTong, LandMine, ShouJia, ICE
	private static final int[] health = { 1, 5, 8, 4, 3, 2 };

	public static int calculate(Touch touch, boolean critical) {
		return critical ? health[touch.ordinal()] * 2 : health[touch.ordinal()];
	}

	public static int calculate(Touch touch, boolean critical, SpriteFactory spriteFactory) {
		return calculate(touch, critical);
	}

	/**
	 * The points for a kill: 20 by hand, 10 by an item, doubled in an OpenBox level.
	 */
	public static int calculate(Action action, Touch tool) {
		int points = tool == Touch.Hand ? 20 : 10;
		return action == Action.OpenBox ? points * 2 : points;
	}

	public static int bonus(Action action, Touch tool) {
		return calculate(action, tool) * 2;
	}
}
