/*
 * Implements a one-shot trap that is used by dragging and releasing it. While the barrel is
 * selected, onTouch moves the touch point with the pointer. A release marks the barrel triggered,
 * passes the use at the release point to the engine, logs the event, saves state and plays a
 * sound. It overrides neither update nor draw, so the inherited versions apply, and isUsed reports
 * the triggered flag.
 */
package com.quavino.vrywm.trap;

import android.view.MotionEvent;

import com.quavino.vrywm.R;
import com.quavino.vrywm.scene.Animator;
import com.quavino.vrywm.scene.Stage;
import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.entity.TrapBase;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.type.GameEvent;
import com.quavino.vrywm.type.ObstacleType;
import com.quavino.vrywm.type.Touch;

public final class ExplosiveBarrel extends TrapBase
{
    public ExplosiveBarrel(SpriteFactory spritefactory, Stage stage, Engine engine)
    {
        super(spritefactory, engine, stage, Touch.ZhaYaoTong, 2, ObstacleType.Zhayaotong);
        init(spritefactory, engine);
    }

    public ExplosiveBarrel(SpriteFactory spritefactory, Stage stage, Engine engine, float x, float y, boolean dropped, int slot)
    {
        super(spritefactory, engine, stage, Touch.ZhaYaoTong, x, y, 2, dropped, slot, ObstacleType.Zhayaotong);
        // Only the positioned constructor stamps the creation time, before init runs.
        createdAt = engine.getTime();
        init(spritefactory, engine);
    }
    
    public ExplosiveBarrel(SpriteFactory spritefactory, Stage stage, Engine engine, int slot)
    {
        super(spritefactory, engine, stage, Touch.ZhaYaoTong, slot, 2, ObstacleType.Zhayaotong);
        init(spritefactory, engine);
    }

    private void init(SpriteFactory spritefactory, Engine engine)
    {
        idleAnimation = new Animator(engine, spritefactory, 0x2a0000, 6, 0.5F, 0.5F, 150);
        // With no drag animation, onTouch stores the raw touch point instead of a snapped or
        // offset one.
        dragAnimation = null;
        originX = touchX;
        originY = touchY;
        sprite = this.engine.getSprite(Touch.ZhaYaoTong);
        depth = this.engine.nextDepth();
        solid = true;
        damage = 1;
    }

    @Override
    public final boolean onTouch(float x, float y, MotionEvent motionevent)
    {
        // An inactive, fired, removed or disabled barrel ignores touches and reports itself
        // unselected.
        if(!active || triggered || removed || disabled)
        {
            return false;
        }
        switch(motionevent.getAction())
        {
        default:
            break;

        case MotionEvent.ACTION_DOWN:
            if(selected)
            {
                touchX = x;
                touchY = y;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if(selected)
            {
                touchX = x;
                touchY = y;
            }
            break;

        case MotionEvent.ACTION_UP:
            if(selected)
            {
                triggered = true;
                // The release point passed here is the event's point, not the stored touchX and
                // touchY.
                engine.useItem(Touch.ZhaYaoTong, x, y, false);
                engine.logEvent(GameEvent.UsedZhayaotong);
                engine.saveState();
                host.getActivity().playSound(R.raw.explosive_barrel);
            }
            // Every release clears the selection, so this case returns false.
            selected = false;
            break;
        }
        return selected;
    }

    @Override
    public final boolean isUsed()
    {
        return triggered;
    }
}
