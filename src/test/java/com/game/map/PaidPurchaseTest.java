package com.game.map;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.game.GameDriver;
import com.game.Play;
import com.game.entity.Monster;
import com.game.ui.GameScreen;
import com.game.ui.PurchaseScreen;

/** J21 with payment granted: each purchase applies its effect, and commit keeps the levels. */
public class PaidPurchaseTest {
	@After
	public void unpaid() {
		PurchaseInfo.granted = false;
	}

	/** Opens the screen as a merchant's "state" line does and confirms, then reads the kept levels back. */
	private static void buy(int screen, int times) {
		for (int i = 0; i < times; i++) {
			GameScreen.mapWidth = screen;
			GameDriver.press(53);
			assertEquals(GameScreen.purchaseScreen.successMessage, GameScreen.message);
			GameDriver.clearMessages();
		}
		assertEquals(levels(GameScreen.purchaseScreen), levels(new PurchaseScreen()));
	}

	private static String levels(PurchaseScreen s) {
		return s.physicalLevel + " " + s.defenseLevel + " " + s.dropMode + " " + s.hpLevel + " " + s.expLevel + " "
				+ s.goldLevel + " " + s.extraLevel + " " + s.attackLevel + " " + s.purchaseFlags[0] + s.purchaseFlags[1];
	}

	@Test
	public void eachPaidPurchaseAppliesItsEffectAndIsKept() throws Exception {
		Play.newGame();
		PurchaseInfo.granted = true;
		Monster p = GameState.player;
		PurchaseScreen s = GameScreen.purchaseScreen;
		int level = p.level;
		buy(1000, 1);
		assertEquals(level + 5, p.level);
		while (p.level <= 60) {
			buy(1000, 1);
		}
		buy(1001, 1);
		buy(1002, 1);
		// 1003 and 1007 commit from their second purchase on.
		buy(1003, 2);
		int maxHp = p.maxHp;
		buy(1004, 1);
		assertEquals(maxHp + s.hpBonus, p.maxHp);
		buy(1005, 1);
		int gold = p.gold;
		buy(1006, 1);
		assertEquals(gold + s.goldBonus, p.gold);
		buy(1007, 2);
		buy(1009, 1);
		assertEquals("1 1 3 1 1 1 2 0 truefalse", levels(s));
	}
}
