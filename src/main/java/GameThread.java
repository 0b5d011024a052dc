/**
 * Runs the game loop on its own thread: each pass calls logic.update, advances the current stage,
 * calls logic.refresh, then sleeps so that a pass takes at least 100 ms, about ten per second.
 * Stage 0 steps subStage on a timer and hands over to stage 1, stage 1 cycles logic.frame through
 * 0 to 4, and stage 2 with subStage 0 runs play. During play the enemy, bullet, shot, effect and
 * drone lists are all updated first and swept afterwards, so objects killed in a pass stay in
 * their lists until the end of that pass and are then handed to addEnemy or the release methods.
 */
public final class GameThread extends Thread
{

    public GameThread(AirStrike3 midlet)
    {
        app = midlet;
        game = midlet.game;
        logic = midlet.logic;
    }

    public final void run()
    {
        do
        {
            // Clearing isInit is the only way this loop ends.
            if(!game.isInit)
                break;
            if(!game.won)
            {
                try
                {
                    game.frameStartTime = System.currentTimeMillis();
                    logic.update();
                    switch(game.stage)
                    {
                    case 0:
                        {
                            // At 100 ms per pass, subStage 1 shows from frame 20, subStage 2 from
                            // frame 40 and stays through frame 79, and frame 80, about 8 seconds
                            // in, moves to stage 1.
                            logic.frame++;
                            if(logic.frame >= 20 && logic.frame < 40)
                                game.subStage = 1;
                            if(logic.frame >= 40 && logic.frame < 60)
                                game.subStage = 2;
                            if(logic.frame >= 80)
                            {
                                game.stage = 1;
                                logic.frame = 0;
                                // Clearing pressedKeys before stage 1 drops any key held during
                                // stage 0.
                                GameCanvas.pressedKeys = 0;
                                game.subStage = 0;
                                game.refresh();
                            }
                        }
                        break;

                    case 1:
                        {
                            logic.frame++;
                            // In stage 1, frame wraps through 0 to 4, giving a five-pass cycle.
                            logic.frame %= 5;
                        }
                        break;

                    case 2:
                        if(game.subStage == 0)
                        {
                            if(game.isRunning)
                            {
                                game.collectVisible();
                                // scrollLimit counts down once per running pass and then stays at
                                // 0.
                                game.scrollLimit--;
                                if(game.scrollLimit <= 0)
                                    game.scrollLimit = 0;
                                if(!game.paused)
                                {
                                    // While paused, streaks and drones freeze, but enemies, enemy
                                    // bullets, player shots and effects still update.
                                    for(int i = 0; i < game.visibleStreaks.size(); i++)
                                    {
                                        Streak streak = (Streak)game.visibleStreaks.elementAt(i);
                                        streak.update();
                                    }

                                }
                                // Enemies update before bullets move and before shots test them,
                                // so every hit test in the pass sees enemy positions from this
                                // pass.
                                for(int i = 0; i < game.visibleEnemies.size(); i++)
                                {
                                    EnemyWave enemy = (EnemyWave)game.visibleEnemies.elementAt(i);
                                    if(enemy.alive)
                                        enemy.update();
                                }

                                for(int i = 0; i < game.activeBullets.size(); i++)
                                {
                                    Bullet bullet = (Bullet)game.activeBullets.elementAt(i);
                                    if(bullet.alive)
                                        bullet.move();
                                }

                                // While paused, auto fire is turned off and the player's sprite
                                // row is reset on each pass.
                                if(game.paused)
                                {
                                    game.player.autoFire = false;
                                    game.player.spriteIndex = 0;
                                }
                                // With no lives left, the player and the shots stop updating, so
                                // shots in flight stop where they are.
                                if(game.lives > 0)
                                {
                                    game.player.update();
                                    for(int i = 0; i < game.activeShots.size(); i++)
                                    {
                                        Bullet shot = (Bullet)game.activeShots.elementAt(i);
                                        if(shot.alive)
                                            shot.update();
                                    }

                                }
                                // An empty shot list ends the combo, in addition to the reset when
                                // a shot leaves the screen.
                                if(game.activeShots.size() == 0)
                                    game.combo = 0;
                                for(int i = 0; i < game.activeEffects.size(); i++)
                                {
                                    Effect effect = (Effect)game.activeEffects.elementAt(i);
                                    if(effect.alive)
                                        effect.update();
                                }

                                if(!game.paused)
                                {
                                    for(int i = 0; i < game.activeDrones.size(); i++)
                                    {
                                        Drone drone = (Drone)game.activeDrones.elementAt(i);
                                        if(drone.alive)
                                            drone.update();
                                    }

                                }
                                // A dead player with lives left is set up again by ready, with 80,
                                // 215, 20, 20 and 0, in the same pass it is found dead.
                                if(!game.player.alive && game.lives > 0)
                                    game.player.ready(80, 215, 20, 20, 0, game);
                                // The sweeps run backwards so that removeElementAt never shifts an
                                // unvisited element into the slot just checked.
                                for(int i = game.visibleEnemies.size() - 1; i >= 0; i--)
                                {
                                    EnemyWave enemy = (EnemyWave)game.visibleEnemies.elementAt(i);
                                    if(!enemy.alive)
                                    {
                                        game.visibleEnemies.removeElementAt(i);
                                        game.addEnemy(enemy);
                                    }
                                }

                                for(int i = game.activeBullets.size() - 1; i >= 0; i--)
                                {
                                    Bullet bullet = (Bullet)game.activeBullets.elementAt(i);
                                    if(!bullet.alive)
                                    {
                                        game.activeBullets.removeElementAt(i);
                                        game.releaseBullet(bullet);
                                    }
                                }

                                for(int i = game.activeShots.size() - 1; i >= 0; i--)
                                {
                                    Bullet shot = (Bullet)game.activeShots.elementAt(i);
                                    if(!shot.alive)
                                    {
                                        game.activeShots.removeElementAt(i);
                                        game.releaseShot(shot);
                                    }
                                }

                                for(int i = game.activeEffects.size() - 1; i >= 0; i--)
                                {
                                    Effect effect = (Effect)game.activeEffects.elementAt(i);
                                    if(!effect.alive)
                                    {
                                        game.activeEffects.removeElementAt(i);
                                        game.releaseEffect(effect);
                                    }
                                }

                                for(int i = game.activeDrones.size() - 1; i >= 0; i--)
                                {
                                    Drone drone = (Drone)game.activeDrones.elementAt(i);
                                    if(!drone.alive)
                                    {
                                        game.activeDrones.removeElementAt(i);
                                        game.releaseDrone(drone);
                                    }
                                }

                                // scrollOffset advances once per running pass. Streak copies it
                                // into showAt when it wraps.
                                game.scrollOffset++;
                            } else
                            if(game.gameOver)
                            {
                                // A getRank below 5 shows subStage 1. From 5 on, play
                                // returns to stage 1, loaded again by refresh.
                                game.rank = game.getRank();
                                if(game.rank < 5)
                                {
                                    game.subStage = 1;
                                    GameCanvas.pressedKeys = 0;
                                } else
                                {
                                    game.stage = 1;
                                    game.subStage = 0;
                                    game.refresh();
                                }
                            }
                            // Checked on every stage 2 pass, running or not. An Effect of kind 3
                            // holds bombing for the length of its animation.
                            if(game.player.bombing)
                                game.scrollWorld();
                        }
                        break;
                    }
                    logic.refresh();
                    game.lastUpdateTime = System.currentTimeMillis();
                    // frameStartTime and lastUpdateTime bracket the pass; a 30 ms pass sleeps 70
                    // ms, and a pass of 100 ms or more does not sleep.
                    timeDelta = game.lastUpdateTime - game.frameStartTime;
                    if(timeDelta < 100L)
                        Thread.sleep(100L - timeDelta);
                }
                catch(Exception e)
                {
                    // An exception ends only the current pass: it is printed and, since the sleep
                    // sits inside the try, the next pass starts at once.
                    e.printStackTrace();
                }
            }

        } while(true);
    }

    public long timeDelta;
    public AirStrike3 app;
    public GameScreen game;
    public GameCanvas logic;
}
