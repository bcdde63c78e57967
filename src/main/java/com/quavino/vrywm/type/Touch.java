package com.quavino.vrywm.type;

/**
 * What touches the field: a finger or an item.
 */
public enum Touch {
	Hand, Bomb, ZhaYaoTong, LandMine, ShouJia, ICE;

	// 24 columns by 20 rows, 4 cells off screen on every side
	private static final Cell[] cells = new Cell[24 * 20];

	static {
		for(int i = 0; i < cells.length; i++) {
			cells[i] = new Cell();
		}
	}

	public static Cell[] getAll() {
		return cells;
	}
}
