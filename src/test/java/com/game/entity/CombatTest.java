/*
 * Checks combat arithmetic on a fresh game: damage through defence, experience paid by level gap,
 * stat gains per level, picking up drops, and revival after death. Some tests call the formulas
 * directly; others place monsters with Play.field and run frames.
 */
package com.game.entity;

import static com.game.Play.hero;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.game.GameDriver;
import com.game.Play;
import com.game.map.GameState;
import com.game.ui.GameScreen;

/** Damage through defence, experience by level gap, levelling, drops and death. */
public class CombatTest {
	@Before
	public void play() throws Exception {
		Play.newGame();
	}

	@Test
	public void defenceCutsItsShareOfTheDamageBeforeATenthIsAdded() {
		// The result varies between calls, so twenty tries are checked against bounds. With
		// defence equal to the damage, 100 loses a third to 67, and the added tenth keeps it at
		// most 73.
		for (int i = 0; i < 20; i++) {
			int none = Monster.applyDefense(100, 0);
			int third = Monster.applyDefense(100, 100);
			assertTrue(none >= 100 && none <= 110);
			assertTrue(third >= 67 && third <= 73);
		}
	}

	@Test
	public void aKillPaysExperienceByTheLevelGap() {
		hero.level = 30;
		// Monsters near the hero's level pay their experience times this factor, one more than the
		// bought exp level.
		int bonus = GameScreen.purchaseScreen.expLevel + 1;
		Monster weak = new Monster(7, 1);
		weak.chooseRandomDirection();
		GameState.skills.onEnemyDamaged(weak.hp, weak, 0);
		// more than ten levels below the hero: 40%, with no bonus
		assertEquals(weak.experience * 40 / 100, hero.experience);
		Monster near = new Monster(7, 26);
		near.chooseRandomDirection();
		int exp = hero.experience;
		GameState.skills.onEnemyDamaged(near.hp, near, 0);
		// A level-26 monster is within ten levels of a level-30 hero, so it pays in full, times
		// the bonus.
		assertEquals(exp + near.experience * bonus, hero.experience);
	}

	@Test
	public void levelsAboveTwentyGainMoreAndTheSurplusIsLostUpToTheCap() {
		hero.level = 21;
		// The seven points past the threshold are lost: experience ends at 0, not 7.
		hero.experience = SkillHandler.expForLevel() + 7;
		int maxHp = hero.maxHp;
		int maxEnergy = hero.maxEnergy;
		int attack = hero.attack;
		int defence = hero.defense;
		GameState.skills.checkLevelUp();
		assertEquals(22, hero.level);
		assertEquals(0, hero.experience);
		assertEquals(maxHp + 55, hero.maxHp);
		assertEquals(maxEnergy + 45, hero.maxEnergy);
		assertEquals(attack + 70, hero.attack);
		assertEquals(defence + 55, hero.defense);
		hero.level = 100;
		hero.experience = 5000;
		GameState.skills.checkLevelUp();
		assertEquals(100, hero.level);
	}

	@Test
	public void onlyTheHeroTakesADropByWalkingIntoIt() {
		Monster wolf = Play.field(60);
		Monster drop = new Monster(1, 20);
		drop.chooseRandomDirection();
		drop.hp = 4;
		drop.posX = wolf.posX;
		drop.posY = wolf.posY + 6;
		EntityList.add(drop);
		int items = GameScreen.backpack.items.size();
		// The wolf tries to move into the drop 6 pixels below it; the bag and the drop's hp stay
		// unchanged.
		wolf.canMove((byte) 1, 4, 3);
		assertEquals(items, GameScreen.backpack.items.size());
		assertEquals(4, drop.hp);
		drop.posX = hero.posX;
		drop.posY = hero.posY - 2;
		// One frame of moving up walks the hero onto the drop placed 2 pixels above; taking it
		// sets its hp to 0.
		Play.hold(50, 1);
		assertEquals(items + 1, GameScreen.backpack.items.size());
		assertEquals("得到:大红药一件", GameScreen.noticeText);
		assertEquals(0, drop.hp);
	}

	@Test
	public void theDeathMessageClosingByItselfAlsoRevivesInTheCamp() {
		Play.field(200);
		hero.hp = 0;
		GameScreen.showMessage("角色被杀死,确定键返回营地");
		GameDriver.until(() -> GameScreen.messageShown, 50);
		GameDriver.frame();
		// For example, with a font height of 16, (320 - 16 - 10) / 2 + 4 = 151.
		int bandY = (320 - GameScreen.fontHeight - 10) / 2 + 4;
		assertTrue(GameDriver.drawn(0, bandY, 240, GameScreen.fontHeight, 15866651, true));
		// The message closes by itself, without fire, and must still restore hp and then lead play
		// to map 1.
		GameDriver.clearMessages();
		assertEquals(hero.maxHp, hero.hp);
		Play.settle();
		assertEquals(1, GameState.map.mapId);
	}
}
