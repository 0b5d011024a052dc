import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor
{
    //是否发射弹丸
    public boolean alternate;

    //绘制偏移量
    public int offDX;
    public int offDY;
    public int offsetX;
    public int offsetY;

    //冷却计数达到此值后重新进入发射状态
    public int fireInterval;
    //传给弹丸的延迟参数
    public int chatDelay;
    //弹丸的发射方式
    public int phase;

    //lastHp 每帧递增，到达 lastHpMax - 1 时置 fin
    public int lastHpMax;
    public int lastHp;
    //hp 在 dying 时递减，否则回升到 maxhp
    public int maxhp;
    public int hp;

    public boolean boosted = false;

    public boolean dying;
    //dying 时效果动画的帧
    public int deathRunNumber;
    public boolean fin;
    //出生动画剩余的帧数
    public int fallenNumber;

    /**
     * Resets every field so a pooled instance starts clean; lastHp and hp are copied from their
     * maxima, so those maxima must be set first.
     */
    public final void ready(int x, int y, int w, int h, int v, GameScreen g)
    {
        this.posX = x;
        this.posY = y;
        this.width = w;
        this.height = h;
        this.kind = v;
        this.game = g;

        speed = 4;
        alternate = false;
        offDX = 0;
        offDY = 0;
        offsetX = 5;
        offsetY = 5;
        spriteIndex = 0;
        animFrame = 0;
        firing = true;
        delay = 0;
        count = 1;
        fireInterval = 1;
        chatDelay = 12;
        phase = 0;
        lastHpMax = 255;
        maxhp = 100;
        lastHp = lastHpMax;
        hp = maxhp;
        fallenNumber = 30;
        deathRunNumber = 0;
        dying = false;
        fin = false;
        alive = true;
        health = 20;
    }

    /**
     * Does nothing while firing is true but alternate is false, so no cooldown starts until a shot
     * is actually spawned.
     */
    private void spawnEffects() {
        if (firing) {
            if (alternate) {
                Bullet bullet;
                switch (phase) {
                    case 0:
                        //同一帧出生两个弹丸
                        for (int i = 0; i < 2; ++i) {
                            if ((bullet = game.takeShot()) != null) {
                                // For i = 0 the shot sits 2 left of center at posY - height; for i =
                                // 1 it sits 2 right of center and 12 higher.
                                bullet.init(posX + width / 2 - 2 + 4 * i, posY - height - 12 * i, 0, 24, chatDelay, 0, 99,
                                        0, 7, 24, 0, game);
                                game.activeShots.addElement(bullet);
                                count = 1;
                            }
                        }
                        break;
                    case 1:
                        //左右各一个弹丸
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX - 3 + width / 2, posY - height, 0, 24, chatDelay, 0, 99,
                                    0, 7, 24, 0, game);
                            game.activeShots.addElement(bullet);
                        }
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX + 3 + width / 2, posY - height, 0, 24, chatDelay, 0, 99,
                                    0, 7, 24, 0, game);
                            game.activeShots.addElement(bullet);
                        }
                        count = 2;
                        break;
                    case 2:
                        //中心一个弹丸
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX + width / 2, posY - height, 0, 24, chatDelay, 0, 99,
                                    0, 22, 13, 12, game);
                            game.activeShots.addElement(bullet);
                        }
                        count = 3;
                        break;
                    case 3:
                        //中心一个，左右各一个
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX + width / 2, posY - height, 0, 24, chatDelay, 0, 99,
                                    0, 22, 13, 12, game);
                            game.activeShots.addElement(bullet);
                        }
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX + width / 2 - 12, posY - height, 0, 23, chatDelay, 0, 99,
                                    0, 10, 13, 0, game);
                            game.activeShots.addElement(bullet);
                        }
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX + width / 2 + 12, posY - height, 0, 25, chatDelay, 0, 99,
                                    0, 10, 14, 0, game);
                            game.activeShots.addElement(bullet);
                        }
                        count = 4;
                        break;
                    default:
                        break;
                }
                delay = 0;
                firing = false; //发射后开始冷却
                return;
            }
        } else {
            // With fireInterval 1, the next update re-arms and the one after fires, so a shot goes
            // out every other update.
            ++delay;
            if (delay >= fireInterval) {
                delay = 0;
                firing = true; //冷却结束，重新发射
            }
        }
    }

    public final void update() {
        if (health > 0) { //存活
            // fallenNumber starts at 30, so posY rises one pixel per update for 19 updates (29 down
            // to 11), then holds still for the last 10.
            if (fallenNumber > 0) { //出生动画还没播完
                --fallenNumber;
                if (fallenNumber > 10) {
                    --posY;
                }
                if (fallenNumber <= 0) {
                    fallenNumber = 0;
                    animFrame = 0;
                }
            }

            // With width 20 and offsetX 5 this gives posX + 7, because the division truncates.
            this.offDX = posX + (width - offsetX) / 2;
            this.offDY = posY - (height - offsetY) / 2;

            // ready sets lastHp to lastHpMax, so the first update already clamps it to lastHpMax -
            // 1 and sets fin.
            ++lastHp;
            if (lastHp >= lastHpMax - 1) {
                lastHp = lastHpMax - 1;
                fin = true;
            }
            spawnEffects();

            if (dying) {
                // From maxhp 100 this takes 50 updates to reach 0, and then dying clears itself.
                hp -= 2;
                if (hp <= 0) {
                    hp = 0;
                    dying = false;
                    return;
                }
            } else if (hp < maxhp) {
                ++hp;
                return;
            }
        } else {
            ++animFrame;
            // lives is decremented here and clamped so it never goes below 0.
            if (animFrame >= 5) { //死亡动画播完
                alive = false;
                game.lives--;
                if (game.lives <= 0) {
                    game.lives = 0;
                }
            }
        }
    }

    public final void render(Graphics g) {
        if (health > 0) {
            if (dying) {
                // Cycles 0 to 3, advancing once per render.
                deathRunNumber = ++deathRunNumber % 4;
                game.effectSprite.draw(5, deathRunNumber, posX + width / 2, posY - 5, g);
            }
            if (fallenNumber <= 0) {
                game.zhujiSprite.draw(spriteIndex, animFrame, posX + width / 2, posY, g);
                return;
            }
            //出生动画期间隔帧闪烁
            if (fallenNumber % 2 == 0) {
                animFrame = ++animFrame % 4;
                game.zhujiSprite.draw(spriteIndex, animFrame, posX + width / 2, posY, g);
                return;
            }
        } else {
            game.zhujiSprite.draw(8, animFrame, posX + width / 2, posY, g);
        }
    }
}
