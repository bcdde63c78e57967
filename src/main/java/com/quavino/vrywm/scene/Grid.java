package com.quavino.vrywm.scene;

import com.quavino.vrywm.graphics.render.sprite.Sprite;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.type.Cell;
import com.quavino.vrywm.type.ObjectState;
import com.quavino.vrywm.type.Touch;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The field's cells as the traps see them, with a mark under every cell that is not NORMAL.
 */
public final class Grid {
	
	private final Sprite mark;
	private final ArrayList<Integer> marked = new ArrayList<Integer>();

	public Grid(SpriteFactory spriteFactory) {
		this.mark = spriteFactory.createSprite(0x10000);
		this.mark.depth = 1.0f;
	}

	public Cell[] getCells() {
		return Touch.getAll();
	}

	public void refresh() {
		marked.clear();
		Cell[] cells = getCells();
		
		for(int i = 0; i < cells.length; i++) {
			if(cells[i].state != ObjectState.NORMAL) {
				marked.add(i);
			}
		}
	}

	public void draw(GL10 gl) {
		for(int i : marked) {
			// 24 cells per row, 4 off screen on every side
			gl.glPushMatrix();
			gl.glTranslatef((i % 24 - 4) * 50, (i / 24 - 4) * 40, 0.0f);
			mark.draw(gl);
			gl.glPopMatrix();
		}
	}
}
