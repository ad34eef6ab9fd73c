/*
 * Moves a pooled projectile in a straight line, draws its sprite and damages the player on
 * contact. init sets type, damage, speed, position and direction and picks an animation. update
 * steps it by direction times speed and returns it with transferShot(1, 0) when it leaves the
 * 480x800 area or overlaps the player. checkHit applies the same damage and return through a swept
 * collision test.
 */
package com.ly27.a11.boss;

import com.ly27.game.sprite.SpriteAnimator;
import com.ly27.game.sprite.SpriteSheet;
import com.ly27.a11.drawing.Collision;
import com.ly27.a11.drawing.GraphicsContext;
import com.ly27.a11.sprite.Actor;

/** 子弹实体类 */
public final class Bullet extends Actor
{
    /**
     * Slots 0, 1, 4 and 5 hold type, damage and the x and y direction; clearData zeroes all six.
     */
    private int[] data = new int[6];
     public final void clearData() { for(int i = 0; i < data.length; i++) data[i] = 0; }
    private float velX; private float velY;
    private SpriteAnimator sprite = new SpriteAnimator();
    // 初始化子弹属性：类型、伤害、速度、位置、方向
    public final void init(int type, int damage, float velX, float velY, int x, int y, int dirX, int dirY, SpriteSheet spriteSheet)
    {
        this.data[0] = type;
        this.data[1] = damage;
        this.velX = velX;
        this.velY = velY;
        this.x = x;
        this.y = y;
        this.data[4] = dirX;
        this.data[5] = dirY;
        
        this.sprite.setSheet(spriteSheet);
        // Types 4 and 7 pick a sequence from the x direction, mapping -1, 0 and 1 to 0, 1 and 2.
        // Type 6 plays sequence 0, and any other type leaves the sprite's sequence as it was.
        switch (type) {
            case 4:
            	byte b = 0;
                switch (data[4])
                {
                    case -1: b = 0; break;
                    case  0: b = 1; break;
                    case  1: b = 2; break;
                }
                this.sprite.playLoop(b, -1); break;
            case 7:
            	b = 0;
                switch (data[4])
                {
                    case -1: b = 0; break;
                    case  0: b = 1; break;
                    case  1: b = 2; break;
                }
                this.sprite.playLoop(b, -1); break;
            
            case 6:
                this.sprite.playLoop(0, -1);
        }
    }

    public final void draw(GraphicsContext gc)
    {
        sprite.draw(gc, (int) x, (int) y);
    }

    public final int[] checkHit(int oldX, int oldY, int w, int h, int newX, int newY)
    {
        int[] bulletRect = sprite.findPart(0, (int) x, (int) y);
        // Speed is truncated to int before applying direction, so 10.0 moving left gives -10.
        int intVelX = (int) velX * data[4];
        int intVelY = (int) velY * data[5];

        int[] hitResult = Collision.sweptCollision(oldX, oldY, w, h, newX, newY, bulletRect[0], bulletRect[1], bulletRect[2], bulletRect[3], intVelX, intVelY);

        if (hitResult != null)
        {
            GameEngine.getPlayer().changeHealth(-data[1]);
            GameEngine.transferShot(1, 0, this);
        }

        return hitResult;
    }

    public final void recycle()
    {
        // After this, data and sprite are null, so init, update or draw would fail on this bullet.
        data = null;
        sprite.dispose();
        sprite = null;
    }

    private float x;
    private float y;

    public final void update()
    {
        sprite.advance();
        // With velX 10 and dirX -1, x drops by 10 on each update.
        x += data[4] * velX;
        y += data[5] * velY;

        if (!Collision.isPointInRect((int)x, (int)y, 0, 0, 480, 800))
        {
            GameEngine.transferShot(1, 0, this);
        }
        else if (Collision.rectsOverlap(sprite.findPart(0, (int) x, (int) y), GameEngine.getPlayer().getSpriteBounds()))
        {
            GameEngine.getPlayer().changeHealth(-data[1]);
            GameEngine.transferShot(1, 0, this);
        }
    }
}
