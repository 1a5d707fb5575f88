/*
 * Runs the front end of the game as a state machine keyed on the shared GameScreen.mapWidth code:
 * drawScreen paints whichever screen the code names on every frame, and handleKey moves between
 * codes. The normal path is splash (-1), then the wait screen (-2), then a key starts the logo
 * animation (-110), which ends on the main menu (-3). From the menu, players reach settings (-5),
 * help (-4), about (-6), level select (-10), the exit prompts (-111, -113) and the visit-page
 * prompt (-114). Starting a game, either from level select or from a save, drops this screen's
 * images so they can be reclaimed.
 */
package com.game.task;

import com.game.core.Music;
import com.game.map.AnimatedSprite;
import com.game.map.GameState;
import com.game.map.PurchaseInfo;
import com.game.map.ResourceLoader;
import com.game.map.TextPanel;
import com.game.ui.sMlt;
import com.game.ui.GameScreen;
import com.game.ui.TileSheet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MenuCanvas extends GameScreen {

    /**
     * Order must match the selectedIndex cases in handleKey and the tile order of the button
     * sheet, because the same index selects the action and the drawn tile.
     */
    private String[] menuItems = {"开始游戏", "读取记录", "设置游戏", "游戏帮助", "游戏关于", "更多游戏", "退出"};
    /**
     * Shared by the main menu and by the title lines of the settings and about screens, which
     * reuse the chosen item's label.
     */
    private int selectedIndex;
    private Image splashImage;      //启动画面图片
    private Image background;
    private TextPanel textRenderer = new TextPanel();

    private Image arrowImage;       //倒三角图片
    private Image footerImage;

    /**
     * Level-select row 0 to 2; the same number is used as the levelMenu action id, so each row has
     * its own animation.
     */
    public int cursor = 0;

    private TileSheet button;
    private Image[] logoImages;
    private Image logoImage;
    /**
     * Counts logo animation paints from 0 to 44; it is reset to 0 at 45, when the menu opens.
     */
    private int frame;
    private Image loadingImage;
    private AnimatedSprite levelMenu;

    /**
     * Segments such as "<6...>" are markup that TextPanel parses when this text is set on it.
     */
    private String helpText = "<4操作说明:>\n<6上键>或<62>键:<2向上>移动\n<6下键>或<68>键:<2向下>移动\n<6左键>或<64>键:<2向左>移动\n<6右键>或<66>键:<2向右>移动\n确定或<65>键:攻击\n左软键：<2系统菜单>,<2确定>\n右软键：<2游戏帮助>,<2取消>\n<61>,<63>,<67>,<69>键使用<2技能>\n<6*>键使用<2法药>，<6#>键使用<2血药>";
    /**
     * Same help text with tap wording for the soft keys, chosen for one device model in the help
     * screen.
     */
    private String helpTextTouch = "<4操作说明:>\n<6上键>或<62>键:<2向上>移动\n<6下键>或<68>键:<2向下>移动\n<6左键>或<64>键:<2向左>移动\n<6右键>或<66>键:<2向右>移动\n确定或<65>键:攻击\n点击左下角：<2系统菜单>,<2确定>\n点击右下角：<2游戏帮助>,<2取消>\n<61>,<63>,<67>,<69>键使用<2技能>\n<6*>键使用<2法药>，<6#>键使用<2血药>";

    /**
     * Loads the first splash picture, the 11 logo frames (indexes 0 to 10 are all used by the -110
     * animation) and the menu art; logo frames are loaded only while the array is null.
     */
    public final void init() {
        splashImage = GameScreen.loadImage("/sp1.png");
        //加载标志动画图片
        if (logoImages == null) {
            logoImages = new Image[11];
            for (int i = 0; i < logoImages.length; i++) {
                logoImages[i] = GameScreen.loadImage("/logo/logo" + i + ".png");
            }
        }
        // The wait screen shows the same picture as the first splash.
        loadingImage = GameScreen.loadImage("/sp1.png");
        //加载系统相关
        loadSystemResources();
    }

    //加载系统相关
    public final void loadSystemResources() {
        //系统菜单图片
        background = GameScreen.loadImage("/bg.png");
        //倒三角图片
        arrowImage = GameScreen.loadImage("/u1.png");
        footerImage = GameScreen.loadImage("/u2.png");
        //按钮图片
        Image img = GameScreen.loadImage("/u3.png");
        // The button sheet is cut into 100 by 25 tiles, one per menu item, and is drawn by
        // selectedIndex.
        button = new TileSheet(this, img, 100, 25);
    }

    /**
     * Paints the background first whenever it is still loaded; most states then cover it with a
     * black or white fill, so it is only visible where a state does not.
     */
    public final void drawScreen(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        }
        switch (GameScreen.mapWidth) {
            case -114:{
                //描绘退出界面
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                // The logo is loaded on the first frame of this screen and drawn from the next
                // frame on, so the first frame shows only the text.
                if (logoImage == null) {
                    logoImage = GameScreen.loadImage("/logo/logo8.png");
                } else {
                    g.drawImage(logoImage, (GameState.screenWidth - logoImage.getWidth()) / 2, (GameState.screenHeight - logoImage.getHeight()) / 2, 0);
                }
                g.setColor(0xffffff);
                String v = "是否访问页面";
                String n = "并退出游戏";
                String str = "mobile.games.example";
                // The three lines stack upward from the centre: two font heights above, one above,
                // and at the centre.
                g.drawString(v, (GameState.screenWidth - GameScreen.font.stringWidth(v)) / 2, GameState.screenHeight / 2 - (GameScreen.fontHeight << 1), 0);
                g.drawString(n, (GameState.screenWidth - GameScreen.font.stringWidth(n)) / 2, GameState.screenHeight / 2 - GameScreen.fontHeight, 0);
                g.drawString(str, (GameState.screenWidth - GameScreen.font.stringWidth(str)) / 2, GameState.screenHeight / 2, 0);
                drawSoftKeys(g, "是", "否");
                break;
            }
            case -113:{
                //描绘退出界面
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                if (logoImage == null) {
                    logoImage = GameScreen.loadImage("/logo/logo8.png");
                } else {
                    g.drawImage(logoImage, (GameState.screenWidth - logoImage.getWidth()) / 2, (GameState.screenHeight - logoImage.getHeight()) / 2, 0);
                }
                g.setColor(0xffffff);
                String v = "更多精彩游戏";
                String n = "尽在游戏频道";
                String str = "mobile.games.example";
                g.drawString(v, (GameState.screenWidth - GameScreen.font.stringWidth(v)) / 2, GameState.screenHeight / 2 - (GameScreen.fontHeight << 1), 0);
                g.drawString(n, (GameState.screenWidth - GameScreen.font.stringWidth(n)) / 2, GameState.screenHeight / 2 - GameScreen.fontHeight, 0);
                g.drawString(str, (GameState.screenWidth - GameScreen.font.stringWidth(str)) / 2, GameState.screenHeight / 2, 0);
                drawSoftKeys(g, "确定", "退出");
                break;
            }
            case -112:
                //描绘更多游戏确认界面
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(0xffffff);
                g.drawString("是否进入更多游戏", GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                drawSoftKeys(g, "是", "否");
                break;
            case -111:
                //描绘退出界面
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(0xffffff);
                g.drawString("是否退出游戏", GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                drawSoftKeys(g, "是", "否");
                break;
            //动画效果
            case -110: {
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                // Frame 10 is the base picture, centred; every other piece is placed at a fixed
                // offset from its top-left corner.
                int x = (GameState.screenWidth - logoImages[10].getWidth()) / 2;
                int y = (GameState.screenHeight - logoImages[10].getHeight()) / 2;
                g.drawImage(logoImages[10], x, y, 0);
                // Frames 0 to 2 show the three pieces at rest; frames 3 and 4 move them down by 5
                // and then 10 pixels.
                if (frame >= 0 && frame < 3) {
                    g.drawImage(logoImages[2], x + 13, y + 77, 0);
                    g.drawImage(logoImages[0], x + 13 + 50, y + 83, 0);
                    g.drawImage(logoImages[1], x + 13 + 103, y + 83, 0);
                }
                if (frame == 3) {
                    g.drawImage(logoImages[2], x + 13, y + 77 + 5, 0);
                    g.drawImage(logoImages[0], x + 13 + 50, y + 83 + 5, 0);
                    g.drawImage(logoImages[1], x + 13 + 103, y + 83 + 5, 0);
                }
                if (frame == 4) {
                    g.drawImage(logoImages[2], x + 13, y + 77 + 10, 0);
                    g.drawImage(logoImages[0], x + 13 + 50, y + 83 + 10, 0);
                    g.drawImage(logoImages[1], x + 13 + 103, y + 83 + 10, 0);
                }
                // Images 5 to 7 cycle with frameCount while frame runs from 5 to 19.
                if (frame >= 5 && frame < 20) {
                    g.drawImage(logoImages[5 + (frameCount % 3)], x + 10, y + 73, 0);
                    g.drawImage(logoImages[5 + ((frameCount - 1) % 3)], x + 10 + 52, y + 73, 0);
                    g.drawImage(logoImages[5 + ((frameCount - 2) % 3)], x + 10 + 104, y + 73, 0);
                }
                if (frame == 21) {
                    // Frames 21 to 24 swap the cycling pieces back to fixed ones from left to
                    // right, each rising 10 and then 5 pixels before settling; frame 20 draws none
                    // of them.
                    g.drawImage(logoImages[5 + (frameCount % 3)], x + 10, y + 73, 0);
                    g.drawImage(logoImages[2], x + 13 + 50, y + 83 - 10, 0);
                    g.drawImage(logoImages[5 + ((frameCount - 2) % 3)], x + 10 + 104, y + 73, 0);
                }
                if (frame == 22) {
                    g.drawImage(logoImages[4], x + 13, y + 77 - 10, 0);
                    g.drawImage(logoImages[2], x + 13 + 50, y + 83 - 5, 0);
                    g.drawImage(logoImages[5 + ((frameCount - 2) % 3)], x + 10 + 104, y + 73, 0);
                }
                if (frame == 23) {
                    g.drawImage(logoImages[4], x + 13, y + 77, 0);
                    g.drawImage(logoImages[2], x + 13 + 50, y + 83, 0);
                    g.drawImage(logoImages[3], x + 13 + 103, y + 83 - 10, 0);
                }
                if (frame == 24) {
                    g.drawImage(logoImages[4], x + 13, y + 77, 0);
                    g.drawImage(logoImages[2], x + 13 + 50, y + 83, 0);
                    g.drawImage(logoImages[3], x + 13 + 103, y + 83 - 5, 0);
                }
                // From frame 25 until the reset, the final pose is held.
                if (frame >= 25) {
                    g.drawImage(logoImages[4], x + 13, y + 87, 0);
                    g.drawImage(logoImages[2], x + 13 + 50, y + 83, 0);
                    g.drawImage(logoImages[3], x + 13 + 103, y + 83, 0);
                }
                // One step per paint, so the animation lasts 45 paints whatever the frame rate.
                frame++;
                // At 45 the logo, wait and splash images are dropped and the menu opens. The
                // player is stopped before it is replaced so the old track does not keep sounding,
                // and the new one starts only if music was already on.
                if (frame == 45) {
                    frame = 0;
                    logoImages = null;
                    loadingImage = null;
                    splashImage = null;
                    GameScreen.mapWidth = -3;
                    boolean f = GameState.controller.bgm.playing;
                    if (f) {
                        GameState.controller.bgm.stop();
                    }
                    GameState.controller.bgm = null;
                    GameState.controller.bgm = new Music("/res/bg0.mid");
                    if (f) {
                        GameState.controller.bgm.play();
                    }
                }
                break;
            }
            case -10:
                // levelMenu stays null until menu item 0 builds it, so paints before that draw
                // nothing here.
                if (levelMenu != null) {
                    levelMenu.animate(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
                    // Action 0 is the intro; at its last frame the sprite switches to the row
                    // under the cursor. Action 2 is set on confirm, and once it finishes a new
                    // game starts.
                    if (levelMenu.getActionId() == 0 && levelMenu.isLastFrame()) {
                        levelMenu.setActionAndFrame(cursor, 1);
                    }
                    if (levelMenu.getActionId() == 2 && levelMenu.isLastFrame()) {
                        // The state changes to 1 and menu images are released before
                        // startGame(false); false marks a new game, while the save path passes
                        // true.
                        GameScreen.mapWidth=1;
                        MenuCanvas menu =this;
                        menu.releaseImages();
                        menu.levelMenu = null;
                        GameState.controller.startGame(false);
                    }
                }
                break;
            case -6:
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                //游戏说明内容
                g.setColor(0xffff00);
                GameScreen.drawOutlinedString(g, menuItems[selectedIndex], GameState.screenWidth >> 1, 5, 0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
                // The about text is wrapped to the screen width minus 20, and the lines are spaced
                // fontHeight+1 apart starting at y=25.
                String[] details = GameScreen.wrapText(PurchaseInfo.aboutText, GameState.screenWidth - 20);
                for (int i = 0; i < details.length; i++) {
                    g.setColor(0xffff00);
                    g.drawString(details[i], 5, 25 + i * (GameScreen.fontHeight + 1), 0);
                }
                GameScreen.softKeys.drawTile(g, GameState.screenWidth - GameScreen.softKeys.tileWidth, GameState.screenHeight - GameScreen.softKeys.tileHeight - 4, GameScreen.backTile);
                break;
            //游戏等待界面
            case -2:
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                // loadingImage is only non-null before the logo animation ends, and this state is
                // only reached before then.
                g.drawImage(loadingImage, GameState.screenWidth / 2 - loadingImage.getWidth() / 2, GameState.screenHeight / 2 - loadingImage.getHeight() / 2, 0);
                break;

            case -3://系统菜单窗口描绘
                //图片描绘
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawImage(background, 0, 0, 0);
                //按钮描绘
                g.setColor(0xffff00);
                g.drawImage(footerImage, (GameState.screenWidth - footerImage.getWidth()) / 2, GameState.screenHeight - footerImage.getHeight() - 8, 0);
                // Every third frame the arrows move 2 pixels outward, which makes them twitch
                // beside the button.
                int arrowOffset = 0;
                if (frameCount % 3 == 0) {
                    arrowOffset = 2;
                }
                button.drawTile(g, (GameState.screenWidth - button.tileWidth) / 2, GameState.screenHeight - button.tileHeight - 9, selectedIndex);
                // Both arrows use the same image; the left one is drawn with mode 3 and the right
                // with mode 0.
                GameScreen.drawImageAt(g, arrowImage, (GameState.screenWidth - button.tileWidth) / 2 - arrowImage.getWidth() - 6 - arrowOffset, GameState.screenHeight - button.tileHeight - 12, 3);
                GameScreen.drawImageAt(g, arrowImage, (GameState.screenWidth / 2) + (button.tileWidth / 2) - arrowImage.getWidth() + 16 + arrowOffset, GameState.screenHeight - button.tileHeight - 12, 0);
                break;
            case -5:
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameScreen.drawOutlinedString(g, menuItems[selectedIndex], GameState.screenWidth >> 1, 5, 0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xffff00);
                // The label shows 关 while music is playing and 开 otherwise, matching what confirm
                // will do in handleKey.
                String s = "开";
                if (GameState.controller.bgm.playing) {
                    s = "关";
                }
                String sound = "声音: <2" + s + ">";
                textRenderer.setText(sound, GameState.screenWidth);
                // Centred horizontally using the width of the first wrapped line only.
                textRenderer.draw(g, (GameState.screenWidth - GameScreen.stringWidth(textRenderer.lines[0])) / 2, GameState.screenHeight / 2);
                GameScreen.softKeys.drawTile(g, 0, GameState.screenHeight - GameScreen.softKeys.tileHeight - 4, GameScreen.okTile);
                GameScreen.softKeys.drawTile(g, GameState.screenWidth - GameScreen.softKeys.tileWidth, GameState.screenHeight - GameScreen.softKeys.tileHeight - 4, GameScreen.backTile);
                break;
            case -4:
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameScreen.drawOutlinedString(g, "游戏帮助", GameState.screenWidth >> 1, 5, 0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
                // The tap-worded help is used for one device model; all others get the key-worded
                // text.
                if (PurchaseInfo.deviceModel.equals("W958c")) {
                    textRenderer.setText(helpTextTouch, GameState.screenWidth - 20);
                }
                else{
                    textRenderer.setText(helpText, GameState.screenWidth - 20);    //游戏帮助

                }
                g.setColor(0xffffff);
                textRenderer.draw(g, 5, 5 + GameScreen.fontHeight);
                GameScreen.softKeys.drawTile(g, GameState.screenWidth - GameScreen.softKeys.tileWidth, GameState.screenHeight - GameScreen.softKeys.tileHeight - 4, GameScreen.backTile);
                break;
           //游戏启动界面
            case -1:
                // Splash pictures change by frameCount: sp1 up to 15, sp2 for 16 to 30 if
                // splashCount exceeds 1, sp3 after 30 if it exceeds 2. The screen moves on once
                // frameCount passes 15*splashCount; for example, with splashCount 2 it moves on at
                // frameCount 31.
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                if (frameCount > 15 && frameCount <= 30 && PurchaseInfo.splashCount > 1) {
                    //第二只显示的图片
                    splashImage = GameScreen.loadImage("/sp2.png");
                } else if (frameCount > 30 && PurchaseInfo.splashCount > 2) {
                    //第三只显示的图片
                    splashImage = GameScreen.loadImage("/sp3.png");
                }
                if (frameCount > 15 * PurchaseInfo.splashCount) {
                    GameScreen.mapWidth = -2;
                }
                if (splashImage != null) {
                    g.drawImage(splashImage, GameState.screenWidth - (splashImage.getWidth()) >> 1, GameState.screenHeight - (splashImage.getHeight()) >> 1, 0);
                }
                break;
        }
    }

    /**
     * Most states switch on GameScreen.gameKey, but help (-4) and the wait screen (-2) switch on
     * the key argument. The codes 50, 52, 53, 54 and 56 are the characters '2', '4', '5', '6' and
     * '8', so number keys mirror the direction and fire keys.
     */
    public final void handleKey(int key) {
        switch (GameScreen.mapWidth) {
            case -10:
                switch (GameScreen.gameKey) {
                    case 5:
                    case 6:
                    case 53:
                        // Confirm does not start the game here; it starts action 2, and drawScreen
                        // starts the game when that action ends.
                        levelMenu.setAction(2);
                        break;
                    case 7:
                        GameScreen.mapWidth=-3;
                        break;
                    case 1:
                    case 50:
                        cursor--;
                        // The cursor wraps over rows 0 to 2 in both directions, and each move
                        // restarts the row's animation at frame 1.
                        if (cursor < 0) {
                            cursor = 2;
                        }
                        levelMenu.setActionAndFrame(cursor, 1);
                        break;
                    case 2:
                    case 56:
                        cursor++;
                        if (cursor > 2) {
                            cursor = 0;
                        }
                        levelMenu.setActionAndFrame(cursor, 1);
                        break;
                }
                break;
            case -3://系统选择窗口逻辑
                switch (GameScreen.gameKey) {
                    case 4:
                    case 54:
                        // Left and right wrap across all 7 menu items.
                        selectedIndex++;
                        if (selectedIndex > menuItems.length - 1) {
                            selectedIndex = 0;
                        }
                        break;
                    case 3:
                    case 52:
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = menuItems.length - 1;
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        switch (selectedIndex) {
                            case 0:
                                // The state is set before the sprite is built; the sprite takes
                                // three images and level.at from the menu.z1 package.
                                GameScreen.mapWidth = -10;
                                ResourceLoader menuPack = new ResourceLoader("/menu.z1");
                                String[] imgs = {"/m2.png", "/m1.png", "/level.png"};
                                levelMenu = new AnimatedSprite();
                                levelMenu.load(imgs, "/level.at", menuPack, 1);
                                break;
                            case 1:
                                // The game is loaded from the save and the images are released
                                // only when the record store has records; otherwise a message is
                                // shown and the menu stays.
                                if (hasSaveData()) {
                                    GameState.controller.startGame(true);
                                    releaseImages();
                                } else {
                                    GameScreen.showMessage("没有存档！");
                                }
                                break;
                            case 2:
                                GameScreen.mapWidth = -5;
                                break;
                            case 3:
                                // returnState records where help was opened from. -3 sends Back to
                                // the menu, while 2 sends it to code 2.
                                GameScreen.returnState = -3;
                                GameScreen.mapWidth = -4;
                                break;
                            case 4:
                                GameScreen.mapWidth = -6;
                                break;
                            case 5:
                                // The more-games item opens the visit-page prompt; the exit item
                                // opens the first exit prompt.
                                GameScreen.mapWidth = -114;
                                break;
                            case 6:
                                GameScreen.mapWidth = -111;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -5:
                switch (GameScreen.gameKey) {
                    case 5:
                    case 6:
                    case 53:
                        // Confirm toggles the music on or off.
                        if (GameState.controller.bgm.playing) {
                            GameState.controller.bgm.stop();
                        } else {
                            GameState.controller.bgm.play();
                        }
                        break;
                    case 7:
                        GameScreen.mapWidth = -3;
                        break;
                    default:
                        break;
                }
                break;
            case -4:
                switch (key) {
                    case 7:
                        GameScreen.mapWidth = -3;
                        // Back goes to the menu unless help was opened from state 2, in which case
                        // it returns to 2.
                        if (GameScreen.returnState == 2) {
                            GameScreen.mapWidth = 2;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -6:
                if (GameScreen.gameKey == 7) {
                    GameScreen.mapWidth = -3;
                }
                break;
            case -2:
                switch (key) {
                    // Key 6 starts the logo animation and music together; key 7 starts it
                    // silently, so this screen works as a sound prompt.
                    case 6:
                        GameScreen.mapWidth = -110;
                        GameState.controller.bgm.play();
                        break;
                    case 7:
                        GameScreen.mapWidth = -110;
                        break;
                }
                break;
            case -111:
                // Yes leads to the second exit screen and loads its logo in advance; No returns to
                // the menu and drops the logo.
                if (GameScreen.gameKey == 6) {
                    GameScreen.mapWidth = -113;
                    if (logoImage == null) {
                        logoImage = GameScreen.loadImage("/logo/logo8.png");
                    }
                }
                if (GameScreen.gameKey == 7) {
                    GameScreen.mapWidth = -3;
                    logoImage = null;
                }
                break;
            case -112:
                if (GameScreen.gameKey == 6) {
                    openWebsite();
                    GameScreen.mapWidth = -3;
                }
                if (GameScreen.gameKey == 7) {
                    GameScreen.mapWidth = -3;
                }
                break;
            case -113:
                // Both keys quit; yes opens the page first. The state is set to -8 before the app
                // exits.
                if (GameScreen.gameKey == 6) {
                    openWebsite();
                    GameScreen.mapWidth = -8;
                    sMlt.exitApp();
                }
                if (GameScreen.gameKey == 7) {
                    GameScreen.mapWidth = -8;
                    sMlt.exitApp();
                }
                break;
            case -114:
                // Yes opens the page and quits; No only returns to the menu.
                if (GameScreen.gameKey == 6) {
                    openWebsite();
                    GameScreen.mapWidth = -8;
                    sMlt.exitApp();
                }
                if (GameScreen.gameKey == 7) {
                    GameScreen.mapWidth = -3;
                }
                break;
        }
    }

    /**
     * The logo frames, wait image and levelMenu are not touched here; their callers clear them
     * separately.
     */
    private void releaseImages() {
        splashImage = null;
        background = null;
        arrowImage = null;
        footerImage = null;
        button = null;
    }

    /**
     * Opens the record store named by skinName, creating it if absent, and reports whether it
     * holds any record; any exception leaves the result false.
     */
    private boolean hasSaveData() {
        boolean exists = false;
        try {
            RecordStore store = RecordStore.openRecordStore(skinName, true);
            exists = store.getNumRecords() > 0;
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return exists;
    }

    private static void drawSoftKeys(Graphics g, String leftText, String rightText) {
        // When savedValue equals baseValue and the device is not one specific model, the two
        // labels swap sides, so the right label is drawn at the left edge.
        if (GameScreen.savedValue == GameScreen.baseValue && !PurchaseInfo.deviceModel.equals("K1")) {
            g.drawString(rightText, 5, GameState.screenHeight - GameScreen.fontHeight, 0);
            g.drawString(leftText, GameState.screenWidth - 5 - GameScreen.font.stringWidth(rightText), GameState.screenHeight - GameScreen.fontHeight, 0);
        } else {
            g.drawString(leftText, 5, GameState.screenHeight - GameScreen.fontHeight, 0);
            g.drawString(rightText, GameState.screenWidth - 5 - GameScreen.font.stringWidth(rightText), GameState.screenHeight - GameScreen.fontHeight, 0);
        }
    }

    /**
     * Asks the platform to open the page through the running MIDlet; the returned flag, which per
     * MIDP says whether the MIDlet must exit before the request is served, is only printed, and
     * failures are printed and swallowed.
     */
    private static void openWebsite() {
        String url = "http://portal.example/gamecms/go/jpgd";
        MIDlet m = sMlt.instance;
        String str = url;
        Object obj = m;
        try {
            boolean complete = (((MIDlet) (obj)).platformRequest(str));
            System.out.println(complete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
