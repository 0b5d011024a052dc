/*
 * Moves, hit-tests and draws one pooled projectile in fixed point at 1024 units per pixel, serving
 * both the player's shots and enemy fire. init sets the position, motion and split fields, and
 * picks a sprite row and frame count from kind and, for some kinds, from dir. Player shots go
 * through update, which tests the visible enemies and then moves along dir. Enemy bullets go
 * through move, which rotates the heading by group, counts down a split, spawns children from
 * game.bulletPatterns and tests the player. render advances the animation on each draw.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet extends Actor
{

    /**
     * Only clears motion and the beam counter. A bullet is usable only after init, which
     * spawnChildren calls again on every object it gets from game.takeBullet.
     */
    public Bullet() {
        dx = 0;
        dy = 0;
        frames = 0;
    }

    /**
     * group together with step 8 rotates the heading in move. splitDelay is the number of moves
     * before the bullet splits, 0 for never. patternIndex and eventIndex are 1-based indices into
     * bulletPatterns.
     */
    public final void init(int x, int y, int group, int dir, int speed, int splitDelay, int patternIndex, int eventIndex, int width, int height, int kind, GameScreen game)
    {
        // Pixel coordinates become fixed point at 1024 units per pixel, so x 80 is stored as
        // 81920; all motion and hit tests work in these units.
        posX = x * 1024;
        posY = y * 1024;
        this.dir = dir;
        this.speed = speed;
        this.game = game;
        this.group = group;
        step = 8;
        this.width = width;
        this.height = height;
        this.kind = kind;
        count = splitDelay;
        // ticks restarts so the split countdown runs from this init, and pendingSpawn is cleared
        // so a reused object cannot spawn children left from its previous pattern.
        ticks = 0;
        row = patternIndex;
        col = eventIndex;
        age = 0;
        pendingSpawn = false;
        frame = 0;
        // kind picks the sprite row and how many frames render cycles through; a kind with no case
        // here keeps the sprite fields from the object's previous use.
        switch(kind)
        {
        case 0:
            spriteIndex = 0;
            animFrame = 0;
            animCount = 2;
            break;

        case 1:
            spriteIndex = 0;
            animFrame = 0;
            animCount = 4;
            break;

        case 2:
            spriteIndex = 1;
            animFrame = 0;
            animCount = 3;
            break;

        case 3:
            spriteIndex = 2;
            animFrame = 0;
            animCount = 2;
            break;

        case 4:
            spriteIndex = 3;
            animFrame = 0;
            animCount = 2;
            break;

        case 5:
            spriteIndex = 4;
            animFrame = 0;
            animCount = 2;
            break;

        case 6:
            // Kind 6 picks one of three rows from dir, so dir 3 and dir 29 share row 7 while dir
            // 15 uses row 6; a dir outside 0 to 31 leaves spriteIndex as it was.
            switch(dir)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                spriteIndex = 7;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                spriteIndex = 18;
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                spriteIndex = 6;
                break;
            }
            animFrame = 0;
            animCount = 3;
            break;

        case 7:
            spriteIndex = 8;
            animFrame = 0;
            animCount = 9;
            // frames is the beam length counter that hitsPlayer grows, so it must restart at 0 for
            // each kind 7 bullet; animCount 9 gives a nine-frame cycle.
            frames = 0;
            break;

        case 8:
            // Kind 8 maps dir to one of eight rows in arcs of three or five headings, for example
            // dir 8 to row 13 and dir 24 to row 9; other dir values fall to default and keep the
            // previous row.
            switch(dir)
            {
            default:
                break;

            case 0:
            case 1:
            case 31:
                spriteIndex = 11;
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                spriteIndex = 12;
                break;

            case 7:
            case 8:
            case 9:
                spriteIndex = 13;
                break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                spriteIndex = 14;
                break;

            case 15:
            case 16:
            case 17:
                spriteIndex = 15;
                break;

            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                spriteIndex = 16;
                break;

            case 23:
            case 24:
            case 25:
                spriteIndex = 9;
                break;

            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                spriteIndex = 10;
                break;
            }
            animFrame = 0;
            animCount = 2;
            break;

        case 9:
            spriteIndex = 17;
            animFrame = 0;
            animCount = 4;
            break;

        case 10:
            spriteIndex = 19;
            animFrame = 0;
            animCount = 2;
            break;

        case 11:
            // Kind 11 gives dir d and dir d + 16 the same row, so dir 4 and dir 20 both use row
            // 29.
            switch(dir)
            {
            case 0:
            case 16:
                spriteIndex = 24;
                break;

            case 1:
            case 17:
                spriteIndex = 25;
                break;

            case 2:
            case 3:
            case 18:
            case 19:
                spriteIndex = 26;
                break;

            case 4:
            case 20:
                spriteIndex = 29;
                break;

            case 5:
            case 6:
            case 21:
            case 22:
                spriteIndex = 31;
                break;

            case 7:
            case 23:
                spriteIndex = 30;
                break;

            case 8:
            case 24:
                spriteIndex = 20;
                break;

            case 9:
            case 25:
                spriteIndex = 21;
                break;

            case 10:
            case 11:
            case 26:
            case 27:
                spriteIndex = 22;
                break;

            case 12:
            case 28:
                spriteIndex = 23;
                break;

            case 13:
            case 14:
            case 29:
            case 30:
                spriteIndex = 27;
                break;

            case 15:
            case 31:
                spriteIndex = 28;
                break;
            }
            animFrame = 0;
            animCount = 2;
            break;

        case 12:
            spriteIndex = 2;
            animFrame = 0;
            animCount = 2;
            break;

        case 13:
            spriteIndex = 1;
            animFrame = 0;
            animCount = 2;
            break;

        case 14:
            spriteIndex = 3;
            animFrame = 0;
            animCount = 2;
            break;
        }
        // alive is set for every kind, including a kind with no case above.
        alive = true;
    }

    /**
     * Returns whether this bullet overlaps enemy, with strict comparisons, so touching edges do
     * not count. The enemy box runs from posY - height / 2 to posY, the bullet box from posY to
     * posY + height; an enemy at y 100 with height 20 covers 90 to 100, which a 6-pixel bullet
     * with its top at 95 overlaps.
     */
    private boolean hitsTarget(EnemyWave enemy)
    {
        boolean hit = false;
        if(enemy.kind != 7)
        {
            int bulletRight = posX + width * 1024;
            int bulletLeft = posX;
            int bulletBottom = posY + height * 1024;
            int bulletTop = posY;
            int enemyRight = enemy.posX + enemy.width * 1024;
            int enemyLeft = enemy.posX;
            int enemyBottom = enemy.posY - enemy.height * 1024 / 2;
            int enemyTop = enemy.posY;
            if(bulletRight > enemyLeft && bulletLeft < enemyRight && bulletBottom > enemyBottom && bulletTop < enemyTop)
                hit = true;
        } else
        if(enemy.kind == 7)
            if(posX >= enemy.width * 1024 / 3 && posX <= enemy.width * 1024 * 2 / 3)
            {
                // For kind 7 the thirds are measured by enemy.width from x 0, not from enemy.posX;
                // a width of 176 gives a middle band from about pixel 58.7 to 117.3, where the
                // ordinary box test applies.
                int bulletRight = posX + width * 1024;
                int bulletLeft = posX;
                int bulletBottom = posY + height * 1024;
                int bulletTop = posY;
                int enemyRight = enemy.posX + enemy.width * 1024;
                int enemyLeft = enemy.posX;
                int enemyBottom = enemy.posY - enemy.height * 1024 / 2;
                int enemyTop = enemy.posY;
                if(bulletRight > enemyLeft && bulletLeft < enemyRight && bulletBottom > enemyBottom && bulletTop < enemyTop)
                    hit = true;
            } else
            if(posX < enemy.width * 1024 / 3)
            {
                if(enemy.columnRepeats == 0)
                {
                    // Left third, only when columnRepeats is 0: the reach above posY shrinks with each
                    // 8-pixel column. A bullet at pixel 20 has phase 2 and offset 20, so the line
                    // is (6 - 2) × 20 = 80 pixels above posY.
                    int phaseFrame = posX / 1024 / 8;
                    int offset;
                    if(phaseFrame < 2)
                        offset = 10;
                    else
                    if(phaseFrame >= 2 && phaseFrame < 5)
                        offset = 20;
                    else
                        offset = 30;
                    int bulletRight = posX + width * 1024;
                    int bulletLeft = posX;
                    int bulletTop = posY;
                    int enemyRight = enemy.posX + enemy.width * 1024;
                    int enemyLeft = enemy.posX;
                    int enemyBottom = enemy.posY - (6 - phaseFrame) * offset * 1024;
                    // Only the bullet's top is compared with the line, so a bullet anywhere above
                    // it within the x span counts.
                    if(bulletRight > enemyLeft && bulletLeft < enemyRight && bulletTop < enemyBottom)
                        hit = true;
                }
            } else
            if(posX > enemy.width * 1024 * 2 / 3 && enemy.columnRepeats == 0)
            {
                // The right third mirrors this from the two-thirds mark, with offsets 30, 20 and
                // 10 and a line phase × offset pixels above posY. With any columnRepeats other than 0,
                // the side thirds never hit.
                int phaseFrame = (posX - enemy.width * 1024 * 2 / 3) / 1024 / 8;
                int offset;
                if(phaseFrame < 2)
                    offset = 30;
                else
                if(phaseFrame >= 2 && phaseFrame < 5)
                    offset = 20;
                else
                    offset = 10;
                int bulletRight = posX + width * 1024;
                int bulletLeft = posX;
                int bulletTop = posY;
                int enemyRight = enemy.posX + enemy.width * 1024;
                int enemyLeft = enemy.posX;
                int enemyBottom = enemy.posY - phaseFrame * offset * 1024;
                if(bulletRight > enemyLeft && bulletLeft < enemyRight && bulletTop < enemyBottom)
                    hit = true;
            }
        return hit;
    }

    private boolean hitsPlayer()
    {
        boolean hit = false;
        // Both player edges use offDY, so a bullet hits only while its span from posY - height to
        // posY crosses offDY. Its x span must also overlap offDX + offsetX to offDX + 2 ×
        // offsetX; offDX 10 and offsetX 4 give pixels 14 to 18.
        if(kind != 7)
        {
            int bulletRight = posX + width * 1024;
            int bulletLeft = posX;
            int bulletBottom = posY;
            int bulletTop = posY - height * 1024;
            // The player's bounds are pixel fields scaled by 1024 to match the bullet's fixed
            // point.
            int playerLeft = (game.player.offDX + game.player.offsetX) * 1024;
            int playerRight = (game.player.offDX + game.player.offsetX + game.player.offsetX) * 1024;
            int playerBottom = game.player.offDY * 1024;
            int playerTop = game.player.offDY * 1024;
            if(bulletRight > playerLeft && bulletLeft < playerRight && bulletBottom > playerBottom && bulletTop < playerTop)
                hit = true;
        } else
        if(kind == 7)
        {
            // Kind 7 is a beam that grows 20 pixels downward on each call. It hits once it covers
            // the whole x band and reaches offDY. Because each call lengthens it, it must be called
            // once per move.
            frames++;
            int bulletLeft = posX;
            int bulletRight = posX + width * 1024;
            // After 5 calls frames is 5, so the beam's bottom is 100 pixels below posY.
            int bulletBottom = posY + 20 * frames * 1024;
            int playerLeft = (game.player.offDX + game.player.offsetX) * 1024;
            int playerRight = (game.player.offDX + game.player.offsetX + game.player.offsetX) * 1024;
            int playerTop = game.player.offDY * 1024;
            if(bulletLeft < playerLeft && bulletRight > playerRight && bulletBottom > playerTop)
                hit = true;
        }
        return hit;
    }

    /**
     * pattern holds, by index: 0 the flag that move turns into delayed, 1 the child count, 2 the
     * speed, 5 the split delay, 6 and 7 the pattern and event indices, then one dir and kind pair
     * per child from index 8. A count of 3 reads indices 8 to 13, so the array must hold at least
     * 8 + 2 × count entries.
     */
    private void spawnChildren(boolean delayed, int pattern[])
    {
        int childCount = pattern[1];
        int childSpeed = pattern[2];
        int childSplitDelay = pattern[5];
        int childRow = pattern[6];
        int childCol = pattern[7];
        if(!delayed)
        {
            for(int i = 0; i < childCount; i++)
            {
                Bullet bullet = game.takeBullet();
                // Children start at this bullet's pixel position at 6x6, with group 0 so their
                // heading is not rotated. An empty pool skips the child.
                if(bullet != null)
                {
                    bullet.init(posX / 1024, posY / 1024, 0, pattern[i * 2 + 8], childSpeed, childSplitDelay, childRow, childCol, 6, 6, pattern[i * 2 + 9], game);
                    // Children are appended to activeBullets; GameThread's move loop reads the
                    // list size again on each step, so they are moved in the same pass that
                    // spawned them.
                    game.activeBullets.addElement(bullet);
                }
            }

            pendingSpawn = false;
        }
    }

    /**
     * Advances a player shot: tests the visible enemies at the current position first, then moves
     * along dir without the group rotation that move applies.
     */
    public final void update()
    {
        for(int i = 0; i < game.visibleEnemies.size(); i++)
        {
            EnemyWave enemy = (EnemyWave)game.visibleEnemies.elementAt(i);
            // Only the first enemy hit is handled; the break ends the loop, so one shot damages at
            // most one enemy per call.
            if(hitsTarget(enemy))
            {
                enemy.frozen = true;
                // Damage comes from game.player.count, not from the bullet, so every shot deals
                // the player's current value.
                enemy.health -= game.player.count;

                switch(enemy.kind)
                {
                default:
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // For enemy kinds 1 to 6 the burst sits at the bullet's pixel x and half its
                    // height above posY; kinds 7 and 8 shift it 4 pixels up and left; other kinds
                    // show none.
                    game.startEffect(posX / 1024, posY / 1024 - height / 2, 4);
                    break;

                case 7:
                case 8:
                    game.startEffect(posX / 1024 - 4, posY / 1024 - 4, 4);
                    break;
                }
                alive = false;
                game.combo++;
                // combo is capped at 999 before scoring. From 10 on, each hit adds 50 per full
                // ten, so combo 25 adds 50 × 2 = 100; the score stops at 9999999.
                if(game.combo >= 999)
                    game.combo = 999;
                if(game.combo >= 10)
                {
                    game.score = game.score + 50 * (game.combo / 10);
                    if(game.score >= 9999999L)
                        game.score = 9999999L;
                }
                break;
            }
        }

        // dir % 32 wraps headings of 32 and above, so dir 33 moves like dir 1.
        dx = speed * GameScreen.cosTable[dir % 32];
        dy = speed * GameScreen.sinTable[dir % 32];
        posX += dx;
        posY += dy;
        // The play area is 176 by 204 pixels; a shot that leaves it dies and resets combo, so a
        // miss ends the streak.
        if(posX + width * 1024 < 0 || posX > 176 * 1024 || posY + height * 1024 < 0 || posY > 204 * 1024)
        {
            alive = false;

            game.combo = 0;
        }
    }

    /**
     * Advances an enemy bullet by one step, counts down its split, spawns children and tests the
     * player.
     */
    public final void move()
    {
        if(kind != 7)
        {
            // step is 8 from init, so each group unit turns the heading by 8 table entries: group
            // 1 with dir 4 reads index 12.
            dx = speed * GameScreen.cosTable[(step * group + dir) % 32];
            dy = speed * GameScreen.sinTable[(step * group + dir) % 32];
        } else
        {
            // Kind 7 never moves; speed serves as its remaining life in moves, so speed 30 ends
            // the beam after 30 calls.
            dx = 0;
            dy = 0;
            speed--;
            if(speed <= 0)
                alive = false;
        }
        // With count 10 the split fires on the tenth move: move subtracts 1 from row and col to
        // read the pattern, then the bullet dies and pendingSpawn is raised.
        if(count != 0)
        {
            ticks++;
            if(ticks == count)
            {
                splitPattern = game.bulletPatterns[row - 1][col - 1];
                alive = false;
                pendingSpawn = true;
            }
        }
        // Position advances before spawning, so children start from the bullet's new pixel
        // position.
        posX += dx;
        posY += dy;
        if(pendingSpawn && count != 0 && splitPattern != null)
            if(splitPattern[0] == 0)
                spawnChildren(false, splitPattern);
            else
                spawnChildren(true, splitPattern);
        // hitsPlayer comes first so the beam grows on every move, whatever the player's state. A
        // hit needs health set, no shield, spawnFrames 0 and a life left.
        if(hitsPlayer() && game.player.health != 0 && !game.player.shielded && game.player.spawnFrames == 0 && game.lives > 0)
        {
            // The hit effect is placed relative to the player's size. Clearing health blocks
            // further hits until it is set again.
            game.startEffect(posX / 1024 - game.player.width / 2 + 3, posY / 1024 - game.player.height + 2, 4);
            game.player.health = 0;
            game.player.animFrame = 0;
            alive = false;
        }
        // An enemy bullet that leaves the area just dies; unlike update, this leaves combo alone.
        if(posX + width * 1024 < 0 || posX > 176 * 1024 || posY + height * 1024 < 0 || posY > 204 * 1024)
            alive = false;
    }

    /**
     * Each draw advances the animation, so its speed follows how often render is called.
     */
    public final void render(Graphics g)
    {
        g.setClip(posX / 1024, posY / 1024, width, height);
        // Kinds 0, 12, 13 and 14 draw rows 0 to 3 of effectSprite with two frames; every other
        // kind uses its spriteIndex row of bulletSprite and the animCount set by init.
        if(kind == 0)
        {
            animFrame = ++animFrame % 2;
            game.effectSprite.draw(0, animFrame, posX / 1024, posY / 1024, g);
        } else
        if(kind == 12)
        {
            animFrame = ++animFrame % 2;
            game.effectSprite.draw(1, animFrame, posX / 1024, posY / 1024, g);

        } else if(kind == 13) {
            animFrame = ++animFrame % 2;
            game.effectSprite.draw(2, animFrame, posX / 1024, posY / 1024, g);

        } else if(kind == 14) {
            animFrame = ++animFrame % 2;
            game.effectSprite.draw(3, animFrame, posX / 1024, posY / 1024, g);

        } else {
        animFrame = ++animFrame % animCount;

        game.bulletSprite.draw(spriteIndex, animFrame, posX / 1024, posY / 1024, g);
        }
        // Kind 7 also draws row 5 of bulletSprite 50 pixels above posY, alternating frames 0 and 1
        // on its own counter.
        if(kind == 7)
        {
            frame = ++frame % 2;
            game.bulletSprite.draw(5, frame, posX / 1024, posY / 1024 - 50, g);

        }
    }

    /**
     * dx and dy hold the last per-move displacement in fixed point: speed times a table entry.
     */
    public int dx;
    public int dy;
    /**
     * group multiplies step to rotate the heading in move; update ignores it.
     */
    public int group;
    /**
     * dir is taken modulo 32 as an index into GameScreen's cos and sin tables.
     */
    public int dir;
    public int step;
    /**
     * ticks counts moves since init and is compared with count to trigger the split.
     */
    public int ticks;
    /**
     * row and col keep init's pattern and event indices until move reads the pattern.
     */
    public int row;
    public int col;
    /**
     * splitPattern holds the pattern read when the split fires; spawnChildren reads its child data
     * from it.
     */
    public int splitPattern[];
    /**
     * frames is the kind 7 beam's growth counter, raised by hitsPlayer; frame is the frame of the
     * beam's upper strip in render.
     */
    public int frames;
    public int frame;
}
