package com.quavino.vrywm.type;

/**
 * One cell of the field.
 */
public final class Cell {

	public ObjectState state = ObjectState.NORMAL;
}
