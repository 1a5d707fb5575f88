/*
 * Keeps the player's inventory as a Vector of four-int records and drives its screen. drawBackpack
 * paints a four-column grid of unequipped items, the equipped items in their slots and a
 * description of the item under the cursor. handleKey works through modes held in
 * GameScreen.mapWidth: 202 for the grid, 203 for the option menu, 204 for a list and 205 for a
 * sub-tab. drawBackpack rebuilds visibleItems on every paint and handleKey reads that list, so a
 * paint must come before key handling. addItem, useItem and the menu actions change the shared
 * items Vector, and save and load move it as a byte count followed by each record's ints.
 */
package com.game.task;

import com.game.ui.GameScreen;
import com.game.map.GameState;
import com.game.map.Rect;
import com.game.map.TextPanel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Backpack
        extends GameScreen {
    /**
     * Index of the item id within a record; equippedSlot and countSlot index the equipped flag and
     * the stack count in the same way.
     */
    private byte idSlot = 0;
    private byte equippedSlot = 1;
    private byte countSlot = 2;
    /**
     * Scratch Item that many loops overwrite; it carries nothing between calls.
     */
    private Item selectedItem;
    /**
     * Item under the grid cursor, found during drawBackpack; null when the grid is empty or
     * gridIndex is past its end.
     */
    private Item cursorItem;
    /**
     * Choice in mode 205, toggled between 0 and 1 with wraparound.
     */
    private int subTab;
    // Item records are int[4]: item id, equipped flag, stack count, extra value.
    public Vector items = new Vector();
    /**
     * Entries of {index in items, item id} for unequipped records, rebuilt by each drawBackpack
     * call; null until the first paint.
     */
    private Vector visibleItems;
    /**
     * Cursor in mode 204, clamped to the visibleItems range.
     */
    private int listIndex;
    private String[] buttonLabels = new String[]{"\u4f7f\u7528", "\u4e22\u5f03", "\u53d6\u6d88"};
    /**
     * Caps the number of records, not the total of stack counts; addItem refuses new items once
     * this size is reached.
     */
    private int maxSlots = 16;
    /**
     * Cursor in the four-column grid; a vertical move steps by 4.
     */
    private int gridIndex = 0;
    /**
     * Menu shown in mode 203; its selected index 0, 1 or 2 follows the order of buttonLabels.
     */
    private OptionMenu menu = new OptionMenu(this.buttonLabels, 16777215, 16776960);
    /**
     * Parallel to slotIconTypes: an equipped item of type slotIconTypes[i] is drawn in menu part
     * slotIconIds[i], so types 0 to 4 map to parts 36 to 40.
     */
    private int[] slotIconIds = new int[]{36, 37, 38, 39, 40};
    private int[] slotIconTypes = new int[]{0, 1, 2, 3, 4};
    private TextPanel infoPanel = new TextPanel();

    /**
     * Handles keys for the current mode; GameScreen.gameKey carries the key. Always returns
     * true.
     */
    public final boolean handleKey() {
        // The label lets the use branch leave the whole mode switch without resetting the mode, so
        // a refused or unknown menu choice keeps mode 203 open.
        states:
        switch (GameScreen.mapWidth) {
            // Grid mode: vertical keys move a whole row of four, horizontal keys move one cell,
            // and every move stops at the ends instead of wrapping.
            case 202: {
                switch (GameScreen.gameKey) {
                    case 1:
                    case 50: {
                        if (this.gridIndex - 4 >= 0) {
                            this.gridIndex -= 4;
                        }
                        break;
                    }
                    case 2:
                    case 56: {
                        // With 6 items and gridIndex 3, down is refused because 7 is not below 6.
                        if (this.gridIndex + 4 < this.visibleItems.size()) {
                            this.gridIndex += 4;
                        }
                        break;
                    }
                    case 3:
                    case 52: {
                        if (this.gridIndex > 0) {
                            --this.gridIndex;
                        }
                        break;
                    }
                    case 4:
                    case 54: {
                        if (this.gridIndex < this.visibleItems.size() - 1) {
                            ++this.gridIndex;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                    case 53: {
                        // Also rejects an empty grid, where gridIndex 0 is not below size 0.
                        if (this.gridIndex < this.visibleItems.size()) {
                            GameScreen.mapWidth = 203;
                        }
                        break;
                    }
                    case 7: {
                        GameState.controller.panel.close();
                        break;
                    }
                }
                this.infoPanel.update();
                break;
            }
            // Menu mode: the menu takes the key first, then a confirm acts on the item under the
            // grid cursor.
            case 203: {
                this.menu.update();
                switch (GameScreen.gameKey) {
                    case 5:
                    case 6:
                    case 53: {
                        switch (this.menu.selected) {
                            case 0: {
                                // entry[0] is the record's index in items and entry[1] its item
                                // id, as listByTab builds them.
                                int[] entry = (int[]) this.visibleItems.elementAt(this.gridIndex);
                                int[] record = (int[]) this.items.elementAt(entry[0]);
                                Item item = new Item(entry[1]);
                                // An item whose rank is above the player level is refused with a
                                // message, and the menu stays open.
                                if (item.rank > GameState.player.level) {
                                    GameScreen.showMessage("\u7b49\u7ea7\u4e0d\u8db3");
                                    break states;
                                }
                                // Types below 7 are equipped; types 7 and up are consumed through
                                // useItem.
                                if (item.type < 7) {
                                    // Unequip every item of the same type before equipping this one.
                                    for (int n6 = 0; n6 < this.items.size(); ++n6) {
                                        int[] other = (int[]) this.items.elementAt(n6);
                                        this.selectedItem = new Item(other[0]);
                                        if (this.selectedItem.type == item.type) {
                                            other[this.equippedSlot] = 0;
                                        }
                                    }
                                    // Set after the loop has cleared every same-type record, this
                                    // one included, so exactly this record ends up equipped for
                                    // its type before computeOffsets runs.
                                    record[1] = 1;
                                    GameState.skills.computeOffsets();
                                } else {
                                    this.useItem(entry[0]);
                                }
                                if (GameState.controller.bgm.playing) {
                                    GameState.controller.bgm.play();
                                }
                                break;
                            }
                            case 1: {
                                int[] entry = (int[]) this.visibleItems.elementAt(this.gridIndex);
                                // Dropping removes the whole record, whatever its stack count.
                                this.items.removeElementAt(entry[0]);
                                break;
                            }
                            case 2: {
                                break;
                            }
                            default: {
                                break states;
                            }
                        }
                        // Each handled choice, cancel included, returns to grid mode.
                        GameScreen.mapWidth = 202;
                        break;
                    }
                    case 7: {
                        GameScreen.mapWidth = 202;
                        break;
                    }
                }
                break;
            }
            // List mode: up and down clamp listIndex to the list, back keys return to the grid,
            // and confirm or right opens mode 205 once a list exists.
            case 204: {
                switch (GameScreen.gameKey) {
                    case 1:
                    case 50: {
                        if (--this.listIndex < 0) {
                            this.listIndex = 0;
                        }
                        break;
                    }
                    case 2:
                    case 56: {
                        // With 3 entries and listIndex 2, down raises it to 3 and the clamp sets
                        // it back to 2.
                        if (this.visibleItems != null && ++this.listIndex > this.visibleItems.size() - 1) {
                            this.listIndex = this.visibleItems.size() - 1;
                        }
                        break;
                    }
                    case 3:
                    case 7:
                    case 52: {
                        GameScreen.mapWidth = 202;
                        break;
                    }
                    case 4:
                    case 5:
                    case 6:
                    case 53:
                    case 54: {
                        if (this.visibleItems != null) {
                            GameScreen.mapWidth = 205;
                        }
                        break;
                    }
                }
                break;
            }
            // Sub-tab mode: up and down toggle subTab with wraparound, and the back keys return to
            // mode 204.
            case 205: {
                switch (GameScreen.gameKey) {
                    case 1:
                    case 50: {
                        if (--this.subTab < 0) {
                            this.subTab = 1;
                        }
                        break;
                    }
                    case 2:
                    case 56: {
                        if (++this.subTab > 1) {
                            this.subTab = 0;
                        }
                        break;
                    }
                    case 3:
                    case 7:
                    case 52: {
                        GameScreen.mapWidth = 204;
                        break;
                    }
                    case 4:
                    case 54: {
                        GameScreen.mapWidth = 205;
                        break;
                    }
                    case 5:
                    case 6:
                    case 53: {
                        // Acts only when listIndex is inside the list, then returns to mode 204.
                        if (this.listIndex <= this.visibleItems.size() - 1) {
                            int[] entry = (int[]) this.visibleItems.elementAt(this.listIndex);
                            int[] record = (int[]) this.items.elementAt(entry[0]);
                            Item item = new Item(record[0]);
                            // Tab 0 consumes one of a type 7 or 8 item and drops any other type;
                            // tab 1 drops only items above type 4 and ignores the rest.
                            switch (this.subTab) {
                                case 0: {
                                    switch (item.type) {
                                        case 7:
                                        case 8: {
                                            this.useItem(entry[0]);
                                            break;
                                        }
                                        default: {
                                            this.items.removeElementAt(entry[0]);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    if (item.type > 4) {
                                        this.items.removeElementAt(entry[0]);
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            GameScreen.mapWidth = 204;
                        }
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    /**
     * Paints the backpack and also rebuilds visibleItems and cursorItem, which handleKey then
     * reads, so it must run before grid keys are handled.
     */
    public final void drawBackpack(Graphics graphics) {
        this.visibleItems = this.listByTab(0);
        this.cursorItem = null;
        for (int n6 = 0; n6 < this.visibleItems.size(); n6++) {
            int[] entry = (int[]) this.visibleItems.elementAt(n6);
            Item item1 = new Item(entry[1]);
            if (n6 == this.gridIndex) {
                this.cursorItem = item1;
            }
            // Grid cell n6 is part 20 + n6 of frame 18; the icon is drawn one pixel inside it.
            Rect rect = GameState.controller.panel.menuSprites.getPartRect(18, n6 + 20);
            graphics.drawImage(item1.icon, rect.x + 1, rect.y + 1, 0);
            // Stackable items, type 7 and up, show the count stored in the record's count slot.
            if (item1.type >= 7) {
                int[] record = (int[]) this.items.elementAt(entry[0]);
                graphics.setColor(16776960);
                GameScreen.drawDigits(graphics, GameState.controller.panel.iconImage, record[2], rect.x, rect.y, 10);
            }
        }
        // Equipped records are listed again here; an equipped type with no entry in slotIconTypes,
        // such as 5 or 6, is not drawn.
        for (int n5 = 0; n5 < this.listByTab(1).size(); n5++) {
            int[] entry = (int[]) this.listByTab(1).elementAt(n5);
            Item item2 = new Item(entry[1]);
            for (int n2 = 0; n2 < this.slotIconTypes.length; n2++) {
                if (item2.type == this.slotIconTypes[n2]) {
                    Rect slotRect = GameState.controller.panel.menuSprites.getPartRect(18, this.slotIconIds[n2]);
                    graphics.drawImage(item2.icon, slotRect.x + 1, slotRect.y + 1, 0);
                }
            }
        }
        Rect s2 = GameState.controller.panel.menuSprites.getPartRect(18, 20 + this.gridIndex);
        // The choice cursor animates at the centre of the current grid cell.
        GameState.controller.panel.choiceSprites.animate(graphics, s2.x + s2.width / 2 + 1, s2.y + s2.height / 2);
        Rect s3 = GameState.controller.panel.menuSprites.getPartRect(18, 1);
        // The player is drawn centred in part 1, 24 pixels above its bottom edge.
        GameState.player.drawLayer(graphics, 0, s3.x + s3.width / 2, s3.y + s3.height - 24);
        Rect s4 = GameState.controller.panel.menuSprites.getPartRect(18, 41);
        // An empty grid, or a cursor past its end, leaves nothing to describe.
        this.infoPanel.setText(this.cursorItem == null ? "" : this.cursorItem.describe(0), 150);
        this.infoPanel.resize(true, GameState.screenWidth, s4.height - 8);
        this.infoPanel.draw(graphics, s4.x + 8, s4.y + 4);
        // The option menu is drawn over the grid only in mode 203.
        if (GameScreen.mapWidth == 203) {
            this.menu.paint(graphics);
        }
    }

    /**
     * Writes the record count as one byte, then every int of each record in order, which is the
     * layout load reads. On an IOException the error is logged and the remaining records are not
     * written.
     */
    public final void save(DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeByte(this.items.size());
            for (int n3 = 0; n3 < this.items.size(); n3++) {
                int[] record = (int[]) this.items.elementAt(n3);
                for (int j = 0; j < record.length; ++j) {
                    dataOutputStream.writeInt(record[j]);
                }
            }
        } catch (IOException e) {
            System.out.println("\u4fdd\u5b58\u7269\u54c1\u6570\u636e\u6709\u95ee\u9898");
            e.printStackTrace();
        }
    }

    /**
     * Clears items only after the count byte is read, so a failure there keeps the old list, while
     * a failure later keeps the records read so far. Each record is read as four ints, matching
     * the records addItem creates.
     */
    public final void load(DataInputStream dataInputStream) {
        try {
            byte by = dataInputStream.readByte();
            this.items.removeAllElements();
            for (int n = 0; n < by; n++) {
                int[] arrn2 = new int[4];
                for (int j = 0; j < arrn2.length; ++j) {
                    arrn2[j] = dataInputStream.readInt();
                }
                this.items.addElement(arrn2);
            }
        } catch (IOException e) {
            System.out.println("\u8bfb\u53d6\u7269\u54c1\u6570\u636e\u6709\u95ee\u9898");
            e.printStackTrace();
        }
    }

    /**
     * Adds power over equipped records only: types 0, 1 and 3 go into one total, type 2 into the
     * other, and other types are skipped. For example, equipped types 0 with power 5, 3 with power
     * 2 and 2 with power 4 return 7 for an argument of 1 and 4 for any other argument.
     */
    public final int sumEquippedByKind(int n) {
        int primaryTotal = 0;
        int secondaryTotal = 0;
        for (int n2 = 0; n2 < this.items.size(); ++n2) {
            int[] arrn = (int[]) this.items.elementAt(n2);
            Item item = new Item(arrn[0]);
            if (arrn[this.equippedSlot] != 1) continue;
            switch (item.type) {
                case 0:
                case 1:
                case 3: {
                    primaryTotal += item.power;
                    break;
                }
                case 2: {
                    secondaryTotal += item.power;
                    break;
                }
            }
        }
        if (n == 1) return primaryTotal;
        return secondaryTotal;
    }

    /**
     * Collects unequipped records whose type lies strictly between lowType and highType. Its
     * entries are {item id, index in items}, the reverse of listByTab's order, and it returns null
     * rather than an empty Vector.
     */
    public final Vector findItemsInRange(int lowType, int highType, int ignored) {
        Vector<Object> vector = new Vector<Object>();
        for (int n5 = 0; n5 < this.items.size(); n5++) {
            int[] arrn = (int[]) this.items.elementAt(n5);
            this.selectedItem = new Item(arrn[0]);
            int[] arrn2 = new int[]{arrn[0], n5};
            if (this.selectedItem.type > lowType && this.selectedItem.type < highType && arrn[this.equippedSlot] == 0) {
                vector.addElement(arrn2);
            }
        }
        if (vector.size() == 0) {
            vector = null;
        }
        return vector;
    }

    /**
     * Builds new records for item ids 0 to reader.count - 2 whose type lies strictly between the
     * bounds. Each has flag 2 and count 1, so neither listByTab(0) nor listByTab(1) would list one
     * placed in items.
     */
    public final Vector listShopItems(int lowType, int highType) {
        Vector<int[]> vector = new Vector<int[]>();
        for (int n2 = 0; n2 < Item.reader.count - 1; ++n2) {
            this.selectedItem = new Item(n2);
            if (this.selectedItem.type <= lowType || this.selectedItem.type >= highType) continue;
            vector.addElement(new int[]{n2, 2, 1, 0});
        }
        return vector;
    }

    public final boolean addItem(int n) {
        int[] nArray = new int[]{n, 2, 1, 0};
        // Clearing the flag makes the new record unequipped.
        nArray[this.equippedSlot] = 0;
        // The limit counts records, so with 16 records even an item that could join a stack is
        // refused.
        if (this.items.size() >= this.maxSlots) {
            GameScreen.showMessage("\u80cc\u5305\u5df2\u7ecf\u88c5\u6ee1");
            return false;
        }
        this.selectedItem = new Item(nArray[0]);
        if (this.selectedItem.type >= 7) {
            // Stackable items join an existing stack that is not yet full.
            boolean merged = false;
            for (int n4 = 0; n4 < this.items.size(); n4++) {
                int[] arrn = (int[]) this.items.elementAt(n4);
                Item owned = new Item(arrn[0]);
                // grade serves as the stack limit. With grade 3 and stacks holding 3 and 1, the
                // item joins the second stack, which becomes 2; if every stack is full, a new
                // record with count 1 is added.
                if (owned.itemId == this.selectedItem.itemId && arrn[this.countSlot] < this.selectedItem.grade) {
                    arrn[this.countSlot]++;
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                this.items.addElement(nArray);
            }
        } else {
            this.items.addElement(nArray);
        }
        return true;
    }

    /**
     * Returns {index in items, item id} for each record whose equipped flag equals n, in items
     * order; 0 gives unequipped records and 1 equipped ones.
     */
    private Vector listByTab(int n) {
        Vector<int[]> vector = new Vector<int[]>();
        for (int n3 = 0; n3 < this.items.size(); n3++) {
            int[] record = (int[]) this.items.elementAt(n3);
            if (record[1] == n) {
                vector.addElement(new int[]{n3, record[0]});
            }
        }
        return vector;
    }

    /**
     * Returns the index of the first record of the given type, or -1 when there is none.
     */
    private int findIndexByType(int n) {
        for (int n3 = 0; n3 < this.items.size(); n3++) {
            int[] arrn = (int[]) this.items.elementAt(n3);
            this.selectedItem = new Item(arrn[0]);
            if (this.selectedItem.type == n) {
                return n3;
            }
        }
        return -1;
    }

    /**
     * Draws the first type-7 item and its count at a fixed screen position; with no such item,
     * elementAt(-1) throws and the catch skips drawing.
     */
    public final void drawWeaponSlot(Graphics graphics, int n, int n2) {
        try {
            int[] record = (int[]) this.items.elementAt(this.findIndexByType(7));
            this.selectedItem = new Item(record[0]);
            graphics.drawImage(this.selectedItem.icon, 183, 290, 0);
            GameScreen.drawDigits(graphics, GameState.controller.panel.iconImage, record[2], 183, 290, 10);
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Works like drawWeaponSlot for type 8, with the count drawn two pixels up and left of the
     * icon.
     */
    public final void drawArmorSlot(Graphics graphics, int n, int n2) {
        try {
            int[] record = (int[]) this.items.elementAt(this.findIndexByType(8));
            this.selectedItem = new Item(record[0]);
            graphics.drawImage(this.selectedItem.icon, 208, 290, 0);
            GameScreen.drawDigits(graphics, GameState.controller.panel.iconImage, record[2], 206, 288, 10);
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Passes the first type-7 record to useItem, which takes one from its count and applies its
     * effect; with none, the -1 index is caught inside useItem.
     */
    public final void unequipWeapon() {
        this.useItem(this.findIndexByType(7));
    }

    /**
     * Type 8 counterpart of unequipWeapon.
     */
    public final void unequipArmor() {
        this.useItem(this.findIndexByType(8));
    }

    /**
     * Removes the record when its count reaches zero; the effect still applies because the array
     * is kept. Healing is capped at maxHp and energy at maxEnergy. An index out of range is
     * caught and logged.
     */
    private void useItem(int n) {
        try {
            int[] arrn = (int[]) this.items.elementAt(n);
            // The count drops before the zero test, so a record holding 1 is removed on this use.
            arrn[this.countSlot]--;
            if (arrn[this.countSlot] <= 0) {
                this.items.removeElementAt(n);
            }
            this.selectedItem = new Item(arrn[0]);
            GameState.player.hp += this.selectedItem.healAmount;
            GameState.player.energy += this.selectedItem.magicAmount;
            // The caps apply after both additions, so an hp already at maxHp stays there.
            if (GameState.player.hp > GameState.player.maxHp) {
                GameState.player.hp = GameState.player.maxHp;
            }
            if (GameState.player.energy > GameState.player.maxEnergy) {
                GameState.player.energy = GameState.player.maxEnergy;
            }
        }
        catch (Exception e) {
            System.out.println("\u6ca1\u6709\u836f\u4e86");
        }
    }
}
