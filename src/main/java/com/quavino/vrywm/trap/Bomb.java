/*
 * Implements a one-shot trap that the player drags and then releases to use at the release point.
 * While the bomb is selected, onTouch follows the pointer. On release it marks the bomb triggered,
 * stamps triggeredAt, passes the use to the engine, logs the event, saves state and plays a sound.
 * update then works out the effect frame from elapsed time until the frames run out. draw layers
 * the selection preview, the running effect and the base sprite, and isUsed reports the triggered
 * flag.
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

public final class Bomb extends TrapBase
{
    /**
     * Played once after triggering; update sets its frame from elapsed time instead of stepping it
     * on each call.
     */
    private Animator effectAnimation;
    /**
     * Set once elapsed time passes the last effect frame; after that neither update nor draw
     * touches the effect.
     */
    private boolean effectFinished;
    private Sprite previewSprite;
    /**
     * Engine time of the release that fired the bomb; update measures the effect's progress from
     * it.
     */
    private long triggeredAt;

    public Bomb(SpriteFactory spritefactory, Stage stage, Engine engine)
    {
        super(spritefactory, engine, stage, Touch.Bomb, 1, ObstacleType.Bomb);
        init(spritefactory, engine);
    }

    public Bomb(SpriteFactory spritefactory, Stage stage, Engine engine, float x, float y, boolean dropped, int slot)
    {
        super(spritefactory, engine, stage, Touch.Bomb, x, y, 1, dropped, slot, ObstacleType.Bomb);
        init(spritefactory, engine);
        // Only the positioned constructor stamps the creation time, and it does so after init has
        // run.
        createdAt = engine.getTime();
    }
    
    public Bomb(SpriteFactory spritefactory, Stage stage, Engine engine, int slot)
    {
        super(spritefactory, engine, stage, Touch.Bomb, slot, 1, ObstacleType.Bomb);
        init(spritefactory, engine);
    }

    private void init(SpriteFactory spritefactory, Engine engine)
    {
        idleAnimation = new Animator(engine, spritefactory, 0x260001, 6, 0.5F, 0.5F, 150);
        effectAnimation = new Animator(engine, spritefactory, 0x20004, 6, 0.5F, 0.5F, 100);
        previewSprite = spritefactory.createSprite(0x260000);
        previewSprite.setScale(1.0F);
        dragAnimation = null;
        // The touch position left by the base constructor becomes the origin.
        originX = touchX;
        originY = touchY;
        effectFinished = false;
        sprite = this.engine.getSprite(Touch.Bomb);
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
            // Example: 350 ms after triggering gives frame 3; once the index reaches the frame
            // count, the effect counts as finished.
            if(frame >= effectAnimation.getFrameCount())
            {
                effectFinished = true;
                // Returning here skips the base tick for this one call only.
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
            // While dragged, the preview is offset by half its own size so that it is centred.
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
        // A bomb that has fired, been removed or been disabled ignores touches and reports itself
        // unselected.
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
            // A release while selected fires the bomb at the release point; the use is passed to
            // the engine and logged before saveState is called.
            if(selected)
            {
                triggered = true;
                triggeredAt = engine.getTime();
                previewSprite.setOffset(-effectAnimation.getWidth() / 2.0F, -effectAnimation.getHeight() / 2.0F);
                engine.useItem(Touch.Bomb, x, y, false);
                engine.logEvent(GameEvent.UsedBomb);
                engine.saveState();
                host.getActivity().playSound(R.raw.bomb);
            }
            // Every release clears the selection, so this case always returns false.
            selected = false;
            break;
        }
        // After a press or move, this reports whether the trap is still selected.
        return selected;
    }

    @Override
    public final boolean isUsed()
    {
        return triggered;
    }
}
