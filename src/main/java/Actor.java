/**
 * Base of the things that move in play: the fields that Streak, Drone, Effect, Monster, Bullet and
 * EnemyWave share. Positions and sizes are in pixels, or fixed point at 1024 units per pixel where
 * the subclass says so.
 */
public class Actor
{
    public int posX, posY, width, height, kind, speed;
    public int spriteIndex, animFrame, animCount;
    public int health, count, delay, age;
    public boolean alive, firing, frozen, pendingSpawn;
    public GameScreen game;
}
