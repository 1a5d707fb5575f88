/*
 * Models an in-game combatant whose stats come from its level and render mode. spriteId 0 marks
 * one that damages other monsters instead of the player. chooseRandomDirection derives hp, attack,
 * defense, gold and experience. update runs the pose-driven hit logic each tick, then think() and,
 * for spriteId 0, periodic regeneration. addEffect fills the item bonus fields read by getAttack,
 * getDefense and that regeneration step, and both sides' damage passes through applyDefense.
 */
package com.game.entity;

import com.game.ui.GameScreen;
import com.game.map.AnimatedSprite;
import com.game.map.GameState;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Npc {
    /**
     * Percent bonuses summed by addEffect; attack and defense feed getAttack and getDefense, while
     * the health and speed values are added flat every 50 ticks in update.
     */
    private int itemAttackBonus;
    private int itemDefenseBonus;
    private int itemHealthBonus;
    private int itemSpeedBonus;
    private int regenTicks;

    /**
     * Holds at most one NpcTemplate, because addEffect empties it before adding.
     */
    private Vector effects = new Vector();


    public Monster(int id, int index) {
        spawn(id, index);
    }
    
	/**
	 * For non-negative defense the reduction rises toward 100 percent but never reaches it: damage
	 * 100 against defense 200 gives 50 percent, postDef 50, plus GameState.randomInt(0, 5).
	 * Defense 0 leaves damage whole, and defense * 100 must fit in an int.
	 */
	public static int applyDefense(int damage, int defense) {
		int reductionPercent = (defense * 100) / (defense + 200);
		int postDef = damage - (damage * reductionPercent) / 100;
		return postDef + GameState.randomInt(0, postDef*10/100);
	}
	
	
    /**
     * Derives stats from level. hp is copied to maxHp, and attack is the
     * damage dealt to the player. hp and attack are added to rather than set, so each call
     * stacks.
     */
    public final void chooseRandomDirection() {
    	// energy and defense are set outright, so level 9 gives energy 500 and defense 450.
    	energy = (level+1)*50;
    	defense = (level+1)*45;
    	// actionInterval is re-rolled upward from its current value, and the higher tiers below
    	// then subtract from it.
    	actionInterval = (byte) GameState.randomInt(actionInterval,actionInterval + 5);
    	energy = (level+1)*50;
    	defense = (level+1)*45;
		// Level 45 takes the level>39 branch: hp += 105*46 = 4830, attack += 65*46 = 2990,
		// actionInterval -= 5. Levels up to 39 leave actionInterval unchanged.
		if(level>79){
			hp += (80+level)*(level+1);
			attack += 140*(level+1);
			actionInterval -= 13;
		}else if(level>69){
			hp += (80+level)*(level+1);
			attack += 140*(level+1);
			actionInterval -= 8;
		}else if(level>59){
			hp += (60+level)*(level+1);
			attack += 110*(level+1);
			actionInterval -= 8;
		}else if(level>49){
			hp += (65+level)*(level+1);
			attack += 95*(level+2);
			actionInterval -= 8;
		}else if(level>39){
			hp += (60+level)*(level+1);
			attack += 65*(level+1);
			actionInterval -= 5;
		}else if(level>29){
			hp += (50+level)*(level+1);
			attack += 45*(level+1);
		}else if(level>19){
			hp += (52+level)*(level+1);
			attack += 30*(level+1);
		}else if(level>9){
			hp += (55+level)*(level+1);
			attack += 20*(level+1);
		}else{
			hp += (50+level)*(level+1);
			attack += 10*(level+1);
		}
		// spriteId 0 gets 70 hp and 30 attack per level+1 on top of its tier.
		if(spriteId == 0){
			hp = hp + 70*(level+1);
			attack = attack + 30*(level+1);
		}
    	gold = level * 50 / 100;
    	if(level>50){
    		gold = level;
    	}
    	// Mode 11 doubles the stats. Mode 21 quadruples hp and gold and triples attack.
    	// Both multiply defense by the player's level + 1.
    	switch (renderMode) {
		case 11:
			hp = hp<<1;
			defense = (defense<<1)*(GameState.player.level+1);
			attack = attack<<1;
			gold = gold<<1;
			GameState.skills.createEffect(11,  this);
			break;
		case 21:
			hp = hp<<2;
			defense = (defense*3)*(GameState.player.level+1);
			attack = (attack*3);
			gold = gold<<2;
			GameState.skills.createEffect(13,  this);
			break;
		default:
			break;
		}
    	
    	// Levels 0 and 1 yield 0 gold from level * 50 / 100, so this floor gives them 1.
    	if(gold<1) gold = 1;
    	maxHp = hp;
    	maxEnergy = energy;
		// Higher tiers subtract from actionInterval, so it is clamped to at least 1.
		if(actionInterval < 1){
    		actionInterval = 1;
    	}
		
		if(spriteId != 0){
			// hp 100, attack 50, defense 90 and level 2 give 240/12 + 2 = 22.
			experience = (hp + attack + defense)/12+level;
        }
    }


		    
	public final void update() {
		Monster m = this;
	    
		switch (pose) {
		case 0:
			m.setAction(0);
			break;

		case 1:
			m.setAction(1);
			break;
			
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
			if (m.spriteId == 0) {
				m.setAction(2);
			}
			// The hit logic is skipped while frameIndex equals lastFrame.
			if (m.currentLayer.hasHitBox && m.lastFrame != m.frameIndex) {
				switch (m.pose) {
					case 2:
					    Monster m3 = m; 
					    Npc.spawnCount = 10;
						
						//怪物攻击角色，检测攻击范围
						if (spriteId != 0) {
							// Monsters other than spriteId 0 hit only the player, whose defense is
							// GameState.skills.getDrawX() plus its item bonus. hp has no floor
							// here, so the message fires on every hit while hp stays below 1.
							if(m3.collidesWith(GameState.player)){
					    		int i = 0;
					    		i = applyDefense(m3.attack, GameState.skills.getDrawX() + GameState.player.itemDefenseBonus);
					    		GameState.player.hp -= i;
								GameState.map.shake(1, 1);
								GameState.skills.createEffect(12, GameState.player);
								if(GameState.player.hp< 1){
									GameScreen.showMessage("角色被杀死,确定键返回营地");
								}
							}
							break ;
						}
						
						/**
						 * 侦测怪物攻击范围，对怪物产生攻击
						 */
						Vector vector2 = EntityList.entities;
						// spriteId 0 scans every on-screen living entity of entityType 0 and casts
						// it to Monster, so that type must hold only Monster objects. Only targets
						// whose renderMode % 10 is 1, such as 1, 11 or 21, and whose spriteId is
						// not 0 are hit.
						for (int i2 = 0; i2 < vector2.size(); i2++) {
							AnimatedSprite m2 = (AnimatedSprite) vector2.elementAt(i2);
							if (m2.isOnScreen() && m2.entityType == 0 &&  m2.hp > 0){
								Monster m22 = (Monster)m2;
								if (m22 != null && (m22.renderMode % 10) == 1 && m22.spriteId != 0) {
									if ( m3.collidesWith(m22)) {
										int hitType = 0;
										int miss = GameState.randomInt(0, 100);
										// The hit chance is 92%, and 20% of hits are type 2. A
										// miss queues {2, 10, screenX, screenY} on
										// popups.
										if (miss < 92) {
											// 是否暴击
										      hitType = 1;
										      int dgc = GameState.randomInt(0, 100);
										      if (dgc < 20) {
										        hitType = 2;
										      }
										      
										      // Outgoing damage is GameState.skills.getDrawY()
										      // reduced by the target's getDefense, which includes
										      // its item bonus.
										      int damage = applyDefense(GameState.skills.getDrawY(),m22.getDefense());
										      GameState.skills.onEnemyDamaged(damage, m22, hitType);
										} else {
											hitType = 2;
											int info[] = new int[4];
											info[0] = hitType;
											info[1] = 10;
											info[2] = m22.posX + GameState.map.offsetX;
											info[3] = m22.posY + GameState.map.offsetY;
											m3.popups.addElement(info);
											}
										}
								}
							}
						}
						break;
					case 4:
						GameState.skills.spawning = true;
						break;
					case 5:
						GameState.skills.createEffect(9,  m);
						break;
					case 6:
						GameState.skills.createEffect(8,  m);
						break;
					case 7:
						GameState.skills.spawning = true;
						GameState.skills.createEffect(9,  m);
						GameState.skills.createEffect(8,  m);
						break;

				}

			}
			break;
		case 3:
				m.setAction(2);
				if (m.currentLayer.hasHitBox) {
					if (m.isFrameEnded()) {
						if (m.renderMode != 3)
						GameState.skills.createEffect(5,  m);
						}
				}
				break;
		}
		
		// Every pose except 1 falls back to pose 0 and action 0 once its last frame ends, unless
		// renderMode is 3, which holds the current animation.
		if (m.pose != 1 && m.isLastFrame()) {
			if (m.isFrameEnded() && m.renderMode != 3) {
				m.pose = 0;
				m.setAction(0);
			}
		}

		think();
		if(spriteId == 0){
			regenTicks++;
			// Resetting to 0 lands on a multiple of 50, so a regeneration step also fires right
			// after the wrap.
			if (regenTicks > 200000) regenTicks = 0;
				if (regenTicks % 50 == 0) {hp+= itemHealthBonus; energy += itemSpeedBonus;}
		}
	}

	public final void render(Graphics g) {
		    // Screen position is world position plus the map offset; effects are drawn first so
		    // the sprite sits on top of them.
		    int x2 = posX + GameState.map.offsetX;
		    int y2 = posY + GameState.map.offsetY;
		
		    for (int r1 = 0; r1 < effects.size(); r1 ++) {
		      ((NpcTemplate) effects.elementAt(r1)).animate(g, x2, y2);
		    }
		    render(g, x2, y2);

		    // The name shows only when the player is within 59 pixels on both axes, a square
		    // rather than a circle.
		    if(renderMode == 0) {
		    	inventory.drawMarker( g, x2, y2 - getHeight(), this);
				if (Math.abs(GameState.player.posX - posX) < 60 && Math.abs(GameState.player.posY - posY) < 60) {
			        GameScreen.drawOutlinedString(g, displayName, x2, y2 - getHeight() - 20, 0xE6E4E1, 0xA16715, Graphics.HCENTER | Graphics.TOP);
				}	    		
			}
	}
	
	 // 给角色添加效果
	public final void addEffect(int index) {
	    // Replaces any earlier effect, so the loop sums a single template: its kind, moveStep,
	    // actionInterval and actionDelay become the attack, defense, health and speed bonuses.
	    NpcTemplate effect = new NpcTemplate(index);
	    if(effects != null) {
	      effects.removeAllElements();
	    }
	    effects.addElement(effect);   // 效果
		itemHealthBonus = 0;
		itemDefenseBonus = 0;
		itemAttackBonus = 0;
		itemSpeedBonus = 0;	    
	    for (int r1 = 0; r1 < effects.size(); r1 ++) {
	      NpcTemplate r3 = (NpcTemplate) effects.elementAt(r1);
		    itemAttackBonus = itemAttackBonus + r3.kind;
		    itemDefenseBonus += r3.moveStep;
		    itemHealthBonus += r3.actionInterval;
		    itemSpeedBonus += r3.actionDelay;           
	    }       
	}
	
	// 最终效果计算
	public final int getAttack(){
		// Applies a percentage bonus, so attack 80 with a bonus of 25 gives 100.
		return attack + attack * itemAttackBonus/100;
	}

	public final int getDefense(){
		// Integer division rounds down, so defense 45 with bonus 10 gives 45 + 4 = 49.
		return defense+ defense * itemDefenseBonus/100;
	}
}
