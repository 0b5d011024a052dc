/*
 * Plays one short visual effect at a pixel position, not in fixed point: a four-step explosion
 * image for kind 1, sprite animations for kinds 2 and 3, and a two-step hit image for kind 4.
 * update counts lifetime while render advances animFrame, so kinds 2 to 4 end only after render
 * has run often enough.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect extends Actor {
    public Image image;

    /**
     * Sets size and image for kinds 1 to 4; any other kind keeps the size and image the object
     * already had. Kind 3 raises the player's bombing flag, which only update clears, when that
     * effect ends.
     */
    public final void init(int x, int y, int type, GameScreen game) {
        posX = x;
        posY = y;
        kind = type;
        this.game = game;
        switch(kind) {
        case 1:
            width = 22;
            height = 22;
            image = this.game.boomImages[0];
            break;

        case 2:
            width = 45;
            height = 45;
            break;

        case 3:
            width = 38;
            height = 38;
            this.game.player.bombing = true;
            break;

        case 4:
            width = 16;
            height = 16;
            image = this.game.hitImage;
            break;
        }
        alive = true;
        spriteIndex = animFrame = 0;
    }

    public final void update() {
        // Only kind 1 uses spriteIndex, so it ends after 4 updates whatever the draw rate.
        spriteIndex++;
        switch(kind) {
        case 1:
            if(spriteIndex >= 4)
                alive = false;
            break;

        case 2:
            if(animFrame == 6)
                alive = false;
            break;

        case 3:
            if(animFrame == 14) {
                alive = false;
                game.player.bombing = false;
            }
            break;

        case 4:
            if(animFrame > 1)
                alive = false;
            break;
        }
    }

    public final void render(Graphics g) {
        switch(kind) {
        case 1:
            // The image is drawn shifted left by 0, 15, 36 or 58 pixels under a clip at posX, so
            // each step shows a different part of it.
            switch(spriteIndex) {
            case 0:
                g.setClip(posX, posY, 14, 14);
                g.drawImage(image, posX, posY, 0);
                break;

            case 1:
                g.setClip(posX, posY, 20, 20);
                g.drawImage(image, posX - 15, posY, 0);
                break;

            case 2:
                g.setClip(posX, posY, 22, 22);
                g.drawImage(image, posX - 36, posY, 0);
                break;

            case 3:
                g.setClip(posX, posY, 20, 20);
                g.drawImage(image, posX - 58, posY, 0);
                break;
            }
            break;

        case 2:
            animFrame = ++animFrame % 7;
            // Kind 2 is drawn at posX + width / 2, so with width 45 it sits 22 pixels right of
            // posX.
            game.bombSprite.draw(0, animFrame, posX + width / 2, posY, g);
            break;

        case 3:
            animFrame = ++animFrame % 15;
            game.liuSprite.draw(0, animFrame, posX, posY, g);
            break;

        case 4:
            if(animFrame == 0) {
                g.setClip(posX, posY, 16, 16);
                g.drawImage(image, posX, posY, 0);
            } else
            if(animFrame == 1) {
                g.setClip(posX, posY, 10, 10);
                g.drawImage(image, posX - 17, posY - 6, 0);
            }
            // Only animFrame 0 and 1 draw; the increment to 2 lets update end the effect.
            animFrame++;
            break;
        }
    }
}
