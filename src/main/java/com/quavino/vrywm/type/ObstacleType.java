package com.quavino.vrywm.type;

/**
 * The traps follow the obstacles in this order, so a trap's id is its ordinal less 2 (Bomb 1 to Ice 5).
 */
public enum ObstacleType {
	Haystack, TreasureChest, WoodenBox, Bomb, Zhayaotong, Landmine, Shoujia, Ice
}
