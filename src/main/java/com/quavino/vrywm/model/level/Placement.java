/*
 * Holds the five values Stage.place parses for each obstacle, which Obstacle copies into its own
 * fields.
 */
package com.quavino.vrywm.model.level;

/**
 * One obstacle's values from the level file.
 */
public final class Placement {

	public final float health;
	public final int effect;
	public final int sound;
	public final int reward;
	public final int keyId;

	public Placement(float health, int effect, int sound, int reward, int keyId) {
		this.health = health;
		this.effect = effect;
		this.sound = sound;
		this.reward = reward;
		this.keyId = keyId;
	}
}
