/*
 * Draws a falling rectangle in one of four colors that moves down 2 pixels per update and wraps to
 * the top of the 176 by 204 area.
 */
import javax.microedition.lcdui.Graphics;

public final class Streak extends Actor
{

    public final void init(int posX, int posY, int showAt, int width, int height, int kind, GameScreen game)
    {
        this.posX = posX;
        this.posY = posY;
        this.showAt = showAt;
        this.width = width;
        this.height = height;
        this.kind = kind;
        this.game = game;
        alive = true;
    }

    public final void update()
    {
        posY += 2;
        if(posY >= 203)
        {
            Math.abs(game.random.nextInt() % 10);
            // On each wrap, x is 20 plus 6 times a value from 0 to 24, so 20 to 164, and showAt
            // records the current scrollOffset.
            posX = 20 + 6 * Math.abs(game.random.nextInt() % 25);
            posY = 0;
            showAt = game.scrollOffset;
        }
    }

    public final void render(Graphics g)
    {
        g.setClip(0, 0, 176, 204);
        if(kind == 0)
            g.setColor(0x084252);
        else
        if(kind == 1)
            g.setColor(0x185263);
        else
        if(kind == 2)
            g.setColor(0xADD6EF);
        else
        if(kind == 3)
            g.setColor(0x4A7B94);
        g.fillRect(posX, posY, width, height);
    }

    int showAt;
}
