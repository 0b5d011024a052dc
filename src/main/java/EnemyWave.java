/*
 * Moves one enemy or boss along a scripted list of steps, fires bullet patterns, and handles
 * contact, death and drawing. init unpacks a flat int array into steps of seven fields and sets
 * size, health and reward by type. update is then called once per game tick. It animates, runs the
 * step timer, moves along the cos and sin tables in fixed point with 10 fractional bits, and
 * passes the current pattern to fireBullets. The firing flag, bulletPattern, firingStep, delay and
 * columnIndex are shared between update and fireBullets, and they carry a pattern across ticks.
 * Boss type 7 becomes type 8 by calling init on itself when its death countdown runs out.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyWave extends Actor
{
	public SpriteFrames frameSet;
	public int showAt;
	/**
	 * Updates spent in the current step; when it reaches the step's duration it resets to 0 and
	 * the step advances.
	 */
	public int timerTick;
	public int stepIndex;
	// The step whose pattern bulletPattern holds.
	public int firingStep;
	/**
	 * Pixels an enemy may travel past the 176 by 204 area before update marks it dead.
	 */
	public int renderMargin;
	public int rewardPoint = 0;
	
	/**
	 * One row per step: [0] duration in updates, [1] direction index into the cos and sin tables,
	 * [2] speed, [3] pattern group (0 none, 50 aimed shot), [4] pattern within the group or, for
	 * group 50, the bullet type, [5] sprite index, [6] animation frame count.
	 */
	public int [][]steps;
	
	/**
	 * Stays null until the first step with a nonzero group ends, so fireBullets is not reached
	 * before then.
	 */
	int[] bulletPattern = null;
	
	/**
	 * Next bullet to fire in interval mode; rewound to 0 once every bullet of the row has gone.
	 */
	public int columnIndex;
	/**
	 * Frame count that animFrame wraps at; 0 stops update from advancing frames.
	 */
	public int animationLoops;
	public int columnRepeats;
	/**
	 * While true, update stops advancing frames and render plays a firing animation instead;
	 * render clears it for kinds 2, 3, 7 and 8.
	 */
	public boolean isReleasingSpecialMove;
	public int deathCountdown;

	public final void init(int posX, int posY, int showAt, int []data, int width, int height, int type, GameScreen game)
	{
		this.showAt = showAt;

		// Positions are fixed point: pixel 30 becomes 30720, and the rest of the class divides by
		// 1024 to get pixels back.
		this.posX = posX << 10;
		this.posY = posY << 10;

		this.deathCountdown = 0;
		this.renderMargin = 10;
		// data holds the step count followed by seven ints per step, so it needs at least 7n + 1
		// entries; step i starts at data[7i + 1].
		int n = data[0];

		this.steps = new int[n][7];
		for (int i = 0; i < n; ++i)
		{
			this.steps[i][0] = data[i * 7 + 1];
			this.steps[i][1] = data[i * 7 + 2];
			this.steps[i][2] = data[i * 7 + 3];
			this.steps[i][3] = data[i * 7 + 4];
			this.steps[i][4] = data[i * 7 + 5];
			this.steps[i][5] = data[i * 7 + 6];
			this.steps[i][6] = data[i * 7 + 7];
		}

		// Sprite, frame count and speed start from step 0, so n must be at least 1.
		this.spriteIndex = this.steps[0][5];
		this.animFrame = 0;
		this.animationLoops = this.steps[0][6];
		this.speed = this.steps[0][2];
		this.timerTick = 0;
		this.stepIndex = 0;

		this.width = width;
		this.height = height;
		this.kind = type;
		this.game = game;
		this.alive = true;

		if (type != 0 && type != 7 && type != 8)
		{
			this.frameSet = this.game.planeSprites[type - 1];
		}
		else
		{
			this.frameSet = null;
		}
		
		this.columnRepeats = 0;
		// The sizes here replace the width and height passed in for types 0 to 8; any other type
		// keeps the passed size and gets no health or reward.
		switch (type)
		{
			case 0:
			{
				this.width = 6;
				this.height = 6;
				break;
			}
			case 1:
			{
				this.width = 28;
				this.height = 28;
				this.rewardPoint = 100;
				this.health = 3;
				break;
			}
			case 2:
			{
				this.width = 30;
				this.height = 30;
				this.health = 10;
				this.rewardPoint = 100;
				break;
			}
			case 3:
			{
				this.width = 50;
				this.height = 48;
				this.health = 25;
				this.rewardPoint = 300;
				break;
			}
			case 4:
			{
				this.width = 20;
				this.height = 20;
				this.health = 2;
				this.rewardPoint = 100;
				break;
			}
			case 5:
			{
				this.width = 23;
				this.height = 26;
				this.health = 4;
				this.rewardPoint = 100;
				break;
			}
			case 6:
			{
				this.width = 32;
				this.height = 38;
				this.health = 20;
				this.rewardPoint = 200;
				break;
			}
			case 7:
			{
				this.width = 176;
				this.height = 96;
				this.health = 700;

				this.columnRepeats = 0;
				
				// For bosses, deathCountdown counts death updates. Each update with health at or below
				// zero uses one and starts an effect.
				this.deathCountdown = 20;

				this.rewardPoint = 500;
				
				break;
			}
			case 8:
			{
				this.width = 90;
				this.height = 96;
				this.health = 600;

				this.columnRepeats = 0;

				// Type 8 also arrives here when type 7 re-initialises itself, so size, health and
				// countdown are reset for the second phase.
				this.deathCountdown = 30;

				this.rewardPoint = 500;
				
				break;
			}
		}
		// firing is true after init, so a pattern still held in bulletPattern, as after type 7
		// becomes type 8, can fire on the next update.
		this.columnIndex = 0;
		this.delay = 0;
		this.firing = true;
		this.isReleasingSpecialMove = false;
	}
	
	/**
	 * pattern layout: [0] is 0 for a burst, otherwise frames between single shots; [1] bullets per
	 * row; [2] speed; [3] number of rows; [4] copied to each bullet's age; [5] the moves before a
	 * bullet splits, 0 for never; [6] and [7] the pattern it splits into, 1-based in
	 * bulletPatterns. From [8] on there is one pair per bullet, a direction and a bullet type.
	 * With 3 bullets per row the pairs use [8] to [13].
	 */
	private void fireBullets(boolean isSingle, int[] pattern)
	{	

		int shotInterval = pattern[0];
		int bulletsPerRow = pattern[1];
		int moveSpeed = pattern[2];
		int rowCount = pattern[3];
		int bulletAge = pattern[4];
		int splitDelay = pattern[5];
		int childRow = pattern[6];
		int childCol = pattern[7];
		Bullet bullet;
		int w = 0, h = 0;
		if (!isSingle)
		{
			// 一次性发射全部子弹
			for (int currentRow = 0; currentRow < rowCount; currentRow++)
			{
				for (int currentBullet = 0; currentBullet < bulletsPerRow; currentBullet++)
				{
					if ((bullet = game.takeBullet()) != null)
					{		
						// Bullet c reads its direction from pattern[2c + 8] and its type from
						// pattern[2c + 9]. The type picks the hit box, and a type with no case
						// keeps the previous bullet's w and h.
						switch (pattern[(currentBullet << 1) + 9])
						{
						case 0:
						{
							w = 5;
							h = 24;
							break;
						}
						case 1:
						{
							w = 11;
							h = 11;
							break;
						}
						case 2:
						{
							w = 16;
							h = 16;
							break;
						}
						case 3:
						{
							w = 22;
							h = 22;
							break;
						}
						case 4:
						{
							w = 16;
							h = 16;
							break;
						}
						case 5:
						{
							w = 10;
							h = 10;
							break;
						}
						case 6:
						{
							w = 16;
							h = 16;
							break;
						}
						case 7:
						{
							w = 24;
							h = 24;
							break;
						}
						case 8:
						{
							w = 16;
							h = 16;
							break;
						}
						case 9:
						{
							w = 20;
							h = 20;
							break;
						}
						case 10:
						{
							w = 10;
							h = 10;
							break;
						}
						case 11:
						{
							w = 10;
							h = 10;
							break;
						}
					}
						// firingStep is checked instead of stepIndex, because update has already
						// moved stepIndex past the step that set the pattern.
						if(steps[firingStep][3]==50){
						moveSpeed = 10;
						}
						/*最后一个参数为bullet的Type*/
						if(pattern[(currentBullet << 1) + 9]!=7){
						// Bullets start at the horizontal centre, half the height above posY; type
						// 7 bullets, in the branch below, start 50 pixels below posY instead.
						bullet.init(posX / 1024 + width / 2, posY / 1024 - height / 2, currentRow, pattern[(currentBullet << 1) + 8], moveSpeed, splitDelay, childRow, childCol, w, h, pattern[(currentBullet << 1) + 9], game);
						bullet.age = bulletAge;
						}
						else{
						bullet.init(posX / 1024 + width/2, posY / 1024 + 50, currentRow, pattern[(currentBullet << 1) + 8], moveSpeed, splitDelay, childRow, childCol, w, h, pattern[(currentBullet << 1) + 9], game);
						bullet.age = bulletAge;
						}
						game.activeBullets.addElement(bullet);
					}

				}
				// Clearing firing stops the burst from repeating until the step timer arms it
				// again.
				firing = false;
			}
		}
		else
		{
			// 按间隔逐个发射子弹
			for (int currentRow = 0; currentRow < rowCount; currentRow++)
			{
				// Each call walks rowCount rows, and each row either counts delay up or fires one
				// bullet, so with two rows the wait advances twice per update. With interval 3 and
				// one row, delay goes 0, 1, 2, and the third call fires and resets it to 0.
				if (columnIndex < bulletsPerRow)
				{			
					//每spawnRows帧发射一次
					if (delay == shotInterval - 1)
					{
						// Interval mode has its own size table, with type 1 at 8 by 8 rather than
						// 11 by 11. Type 0 has no case and keeps w and h as they stand in this
						// call.
						switch (pattern[(columnIndex << 1) + 9])
						{
						case 1:
						{
							w = 8;
							h = 8;
							break;
						}
						case 2:
						{
							w = 12;
							h = 8;
							break;
						}
						case 3:
						{
							w = 24;
							h = 24;
							break;
						}
						case 4:
						{
							w = 16;
							h = 16;
							break;
						}
						case 5:
						{
							w = 10;
							h = 10;
							break;
						}
						case 6:
						{
							w = 16;
							h = 16;
							break;
						}
						case 7:
						{
							w = 24;
							h = 24;
							break;
						}
						case 8:
						{
							w = 12;
							h = 8;
							break;
						}
						case 9:
						{
							w = 16;
							h = 16;
							break;
						}
						case 10:
						{
							w = 10;
							h = 10;
							break;
						}
						case 11:
						{
							w = 10;
							h = 10;
							break;
						}
					}
						// If the pool is empty, delay stays at shotInterval - 1 and columnIndex
						// does not change, so the same bullet is tried again next time.
						if ((bullet = game.takeBullet()) != null)
						{
							bullet.init(posX / 1024 + width / 2, posY / 1024 - height / 2, currentRow, pattern[(columnIndex << 1) + 8], moveSpeed, splitDelay, childRow, childCol, w, h, pattern[(columnIndex << 1) + 9], game);
							bullet.age = bulletAge;
							game.activeBullets.addElement(bullet);
							++columnIndex;
							firing = true;
							delay = 0;
						}
					}
					else
					{
						++delay;
					}
					
				}
				else
				{
					// Once every bullet is out, the next pass stops firing and rewinds, so the
					// pattern repeats only when a later step end sets firing again.
					firing = false;
					columnIndex = 0;
				}

			}
		}
	}

	public final void update()
	{
		// Frames are frozen during a special move, because render advances them itself then.
		if (this.animationLoops != 0 && !this.isReleasingSpecialMove)
		{
			if (this.kind != 1)
			{
				this.animFrame = ++this.animFrame % this.animationLoops;
			}
			else if (this.steps[this.stepIndex][5] == 0)
			{
				this.animFrame = ++this.animFrame % this.animationLoops;
			}
			else
			{
				// Kind 1 with a nonzero step sprite steps spriteIndex by two within 1 to 6: 1 goes
				// to 3, 3 to 5, and 5 back to 1.
				this.spriteIndex = (++this.spriteIndex % 6) + 1;
				this.animFrame = 0;
			}
		}
		
		// A step lasts steps[i][0] updates. On the last of them the enemy does not move, and the
		// next step is chosen instead.
		if (++this.timerTick == this.steps[this.stepIndex][0])
		{
			this.timerTick = 0;
			if ((this.steps[this.stepIndex][3] != 0) && (this.steps[this.stepIndex][3] != 50))
			{
				// Group and index are both 1-based: group 3, index 2 reads bulletPatterns[2][1].
				this.bulletPattern = this.game.bulletPatterns[this.steps[this.stepIndex][3] - 1][this.steps[this.stepIndex][4] - 1];
			}
			/*侧向子弹，向靠近玩家最近的方向发射*/
			else if(this.steps[this.stepIndex][3] == 50){
			
				int aimAngle = 0;
				int toPlayerX, toPlayerY;
				if(this.kind!=7&&this.kind!=8){
				 // The player's position is in whole pixels, so it is scaled by 1024 to compare
				 // with this fixed-point position; bosses aim from their horizontal centre.
				 toPlayerX = this.game.player.posX * 1024 - this.posX;
				 toPlayerY = this.game.player.posY * 1024 - this.posY;
				}
				else{
				 toPlayerX = this.game.player.posX * 1024 - (this.posX + this.width / 2 * 1024 );
				 toPlayerY = this.game.player.posY * 1024 - this.posY;
				}
				// The direction is snapped to one index. It is 0 for dx > 0 with dy 0, 8 for dy >
				// 0 with dx 0, and 16 and 24 for the opposite cases; 3, 6, 10, 14, 18, 22, 26 and
				// 29 lie between. With dx 100 and dy 40, both are positive and dx >= dy, giving 3.
				// With dx and dy both 0, the dx == 0 branch gives 24.
				if(toPlayerX > 0 && toPlayerY > 0){
					if (toPlayerX >= toPlayerY){
					aimAngle = 3;
					}
					else{
					aimAngle = 6;
					}
				}
				else if(toPlayerX > 0 && toPlayerY < 0){
					if (toPlayerX >= Math.abs(toPlayerY)){
					aimAngle = 29;
					}
					else{
					aimAngle = 26;
					}
				}
				else if(toPlayerX < 0 && toPlayerY > 0){
					if (Math.abs(toPlayerX) >= toPlayerY){
					aimAngle = 14;
					}
					else{
					aimAngle = 10;
					}
				}
				else if(toPlayerX < 0 && toPlayerY < 0){
					if (Math.abs(toPlayerX) >= Math.abs(toPlayerY)){
					aimAngle = 18;
					}
					else{
					aimAngle = 22;
					}
				}
				else if(toPlayerX == 0){
					if(toPlayerY > 0)
					aimAngle = 8;
					else
					aimAngle = 24;
				}
				else if(toPlayerY == 0){
					if(toPlayerX > 0)
					aimAngle = 0;
					else
					aimAngle = 16;
				}
				// A one-bullet burst at speed 4, which fireBullets raises to 10 for this group. The
				// bullet's value is the direction, and its type comes from the step's fifth field.
				bulletPattern = new int[10];
				bulletPattern[0] = 0;
				bulletPattern[1] = 1;
				bulletPattern[2] = 4;
				bulletPattern[3] = 1;
				bulletPattern[4] = 0;//bulletAge
				bulletPattern[5] = 0;//splitDelay
				bulletPattern[6] = 0;//childRow
				bulletPattern[7] = 0;//childCol
				bulletPattern[8] = aimAngle;
				bulletPattern[9] = this.steps[this.stepIndex][4];
			}
			//只要有子弹要射就准备开枪
			if(this.steps[this.stepIndex][3] != 0){
			this.firing = true;
			this.firingStep = this.stepIndex;
			}
			if (this.stepIndex >= this.steps.length - 1)
			{
				// stepIndex is incremented afterwards, so ordinary enemies hold at the last step,
				// type 7 goes back to step 3 and type 8 to step 1.
				if (this.kind != 7 && this.kind != 8)
				{
					this.stepIndex = this.steps.length - 2;
				}else{
					if (this.kind == 7)
					{
					this.stepIndex = 2;
					}else if(this.kind == 8){
					this.stepIndex = 0;
					}
				}
			}
			++this.stepIndex;
		}
		else
		{
			// Kind 1 keeps its own sprite cycle; every other kind reloads sprite and frame count
			// from the current step on each moving update.
			if (this.kind != 1)
			{
				this.spriteIndex = this.steps[this.stepIndex][5];
				this.animationLoops = this.steps[this.stepIndex][6];
			}
			// Speed times the table entry for the step's direction is added straight to the
			// fixed-point position.
			this.posX += this.steps[this.stepIndex][2] * GameScreen.cosTable[this.steps[this.stepIndex][1]];
			this.posY += this.steps[this.stepIndex][2] * GameScreen.sinTable[this.steps[this.stepIndex][1]];
		}
		
		// fireBullets runs on every update while firing is set, which is what moves interval mode
		// forward one wait at a time.
		if (this.firing && this.bulletPattern != null)
		{
			if (this.bulletPattern[0] == 0)
			{
				this.fireBullets(false, this.bulletPattern);
			}
			else
			{
				this.fireBullets(true, this.bulletPattern);
			}
		}

		if (!this.game.player.shielded && this.game.player.spawnFrames == 0)
		{
			if (this.isHittingPlayer())
			{
				// Contact kills the player once. The check is skipped while the player is shielded or
				// flashing.
				if (this.game.player.health != 0)
				{
					this.game.player.health = 0;
					this.game.player.animFrame = 0;
				}
			}
		}
		
		// This runs on every update while health is at or below zero. Ordinary kinds are removed
		// at once, and bosses spread their death over the countdown.
		if (this.health <= 0)
		{
			this.game.score += this.rewardPoint;
			switch (this.kind)
			{

				case 1:
				case 4:
				case 5:
				{
					this.game.startEffect(this.posX / 1024, this.posY / 1024 - this.height, 1);
					this.alive = false;
					break;
				}
				case 2:
				case 3:
				case 6:
				{
					this.game.startEffect(this.posX / 1024, this.posY / 1024 - this.height, 2);
					// Kinds 2, 3 and 6 release one type 0 drone and five type 1 drones from their
					// centre.
					this.game.launchDrone(this.posX / 1024 + this.width / 2, this.posY / 1024 - this.height / 2, 0);
					
					for (int i5 = 0; i5 < 5; ++i5)
					{
						this.game.launchDrone(this.posX / 1024 + this.width / 2, this.posY / 1024 - this.height / 2, 1);
					}
					this.alive = false;
					break;
				}
				case 7:
				{
					--this.deathCountdown;
					if (this.deathCountdown >= 0)
					{
						// The remainder places each effect around the centre, alternating effect
						// types 1 and 2: 0 right, 1 left, 2 twenty pixels higher, 3 twenty lower.
						// A countdown of 20 gives 20 effects, at 19 down to 0.
						if (this.deathCountdown % 4 == 0)
						{
							this.game.startEffect(this.posX / 1024 + this.width / 2 + 20, this.posY / 1024 - this.height / 2, 1);
						}
						else if (this.deathCountdown % 4 == 1)
						{
							this.game.startEffect(this.posX / 1024 + this.width / 2 + 3 - 20, this.posY / 1024 - this.height / 2, 2);
						}
						else if (this.deathCountdown % 4 == 2)
						{
							this.game.startEffect(this.posX / 1024 + this.width / 2 + 3, this.posY / 1024 - this.height / 2 - 20, 1);
						}
						else if (this.deathCountdown % 4 == 3)
						{
							this.game.startEffect(this.posX / 1024 + this.width / 2 + 3, this.posY / 1024 - this.height / 2 + 20, 2);
						}
					}
					else
					{	
						// Below zero, this object restarts as type 8 at x 45 on the same row, with
						// the path in game.enemyPath[7][0]; its health of 600 ends the death
						// branch from the next update.
						init(45, this.posY / 1024, this.showAt, this.game.enemyPath[7][0], 90, 90, 8, this.game);
	
					}
					break;
				}
				case 8:
				{
					--this.deathCountdown;
					if (this.deathCountdown >= 0)
					{
						if (this.deathCountdown % 4 == 0)
						{
							this.game.startEffect(this.posX / 1024 + this.width / 2 + 20, this.posY / 1024 - this.height / 2, 1);
						}
						else if (this.deathCountdown % 4 == 1)
						{
							this.game.startEffect(this.posX / 1024 + this.width / 2 + 3 - 20, this.posY / 1024 - this.height / 2, 2);
						}
						else if (this.deathCountdown % 4 == 2)
						{
							this.game.startEffect(this.posX / 1024 + this.width / 2 + 3, this.posY / 1024 - this.height / 2 - 20, 1);
						}
						else if (this.deathCountdown % 4 == 3)
						{
							this.game.startEffect(this.posX / 1024 + this.width / 2 + 3, this.posY / 1024 - this.height / 2 + 20, 2);
						}
					}
					else
					{	

						// Type 8 has no next phase: after its 30 effects it is removed and the
						// game is paused.
						this.alive = false;
						this.game.paused = true;
	
					}
					
					break;
				}
			}
			// Each death update marks dead every active bullet whose kind is 7, whatever this
			// enemy's kind.
			for (int i = 0; i < this.game.activeBullets.size(); ++i)
			{
				final Actor bullet;
				if ((bullet = (Actor)this.game.activeBullets.elementAt(i)).kind == 7)
				{
					bullet.alive = false;
				}
			}
		}

		// Despawns once the enemy is fully past the area plus renderMargin. With width 28 and
		// margin 10, it leaves on the left once posX is below -38 pixels, and on the right once
		// posX exceeds 186.
		if (this.posX + (this.width + this.renderMargin) * 1024 < 0 || this.posX - this.renderMargin * 1024 > 176 * 1024 || this.posY + (this.height + this.renderMargin) * 1024 < 0 || this.posY - this.renderMargin * 1024 > 204 * 1024)
		{
			this.alive = false;
		}
	}
	private boolean isHittingPlayer()
	{
		boolean hit = false;
		// Only kinds 2, 3, 6, 7 and 8 can touch the player; for the rest, hit stays false.
		if(this.kind == 2 || this.kind == 3 || this.kind == 6)
		{
			if (this.posY + this.height >= (this.game.player.posY - this.game.player.height - 10) * 1024 && this.posY - this.height * 1024 < this.game.player.posY * 1024)
			{
				if (this.posX + this.width * 1024 >= this.game.player.posX * 1024)
				{
					if (this.posX <= (this.game.player.posX + this.game.player.width) * 1024)
					{
						hit = true;
					}
				}
			}
		}else if(this.kind == 7){
		
			//按玩家相对boss的水平位置分段判断碰撞
			if((this.game.player.posX + this.game.player.width) * 1024 >= this.posX + this.width / 3 * 1024 && 
				this.game.player.posX * 1024 <= this.posX +2 * this.width / 3 * 1024)
			{
					// The middle zone is a box test limited to the centre third of the boss's
					// width; for width 176 that is 58 to 117 pixels from posX.
					if(this.posY + this.height >= (this.game.player.posY - this.game.player.height - 10) * 1024 && 
						this.posY - this.height * 1024 < this.game.player.posY * 1024 && 
						this.posX + 2*this.width/3 * 1024 >= this.game.player.posX * 1024 && 
						this.posX + this.width/3 * 1024 <= (this.game.player.posX + this.game.player.width) * 1024)
					{
						hit = true;
					}
			}else if((this.game.player.posX + this.game.player.width) * 1024 < this.posX + this.width / 3 * 1024){
					// Left of the middle third, the vertical reach is (6 - index) * offset
					// pixels, where index is posX in 8-pixel steps. posX 24 gives index 3 and
					// offset 20, so the reach is 60.
					int index = this.posX / 1024 / 8;
					int offset;
					if(index < 2)
					offset = 10;
					else if(index >= 2 && index < 5)
					offset = 20;
					else	
					offset = 30;
					
					if(this.posY - (6 - index) * offset * 1024 > (this.game.player.posY - this.game.player.height - 10) * 1024 && 
						this.posY - (6 - index) * offset * 1024 < this.game.player.posY * 1024 && 
						this.posX + this.width/3 * 1024 >= this.game.player.posX * 1024 && 
						this.posX <= (this.game.player.posX + this.game.player.width) * 1024)
					{
						hit = true;
					}
			}
			else if(this.game.player.posX * 1024 > this.posX + 2 * this.width / 3 * 1024){
					// Right of the middle third, offset runs the other way, from 30 down to 10.
					int index = (this.game.player.posX - this.width*2/3) / 8;
					int offset;
					if(index < 2)
					offset = 30;
					else if(index >= 2 && index < 5)
					offset = 20;
					else	
					offset = 10;
					
					if(this.posY - index * offset * 1024 > (this.game.player.posY - this.game.player.height - 10) * 1024 && 
						this.posX + 2 * this.width/3 * 1024 < (this.game.player.posX + this.game.player.width) * 1024 && 
						this.posX + this.width * 1024 >= this.game.player.posX * 1024)
					{
						hit = true;
					}
				}			
				
		
		} else if(this.kind == 8){
			// Kind 8 checks only the middle third, with the same test as kind 7's centre zone.
			if((this.game.player.posX + this.game.player.width) * 1024 >= this.posX + this.width / 3 * 1024 && 
				this.game.player.posX * 1024 <= this.posX +2 * this.width / 3 * 1024)
			{
					if(this.posY + this.height >= (this.game.player.posY - this.game.player.height - 10) * 1024 && 
						this.posY - this.height * 1024 < this.game.player.posY * 1024 && 
						this.posX + 2*this.width/3 * 1024 >= this.game.player.posX * 1024 && 
						this.posX + this.width/3 * 1024 <= (this.game.player.posX + this.game.player.width) * 1024)
					{
						hit = true;
					}
			}
		
		}
		return hit;
	}

	public final void render(Graphics viewport)
	{
		// Types 0, 7 and 8 have no frameSet: 7 and 8 draw from bossSprite, type 0 draws nothing.
		if(this.frameSet != null)
		{
			// During a special move, kind 1 either toggles frames 0 and 1 of sprite 0 or steps
			// spriteIndex through 1 to 6 as update does; nothing here ends the move for kind 1.
			if (this.kind == 1)
			{
				if (!this.isReleasingSpecialMove)
				{
					/*播放非发弹动作*/
					this.frameSet.draw(this.spriteIndex, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
					return;
				}
				if (this.spriteIndex == 0)
				{
					this.animFrame = ++this.animFrame % 2;
					this.frameSet.draw(this.spriteIndex, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
					return;
				}
				
				this.spriteIndex = (++this.spriteIndex % 6) + 1;
				this.animFrame = 0;
				this.frameSet.draw(this.spriteIndex, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
			}
			else if (this.kind == 2)
			{
				if (!this.isReleasingSpecialMove)
				{	
					this.frameSet.draw(this.spriteIndex, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
					return;
				}
				// Kind 2 swaps sprites 0, 1 and 2 for 3, 4 and 5 and ends the move once frame 1 is
				// drawn, so a move starting at frame 0 lasts a single draw.
				switch (this.spriteIndex)
				{
					case 0:
					{
						this.spriteIndex = 3;
						break;
					}
					case 1:
					{
						this.spriteIndex = 4;
						break;
					}
					case 2:
					{
						this.spriteIndex = 5;
						break;
					}
				}
				this.animFrame = ++this.animFrame % 2;
				this.frameSet.draw(this.spriteIndex, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
				if (this.animFrame == 1)
				{
					this.isReleasingSpecialMove = false;
					this.spriteIndex = 0;
				}
			}
			else if (this.kind != 3)
			{
				if (!this.isReleasingSpecialMove)
				{
					this.frameSet.draw(this.spriteIndex, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
					return;
				}
				// Other kinds with a frameSet loop animationLoops frames and do not end the move
				// here; animationLoops must be nonzero for the modulo.
				this.animFrame = ++this.animFrame % this.animationLoops;
				this.frameSet.draw(this.spriteIndex, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
			}
			else
			{
				if (!this.isReleasingSpecialMove)
				{
					this.frameSet.draw(this.spriteIndex, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
					return;
				}
				// Kind 3 plays frames 0 to 3 of animation 1 whatever spriteIndex holds, then ends
				// the move and resets spriteIndex to 0 at frame 3.
				this.animFrame = ++this.animFrame % 4;
				this.frameSet.draw(1, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
				if (this.animFrame == 3)
				{
					this.isReleasingSpecialMove = false;
					this.spriteIndex = 0;
				}
			}
		}
		else
		{
			/*boss的render*/
			if(this.kind == 7||this.kind == 8)
			{
				if (!this.isReleasingSpecialMove)
				{
					this.game.bossSprite.draw(this.spriteIndex, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
					return;
				}
			
				/*切换到发弹动作帧*/
				switch(this.spriteIndex)
				{
					case 0:
					case 1:
					case 2:
					case 3:
						this.spriteIndex += 4;
						break;
					case 8:
					case 9:
						this.spriteIndex += 2;
						break;
					case 12:
					case 13:
					case 14:
					case 15:
						this.spriteIndex += 4;	
						break;
					case 20:
					case 21:
						this.spriteIndex += 2;
					default:
						break;
				}
				
				this.animFrame = ++this.animFrame % 4;
				this.game.bossSprite.draw(this.spriteIndex, this.animFrame, this.posX / 1024 + this.width / 2, this.posY / 1024, viewport);
				if (this.animFrame == 3)
				{
					this.isReleasingSpecialMove = false;
					/*切换后再切回来*/
					switch(this.spriteIndex)
					{
						case 4:
						case 5:
						case 6:
						case 7:
							this.spriteIndex -= 4;
							break;
						case 10:
						case 11:
							this.spriteIndex -= 2;
							break;
						case 16:
						case 17:
						case 18:
						case 19:
							this.spriteIndex -= 4;
							break;
						case 22:
						case 23:
							this.spriteIndex -= 2;
						default:
							break;
					}

				}
			}
		}
	}
}
