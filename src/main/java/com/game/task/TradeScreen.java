/*
 * Runs a shop screen over three pages held in GameScreen.mapWidth: 101 shows a buy/sell/cancel
 * popup, 102 a grid of goods to buy, and 103 a grid of backpack items to sell. open loads the
 * sprites and shows the popup, update reacts to keys by filling items from the backpack and by
 * changing gold and the backpack, and paint draws the grid with a cursor and a description of the
 * selected entry. The shared items vector holds int[] rows whose element 0 is an item id and, for
 * sale lists, whose element 1 indexes backpack.items. shopType picks one of two id ranges for both
 * lists.
 */
package com.game.task;

import com.game.map.AnimatedSprite;
import com.game.map.GameState;
import com.game.map.Rect;
import com.game.map.ResourceLoader;
import com.game.map.TextPanel;
import com.game.ui.GameScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen extends GameScreen {
    private String bagFullText;
    private String buySuccessText;
    private String sellSuccessText;
    private AnimatedSprite shopSprites;
    private OptionMenu optionMenu;
    private byte shopType;
    /**
     * Number of icons drawn, recomputed in each paint as the list size capped at 16.
     */
    private int maxVisible;
    /**
     * Null until the player picks buy or sell, so paint draws no icons and update ignores the
     * movement and confirm keys until then.
     */
    private Vector items;
    
    /**
     * Index into items of the highlighted icon; reset to 0 on open and whenever a list is loaded.
     */
    private int selectedIndex;
    private final String[] actionLabels;
    private AnimatedSprite choiceSprites;
    private TextPanel infoPanel;

	public TradeScreen() {
		bagFullText = "你的包裹已满";
		buySuccessText = "购买成功";
		sellSuccessText = "卖出成功";
		actionLabels = (new String[]{"购买商品", "卖出商品", "取消操作"});
		optionMenu = new OptionMenu(actionLabels, 8406808, 10619418);
		choiceSprites = new AnimatedSprite();
		maxVisible = 16;
		infoPanel = new TextPanel();
	}
	
	/**
	 * Only pages 101 to 103 draw anything beyond the HUD.
	 */
	public final void paint(Graphics graphics) {
        GameState.controller.drawHud(graphics);
        Rect part = null;
        Item displayItem = null;
        switch (GameScreen.mapWidth) {
        case 101:
        	optionMenu.paint(graphics);
        	return;
        case 102:
        case 103:
        	shopSprites.posX = GameState.screenWidth/2;
            shopSprites.posY = GameState.screenHeight/2;
            shopSprites.animate(graphics, GameState.screenWidth/2, GameState.screenHeight/2);
            // the item list is only drawn once the opening animation has finished
            if ( shopSprites.getActionId() == 0 && shopSprites.isLastFrame()) {
            	shopSprites.setActionAndFrame(1, 0);
                if ( items != null ) {
                    maxVisible = items.size();
                    // Icon i uses part i + 2 of group 6, and the list is capped at 16 entries, so
                    // later entries are never drawn, and update keeps the selection within them.
                    if ( maxVisible > 16 ) maxVisible = 16;
                    int i = 0;
                    while ( i < maxVisible ) {
                        int[] item = (int[])items.elementAt(i);
                        Item iteminfo = new Item(item[0]);
                        Rect rect = shopSprites.getPartRect(6, i + 2);
                        if ( i == selectedIndex ) displayItem = iteminfo;
                        graphics.drawImage(iteminfo.icon, rect.x + 2, rect.y + 1, 0);
                        ++i;
                    }
                    Rect rect2 = shopSprites.getPartRect(6, 14);
                    if (displayItem != null) {
                    	// The description mode is the popup selection plus one, so buying and
                    	// selling describe the same item differently.
                    	infoPanel.setText(displayItem.describe(optionMenu.selected + 1), 80);
                    	// The sell page sizes the panel with the flag false and the buy page with
                    	// it true, both 90 by 45.
                    	if ( GameScreen.mapWidth == 103 ) infoPanel.resize(false, 90, 45);
                    	else infoPanel.resize(true, 90, 45);
                    }
                    graphics.setColor(10000789);
                    graphics.drawRect(rect2.x - 5, rect2.y + rect2.height + 5, 90, 50);
                    infoPanel.draw(graphics, rect2.x - 2, rect2.y + rect2.height + 8);
                }
                // The cursor is drawn over part 2 + selectedIndex of group 6 even when items is
                // still null.
                part = shopSprites.getPartRect(6, 2 + selectedIndex);
                choiceSprites.animate(graphics, part.x + part.width/2 + 1, part.y + part.height/2);
            }
            return;
        }
    }

    public final void update() {
        switch (GameScreen.mapWidth) {
        case 101:
        	optionMenu.update();
            switch (GameScreen.gameKey) {
            case 5:
            case 6:
            case 53:
            	// Popup entry 0 loads goods to buy and entry 1 loads the backpack items to sell;
            	// shopType 0 uses the range 6 to 8 and other types use -1 to 5.
            	switch (optionMenu.selected) {
                case 0:
                	selectedIndex = 0;
                	GameScreen.mapWidth = 102;
                	if ( shopType == 0 ) {
                		items = backpack.listShopItems(6, 8);
                	} else {
                		items = backpack.listShopItems(-1, 5);
                	}
                	return;
                case 1:
                	selectedIndex = 0;
                	GameScreen.mapWidth = 103;
                	if ( shopType == 0 ) {
                		items = backpack.findItemsInRange(6, 8, 0);
                	} else {
                		items = backpack.findItemsInRange(-1, 5, 0);
                	}
                	GameScreen.mapWidth = 103;
                	return;
                case 2:
                	// Cancel resets the popup to its first entry before leaving; Back leaves
                	// without resetting it.
                	optionMenu.selected = 0;
                	GameScreen.mapWidth = 2;
                }
                return;

            case 7:
            	GameScreen.mapWidth = 2;
            }
            return;
        case 102:
        case 103:
            switch (GameScreen.gameKey) {
            case 1:
            case 50:
            	int index;
                if ( items == null || items.size() < 1 ) break;
                index = selectedIndex;
                // Up and down move by 4, one row of four icons. They only move when the target
                // index exists among the 16 drawn, with no wrap; e.g. at index 2 of 5 entries,
                // down is refused because 6 is out of range.
                if ( index-4 > -1 ) selectedIndex -= 4;
                break;
            case 2:
            case 56:
                if ( items == null || items.size() < 1 ) break;
                index = selectedIndex;
                // The list size is capped at 16 here as in paint, so the cursor never goes past
                // the drawn icons.
                if ( index+4 < Math.min(items.size(), 16) ) selectedIndex += 4;
                break;
            case 3:
            case 52:
            	if ( items == null || items.size() < 1 ) break;
                if (selectedIndex > 0) --selectedIndex;
                break;
            case 4:
            case 54:
            	if ( items == null || items.size() < 1 ) break;
                // For example, with 5 entries at index 4, Right is refused because the last index
                // is min(5, 16) - 1 = 4.
                if (selectedIndex < Math.min(items.size(), 16)-1) ++selectedIndex;
                break;

            // Only key codes 5 and 53 confirm on these pages, unlike the popup, which also accepts
            // 6.
            case 5:
            case 53:
            	if ( items == null || items.size() < 1 ) break;
                // item[0] is the goods' id, so the price and the coins come from it. For a sale,
                // item[1] indexes backpack.items.
                int[] item = (int[])items.elementAt(selectedIndex);
                Item iteminfo = new Item(item[0]);
                switch (optionMenu.selected) {
                case 0:
                	// Gold is deducted only when the backpack accepts the item, so a full bag
                	// costs nothing.
                	if (iteminfo.price<=GameState.player.gold) {
                        if (!backpack.addItem(item[0])) showMessage(bagFullText);
                        else {
                            showMessage(buySuccessText);
                            GameState.player.gold -= iteminfo.price;
                        }
                    } else {
                        showMessage("金钱不足");
                    }
                	break;
                case 1:
                	// The sell list is rebuilt from the backpack before the row at selectedIndex
                	// is read, so item[1] points into backpack.items as it is now.
                	if (shopType == 0) items = backpack.findItemsInRange(6, 8, 0);
                    else items = backpack.findItemsInRange(-1, 5, 0);
                	item = (int[])items.elementAt(selectedIndex);
                	int[] record = (int[])backpack.items.elementAt(item[1]);
                	int i = iteminfo.type;
                    // Types 7 and up with a count above 1 only lose one from the stack in
                    // record[2]. Anything else leaves both the inventory and the list.
                    if (i >= 7 && record[2] > 1) --record[2];
                    else {
                    	backpack.items.removeElementAt(item[1]);
                        items.removeElementAt(selectedIndex);
                        // After a removal the cursor moves back one if it would fall off the end;
                        // for example, selling the last of 3 entries at index 2 leaves 2 entries
                        // and the cursor at 1.
                        if (selectedIndex >= items.size() && selectedIndex > 0) --selectedIndex;
                    }
                    // The sale price is added whether one unit or the whole entry was removed.
                    i = iteminfo.coins;
                	GameState.player.gold += i;
                    showMessage(sellSuccessText);
                    break;
                }
                break;
            case 7:
            	GameScreen.mapWidth = 101;
            }
            // The info panel is updated after every key on the grid pages.
            infoPanel.update();
            return;
        }
        return;
	}
	
	/**
	 * Resets the selection and the list, and loads both sprites from the menu archive; only shop
	 * types 0 and 1 switch to the popup page, while other values leave the current page unchanged.
	 */
	public final void open(int shopType, boolean flag) {
		this.shopType = (byte) shopType;
		selectedIndex = 0;
		String[] shopImages = { "/m2.png", "/m6.png" };
        shopSprites = new AnimatedSprite();
        ResourceLoader loader = new ResourceLoader("/menu.z1");
        shopSprites.load(shopImages, "/shop.at", loader, 1);
        String[] choiceImages = { "/choice.png" };
        choiceSprites = new AnimatedSprite();
        choiceSprites.load(choiceImages, "/choice.at", loader, 1);
        items = null;
        if ( this.shopType < 2 ) GameScreen.mapWidth = 101;
	}
}
