/*
 * The level's goal, read from its action line; OpenBox doubles the points for a kill.
 */
package com.quavino.vrywm.model.level;

public enum Action {
	Clear, OpenBox
}
