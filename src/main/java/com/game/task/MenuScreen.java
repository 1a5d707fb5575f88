/*
 * Runs the in-game pause menu, whose current page is the number held in the static
 * GameScreen.mapWidth: load sets 301 (main list), handleInput moves it among 302 (stats), 303 and
 * 308 (mission list and detail), 305 to 307 (skill rows, skill detail, use/cancel popup), 304
 * (system options) and 309 (return confirm), and paint draws whichever page is current. Page
 * changes are also paced by the menuSprites animation: paint waits for an action's last frame
 * before starting the next one, and closes the menu when the closing action ends after Back. load
 * must run before paint or handleInput, since both dereference menuSprites, and close and the 309
 * exit null the sprites again.
 */
package com.game.task;

import com.Lx.GameManager;
import com.game.entity.NpcTemplate;
import com.game.entity.SkillEffect;
import com.game.entity.SkillHandler;
import com.game.map.AnimatedSprite;
import com.game.map.GameState;
import com.game.map.Rect;
import com.game.map.ResourceLoader;
import com.game.map.TextPanel;
import com.game.ui.GameScreen;
import com.game.ui.TileSheet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameScreen {
    public AnimatedSprite menuSprites;
    public AnimatedSprite choiceSprites;
    /**
     * Selection on the system options page, 0 to 4.
     */
    private int subCursor;
    public Image iconImage;
    /**
     * Selection on the main list, 0 to 4, also used to pick the sprite pose for each main entry.
     */
    private int cursor;
    /**
     * Set only by Back on the main list, so that the end of the closing animation closes the menu
     * instead of restarting it.
     */
    private boolean backPressed;
    private Image numberImage;
    private TileSheet progressBar;
    /**
     * Column 0 to 3 within the current itemIds row on the skill pages.
     */
    private int itemIndex;
    /**
     * Column remembered on row 1 when Down jumps to entry 3, so that Up can return to it.
     */
    private int lastItemIndex;
    private final String[] actionLabels;
    private OptionMenu optionMenu;
    private final int[][] itemIds;
    private TextPanel infoPanel;
    /**
     * Which itemIds row (0 or 1) the skill pages show; also picks the sprite action 3 or 5 on page
     * 305.
     */
    private int equipSide;
    /**
     * Selection on the mission list, kept between 0 and 3 by handleInput and passed to
     * itemDetail.loadRow for the detail page.
     */
    private int shopIndex;
    private Mission itemDetail;

	public MenuScreen() {
		backPressed = false;
		actionLabels = (new String[]{"使用", "取消"});
	    optionMenu = new OptionMenu(actionLabels, 16777215, 16776960);
	    choiceSprites = new AnimatedSprite();
		// Skill ids shown on the skill pages, indexed [equipSide][itemIndex]; for example side 1,
		// column 2 gives id 8.
		itemIds = (new int[][]{new int[]{0, 1, 2, 3}, new int[]{7, 9, 8, 10}});
	    infoPanel = new TextPanel();
	    itemDetail = new Mission((byte) 0);
	}

	public final void load() {
		// All menu images and animation files come from this one archive, so the loader is shared
		// by both sprite loads.
		ResourceLoader loader = new ResourceLoader("/menu.z1");
        String[] badgeImages = { "/m0.png", "/m1.png", "/m2.png", "/m3.png",
        		"/m4.png", "/m5.png", "/m6.png", "/m7.png" };
        menuSprites = new AnimatedSprite();
        menuSprites.load(badgeImages, "/menu1.at", loader, 1);
        String[] choiceImages = { "/choice.png" };
        choiceSprites = new AnimatedSprite();
        choiceSprites.load(choiceImages, "/choice.at", loader, 1);
        Image heroImage = loader.getImage("/r3.png");
        new TileSheet(this, heroImage, 24, 24);
        Image barImage = loader.getImage("/r1.png");
        numberImage = loader.getImage("/num1.png");
        loader.getImage("/num2.png");
        progressBar = new TileSheet(this, barImage, 93, 5);
        cursor = 0;
        // Starting the menu always lands on the main list page.
        GameScreen.mapWidth = 301;
	}

	/**
	 * Draws the HUD first and then the current page over it; the sprite state checks below also
	 * advance the page animations once per frame.
	 */
	public final void paint(Graphics w) {
        GameState.controller.drawHud(w);
        // When the opening action 0 reaches its last frame, the sprite is moved to the idle action
        // 1.
        if ( menuSprites.getActionId() == 0 && menuSprites.isLastFrame() ) {
            menuSprites.setActionAndFrame(0, 1);
        }
        menuSprites.posX = GameState.screenWidth/2;
        menuSprites.posY = GameState.screenHeight/2;
        menuSprites.animate(w, menuSprites.posX, menuSprites.posY);
        // A finished selection animation is replaced by the chosen page's animation, pose 6 for
        // the system entry and pose 3 with the cursor's frame for the others.
        if ( menuSprites.getActionId() == 2 && menuSprites.isLastFrame() ) {
            if (cursor == 4) menuSprites.setActionAndFrame(0, 6);
            else menuSprites.setActionAndFrame(cursor, 3);
        }
        // A finished closing animation closes the menu if Back started it, otherwise the sprite
        // restarts at action 4 frame 0.
        if (menuSprites.getActionId() == 4 && menuSprites.isLastFrame() ) {
            if (backPressed) {
            	close();
            } else {
            	menuSprites.setActionAndFrame(0, 4);
            }
        }
        // Any exception thrown while drawing these pages skips the rest of their drawing for this
        // frame but still lets the 309 overlay below draw.
        try {
			if (menuSprites!=null && menuSprites.getActionId()==3 || menuSprites.getActionId()==5) {
				// Page contents are only drawn while the sprite is in one of the page actions, so
				// nothing appears during transition animations.
				switch (GameScreen.mapWidth) {
				case 302:
					Graphics g = w;
		            MenuScreen self = this;
		            final int[] info = { GameState.player.level, GameState.player.hp, GameState.player.energy, GameState.player.experience };
		            // The experience maximum adds 1 to expForLevel, which keeps the divisor at
		            // least 1 whenever expForLevel returns zero or more.
		            final int[] maxInfo = { 100, GameState.player.maxHp, GameState.player.maxEnergy, SkillHandler.expForLevel()+1 };
		            int val = 0;
		            int maxval = self.progressBar.tileWidth;
		            // Each bar's filled length is value * tileWidth / maximum, capped at
		            // tileWidth; for example, a 90-wide tile and level 45 of 100 give 45*90/100 =
		            // 40, and drawTileClipped receives the unfilled remainder 50.
		            val = info[0]*maxval/maxInfo[0];
		            if (val>maxval) val = maxval;
		            Rect barRect1 = self.menuSprites.getPartRect(17, 38);
		            self.progressBar.drawTileClipped(g, barRect1.x + 6, barRect1.y + 5, 0, self.progressBar.tileWidth - val, 0);
		            self.menuSprites.drawPose(g, 38);
		            Rect barRect2 = self.menuSprites.getPartRect(17, 40);
		            val = info[1]*maxval/maxInfo[1];
		            if (val>maxval) val = maxval;
		            self.progressBar.drawTileClipped(g, barRect2.x + 6, barRect2.y + 5, 1, self.progressBar.tileWidth - val, 0);
		            self.menuSprites.drawPose(g, 40);
		            barRect2 = self.menuSprites.getPartRect(17, 42);
		            val = info[2]*maxval/maxInfo[2];
		            if (val>maxval) val = maxval;
		            self.progressBar.drawTileClipped(g, barRect2.x + 6, barRect2.y + 5, 2, self.progressBar.tileWidth - val, 0);
		            self.menuSprites.drawPose(g, 42);
		            barRect2 = self.menuSprites.getPartRect(17, 44);
		            val = info[3]*maxval/maxInfo[3];
		            if (val>maxval) val = maxval;
		            self.progressBar.drawTileClipped(g, barRect2.x + 6, barRect2.y + 5, 3, self.progressBar.tileWidth - val, 0);
		            self.menuSprites.drawPose(g, 44);
		            self.menuSprites.drawPose(g, 37);
		            self.menuSprites.drawPose(g, 39);
		            self.menuSprites.drawPose(g, 41);
		            self.menuSprites.drawPose(g, 43);
		            Rect barRect3 = self.menuSprites.getPartRect(17, 51);
		            // Attack and defense come from the player; the four values after them are
		            // drawn as fixed numbers.
		            GameScreen.drawDigits(g, self.numberImage, GameState.player.getAttack(), barRect3.x + 3, barRect3.y + 3, 10);
		            barRect3 = self.menuSprites.getPartRect(17, 52);
		            GameScreen.drawDigits(g, self.numberImage, GameState.player.getDefense(), barRect3.x + 3, barRect3.y + 3, 10);
		            barRect3 = self.menuSprites.getPartRect(17, 53);
		            GameScreen.drawDigits(g, self.numberImage, 20, barRect3.x + 3, barRect3.y + 3, 10);
		            barRect3 = self.menuSprites.getPartRect(17, 54);
		            GameScreen.drawDigits(g, self.numberImage, 20, barRect3.x + 3, barRect3.y + 3, 10);
		            barRect3 = self.menuSprites.getPartRect(17, 55);
		            GameScreen.drawDigits(g, self.numberImage, 20, barRect3.x + 3, barRect3.y + 3, 10);
		            barRect3 = self.menuSprites.getPartRect(17, 56);
		            GameScreen.drawDigits(g, self.numberImage, 98, barRect3.x + 3, barRect3.y + 3, 10);
		            break;
				case 303:
					browseLog(w);
					break;
				case 305:
				case 306:
				case 307:
					Graphics g2 = w;
		            MenuScreen self2 = this;
		            Rect rect2 = null;
		            // Page 305 draws only the soft keys, 306 adds the cursor and the detail text
		            // for the selected skill, and 307 draws the popup without the detail.
		            if (GameScreen.mapWidth == 306) {
		                g2.setColor(65280);
		                Rect rect3 = self2.menuSprites.getPartRect(19, 24);
		                // Row 0 cursor slots are parts 41 to 44 of group 19 and row 1 slots are
		                // parts 50 to 53, one per itemIndex.
		                if (self2.equipSide == 0) rect2 = self2.menuSprites.getPartRect(19, 41+self2.itemIndex);
		                else rect2 = self2.menuSprites.getPartRect(19, 50+self2.itemIndex);
		                self2.choiceSprites.animate(g2, rect2.x + rect2.width/2 + 1, rect2.y + rect2.height/2);
		                Rect rect4 = self2.menuSprites.getPartRect(19, 26);
		                final String desc = SkillEffect.getDescription(self2.itemIds[self2.equipSide][self2.itemIndex]);
		                final String sname = SkillEffect.getName(self2.itemIds[self2.equipSide][self2.itemIndex]);
		                final byte namemin = SkillEffect.getRange(self2.itemIds[self2.equipSide][self2.itemIndex]);
		                final String atkpwr = new StringBuffer().append("攻击力:").append(SkillEffect.getPower(self2.itemIds[self2.equipSide][self2.itemIndex])).toString();
		                final String delay = new StringBuffer().append("冷却时间:").append(SkillEffect.getCost(self2.itemIds[self2.equipSide][self2.itemIndex])).toString();
		                self2.infoPanel.resize(true, GameState.screenWidth, rect4.height - 8);
		                // The detail text marks the name, the description with power and cooldown,
		                // and an optional level requirement with <1, <2 and <3 prefixes for the
		                // text panel.
		                String infodetail = new StringBuffer().append("<1").append(sname).append(">\n").append("<2").append(desc).append("\n").append(atkpwr).append("\n").append(delay).append(">\n").toString();
		                // The level requirement line is appended only when the skill's required
		                // level is above the player's current level.
		                if (namemin > GameState.player.level) infodetail = new StringBuffer().append(infodetail).append("<3使用等级：>").append(namemin).toString();
		                self2.infoPanel.setText(infodetail, 150);
		                self2.infoPanel.draw(g2, rect4.x + 7, rect4.y + 4);
		            }
		            if (GameScreen.mapWidth == 307) self2.optionMenu.paint(g2);
		            break;
				}
				// Soft keys are drawn for every page shown under the sprite's page actions,
				// including pages the switch does not draw.
				Rect rect = menuSprites.getPartRect(17, 24);
	            softKeys.drawTile(w, rect.x + 8, rect.y - softKeys.tileHeight + 4, okTile);
	            softKeys.drawTile(w, rect.x + 130, rect.y - softKeys.tileHeight + 4, backTile);
			}
	        // The mission detail page draws regardless of the sprite action and shows only a Back
	        // key.
	        if (GameScreen.mapWidth == 308 ) {
	            itemDetail.loadRow(shopIndex);
	            itemDetail.paintDetail(w);
	            softKeys.drawTile(w, GameState.screenWidth - softKeys.tileWidth, GameState.screenHeight-softKeys.tileHeight-4, backTile);
	        }
		} catch ( Exception ex ) {}
        // The return-to-main-menu confirm is drawn outside the try block, as a strip 40 pixels
        // high centred on the screen.
        if (GameScreen.mapWidth == 309 ) {
            int boxY = GameState.screenHeight/2-20;
            w.setColor(0);
            w.fillRect(0, boxY, GameState.screenWidth, 40);
            w.setColor(16776960);
            w.drawString("是否返回主菜单", GameState.screenWidth/2, GameState.screenHeight/2-fontHeight/2, 17);
            softKeys.drawTile(w, 2, GameState.screenHeight/2+20, okTile);
            softKeys.drawTile(w, GameState.screenWidth-softKeys.tileWidth-2, GameState.screenHeight/2+20, backTile);
        }
    }

    /**
     * Lists mission titles one row each, with row i at listRect.y + 18 + i * (fontHeight + 1);
     * titles whose status is 0 or less are skipped but keep their row, leaving a gap.
     */
    private final void browseLog(Graphics w) {
        int counter = Mission.getCount();
        Rect listRect = menuSprites.getPartRect(20, 17);
        // The clip is reset to the whole screen first so that clipping left by earlier drawing
        // cannot hide the list.
        w.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        int i = 0;
        while ( i < counter ) {
            String line = Mission.getTitle(i);
            if (shopIndex == i) w.setColor(16777215);
            else w.setColor(16769629);
            if (GameState.mapLoader.getStatus(i) > 0) w.drawString(line, listRect.x+15, listRect.y+18+i*(fontHeight+1), 0);
            ++i;
        }
        return;
    }

    /**
     * Reacts to GameScreen.gameKey on the current page; most keys come in pairs of codes that act
     * the same, and Back (code 7) goes one page up on every page.
     */
    public final void handleInput() {
    	MenuScreen self;
        switch (GameScreen.mapWidth) {
        case 301:
            switch (GameScreen.gameKey) {
            case 1:
			case 50:
				// Up wraps from 0 to 4 and Down wraps from 4 to 0, so the five main entries form a
				// loop.
				if (--cursor < 0) cursor = 4;
	            menuSprites.setActionAndFrame(cursor, 1);
				break;
			case 2:
			case 56:
				if (++cursor > 4) cursor = 0;
				menuSprites.actionIndex=0;
	            menuSprites.setActionAndFrame(cursor, 1);
				break;
			case 5:
			case 6:
			case 53:
				backPressed = false;
	            // Confirm sets the target page at once but starts the selection animation, so
	            // paint only draws the page once that animation has ended; entry 1 hands over to
	            // page 202, which this class does not handle.
	            menuSprites.setActionAndFrame(cursor, 2);
	            switch (cursor) {
                case 0:
                	GameScreen.mapWidth = 302;
                	break;
                case 1:
                	GameScreen.mapWidth = 202;
                	break;
                case 2:
                	GameScreen.mapWidth = 305;
                	break;
                case 3:
                	shopIndex = 0;
                	GameScreen.mapWidth = 303;
                	break;
                case 4:
                	GameScreen.mapWidth = 304;
                	subCursor = 0;
                }
				break;
			case 7:
				// Back does not close immediately; paint closes the menu when action 4 reaches its
				// last frame.
				backPressed = true;
	            menuSprites.setAction(4);
				break;
            }
            return;
        case 302:
            switch (GameScreen.gameKey) {
            case 7:
            	backToMenu();
            	return;
            }
            return;
        case 303:
            switch (GameScreen.gameKey) {
            case 1:
            case 50:
                --shopIndex;
                if ( shopIndex < 0 ) shopIndex = 0;
                return;
            case 2:
            case 56:
            	++shopIndex;
                if ( shopIndex > 3 ) shopIndex = 3;
                return;
            case 5:
            case 6:
            case 53:
                if (GameState.mapLoader.getStatus(shopIndex) > 0) {
                    itemDetail.textBox.update();
                    GameScreen.mapWidth = 308;
                }
            	return;
            case 7:
            	backToMenu();
            	return;
            }
            return;
        case 304:
        case 1008:
            switch (GameScreen.gameKey) {
            case 1:
			case 50:
				// Up stops at 0, while Down wraps from 4 back to 0.
				if ( --subCursor < 0 ) subCursor = 0;
	            menuSprites.setActionAndFrame(subCursor, 6);
				break;
			case 2:
			case 56:
				if ( ++subCursor > 4 ) subCursor = 0;
	            menuSprites.setActionAndFrame(subCursor, 6);
				break;
			case 5:
			case 6:
			case 53:
				self = this;
            	// Entry 0 resumes the game, 1 saves and resumes, 2 toggles background music, 3
            	// opens the return confirm, and 4 does nothing.
            	switch (subCursor) {
                case 0:
                	self.close();
                	return;
                case 1:
                    GameState.controller.saveGame();
                    showMessage("保存成功");
                    self.close();
                    return;
                case 2:
                    if (!GameState.controller.bgm.playing) {
                    	GameState.controller.bgm.play();
                    	return;
                    }
                    GameState.controller.bgm.stop();
                    return;
                case 3:
                	GameScreen.mapWidth = 309;
                	return;
            	}
            	return;
			case 7:
				backToMenu();
            	break;
            }
            return;
        case 305:
            switch (GameScreen.gameKey) {
            case 3:
            case 52:
                // Left and Right toggle between rows 0 and 1; itemIndex is reset to 0 only when
                // the value wraps, so going from row 1 to row 0 keeps the column.
                --equipSide;
                if ( equipSide < 0 ) {
                    itemIndex = 0;
                    equipSide = 1;
                }
                if ( equipSide == 0 ) menuSprites.setActionAndFrame(2, 3);
                else menuSprites.setActionAndFrame(2, 5);
            	return;
            case 4:
            case 54:
            	++equipSide;
                if ( equipSide > 1 ) {
                    itemIndex = 0;
                    equipSide = 0;
                }
                if ( equipSide == 0 ) menuSprites.setActionAndFrame(2, 3);
                else menuSprites.setActionAndFrame(2, 5);
            	return;
            case 5:
            case 6:
            case 53:
                itemIndex = 0;
                GameScreen.mapWidth = 306;
            	return;
            case 7:
                backToMenu();
            	return;
            }
            return;
        case 306:
            switch (GameScreen.gameKey) {
            case 1:
            case 50:
                // On row 1, entry 3 sits apart: Down saves the current column and jumps to 3, and
                // Up goes back to the saved column; for example column 1, then Down, gives 3, and
                // Up returns to 1.
                if (equipSide == 0) {
                	if (itemIndex > 0) --itemIndex;
                } else itemIndex = lastItemIndex;
                break;
            case 2:
            case 56:
                if (equipSide == 0) {
                	if (itemIndex < 3) ++itemIndex;
                } else {
                	if ( itemIndex != 3 ) lastItemIndex = itemIndex;
                	itemIndex = 3;
                }
                break;
            case 3:
            case 52:
                if (equipSide == 0) {
                	if (itemIndex > 0) --itemIndex;
                } else if (itemIndex > 0) --itemIndex;
                break;
            case 4:
            case 54:
            	if (equipSide == 0) {
                	if (itemIndex < 3) ++itemIndex;
                } else if (itemIndex < 3) ++itemIndex;
                break;
            case 5:
            case 6:
            case 53:
            	// Only row 0 skills can be used, so confirming on row 1 leaves the page unchanged.
            	if (equipSide == 0) {
            		GameScreen.mapWidth = 307;
            	}
            	break;
            case 7:
            	GameScreen.mapWidth = 305;
            	break;
            }
            // The info panel is updated after every key on this page, including keys the switch
            // ignores.
            infoPanel.update();
            return;
        case 307:
            // The popup handles its own cursor movement before the confirm key is checked against
            // its current selection.
            optionMenu.update();
            switch (GameScreen.gameKey) {
            case 5:
			case 6:
			case 53:
	            switch (optionMenu.selected) {
		        case 0:
		        	short level = GameState.player.level;
		            int partindex = itemIndex;
		            // The level requirement is read from row itemIndex of the NPC template table,
		            // column 6; whether or not the check passes, the page returns to the skill
		            // detail with a message.
		            if ( level >= NpcTemplate.NpcTempt.getInt(partindex, 6) ) {
		            	GameState.player.addEffect(itemIndex);
		                GameScreen.mapWidth = 306;
		                showMessage(new StringBuffer().append("成功使用：").append(NpcTemplate.NpcTempt.getString(itemIndex, 1)).toString());
		                return;
		            }
		            showMessage("等级不足");
		            GameScreen.mapWidth = 306;
		            return;
		        case 1:
		        	GameScreen.mapWidth = 306;
		        	return;
	            }
			}
            return;
        case 308:
            switch (GameScreen.gameKey) {
            case 1:
            case 50:
            	TextPanel.scrollUp();
            	return;
            case 2:
            case 56:
            	TextPanel.scrollDown();
            	return;
            case 7:
            	GameScreen.mapWidth = 303;
            	return;
            }
            return;
        case 309:
            switch (GameScreen.gameKey) {
            // Confirming tears the game session down: the sprites, the map and the player are
            // released, input is reset, and system resources are reloaded before the value -3
            // hands control elsewhere.
            case 6:
            	GameScreen.mapWidth = -3;
                menuSprites = null;
                choiceSprites = null;
                GameState.map.unload();
                GameState.player = null;
                GameManager.resetInput();
                GameState.controller.menu.loadSystemResources();
                GameScreen.mapWidth = -3;
                return;
            case 7:
            	GameScreen.mapWidth = 304;
            	return;
            }
            return;
        }
    }

    /**
     * Returns to the main list and replays the idle animation for the entry the cursor is on.
     */
    public final void backToMenu() {
    	GameScreen.mapWidth = 301;
        menuSprites.setActionAndFrame(cursor, 1);
    }

    /**
     * Drops the sprites and sets page 2, which this class does not handle, so load must run again
     * before the menu is shown.
     */
    public final void close() {
        menuSprites = null;
        choiceSprites = null;
        GameScreen.mapWidth = 2;
	}

}
