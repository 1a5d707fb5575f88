package com.game.entity;

import com.game.ui.GameScreen;
import com.game.map.GameState;
import com.game.task.Item;
import com.game.task.Mission;

/**
 * Handles the player's skill keys, the rewards for defeated monsters and
 * levelling up.
 */
public final class SkillHandler extends GameController {

    // ── Activate action ──────────────────────────────────────────

    public final void handleAction() {
        // Each action is reachable from two game keys, for example 1 and 50 both hold up.
        switch (GameScreen.gameKey) {

            case 1:  case 50: GameScreen.keyUp    = true; break;
            case 2:  case 56: GameScreen.keyDown  = true; break;
            case 3:  case 52: GameScreen.keyLeft  = true; break;
            case 4:  case 54: GameScreen.keyRight = true; break;

            case 5:
            case 53:
                // This skill has no level requirement. It needs energy above zero but, unlike the
                // others, deducts none.
                if (cooldown == 0 && GameState.player.energy > 0) {
                    int rawDamage = SkillEffect.getCost(5);
                    // The skill's cost column is used as the cooldown. It is set before
                    // payAndSetState, so it starts even when that method returns early.
                    cooldown = rawDamage;
                    payAndSetState(0);
                }
                break;

            case 35: GameScreen.backpack.unequipWeapon(); break;
            case 42: GameScreen.backpack.unequipArmor();  break;

            // ── Skills that need a minimum level ─────────────────
            case 49:
                // The range column holds the minimum level for the skill.
                if (GameState.player.level >= SkillEffect.getRange(7)) {
                    if (cooldown == 0) {
                        int rawDamage = SkillEffect.getCost(7);
                        cooldown = rawDamage;
                        payAndSetState(1);
                    }
                } else {
                    // Shows the required level and starts no cooldown.
                    GameScreen.showMessage("等级不足:" + SkillEffect.getRange(7));
                }
                break;

            case 51:
                // Reads row 9 while case 55 reads row 8. Keep each row paired with its state when
                // renumbering.
                if (GameState.player.level >= SkillEffect.getRange(9)) {
                    if (cooldown == 0) {
                        int rawDamage = SkillEffect.getCost(9);
                        cooldown = rawDamage;
                        payAndSetState(2);
                    }
                } else {
                    GameScreen.showMessage("等级不足:" + SkillEffect.getRange(9));
                }
                break;

            case 55:
                if (GameState.player.level >= SkillEffect.getRange(8)) {
                    if (cooldown == 0) {
                        int rawDamage = SkillEffect.getCost(8);
                        cooldown = rawDamage;
                        payAndSetState(3);
                    }
                } else {
                    GameScreen.showMessage("等级不足:" + SkillEffect.getRange(8));
                }
                break;

            case 57:
                if (GameState.player.level >= SkillEffect.getRange(10)) {
                    if (cooldown == 0) {
                        int rawDamage = SkillEffect.getCost(10);
                        cooldown = rawDamage;
                        payAndSetState(4);
                    }
                } else {
                    GameScreen.showMessage("等级不足:" + SkillEffect.getRange(10));
                }
                break;

            default:
                break;
        }
    }

    /**
     * If the hero's render mode ends in 0 or 3, only its walk sound plays, and pose, frame and
     * energy stay unchanged. Otherwise the pose is set, and states 1 to 4 charge energy scaled by
     * level.
     */
    private void payAndSetState(int tempState) {
        if (currentMonster != null) {
            switch (currentMonster.renderMode % 10) {
                case 0:
                case 3:
                    GameState.mapLoader.loadScript(currentMonster.walkSpritePath, "/script.z1");
                    return;
            }
        }
        // Restarts the new pose's animation from its first frame.
        GameState.player.frameIndex = 0;
        switch (tempState) {
            case 0:
                GameState.player.pose = 3;
                break;
            case 1:
                // Costs 5 × (level + 1), which is 50 at level 9. State 4 below charges 8 × (level
                // + 1), which is 80 at level 9.
                GameState.player.energy -= 5 * (GameState.player.level + 1);
                GameState.player.pose = 4;
                break;
            case 2:
                GameState.player.energy -= 5 * (GameState.player.level + 1);
                GameState.player.pose = 5;
                break;
            case 3:
                GameState.player.energy -= 5 * (GameState.player.level + 1);
                GameState.player.pose = 6;
                break;
            case 4:
                GameState.player.energy -= 8 * (GameState.player.level + 1);
                GameState.player.pose = 7;
                break;
        }
    }

    // ── Enemy-damaged callback ───────────────────────────────────

    /**
     * Applies damage to a monster and queues its floating number;
     * trackingMode (1 or 2) selects the kind of number shown.
     * A defeated monster awards gold, experience and possibly an item drop.
     */
    public final void onEnemyDamaged(int damage, Monster target, int trackingMode) {
        GameState.map.shake(1, 1);
        GameState.controller.banner = target;

        // Entries are {kind, damage, x, y}. Mode 1 queues kind 0 and mode 2 queues kind 1; any
        // other mode queues nothing.
        switch (trackingMode) {
            case 1:
                int[] arr1 = new int[4];
                arr1[0] = 0;
                arr1[1] = damage;
                // Monster position plus the viewport offset.
                arr1[2] = target.posX + GameState.map.offsetX;
                arr1[3] = target.posY + GameState.map.offsetY;
                target.popups.addElement(arr1);
                break;
            case 2:
                int[] arr2 = new int[4];
                arr2[0] = 1;
                arr2[1] = damage;
                arr2[2] = target.posX + GameState.map.offsetX;
                arr2[3] = target.posY + GameState.map.offsetY;
                target.popups.addElement(arr2);
                break;
        }

        // Subtract damage from enemy HP
        target.hp -= damage;
        // Any hp below 1, including negatives, counts as defeated.
        if (target.hp < 1) {
            // Enemy killed — award gold
            int goldGained = target.gold * (GameScreen.purchaseScreen.goldBonus + 1);
            GameState.player.gold += goldGained;

            showNotice("得到: " + goldGained + "金币");

            // Award experience (scaled by level difference)
            if (target.level > GameState.player.level + 2) {
                // Harder enemy → full XP
                GameState.player.experience += target.experience * (GameScreen.purchaseScreen.expLevel + 1);
            } else if (target.level > GameState.player.level + 5) {
                // Much harder enemy → full XP
                GameState.player.experience += target.experience * (GameScreen.purchaseScreen.expLevel + 1);
            } else if (target.level < GameState.player.level - 10) {
                // Much weaker enemy → 40% XP
                GameState.player.experience += (target.experience * 40) / 100;
            } else if (target.level < GameState.player.level - 5) {
                // Weaker enemy → full XP
                GameState.player.experience += target.experience * (GameScreen.purchaseScreen.expLevel + 1);
            } else {
                GameState.player.experience += target.experience * (GameScreen.purchaseScreen.expLevel + 1);
            }

            // Runs once, so a single kill raises at most one level.
            checkLevelUp();

            // Drop item?
            int dropChance = GameState.random(0, 100);
            // A drop happens only when the roll exceeds 70.
            if (dropChance > 70) {
                // Spawn item drop
                Monster drop = new Monster(1, 20);
                int itemId = GameState.random(0, 20);
                drop.posX  = target.posX;
                drop.posY  = target.posY;
                drop.chooseRandomDirection();
                drop.setImage(0, new Item(itemId).icon);
                // On the drop, hp carries the item id rather than HP.
                drop.hp = itemId;
                EntityList.add(drop);
            }

            // Play death sound
            if (target.dieSpritePath != null) {
                GameState.mapLoader.loadScript(target.dieSpritePath, "/script.z1");
            }

            // Constructed only for its side effects; the instance is not kept.
            new Mission(target);

        } else {
            // Target survives
            target.idleTicks = 0;
        }
    }

    // ── Level-up ─────────────────────────────────────────────────

    public final void checkLevelUp() {
        // At level 100 expForLevel returns 0, so this branch always runs there. It clears noticeShown
        // and returns without computeOffsets.
        if (GameState.player.experience >= expForLevel()) {
            GameScreen.noticeShown = false;
            if (GameState.player.level >= 100) {
                GameState.player.level = 100;
                // At the level cap the offsets are left as they are
                return;
            }
            // Surplus experience is discarded, not carried into the next level.
            GameState.player.experience  = 0;
            GameState.player.maxHp      += 25;
            GameState.player.maxEnergy  += 20;
            GameState.player.attack     += 30;
            GameState.player.defense    += 25;

            // Tested before the increment, so the extra gains start with the level-up from 21 to
            // 22. That level-up adds 55 max HP.
            if (GameState.player.level > 20) {
                GameState.player.maxHp      += 30;
                GameState.player.maxEnergy  += 25;
                GameState.player.attack     += 40;
                GameState.player.defense    += 30;
            }

            // A level-up refills hp and energy to the new maximums.
            GameState.player.hp  = GameState.player.maxHp;
            GameState.player.energy = GameState.player.maxEnergy;
            GameState.player.level++;

            GameScreen.noticeShown = true;
            GameScreen.noticeText  = "恭喜升级" + GameState.player.level;
            GameScreen.noticeTicks = 0;
        }
        // Runs whether or not a level was gained.
        computeOffsets();
    }

    /** Returns the total experience required to reach the next level. */
    public static int expForLevel() {
        // Clamps level and clears experience as a side effect, even when called only to read the
        // threshold.
        if (GameState.player.level >= 100) {
            GameState.player.level      = 100;
            GameState.player.experience = 0;
            return 0;
        }
        int next = GameState.player.level + 1;
        // With n = level + 1, level 1 needs 13 × (4 + 4) − 60 = 44 and level 9 needs 1500. Level 0
        // gives −21, so any experience levels up. Experience resets on each level-up, so this is
        // the amount needed per level. n never exceeds 100, so the result stays far from int
        // overflow.
        return 13 * (next * next + next * 2) - 60;
    }
}
