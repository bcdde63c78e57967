/*
 * Enumerates events: killing each of three obstacle kinds, and using five traps.
 */
package com.quavino.vrywm.type;

public enum GameEvent {
	KillHaystack, KillTreasureChest, KillWoodenBox, UsedBomb, UsedIce, UsedLandmine, UsedShoujia, UsedZhayaotong
}
