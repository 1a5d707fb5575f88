/*
 * Runs per-frame game logic: it counts down a cooldown, releases a timed burst of skill effects,
 * scrolls the map from the direction keys, and then updates every entity. It also drives a
 * scripted player walk, which startPath parses once and followPath steps on each later call. Other
 * jobs are placing spawned monsters on the tile grid, creating skill effects in single, spread or
 * ring patterns, and loading saved player stats. computeOffsets sums equipment and upgrade bonuses
 * that getDrawY adds to attack and getDrawX adds to defense. All state outside this object is
 * reached through the static fields of GameState and GameScreen.
 */
package com.game.entity;

import com.game.map.AnimatedSprite;
import com.game.map.GameState;

import com.game.ui.GameScreen;

import java.io.DataInputStream;
import java.io.IOException;

public class GameController extends GameScreen {
	/**
	 * Row r is used when the owner's actionIndex is r (0 to 3). It starts with r itself, followed
	 * by two more direction codes that kind-2 effects are launched with.
	 */
	private byte spreadDirections[][] = { { 0, 0x8, 0x9 }, { 0x1, 0xA, 0xB },
			{ 0x2, 0xC, 0xD }, { 0x3, 0xE, 0xF } };

	public Monster currentMonster;

	private int drawOffsetX;

	private int drawOffsetY;

	/**
	 * While true, update adds one effect on every even tick until spawnLimit effects exist, then
	 * clears itself.
	 */
	public boolean spawning = false;

	private int spawnTicks = 0;

	private int spawnLimit = 20;

	private int spawnedCount = 0;

	/**
	 * Decremented on each update and clamped at 0, so it reads as the number of updates left.
	 */
	public int cooldown;

	public EntityList entityList = new EntityList();

	/**
	 * followPath acts only while this is 0.
	 */
	private int pathId;

	/**
	 * Each row is {tileX, tileY, final facing}. The facing of the last point is applied when the
	 * walk ends.
	 */
	private int[][] pathPoints;

	/**
	 * Marks the points whose pixel target has already been computed, so each target is worked out
	 * once.
	 */
	private boolean[] pathReached;

	/**
	 * Index of the point currently being walked to.
	 */
	private int pathIndex = 0;

	public final void update() {
		this.cooldown--;
		if (this.cooldown < 1)
			this.cooldown = 0;

		// Wraps past 100000 to keep the counter small. Only its parity is used.
		spawnTicks++;
		if (spawnTicks > 100000)
			spawnTicks = 0;
		if (spawning) {
			if (spawnTicks % 2 == 0) {
				// The random point keeps a 30 px margin from the screen sides and bottom and 80 px
				// from the top. Subtracting the map offset converts it from screen to map
				// coordinates.
				int x = GameState.random(30, GameState.screenWidth - 30);
				int y = GameState.random(80, GameState.screenHeight - 30);

				SkillEffect effect = new SkillEffect(7, GameState.player, x
						- GameState.map.offsetX, y - GameState.map.offsetY, 1);

				EntityList.add(effect);

				spawnedCount++;
				// With one effect every two ticks, a burst of 20 takes about 40 updates.
				if (spawnedCount == spawnLimit) {
					spawning = false;
					spawnedCount = 0;
				}
			}
		}
		// The direction codes match actionIndex: 0 up, 1 down, 2 left, 3 right.
		if (GameScreen.keyDown)
			GameState.map.moveView((byte) 1);
		if (GameScreen.keyUp)
			GameState.map.moveView((byte) 0);
		if (GameScreen.keyRight)
			GameState.map.moveView((byte) 3);
		if (GameScreen.keyLeft)
			GameState.map.moveView((byte) 2);

		EntityList.updateAll();
	}

	/**
	 * Walks the player through pathPoints. For each point, the target is computed once and snapped
	 * to a whole number of moveStep steps from the current position. The player moves vertically
	 * first, and the index advances only once y is exact and x is in the same moveStep bucket as
	 * its target.
	 */
	public final void followPath() {
		int action = 0x0;
		boolean doMoveOnly = false;

		if (pathId == 0) {
			{
				int[] currentPoint = pathPoints[pathIndex];
				action = currentPoint[2];

				if (!pathReached[pathIndex]) {
					if (pathPoints[pathIndex][0] > GameState.player.posX
							/ GameState.map.tileWidth) {
						// Aims at the tile's horizontal center. For example, with tileWidth 16,
						// posX 40, moveStep 4 and tile x 5, the target is 40 + ((80 - 40 + 8) / 4)
						// * 4 = 88, which is 5 * 16 + 8.
						GameState.player.targetX = GameState.player.posX
								+ ((pathPoints[pathIndex][0] * GameState.map.tileWidth
										- GameState.player.posX + (GameState.map.tileWidth / 2)) / GameState.player.moveStep)
								* GameState.player.moveStep;
					} else {
						GameState.player.targetX = GameState.player.posX
								- ((GameState.player.posX - pathPoints[pathIndex][0] * GameState.map.tileWidth
										- (GameState.map.tileWidth / 2)) / GameState.player.moveStep)
								* GameState.player.moveStep;
					}

					if (pathPoints[pathIndex][1] > GameState.player.posY
							/ GameState.map.tileHeight) {
						// Aims at the tile bottom minus 2, the same foot line spawnMonster uses.
						// For example, with tileHeight 16, posY 30, moveStep 4 and tile y 3, the
						// target is 30 + ((48 - 30 + 14) / 4) * 4 = 62, which is 3 * 16 + 14.
						GameState.player.targetY = GameState.player.posY
								+ ((pathPoints[pathIndex][1] * GameState.map.tileHeight
										- GameState.player.posY + GameState.map.tileHeight - 2) / GameState.player.moveStep)
								* GameState.player.moveStep;
					} else {
						GameState.player.targetY = GameState.player.posY
								- ((GameState.player.posY
										- GameState.map.tileHeight + 2 - pathPoints[pathIndex][1]
										* GameState.map.tileHeight) / GameState.player.moveStep)
								* GameState.player.moveStep;
					}

					pathReached[pathIndex] = true;
				}

				if (GameState.player.targetY < GameState.player.posY) {
					GameState.player.actionIndex = 0;
				} else if (GameState.player.targetY > GameState.player.posY) {
					GameState.player.actionIndex = 1;
				} else if (GameState.player.targetY == GameState.player.posY) {
					// Horizontal facing is chosen only once y exactly equals targetY.
					if (GameState.player.targetX < GameState.player.posX) {
						GameState.player.actionIndex = 2;
					} else if (GameState.player.targetX > GameState.player.posX) {
						GameState.player.actionIndex = 3;
					}
				

					if (GameState.player.targetX / GameState.player.moveStep == GameState.player.posX
							/ GameState.player.moveStep) {
						pathIndex++;
					}
				}

				// The walk is finished only after the last point has been passed and both axes sit
				// in their target's moveStep bucket.
				if (pathIndex == pathPoints.length
						&& (GameState.player.targetY / GameState.player.moveStep == GameState.player.posY
								/ GameState.player.moveStep)
						&& (GameState.player.targetX / GameState.player.moveStep == GameState.player.posX
								/ GameState.player.moveStep)) {
					doMoveOnly = true;
				}

			}
			// The view moves in the current facing on every call, including the call that ends the
			// walk.
			GameState.map.moveView(GameState.player.actionIndex);
			if (doMoveOnly) {
				
				GameState.player.actionIndex = (byte) action;

				EntityList.resetNpcStates(false, (byte) 1);

				// Sets back the value 7 that startPath stored, then refreshes the map.
				GameScreen.mapWidth = 2;
				GameState.map.refresh();
			}

		}
		return;
	}

	/**
	 * raw separates points with a fullwidth semicolon and numbers with a fullwidth comma. For
	 * example, "3，4，1；5，4，0" gives {{3,4,1},{5,4,0}}. A point with fewer than three numbers keeps
	 * zeros in the missing slots, and one with more than three throws.
	 */
	public final void startPath(int id, String raw) {

		String[] coordEntries = GameScreen.splitByChar(raw, '；');
		pathPoints = new int[coordEntries.length][3];
		pathId = id;
		pathReached = new boolean[coordEntries.length];

		for (int i = 0; i < coordEntries.length; i++) {
			int[] coordinates = new int[3];
			String[] coordParts = GameScreen.splitByChar(coordEntries[i], '，');
			for (int j = 0; j < coordParts.length; j++) {
				coordinates[j] = Integer.parseInt(coordParts[j]);
			}

			pathPoints[i] = coordinates;
		}

		pathIndex = 0;

		GameScreen.mapWidth = 7;
	}

	public final void spawnMonster(int id, int gridX, int gridY, int lx) {
		// The level is drawn at random between the map's min and max spawn values. Monsters whose
		// renderMode is above 10 are then raised to the max.
		int level = GameState.random(GameState.map.getMinSpawn(),
				GameState.map.getMaxSpawn());

		Monster monster = new Monster(id, level);

		if (monster.renderMode > 10)
			monster.level = (short) GameState.map.getMaxSpawn();

		int randomOffsetX = 0;
		int randomOffsetY = 0;

		// Only ground monsters get a random tile offset from random(0, 3) on each axis.
		if (monster.renderMode == Npc.RENDER_GROUND) {
			randomOffsetX = GameState.random(0, 3);
			randomOffsetY = GameState.random(0, 3);

		}

		monster.actionIndex = (byte) lx;

		// Places the monster at the tile's x center and 2 px above the tile bottom. For example,
		// with gridX 2, an offset of 1 and tileWidth 16, posX = 3 * 16 + 8 = 56.
		monster.posX = (short) ((gridX + randomOffsetX)
				* GameState.map.tileWidth + (GameState.map.tileWidth / 2));
		monster.posY = (short) ((gridY + randomOffsetY)
				* GameState.map.tileHeight + GameState.map.tileHeight - 2);

		monster.chooseRandomDirection();

		// Monster id 16 also starts in a random pose.
		if (id == 16)
			monster.pose = (byte) GameState.random(0, 2);
		EntityList.add(monster);
	}

	/**
	 * Kinds 0, 1 and 3 add one effect. Kind 2 adds three effects along the owner's
	 * spreadDirections row, and the first effect it builds is not added. Kind 4 adds 32 effects:
	 * 16 directions times two rings, each advanced once with steps 1 or 2. The return value is the
	 * last effect built. For any other kind, that effect is not added to the list.
	 */
	public final SkillEffect createEffect(int id, AnimatedSprite owner) {
		byte type = 0x0;
		SkillEffect effect = new SkillEffect(id, owner, owner.actionIndex);

		type = SkillEffect.getKind(id);
		switch (type) {
		case 0:
		case 1:
		case 3:
			EntityList.add(effect);
			break;
		case 2:
			for (int i = 0; i < 3; i++) {
				effect = new SkillEffect(id, owner, spreadDirections[owner.actionIndex][i]);
				
				EntityList.add(effect);
			}
			break;
		case 4:
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 16; j++) {
					effect = new SkillEffect(id, owner, j);
					effect.steps = i + 1;

					effect.advance();
					EntityList.add(effect);
				}
			}
			break;
		}

		return effect;
	}

	/**
	 * Stops any spawn burst and clears the sprite cache.
	 */
	public final void reset() {
		spawning = false;

		spawnedCount = 0;

		AnimatedSprite.clearCache();
	}

	/**
	 * Shows text as a notice and restarts its tick counter.
	 */
	public static void showNotice(String text) {

		GameScreen.noticeShown = true;
		GameScreen.noticeTicks = 0;
		GameScreen.noticeText = text;
	}

	/**
	 * Each upgrade level adds bonus times the level number, a triangular sum. For example, bonus 5
	 * and physicalLevel 3 give 5 * (0 + 1 + 2 + 3) = 30 on top of the kind-0 equipment sum.
	 */
	public final void computeOffsets() {
		this.drawOffsetY = GameScreen.backpack.sumEquippedByKind(0);
		this.drawOffsetX = GameScreen.backpack.sumEquippedByKind(1);
		int tempY = 0;
		for (int i = 0; i < GameScreen.purchaseScreen.physicalLevel + 1; i++) {
			tempY += GameScreen.purchaseScreen.bonus * i;
		}

		this.drawOffsetY += tempY;
		int tempX = 0;
		for (int i = 0; i < GameScreen.purchaseScreen.defenseLevel + 1; i++) {
			tempX += GameScreen.purchaseScreen.bonus * i;
		}

		this.drawOffsetX += tempX;
	}

	/**
	 * Read order must match the writer: short level, int exp, hp, maxHp, energy,
	 * maxEnergy, attack, defense, gold, then short x, short y and byte facing. On IOException,
	 * the fields already read are kept and offsets are not recomputed.
	 */
	public final void readPlayerState(DataInputStream in) {
		try {
			GameState.player.level = in.readShort();

			GameState.player.experience = in.readInt();

			GameState.player.hp = in.readInt();

			GameState.player.maxHp = in.readInt();

			GameState.player.energy = in.readInt();

			GameState.player.maxEnergy = in.readInt();

			GameState.player.attack = in.readInt();

			GameState.player.defense = in.readInt();

			GameState.player.gold = in.readInt();

			GameState.player.posX = in.readShort();
		
			GameState.player.posY = in.readShort();
			GameState.player.actionIndex = in.readByte();
			// Offsets are recomputed here because they depend on backpack and upgrade levels, not
			// on the loaded fields.
			this.computeOffsets();
		} catch (IOException e) {
			System.out.println("读入主角的属性有问题");
		}
	}

	/**
	 * Returns the player's defense plus the kind-1 equipment and defenseLevel bonus.
	 */
	public final int getDrawX() {
		return GameState.player.getDefense() + this.drawOffsetX;
	}

	/**
	 * Returns the player's attack plus the kind-0 equipment and physicalLevel bonus.
	 */
	public final int getDrawY() {
		return GameState.player.getAttack() + this.drawOffsetY;
	}

}
