/*
 * Drives the town's scripted screens by keys: talk loads a talker's script and reach steps frames,
 * pressing fire through dialog states 3 and 4, until GameScreen.mapWidth holds the wanted state.
 * The merchant test opens each purchase screen in turn, checks that fire fails and changes nothing
 * in a snapshot of hero and purchase fields, then leaves and waits for the town to come back with
 * its entity count unchanged. The healer test checks that the revive menu's cursor wraps and that
 * reviving fills HP and lands the hero at the camp.
 */
package com.game.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.game.GameDriver;
import com.game.Play;
import com.game.entity.EntityList;
import com.game.entity.Monster;
import com.game.map.GameState;
import com.game.ui.GameScreen;
import com.game.ui.PurchaseScreen;

/** The screens the town's scripts open: purchase screens (J21) and the revive menu (J22). */
public class ScriptScreensTest {
	/** Runs a talker's script as fire next to it does, until it opens the given state. */
	public static void talk(int id, int state) {
		// The script name is built from the id, so talk(10, …) loads "/n_10.s".
		GameState.mapLoader.loadScript("/n_" + id + ".s", "/script.z1");
		reach(state);
	}

	/** Frames, with fire through dialogs, until the state is reached (state 2: with no script left). */
	public static void reach(int state) {
		// The loop is bounded so that a state that never comes fails with the AssertionError below
		// instead of hanging the test.
		for (int i = 0; i < 3000; i++) {
			// For state 2 the loader must also report ready, so a script still running over the
			// play screen keeps the loop going.
			if (GameScreen.mapWidth == state && (state != 2 || GameState.mapLoader.isReady())) {
				return;
			}
			// In dialog states fire is pressed only once messageNew is false; while a message is
			// new the loop just advances a frame.
			if ((GameScreen.mapWidth == 3 || GameScreen.mapWidth == 4) && !GameScreen.messageNew) {
				GameDriver.press(53);
			} else {
				GameDriver.frame();
			}
		}
		throw new AssertionError("state " + state + " not reached, at " + GameScreen.mapWidth);
	}

	/**
	 * Joins the fields into one string so that a single equality shows a failed purchase left all
	 * of them unchanged; the two flags are appended without a separator.
	 */
	private static String snapshot() {
		Monster p = GameState.player;
		PurchaseScreen s = GameScreen.purchaseScreen;
		return p.level + " " + p.experience + " " + p.maxHp + " " + p.gold + " " + s.physicalLevel + " " + s.defenseLevel
				+ " " + s.dropMode + " " + s.hpLevel + " " + s.expLevel + " " + s.goldLevel + " " + s.extraLevel + " "
				+ s.attackLevel + " " + s.purchaseFlags[0] + s.purchaseFlags[1];
	}

	@Test
	public void eachMerchantsScreenFailsUnpaidAndLeavesToARebuiltTown() throws Exception {
		Play.newGame();
		int town = EntityList.entities.size();
		for (int i = 0; i < 9; i++) {
			// Talkers 10 to 17 open states 1000 to 1007, and talker 18 opens 1009.
			int screen = i < 8 ? 1000 + i : 1009;
			talk(10 + i, screen);
			String before = snapshot();
			// On screen 1009, key 50 must land on entry 2 and key 56 back on entry 0.
			if (screen == 1009) {
				GameDriver.press(50);
				assertEquals(2, GameScreen.purchaseScreen.selectedIndex);
				GameDriver.press(56);
				assertEquals(0, GameScreen.purchaseScreen.selectedIndex);
			}
			GameDriver.press(53);
			// Screen 1009 first refuses on level; raised to 61, the next fire gets as far as
			// payment and fails with the screen's failMessage.
			assertEquals(screen == 1009 ? "等级不够" : GameScreen.purchaseScreen.failMessage, GameScreen.message);
			assertEquals(before, snapshot());
			GameDriver.clearMessages();
			if (screen == 1009) {
				GameState.player.level = 61;
				GameDriver.press(53);
				assertEquals(GameScreen.purchaseScreen.failMessage, GameScreen.message);
				assertFalse(GameScreen.purchaseScreen.purchaseFlags[0]);
				GameState.player.level = 0;
				GameDriver.clearMessages();
			}
			GameDriver.press(7);
			// Key 7 leaves: screen 1009 goes straight to play (2), the first four merchants go to
			// state 6 and the rest to 1008.
			assertEquals(screen == 1009 ? 2 : i < 4 ? 6 : 1008, GameScreen.mapWidth);
			reach(2);
			assertEquals(1, GameState.map.mapId);
			// An equal count shows that the town was rebuilt with no entities lost or doubled.
			assertEquals(town, EntityList.entities.size());
		}
	}

	/** The second entry, reviving in town, also takes the hero back to the camp. */
	@Test
	public void healersReviveMenuWrapsAndRestoresFullHp() throws Exception {
		Play.newGame();
		// HP 1 makes the revive's refill visible, and scrollOffset 0 gives the cursor steps a
		// known start.
		GameState.player.hp = 1;
		GameScreen.scrollOffset = 0;
		talk(5, 8);
		// The menu has two entries: 56 goes 0→1→0, and 50 wraps from 0 to 1.
		GameDriver.press(56);
		assertEquals(1, GameScreen.scrollOffset);
		GameDriver.press(56);
		assertEquals(0, GameScreen.scrollOffset);
		GameDriver.press(50);
		assertEquals(1, GameScreen.scrollOffset);
		GameDriver.press(53);
		assertEquals(GameState.player.maxHp, GameState.player.hp);
		assertEquals(2, GameScreen.mapWidth);
		reach(2);
		// Position divided by 16 gives the tile, so the hero must stand on tile (11, 11), the
		// camp.
		assertEquals(11, GameState.player.posX / 16);
		assertEquals(11, GameState.player.posY / 16);
	}
}
