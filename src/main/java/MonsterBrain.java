import javax.microedition.lcdui.Graphics;

public class MonsterBrain extends Actor {
   // Animation step for each action, one row per attack style (params[7]).
   public static final int[][] actionTable = {
      {
         4, 5, 4, 8, 10, 0, 17, 19, 7, 15,
         4, 16, 5, 4, 4, 6, 4
      },
      {
         4, 5, 4, 9, 10, 0, 15, 21, 7, 13,
         20, 14, 5, 18, 19, 6, 17
      },
      {
         4, 5, 4, 9, 4, 0, 16, 26, 8, 14,
         21, 15, 5, 19, 20, 4, 18, 6, 22, 23,
         24, 25
      }
   };
   private boolean chaser;
   public int phase;
   private boolean retreating;
   private boolean attacking;
   private boolean pendingAttack;
   private boolean chasing;
   public int stepCount;
   public static boolean pauseRequested;
   public static boolean blocking;

   public MonsterBrain() {
      this.chaser = false;
      this.retreating = false;
      this.attacking = false;
      this.chasing = false;
      this.pendingAttack = false;
      this.stepCount = 0;
   }

   public void updateChase() {
      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
         this.setAction(0);
         this.setActionStep(1);
      } else {
         PlayerHero player = GameState.player;
         this.stopMoving();
         this.x += this.vx;
         player.computeBox(2, box);
         this.computeBox(1, targetBox);
         if (MathUtil.overlaps(box, targetBox) && this.action != 5 && this.action != 6 && this.action != 7) {
            this.setActionStep(0);
            this.setAction(8);
         }

         switch(this.action) {
         case 0:
            if (this.isNear(player)) {
               this.setAction(1);
               this.setActionStep(2);
            }
            break;
         case 1:
            if (this.checkStateFlag(1140850688)) {
               this.setAction(2);
               this.setActionStep(3);
            }
            break;
         case 2:
            if (this.timer > MathUtil.randomInt(13, 22)) {
               if (this.x - player.x > 12800) {
                  this.setAction(4);
                  this.setActionStep(5);
               }

               if (player.x - this.x > 12800) {
                  this.setAction(3);
                  this.setActionStep(4);
               }
            }
            break;
         case 3:
            if (this.x - player.x > 2560) {
               this.setAction(5);
               this.setActionStep(6);
               this.vx = player.vx;
            }
            break;
         case 4:
            if (Math.abs(this.x - player.x) < 7680) {
               this.setAction(5);
               this.setActionStep(6);
               this.vx = player.vx;
            }

            if (player.x - this.x > 12800) {
               this.setAction(3);
               this.setActionStep(4);
            }
            break;
         case 5:
            blocking = true;
            this.vx = player.vx;
            if (this.checkStateFlag(1140850688)) {
               this.setAction(6);
               this.setActionStep(7);
               blocking = false;
            }
            break;
         case 6:
            this.vx = player.vx;
            if (this.checkStateFlag(1140850688)) {
               this.setAction(7);
               this.setActionStep(8);
            }

            if (this.isNearWithin(player, 5) && player.stats[0] > 0) {
               player.takeDamage(15);
               player.setAction(10);
               player.setActionStep(ActionTable.table[10][1]);
               GameState.mode = 1;
               GameState.effectTimer = 10;
               GameState.effectOn = true;
            }
            break;
         case 7:
            if (this.checkStateFlag(1140850688)) {
               this.setAction(2);
               this.setActionStep(3);
            }
            break;
         case 8:
            if (this.checkStateFlag(1140850688)) {
               this.setAction(4);
               this.setActionStep(5);
            }
         }

         ++this.timer;
      }
   }

   public void updateSpecial() {
      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
      } else {
         PlayerHero player = GameState.player;
         if (this.canReach(player) && player.action != 5) {
            if (player.action != 1 && player.action != 0) {
               if (player.action == 2) {
                  player.setActionStep(ActionTable.table[5][5]);
                  player.setAction(5);
                  player.addFlag(1107296256);
               }
            } else {
               player.setActionStep(ActionTable.table[5][0]);
               player.setAction(5);
               player.addFlag(1107296256);
            }
         }
      }

   }

   public void updateTrigger() {
      if (pauseRequested) {
         pauseRequested = false;
         InputHandler.think();
         this.setChasing(false);
      } else {
         if (this.checkStateFlag(1074266112)) {
            this.setStateFlag(1074266112);
         } else {
            PlayerHero player = GameState.player;
            boolean pressed = this.checkInput(this.step);
            if (pressed) {
               if (this.checkInput(1)) {
                  player.addFlag(1073807360);
               }

               PlayerHero.inputLocked = false;
               pauseRequested = true;
            } else if (this.isAdjacent(player)) {
               PlayerHero.inputLocked = true;
               player.setAction(0);
               player.setActionStep(ActionTable.table[0][0]);
            }
         }

      }
   }

   public void updateAim() {
      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
         this.params[0] = this.readParam(16399);
      } else {
         PlayerHero player = GameState.player;
         if (this.isNear(player)) {
            this.setActionStep(this.params[0]);
         }

         if (this.step != 0 && this.checkStateFlag(1140850688)) {
            this.setChasing(false);
         }
      }

   }

   public void updateHit() {
      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
      } else {
         PlayerHero player = GameState.player;
         if (this.isNear(player)) {
            this.addFlag(-2147483640);
         }
      }

   }

   public void updateBlock() {
      Object unused = null;
      if (GameState.isPaused()) {
         return;
      }

      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
         this.params[0] = this.step;
         if (this.step != 10 && this.step != 13 && this.step != 14 && this.step != 9) {
            this.setAction(0);
         } else {
            this.setAction(1);
            this.addFlag(-2147483640);
         }
      } else {
         boolean near = this.isNear(GameState.player);
         switch(this.action) {
         case 0:
            if (near && this.step != 16) {
               this.addFlag(-2147483640);
               this.setActionStep(16);
            }

            if (this.step == 16 && this.checkStateFlag(1140850688)) {
               this.setActionStep(this.params[0]);
               this.setAction(1);
            }
            break;
         case 1:
            if (this.step == 10) {
               if (near) {
                  this.setActionStep(13);
                  this.setStateFlag(1342177280);
                  this.addFlag(-2147483640);
               }
            } else if (this.step == 13) {
               if (this.checkStateFlag(1140850688)) {
                  this.setChasing(false);
                  GameState.scoreFlag = true;
               }
            } else if (this.step == 14) {
               if (this.checkStateFlag(1140850688)) {
                  this.setChasing(false);
               }
            } else if (near && this.step == 9) {
               if (near) {
                  GameState.player.setValue((short)8, this.x >> 8);
                  GameState.player.setValue((short)9, this.y >> 8);
                  GameState.player.setValue((short)2, GameState.player.flags & 805306623);
                  this.setChasing(false);
                  GameState.resetLevel();
               }
            } else {
               if (this.checkStateFlag(1140850688) && this.checkStateFlag(-2147483640)) {
                  this.timer += this.getTickCount();
                  this.setStateFlag(1140850688);
               }

               if (!near && this.step != 10 && this.step != 13 && this.step != 14 && this.step != 9) {
                  this.setActionStep(15);
                  this.setAction(2);
               }
            }
            break;
         case 2:
            if (this.step == 15 && this.checkStateFlag(1140850688)) {
               this.setStateFlag(-2147483640);
               this.setAction(0);
            }
         }
      }

   }

   public void updateFacing() {
      GameState.getBox(this.slot, box);
      GameState.player.computeBox(1, targetBox);
      if (!this.flagged && !MathUtil.overlaps(box, targetBox)) {
         return;
      }

      if (!this.flagged) {
         this.flagged = !this.flagged;
      }

      if (this.checkStateFlag(1074266112)) {
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
         this.params[2] = this.readParam(16401);
         this.params[3] = this.readParam(16402);
         this.params[5] = this.readParam(16403);
         if (this.params[5] == 1) {
            PlayerHero.bossFlag = true;
         } else {
            PlayerHero.bossFlag = false;
         }

         this.params[6] = this.readParam(16404);
         this.params[7] = this.readParam(16405);
         this.params[8] = this.readParam(16406);
         this.params[9] = this.readParam(16407);

         for(int i = 0; i < 4; ++i) {
            if (this.params[6 + i] >= 0) {
               Actor member = this.getActor(this.params[6 + i]);
               member.setStateFlag(-2147483646);
               member.addFlag(1073742848);
            }
         }

         this.setStateFlag(1074266112);
      } else if (this.params[5] != 0) {
         boolean allDefeated = true;

         for(int i = 0; i < 4; ++i) {
            if (this.params[6 + i] >= 0 && GameState.slots[this.params[6 + i]] >= 0) {
               Actor member = GameState.actors[GameState.slots[this.params[6 + i]]];
               if (member != null && member.stats[0] > 0) {
                  allDefeated = false;
                  break;
               }
            }
         }

         if (allDefeated) {
            this.setChasing(false);
            GameState.player.pending = 0;
            this.params[0] = 0;
            this.params[1] = 0;
            return;
         }
      }

      GameState.getBox(this.slot, box);
      GameState.player.computeBox(1, targetBox);
      if (!MathUtil.overlaps(box, targetBox)) {
         if (this.params[5] == 0 && (this.params[0] != 0 || this.params[1] != 0)) {
            this.flagged = false;
            GameState.player.pending = 0;
         }

         return;
      }

      GameState.getBox(this.slot, box);
      if (this.params[0] == 0 && this.params[1] == 0) {
         GameState.player.pending |= (this.params[2] & 15) << 8;
         GameState.player.pending |= this.params[3] & 15;
      } else if (this.params[0] != 0 && this.params[1] != 0) {
         PlayerHero.spawnX = this.x >> 8;
         PlayerHero.spawnY = box[0];
         PlayerHero.spawnZ = box[2];
         PlayerHero.spawnTopY = this.y >> 8;
         GameState.player.pending |= 33554432;
      } else if (this.params[0] != 0) {
         GameState.player.pending |= 16777216;
         PlayerHero.spawnX = this.x >> 8;
      } else if (this.params[1] != 0) {
         GameState.player.pending |= 134217728;
         PlayerHero.spawnTopY = this.y >> 8;
      }

      GameState.player.pending |= this.step << 24;
   }

   public void updateCollect() {
      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
         this.resetState();
         this.params[1] = this.readParam(16399);
         this.stats[0] = 1;
         this.setAction(0);
      } else {
         this.resetMotion();
         PlayerHero player = GameState.player;
         switch(this.action) {
         case 0:
            if (this.isNearWithin(player, 5)) {
               player.takeDamage(10);
               player.setAction(10);
               player.setActionStep(ActionTable.table[10][0]);
            }

            player.computeBox(2, box);
            this.computeBox(1, targetBox);
            if (MathUtil.overlaps(box, targetBox)) {
               this.setTarget(player.getTeam());
               this.setActionStep(this.step + 1);
               System.out.println("m_actionID == " + this.step);
               this.setAction(2);
            }
            break;
         case 1:
            if (this.checkStateFlag(1140850688)) {
               if (this.params[1] >= 0) {
                  this.spawnShot(12, this.params[1], false, this.x >> 8, (this.y >> 8) - 20);
               }

               this.setChasing(false);
               this.addFlag(-2147483520);
            }
            break;
         case 2:
            if (this.checkStateFlag(1140850688)) {
               this.setActionStep(this.step + 1);
               this.setAction(1);
            }
         }

      }
   }

   public void updateSpawn() {
      if (this.checkStateFlag(1074266112)) {
         this.computeBox(1, box);
         this.params[3] = box[3] - box[1];
         Actor.getBox(this.slot, box);
         int height = box[3] - box[1];
         this.params[1] = height / this.params[3];
         this.params[0] = 64;
         this.setStateFlag(1074266112);
      }

      PlayerHero player = GameState.player;
      if (player.action != 24 && player.charging) {
         this.setStateFlag(-2147483392);
      } else {
         this.addFlag(-2147483392);
      }

      if (!player.grabbed && this.isNear(player) && (player.action == 5 || player.action == 6)) {
         player.grabbed = true;
         player.startIndex = this.slot;
         player.caught = this.readParam(16399) == 1;
         player.chargeDist = this.params[1] * this.params[3];
         player.startX = this.x;
         player.startY = this.y;
         if (player.action != 24 && (player.prevAction != 24 || player.timer >= 15)) {
            if (this.readParam(16399) == 0) {
               player.travelDist = player.chargeDist;
            } else {
               player.computeBox(1, box);
               int offset = box[1] - (this.y >> 8);
               this.params[2] = offset / this.params[3];
               player.travelDist = this.params[2] * this.params[3];
            }

         }
      }
   }

   public void updateUseItem() {
      Object unused = null;
      if (GameState.isPaused()) {
         return;
      }

      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
      } else {
         PlayerHero player = GameState.player;
         if (this.step % 2 == 0) {
            if (this.canReach(player)) {
               if (this.step == 0) {
                  GameState.player.stats[0] = (short)(GameState.player.stats[0] + 50 > PlayerHero.baseHealth ? PlayerHero.baseHealth : GameState.player.stats[0] + 50);
               }

               if (this.step == 2) {
                  GameState.player.stats[0] = (short)(GameState.player.stats[0] + 10 > PlayerHero.baseHealth ? PlayerHero.baseHealth : GameState.player.stats[0] + 10);
               }

               if (this.step == 4) {
                  GameState.player.stats[0] = PlayerHero.baseHealth;
               }

               if (this.step == 6) {
                  GameState.bonus += 10;
                  GameState.bonus = GameState.bonus > GameState.maxBonus ? GameState.maxBonus : GameState.bonus;
               }

               if (this.step == 12) {
                  if (GameState.uses < 2) {
                     ++GameState.uses;
                     this.stats[13] = 0;
                  } else {
                     this.stats[13] = 90;
                  }
               }

               this.setActionStep(this.step + 1);
            }
         } else if (this.checkStateFlag(1140850688)) {
            this.setChasing(false);
            this.addFlag(-2147483520);
         }
      }

   }

   public void updateOrder() {
      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
         this.params[0] = this.readParam(16399);
      } else {
         PlayerHero player = GameState.player;
         if (this.step == 0) {
            if (this.kind == 8 && this.isNear(player) && InputHandler.checkPressed(16384)) {
               player.setAction(49);
               player.setActionStep(ActionTable.table[49][0]);
               if (null == null) {
                  this.spawnActor(this.params[0], true).setActionStep(0);
                  this.setActionStep(1);
               }
            } else if (null == null) {
               this.spawnActor(this.params[0], true).setActionStep(0);
            }
         }

         if (this.step == 1) {
            if (null == null) {
               this.spawnActor(this.params[0], true).setActionStep(1);
            }

            this.setActionStep(2);
         }

         if (this.step == 2 && null == null) {
            this.spawnActor(this.params[0], true).setActionStep(2);
         }
      }

   }

   public void updateGrab() {
      if (this.checkStateFlag(1074266112)) {
         if (this.step == 3) {
            Actor.getBox(this.slot, box);
            this.y = box[1] - 1 << 8;
         }

         this.setStateFlag(1074266112);
      }

      PlayerHero player = GameState.player;
      Actor.getBox(this.slot, box);
      if (this.step == 3) {
         box[1] -= 2;
      }

      player.computeBox(1, targetBox);
      if ((!player.grabbing && this.step != 4 || this.step == 4 && player.action == 20) && MathUtil.overlaps(box, targetBox)) {
         if (this.step == 3 && (player.action == 5 || player.action == 6) && Math.abs(box[1] - targetBox[1]) > 50) {
            return;
         }

         player.grabbing = true;
         player.grabStep = this.step;
         player.grabTime = this.getTeam();
         player.grabStartX = this.x;
         player.grabStartY = this.y;
         player.grabLeft = box[0] << 8;
         player.grabTop = box[1] << 8;
         player.grabRight = box[2] << 8;
         player.grabBottom = box[3] << 8;
      }

   }

   public void updateWait() {
      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
      } else {
         if (this.step == 0 && this.timer > this.params[0]) {
            this.setActionStep(1);
            this.timer = 0;
         }

         if (this.step == 1) {
            if (this.checkStateFlag(1140850688)) {
               this.setActionStep(0);
               this.timer = 0;
            }

            PlayerHero player = GameState.player;
            this.computeBox(2, box);
            player.computeBox(1, targetBox);
            if (MathUtil.overlaps(box, targetBox) && player.step != ActionTable.table[26][3] && player.takeDamage(this.params[1])) {
               if (player.action == 4) {
                  player.setAction(4);
                  player.setActionStep(ActionTable.table[4][4]);
               } else {
                  player.setAction(10);
                  player.setActionStep(ActionTable.table[10][0]);
               }
            }
         }

         ++this.timer;
      }
   }

   public void updatePatrol() {
      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
      } else {
         if (this.step == 0 && this.timer > this.params[0]) {
            this.setActionStep(1);
            this.timer = 0;
         }

         if (this.step == 1 && this.timer > this.params[0]) {
            this.setActionStep(0);
            this.timer = 0;
         }

         if (this.step == 2 && this.timer > this.params[0]) {
            this.setActionStep(3);
            this.timer = 0;
         }

         if (this.step == 3 && this.timer > this.params[0]) {
            this.setActionStep(2);
            this.timer = 0;
         }

         PlayerHero player = GameState.player;
         this.computeBox(2, box);
         player.computeBox(1, targetBox);
         if (MathUtil.overlaps(box, targetBox) && (this.timer % 10 == 0 || this.timer == 0) && player.step != ActionTable.table[26][3] && player.takeDamage(this.params[1])) {
            if (player.prevAction == 0) {
               player.setAction(10);
               player.setActionStep(ActionTable.table[10][0]);
            } else if (player.prevAction == 19) {
               player.setAction(10);
               player.setActionStep(ActionTable.table[19][2]);
            }
         }

         this.x += this.vx;
         this.y += this.vy;
         ++this.timer;
      }
   }

   public void updateGuard() {
      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
      } else {
         PlayerHero player = GameState.player;
         this.computeBox(2, box);
         player.computeBox(1, targetBox);
         if (MathUtil.overlaps(box, targetBox) && (this.timer % 10 == 0 || this.timer == 0) && player.step != ActionTable.table[26][3] && player.takeDamage(this.params[1])) {
            player.setAction(10);
            player.setActionStep(ActionTable.table[10][0]);
         }

         ++this.timer;
      }
   }

   public void updateSummon() {
      if (this.checkStateFlag(1074266112)) {
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
         this.params[2] = this.readParam(16401);
         this.params[3] = this.readParam(16402);
         this.params[4] = this.readParam(16403);
         this.params[5] = this.readParam(16404);
         this.params[6] = this.readParam(16405);
         this.params[7] = this.readParam(16406);
         if (this.kind == 5) {
            this.stats[0] = 1;
         }

         for(int i = 0; i < 3; ++i) {
            if (this.params[3 + i] >= 0) {
               ++this.params[9];
            }
         }

         this.setStateFlag(1074266112);
      } else {
         PlayerHero player = GameState.player;
         this.timer += this.getTickCount();
         if (this.step == 6) {
            if (this.params[0] != 0 && this.isNear(player)) {
               this.setActionStep(5);
            }
         } else if (this.step == 2) {
            if (this.params[0] != 0) {
               if (this.canReach(player) && InputHandler.checkPressed(1)) {
                  player.hasTarget = true;
                  if (this.params[7] > 0) {
                     player.flipped = true;
                  } else {
                     player.flipped = false;
                  }

                  player.targetX = this.x;
                  if (this.params[6] < 0) {
                     return;
                  }

                  Actor destination = GameState.actors[GameState.slots[this.params[6]]];
                  if (destination != null) {
                     player.aimX = destination.x;
                     player.aimY = destination.y;
                     if (player.action != 45) {
                        player.x = player.targetX;
                        player.setAction(45);
                        player.setActionStep(ActionTable.table[45][0]);
                        player.addFlag(1107296256);
                        GameState.setMode(2);
                        player.updateCamera();
                        GameState.setPaused(false);
                        return;
                     }
                  } else {
                     player.aimX = this.x;
                     player.aimY = this.y;
                  }
               }
            } else if (this.params[1] != 0 && (this.params[8] < this.params[9] && this.timer >= this.params[2] * 3)) {
               for(int i = this.params[8]; i < this.params[9]; ++i) {
                  if (this.params[3 + i] >= 0) {
                     Actor spawned = this.spawnActor(this.params[3 + i], true);
                     if (spawned != null) {
                        spawned.approach(player);
                        spawned.addFlag(-2147483640);
                        spawned.setActionStep(spawned.step);
                        this.timer = 0;
                        ++this.params[8];
                        return;
                     }
                  }
               }
            }
         }

      }
   }

   public void updateDefend() {
      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
         this.resetState();
         this.setAction(0);
      } else {
         if (this.hasEffect(2)) {
            this.resetMotion();
         }

         switch(this.action) {
         case 0:
            this.computeBounds(1, targetBox);
            if (!this.atTarget) {
               this.setAction(2);
               this.setActionStep(2);
               GameState.player.attach(2, this);
            } else if (GameState.player.tryAttach(this.x, this.y, targetBox, 16)) {
               GameState.player.attach(1, this);
            } else {
               GameState.player.attach(2, this);
            }

            if (this.params[0] > 0) {
               Actor linked = this.spawnActor(this.params[0], true);
               this.computeBox(1, box);
               linked.computeBox(1, targetBox);
               if (MathUtil.overlaps(box, targetBox)) {
                  if (linked.step == 0) {
                     linked.setActionStep(1);
                  }
               } else {
                  linked.setActionStep(0);
               }
            }
            break;
         case 2:
            if (this.params[1] > 0) {
               Actor linked = this.spawnActor(this.params[1], true);
               this.computeBox(1, box);
               linked.computeBox(1, targetBox);
               if (MathUtil.overlaps(box, targetBox)) {
                  linked.stats[0] = 0;
                  linked.addFlag(1074790400);
               }
            }

            if (this.atTarget) {
               this.setAction(0);
               this.setActionStep(0);
            }
            break;
         case 3:
            if (this.checkStateFlag(1140850688)) {
               this.setChasing(false);
            }
            break;
         default:
            break;
         }
      }

   }

   public void updateSpecialCombat() {
      Object unused = null;
      if (GameState.isSuspended()) {
         return;
      }

      if (this.checkStateFlag(1074266112)) {
         this.setStateFlag(1074266112);
         this.stepCount = 0;
         this.stats[0] = this.readParam(16401);
         this.params[0] = this.readParam(16399);
         this.params[2] = this.readParam(16402);
         this.params[3] = this.readParam(16403);
         this.params[4] = this.readParam(16405);
         this.params[1] = this.readParam(16400);
         this.params[6] = this.readParam(16409);
         this.params[5] = this.readParam(16408);
         this.params[14] = this.readParam(16406);
         this.params[7] = this.readParam(16410);
         this.params[16] = this.readParam(16407);
         this.params[15] = this.readParam(16404);
         if (!this.checkStateFlag(-2147483640)) {
            this.params[8] = this.readParam(16412);
            this.params[9] = this.readParam(16413);
            this.params[10] = this.readParam(16414);
            this.params[11] = this.readParam(16415);
            this.params[12] = this.readParam(16416);
            this.params[13] = this.readParam(16411);
         }

         if (this.step == 22) {
            this.setAction(24);
            this.setActionStep(22);
         } else if (this.checkStateFlag(-2147483640)) {
            if (this.params[7] == 3) {
               this.setAction(18);
               this.setActionStep(this.actionIndex(18));
            } else {
               this.setAction(0);
            }

            this.setActionStep(this.actionIndex(0));
            this.resetState();
         }
      }

      if (!this.checkStateFlag(-2147483640)) {
         switch(this.params[8]) {
         case 0:
            if (this.stepCount >= this.params[9]) {
               this.addFlag(-2147483640);
               this.setAction(22);
               this.setActionStep(this.params[11]);
               switch(this.params[13]) {
               case 0:
                  this.addFlag(1107296256);
                  break;
               case 1:
                  this.resetState();
               }
            }

            ++this.stepCount;
            break;
         case 1:
            if (this.stepCount >= this.params[10]) {
               this.addFlag(-2147483640);
            }
            break;
         default:
            break;
         }
      } else if (this.checkStateFlag(-2147483640)) {
         if (this.checkStateFlag(1073742848)) {
            this.clearAlert();
         }

         this.claimTarget();
         this.stopMoving();
         this.resetMotion();
         if (this.unlocked && this.action != 6) {
            this.setAction(6);
            this.chaser = false;
            this.setActionStep(this.actionIndex(6) + 1);
         } else if (this.checkStateFlag(1074790400)) {
            this.setStateFlag(1074790400);
            if (this.stats[0] <= 0) {
               this.setAction(6);
               this.addFlag(1075838976);
               this.chaser = false;
               if (this.atTarget) {
                  this.setActionStep(this.actionIndex(6));
               } else {
                  this.setActionStep(this.actionIndex(6) + 1);
               }
            } else {
               this.setAction(5);
            }
         }

         PlayerHero player = GameState.player;
         switch(this.action) {
         case 0:
            if (this.canHitTarget(this.params[3])) {
               this.chaser = true;
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            } else if (MathUtil.randomInt(0, 100) < 60) {
               this.setAction(1);
               this.setActionStep(this.actionIndex(1));
            }
            break;
         case 1:
            if (this.isInRange(this.params[2])) {
               if (this.canHitTarget(this.params[3])) {
                  this.chaser = true;
                  this.setAction(2);
                  this.setActionStep(this.actionIndex(2));
               }

               if (this.blocked || !this.aware) {
                  this.setActionStep(this.actionIndex(15));
                  this.turnAround();
                  this.setAction(15);
               } else if (this.retreating && MathUtil.randomInt(0, 100) < 20) {
                  this.turnAround();
                  this.setAction(15);
                  this.setActionStep(this.actionIndex(15));
               }
            } else {
               this.turnAround();
               this.setAction(15);
               this.setActionStep(this.actionIndex(15));
            }
            break;
         case 2:
            if (!this.hasPath(player)) {
               this.approach(player);
               this.setAction(15);
               if (this.params[6] == 1) {
                  this.setActionStep(this.actionIndex(15));
               }
            }

            if (!this.canHitTarget(this.params[3])) {
               this.chaser = false;
               this.retreating = true;
               this.setAction(0);
               this.setActionStep(this.actionIndex(0));
               return;
            }

            this.chooseAttack();
            break;
         case 3:
            this.updateSwing(player);
            if (this.pendingAttack) {
               if (this.checkStateFlag(1140850688)) {
                  this.pendingAttack = false;
                  this.setAction(4);
                  this.setActionStep(this.actionIndex(4));
               }
            } else {
               switch(this.params[7]) {
               case 0:
                  if (this.hasTarget(player)) {
                     this.chasing = true;
                  }

                  if (this.attacking) {
                     if (this.checkStateFlag(1140850688)) {
                        this.attacking = false;
                        this.setAction(4);
                        this.setActionStep(this.phase + 2);
                     }
                  } else if (this.checkStateFlag(1140850688)) {
                     this.attacking = true;
                     if (this.chasing) {
                        this.chasing = false;
                        this.setActionStep(this.phase + 1);
                     } else {
                        this.attacking = false;
                        this.setAction(4);
                        this.setActionStep(this.phase + 2);
                     }
                  }
                  break;
               case 1:
                  switch(this.phase) {
                  case 8:
                     if (this.checkStateFlag(1140850688)) {
                        ++this.phase;
                        this.setActionStep(this.phase);
                     }
                     break;
                  case 9:
                     if (this.hasClearLine()) {
                        this.broadcastAlert();
                     }

                     if (this.checkStateFlag(1140850688)) {
                        ++this.phase;
                        this.setActionStep(this.phase);
                     }
                     break;
                  case 10:
                     if (this.checkStateFlag(1140850688)) {
                        this.setAction(4);
                        this.setActionStep(this.actionIndex(4));
                     }
                     break;
                  case 11:
                     if (this.checkStateFlag(1140850688)) {
                        this.attacking = false;
                        this.setAction(4);
                        this.setActionStep(this.actionIndex(4));
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 2:
                  if (this.checkStateFlag(1140850688)) {
                     this.setAction(4);
                     this.setActionStep(this.actionIndex(4));
                  }
                  break;
               default:
                  break;
               }
            }
            break;
         case 4:
            if (!this.atTarget) {
               this.addFlag(1107296256);
               this.setAction(7);
               this.setActionStep(this.actionIndex(7));
            } else if (this.params[15] > 0) {
               if (this.isOutOfRange(this.params[15])) {
                  if (MathUtil.randomInt(0, 100) < 60) {
                     this.setAction(2);
                     this.setActionStep(this.actionIndex(2));
                  } else {
                     this.tryRangedAttack();
                  }
               } else if (MathUtil.randomInt(0, 100) < 80) {
                  this.setAction(8);
                  this.setActionStep(this.actionIndex(8));
               } else {
                  this.tryRangedAttack();
               }
            } else if (MathUtil.randomInt(0, 100) < 40) {
               this.setAction(8);
               this.setActionStep(this.actionIndex(8));
            } else if (MathUtil.randomInt(0, 100) < 20) {
               if (!this.tryRangedAttack()) {
                  this.setAction(2);
                  this.setActionStep(this.actionIndex(2));
               }
            } else {
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            }
            break;
         case 5:
            if (this.checkStateFlag(1140850688)) {
               if (!this.atTarget) {
                  this.addFlag(1107296256);
                  this.setAction(7);
                  this.setActionStep(this.actionIndex(7));
               } else if (this.step == 2) {
                  this.setAction(9);
                  this.setActionStep(this.actionIndex(9));
               } else if (MathUtil.randomInt(0, 100) < 40) {
                  this.setAction(8);
                  this.setActionStep(this.actionIndex(8));
               } else if (MathUtil.randomInt(0, 100) < 70) {
                  if (!this.tryRangedAttack()) {
                     this.setAction(2);
                     this.setActionStep(this.actionIndex(2));
                  }
               } else {
                  this.setAction(2);
                  this.setActionStep(this.actionIndex(2));
               }
            }
            break;
         case 6:
            if (this.checkStateFlag(1140850688)) {
               this.setChasing(false);
            }
            break;
         case 7:
            if (this.atTarget) {
               this.setAction(9);
               this.setStateFlag(1107296256);
               this.anchorX = this.x;
               this.anchorY = this.y;
               this.setActionStep(this.actionIndex(9));
            }
            break;
         case 8:
            if (!this.visible || this.inWater || !this.isInRange(this.params[2])) {
               if (!this.tryRangedAttack()) {
                  if (!this.tryDodge()) {
                     this.setAction(12);
                     this.setActionStep(this.actionIndex(12));
                  }
               }
            } else if (this.checkStateFlag(1140850688) && MathUtil.randomInt(0, 100) < 60) {
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            }
            break;
         case 9:
            if (this.checkStateFlag(1140850688)) {
               this.setAction(11);
               this.setActionStep(this.actionIndex(11));
            }
            break;
         case 10:
            if (this.checkStateFlag(1140850688)) {
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            }
            break;
         case 11:
            if (this.checkStateFlag(1140850688)) {
               if (this.canHitTarget(this.params[16])) {
                  this.setAction(3);
                  switch(this.params[7]) {
                  case 0:
                     this.phase = 14;
                     break;
                  case 1:
                     this.phase = 12;
                     break;
                  case 2:
                     this.phase = 13;
                  }

                  this.pendingAttack = true;
                  this.setActionStep(this.phase);
               } else {
                  this.setAction(2);
                  this.setActionStep(this.actionIndex(2));
               }
            }
            break;
         case 12:
            if (!this.hasPath(player)) {
               this.approach(player);
               this.setAction(15);
               if (this.params[6] == 1) {
                  this.setActionStep(this.actionIndex(15));
               }
            }

            if (!this.tryRangedAttack() && !this.tryDodge() && (!this.aware || this.blocked) && MathUtil.randomInt(0, 100) < 20) {
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            }
            break;
         case 13:
            if (this.checkStateFlag(1140850688) || this.cancelled) {
               this.setAction(14);
               this.addFlag(1107296256);
               this.setActionStep(this.actionIndex(14));
            }
            break;
         case 14:
            if (this.atTarget) {
               this.setStateFlag(1107296256);
               this.setAction(10);
               this.setActionStep(this.actionIndex(10));
            }
            break;
         case 15:
            if (this.params[6] == 1) {
               if (this.checkStateFlag(1140850688)) {
                  if (this.chaser) {
                     this.setAction(2);
                     this.setActionStep(this.actionIndex(2));
                  } else {
                     this.setAction(0);
                     this.setActionStep(this.actionIndex(0));
                  }
               }
            } else if (this.chaser) {
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            } else {
               this.setAction(0);
               this.setActionStep(this.actionIndex(0));
            }
            break;
         case 16:
            if (this.checkStateFlag(1140850688)) {
               this.setAction(13);
               this.setActionStep(this.actionIndex(13));
            }
            break;
         case 17:
            if (this.canHitTarget(this.params[4])) {
               this.setAction(3);
               this.phase = 12;
               this.pendingAttack = true;
               this.setActionStep(this.phase);
            } else if (!this.aware || this.blocked) {
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            }
            break;
         case 18:
         case 19:
            if (this.canHitTarget(this.params[4])) {
               this.setAction(21);
               this.phase = 25;
               this.pendingAttack = true;
               this.setActionStep(this.phase);
            } else if (this.canHitTarget(this.params[3])) {
               this.chaser = true;
               this.setAction(19);
               this.setActionStep(this.actionIndex(19));
            }
            break;
         case 20:
            if (this.checkStateFlag(1140850688)) {
               this.setAction(21);
               this.phase = 25;
               this.pendingAttack = true;
               this.setActionStep(this.phase);
            }
            break;
         case 21:
            if (this.checkStateFlag(1140850688)) {
               this.setAction(18);
               this.setActionStep(this.actionIndex(18));
            }
            break;
         case 22:
            switch(this.params[13]) {
            case 0:
               if (this.checkStateFlag(1140850688)) {
                  this.setStateFlag(1107296256);
                  this.setAction(23);
                  this.setActionStep(this.params[12]);
               }
               break;
            case 1:
               if (this.checkStateFlag(1140850688)) {
                  this.chaser = true;
                  this.anchorX = this.x;
                  this.anchorY = this.y;
                  this.setAction(2);
                  this.setActionStep(this.actionIndex(2));
               }
            }
            break;
         case 23:
            switch(this.params[13]) {
            case 0:
               if (this.atTarget) {
                  this.chaser = true;
                  this.anchorX = this.x;
                  this.anchorY = this.y;
                  this.setAction(2);
                  this.setActionStep(this.actionIndex(2));
               }
               break;
            default:
               break;
            }
            break;
         case 24:
            this.approach(player);
            this.x += this.vx;
            this.updateSwing(player);
            if (this.hasTarget(player) || !this.inCooldown(10) || this.blocked) {
               this.setChasing(false);
            }
         }

      }
   }

   public void updateHeal() {
      if (this.checkStateFlag(1074266112)) {
         this.stats[0] = this.readParam(16400);
         this.params[0] = this.getTeam();
         this.setStateFlag(1074266112);
      } else {
         PlayerHero player = GameState.player;
         this.x += this.vx;
         if (this.step == 0) {
            this.setTarget(this.params[0]);
            if (this.isNear(player)) {
               player.bonusOn = true;
               this.computeBox(1, box);
               player.computeBox(2, targetBox);
               if (player.action == 8 && MathUtil.overlaps(box, targetBox)) {
                  this.setActionStep(5);
               }
            }
         }

         if (this.step == 5 && this.checkStateFlag(1140850688)) {
            this.setActionStep(0);
            this.stats[0] -= 10;
            if (this.stats[0] <= 0) {
               this.setActionStep(1);
               this.setTarget(this.params[0]);
            }
         }

         if (this.step == 1 && this.checkStateFlag(1140850688)) {
            this.setActionStep(2);
         }

         if (this.step == 2 && this.timer > 10) {
            this.setChasing(false);
            this.addFlag(-2147483520);
         }

         ++this.timer;
      }
   }

   private void chooseAttack() {
      Object unused = null;
      if (GameState.isSuspended()) {
         return;
      }

      if (this.tryRangedAttack()) {
         return;
      }

      if (this.tryDodge()) {
         return;
      }

      if (this.params[7] == 2 && MathUtil.randomInt(0, 100) < 60) {
         this.setAction(17);
         this.setActionStep(this.actionIndex(17));
      } else {
         this.setAction(12);
         this.setActionStep(this.actionIndex(12));
      }

   }

   private boolean tryRangedAttack() {
      if (MathUtil.randomInt(0, 100) < 20) {
         return false;
      }

      if (this.canHitTarget(this.params[4])) {
         this.setAction(3);
         switch(this.params[7]) {
         case 0:
            this.phase = 8;
            break;
         case 1:
            this.phase = 11;
            break;
         case 2:
            if (GameState.player.getTeam() == this.getTeam() && GameState.player instanceof PlayerHero) {
               this.phase = 11;
            } else {
               this.phase = 9;
            }
         }

         this.setActionStep(this.phase);
         return true;
      } else if (this.canHitTarget(this.params[14])) {
         this.setAction(3);
         switch(this.params[7]) {
         case 0:
            this.phase = 11;
            break;
         case 1:
            this.phase = 8;
            break;
         case 2:
            this.phase = 10;
         }

         this.setActionStep(this.phase);
         return true;
      } else {
         return false;
      }
   }

   private void broadcastAlert() {
      this.computeBox(2, box);
      if (box != null) {
         Actor.spawnEffect(this.kind, 22, box[0] << 8, box[3] << 8, this.getTeam() == -1);
      }

   }

   private int actionIndex(int action) {
      return actionTable[this.params[7]][action];
   }

   public byte[][] getSprites() {
      return new byte[][]{spriteData, new byte[0]};
   }

   public void onEnter() {
      super.onEnter();
      if (this.hasEffect(2)) {
         this.addSummon();
         this.extraFlags |= 16777216;
      }

   }

   public boolean canHitTarget(int range) {
      if (range <= 0) {
         return false;
      } else {
         PlayerHero player = GameState.player;
         int selfX = this.x >> 8;
         int selfY = this.y >> 8;
         int playerX = player.x >> 8;
         int playerY = player.y >> 8;
         selfY -= 30;
         if (selfX > playerX != this.checkStateFlag(-2147483647)) {
            return false;
         } else if (Math.abs(playerY - selfY) >= 63) {
            return false;
         } else if (!Actor.lineClear(selfX, selfY, playerX, playerY + player.readParam(3)) && !Actor.lineClear(selfX, selfY, playerX, playerY + player.readParam(1))) {
            return false;
         } else {
            int distance = Math.abs(selfX - playerX);
            return distance <= range;
         }
      }
   }

   public boolean isAdjacent(Actor other) {
      if (other != null) {
         this.computeBox(1, box);
         other.computeBox(1, targetBox);
         return MathUtil.overlaps(box, targetBox);
      } else {
         return false;
      }
   }

   private boolean tryDodge() {
      Object unused = null;
      if (GameState.isPaused()) {
         return false;
      } else {
         if (this.params[1] == 1 && MathUtil.randomInt(0, 100) < 30) {
            this.setAction(16);
            this.setActionStep(this.actionIndex(16));
            return true;
         } else {
            return false;
         }
      }
   }

   public boolean isInRange(int range) {
      return this.vx > 0 && this.x < this.anchorX + (range << 8) || this.vx < 0 && this.x > this.anchorX - (range << 8);
   }

   public boolean checkInput(int mode) {
      Object unused = null;
      if (GameState.isSuspended()) {
         return false;
      } else {
         switch(mode) {
         case 0:
            if (InputHandler.checkPressed(16384) || InputHandler.checkReleased(16384)) {
               return true;
            }
            break;
         case 1:
            if (InputHandler.checkHeld(16384)) {
               return true;
            }
            break;
         case 2:
            if (InputHandler.checkHeld(8)) {
               return true;
            }
            break;
         case 3:
            if (InputHandler.checkPressed(16) || InputHandler.checkReleased(16)) {
               return true;
            }
         }

         return false;
      }
   }

   private boolean isOutOfRange(int range) {
      return !this.canHitTarget(range);
   }

   public void render(Graphics graphics) {
      if (this.spriteIndex >= 0) {
         if (this.kind == 22) {
            this.renderTrail(graphics);
         } else {
            SpriteSet sprites = GameState.sprites[this.spriteIndex];
            int screenX = (this.x >> 8) - GameState.cameraX;
            int screenY = (this.y >> 8) - GameState.cameraY;
            if ((this.step == 13 || this.step == 14) && this.kind == 13) {
               sprites.render(graphics, this.step, this.frame, 120, 160, this.checkStateFlag(-2147483647));
            } else if (this.kind == 43) {
               sprites.render(graphics, this.step, this.frame, 170, 110, this.checkStateFlag(-2147483647));
            } else if (this.kind == 42) {
               sprites.render(graphics, this.step, this.frame, 120, 110, this.checkStateFlag(-2147483647));
            } else if (this.kind == 47 && blocking) {
               sprites.render(graphics, this.step, this.frame, 120, 140, this.checkStateFlag(-2147483647));
            } else {
               sprites.render(graphics, this.step, this.frame, screenX, screenY, this.checkStateFlag(-2147483647));
            }
         }

         this.clearFrame();
      }
   }

   public void renderTrail(Graphics graphics) {
      PlayerHero player = GameState.player;
      if (player.action != 24 || player.startIndex != this.slot) {
         if (!player.charging && player.action != 24) {
            if (player.startIndex == this.slot) {
               player.updateAimAngle();
               this.params[0] = player.aimAngle;
            }
         } else {
            this.params[0] = 64;
         }
      } else {
         this.params[0] = player.aimAngle;
         this.params[2] = player.travelDist / this.params[3];
      }

      SpriteSet sprites = GameState.sprites[this.spriteIndex];
      graphics.setColor(65280);
      int prevX = this.x;
      int prevY = this.y;

      for(int i = 0; i <= this.params[1]; ++i) {
         int nextX = 0;
         int nextY = 0;
         if (i == 0) {
            nextX = prevX;
            nextY = prevY;
         } else if (i <= this.params[2]) {
            nextX = prevX + MathUtil.scaleX(this.params[3] << 8, this.params[0]);
            nextY = prevY + MathUtil.scaleY(this.params[3] << 8, this.params[0]);
         } else {
            nextX = prevX;
            nextY = prevY + (this.params[3] << 8);
         }

         sprites.render(graphics, i == 0 ? 1 : 0, 0, (nextX >> 8) - GameState.cameraX, (nextY >> 8) - GameState.cameraY, this.checkStateFlag(-2147483647));
         prevX = nextX;
         prevY = nextY;
      }

   }

   public void clearFrame() {
   }

   public void claimTarget() {
      PlayerHero player = GameState.player;
      boolean onLeft = this.x + (this.size[2] + this.size[0] << 7) < player.x + (player.size[2] + player.size[0] << 7);
      MonsterBrain current = onLeft ? player.chaser : player.rival;
      if (current == null || MathUtil.distance(player.x - current.x, player.y - current.y) > MathUtil.distance(player.x - this.x, player.y - this.y)) {
         if (onLeft) {
            player.chaser = this;
         } else {
            player.rival = this;
         }

      }
   }

   public void think() {
      if (GameState.state != 4) {
         return;
      }
      if (GameState.state == 13 || GameState.state == 14 || !this.isBusy()) {
         if (this.checkStateFlag(-2147483616)) {
            return;
         }

         switch(GameState.behaviors[this.kind]) {
         case 1:
            this.idle();
            break;
         case 2:
            this.updateDefend();
            break;
         case 4:
            this.updateGrab();
            break;
         case 5:
         case 6:
            this.updateSummon();
            break;
         case 7:
         case 8:
            this.updateOrder();
            break;
         case 9:
         case 10:
            this.updateHeal();
            break;
         case 11:
            this.updateFacing();
            break;
         case 12:
            this.updateUseItem();
            break;
         case 13:
            this.updateBlock();
            break;
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 38:
            this.updateSpecialCombat();
            break;
         case 22:
            this.updateSpawn();
            break;
         case 23:
            this.updateWait();
            break;
         case 24:
            this.updatePatrol();
            break;
         case 25:
         case 53:
            this.updateGuard();
            break;
         case 26:
         case 37:
         case 39:
         case 40:
            this.updateCollect();
            break;
         case 41:
            this.updateSpecial();
            break;
         case 42:
            this.updateAim();
            break;
         case 43:
            this.updateHit();
            break;
         case 45:
         case 46:
            this.updateChase();
            break;
         case 52:
            this.updateTrigger();
            break;
         default:
            break;
         }

      }
   }

   static {
      blocking = false;
   }
}
