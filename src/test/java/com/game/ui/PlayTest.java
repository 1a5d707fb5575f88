/*
 * Plays the game's rules through key and pointer input on the engine from a new game, with Play
 * doing the setup (newGame, field to place a monster, find, hold, settle) and GameDriver stepping
 * frames. effect scans EntityList for a spawned skill sprite, and count sums an item's quantity
 * across backpack records. The tests cover walking and walls, striking, skills and their energy,
 * potions, monster attacks, kill rewards and mission progress, levelling up, revival in the camp,
 * scripted walks and talking to the chief.
 */
package com.game.ui;

import static com.game.Play.hero;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.Lx.GameManager;
import com.game.GameDriver;
import com.game.Play;
import com.game.entity.EntityList;
import com.game.entity.Monster;
import com.game.entity.SkillHandler;
import com.game.map.AnimatedSprite;
import com.game.map.GameState;
import com.game.task.Mission;

/** J2 and J9-J17 played by keys through GameManager, from the title's new game on. */
public class PlayTest {
	/**
	 * Returns true at the first entity with entityType 1 and the given spriteId, and false when
	 * the list is empty or none match.
	 */
	private static boolean effect(int skill) {
		for (int i = 0; i < EntityList.entities.size(); i++) {
			AnimatedSprite s = (AnimatedSprite) EntityList.entities.elementAt(i);
			if (s.entityType == 1 && s.spriteId == skill) {
				return true;
			}
		}
		return false;
	}

	private static int count(int item) {
		int n = 0;
		for (int i = 0; i < GameScreen.backpack.items.size(); i++) {
			// Each record holds the item id at 0 and the quantity at 2; quantities of all matching
			// records are added, so a count of 0 means the item is absent.
			int[] record = (int[]) GameScreen.backpack.items.elementAt(i);
			n += record[0] == item ? record[2] : 0;
		}
		return n;
	}

	/** J2 */
	@Test
	public void newGameLoadsTheTownAndWalksTheHeroInAtTheChosenDifficulty() throws Exception {
		// Difficulty 1 is chosen here, and the menu cursor later has to show the same entry.
		Play.fromTitle(1);
		assertTrue(GameState.mapLoader.total > 3);
		Play.settle();
		assertEquals("青石镇", GameState.map.getMapName());
		assertEquals(1, Play.game.menu.cursor);
		// Position divided by 16 gives the tile, so the hero starts on tile (10, 18).
		assertEquals(10, hero.posX / 16);
		assertEquals(18, hero.posY / 16);
	}

	/** J9 */
	@Test
	public void aHeldArrowWalksUntilReleasedWallsBlockAndATapSteers() throws Exception {
		Play.newGame();
		int x = hero.posX;
		int view = GameState.map.offsetX;
		// onKey without a release holds left, so in three frames the hero moves 3 × moveStep left
		// and the map offset moves the same amount the other way.
		Play.game.onKey(52);
		GameDriver.frames(3);
		assertEquals(1, hero.pose);
		assertEquals(x - 3 * hero.moveStep, hero.posX);
		assertEquals(view + 3 * hero.moveStep, GameState.map.offsetX);
		// Releasing the input stops the hero: pose returns to 0 and posX stays put.
		GameManager.resetInput();
		GameDriver.frames(3);
		assertEquals(0, hero.pose);
		assertEquals(x - 3 * hero.moveStep, hero.posX);
		// Forty frames are enough to reach the wall, where the hero's left edge, posX minus half
		// its width, stops at 16, the right side of column 0.
		Play.hold(52, 40);
		// the town's west wall (column 0) stops the hero's left edge at its own
		assertEquals(16, hero.posX - hero.getWidth() / 2);
		// With sMlt.gameEngine set, the canvas passes pointer events to the engine; a tap 80
		// pixels right of the map origin moves the hero two steps right of the wall.
		GameCanvas canvas = new GameCanvas(null);
		sMlt.gameEngine = Play.game;
		canvas.pointerPressed(GameState.map.x + 80, GameState.map.y - 10);
		GameDriver.frames(2);
		canvas.pointerReleased(GameState.map.x + 80, GameState.map.y - 10);
		GameDriver.frames(2);
		assertEquals(16 + hero.getWidth() / 2 + 2 * hero.moveStep, hero.posX);
		// A tap near the bottom-right corner of the 240-pixel-wide screen opens state -4, the
		// screen TitleTest checks as the help.
		canvas.pointerPressed(235, 315);
		GameDriver.frame();
		assertEquals(-4, GameScreen.mapWidth);
	}

	/** J10 */
	@Test
	public void fireStrikesTheMonsterInFrontWithTheHerosAttackAndDefence() throws Exception {
		Play.newGame();
		final Monster wolf = Play.field(30);
		GameDriver.press(53);
		assertEquals(3, hero.pose);
		GameDriver.until(() -> wolf.hp < wolf.maxHp, 20);
		// damage is applyDefense(defence 45, attack 40): 38 plus up to a tenth
		int dealt = wolf.maxHp - wolf.hp;
		// Random damage gives a window from 38 to 41, not a single value.
		assertTrue(dealt + " dealt", dealt >= 38 && dealt <= 41);
		// A hit adds one popup on the wolf and makes it the engine's banner.
		assertEquals(1, wolf.popups.size());
		assertSame(wolf, Play.game.banner);
	}

	/** J11 */
	@Test
	public void skillKeysNeedTheSkillsLevelAndCostEnergy() throws Exception {
		Play.newGame();
		// Key 49 at the starting level fails with the level notice and leaves pose 0; at level 2
		// with full energy it sets pose 4, spends 15 energy and spawns effect 7.
		GameDriver.press(49);
		assertEquals("等级不足:2", GameScreen.message);
		assertEquals(0, hero.pose);
		GameDriver.clearMessages();
		hero.level = 2;
		hero.energy = hero.maxEnergy;
		GameDriver.press(49);
		assertEquals(4, hero.pose);
		assertEquals(hero.maxEnergy - 15, hero.energy);
		GameDriver.until(() -> effect(7), 20);
	}

	/** J12 */
	@Test
	public void hashAndStarDrinkAnHpAndAnEnergyPotion() throws Exception {
		Play.newGame();
		// Key 35 drinks item 2, raising HP from 10 to 60 and leaving 2; key 42 drinks the added
		// item 1, giving 30 to 32 energy.
		GameScreen.backpack.addItem(1);
		hero.hp = 10;
		hero.energy = 0;
		GameDriver.press(35);
		assertEquals(60, hero.hp);
		assertEquals(2, count(2));
		GameDriver.press(42);
		assertTrue(hero.energy >= 30 && hero.energy <= 32);
		assertEquals(0, count(1));
	}

	/** J13 */
	@Test
	public void aMonsterApproachesAndHitsThroughDefenceAndTheEliteIsStronger() throws Exception {
		Play.newGame();
		final Monster wolf = Play.field(45);
		final int hp = hero.hp;
		// Waits up to 300 frames for the wolf to approach and hit; the hit lands within 30 pixels
		// and is smaller than its attack, because defence cuts it.
		GameDriver.until(() -> hero.hp < hp, 300);
		assertTrue(hero.posY - wolf.posY < 30);
		assertTrue(hp - hero.hp < wolf.attack);
		Monster king = Play.find(8);
		assertEquals(11, king.renderMode);
		// With the king at level 3, for example, maxHp would be 2 × 53 × 4 = 424.
		assertEquals(2 * (50 + king.level) * (king.level + 1), king.maxHp);
		assertTrue(effect(11));
	}

	/** J14 */
	@Test
	public void killsPayCountTowardTheMissionAndTheKingsDeathScriptRuns() throws Exception {
		Play.newGame();
		// Mission 0 is marked as taken; each wolf at HP 1 dies to one hit and pays wolf.gold ×
		// (goldBonus + 1), so a 5-gold wolf pays 5 with no bonus.
		GameState.mapLoader.setStatus(0, 1);
		for (int n = 1; n <= 3; n++) {
			final Monster wolf = Play.field(30);
			wolf.hp = 1;
			int gold = hero.gold;
			GameDriver.press(53);
			GameDriver.until(() -> wolf.hp < 1, 20);
			assertEquals(gold + wolf.gold * (GameScreen.purchaseScreen.goldBonus + 1), hero.gold);
			assertEquals(n, GameState.mapLoader.getKilled(0));
			GameDriver.frames(6);
		}
		// The third kill completes the mission: status 2 and the completion message.
		assertEquals(2, GameState.mapLoader.getStatus(0));
		assertEquals("<1任务:>'<2驱逐野狼>' 已经完成", GameScreen.message);
		GameDriver.clearMessages();
		final Monster king = Play.find(8);
		// The king is put 30 pixels above the hero so that fire reaches it.
		king.posX = hero.posX;
		king.posY = hero.posY - 30;
		king.hp = 1;
		int gold = hero.gold;
		GameDriver.press(53);
		GameDriver.until(() -> GameScreen.mapWidth == 3, 20);
		Play.settle();
		// The king's death opens dialog state 3, and after the script the gold includes its bounty
		// plus 30 more.
		assertEquals(gold + king.gold * (GameScreen.purchaseScreen.goldBonus + 1) + 30, hero.gold);
	}

	/** J15 */
	@Test
	public void enoughExperienceLevelsUpToFullHpAndEnergy() throws Exception {
		Play.newGame();
		final Monster wolf = Play.field(30);
		hero.level = 1;
		// One point short of expForLevel, so the kill levels up: level 2, maxHp up by 25, and HP
		// and energy full.
		hero.experience = SkillHandler.expForLevel() - 1;
		hero.hp = 50;
		hero.energy = 1;
		int maxHp = hero.maxHp;
		wolf.hp = 1;
		GameDriver.press(53);
		GameDriver.until(() -> wolf.hp < 1, 20);
		assertEquals(2, hero.level);
		assertEquals("恭喜升级2", GameScreen.noticeText);
		assertEquals(maxHp + 25, hero.maxHp);
		assertEquals(hero.maxHp, hero.hp);
		assertEquals(hero.maxEnergy, hero.energy);
	}

	/** J16 */
	@Test
	public void atNoHpAKeyRevivesTheHeroInTheCamp() throws Exception {
		Play.newGame();
		Play.field(28);
		// With HP 1 next to the wolf, its hit kills the hero; fire then refills HP and settle puts
		// the hero in the town at tile (11, 11).
		hero.hp = 1;
		GameDriver.until(() -> GameScreen.messageNew, 300);
		assertEquals("角色被杀死,确定键返回营地", GameScreen.message);
		GameDriver.press(53);
		assertEquals(hero.maxHp, hero.hp);
		Play.settle();
		assertEquals("青石镇", GameState.map.getMapName());
		assertEquals(11, hero.posX / 16);
		assertEquals(11, hero.posY / 16);
	}

	/** J17: a scripted walk goes down, then left, to its point. */
	@Test
	public void aScriptedWalkReachesAPointBelowAndToTheLeft() throws Exception {
		Play.newGame();
		// The target uses full-width commas, and the hero must end on tile (7, 21) with play state
		// 2.
		GameState.skills.startPath(0, "7，21，0");
		GameDriver.until(() -> GameScreen.mapWidth == 2, 200);
		assertEquals(7, hero.posX / 16);
		assertEquals(21, hero.posY / 16);
	}

	/** J17 */
	@Test
	public void fireNextToTheChiefTalksThroughPagesAndGivesTheMission() throws Exception {
		Play.newGame();
		// Left for 8 frames and up for 50 puts the hero next to the chief, spriteId 2.
		Play.hold(52, 8);
		Play.hold(50, 50);
		assertEquals(2, GameState.skills.currentMonster.spriteId);
		// Fire opens dialog state 4, a second fire stays on 4 for the next page, and further
		// presses return to play, after which the mission text shows and status 0 becomes 1.
		GameDriver.press(53);
		GameDriver.frame();
		assertEquals(4, GameScreen.mapWidth);
		GameDriver.press(53);
		assertEquals(4, GameScreen.mapWidth);
		GameDriver.until(() -> {
			GameDriver.press(53);
			return GameScreen.mapWidth == 2;
		}, 5);
		GameDriver.until(() -> GameScreen.messageNew, 5);
		assertEquals(Mission.getDescription(0), GameScreen.message);
		assertEquals(1, GameState.mapLoader.getStatus(0));
	}
}
