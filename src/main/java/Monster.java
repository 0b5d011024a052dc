import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor
{
    //是否发射弹丸
    public boolean autoFire;

    //绘制偏移量
    public int offDX;
    public int offDY;
    public int offsetX;
    public int offsetY;

    //冷却计数达到此值后重新进入发射状态
    public int fireInterval;
    // The speed each shot is given.
    public int shotSpeed;
    //弹丸的发射方式
    public int weaponLevel;

    //bombCharge 每帧递增，到达 bombChargeMax - 1 时置 bombReady
    public int bombChargeMax;
    public int bombCharge;
    //shieldEnergy 在 shielded 时递减，否则回升到 shieldEnergyMax
    public int shieldEnergyMax;
    public int shieldEnergy;

    public boolean bombing = false;

    public boolean shielded;
    //shielded 时效果动画的帧
    public int shieldFrame;
    public boolean bombReady;
    //出生动画剩余的帧数
    public int spawnFrames;

    /**
     * Resets every field so a pooled instance starts clean; bombCharge and shieldEnergy are copied
     * from their maxima, so those maxima must be set first.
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
        autoFire = false;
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
        shotSpeed = 12;
        weaponLevel = 0;
        bombChargeMax = 255;
        shieldEnergyMax = 100;
        bombCharge = bombChargeMax;
        shieldEnergy = shieldEnergyMax;
        spawnFrames = 30;
        shieldFrame = 0;
        shielded = false;
        bombReady = false;
        alive = true;
        health = 20;
    }

    /**
     * Does nothing while firing is true but autoFire is false, so no cooldown starts until a shot
     * is actually spawned.
     */
    private void spawnEffects() {
        if (firing) {
            if (autoFire) {
                Bullet bullet;
                switch (weaponLevel) {
                    case 0:
                        //同一帧出生两个弹丸
                        for (int i = 0; i < 2; ++i) {
                            if ((bullet = game.takeShot()) != null) {
                                // For i = 0 the shot sits 2 left of center at posY - height; for i =
                                // 1 it sits 2 right of center and 12 higher.
                                bullet.init(posX + width / 2 - 2 + 4 * i, posY - height - 12 * i, 0, 24, shotSpeed, 0, 99,
                                        0, 7, 24, 0, game);
                                game.activeShots.addElement(bullet);
                                count = 1;
                            }
                        }
                        break;
                    case 1:
                        //左右各一个弹丸
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX - 3 + width / 2, posY - height, 0, 24, shotSpeed, 0, 99,
                                    0, 7, 24, 0, game);
                            game.activeShots.addElement(bullet);
                        }
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX + 3 + width / 2, posY - height, 0, 24, shotSpeed, 0, 99,
                                    0, 7, 24, 0, game);
                            game.activeShots.addElement(bullet);
                        }
                        count = 2;
                        break;
                    case 2:
                        //中心一个弹丸
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX + width / 2, posY - height, 0, 24, shotSpeed, 0, 99,
                                    0, 22, 13, 12, game);
                            game.activeShots.addElement(bullet);
                        }
                        count = 3;
                        break;
                    case 3:
                        //中心一个，左右各一个
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX + width / 2, posY - height, 0, 24, shotSpeed, 0, 99,
                                    0, 22, 13, 12, game);
                            game.activeShots.addElement(bullet);
                        }
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX + width / 2 - 12, posY - height, 0, 23, shotSpeed, 0, 99,
                                    0, 10, 13, 0, game);
                            game.activeShots.addElement(bullet);
                        }
                        if ((bullet = game.takeShot()) != null) {
                            bullet.init(posX + width / 2 + 12, posY - height, 0, 25, shotSpeed, 0, 99,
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
            // spawnFrames starts at 30, so posY rises one pixel per update for 19 updates (29 down
            // to 11), then holds still for the last 10.
            if (spawnFrames > 0) { //出生动画还没播完
                --spawnFrames;
                if (spawnFrames > 10) {
                    --posY;
                }
                if (spawnFrames <= 0) {
                    spawnFrames = 0;
                    animFrame = 0;
                }
            }

            // With width 20 and offsetX 5 this gives posX + 7, because the division truncates.
            this.offDX = posX + (width - offsetX) / 2;
            this.offDY = posY - (height - offsetY) / 2;

            // ready sets bombCharge to bombChargeMax, so the first update already clamps it to
            // bombChargeMax - 1 and sets bombReady.
            ++bombCharge;
            if (bombCharge >= bombChargeMax - 1) {
                bombCharge = bombChargeMax - 1;
                bombReady = true;
            }
            spawnEffects();

            if (shielded) {
                // From shieldEnergyMax 100 this takes 50 updates to reach 0, and then shielded clears
                // itself.
                shieldEnergy -= 2;
                if (shieldEnergy <= 0) {
                    shieldEnergy = 0;
                    shielded = false;
                    return;
                }
            } else if (shieldEnergy < shieldEnergyMax) {
                ++shieldEnergy;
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
            if (shielded) {
                // Cycles 0 to 3, advancing once per render.
                shieldFrame = ++shieldFrame % 4;
                game.effectSprite.draw(5, shieldFrame, posX + width / 2, posY - 5, g);
            }
            if (spawnFrames <= 0) {
                game.zhujiSprite.draw(spriteIndex, animFrame, posX + width / 2, posY, g);
                return;
            }
            //出生动画期间隔帧闪烁
            if (spawnFrames % 2 == 0) {
                animFrame = ++animFrame % 4;
                game.zhujiSprite.draw(spriteIndex, animFrame, posX + width / 2, posY, g);
                return;
            }
        } else {
            game.zhujiSprite.draw(8, animFrame, posX + width / 2, posY, g);
        }
    }
}
