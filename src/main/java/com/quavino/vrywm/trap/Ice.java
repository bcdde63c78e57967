/*
 * Implements a one-shot trap that the player drags and then releases to use at the release point.
 * While the ice is selected, onTouch tracks the pointer. On release it marks the ice triggered,
 * stamps triggeredAt, passes the use to the engine, logs the event, saves state and plays a sound.
 * update then sets the effect frame from the time elapsed since triggeredAt until the frames are
 * used up. draw shows the preview while the ice is selected and the effect while it runs, then the
 * base sprite, and isUsed reports the triggered flag.
 */
package com.quavino.vrywm.trap;

import android.view.MotionEvent;

import com.quavino.vrywm.R;
import com.quavino.vrywm.scene.Animator;
import com.quavino.vrywm.scene.Stage;
import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.entity.TrapBase;
import com.quavino.vrywm.graphics.render.sprite.Sprite;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.type.GameEvent;
import com.quavino.vrywm.type.ObstacleType;
import com.quavino.vrywm.type.Touch;

import javax.microedition.khronos.opengles.GL10;

public final class Ice extends TrapBase
{
    /**
     * Played once after triggering; update picks its frame from elapsed time.
     */
    private Animator effectAnimation;
    /**
     * Set when elapsed time passes the final effect frame, after which update and draw ignore the
     * effect.
     */
    private boolean effectFinished;
    private Sprite previewSprite;
    /**
     * Engine time of the triggering release, used as the start of the effect.
     */
    private long triggeredAt;

    public Ice(SpriteFactory spritefactory, Stage stage, Engine engine)
    {
        super(spritefactory, engine, stage, Touch.ICE, 5, ObstacleType.Ice);
        init(spritefactory, engine);
    }

    public Ice(SpriteFactory spritefactory, Stage stage, Engine engine, float x, float y, boolean dropped, int slot)
    {
        super(spritefactory, engine, stage, Touch.ICE, x, y, 5, dropped, slot, ObstacleType.Ice);
        init(spritefactory, engine);
        // Only the positioned constructor records the creation time, after init.
        createdAt = engine.getTime();
    }
    
    public Ice(SpriteFactory spritefactory, Stage stage, Engine engine, int slot)
    {
        super(spritefactory, engine, stage, Touch.ICE, slot, 5, ObstacleType.Ice);
        init(spritefactory, engine);
    }

    private void init(SpriteFactory spritefactory, Engine engine)
    {
        idleAnimation = new Animator(engine, spritefactory, 0x280008, 6, 0.5F, 0.5F, 150);
        effectAnimation = new Animator(engine, spritefactory, 0x280000, 8, 0.5F, 0.25F, 100);
        previewSprite = spritefactory.createSprite(0x28000e);
        // The preview's scale is set once here; draw only re-centres it.
        previewSprite.setScale(1.25F);
        dragAnimation = null;
        originX = touchX;
        originY = touchY;
        effectFinished = false;
        sprite = this.engine.getSprite(Touch.ICE);
        depth = this.engine.nextDepth();
        solid = true;
        damage = 1;
    }

    @Override
    public final void update()
    {
        if(!active)
        {
            return;
        }
        if(triggered && !effectFinished)
        {
            // one effect frame every 100 ms after triggering
            int frame = (int)((engine.getTime() - triggeredAt) / 100L);
            // Example: 450 ms after triggering gives frame 4; once the index reaches the frame
            // count, the effect ends.
            if(frame >= effectAnimation.getFrameCount())
            {
                effectFinished = true;
                // Returning here skips the base tick for this single call.
                return;
            } else
            {
                effectAnimation.setFrame(frame);
            }
        }
        super.tick();
    }

    @Override
    protected final void draw(GL10 gl10)
    {
        if(!active || removed)
        {
            return;
        }
        if(selected)
        {
            // The preview is centred by offsetting it by half its own width and height.
            previewSprite.setOffset(-previewSprite.getWidth() / 2.0F, -previewSprite.getHeight() / 2.0F);
            previewSprite.draw(gl10);
        }
        if(triggered && !effectFinished)
        {
            effectAnimation.draw(gl10);
        }
        // Drawn last, after the preview and the effect.
        super.draw(gl10);
    }

    @Override
    public final boolean onTouch(float x, float y, MotionEvent motionevent)
    {
        // Ice that has fired, been removed or been disabled ignores touches and returns false.
        if(triggered || removed || disabled)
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
            // A release while selected fires the ice at the release point; the engine is told of
            // the use and the event is logged before saveState is called.
            if(selected)
            {
                triggered = true;
                triggeredAt = engine.getTime();
                previewSprite.setOffset(-effectAnimation.getWidth() / 2.0F, -effectAnimation.getHeight() / 2.0F);
                engine.useItem(Touch.ICE, x, y, false);
                engine.logEvent(GameEvent.UsedIce);
                engine.saveState();
                host.getActivity().playSound(R.raw.ice);
            }
            // Every release clears the selection, so the method returns false here.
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
