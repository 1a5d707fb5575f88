package com.game.entity;

import com.game.map.AnimatedSprite;
import com.game.map.DataTable;
import com.game.map.GameState;
import com.game.map.ResourceLoader;

import java.util.Vector;

/**
 * A skill effect sprite configured from row spriteId of the skill table. hp is its remaining
 * lifetime and attack its contact damage. entityType 1 marks it as an effect in the entity scan.
 */
public final class SkillEffect extends AnimatedSprite {

    /**
     * Multiplier for advance(). Zero or a negative value means no movement.
     */
    public  int steps;

    // ── Skill data columns (matching skill.xls layout) ───────────
    private static final byte COL_NAME   = 1;
    private static final byte COL_MODE   = 2;   // movement / lifetime mode
    private static final byte COL_KIND   = 3;   // 3 = orbit around the owner
    private static final byte COL_SPEED  = 4;   // lifetime
    private static final byte COL_HIT    = 5;   // start action (100 = random, 1 = owner's action)
    private static final byte COL_COST    = 8;
    private static final byte COL_RANGE   = 9;  // minimum level required
    private static final byte COL_POWER   = 10; // damage
    private static final byte COL_IMG_ID  = 11; // PNG basename
    private static final byte COL_AT_ID   = 12; // .at animation basename
    private static final byte COL_OFFSET  = 13;
    private static final byte COL_DESC   = 14;  // description

    // ── Internal state ────────────────────────────────────────────
    private static final byte MAX_STEPS_PER_FRAME = 8;

    /**
     * Set by loadData. Constructors and the static accessors read it, so loadData must run first.
     */
    private static DataTable dataTable;

    private  byte dx;
    private  byte dy;
    private  byte kind;
    private  int tick;
   
    // ── Orbit tables: cosine and sine × 1000 in 24 steps ─────────
    private final short[] cosTable = { 
    		1000,966,866,707,500,256,0,-256,-500,-707,-866,-966,-1000,-966,-866,-707,-500,-256,0,256,500,707,866,966
    };
    /**
     * Index i stands for i × 15°, and sinTable is cosTable shifted by six entries. Both are
     * instance fields, so each effect holds its own copy.
     */
    private final short[] sinTable = { 
    		0,256,500,707,866,966,1000,966,866,707,500,256,0,-256,-500,-707,-866,-966,-1000,-966,-866,-707,-500,-256
    };

    /**
     * Must be non-null: init may read its action, and update reads its position, HP and spriteId.
     */
    private AnimatedSprite owner;

    // ── Factory (called once at startup) ─────────────────────────

    public static void loadData(ResourceLoader rl) {
        dataTable = new DataTable("/skill.xls", rl);
    }

    // ── Constructor for effects placed at the source sprite ───────

    public SkillEffect(int skillId, AnimatedSprite source, int direction) {
        posX = source.posX;
        // Skill 12 sits 2 below the source and the others 5 above. Skill 0 is then moved above the
        // source's head; a height of 40 gives posY − 25.
        posY = source.posY + (skillId != 12 ? -5 : 2);
        owner  = source;
        spriteId = skillId;
        if (spriteId == 0) {
            posY = source.posY - source.getHeight() / 2 - 5;
        }
        // Called last because init reads spriteId and owner.
        init(direction);
    }

    // ── Constructor for explicit world position ───────────────────

    public SkillEffect(int skillId, AnimatedSprite source, int worldX, int worldY, int unused) {
        posX = worldX;
        posY = worldY;
        spriteId = skillId;
        owner  = source;
        // Always facing 1, so a skill other than 0 steps +6 in y per move.
        init(1);
    }

    // ── Shared initialisation ─────────────────────────────────────

    /**
     * Loads the sprite atlas, configures collision and behaviour from the
     * skill data table, and sets the initial movement vector.
     *
     * @param facing one of the 16 movement directions
     */
    private void init(int facing) {
        // Load the sprite artwork
        String   texturePath = dataTable.getString(spriteId, COL_IMG_ID);
        String[] texture     = { "/" + texturePath + ".png" };
        String   atlasPath   = dataTable.getString(spriteId, COL_AT_ID);
        // Must precede the action choice below, which needs the loaded frame count.
        super.load(texture, "/" + atlasPath + ".at", GameState.controller.dataPack, 0);

        kind        = dataTable.getByte(spriteId, COL_KIND);
        renderMode  = dataTable.getByte(spriteId, COL_MODE);
        hp      = dataTable.getByte(spriteId, COL_SPEED);
        poseIndex   = dataTable.getByte(spriteId, COL_OFFSET);

        // Lifetime is never below 30 updates.
        if (hp < 30) hp = 30;

        // Determine which animation to play on spawn
        byte localSpriteId = dataTable.getByte(spriteId, COL_HIT);
        if (localSpriteId == 100) {
            // Random action index drawn up to getFrameCount().
            localSpriteId = (byte) GameState.random(0, getFrameCount());
        }
        // Also catches a random pick of 1, which is likewise replaced by the owner's action.
        if (localSpriteId == 1) {
            localSpriteId = owner.actionIndex; // reuse source sprite's action
        }
        attack = dataTable.getInt(spriteId, COL_POWER); // collision damage

        setActionAndFrame(localSpriteId, 0);
        // Marks this sprite as an effect; the update scan treats entityType 0 as a monster.
        entityType = 1;

        // Step sizes for the 16 directions; skill 0 uses its own set
        int dirCount = 2, dirBig = 10, dirDiag = 11, dirSmall = 5, dirDef = 7;
        if (spriteId == 0) {
            dirCount = 4; dirBig = 25; dirDiag = 9; dirSmall = 6; dirDef = 5;
        }
        int stepX = 0;
        int stepY = 0;
        // Facings outside 0 to 15 leave the effect stationary.
        switch (facing) {
            case 0:  stepX = 0; stepY = dirCount * -3; break;
            case 1:  stepX = 0; stepY = dirCount * 3; break;
            case 2:  stepX = dirCount * -3; stepY = 0; break;
            case 3:  stepX = dirCount * 3; stepY = 0; break;

            // Diagonal directions
            case 4:  stepX = dirDiag * -3 / 6; stepY = dirDiag * -3 / 6; break;
            case 5:  stepX = dirDiag * 3 / 6;  stepY = dirDiag * -3 / 6; break;
            case 6:  stepX = dirDiag * -3 / 6; stepY = dirDiag * 3 / 6;  break;
            case 7:  stepX = dirDiag * 3 / 6;  stepY = dirDiag * 3 / 6;  break;
            case 8:  stepX = dirSmall * 3 / dirDef;  stepY = dirBig * -3 / dirDef; break;
            case 9:  stepX = dirSmall * -3 / dirDef; stepY = dirBig * -3 / dirDef; break;
            case 10: stepX = dirSmall * 3 / dirDef;  stepY = dirBig * 3 / dirDef;  break;
            case 11: stepX = dirSmall * -3 / dirDef; stepY = dirBig * 3 / dirDef;  break;
            case 12: stepX = dirBig * -3 / dirDef;   stepY = dirSmall * 3 / dirDef;  break;
            case 13: stepX = dirBig * -3 / dirDef;   stepY = dirSmall * -3 / dirDef; break;
            case 14: stepX = dirBig * 3 / dirDef;    stepY = dirSmall * 3 / dirDef;  break;
            case 15: stepX = dirBig * 3 / dirDef;    stepY = dirSmall * -3 / dirDef; break;
            default: break;
        }
        // All steps lie within ±15, so the byte cast loses nothing.
        dx = (byte) stepX;
        dy = (byte) stepY;
    }

    // ─────────────────────────────────────────────────────────────
    //  Per-frame methods
    // ─────────────────────────────────────────────────────────────

    /**
     * Moves the effect by its stored (dx, dy) step,
     * MAX_STEPS_PER_FRAME × steps times.
     */
    public final void advance() {
        // With steps 2 this moves 16 times, so facing 0 of a default skill covers 96 in y.
        for (int i = 0; i < MAX_STEPS_PER_FRAME * steps; i++) {
            posX += dx;
            posY += dy;
        }
    }

    /**
     * Per-frame update: moves the effect, counts down its lifetime (hp)
     * and applies its damage (attack) on contact.
     */
    public final void update() {
        tick++;
        // Wraps long before int overflow; tick only feeds the orbit index.
        if (tick > 1000000) tick = 0;

        switch (renderMode) {

            case 0:
                // Circle movement around owner
                if (kind == 3) {
                    // Radius 60 with one table step per update, so a full circle takes 24 updates.
                    // Tick 6 gives (owner.x, owner.y + 60). Multiplying before dividing keeps
                    // precision: 60 × 707 / 1000 = 42.
                    posX = owner.posX + 60 * cosTable[tick % 24] / 1000;
                    posY = owner.posY + 60 * sinTable[tick % 24] / 1000;
                    hp--;
                } else {
                    hp--;
                }
                break;

            case 1:
                // Lifetime ends with the animation's last frame.
                if (isLastFrame()) hp = 0;
                break;

            case 10:  // follows the owner while the owner is alive
                // Ends once the owner's hp drops below 1, but still snaps to the owner this
                // update.
                if (owner.hp < 1) hp = 0;
                posX = owner.posX;
                posY = owner.posY;
                break;

            // Other modes, including 2, do not age here; mode 2 ends on its first hit below.
            default:
                break;
        }

        // ── Collision with entity list ────────────────────────────
        if (attack > 0) {
            AnimatedSprite self = this;
            // Effects whose owner has spriteId 0 hurt monsters; all others hurt the player.
            if (owner.spriteId == 0) {
                // ── Hurting enemies ──────────────────────────────
                Vector ents = EntityList.entities;
                for (int i = 0; i < ents.size(); i++) {
                    AnimatedSprite e = (AnimatedSprite) ents.elementAt(i);
                    if (e.entityType == 1 && self.spriteId != 5 && self.currentLayer.hasHitBox) {
                        GameState.map.shake(self.getHeight(), self.getWidth());
                    }
                    if (e.entityType == 0 && e.hp > 0 && e.isOnScreen() && self.currentLayer.hasHitBox) {
                        Monster mon = (Monster) e;
                        // Only monsters with a non-zero spriteId and a render mode ending in 1 can
                        // be hit.
                        if (mon.spriteId != 0
                                && (mon.renderMode % 10) == 1
                                && self.collidesWith(mon)) {
                        	GameState.map.shake(1, 3);
                            // Damage comes from GameState.skills, not from this effect's attack.
                            int dmg = Monster.applyDefense(GameState.skills.getDrawX(), GameState.skills.getDrawY());
                            GameState.skills.onEnemyDamaged(dmg, mon, 1);
                            if (self.renderMode == 2) self.hp = 0;
                            // At most one monster is hit per update.
                            break;
                        }
                    }
                }
            } else {
                // ── Enemy projectile hitting player ──────────────
                if (self.collidesWith(GameState.player)) {
                    GameState.player.hp -= self.attack;
                    // Player HP never goes below 0.
                    if (GameState.player.hp < 0) GameState.player.hp = 0;
                    // Effects in other modes can hit again on the next update.
                    if (self.renderMode == 2) self.hp = 0;
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  Data-table accessors
    // ─────────────────────────────────────────────────────────────

    public static byte   getKind   (int id) { return   dataTable.getByte(id, COL_KIND); }
    /**
     * getCost and getRange read byte columns; getPower reads the integer damage column.
     */
    public static int  getCost   (int id) { return dataTable.getByte(id, COL_COST); }
    public static byte   getRange   (int id) { return   dataTable.getByte(id, COL_RANGE); }
    public static int  getPower (int id) { return dataTable.getInt(id, COL_POWER); }
    public static String getName   (int id) { return dataTable.getString(id, COL_NAME); }
    public static String getDescription(int id) { return dataTable.getString(id, COL_DESC); }
}
