/*
 * Drives the script engine from a fresh game. Each test loads a script file with its archive and
 * steps it, either by calling update directly or by running frames. It then checks statuses, kill
 * counts and progress against the game state the script changes. GameScreen.mapWidth shows where a
 * script has suspended: 4 while a dialog shows, and 3, 8 or 9 for the states the scripts open. The
 * last test round-trips the engine's saved bytes through a second MapLoader.
 */
package com.game.core;

import static com.game.Play.hero;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import com.game.GameDriver;
import com.game.Play;
import com.game.entity.EntityList;
import com.game.map.AnimatedSprite;
import com.game.map.GameState;
import com.game.task.Mission;
import com.game.ui.GameScreen;

/** The script engine: branches, suspension by dialogs, messages and states, the game's scripts, saving. */
public class MapLoaderTest {
	private MapLoader script;

	@Before
	public void play() throws Exception {
		Play.newGame();
		script = GameState.mapLoader;
	}

	/**
	 * The condition itself presses fire, so each check is one press, giving up after six. The
	 * extra frame lets the script run on past the dialog.
	 */
	private void pageDialog() {
		assertEquals(4, GameScreen.mapWidth);
		GameDriver.until(() -> {
			GameDriver.press(53);
			return GameScreen.mapWidth != 4;
		}, 6);
		GameDriver.frame();
	}

	@Test
	public void theChiefTakesTheDoneMissionThenADialogSuspendsAndTheNextTalkOffersTheNext() {
		script.setStatus(0, 2);
		int gold = hero.gold;
		script.loadScript("/n_2.s", "/script.z1");
		script.update();
		assertEquals(3, script.getStatus(0));
		assertEquals(gold + 30, hero.gold);
		// the reward message holds the script, then the thanks dialog suspends it
		int line = script.progress;
		script.update();
		assertEquals(line, script.progress);
		GameScreen.messageNew = false;
		script.update();
		assertEquals(4, GameScreen.mapWidth);
		// Putting the state back to free play by hand shows that the engine, not the screen, holds
		// the suspension: progress stays put until resume is called.
		GameScreen.mapWidth = 2;
		line = script.progress;
		script.update();
		assertEquals(line, script.progress);
		script.resume();
		script.update();
		assertTrue(script.isReady());
		script.loadScript("/n_2.s", "/script.z1");
		GameDriver.frame();
		pageDialog();
		GameDriver.until(() -> GameScreen.messageNew, 3);
		assertEquals(1, script.getStatus(1));
		assertEquals(Mission.getDescription(1), GameScreen.message);
	}

	@Test
	public void theHealersScriptWaitsInTheReviveMenuAndGoesOnAfterIt() {
		hero.hp = 1;
		script.loadScript("/n_5.s", "/script.z1");
		GameDriver.frame();
		pageDialog();
		assertEquals(8, GameScreen.mapWidth);
		int line = script.progress;
		GameDriver.frames(10);
		assertEquals(line, script.progress);
		GameDriver.press(53);
		assertEquals(hero.maxHp, hero.hp);
		GameDriver.frame();
		assertEquals(4, GameScreen.mapWidth);
	}

	@Test
	public void theKingsDeathScriptBandsPaysKillsEveryWolfInViewAndSpawnsOne() {
		GameState.map.moveTo("2", "14,27");
		Play.settle();
		script.setStatus(0, 1);
		for (int i = 0; i < EntityList.entities.size(); i++) {
			AnimatedSprite m = (AnimatedSprite) EntityList.entities.elementAt(i);
			if (m.spriteId == 7) {
				// Rows the wolves 60 pixels above and left of the hero, 8 pixels apart by list
				// index, so the script sees them all in view. For example, the entity at index 3
				// lands at hero.posX - 36.
				m.posX = hero.posX - 60 + i * 8;
				m.posY = hero.posY - 60;
			}
		}
		int gold = hero.gold;
		script.loadScript("/die_8.s", "/script.z1");
		GameDriver.frame();
		assertEquals(3, GameScreen.mapWidth);
		Play.settle();
		assertEquals(gold + 30, hero.gold);
		assertEquals(1, script.getKilled(0));
		int wolves = 0;
		for (int i = 0; i < EntityList.entities.size(); i++) {
			wolves += ((AnimatedSprite) EntityList.entities.elementAt(i)).spriteId == 7 ? 1 : 0;
		}
		// only the one the script spawns at 6,20
		assertEquals(1, wolves);
	}

	@Test
	public void theGuidesHeroAnimationHoldsTheScriptUntilItHasPlayed() {
		script.loadScript("/n_9.s", "/script.z1");
		GameDriver.frame();
		pageDialog();
		assertEquals(9, GameScreen.mapWidth);
		assertEquals(4, hero.pose);
		GameDriver.frames(20);
		assertEquals(9, GameScreen.mapWidth);
		GameDriver.until(() -> GameScreen.messageNew, 80);
		assertEquals(2, GameScreen.mapWidth);
		assertEquals(1, script.getStatus(2));
	}

	@Test
	public void thePotionSellersDrawPicksOneToThreeAndBranchesOnIt() {
		HashSet<Integer> lines = new HashSet<Integer>();
		// Each run resets to free play and loads afresh, so its first update stops on the line
		// after whichever greeting the draw picked. Forty runs give each of the three outcomes
		// many chances to appear.
		for (int i = 0; i < 40; i++) {
			GameScreen.mapWidth = 2;
			script.loadScript("/n_3.s", "/script.z1");
			script.update();
			lines.add(script.progress);
		}
		// the line after each of its three greetings
		assertEquals(new HashSet<Integer>(Arrays.asList(5, 8, 11)), lines);
	}

	@Test
	public void statusesKillsAndVariablesSurviveSavingAndLoading() throws Exception {
		script.setStatus(2, 1);
		script.setKilled(0, 2);
		script.setVar("rad", 3);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		script.save(new DataOutputStream(saved));
		// A second engine, built with null and the mission count, reads the bytes back. Saving it
		// again must give identical bytes, which also covers the variable, since that is not read
		// back directly.
		MapLoader loaded = new MapLoader(null, Mission.getCount());
		loaded.load(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		loaded.save(new DataOutputStream(again));
		assertArrayEquals(saved.toByteArray(), again.toByteArray());
		assertEquals(1, loaded.getStatus(2));
		assertEquals(2, loaded.getKilled(0));
	}
}
