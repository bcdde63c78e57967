/*
 * Implements a trap that is dragged onto a grid of 50 by 40 cells and is placed in the cell where
 * it is dropped. While the clamp is selected, a press offsets the touch point by half the drag
 * animation's size, and a move also snaps it to the cell corner. On release it computes the cell's
 * index. If the cell is not NORMAL, it records a blocked drop. Otherwise it places the clamp,
 * marks the cell SHOU_JIA, logs the event and saves state. Every release rescales the idle
 * animation, refreshes the grid and clears the selection, and isUsed reports whether the clamp was
 * placed.
 */
package com.quavino.vrywm.trap;

import android.view.MotionEvent;

import com.quavino.vrywm.scene.Animator;
import com.quavino.vrywm.scene.Damage;
import com.quavino.vrywm.scene.Stage;
import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.entity.TrapBase;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.type.GameEvent;
import com.quavino.vrywm.type.ObjectState;
import com.quavino.vrywm.type.ObstacleType;
import com.quavino.vrywm.type.Touch;

public final class Clamp extends TrapBase
{
    public Clamp(SpriteFactory spritefactory, Stage stage, Engine engine)
    {
        super(spritefactory, engine, stage, Touch.ShouJia, 4, ObstacleType.Shoujia);
        init(spritefactory, engine);
    }

    public Clamp(SpriteFactory spritefactory, Stage stage, Engine engine, float x, float y, boolean dropped, int slot)
    {
        super(spritefactory, engine, stage, Touch.ShouJia, x, y, 4, dropped, slot, ObstacleType.Shoujia);
        // Only the positioned constructor stamps the creation time.
        createdAt = engine.getTime();
        damage = Damage.calculate(Touch.ShouJia, false, spritefactory);
        init(spritefactory, engine);
    }

    public Clamp(SpriteFactory spritefactory, Stage stage, Engine engine, int slot)
    {
        super(spritefactory, engine, stage, Touch.ShouJia, slot, 4, ObstacleType.Shoujia);
        init(spritefactory, engine);
    }

    private void init(SpriteFactory spritefactory, Engine engine)
    {
        idleAnimation = new Animator(engine, spritefactory, 0x290000, 6, 0.5F, 0.5F, 150);
        // Its size sets the half-size offset that onTouch adds to each touch point.
        dragAnimation = new Animator(engine, spritefactory, 0x290006, 5, 0.5F, 0.5F, 50);
        originX = touchX;
        originY = touchY;
        sprite = this.engine.getSprite(Touch.ShouJia);
        depth = this.engine.nextDepth();
        solid = true;
        damage = Damage.calculate(Touch.ShouJia, false, spritefactory);
    }

    @Override
    public final boolean onTouch(float x, float y, MotionEvent motionevent)
    {
        int row;
        int column;
        // Once placed, the clamp no longer responds to touches.
        if(!active || placed || removed || disabled)
        {
            return false;
        }
        // cells are 50 wide and 40 high
        row = (int)(y / 40F);
        // Example: a touch at (120, 90) gives row 2 and column 2.
        column = (int)(x / 50F);
        switch(motionevent.getAction())
        {
        default:
            break;

        case MotionEvent.ACTION_DOWN:
            if(selected)
            {
                // A press offsets the raw point without snapping it to a cell.
                touchX = x + dragAnimation.getWidth() * 0.5F;
                touchY = y + dragAnimation.getHeight() * 0.5F;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if(selected)
            {
                // A move snaps to the cell corner plus half the drag size, so the clamp follows
                // the grid while it is dragged.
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
                    // A drop on a cell that is not NORMAL is refused: the drop point and time are
                    // kept in retryX, retryY and blockedAt, and the clamp stays unplaced.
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
                    grid.getCells()[index].state = ObjectState.SHOU_JIA;
                    engine.logEvent(GameEvent.UsedShoujia);
                    engine.saveState();
                }
            }
            // These steps run on every release, whether or not the clamp was selected.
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
