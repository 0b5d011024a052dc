/*
 * Moves, bounces and draws a pickup that travels at speed 4 along an angle, in fixed point at 1024
 * units per pixel, and gives its reward when it reaches the player. Kind 0 reflects off the screen
 * edges and raises the weapon level; kind 1 turns to angle 8 after five updates and adds 50 to the
 * score.
 */
import javax.microedition.lcdui.Graphics;

public final class Drone extends Actor
{

    public final void init(int x, int y, int dir, int type, GameScreen game)
    {
        posX = x * 1024;
        posY = y * 1024;
        kind = type;
        this.game = game;

        // Kinds other than 0 and 1 keep the size, sprite and bounces from the object's earlier
        // use.
        switch(kind) { 
        case 0:
            width = 16;
            height = 16;
            spriteIndex = 4;
            animFrame = 0;
            bounces = 0;
            break;

        case 1:
            width = 7;
            height = 7;
            spriteIndex = 6;
            animFrame = 0;
            bounces = 0;
            break;
        }
        alive = true;
        angle = dir;
        speed = 4;
    }

    public final void update()
    {
        // angle indexes the tables with no modulo, so it has to stay within the tables' range; the
        // reflections below keep it there with abs of % 32.
        int velocityX = speed * GameScreen.cosTable[angle];
        int velocityY = speed * GameScreen.sinTable[angle];
        posX += velocityX;
        posY += velocityY;
        if(kind == 0)
        {
            // Kind 0 reflects while bounces is at most 10, so it turns 11 times and then flies
            // straight; only one edge is handled per call. At the left edge angle 20 becomes (46 -
            // 20) % 32 = 26; at the right edge angle 20 becomes |-4| = 4.
            if(bounces <= 10)
                if(posX / 1024 <= 0)
                {
                    angle = Math.abs((46 - angle) % 32);
                    bounces++;
                } else
                if(posX / 1024 >= 176)
                {
                    angle = Math.abs((16 - angle) % 32);
                    bounces++;
                } else
                if(posY / 1024 >= 204)
                {
                    angle = Math.abs((32 - angle) % 32);
                    bounces++;
                } else
                if(posY / 1024 <= 0)
                {
                    angle = Math.abs((32 - angle) % 32);
                    bounces++;
                }
        } else
        if(kind == 1)
        {
            bounces++;
            if(bounces >= 5)
                angle = 8;
        }
        // The drone's pixel position is tested against player.posX and player.posY unscaled,
        // within a box of one player width or height each way.
        if(posX / 1024 - 4 <= game.player.posX + game.player.width && posX / 1024 - 4 >= game.player.posX - game.player.width && posY / 1024 + 8 >= game.player.posY - game.player.height && posY / 1024 + height <= game.player.posY + game.player.height)
        {
            alive = false;
            if(kind == 0)
            {
                // weaponLevel stops at 3. Once it has reached 3, each kind 0 pickup adds 100 to the
                // score; earlier pickups add nothing.
                game.player.weaponLevel++;
                if(game.player.weaponLevel >= 3)
                {
                    game.player.weaponLevel = 3;
                    game.score += 100L;
                }
            } else
            {
                game.score += 50L;
            }
        }
        // Only kind 1 dies off screen; kind 0 ends only when it is picked up.
        if(kind == 1 && (posX + width * 1024 < 0 || posX > 176 * 1024 || posY + height * 1024 < 0 || posY > 204 * 1024))
            alive = false;
    }

    public final void render(Graphics g)
    {
        if(kind == 0)
        {
            animFrame = ++animFrame % 3;
            game.effectSprite.draw(spriteIndex, animFrame, posX / 1024, posY / 1024, g);
        } else
        if(kind == 1)
        {
            animFrame = ++animFrame % 3;
            game.effectSprite.draw(spriteIndex, animFrame, posX / 1024, posY / 1024, g);
        }
    }

    int angle;
    int bounces;
}
