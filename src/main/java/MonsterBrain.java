/*
 * Runs per-tick behaviour for non-player actors. think() uses GameState.behaviors[kind] to pick
 * one update method, and only while GameState.state is 4, 13 or 14. Most update methods have two
 * branches. A setup branch, guarded by flag 0x40080000, loads level data into params[] through
 * readParam. The other branch reads GameState.player, tests collision boxes from readBoxes/getBox
 * with MathUtil.overlaps, and moves through numbered states with setAction and setActionStep,
 * often advancing when flag 0x44000000 tests set. The fighter state machine calls chooseAttack,
 * tryRangedAttack and tryDodge, which rely on canHitTarget, and maps action numbers to animation
 * steps through actionTable. The static fields pauseRequested and blocking are shared by all
 * instances.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One Actor subclass plays many roles, chosen at run time by kind. The meaning of each params[]
 * slot therefore depends on the update method that wrote it: for example, params[0] is a lever's
 * target for updateLever but the rope angle for updateRope and renderRope.
 */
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
      },
      {
         4, 5, 4, 9, 4, 0, 16, 26, 8, 14,
         21, 15, 5, 19, 20, 4, 18, 6, 22, 23,
         24, 25
      }
   };
   /**
    * Set when a fighter moves into its chase state. State 15 reads it after a turn to pick chase
    * (2) or idle (0). Death and stagger handling clear it.
    */
   private boolean chaser;
   /**
    * Attack animation step chosen by tryRangedAttack and the other attack setups. Unlike other
    * states, it is passed to setActionStep directly, not through actionIndex. Style-0 attacks step
    * on to phase+1 and phase+2 from it.
    */
   public int phase;
   /**
    * Set when a chasing fighter loses its target. In patrol state 1 it allows a 20% chance per
    * tick to turn around.
    */
   private boolean retreating;
   /**
    * Style-0 attack combo flags. attacking marks that the follow-up swing has begun. chasing
    * records that isInHitRange succeeded during the current swing, which earns a second swing
    * instead of going straight to state 4.
    */
   private boolean attacking;
   /**
    * Set by the attack setups in states 11, 17, 18/19 and 20. Attack state 3 then skips the
    * per-style combo logic and goes to state 4 when flag 0x44000000 tests set.
    */
   private boolean pendingAttack;
   private boolean chasing;
   /**
    * Counts updateFighter ticks before activation in trigger mode 0. Setup resets it to 0, and
    * activation occurs once it reaches params[9].
    */
   public int stepCount;
   /**
    * Shared by every trigger actor. A trigger that sees the required input sets this flag. On the
    * next updateTrigger call by any trigger, the flag is cleared, InputHandler.think() runs, and
    * that trigger disables itself.
    */
   public static boolean pauseRequested;
   /**
    * Set while a chase actor is in state 5 and cleared when it leaves for state 6. render reads it
    * to draw kind-47 actors at a fixed screen position.
    */
   public static boolean blocking;

   public MonsterBrain() {
      this.chaser = false;
      this.retreating = false;
      this.attacking = false;
      this.chasing = false;
      this.pendingAttack = false;
      this.stepCount = 0;
   }

   /**
    * Chase actor. It copies the player's horizontal speed into its own velX in the pursuit states,
    * and in state 6 it damages the player when close.
    */
   public void updateChase() {
      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
         this.setAction(0);
         this.setActionStep(1);
      } else {
         PlayerHero player = GameState.player;
         // Stops the actor, then applies velX by hand; the states below set velX before this step
         // on later ticks.
         this.stopMoving();
         this.posX += this.velX;
         // The player's box 2 overlapping this actor's box 1 forces reaction state 8 from any
         // state except 5–7. So once the sequence from state 5 begins, it cannot be interrupted
         // this way.
         player.readBoxes(2, boxes);
         this.readBoxes(1, boxes2);
         if (MathUtil.overlaps(boxes, boxes2) && this.state != 5 && this.state != 6 && this.state != 7) {
            this.setActionStep(0);
            this.setAction(8);
         }

         switch(this.state) {
         case 0:
            if (this.isNear(player)) {
               this.setAction(1);
               this.setActionStep(2);
            }
            break;
         case 1:
            if (this.testFlag(0x44000000)) {
               this.setAction(2);
               this.setActionStep(3);
            }
            break;
         case 2:
            // The threshold is drawn again on every tick, so this comparison can pass at a
            // different actionTime each time. 12800 is 50 in the 8-bit fractional units used for
            // posX. Worked case: the actor at 300 px and the player at 240 px gives 15360 > 12800,
            // so the actor goes to state 4.
            if (this.actionTime > MathUtil.randomInt(13, 22)) {
               if (this.posX - player.posX > 12800) {
                  this.setAction(4);
                  this.setActionStep(5);
               }

               if (player.posX - this.posX > 12800) {
                  this.setAction(3);
                  this.setActionStep(4);
               }
            }
            break;
         case 3:
            // 2560 is 10 px. The actor starts the state-5 run once it is more than 10 px to the
            // right of the player, and matches the player's speed from then on.
            if (this.posX - player.posX > 2560) {
               this.setAction(5);
               this.setActionStep(6);
               this.velX = player.velX;
            }
            break;
         case 4:
            // 7680 is 30 px on either side. Being close enough starts the run. If the player
            // instead pulls more than 50 px to the right, the actor switches back to state 3.
            if (Math.abs(this.posX - player.posX) < 7680) {
               this.setAction(5);
               this.setActionStep(6);
               this.velX = player.velX;
            }

            if (player.posX - this.posX > 12800) {
               this.setAction(3);
               this.setActionStep(4);
            }
            break;
         case 5:
            // State 5 keeps the shared blocking flag set until the animation flag lets it move to
            // state 6. render uses this flag for kind 47.
            blocking = true;
            this.velX = player.velX;
            if (this.testFlag(0x44000000)) {
               this.setAction(6);
               this.setActionStep(7);
               blocking = false;
            }
            break;
         case 6:
            this.velX = player.velX;
            if (this.testFlag(0x44000000)) {
               this.setAction(7);
               this.setActionStep(8);
            }

            // Checked on every state-6 tick, not once. While the player stays within reach and has
            // health above 0, the 15 damage, the knockback state 10 and the fade timer reset are
            // applied again each tick.
            if (this.isNearWithin(player, 5) && player.stats[0] > 0) {
               player.takeDamage(15);
               player.setAction(10);
               player.setActionStep(ActionTable.actions[10][1]);
               GameState.fadeMode = 1;
               GameState.fadeTimer = 10;
               GameState.fadeActive = true;
            }
            break;
         case 7:
            if (this.testFlag(0x44000000)) {
               this.setAction(2);
               this.setActionStep(3);
            }
            break;
         case 8:
            if (this.testFlag(0x44000000)) {
               this.setAction(4);
               this.setActionStep(5);
            }
         }

         ++this.actionTime;
      }
   }

   /**
    * Launches the player into state 5 when the player touches it. Player states 0 and 1 use the
    * first step from ActionTable.actions[5]. State 2 uses index 5. Any other state except 5 is
    * ignored.
    */
   public void updateSpring() {
      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
      } else {
         PlayerHero player = GameState.player;
         if (this.canReach(player) && player.state != 5) {
            if (player.state != 1 && player.state != 0) {
               if (player.state == 2) {
                  player.setActionStep(ActionTable.actions[5][5]);
                  player.setAction(5);
                  player.setFlag(0x42000000);
               }
            } else {
               player.setActionStep(ActionTable.actions[5][0]);
               player.setAction(5);
               player.setFlag(0x42000000);
            }
         }
      }

   }

   /**
    * Input-gated trigger. While the player is adjacent, it freezes the player in state 0. The
    * trigger's own action value picks which checkInput mode unfreezes the player. The shutdown
    * happens one call later, through the shared pauseRequested flag.
    */
   public void updateTrigger() {
      if (pauseRequested) {
         pauseRequested = false;
         InputHandler.think();
         this.setEnabled(false);
      } else {
         if (this.testFlag(0x40080000)) {
            this.addFlag(0x40080000);
         } else {
            PlayerHero player = GameState.player;
            // action 0–3 chooses the input test; other values make checkInput return false, so the
            // trigger can then only freeze.
            boolean pressed = this.checkInput(this.action);
            if (pressed) {
               // A held input (mode 1) additionally sets flag 0x40010000 on the player before it
               // is released.
               if (this.checkInput(1)) {
                  player.setFlag(0x40010000);
               }

               PlayerHero.frozen = false;
               pauseRequested = true;
            } else if (this.isAdjacent(player)) {
               PlayerHero.frozen = true;
               player.setAction(0);
               player.setActionStep(ActionTable.actions[0][0]);
            }
         }

      }
   }

   /**
    * params[0], read at setup, is the step shown once the player comes near. After the action
    * becomes nonzero and flag 0x44000000 tests set, the actor disables itself.
    */
   public void updateSign() {
      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
         this.params[0] = this.readParam(16399);
      } else {
         PlayerHero player = GameState.player;
         if (this.isNear(player)) {
            this.setActionStep(this.params[0]);
         }

         if (this.action != 0 && this.testFlag(0x44000000)) {
            this.setEnabled(false);
         }
      }

   }

   /**
    * Only sets flag 0x80000008 on itself when the player comes near; it has no other effect.
    */
   public void updateMarker() {
      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
      } else {
         PlayerHero player = GameState.player;
         if (this.isNear(player)) {
            this.setFlag(0x80000008);
         }
      }

   }

   /**
    * Setup stores the level-placed action in params[0] and sorts it. Actions 9, 10, 13 and 14
    * start in state 1 with flag 0x80000008 already set. Any other action starts in state 0, plays
    * step 16 when the player approaches, and then restores its stored step.
    */
   public void updateCheckpoint() {
      if (GameState.isPaused()) {
         return;
      }

      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
         this.params[0] = this.action;
         if (this.action != 10 && this.action != 13 && this.action != 14 && this.action != 9) {
            this.setAction(0);
         } else {
            this.setAction(1);
            this.setFlag(0x80000008);
         }
      } else {
         boolean near = this.isNear(GameState.player);
         switch(this.state) {
         case 0:
            if (near && this.action != 16) {
               this.setFlag(0x80000008);
               this.setActionStep(16);
            }

            // Returning from step 16 puts back the step recorded at setup, so the actor shows its
            // original look in state 1.
            if (this.action == 16 && this.testFlag(0x44000000)) {
               this.setActionStep(this.params[0]);
               this.setAction(1);
            }
            break;
         case 1:
            // Action 10 moves to step 13 on contact. The step-13 case below then disables the
            // actor and raises GameState.scoreFlag once that animation's flag tests set.
            if (this.action == 10) {
               if (near) {
                  this.setActionStep(13);
                  this.addFlag(0x50000000);
                  this.setFlag(0x80000008);
               }
            } else if (this.action == 13) {
               if (this.testFlag(0x44000000)) {
                  this.setEnabled(false);
                  GameState.scoreFlag = true;
               }
            } else if (this.action == 14) {
               if (this.testFlag(0x44000000)) {
                  this.setEnabled(false);
               }
            } else if (near && this.action == 9) {
               if (near) {
                  GameState.player.setValue(8, this.posX >> 8);
                  GameState.player.setValue(9, this.posY >> 8);
                  GameState.player.setValue(2, GameState.player.flags & 0x300000FF);
                  this.setEnabled(false);
                  GameState.resetLevel();
               }
            } else {
               // For ordinary actions, time advances by getSpeed only while both flags test set.
               // addFlag is then called on the 0x44000000 value that was just tested.
               if (this.testFlag(0x44000000) && this.testFlag(0x80000008)) {
                  this.actionTime += this.getSpeed();
                  this.addFlag(0x44000000);
               }

               // When the player walks away, the actor plays step 15 in state 2. State 2 returns
               // it to state 0 after that animation, so it can react to the player again.
               if (!near && this.action != 10 && this.action != 13 && this.action != 14 && this.action != 9) {
                  this.setActionStep(15);
                  this.setAction(2);
               }
            }
            break;
         case 2:
            if (this.action == 15 && this.testFlag(0x44000000)) {
               this.addFlag(0x80000008);
               this.setAction(0);
            }
         }
      }

   }

   /**
    * Camera control zone. Setup reads the mode values: params[0] and params[1] for the X and Y
    * locks, params[2] and params[3] for packed nibbles, params[5] for the arena lock, and
    * params[6..9] for up to four member actors. Each tick, it ORs bits into
    * GameState.player.cameraZone and may set the static Actor camera values. A locked zone
    * (params[5] nonzero) stays active until all members are defeated.
    */
   public void updateCameraZone() {
      GameState.getBox(this.slot, boxes);
      GameState.player.readBoxes(1, boxes2);
      // Before the player first overlaps, the zone does nothing. flagged then keeps it running
      // even when the player is outside, so the lock and leave checks below can still act.
      if (!this.flagged && !MathUtil.overlaps(boxes, boxes2)) {
         return;
      }

      if (!this.flagged) {
         this.flagged = !this.flagged;
      }

      if (this.testFlag(0x40080000)) {
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
         this.params[2] = this.readParam(16401);
         this.params[3] = this.readParam(16402);
         this.params[5] = this.readParam(16403);
         if (this.params[5] == 1) {
            PlayerHero.lockCamera = true;
         } else {
            PlayerHero.lockCamera = false;
         }

         this.params[6] = this.readParam(16404);
         this.params[7] = this.readParam(16405);
         this.params[8] = this.readParam(16406);
         this.params[9] = this.readParam(16407);

         // Members are level ids; negative entries are empty slots. Each member gets addFlag
         // 0x80000002 and setFlag 0x40000400, and updateFighter calls clearAlert when it later
         // sees 0x40000400.
         for(int i = 0; i < 4; ++i) {
            if (this.params[6 + i] >= 0) {
               Actor member = this.getActor(this.params[6 + i]);
               member.addFlag(0x80000002);
               member.setFlag(0x40000400);
            }
         }

         this.addFlag(0x40080000);
      } else if (this.params[5] != 0) {
         boolean allDefeated = true;

         // A member counts as alive only if its id maps through GameState.slots to an actor with
         // health above 0. Empty slots and missing actors count as defeated. Worked case: members
         // [3, -1, -1, -1] with actor 3 at 0 health disables the zone and clears cameraZone.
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
            this.setEnabled(false);
            GameState.player.cameraZone = 0;
            this.params[0] = 0;
            this.params[1] = 0;
            return;
         }
      }

      GameState.getBox(this.slot, boxes);
      GameState.player.readBoxes(1, boxes2);
      if (!MathUtil.overlaps(boxes, boxes2)) {
         // A free zone (params[5] 0) that locks an axis releases the camera when the player
         // leaves. It also clears flagged, so the zone goes back to waiting for first contact.
         if (this.params[5] == 0 && (this.params[0] != 0 || this.params[1] != 0)) {
            this.flagged = false;
            GameState.player.cameraZone = 0;
         }

         return;
      }

      GameState.getBox(this.slot, boxes);
      // With neither axis locked, params[2] and params[3] are packed into bits 8–11 and 0–3.
      // Worked case: 3 and 5 give 0x305.
      if (this.params[0] == 0 && this.params[1] == 0) {
         GameState.player.cameraZone |= (this.params[2] & 15) << 8;
         GameState.player.cameraZone |= this.params[3] & 15;
      } else if (this.params[0] != 0 && this.params[1] != 0) {
         // Locking both axes centres the camera on this actor and bounds X by the zone box's left
         // and right edges.
         Actor.cameraX = this.posX >> 8;
         Actor.cameraMinX = boxes[0];
         Actor.cameraMaxX = boxes[2];
         Actor.cameraY = this.posY >> 8;
         GameState.player.cameraZone |= 0x02000000;
      } else if (this.params[0] != 0) {
         GameState.player.cameraZone |= 0x01000000;
         Actor.cameraX = this.posX >> 8;
      } else if (this.params[1] != 0) {
         GameState.player.cameraZone |= 0x08000000;
         Actor.cameraY = this.posY >> 8;
      }

      // The zone's action is ORed into bits 24 and up, the same byte as the lock-mode bits above.
      // For example, action 1 sets 0x01000000.
      GameState.player.cameraZone |= this.action << 24;
   }

   /**
    * Breakable crate. Being near hurts the player for 10. A hit from the player's box 2 plays two
    * animations through states 2 and 1. It then spawns the object id in params[1] (skipped when
    * negative) 20 px above its position and disables itself.
    */
   public void updateCrate() {
      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
         this.resetState();
         this.params[1] = this.readParam(16399);
         this.stats[0] = 1;
         this.setAction(0);
      } else {
         this.resetMotion();
         PlayerHero player = GameState.player;
         switch(this.state) {
         case 0:
            if (this.isNearWithin(player, 5)) {
               player.takeDamage(10);
               player.setAction(10);
               player.setActionStep(ActionTable.actions[10][0]);
            }

            player.readBoxes(2, boxes);
            this.readBoxes(1, boxes2);
            if (MathUtil.overlaps(boxes, boxes2)) {
               // The crate takes the player's facing, so the break animation plays in the
               // direction of the hit.
               this.setFacing(player.facing());
               this.setActionStep(this.action + 1);
               System.out.println("m_actionID == " + this.action);
               this.setAction(2);
            }
            break;
         case 1:
            if (this.testFlag(0x44000000)) {
               if (this.params[1] >= 0) {
                  this.spawnShot(12, this.params[1], false, this.posX >> 8, (this.posY >> 8) - 20);
               }

               this.setEnabled(false);
               this.setFlag(0x80000080);
            }
            break;
         case 2:
            if (this.testFlag(0x44000000)) {
               this.setActionStep(this.action + 1);
               this.setAction(1);
            }
         }

      }
   }

   /**
    * Rope or swing. Setup measures one segment as the height of box 1 (params[3]). It divides the
    * zone height by that to get the segment count (params[1]), and sets the angle to 64
    * (params[0]). params[3] must be nonzero, as it is a divisor here and in renderRope. Worked
    * case: a 96 px zone with 8 px segments gives 12 segments.
    */
   public void updateRope() {
      if (this.testFlag(0x40080000)) {
         this.readBoxes(1, boxes);
         this.params[3] = boxes[3] - boxes[1];
         GameState.getBox(this.slot, boxes);
         int height = boxes[3] - boxes[1];
         this.params[1] = height / this.params[3];
         this.params[0] = 64;
         this.addFlag(0x40080000);
      }

      PlayerHero player = GameState.player;
      // Flag 0x80000100 follows whether the player is resting outside rope state 24: addFlag is
      // called then, and setFlag otherwise.
      if (player.state != 24 && player.atRest) {
         this.addFlag(0x80000100);
      } else {
         this.setFlag(0x80000100);
      }

      // Attachment happens once per approach, and only while the player is in state 5 or 6.
      // ropeNear stops any other rope from overwriting the player's anchor while it stays set.
      if (!player.ropeNear && this.isNear(player) && (player.state == 5 || player.state == 6)) {
         player.ropeNear = true;
         player.ropeSlot = this.slot;
         player.ropeClimbable = this.readParam(16399) == 1;
         player.extendLimit = this.params[1] * this.params[3];
         player.anchorX = this.posX;
         player.anchorY = this.posY;
         // Skipped while the player is already in rope state 24, or has pending action 24 for
         // fewer than 15 ticks.
         if (player.state != 24 && (player.pendingAction != 24 || player.actionTime >= 15)) {
            // Parameter 16399 picks how far down the player hangs. If it is 0, the full length.
            // Otherwise the player's box top below the anchor, rounded down to whole segments.
            // Worked case: 27 px with 8 px segments gives params[2] 3, so extendDist is 24.
            if (this.readParam(16399) == 0) {
               player.extendDist = player.extendLimit;
            } else {
               player.readBoxes(1, boxes);
               int offset = boxes[1] - (this.posY >> 8);
               this.params[2] = offset / this.params[3];
               player.extendDist = this.params[2] * this.params[3];
            }

         }
      }
   }

   /**
    * Collectible. An even action is the unclaimed item. On contact it applies its effect and steps
    * to action+1. An odd action waits for flag 0x44000000 to test set, then disables itself and
    * sets 0x80000080. Actions other than 0, 2, 4, 6 and 12 only advance the step.
    */
   public void updatePickup() {
      if (GameState.isPaused()) {
         return;
      }

      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
      } else {
         PlayerHero player = GameState.player;
         if (this.action % 2 == 0) {
            if (this.canReach(player)) {
               if (this.action == 0) {
                  // Heals 50, capped at baseHealth. Worked case: 80 health with base 100 gives
                  // 100, not 130.
                  GameState.player.stats[0] = (short)(GameState.player.stats[0] + 50 > PlayerHero.baseHealth ? PlayerHero.baseHealth : GameState.player.stats[0] + 50);
               }

               if (this.action == 2) {
                  GameState.player.stats[0] = (short)(GameState.player.stats[0] + 10 > PlayerHero.baseHealth ? PlayerHero.baseHealth : GameState.player.stats[0] + 10);
               }

               if (this.action == 4) {
                  GameState.player.stats[0] = PlayerHero.baseHealth;
               }

               if (this.action == 6) {
                  GameState.bonus += 10;
                  GameState.bonus = GameState.bonus > GameState.maxBonus ? GameState.maxBonus : GameState.bonus;
               }

               if (this.action == 12) {
                  // Charge level rises by one up to 2. At the cap the pickup stores 90 in its own
                  // stats[13] instead of 0.
                  if (GameState.chargeLevel < 2) {
                     ++GameState.chargeLevel;
                     this.stats[13] = 0;
                  } else {
                     this.stats[13] = 90;
                  }
               }

               this.setActionStep(this.action + 1);
            }
         } else if (this.testFlag(0x44000000)) {
            this.setEnabled(false);
            this.setFlag(0x80000080);
         }
      }

   }

   /**
    * Lever driving the actor in params[0]. Its own step (0, 1 or 2) is mirrored onto that actor
    * every tick. Only kind 8, with the player near and input 16384 pressed, advances it from 0 to
    * 1, and the player plays action 49. Step 1 moves on to 2 on its next tick.
    */
   public void updateLever() {
      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
         this.params[0] = this.readParam(16399);
      } else {
         PlayerHero player = GameState.player;
         if (this.action == 0) {
            if (this.kind == 8 && this.isNear(player) && InputHandler.isPressed(16384)) {
               player.setAction(49);
               player.setActionStep(ActionTable.actions[49][0]);
               this.spawnActor(this.params[0], true).setActionStep(0);
               this.setActionStep(1);
            } else {
               this.spawnActor(this.params[0], true).setActionStep(0);
            }
         }

         if (this.action == 1) {
            this.spawnActor(this.params[0], true).setActionStep(1);
            this.setActionStep(2);
         }

         if (this.action == 2) {
            this.spawnActor(this.params[0], true).setActionStep(2);
         }
      }

   }

   /**
    * Region zone. When the player's box 1 overlaps it, it writes its type (action), direction,
    * position and box into the player, with the box converted to fixed point by <<8. Action 4 acts
    * only while the player is in state 20, even if zoneHit is already set. Other actions act only
    * while the player's zoneHit is clear.
    */
   public void updateZone() {
      if (this.testFlag(0x40080000)) {
         if (this.action == 3) {
            GameState.getBox(this.slot, boxes);
            // The subtraction binds before the shift, so this is (top - 1) << 8: the actor sits
            // one pixel above the zone's top edge.
            this.posY = boxes[1] - 1 << 8;
         }

         this.addFlag(0x40080000);
      }

      PlayerHero player = GameState.player;
      GameState.getBox(this.slot, boxes);
      if (this.action == 3) {
         // An action-3 zone extends its box 2 px upward each tick, so a player standing on the
         // edge still overlaps it.
         boxes[1] -= 2;
      }

      player.readBoxes(1, boxes2);
      if ((!player.zoneHit && this.action != 4 || this.action == 4 && player.state == 20) && MathUtil.overlaps(boxes, boxes2)) {
         // A player in state 5 or 6 whose box top is more than 50 px from the zone top is ignored
         // by action-3 zones.
         if (this.action == 3 && (player.state == 5 || player.state == 6) && Math.abs(boxes[1] - boxes2[1]) > 50) {
            return;
         }

         player.zoneHit = true;
         player.zoneType = this.action;
         player.zoneDir = this.facing();
         player.zoneX = this.posX;
         player.floorY = this.posY;
         player.minX = boxes[0] << 8;
         player.minY = boxes[1] << 8;
         player.maxX = boxes[2] << 8;
         player.maxY = boxes[3] << 8;
      }

   }

   /**
    * Timed blade. It stays retracted (action 0) for params[0] ticks, then swings (action 1) until
    * the animation flag tests set. While swinging, its box 2 deals params[1] damage to the player.
    * No damage is dealt while the player's action equals ActionTable.actions[26][3], or when
    * takeDamage returns false.
    */
   public void updateBlade() {
      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
      } else {
         if (this.action == 0 && this.actionTime > this.params[0]) {
            this.setActionStep(1);
            this.actionTime = 0;
         }

         if (this.action == 1) {
            if (this.testFlag(0x44000000)) {
               this.setActionStep(0);
               this.actionTime = 0;
            }

            PlayerHero player = GameState.player;
            this.readBoxes(2, boxes);
            player.readBoxes(1, boxes2);
            if (MathUtil.overlaps(boxes, boxes2) && player.action != ActionTable.actions[26][3] && player.takeDamage(this.params[1])) {
               // A player in state 4 stays in that state with its fourth listed step; any other
               // state is knocked into state 10.
               if (player.state == 4) {
                  player.setAction(4);
                  player.setActionStep(ActionTable.actions[4][4]);
               } else {
                  player.setAction(10);
                  player.setActionStep(ActionTable.actions[10][0]);
               }
            }
         }

         ++this.actionTime;
      }
   }

   /**
    * Moving hazard. It toggles between steps 0 and 1, or 2 and 3, every params[0] ticks, moves by
    * its velocity, and damages on contact for params[1]. actionTime resets on each toggle, so hits
    * fall at times 0, 10, 20 and so on after each switch.
    */
   public void updatePatrol() {
      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
      } else {
         if (this.action == 0 && this.actionTime > this.params[0]) {
            this.setActionStep(1);
            this.actionTime = 0;
         }

         if (this.action == 1 && this.actionTime > this.params[0]) {
            this.setActionStep(0);
            this.actionTime = 0;
         }

         if (this.action == 2 && this.actionTime > this.params[0]) {
            this.setActionStep(3);
            this.actionTime = 0;
         }

         if (this.action == 3 && this.actionTime > this.params[0]) {
            this.setActionStep(2);
            this.actionTime = 0;
         }

         PlayerHero player = GameState.player;
         this.readBoxes(2, boxes);
         player.readBoxes(1, boxes2);
         if (MathUtil.overlaps(boxes, boxes2) && (this.actionTime % 10 == 0 || this.actionTime == 0) && player.action != ActionTable.actions[26][3] && player.takeDamage(this.params[1])) {
            // The knockback depends on the player's pending action: 0 and 19 get state 10 with
            // different steps. Any other pending action takes the damage without a reaction.
            if (player.pendingAction == 0) {
               player.setAction(10);
               player.setActionStep(ActionTable.actions[10][0]);
            } else if (player.pendingAction == 19) {
               player.setAction(10);
               player.setActionStep(ActionTable.actions[19][2]);
            }
         }

         this.posX += this.velX;
         this.posY += this.velY;
         ++this.actionTime;
      }
   }

   /**
    * Static hazard with the same once-every-10-ticks contact damage as updatePatrol, using
    * params[1] as the amount.
    */
   public void updateSpikes() {
      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
      } else {
         PlayerHero player = GameState.player;
         this.readBoxes(2, boxes);
         player.readBoxes(1, boxes2);
         if (MathUtil.overlaps(boxes, boxes2) && (this.actionTime % 10 == 0 || this.actionTime == 0) && player.action != ActionTable.actions[26][3] && player.takeDamage(this.params[1])) {
            player.setAction(10);
            player.setActionStep(ActionTable.actions[10][0]);
         }

         ++this.actionTime;
      }
   }

   /**
    * Either a door (params[0] nonzero) or a spawner (params[1] nonzero). Setup counts non-negative
    * ids in params[3..5] into params[9]. params[8] then tracks how many have been spawned.
    */
   public void updateSummon() {
      if (this.testFlag(0x40080000)) {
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

         this.addFlag(0x40080000);
      } else {
         PlayerHero player = GameState.player;
         this.actionTime += this.getSpeed();
         // For action 6, a door changes to step 5 when the player comes near.
         if (this.action == 6) {
            if (this.params[0] != 0 && this.isNear(player)) {
               this.setActionStep(5);
            }
         } else if (this.action == 2) {
            if (this.params[0] != 0) {
               // Entering a door needs reach plus input 1. params[7] > 0 marks it as the final
               // door. A negative params[6] stops after targetX is recorded, without moving the
               // player.
               if (this.canReach(player) && InputHandler.isPressed(1)) {
                  player.hasTarget = true;
                  if (this.params[7] > 0) {
                     player.finalDoor = true;
                  } else {
                     player.finalDoor = false;
                  }

                  player.targetX = this.posX;
                  if (this.params[6] < 0) {
                     return;
                  }

                  Actor destination = GameState.actors[GameState.slots[this.params[6]]];
                  if (destination != null) {
                     player.savedX = destination.posX;
                     player.savedY = destination.posY;
                     // Only when the player is not already in state 45: snap to the door, start
                     // the state-45 transition, switch game mode to 2, update the camera and
                     // unpause. The return avoids any further work this tick.
                     if (player.state != 45) {
                        player.posX = player.targetX;
                        player.setAction(45);
                        player.setActionStep(ActionTable.actions[45][0]);
                        player.setFlag(0x42000000);
                        GameState.setMode(2);
                        player.updateCamera();
                        GameState.setPaused(false);
                        return;
                     }
                  } else {
                     player.savedX = this.posX;
                     player.savedY = this.posY;
                  }
               }
            } else if (this.params[1] != 0 && (this.params[8] < this.params[9] && this.actionTime >= this.params[2] * 3)) {
               for(int i = this.params[8]; i < this.params[9]; ++i) {
                  if (this.params[3 + i] >= 0) {
                     Actor spawned = this.spawnActor(this.params[3 + i], true);
                     if (spawned != null) {
                        spawned.turnTo(player);
                        spawned.setFlag(0x80000008);
                        spawned.setActionStep(spawned.action);
                        this.actionTime = 0;
                        ++this.params[8];
                        return;
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * Physics box. It reports contact to the player through onEvent: 1 means overlapping within a
    * 16 margin, 2 means apart or falling. It also links to two actors. params[0] is kept at step 1
    * while overlapped and step 0 otherwise, like a pressure plate. params[1] is struck with 0
    * health and flag 0x40100000 when the falling box lands on it.
    */
   public void updateBox() {
      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
         this.params[0] = this.readParam(16399);
         this.params[1] = this.readParam(16400);
         this.resetState();
         this.setAction(0);
      } else {
         if (this.hasTypeFlag(2)) {
            this.resetMotion();
         }

         switch(this.state) {
         case 0:
            this.loadBoxes(1, boxes2);
            // Leaving the ground switches to falling state 2 with step 2; it returns to state 0
            // and step 0 once grounded.
            if (!this.grounded) {
               this.setAction(2);
               this.setActionStep(2);
               GameState.player.onEvent(2, this);
            } else if (GameState.player.overlaps(this.posX, this.posY, boxes2, 16)) {
               GameState.player.onEvent(1, this);
            } else {
               GameState.player.onEvent(2, this);
            }

            if (this.params[0] > 0) {
               Actor linked = this.spawnActor(this.params[0], true);
               this.readBoxes(1, boxes);
               linked.readBoxes(1, boxes2);
               if (MathUtil.overlaps(boxes, boxes2)) {
                  // The linked actor is only raised from step 0. A linked actor already in another
                  // action keeps it while the box rests on it.
                  if (linked.action == 0) {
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
               this.readBoxes(1, boxes);
               linked.readBoxes(1, boxes2);
               if (MathUtil.overlaps(boxes, boxes2)) {
                  // Zero health plus 0x40100000 is what updateFighter checks to start its death
                  // state 6.
                  linked.stats[0] = 0;
                  linked.setFlag(0x40100000);
               }
            }

            if (this.grounded) {
               this.setAction(0);
               this.setActionStep(0);
            }
            break;
         case 3:
            if (this.testFlag(0x44000000)) {
               this.setEnabled(false);
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Fighter AI. Before activation (flag 0x80000008 clear), params[8] picks how it activates.
    * Afterwards, a state machine runs. Its action numbers go through actionIndex, so params[7]
    * picks the animation row. params[2] is the patrol distance from the anchor. params[3] is the
    * chase range, params[4] and params[14] the two attack ranges, params[15] the keep-away range
    * and params[16] the jump-attack range. params[1] == 1 enables dodging, and params[6] == 1
    * makes turns wait for their animation.
    */
   public void updateFighter() {
      if (GameState.isPaused()) {
         return;
      }

      if (this.testFlag(0x40080000)) {
         this.addFlag(0x40080000);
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
         // Activation values (trigger mode, counts, steps and landing mode) are read only for
         // fighters not yet active.
         if (!this.testFlag(0x80000008)) {
            this.params[8] = this.readParam(16412);
            this.params[9] = this.readParam(16413);
            this.params[10] = this.readParam(16414);
            this.params[11] = this.readParam(16415);
            this.params[12] = this.readParam(16416);
            this.params[13] = this.readParam(16411);
         }

         // A fighter placed with action 22 goes straight to state 24 with step 22.
         if (this.action == 22) {
            this.setAction(24);
            this.setActionStep(22);
         } else if (this.testFlag(0x80000008)) {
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

      if (!this.testFlag(0x80000008)) {
         // Mode 0 counts ticks up to params[9], then activates in intro state 22 with step
         // params[11]. params[13] 0 calls setFlag(0x42000000), and 1 calls resetState. Mode 1
         // activates once stepCount reaches params[10].
         switch(this.params[8]) {
         case 0:
            if (this.stepCount >= this.params[9]) {
               this.setFlag(0x80000008);
               this.setAction(22);
               this.setActionStep(this.params[11]);
               switch(this.params[13]) {
               case 0:
                  this.setFlag(0x42000000);
                  break;
               case 1:
                  this.resetState();
               }
            }

            ++this.stepCount;
            break;
         case 1:
            if (this.stepCount >= this.params[10]) {
               this.setFlag(0x80000008);
            }
            break;
         default:
            break;
         }
      } else if (this.testFlag(0x80000008)) {
         if (this.testFlag(0x40000400)) {
            this.clearAlert();
         }

         // Each active tick offers itself to the player as the nearest enemy on its side, and
         // cancels movement before the states below set their own.
         this.claimTarget();
         this.stopMoving();
         this.resetMotion();
         // Death comes first. An unlocked fighter enters state 6 at the step after its death
         // index. A 0x40100000 hit enters state 6 if health is 0 or less, using the grounded or
         // airborne step, and stagger state 5 otherwise.
         if (this.unlocked && this.state != 6) {
            this.setAction(6);
            this.chaser = false;
            this.setActionStep(this.actionIndex(6) + 1);
         } else if (this.testFlag(0x40100000)) {
            this.addFlag(0x40100000);
            if (this.stats[0] <= 0) {
               this.setAction(6);
               this.setFlag(0x40200000);
               this.chaser = false;
               if (this.grounded) {
                  this.setActionStep(this.actionIndex(6));
               } else {
                  this.setActionStep(this.actionIndex(6) + 1);
               }
            } else {
               this.setAction(5);
            }
         }

         PlayerHero player = GameState.player;
         switch(this.state) {
         case 0:
            // Idle: chase if the player can be hit within params[3]; otherwise a 60% chance per
            // tick to start patrolling.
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
            // Patrol stays within params[2] px of the anchor, measured in the direction of velX. A
            // wall, an edge or leaving the range forces a turn through state 15.
            if (this.isInRange(this.params[2])) {
               if (this.canHitTarget(this.params[3])) {
                  this.chaser = true;
                  this.setAction(2);
                  this.setActionStep(this.actionIndex(2));
               }

               if (this.blocked || this.edgeNear) {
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
            // Chase: turn to face the player first. If the target is out of params[3] reach, go
            // back to idle and set retreating. Otherwise pick an attack through chooseAttack.
            if (!this.faces(player)) {
               this.turnTo(player);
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
               if (this.testFlag(0x44000000)) {
                  this.pendingAttack = false;
                  this.setAction(4);
                  this.setActionStep(this.actionIndex(4));
               }
            } else {
               // Per-style attack progress. Style 0 gets a second swing (phase+1) only if
               // isInHitRange succeeded during the first; otherwise it goes to phase+2 and state
               // 4. Worked case: phase 8 runs steps 8, 9 and 10. Style 1 plays phases 8, 9 and 10,
               // sending its alert in phase 9 when hasClearLine holds.
               switch(this.params[7]) {
               case 0:
                  if (this.isInHitRange(player)) {
                     this.chasing = true;
                  }

                  if (this.attacking) {
                     if (this.testFlag(0x44000000)) {
                        this.attacking = false;
                        this.setAction(4);
                        this.setActionStep(this.phase + 2);
                     }
                  } else if (this.testFlag(0x44000000)) {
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
                     if (this.testFlag(0x44000000)) {
                        ++this.phase;
                        this.setActionStep(this.phase);
                     }
                     break;
                  case 9:
                     if (this.hasClearLine()) {
                        this.broadcastAlert();
                     }

                     if (this.testFlag(0x44000000)) {
                        ++this.phase;
                        this.setActionStep(this.phase);
                     }
                     break;
                  case 10:
                     if (this.testFlag(0x44000000)) {
                        this.setAction(4);
                        this.setActionStep(this.actionIndex(4));
                     }
                     break;
                  case 11:
                     if (this.testFlag(0x44000000)) {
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
                  if (this.testFlag(0x44000000)) {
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
            // Recovery after attacking. An airborne fighter falls (state 7). With a keep-away
            // range (params[15] > 0), it chases or attacks from afar when out of range, and backs
            // off (state 8) 80% of the time when close. Without one, the chances are 40% back off,
            // then 20% of the remaining 60% (12% overall) try ranged, otherwise chase.
            if (!this.grounded) {
               this.setFlag(0x42000000);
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
            // When the stagger animation ends, the fighter falls if airborne, recovers (state 9)
            // if its action is 2, or otherwise picks like state 4: 40% back off, else 70% of the
            // remainder try ranged with chase as fallback.
            if (this.testFlag(0x44000000)) {
               if (!this.grounded) {
                  this.setFlag(0x42000000);
                  this.setAction(7);
                  this.setActionStep(this.actionIndex(7));
               } else if (this.action == 2) {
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
            if (this.testFlag(0x44000000)) {
               this.setEnabled(false);
            }
            break;
         case 7:
            if (this.grounded) {
               this.setAction(9);
               this.addFlag(0x42000000);
               // Landing resets the anchor, so patrol and back-off ranges are measured from where
               // the fighter came down.
               this.anchorX = this.posX;
               this.anchorY = this.posY;
               this.setActionStep(this.actionIndex(9));
            }
            break;
         case 8:
            // Back-off continues while the fighter is visible, not slowed and within params[2].
            // Otherwise it tries a ranged attack, then a dodge, then state 12.
            if (!this.visible || this.slowed || !this.isInRange(this.params[2])) {
               if (!this.tryRangedAttack()) {
                  if (!this.tryDodge()) {
                     this.setAction(12);
                     this.setActionStep(this.actionIndex(12));
                  }
               }
            } else if (this.testFlag(0x44000000) && MathUtil.randomInt(0, 100) < 60) {
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            }
            break;
         case 9:
            if (this.testFlag(0x44000000)) {
               this.setAction(11);
               this.setActionStep(this.actionIndex(11));
            }
            break;
         case 10:
            if (this.testFlag(0x44000000)) {
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            }
            break;
         case 11:
            if (this.testFlag(0x44000000)) {
               // The jump attack needs the player within params[16]. It sets pendingAttack so
               // state 3 ends at state 4 after one animation. The phase depends on style: 14, 12
               // or 13.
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
            if (!this.faces(player)) {
               this.turnTo(player);
               this.setAction(15);
               if (this.params[6] == 1) {
                  this.setActionStep(this.actionIndex(15));
               }
            }

            // Repositioning: after turning to face the player, a failed ranged attempt and failed
            // dodge at a wall or edge give a 20% chance per tick to resume the chase.
            if (!this.tryRangedAttack() && !this.tryDodge() && (this.edgeNear || this.blocked) && MathUtil.randomInt(0, 100) < 20) {
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            }
            break;
         case 13:
            if (this.testFlag(0x44000000) || this.cancelled) {
               this.setAction(14);
               this.setFlag(0x42000000);
               this.setActionStep(this.actionIndex(14));
            }
            break;
         case 14:
            if (this.grounded) {
               this.addFlag(0x42000000);
               this.setAction(10);
               this.setActionStep(this.actionIndex(10));
            }
            break;
         case 15:
            // With params[6] == 1 the turn waits for its animation; otherwise it returns on the
            // same tick to chase or idle, according to chaser.
            if (this.params[6] == 1) {
               if (this.testFlag(0x44000000)) {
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
            if (this.testFlag(0x44000000)) {
               this.setAction(13);
               this.setActionStep(this.actionIndex(13));
            }
            break;
         case 17:
            // State 17 is reached from chooseAttack only with style 2, which is why
            // actionIndex(17) stays within that style's row.
            if (this.canHitTarget(this.params[4])) {
               this.setAction(3);
               this.phase = 12;
               this.pendingAttack = true;
               this.setActionStep(this.phase);
            } else if (this.edgeNear || this.blocked) {
               this.setAction(2);
               this.setActionStep(this.actionIndex(2));
            }
            break;
         case 18:
         case 19:
            // States 18–21 use rows 2 and 3 only. The attack within params[4] uses phase 25 in
            // state 21. Otherwise the fighter moves from 18 to chase state 19 when the player is
            // within params[3].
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
            if (this.testFlag(0x44000000)) {
               this.setAction(21);
               this.phase = 25;
               this.pendingAttack = true;
               this.setActionStep(this.phase);
            }
            break;
         case 21:
            if (this.testFlag(0x44000000)) {
               this.setAction(18);
               this.setActionStep(this.actionIndex(18));
            }
            break;
         case 22:
            // Intro end depends on params[13]. Mode 0 waits for the animation and then drops
            // through state 23 with step params[12] until grounded. Mode 1 starts chasing right
            // away. Both set the anchor where the chase begins.
            switch(this.params[13]) {
            case 0:
               if (this.testFlag(0x44000000)) {
                  this.addFlag(0x42000000);
                  this.setAction(23);
                  this.setActionStep(this.params[12]);
               }
               break;
            case 1:
               if (this.testFlag(0x44000000)) {
                  this.chaser = true;
                  this.anchorX = this.posX;
                  this.anchorY = this.posY;
                  this.setAction(2);
                  this.setActionStep(this.actionIndex(2));
               }
            }
            break;
         case 23:
            switch(this.params[13]) {
            case 0:
               if (this.grounded) {
                  this.chaser = true;
                  this.anchorX = this.posX;
                  this.anchorY = this.posY;
                  this.setAction(2);
                  this.setActionStep(this.actionIndex(2));
               }
               break;
            default:
               break;
            }
            break;
         case 24:
            // State 24 moves straight at the player on velX and disables itself when in hit range,
            // when inCooldown(10) is false, or when blocked.
            this.turnTo(player);
            this.posX += this.velX;
            this.updateSwing(player);
            if (this.isInHitRange(player) || !this.inCooldown(10) || this.blocked) {
               this.setEnabled(false);
            }
         }

      }
   }

   /**
    * Breakable object. Each completed hit animation (step 5), started while the player is in state
    * 8 and overlapping, removes 10 health. Worked case: 25 health breaks on the third hit (25, 15,
    * 5, -5). It then plays steps 1 and 2 and disables itself 10 ticks later, setting 0x80000080.
    */
   public void updateBreakable() {
      if (this.testFlag(0x40080000)) {
         this.stats[0] = this.readParam(16400);
         this.params[0] = this.facing();
         this.addFlag(0x40080000);
      } else {
         PlayerHero player = GameState.player;
         this.posX += this.velX;
         if (this.action == 0) {
            // The facing stored at setup is restored every idle tick and when breaking, so hits
            // cannot leave it turned around.
            this.setFacing(this.params[0]);
            if (this.isNear(player)) {
               player.bonusOn = true;
               this.readBoxes(1, boxes);
               player.readBoxes(2, boxes2);
               if (player.state == 8 && MathUtil.overlaps(boxes, boxes2)) {
                  this.setActionStep(5);
               }
            }
         }

         if (this.action == 5 && this.testFlag(0x44000000)) {
            this.setActionStep(0);
            this.stats[0] -= 10;
            if (this.stats[0] <= 0) {
               this.setActionStep(1);
               this.setFacing(this.params[0]);
            }
         }

         if (this.action == 1 && this.testFlag(0x44000000)) {
            this.setActionStep(2);
         }

         if (this.action == 2 && this.actionTime > 10) {
            this.setEnabled(false);
            this.setFlag(0x80000080);
         }

         ++this.actionTime;
      }
   }

   /**
    * Picks a fighter's next move: a ranged attack, else a dodge, else a charge (state 17, style 2
    * only, 60%), else reposition state 12.
    */
   private void chooseAttack() {
      if (GameState.isPaused()) {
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

   /**
    * Fails outright 20% of the time. Otherwise the closer params[4] range is tried before the
    * farther params[14]. The first that canHitTarget accepts sets state 3 and a per-style phase.
    * For style 2 at close range, the phase is 11 if the player faces the same way as the fighter,
    * else 9.
    */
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
            if (GameState.player.facing() == this.facing() && GameState.player instanceof PlayerHero) {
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

   /**
    * Spawns effect 22 of this kind at the bottom-left corner of box 2, in fixed point, mirrored
    * when facing() is -1.
    */
   private void broadcastAlert() {
      this.readBoxes(2, boxes);
      if (boxes != null) {
         Actor.spawnEffect(this.kind, 22, boxes[0] << 8, boxes[3] << 8, this.facing() == -1);
      }

   }

   /**
    * Maps a fighter action to its animation step using the row for attack style params[7]. The
    * action must be within that row's length.
    */
   private int actionIndex(int action) {
      return actionTable[this.params[7]][action];
   }

   public byte[][] getSprites() {
      return new byte[][]{spriteData, new byte[0]};
   }

   /**
    * Actors with type flag 2 fall under gravity and also get bit 0x01000000 in flags.
    */
   public void onEnter() {
      super.onEnter();
      if (this.hasTypeFlag(2)) {
         this.enableGravity();
         this.flags |= 0x01000000;
      }

   }

   /**
    * True only when the player is within range px horizontally and less than 63 px vertically from
    * a point 30 px above this actor. The 0x80000001 flag (the mirror flag render uses) must be set
    * exactly when this actor is to the player's right, and a clear line must reach one of two
    * player heights. Worked case: x 100 against a player at 160 with range 50 fails, as 60 > 50. A
    * range of 0 or less always fails.
    */
   public boolean canHitTarget(int range) {
      if (range <= 0) {
         return false;
      } else {
         PlayerHero player = GameState.player;
         int selfX = this.posX >> 8;
         int selfY = this.posY >> 8;
         int playerX = player.posX >> 8;
         int playerY = player.posY >> 8;
         selfY -= 30;
         if (selfX > playerX != this.testFlag(0x80000001)) {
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
         this.readBoxes(1, boxes);
         other.readBoxes(1, boxes2);
         return MathUtil.overlaps(boxes, boxes2);
      } else {
         return false;
      }
   }

   /**
    * Only fighters with params[1] == 1 dodge, with a 30% chance per call, going to state 16.
    */
   private boolean tryDodge() {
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

   /**
    * Measured from the anchor in the current direction only. With velX of 0 it is false. Worked
    * case: anchor 1000 px, range 40, moving right: true until posX reaches 1040 px.
    */
   public boolean isInRange(int range) {
      return this.velX > 0 && this.posX < this.anchorX + (range << 8) || this.velX < 0 && this.posX > this.anchorX - (range << 8);
   }

   /**
    * Paused input never passes. Modes 0 and 3 accept a press or a release, modes 1 and 2 need the
    * key held, and any other mode fails.
    */
   public boolean checkInput(int mode) {
      if (GameState.isPaused()) {
         return false;
      } else {
         switch(mode) {
         case 0:
            if (InputHandler.isPressed(16384) || InputHandler.isReleased(16384)) {
               return true;
            }
            break;
         case 1:
            if (InputHandler.isHeld(16384)) {
               return true;
            }
            break;
         case 2:
            if (InputHandler.isHeld(8)) {
               return true;
            }
            break;
         case 3:
            if (InputHandler.isPressed(16) || InputHandler.isReleased(16)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * As the negation of canHitTarget, it also counts facing, height and line-of-sight failures as
    * out of range, not only distance.
    */
   private boolean isOutOfRange(int range) {
      return !this.canHitTarget(range);
   }

   public void render(Graphics graphics) {
      // A negative spriteIndex draws nothing and skips clearFrame.
      if (this.spriteIndex >= 0) {
         if (this.kind == 22) {
            this.renderRope(graphics);
         } else {
            SpriteSet sprites = GameState.spriteSets[this.spriteIndex];
            int screenX = (this.posX >> 8) - GameState.cameraX;
            int screenY = (this.posY >> 8) - GameState.cameraY;
            // Some kinds ignore the camera and draw at fixed screen coordinates: kind 13 in
            // actions 13 and 14, kinds 43 and 42, and kind 47 while blocking is set.
            if ((this.action == 13 || this.action == 14) && this.kind == 13) {
               sprites.render(graphics, this.action, this.actionArg, 120, 160, this.testFlag(0x80000001));
            } else if (this.kind == 43) {
               sprites.render(graphics, this.action, this.actionArg, 170, 110, this.testFlag(0x80000001));
            } else if (this.kind == 42) {
               sprites.render(graphics, this.action, this.actionArg, 120, 110, this.testFlag(0x80000001));
            } else if (this.kind == 47 && blocking) {
               sprites.render(graphics, this.action, this.actionArg, 120, 140, this.testFlag(0x80000001));
            } else {
               sprites.render(graphics, this.action, this.actionArg, screenX, screenY, this.testFlag(0x80000001));
            }
         }

         this.clearFrame();
      }
   }

   public void renderRope(Graphics graphics) {
      PlayerHero player = GameState.player;
      // Picks the rope angle. While the player swings on this rope (state 24), it follows
      // turnAngle, and the number of angled segments comes from extendDist. While the player is
      // moving and this is its rope, updatePendulum runs and sets the angle. When the player
      // rests, or swings on another rope, the angle goes back to the setup value 64.
      if (player.state != 24 || player.ropeSlot != this.slot) {
         if (!player.atRest && player.state != 24) {
            if (player.ropeSlot == this.slot) {
               player.updatePendulum();
               this.params[0] = player.turnAngle;
            }
         } else {
            this.params[0] = 64;
         }
      } else {
         this.params[0] = player.turnAngle;
         this.params[2] = player.extendDist / this.params[3];
      }

      SpriteSet sprites = GameState.spriteSets[this.spriteIndex];
      graphics.setColor(0x00FF00);
      int prevX = this.posX;
      int prevY = this.posY;

      // Draws params[1] + 1 sprites: frame 1 at the anchor, then frame 0 per segment. The first
      // params[2] segments follow the angle, and the rest hang straight down by one segment
      // height. Worked case: 5 segments with 2 angled gives 1 anchor, 2 angled and 3 vertical.
      for(int i = 0; i <= this.params[1]; ++i) {
         int nextX = 0;
         int nextY = 0;
         if (i == 0) {
            nextX = prevX;
            nextY = prevY;
         } else if (i <= this.params[2]) {
            nextX = prevX + MathUtil.offsetX(this.params[3] << 8, this.params[0]);
            nextY = prevY + MathUtil.offsetY(this.params[3] << 8, this.params[0]);
         } else {
            nextX = prevX;
            nextY = prevY + (this.params[3] << 8);
         }

         sprites.render(graphics, i == 0 ? 1 : 0, 0, (nextX >> 8) - GameState.cameraX, (nextY >> 8) - GameState.cameraY, this.testFlag(0x80000001));
         prevX = nextX;
         prevY = nextY;
      }

   }

   /**
    * Called after each drawn frame; it does nothing in this class.
    */
   public void clearFrame() {
   }

   /**
    * Records this fighter as the player's left or right enemy, by comparing box centres
    * ((bounds[0] + bounds[2]) << 7 is the centre in fixed point). An existing entry is replaced
    * only when it is farther from the player than this actor.
    */
   public void claimTarget() {
      PlayerHero player = GameState.player;
      boolean onLeft = this.posX + (this.bounds[2] + this.bounds[0] << 7) < player.posX + (player.bounds[2] + player.bounds[0] << 7);
      MonsterBrain current = onLeft ? player.leftEnemy : player.rightEnemy;
      if (current == null || MathUtil.distance(player.posX - current.posX, player.posY - current.posY) > MathUtil.distance(player.posX - this.posX, player.posY - this.posY)) {
         if (onLeft) {
            player.leftEnemy = this;
         } else {
            player.rightEnemy = this;
         }

      }
   }

   public void think() {
      // Actors act only in game states 4, 13 and 14. In 13 and 14 even gone actors run. Flag
      // 0x80000020 suspends an actor, and behaviour values without a case do nothing.
      if (GameState.state != 4 && GameState.state != 13 && GameState.state != 14) {
         return;
      }
      if (GameState.state == 13 || GameState.state == 14 || !this.isGone()) {
         if (this.testFlag(0x80000020)) {
            return;
         }

         switch(GameState.behaviors[this.kind]) {
         case 1:
            this.idle();
            break;
         case 2:
            this.updateBox();
            break;
         case 4:
            this.updateZone();
            break;
         case 5:
         case 6:
            this.updateSummon();
            break;
         case 7:
         case 8:
            this.updateLever();
            break;
         case 9:
         case 10:
            this.updateBreakable();
            break;
         case 11:
            this.updateCameraZone();
            break;
         case 12:
            this.updatePickup();
            break;
         case 13:
            this.updateCheckpoint();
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
            this.updateFighter();
            break;
         case 22:
            this.updateRope();
            break;
         case 23:
            this.updateBlade();
            break;
         case 24:
            this.updatePatrol();
            break;
         case 25:
         case 53:
            this.updateSpikes();
            break;
         case 26:
         case 37:
         case 39:
         case 40:
            this.updateCrate();
            break;
         case 41:
            this.updateSpring();
            break;
         case 42:
            this.updateSign();
            break;
         case 43:
            this.updateMarker();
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
