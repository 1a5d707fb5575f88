/*
 * Walks a new player through the in-game screens by key codes: 50, 52, 54 and 56 move, and 53 is
 * fire. The helpers share one flow. keys presses each code and runs eight frames; talkTo walks
 * until a talker blocks the way, then pages its dialogs through settle. errand runs a fixed route
 * that leaves the hero by the potion shop with mission 3 done. GameScreen.mapWidth shows where
 * play is: 2 is free play, 101 to 103 are shop pages, 202 and the 300s are pause pages, and -3 is
 * the title. The save tests read the single record of the LXS_Black2 store.
 */
package com.game.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.Lx.GameManager;
import com.game.GameDriver;
import com.game.Play;
import com.game.entity.EntityList;
import com.game.entity.Monster;
import com.game.map.GameState;
import com.game.ui.GameScreen;

/** The in-game screens as a new player reaches them: shop, pause menu, help, save and load. */
public class InGameTest {
	/** Reads dialogs and messages until play goes on with no script running, or a shop opens. */
	static void settle() {
		// && binds tighter than ||, so the stop is either the shop (101) or free play with no new
		// message and an idle script.
		for (int i = 0; i < 400; i++) {
			if (GameScreen.mapWidth == 101 || GameScreen.mapWidth == 2 && !GameScreen.messageNew && GameState.mapLoader.isReady()) {
				return;
			}
			if (GameScreen.mapWidth == 4 || GameScreen.messageNew) {
				GameDriver.press(53);
			} else {
				GameDriver.frame();
			}
		}
		throw new AssertionError("still in state " + GameScreen.mapWidth);
	}

	/** Walks until a talker blocks the way, then talks to it. */
	static void talkTo(int key, int npc) {
		GameDriver.game.onKey(key);
		// The direction key stays held until a talker becomes the current monster, for at most 100
		// frames; then all input is released.
		for (int i = 0; i < 100 && GameState.skills.currentMonster == null; i++) {
			GameDriver.frame();
		}
		GameManager.resetInput();
		assertEquals(npc, GameState.skills.currentMonster.spriteId);
		// Fire is pressed only once the cooldown is back at 0.
		GameDriver.until(new GameDriver.Condition() {
			public boolean holds() {
				return GameState.skills.cooldown == 0;
			}
		}, 50);
		GameDriver.press(53);
		settle();
	}

	/** The smith's errand: take the order (mission 3), bring it to the potion shop; it ends by the potion shop. */
	static void errand() {
		// Route in frames: up 40 and right 20, then talk upward to the smith (4). Then left 44 and
		// talk upward to the potion seller (3), who moves mission 3 to status 3.
		Play.hold(50, 40);
		Play.hold(54, 20);
		talkTo(50, 4);
		assertEquals(1, GameState.mapLoader.getStatus(3));
		Play.hold(52, 44);
		talkTo(50, 3);
		assertEquals(3, GameState.mapLoader.getStatus(3));
	}

	/**
	 * As the tests read it, index 1 of the record is the worn flag and index 2 the count.
	 */
	static int[] record(int i) {
		return (int[]) GameScreen.backpack.items.elementAt(i);
	}

	static void keys(int[] keys) {
		for (int i = 0; i < keys.length; i++) {
			GameDriver.press(keys[i]);
			// Eight frames after each press let the screen act on it before the next press.
			GameDriver.frames(8);
		}
	}

	static byte[] saved() throws Exception {
		// The store is opened with create set, so a missing store yields zero records and fails
		// the count check.
		RecordStore store = RecordStore.openRecordStore("LXS_Black2", true);
		assertEquals(1, store.getNumRecords());
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}

	/** J18: the potion shop buys while the gold lasts, sells one of a stack, and cancels back to play. */
	@Test
	public void shopBuysSellsAndCancels() throws Exception {
		// After the errand the hero has 16 gold. One buy costs 10, leaving 6, so a second buy is
		// refused; selling one back then pays 3, giving 9.
		Play.newGame();
		errand();
		assertEquals(16, GameState.player.gold);
		talkTo(50, 3);
		assertEquals(101, GameScreen.mapWidth);
		keys(new int[] { 53, 53 });
		assertEquals("购买成功", GameScreen.message);
		assertEquals(6, GameState.player.gold);
		assertEquals(4, record(1)[2]);
		GameDriver.clearMessages();
		keys(new int[] { 53 });
		assertEquals("金钱不足", GameScreen.message);
		assertEquals(6, GameState.player.gold);
		GameDriver.clearMessages();
		keys(new int[] { 7, 56, 53, 53 });
		assertEquals(103, GameScreen.mapWidth);
		assertEquals("卖出成功", GameScreen.message);
		assertEquals(9, GameState.player.gold);
		assertEquals(3, record(1)[2]);
		GameDriver.clearMessages();
		keys(new int[] { 7, 50, 50, 53 });
		assertEquals(2, GameScreen.mapWidth);
		assertEquals(4, GameScreen.backpack.items.size());
	}

	/** J19: every page of the pause menu, then back to the title and a new game. */
	@Test
	public void pauseMenuPagesThenBackToTitleAndAgain() throws Exception {
		Play.newGame();
		errand();
		assertEquals(1, GameState.player.level);
		keys(new int[] { 6, 53 });
		assertEquals(302, GameScreen.mapWidth);
		keys(new int[] { 7, 56, 53, 53, 53 });
		assertEquals(202, GameScreen.mapWidth);
		assertEquals(1, record(0)[1]);
		int hp = GameState.player.maxHp;
		GameState.player.hp = hp - 10;
		keys(new int[] { 53, 53 });
		assertEquals(hp, GameState.player.hp);
		assertEquals(2, record(1)[2]);
		keys(new int[] { 54, 53, 56, 53 });
		assertEquals(3, GameScreen.backpack.items.size());
		assertEquals(7, record(2)[0]);
		keys(new int[] { 7 });
		assertEquals(2, GameScreen.mapWidth);

		int attack = GameState.player.getAttack();
		keys(new int[] { 6, 56, 56, 53, 54, 52, 53, 53, 53 });
		assertEquals("成功使用：烈焰之书", GameScreen.message);
		// The book raises attack by a tenth, rounded down; for example, 50 becomes 55.
		assertEquals(attack * 11 / 10, GameState.player.getAttack());
		GameDriver.clearMessages();
		keys(new int[] { 54, 53, 56, 56, 53 });
		assertEquals("等级不足", GameScreen.message);
		assertEquals(306, GameScreen.mapWidth);
		GameDriver.clearMessages();

		keys(new int[] { 7, 7, 56, 53, 53 });
		assertEquals(303, GameScreen.mapWidth);
		keys(new int[] { 56, 56, 56, 53 });
		assertEquals(308, GameScreen.mapWidth);
		keys(new int[] { 56, 50, 7 });
		assertEquals(303, GameScreen.mapWidth);
		keys(new int[] { 7, 56, 53, 53 });
		assertEquals(2, GameScreen.mapWidth);
		keys(new int[] { 6, 7 });
		assertEquals(2, GameScreen.mapWidth);
		boolean sound = GameState.controller.bgm.playing;
		// Toggling sound on the system page flips the music's playing flag, whichever way it
		// started.
		keys(new int[] { 6, 50, 53, 56, 56, 53 });
		assertEquals(!sound, GameState.controller.bgm.playing);
		keys(new int[] { 56, 53, 7, 53, 6 });
		assertEquals(-3, GameScreen.mapWidth);

		// Two fires at the title start a new game. The checks show that level, gold, mission 3 and
		// the bag are back to their starting values.
		GameDriver.press(53);
		GameDriver.press(53);
		settle();
		assertEquals(0, GameState.player.level);
		assertEquals(1, GameState.player.gold);
		assertEquals(0, GameState.mapLoader.getStatus(3));
		assertEquals(3, GameScreen.backpack.items.size());
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, record(0));
		assertArrayEquals(new int[] { 2, 0, 3, 0 }, record(1));
	}

	/** J20: the right soft key in play opens the help and closes it again. */
	@Test
	public void helpInPlayReturnsToTheGame() throws Exception {
		Play.newGame();
		GameDriver.press(7);
		TitleTest.assertHelpShowsItsWholeText();
		GameDriver.press(7);
		assertEquals(2, GameScreen.mapWidth);
	}

	/** J24: the system page saves into one record, and saving again overwrites it. */
	@Test
	public void saveKeepsOneRecord() throws Exception {
		try {
			// Deleting first means the store holds only this test's saves; any failure, as when no
			// store exists yet, is ignored.
			RecordStore.deleteRecordStore("LXS_Black2");
		} catch (Exception e) {
		}
		Play.newGame();
		keys(new int[] { 6, 50, 53, 56, 53 });
		assertEquals("保存成功", GameScreen.message);
		assertEquals(2, GameScreen.mapWidth);
		byte[] first = saved();
		GameDriver.clearMessages();
		// Five frames of moving change the hero's position, so the second save must differ, while
		// saved() still finds one record.
		Play.hold(50, 5);
		keys(new int[] { 6, 50, 53, 56, 53 });
		assertFalse(java.util.Arrays.equals(first, saved()));
	}

	/** J3: after a restart the title's load entry resumes the save exactly. */
	@Test
	public void loadResumesTheSave() throws Exception {
		Play.newGame();
		errand();
		keys(new int[] { 6, 56, 53, 53, 53, 7 });
		Play.hold(56, 6);
		keys(new int[] { 6, 50, 53, 56, 53 });
		byte[] save = saved();
		Monster hero = GameState.player;
		int drawX = GameState.skills.getDrawX();
		int drawY = GameState.skills.getDrawY();
		int inhabitants = EntityList.entities.size();
		// Flattens the bag at four ints per record: entry i is record i / 4, field i % 4, so entry
		// 6 is record 1, field 2.
		int[] bag = new int[GameScreen.backpack.items.size() * 4];
		for (int i = 0; i < bag.length; i++) {
			bag[i] = record(i / 4)[i % 4];
		}

		GameDriver.toTitleMenu();
		// 54 then fire picks the load entry; after one frame play is already free.
		GameDriver.press(54);
		GameDriver.press(53);
		GameDriver.frame();
		assertEquals(2, GameScreen.mapWidth);
		assertEquals(hero.level, GameState.player.level);
		assertEquals(hero.experience, GameState.player.experience);
		assertEquals(hero.hp, GameState.player.hp);
		assertEquals(hero.maxHp, GameState.player.maxHp);
		assertEquals(hero.gold, GameState.player.gold);
		assertEquals(hero.posX, GameState.player.posX);
		assertEquals(hero.posY, GameState.player.posY);
		assertEquals(3, GameState.mapLoader.getStatus(3));
		assertEquals(drawX, GameState.skills.getDrawX());
		assertEquals(drawY, GameState.skills.getDrawY());
		assertEquals(inhabitants, EntityList.entities.size());
		for (int i = 0; i < bag.length; i++) {
			assertEquals(bag[i], record(i / 4)[i % 4]);
		}
		// Saving again at once must reproduce the stored bytes exactly, so the load kept
		// everything the save writes.
		GameState.controller.saveGame();
		assertArrayEquals(save, saved());
	}
}
