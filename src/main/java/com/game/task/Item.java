/*
 * Wraps one row of the shared DataTable as an item: the constructor copies its name, kind,
 * quality, heal and magic amounts, stat value, price, coin amount, grade and icon into fields.
 * describe then turns those fields into a marked-up text block for display. The static reader must
 * be assigned before the first Item is built.
 */
package com.game.task;

import com.game.map.DataTable;
import com.game.map.GameState;
import com.game.ui.GameScreen;

import javax.microedition.lcdui.Image;

//道具类
public final class Item {
	public int itemId;//道具id
	public String itemName;     //名称
	public byte type;       //类型
	public byte rank;       //品质
	public short healAmount; //加血
	public short magicAmount; //加魔
	public short power;       //属性数值(攻击力或防御力)

	public int price;
	public int coins;
	public byte grade; //等级
	public Image icon;
	/**
	 * Shared by every Item and read only in the constructor; if it is still null at that point,
	 * construction throws NullPointerException.
	 */
	public static DataTable reader;
	/**
	 * Indexed by type for types 0 to 4 only, so type 2 gets the attack label and types 0, 1, 3 and
	 * 4 get the defence label.
	 */
	private  String[] statLabels = {"防御力","防御力", "攻击力", "防御力", "防御力"};

	/**
	 * The id is used directly as the table row, and columns 1 to 10 are read in order; column 10
	 * is an index into GameScreen.pageImages rather than an image.
	 */
	public Item(int id) {
		itemId = id;
		itemName = reader.getString(itemId, 1);
		type = reader.getByte(itemId, 2);
		rank = reader.getByte(itemId, 3);
		healAmount = reader.getShort(itemId, 4);   //增加生命
		magicAmount = reader.getShort(itemId, 5);  //增加魔法
		power = reader.getShort(itemId, 6);
		price = reader.getInt(itemId, 7);
		coins = reader.getShort(itemId, 8);        //得到金币
		grade = reader.getByte(itemId, 9);
		byte iconIndex = reader.getByte(itemId, 10);
		icon = GameScreen.pageImages[iconIndex];
	}

	/**
	 * kind 1 appends the price and the player's current gold; kind 2 discards everything built so
	 * far and returns only the coin amount; any other kind returns the name plus stats. Example:
	 * type 2 with power 30 and kind 0 gives "<6name>\n<2攻击力:>30".
	 */
	public final String describe(int kind) {
		String text = new StringBuffer().append("<6").append(itemName).append(">\n").toString();
		switch (type) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				text = new StringBuffer().append(text).append("<2").append(statLabels[type]).append(":>").append(power).toString();
				break;
			case 7:
			case 8:
				// Types 7 and 8 list only the nonzero heal and magic amounts; types 5, 6 and above
				// 8 get just the name line.
				if (healAmount > 0) text = new StringBuffer().append(text).append("加血: ").append(healAmount).append("\n").toString();
				if (magicAmount > 0) text = new StringBuffer().append(text).append("加法: ").append(magicAmount).append("\n").toString();
				break;
		}
		if (kind == 1) {
			text = new StringBuffer().append(text).append("\n<2需金币:>").append(price).append("\n<2现有金钱：>").append(GameState.player.gold).toString();
		} else if (kind == 2) {
			text = new StringBuffer().append("金币:").append(coins).toString();
		}
		return text;
	}
}
