/*
 * Holds the levels bought on each purchase screen and draws the offer screen chosen by
 * GameScreen.mapWidth. The constructor reads the levels from record 1 of the LXS_Pay store, pay
 * hands a fee code to PurchaseInfo, and commit writes the levels back to that record. A level
 * changed after a paid purchase lasts past a restart only once commit has run.
 */
package com.game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import com.game.map.GameState;
import com.game.map.PurchaseInfo;

/**
 * The purchase screens 1000 to 1009: what each offers, the levels bought so far and their
 * bonuses. Bought levels are kept in their own record store and read back when it is made.
 */
public final class PurchaseScreen {
	private static final String STORE = "LXS_Pay";
	/**
	 * Indexed by mapWidth - 1000, and OFFERS follows the same order. Entry 8 is empty, and paint
	 * draws nothing for that screen.
	 */
	private static final String[] TITLES = { "经验大礼包", "体力强化", "防御强化", "掉宝率提升", "生命上限提升", "经验加成", "金币大礼包",
			"额外物品", "", "技能商店" };
	private static final String[] OFFERS = { "立刻提升5级", "攻击力永久提升", "防御力永久提升", "怪物掉落更多宝物", "生命上限永久提升", "杀怪经验翻倍",
			"立刻获得大量金币", "获得额外物品", "", "角色等级61级以上可购买" };

	public int levelUpCount = 5;
	public int hpBonus = 10;
	public int goldBonus = 10;
	public int bonus = 2;
	public int physicalLevel;
	public int defenseLevel;
	public int dropMode;
	public int hpLevel;
	public int expLevel;
	public int goldLevel;
	public int extraLevel;
	public int attackLevel;
	/**
	 * Stored after the eight levels, in this order, in the same record.
	 */
	public boolean[] purchaseFlags = new boolean[2];
	public String[] skillNames = { "烈焰护体", "冰霜之心", "攻击强化" };
	public int selectedIndex;
	public String successMessage = "购买成功";
	public String failMessage = "购买失败，未扣费";

	public PurchaseScreen() {
		try {
			// Opening with create set to true makes the store if it is absent. An empty store
			// leaves every level at 0 and both flags false.
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0) {
				// The read order must match commit's write order: eight ints, then two booleans. A
				// short record throws partway, and the values read before that point stay set.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				physicalLevel = in.readInt();
				defenseLevel = in.readInt();
				dropMode = in.readInt();
				hpLevel = in.readInt();
				expLevel = in.readInt();
				goldLevel = in.readInt();
				extraLevel = in.readInt();
				attackLevel = in.readInt();
				purchaseFlags[0] = in.readBoolean();
				purchaseFlags[1] = in.readBoolean();
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Asks the carrier to charge the fee code; true when it was paid.
	 */
	public final boolean pay(String code) {
		return PurchaseInfo.pay(code);
	}

	/**
	 * Keeps the bought levels.
	 */
	public final void commit() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(physicalLevel);
			out.writeInt(defenseLevel);
			out.writeInt(dropMode);
			out.writeInt(hpLevel);
			out.writeInt(expLevel);
			out.writeInt(goldLevel);
			out.writeInt(extraLevel);
			out.writeInt(attackLevel);
			out.writeBoolean(purchaseFlags[0]);
			out.writeBoolean(purchaseFlags[1]);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// Record 1 is overwritten once it exists. The first commit adds it instead, and in a
			// new store the first record gets id 1, which is the id the constructor reads.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// When storing fails, the levels stay in memory but are not kept.
			System.out.println("保存购买记录有问题");
		}
	}

	/**
	 * Draws the offer of the current purchase screen; nothing below 1000.
	 */
	public final void paint(Graphics g) {
		int screen = GameScreen.mapWidth - 1000;
		// For example, mapWidth 1009 gives screen 9, which also lists skillNames. 1008 gives
		// screen 8, which has an empty title and is not drawn.
		if (screen < 0 || screen > 9 || screen == 8) {
			return;
		}
		int w = GameState.screenWidth;
		int lineHeight = GameScreen.fontHeight + 4;
		g.setClip(0, 0, w, GameState.screenHeight);
		g.setColor(0x102030);
		g.fillRect(0, 0, w, GameState.screenHeight);
		GameScreen.drawOutlinedString(g, TITLES[screen], w / 2, 20, 0xFFFF00, 0, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xFFFFFF);
		g.drawString(OFFERS[screen], w / 2, 20 + lineHeight * 2, Graphics.HCENTER | Graphics.TOP);
		if (screen == 9) {
			for (int i = 0; i < skillNames.length; i++) {
				g.setColor(i == selectedIndex ? 0xFFFF00 : 0xA0A0A0);
				// The names start two lines below the offer text, and the entry at selectedIndex
				// is drawn in yellow.
				g.drawString(skillNames[i], w / 2, 20 + lineHeight * (4 + i), Graphics.HCENTER | Graphics.TOP);
			}
		}
		g.setColor(0xFFFFFF);
		// Labels for the left and right soft keys, drawn in the bottom corners.
		g.drawString("确定", 5, GameState.screenHeight - GameScreen.fontHeight - 2, 0);
		g.drawString("返回", w - 5, GameState.screenHeight - GameScreen.fontHeight - 2, Graphics.RIGHT | Graphics.TOP);
	}
}
