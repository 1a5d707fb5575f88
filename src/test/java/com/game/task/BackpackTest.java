package com.game.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import com.game.GameDriver;
import com.game.Play;
import com.game.map.GameState;
import com.game.ui.GameScreen;

/** The rules the backpack and the shop rest on: stacking, a full bag, equipping by type, selling. */
public class BackpackTest {
	private Backpack bag;

	@Before
	public void start() throws Exception {
		Play.newGame();
		bag = GameScreen.backpack;
		bag.items.removeAllElements();
	}

	/** A stack takes up to the goods' cap (5); one more goes to one stack only; a full bag takes nothing. */
	@Test
	public void potionsStackUpToTheirCap() {
		for (int i = 0; i < 6; i++) {
			bag.addItem(1);
		}
		assertArrayEquals(new int[] { 1, 0, 5, 0 }, InGameTest.record(0));
		assertArrayEquals(new int[] { 1, 0, 1, 0 }, InGameTest.record(1));
		int maxHp = GameState.player.maxHp;
		GameState.player.energy = GameState.player.maxEnergy - 5;
		GameDriver.press(42);
		assertEquals(GameState.player.maxEnergy, GameState.player.energy);
		assertEquals(maxHp, GameState.player.maxHp);
		assertEquals(4, InGameTest.record(0)[2]);
		bag.addItem(1);
		assertEquals(5, InGameTest.record(0)[2]);
		assertEquals(1, InGameTest.record(1)[2]);

		while (bag.items.size() < 16) {
			bag.addItem(0);
		}
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, InGameTest.record(15));
		assertFalse(bag.addItem(1));
		assertEquals("背包已经装满", GameScreen.message);
		assertEquals(16, bag.items.size());
	}

	/** One item is worn per type and its power counts at once; an item above the hero's level is refused. */
	@Test
	public void equippingKeepsOneItemPerType() {
		bag.addItem(0);
		bag.addItem(0);
		bag.addItem(6);
		bag.addItem(3);
		int attack = GameState.player.getAttack();
		int defence = GameState.player.getDefense();
		InGameTest.keys(new int[] { 6, 56, 53, 53, 53 });
		assertEquals(1, InGameTest.record(0)[1]);
		assertEquals(attack + 5, GameState.skills.getDrawY());
		InGameTest.keys(new int[] { 53, 53 });
		assertEquals(0, InGameTest.record(0)[1]);
		assertEquals(1, InGameTest.record(1)[1]);
		assertEquals(attack + 5, GameState.skills.getDrawY());
		InGameTest.keys(new int[] { 54, 53, 53 });
		assertEquals("等级不足", GameScreen.message);
		assertEquals(203, GameScreen.mapWidth);
		assertEquals(0, InGameTest.record(2)[1]);
		GameDriver.clearMessages();
		InGameTest.keys(new int[] { 7, 54, 53, 53 });
		assertEquals(1, InGameTest.record(3)[1]);
		assertEquals(1, InGameTest.record(1)[1]);
		assertEquals(defence + 3, GameState.skills.getDrawX());
	}

	/** Using a potion from the bag leaves music that is off, off. */
	@Test
	public void usingAnItemLeavesMusicOff() {
		bag.addItem(1);
		bag.addItem(1);
		assertFalse(GameState.controller.bgm.playing);
		InGameTest.keys(new int[] { 6, 56, 53, 53, 53 });
		assertEquals(1, InGameTest.record(0)[2]);
		assertFalse(GameState.controller.bgm.playing);
	}

	/** A bag whose grid is empty opens, as on a fresh start with nothing but worn gear. */
	@Test
	public void anEmptyBagOpens() {
		GameScreen.backpack = new Backpack();
		InGameTest.keys(new int[] { 6, 56, 53 });
		assertEquals(202, GameScreen.mapWidth);
	}

	/** The gear shop sells each entry of its list in turn, and refuses a buy into a full bag without taking gold. */
	@Test
	public void shopSellsEachEntryAndRefusesAFullBag() {
		bag.addItem(0);
		bag.addItem(2);
		bag.addItem(3);
		GameState.player.gold = 100;
		TradeScreen shop = new TradeScreen();
		shop.open(1, false);
		int[] keys = { 56, 53, 53, 53 };
		for (int i = 0; i < keys.length; i++) {
			GameScreen.gameKey = keys[i];
			shop.update();
		}
		assertEquals(103, GameScreen.mapWidth);
		assertEquals(110, GameState.player.gold);
		assertEquals(1, bag.items.size());
		assertEquals(2, InGameTest.record(0)[0]);

		while (bag.items.size() < 16) {
			bag.addItem(3);
		}
		int[] buy = { 7, 50, 53, 53 };
		for (int i = 0; i < buy.length; i++) {
			GameScreen.gameKey = buy[i];
			shop.update();
		}
		assertEquals(102, GameScreen.mapWidth);
		assertEquals("你的包裹已满", GameScreen.message);
		assertEquals(110, GameState.player.gold);
		assertEquals(16, bag.items.size());
	}
}
