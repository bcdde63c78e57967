/*
 * Base class for traps that sit in slots along the bottom of the field. The stage calls update and
 * then render each frame and passes every touch to onTouch. Subclasses supply onTouch, isUsed, the
 * animations and the sprite. A dropped trap glides from its drop point to originX, originY over
 * 500 ms, and a blocked trap glides from retryX, retryY back to the origin over 300 ms, both timed
 * by the engine clock. draw shows nothing when the trap is triggered, the drag animation while it
 * is selected, the idle animation while it is placed or selected, and otherwise the plain sprite.
 */
package com.quavino.vrywm.entity;

import android.view.MotionEvent;

import com.quavino.vrywm.engine.Engine;
import com.quavino.vrywm.graphics.render.sprite.Sprite;
import com.quavino.vrywm.graphics.texture.SpriteFactory;
import com.quavino.vrywm.scene.Animator;
import com.quavino.vrywm.scene.Grid;
import com.quavino.vrywm.scene.Stage;
import com.quavino.vrywm.type.ObstacleType;
import com.quavino.vrywm.type.Touch;

import javax.microedition.khronos.opengles.GL10;

/**
 * A trap in its slot along the bottom of the field. Slot i sits at (50 * i + 25, 460).
 */
public abstract class TrapBase
{
    public Animator idleAnimation;
    public Animator dragAnimation;
    public Sprite sprite;
    public float touchX;
    public float touchY;
    public float originX;
    public float originY;
    public float retryX;
    public float retryY;
    public float depth;
    public int damage;
    public int cellIndex;
    public final int id;
    public final int slot;
    public long createdAt;
    public long placedAt;
    public long blockedAt;
    public boolean active;
    public boolean selected;
    public boolean triggered;
    public boolean placed;
    public boolean blocked;
    public boolean removed;
    public boolean disabled;
    public boolean solid;
    protected final Engine engine;
    protected final Stage host;
    protected final Grid grid;
    private boolean dropped;
    private float dropX;
    private float dropY;

    public TrapBase(SpriteFactory spritefactory, Engine engine, Stage stage, Touch touch, int id, ObstacleType type)
    {
        // Puts the trap in slot 0 with no drop.
        this(spritefactory, engine, stage, touch, 0, id, type);
    }

    public TrapBase(SpriteFactory spritefactory, Engine engine, Stage stage, Touch touch, float x, float y, int id, boolean dropped, int slot, ObstacleType type)
    {
        this(spritefactory, engine, stage, touch, slot, id, type);
        // A drop glides from x, y to its slot
        this.dropped = dropped;
        dropX = x;
        dropY = y;
        // Starts the clock for the 500 ms drop glide.
        createdAt = engine.getTime();
    }

    public TrapBase(SpriteFactory spritefactory, Engine engine, Stage stage, Touch touch, int slot, int id, ObstacleType type)
    {
        this.engine = engine;
        host = stage;
        grid = stage.getGrid();
        this.id = id;
        this.slot = slot;
        // For example, slot 2 gives touchX 125.
        touchX = 50 * slot + 25;
        touchY = 460F;
        active = true;
    }

    public void update()
    {
        tick();
    }

    /**
     * Subclasses must set idleAnimation before the first update.
     */
    protected void tick()
    {
        idleAnimation.animate();
        if(dropped)
        {
            // The flag clears itself once the glide reaches its end.
            dropped = glide(dropX, dropY, createdAt, 500F);
        }
        if(blocked)
        {
            blocked = glide(retryX, retryY, blockedAt, 300F);
        }
    }

    // Moves from x, y towards the origin over millis from since; true until it arrives.
    private boolean glide(float x, float y, long since, float millis)
    {
        // Fraction of the time elapsed, capped at 1. With since 200 ms ago and millis 500, t is
        // 0.4 and the trap sits 40% of the way from x, y to the origin.
        float t = Math.min(1.0F, (engine.getTime() - since) / millis);
        touchX = x + (originX - x) * t;
        touchY = y + (originY - y) * t;
        return t < 1.0F;
    }

    public void render(GL10 gl10)
    {
        gl10.glPushMatrix();
        // Depth is negated, as Sprite does with its own depth, so a larger depth is farther away.
        gl10.glTranslatef(touchX, touchY, -depth);
        draw(gl10);
        gl10.glPopMatrix();
    }

    protected void draw(GL10 gl10)
    {
        // A triggered trap draws nothing but still updates.
        if(triggered)
        {
            return;
        }
        if(selected && dragAnimation != null)
        {
            dragAnimation.draw(gl10);
        } else
        if(placed || selected)
        {
            idleAnimation.draw(gl10);
        } else
        {
            sprite.draw(gl10);
        }
    }

    public abstract boolean onTouch(float x, float y, MotionEvent motionevent);

    public abstract boolean isUsed();
}
