/*
 * Implements a trap that is dragged onto a grid of 50 by 40 cells and is placed in the cell where
 * it is dropped. While the mine is selected, a press offsets the touch point by half the drag
 * animation's size, and a move snaps it to the cell corner. On release it works out the cell's
 * index. An occupied cell records a blocked drop; a NORMAL cell places the mine, marks the cell
 * LAND_MINE, logs the event and saves state. Each release rescales the idle animation, refreshes
 * the grid and clears the selection, and isUsed reports whether the mine was placed.
 */
package com.quavino.vrywm.trap;

import android.view.MotionEvent;

import com.quavino.vrywm.scene.Animator;
import com.quavino.vrywm.scene.Stage;
import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.entity.TrapBase;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.type.GameEvent;
import com.quavino.vrywm.type.ObjectState;
import com.quavino.vrywm.type.ObstacleType;
import com.quavino.vrywm.type.Touch;

public final class LandMine extends TrapBase
{
    public LandMine(SpriteFactory spritefactory, Stage stage, Engine engine)
    {
        super(spritefactory, engine, stage, Touch.LandMine, 3, ObstacleType.Landmine);
        init(spritefactory, engine);
    }

    public LandMine(SpriteFactory spritefactory, Stage stage, Engine engine, float x, float y, boolean dropped, int slot)
    {
        super(spritefactory, engine, stage, Touch.LandMine, x, y, 3, dropped, slot, ObstacleType.Landmine);
        // Only the positioned constructor stamps the creation time.
        createdAt = engine.getTime();
        init(spritefactory, engine);
    }
    
    public LandMine(SpriteFactory spritefactory, Stage stage, Engine engine, int slot)
    {
        super(spritefactory, engine, stage, Touch.LandMine, slot, 3, ObstacleType.Landmine);
        init(spritefactory, engine);
    }

    private void init(SpriteFactory spritefactory, Engine engine)
    {
        idleAnimation = new Animator(engine, spritefactory, 0x270000, 6, 0.5F, 0.5F, 100);
        // Its size gives the half-size offset that onTouch adds to the touch point.
        dragAnimation = new Animator(engine, spritefactory, 0x270006, 4, 0.5F, 0.5F, 50);
        originX = touchX;
        originY = touchY;
        sprite = this.engine.getSprite(Touch.LandMine);
        depth = this.engine.nextDepth();
        solid = true;
        damage = 1;
    }

    @Override
    public final boolean onTouch(float x, float y, MotionEvent motionevent)
    {
        int row;
        int column;
        // Once placed, the mine ignores all further touches.
        if(!active || placed || removed || disabled)
        {
            return false;
        }
        // cells are 50 wide and 40 high
        row = (int)(y / 40F);
        // Example: a touch at (260, 130) gives row 3 and column 5.
        column = (int)(x / 50F);
        switch(motionevent.getAction())
        {
        default:
            break;

        case MotionEvent.ACTION_DOWN:
            if(selected)
            {
                // A press offsets the raw point and does not snap it to a cell.
                touchX = x + dragAnimation.getWidth() * 0.5F;
                touchY = y + dragAnimation.getHeight() * 0.5F;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if(selected)
            {
                // A move snaps to the cell corner plus half the drag size, so the mine follows the
                // grid while dragged.
                touchX = column * 50F + dragAnimation.getWidth() * 0.5F;
                touchY = row * 40F + dragAnimation.getHeight() * 0.5F;
            }
            break;

        case MotionEvent.ACTION_UP:
            if(selected)
            {
                // grid index: 24 cells per row, offset by 4 cells in each direction
                int index = column + 4 + (row + 4) * 24;
                boolean occupied = grid.getCells()[index].state != ObjectState.NORMAL;
                if(occupied)
                {
                    // A drop on a cell that is not NORMAL is refused: retryX, retryY and blockedAt
                    // keep the drop point and time, and the mine stays unplaced.
                    blocked = true;
                    retryX = x + dragAnimation.getWidth() * 0.5F;
                    retryY = y + dragAnimation.getHeight() * 0.5F;
                    blockedAt = engine.getTime();
                } else
                {
                    placed = true;
                    placedAt = engine.getTime();
                    touchX = column * 50F + dragAnimation.getWidth() * 0.5F;
                    touchY = row * 40F + dragAnimation.getHeight() * 0.5F;
                    cellIndex = index;
                    // Marking the cell makes the occupied check above refuse later drops on it.
                    grid.getCells()[index].state = ObjectState.LAND_MINE;
                    engine.logEvent(GameEvent.UsedLandmine);
                    engine.saveState();
                }
            }
            // These steps run on every release, whether or not the mine was selected.
            idleAnimation.setScale(1.0F);
            grid.refresh();
            selected = false;
            break;
        }
        return selected;
    }

    @Override
    public final boolean isUsed()
    {
        return placed;
    }
}
