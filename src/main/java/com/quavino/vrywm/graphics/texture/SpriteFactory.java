package com.quavino.vrywm.graphics.texture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavino.vrywm.graphics.render.sprite.Sprite;

import java.util.HashMap;

/**
 * Makes sprites from ids of the form (sheet << 16) | frame. Sheet N is the drawable sheet_N, N in
 * lower-case hex, a strip of square frames.
 */
public final class SpriteFactory {

	private final Resources resources;

	// Decoded once per sheet, with the texture name that its sprites share
	private final HashMap<Integer, Bitmap> sheets = new HashMap<Integer, Bitmap>();
	private final HashMap<Integer, int[]> textures = new HashMap<Integer, int[]>();

	public SpriteFactory(Resources resources) {
		this.resources = resources;
	}

	public Sprite createSprite(int id) {
		int sheet = id >> 16;
		
		if(!sheets.containsKey(sheet)) {
			int resId = resources.getIdentifier("sheet_" + Integer.toHexString(sheet), "drawable", "com.quavino.vrywm");
			sheets.put(sheet, BitmapFactory.decodeResource(resources, resId));
			textures.put(sheet, new int[1]);
		}
		
		return new Sprite(sheets.get(sheet), textures.get(sheet), id & 0xffff);
	}
}
