/*
 * Holds the keys in one static list that lasts for the whole process. Stage clears and fills it,
 * and Engine.saveState reads it through getAll.
 */
package com.quavino.vrywm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's key ring.
 */
public final class Keys {

	private static final ArrayList<Integer> keys = new ArrayList<Integer>();

	public static boolean hasKey(int id) {
		return keys.contains(id);
	}

	public static void useKey(int id) {
		// Boxing selects remove(Object), which removes one copy of the value rather than the
		// element at index id.
		keys.remove(Integer.valueOf(id));
	}

	public static void addKey(int id) {
		keys.add(id);
	}

	public static void clear() {
		keys.clear();
	}

	public static List<Integer> getAll() {
		return keys;
	}
}
