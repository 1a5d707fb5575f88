/*
 * Reads mission rows from a DataTable that loadTable loads once, and keeps each mission's status
 * and kill count in GameState.mapLoader by row index. loadRow copies one row into the instance
 * fields, and paintDetail formats those fields into the text panel. The Monster constructor walks
 * the rows to count a kill toward the first active mission that targets the monster. drawMarker
 * scans the rows for an NPC that gives or receives a mission and draws a marker frame equal to its
 * status. loadTable must run before any other member, since every member except the getters and
 * constructors without a Monster reads the table.
 */
package com.game.task;

import com.game.ui.GameScreen;
import com.game.entity.Monster;
import com.game.entity.Npc;
import com.game.map.AnimatedSprite;
import com.game.map.DataTable;
import com.game.map.GameState;
import com.game.map.ResourceLoader;
import com.game.map.TextPanel;

import javax.microedition.lcdui.Graphics;

public final class Mission
        extends GameState {
    private String title;
    private String description;
    /**
     * 0 gives the plain layout in paintDetail and 1 adds the kill counter; other values produce
     * empty text.
     */
    private byte type;
    private String deliverTo;
    private String targetName;
    private int targetId;
    private byte targetCount;
    private int killed;
    /**
     * Inclusive monster level bounds from columns 8 and 9.
     */
    private short[] levelRange = new short[2];
    private int gold;
    private int exp;
    private String rewardItemName;
    private int rewardItemId;
    public TextPanel textBox = new TextPanel();
    /**
     * 1 marks a mission whose kills are counted, 2 a reached target, and 3 hides markers and shows
     * the count as complete.
     */
    private int status;
    private AnimatedSprite sprite = new AnimatedSprite();
    /**
     * Shared by all instances and static getters; null until loadTable runs.
     */
    private static DataTable table;

    /**
     * Creates an instance without loading the marker sprite.
     */
    public Mission(byte b) {
    }

    /**
     * Loads the marker sprite that drawMarker animates.
     */
    public Mission() {
        String[] arrstring = new String[]{"/miss.png"};
        this.sprite.load(arrstring, "/miss.at", null, 0);
    }

    /**
     * Used for its side effect: the scan reloads each row into this instance through loadRow and
     * stores the new kill count in mapLoader.
     */
    public Mission(Monster monster) {
        int n = 0;
        // Each active mission is checked in turn; the first whose target matches counts the kill.
        while (n < Mission.table.count) {
            this.loadRow(n);
            if (this.status != 1) {
                ++n;
                continue;
            }
            // A target matches by spriteId and by a level inside levelRange inclusive; with a
            // range of 3 to 5, a level 6 monster is ignored.
            if (this.targetId != monster.spriteId || monster.level < this.levelRange[0] || monster.level > this.levelRange[1]) {
                ++n;
                continue;
            }
            int newKilled = this.killed + 1;
            GameState.mapLoader.setKilled(n, newKilled);
            // Reaching targetCount moves the mission to status 2 with a message; later kills are
            // not counted because the status is no longer 1.
            if (newKilled >= this.targetCount) {
                GameState.mapLoader.setStatus(n, 2);
                GameScreen.showMessage(new StringBuffer().append("<1\u4efb\u52a1:>'<2").append(this.title).append(">' \u5df2\u7ecf\u5b8c\u6210").toString());
            }
            return;
        }
    }

    /**
     * Reads row n's columns 1 to 12 plus its progress from mapLoader; the description wraps to the
     * screen width minus two wide characters.
     */
    public final void loadRow(int n) {
        this.title = Mission.table.getString(n, 1);
        this.description = Mission.table.getString(n, 2);
        this.textBox.setText(this.description, GameState.screenWidth - (GameScreen.wideCharWidth << 1));
        this.type = Mission.table.getByte(n, 3);
        int n2 = Mission.table.getInt(n, 4);
        Npc.getName(n2);
        this.deliverTo = Npc.getName(Mission.table.getInt(n, 5));
        this.targetId = Mission.table.getInt(n, 6);
        this.targetName = Npc.getName(this.targetId);
        this.targetCount = Mission.table.getByte(n, 7);
        this.levelRange[0] = Mission.table.getShort(n, 8);
        this.levelRange[1] = Mission.table.getShort(n, 9);
        this.gold = Mission.table.getInt(n, 10);
        this.exp = Mission.table.getInt(n, 11);
        this.rewardItemId = Mission.table.getInt(n, 12);
        this.rewardItemName = Item.reader.getString(this.rewardItemId, 1);
        this.status = GameState.mapLoader.getStatus(n);
        this.killed = GameState.mapLoader.getKilled(n);
        this.textBox.setLineSpacing(5);
    }

    /**
     * Needs loadRow first. Fills the screen, builds markup text from the loaded fields plus a
     * status line, and draws it 5 pixels in; status 0 or any unknown value leaves the status line
     * empty.
     */
    public final void paintDetail(Graphics graphics) {
        graphics.setColor(2565147);
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        this.textBox.resize(false, GameState.screenWidth, GameState.screenHeight - (GameScreen.fontHeight << 1));
        TextPanel textPanel = this.textBox;
        Mission mission = this;
        String string = "";
        String string2 = "";
        switch (mission.status) {
            case 1: {
                string2 = "\u4efb\u52a1\u672a\u5b8c\u6210";
                break;
            }
            case 2: {
                string2 = "\u4efb\u52a1\u5df2\u5b8c\u6210";
                break;
            }
            case 3: {
                string2 = "\u4efb\u52a1\u5df2\u4ea4\u4ed8";
            }
        }
        switch (mission.type) {
            case 0: {
                string = new StringBuffer().append(string).append("<6***").append(mission.title).append("***>\n").append(mission.description).append("\n\n<5[\u4efb\u52a1\u4ea4\u4ed8:").append(mission.deliverTo).append("]>\n\n").append("<6***\u5956\u52b1***>\n").append("<2\u91d1\u94b1:>").append(mission.gold).append("\n<2\u7ecf\u9a8c:>").append(mission.exp).append("\n<2\u7269\u54c1: >").append(mission.rewardItemName).append("\n").append(string2).toString();
                break;
            }
            case 1: {
                // After status 3 the shown count is forced to targetCount, and the killed field
                // itself is changed.
                if (mission.status > 2) {
                    mission.killed = mission.targetCount;
                }
                string = new StringBuffer().append(string).append("<6***").append(mission.title).append("***>\n").append(mission.description).append("\n\n").append("\u5df2\u6740\u6b7b<4").append(mission.targetName).append(">:").append(mission.killed).append("/ ").append(mission.targetCount).append("\n\n<5[\u4efb\u52a1\u4ea4\u4ed8:").append(mission.deliverTo).append("]>\n\n").append("<6***\u5956\u52b1***>\n").append("<2\u91d1\u94b1:>").append(mission.gold).append("\n<2\u7ecf\u9a8c:>").append(mission.exp).append("\n<2\u7269\u54c1: >").append(mission.rewardItemName).append("\n").append(string2).toString();
            }
        }
        textPanel.setText(string, GameState.screenWidth - (GameScreen.wideCharWidth << 1));
        graphics.setColor(0xffffff);
        this.textBox.draw(graphics, 5, 5);
    }

    /**
     * mission is this object, so the scan overwrites this.status row by row. It stops at the first
     * row where the monster's spriteId is in column 4 with status 0, or in column 5 with status
     * below 3, and the marker frame then equals that status.
     */
    public final void drawMarker(Graphics graphics, int n, int n2, Monster monster) {
        Monster monster2 = monster;
        Mission mission = this;
        boolean bl = false;
        int n4 = 0;
        while (n4 < Mission.table.count) {
            mission.status = GameState.mapLoader.getStatus(n4);
            if (Mission.table.getInt(n4, 4) == monster2.spriteId && mission.status == 0) {
                bl = true;
                break;
            }
            if (Mission.table.getInt(n4, 5) == monster2.spriteId && mission.status < 3) {
                bl = true;
                break;
            }
            n4++;
        }
        // bl rules out drawing with the status left over from the last, unmatched row.
        if (bl && this.status < 3) {
            this.sprite.setFrame(this.status);
            this.sprite.animate(graphics, n, n2);
        }
    }

    public final int getRewardItemId() {
        return this.rewardItemId;
    }

    public final int getGold() {
        return this.gold;
    }

    public final int getExp() {
        return this.exp;
    }

    /**
     * Static getters read the table directly by row index and do not touch progress.
     */
    public static String getTitle(int n) {
        return Mission.table.getString(n, 1);
    }

    public static int getCount() {
        return Mission.table.count;
    }

    public static String getDescription(int n) {
        return Mission.table.getString(n, 2);
    }

    /**
     * Must run before any other member reads table.
     */
    public static void loadTable(ResourceLoader resourceLoader) {
        table = new DataTable("/miss.xls", resourceLoader);
    }
}
