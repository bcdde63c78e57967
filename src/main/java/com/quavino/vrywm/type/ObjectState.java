/*
 * States a field cell takes: NORMAL, a placed LAND_MINE or SHOU_JIA, or OBSTACLE.
 */
package com.quavino.vrywm.type;

public enum ObjectState {
	NORMAL, LAND_MINE, SHOU_JIA, OBSTACLE
}
