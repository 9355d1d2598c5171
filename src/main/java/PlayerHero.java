/*
 * Runs the player-controlled actor as a state machine stepped once per update: think calls
 * updateFrame, which advances timers, resolves blocking, damage and the key-driven attack chain,
 * then dispatches on state to one update method. Each handler reads InputHandler keys, switches
 * state with setAction and switches animation with changeAction using ids from
 * ActionTable.actions. Positions and velocities are fixed point with 8 fractional bits, so
 * shifting right by 8 gives pixels, and 16-pixel tile rows appear in the snapping formulas. The
 * attack chain runs through startCharge, updateChargeTimer and fireCharge via static chargeMask,
 * chargeIndex and chargeStep, so all PlayerHero instances share it, while hitTargets feeds a hit
 * counter, a combo timer and a HUD effect kept in effects. Per-update contact fields such as
 * zoneHit, wallHit and ropeNear are read by the handlers and cleared at the end of updateFrame,
 * and updateCamera turns cameraZone and cameraOffset into a camera position.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerHero extends Actor {
    /**
     * Health restored by initStats and by each revive in updateDeath; being static, a change
     * applies to every instance.
     */
    public static short baseHealth = 100;
    /**
     * Action ids for the attack chain, indexed [chargeIndex][chargeStep]; fireCharge passes the
     * entry straight to changeAction, so slot 0 plays 40, 41, 42 in turn and slot 1 plays 61, 62,
     * 63. The length of a row decides when fireCharge clears that slot's bit in chargeMask.
     */
    public static final int[][] frameTable = {
        {40, 41, 42},
        {61, 62, 63}
    };
    /**
     * Set by updateSwitch on each update in state 36 and reset by updateFrame whenever state is
     * anything else.
     */
    public boolean skipStep = false;
    /**
     * Index into effects of the hit HUD effect; hitTargets replaces it on each hit, and
     * updateFrame and handleDamage clear it.
     */
    public int effectSlot = 0;
    /**
     * Key codes that select a slot at each chain step, indexed [slot][chargeStep] like frameTable
     * and tested with InputHandler.isPressed in updateChargeTimer. Every entry is 0x4000, the same
     * key pickInteraction and handleAttacks test, so both slots answer to that one key.
     */
    public static final int[][] powerTable = {
        {0x4000, 0x4000, 0x4000},
        {0x4000, 0x4000, 0x4000}
    };
    /**
     * Number of chain slots, 2 with the table above; bit i of chargeMask stands for slot i.
     */
    public static final int slotCount = PlayerHero.powerTable.length;
    /**
     * Hits landed in the current combo; hitTargets increments it and updateFrame zeroes it once
     * hitTimer passes 15.
     */
    public static int hitCount = 0;
    /**
     * Current step inside the attack chain, shared by all instances; startCharge zeroes it and
     * each successful fireCharge advances it by one.
     */
    public static byte chargeStep = 0;
    /**
     * Updates since the last hit, counted only while hitActive is true.
     */
    public static int hitTimer;
    /**
     * While true, updateFrame returns before touching any timer, input or state.
     */
    public static boolean frozen = false;
    /**
     * Loaded from readParam(16399) by initStats. When nonzero, several handlers refuse jumping,
     * crouching and turning in place, dashing also needs GameState.dashTimer above 0, fireCharge
     * skips the stats[13] gain and setAction picks camera offset 0x50C.
     */
    public static int aimMode = 0;
    /**
     * Read only by updateCamera in the 0x02000000 case, where true also makes it call lockTo.
     */
    public static boolean lockCamera = false;
    public static int attackFlag = 0;
    public int anchorX;
    public int anchorY;
    public static long idleStart = -1L;
    public static long lastStart = -1L;
    /**
     * Bit mask of chain slots still selectable; startCharge fills it and updateChargeTimer and
     * fireCharge clear bits as slots are ruled out or used up.
     */
    public static int chargeMask;                                      // 指定哪几个bit位有效,如为-1,则表示全部有效
    public static int chargeIndex;                                      // 存放将要射出的子弹编号
    /**
     * Nonzero makes hitTargets test every actor in GameState's list; zero restricts it to
     * leftEnemy or rightEnemy, picked by the flip flag.
     */
    public static int hitAllMode = 1;
    /**
     * Swing keys are accepted once per half-swing: holding key 4 or 8 consumes the matching flag,
     * and updatePendulum sets both again on each reversal and on coming to rest.
     */
    public boolean leftReady;
    public boolean rightReady;
    /**
     * Angular speed added to turnAngle on each pendulum step; updatePendulum clamps it to plus or
     * minus maxTurnStep.
     */
    public int turnVel;
    /**
     * Rope angle passed to MathUtil.offsetX and offsetY; updatePendulum keeps it within 0..128 and
     * resets it to 64 on each return pass.
     */
    public int turnAngle;
    public boolean turnLeft;
    /**
     * True while the rope hangs still; updatePendulum does nothing then, and the first swing key
     * press starts turnVel at 8 or -8.
     */
    public boolean atRest;
    /**
     * Rope length in pixels from anchorX/anchorY; climbing shortens it by 2 per update down to 5,
     * descending lengthens it by 5 until extendLimit drops the hero off.
     */
    public int extendDist;
    public int extendLimit;
    /**
     * Per-update change applied to turnVel; updatePendulum flips its sign each time the rope
     * passes back through the centre angle.
     */
    public int turnStep;
    /**
     * Limit on the size of turnVel, 15 from the constructor.
     */
    public int maxTurnStep;
    /**
     * Size of turnStep set when a swing begins, 2 from the constructor.
     */
    public int turnSpeed;
    public int ropeSlot;
    public int turnCount;
    /**
     * Neighbouring enemies used by pickInteraction, handleInteract and hitTargets when hitAllMode
     * is 0; think nulls both after each updateFrame, so they only hold values set since the
     * previous think.
     */
    public MonsterBrain leftEnemy;
    public MonsterBrain rightEnemy;
    public boolean ropeNear;
    /**
     * When set, the attack key in updateCrouch runs handleAttacks instead of playing [4][3];
     * cleared at the end of each updateFrame.
     */
    public boolean inZone;
    /**
     * Pixel position in fixed point where catchHold places the hero for zone types 1 and 2.
     */
    public int zoneX;
    /**
     * Facing applied by catchHold for zone type 2.
     */
    public int zoneDir;
    /**
     * Selects what catchHold does with a zone: 0 enters state 19 (updateBar), 1 state 18, 2 state
     * 20, 3 state 30 (updateSwim); updateCrouchCharge also drops the hero on type 4.
     */
    public int zoneType;
    /**
     * Raised by contact with a slidable wall and cleared at the end of each updateFrame; catchHold
     * and updateEdge then snap the hero to the wall.
     */
    public boolean wallHit;
    /**
     * Fixed-point x used as the wall position when starting a wall slide.
     */
    public int stageX;
    /**
     * Fixed-point y the hero is pinned to on a bar and used as the surface for swim and hover
     * actions.
     */
    public int floorY;
    public boolean contactFlag;
    /**
     * Raised while touching a zone and cleared at the end of each updateFrame, so handlers see it
     * only for the update it was raised in.
     */
    public boolean zoneHit;
    public int maxY;
    /**
     * Updates allowed between chain steps: startCharge and fireCharge load it into chargeTimer,
     * which updateChargeTimer counts down.
     */
    public static int hitWindow = 10;
    /**
     * Facing applied when catchHold or updateEdge attaches the hero to a wall.
     */
    public int facingBias;
    /**
     * Pixel rows bounding a wall slide: catchHold snaps to whichever is nearer when falling,
     * updateWallSlide stops upward motion above leftEdge and drops the hero when the box bottom
     * passes rightEdge.
     */
    public int rightEdge;
    public int leftEdge;
    /**
     * posY recorded by setAction on entering states 5, 6 or 14.
     */
    public int lastY;
    /**
     * Lower bound applied to posY on entering zone type 1.
     */
    public int minY;
    /**
     * Fixed-point horizontal limits used to clamp the hero on a bar and on entering zone types 0
     * and 3.
     */
    public int minX;
    public int maxX;
    /**
     * Position restored by updateEnterDoor when GameState.passageTime reaches 11 and finalDoor is
     * false.
     */
    public int savedX;
    public int savedY;
    /**
     * When true, updateEnterDoor calls setFailed(false) and switches to screen 8 instead of moving
     * the hero.
     */
    public boolean finalDoor;
    public boolean hasTarget;
    public int targetX;
    public boolean bonusOn;
    /**
     * Updates action [0][0] must last before updateIdle may switch to [0][1] with no key held; 60
     * from the constructor.
     */
    public int idleDelay;
    /**
     * Countdown in updates during which updateChargeTimer accepts the next chain key; set to -1
     * once a slot is chosen, which also stops the countdown.
     */
    public int chargeTimer;
    /**
     * Counter updateRun uses to delay the return to idle.
     */
    public int runTicks = 0;
    /**
     * Gates the climb and descend keys in updateRopeSwing.
     */
    public boolean ropeClimbable;
    /**
     * Marks that the swing has just reversed, so the next pass through the centre either flips
     * turnStep or, if turnVel is small, stops the rope.
     */
    public boolean flipped;
    /**
     * True from a hit until updateFrame's combo timer expires; only then does hitTimer count.
     */
    public static boolean hitActive;
    /**
     * Fixed pool of 20 effects where null means free; addEffect fills the first free slot and
     * drawEffects frees any slot whose draw returns true.
     */
    public Effect[] effects = new Effect[20];
    public int[] trail = new int[400];

    /**
     * Sets rope-swing tuning and idleDelay; the rest of the state is set by reset, which runs
     * initStats and enters state 0.
     */
    public PlayerHero() {
        turnStep = 2;
        atRest = true;
        maxTurnStep = 15;
        turnSpeed = 2;
        idleDelay = 60;
    }

    /**
     * Scans from index 0 for the first null slot, stores a new Effect there and returns its index;
     * with all 20 slots taken it returns -1 and creates nothing.
     */
    public int addEffect(short typeIndex, short sequenceId, int startX,
                         int startY, int hudX, int hudY,
                         boolean left, byte lifetime, int initialFlags) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == null) {
                effects[i] = new Effect(typeIndex, sequenceId, startX, startY, hudX, hudY, left, lifetime, initialFlags);
                return i;
            }
        }
        return -1;
    }

    public void clearEffect(int index) {
        if (effects[index] != null) {
            effects[index] = null;
        }
    }

    /**
     * Handles states 8 and 9. The three special attack actions switch to screen 18 and start a
     * fade on their first update, and [8][9] does so again at update 25. When 0x44000000 tests set
     * in the air the hero falls; on the ground hits are checked every update and, once 0x44000000
     * is set, fireCharge tries to continue the chain.
     */
    public void updateAttack() {
        if (action == ActionTable.actions[8][7] && actionTime == 1
                || action == ActionTable.actions[8][8] && actionTime == 1
                || action == ActionTable.actions[8][9] && (actionTime == 1 || actionTime == 25)) {
            GameState.changeScreen(18);
            GameState.fadeMode = 2;
            GameState.fadeTimer = 10;
            GameState.fadeActive = true;
            if (testFlag(0x44000000)) {
                setAction(0);
                changeAction(ActionTable.actions[0][0]);
            }
        }

        // Ending in the air hands over to the fall state instead of continuing the chain.
        if (!grounded && testFlag(0x44000000)) {
            setAction(6);
            changeAction(ActionTable.actions[6][0]);
        } else {
            hitTargets(17);
            if (testFlag(0x44000000)) {
                // fireCharge returns false when updateChargeTimer queued no slot within hitWindow,
                // or when the step is past 0 and the last hit didn't raise 0x40010000; either way
                // the chain ends in state 0.
                if (!fireCharge()) {
                    setAction(0);
                    changeAction(ActionTable.actions[0][0]);
                }
                addFlag(0x40010000);
            }
        }

    }

    /**
     * Action [12][1] leads into hang state 13 keeping the current facing; action [12][0] goes back
     * through returnToIdle.
     */
    public void updateClimb() {
        if (action == ActionTable.actions[12][1]) {
            if (testFlag(0x44000000)) {
                setAction(13);
                setFacing(facing());
                changeAction(ActionTable.actions[13][0]);
            }
        } else if (action == ActionTable.actions[12][0]) {
            if (testFlag(0x44000000)) {
                returnToIdle();
            }
        }
    }

    /**
     * Reached after canJumpAcross placed the hero at jumpX/jumpY; when [27][0] ends, motion is
     * reset and idle restarts via startActionAt.
     */
    public void updateLedgeJump() {
        if (action == ActionTable.actions[27][0]) {
            if (testFlag(0x44000000)) {
                addFlag(0x42000000);
                resetMotion();
                setAction(0);
                startActionAt(ActionTable.actions[0][0], 8, 3);
                addFlag(0x42000000);
            }
        }
    }

    /**
     * Drives state 28, one branch per ladder action. Movement keys count whether held or newly
     * pressed, so a single tap also moves; key 1 sets velY to -1024 and key 2 to 1024, that is 4
     * pixels per update.
     */
    public void updateLadder() {
        if (action == ActionTable.actions[28][0]) {
            boolean leftPressed = InputHandler.isHeld(1) | InputHandler.isPressed(1);
            boolean rightPressed = InputHandler.isHeld(2) | InputHandler.isPressed(2);
            boolean upPressed = InputHandler.isHeld(4) | InputHandler.isPressed(4);
            boolean downPressed = InputHandler.isHeld(8) | InputHandler.isPressed(8);

            // Moving with negative velY after leaving the ladder area, with room overhead, starts
            // the [28][2] transition and ends this update.
            if (velY < 0 && !onLadder && !lowCeiling) {
                readBoxes(1, boxes);
                // Snaps posY to the last pixel row of the 16-pixel tile row that holds the box
                // edge: an edge at pixel 37 gives (37/16)*16+15 = 47, then shifted back into fixed
                // point.
                posY = ((boxes[1] / 16) * 16 + 16 - 1) << 8;
                addFlag(0x4A000000);
                changeAction(ActionTable.actions[28][2]);
                return;
            }
            // Moving down onto the ground forces the key-2 path and sets 0x44000000 so the checks
            // below run this same update; moving down off the ladder without ground starts a fall.
            if (velY > 0 && grounded) {
                rightPressed = true;
                setFlag(0x44000000);
            } else if (velY > 0 && !onLadder) {
                setAction(6);
                startActionAt(ActionTable.actions[6][0], -1, 1);
            }

            addFlag(0x50000000);
            // A double tap of key 2 switches to the [28][4] action, which checks hits and ends on
            // the ground.
            if (InputHandler.isDoubleTapped(2)) {
                addFlag(0x5A000000);
                changeAction(ActionTable.actions[28][4]);
                return;
            }
            // The attack key only plays [28][3] when findNear returns an actor whose stats[0] is
            // positive.
            if (InputHandler.isPressed(0x00004000)) {
                loadBoxes(1, boxes);
                Actor item = findNear(-1, 1, 20, 0, -1);
                if (item != null) {
                    if (item.stats[0] > 0) {
                        changeAction(ActionTable.actions[28][3]);
                    }
                }
            }

            // params[0] is set to 1 by every entry path into [28][0]; it forces 0x44000000 once so
            // input is evaluated on the first ladder update.
            if (params[0] == 1) {
                setFlag(0x44000000);
                params[0] = 0;
            }

            // Input is only re-evaluated when 0x44000000 tests set, so each movement step plays
            // out in full.
            if (!testFlag(0x44000000)) {
                return;
            }

            // A key continues the climb only when velY is zero or already has its sign (key 1
            // needs velY <= 0, key 2 velY >= 0); the other cases fall through to the stop and
            // side-key branches.
            if (leftPressed && velY <= 0 || rightPressed && velY >= 0) {
                // Key 1 under a low ceiling neither restarts [28][0] nor sets velY.
                if (!leftPressed || !lowCeiling) {
                    // actionArg 0 passes 0x48000000 to addFlag, any other value to setFlag;
                    // [28][1] later tests that flag to decide between idle and staying on the
                    // ladder.
                    if (actionArg == 0) {
                        setFlag(0x42000000);
                        addFlag(0x48000000);
                        changeAction(ActionTable.actions[28][0]);
                    } else {
                        setFlag(0x42000000);
                        setFlag(0x48000000);
                        changeAction(ActionTable.actions[28][0]);
                    }
                    velY = leftPressed ? -1024 : 1024;
                }

                // Key 2 reaching the ground snaps to the tile row of the box bottom and plays
                // [28][1]; key 1 leaving the ladder with room overhead snaps to the box top row
                // and plays [28][2].
                if (rightPressed) {
                    if (grounded) {
                        readBoxes(1, boxes);
                        posY = ((boxes[3] / 16) * 16 + 16 - 1) << 8;
                        addFlag(0x4A000000);
                        setFlag(0x42000000);
                        changeAction(ActionTable.actions[28][1]);
                    }
                } else if (leftPressed && !onLadder && !lowCeiling) {
                    readBoxes(1, boxes);
                    posY = ((boxes[1] / 16) * 16 + 16 - 1) << 8;
                    addFlag(0x4A000000);
                    changeAction(ActionTable.actions[28][2]);
                    return;
                }
            } else if (!upPressed && !downPressed) {
                moveDir = -1;
                velY = 0;
            } else if (upPressed) {
                setFacing(-1);
                addFlag(0x5A000000);
                changeAction(ActionTable.actions[28][5]);
            } else {
                addFlag(0x5A000000);
                setFacing(1);
                changeAction(ActionTable.actions[28][5]);
            }
        } else if (action == ActionTable.actions[28][1]) {
            if (testFlag(0x44000000)) {
                addFlag(0x42000000);
                if (!testFlag(0x48000000)) {
                    setAction(0);
                    changeAction(ActionTable.actions[0][0]);
                } else {
                    addFlag(0x48000000);
                    setFlag(0x50000000);
                    changeAction(ActionTable.actions[28][0]);

                    // Raises the hero by the box bottom offset plus one pixel; with bounds[3] of
                    // 15 that is (15+1)<<8 = 4096 units, 16 pixels.
                    posY = posY - ((bounds[3] + 1) << 8);
                    params[0] = 1;
                }
            }
        } else if (action == ActionTable.actions[28][2]) {
            if (testFlag(0x48000000)) {
                if (testFlag(0x44000000)) {
                    setFlag(0x50000000);
                    params[0] = 1;
                    changeAction(ActionTable.actions[28][0]);
                }
            } else if (testFlag(0x44000000)) {
                setAction(0);
                changeAction(ActionTable.actions[0][0]);
            }
        } else if (action == ActionTable.actions[28][4]) {
            hitTargets(100);
            if (velY > 0 && !onLadder) {
                setAction(6);
                startActionAt(ActionTable.actions[6][0], -1, 1);
            }
            if (grounded) {
                readBoxes(1, boxes);
                posY = ((boxes[3] / 16) * 16 + 16 - 1) << 8;
                setAction(0);
                changeAction(ActionTable.actions[0][0]);
            }
        } else if (action == ActionTable.actions[28][5]) {
            catchHold();
            if (testFlag(0x44000000)) {
                posY = posY + (bounds[3] << 8);
                setFlag(0x42000000);
                changeAction(ActionTable.actions[5][4]);
            }
        } else if (action == ActionTable.actions[5][4]) {
            catchHold();
            if (testFlag(0x44000000)) {
                setAction(6);
                addFlag(0x41000000);
                startActionAt(ActionTable.actions[6][0], -1, 1);
                return;
            }
            if (grounded) {
                addFlag(0x42000000);
                setAction(7);
                changeAction(ActionTable.actions[7][0]);
            }

            if (onLadder) {
                setAction(28);
                setFlag(0x50000000);
                params[0] = 1;
                changeAction(ActionTable.actions[28][0]);
                posX = grabX;
                // Puts the box top at grabY by subtracting the box height; bounds of -30..0 place
                // posY 30 pixels above grabY.
                posY = grabY - ((bounds[3] - bounds[1]) << 8);
            }
        } else if (action == ActionTable.actions[28][6]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[28][0]);
            }
        } else if (action == ActionTable.actions[28][3]) {
            hitTargets(0);
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[28][0]);
            }
        }
    }

    /**
     * Action [11][0], started by handleDamage when health reaches 0, ends the game as soon as it
     * finishes; any other death action, such as [11][1] from Actor.killed, spends one of
     * counters[0] and revives the hero while any remain.
     */
    public void updateDeath() {
        if (GameState.isPaused()) {
            return;
        }
        if (action == ActionTable.actions[11][0]) {
            if (testFlag(0x44000000)) {
                GameState.refreshHud();
                setEnabled(false);
                GameState.setFailed(true);
                GameState.changeScreen(8);
            }
        } else {
            // counters[0] of 2 becomes 1 and the hero revives with baseHealth; 1 becomes 0 and the
            // game-over path runs; a negative result is clamped to 0.
            if (testFlag(0x44000000)) {
                GameState.counters[0]--;
                GameState.counters[0] = (GameState.counters[0] < 0) ? 0 : GameState.counters[0];
                if (GameState.counters[0] > 0) {         // 复活
                    stats[0] = PlayerHero.baseHealth;
                    setAction(0);
                    changeAction(ActionTable.actions[0][0]);
                } else {
                    GameState.refreshHud();
                    setEnabled(false);
                    GameState.setFailed(true);
                    GameState.changeScreen(8);
                }
            }
        }
    }

    /**
     * Falling hero: touching a ladder attaches at the grab point; otherwise catchHold gets the
     * first chance, and landing only happens when it caught nothing.
     */
    public void updateFall() {
        if (onLadder) {
            setAction(28);
            setFlag(0x50000000);
            params[0] = 1;
            changeAction(ActionTable.actions[28][0]);
            posX = grabX;
            posY = grabY - ((bounds[3] - bounds[1]) << 8);
        } else {
            if (!catchHold()) {
                if (grounded) {
                    setAction(7);
                    changeAction(ActionTable.actions[7][0]);
                }
            }
        }
    }

    /**
     * Keeps the hero between minX and maxX measured at its box edges and pinned to floorY while on
     * a bar, then handles the bar actions.
     */
    public void updateBar() {
        System.out.println("m_y111111111111111111111111============================" + posY);
        loadBoxes(1, boxes);
        // With posX at 100 px, velX 0, box left -8 and minX at 95 px, 100-8 = 92 < 95, so posX
        // becomes 95+8 = 103 px and velX is zeroed.
        if (posX + velX + (boxes[0] << 8) < minX) {
            posX = minX - (boxes[0] << 8);
            velX = 0;
        } else if (posX + velX + (boxes[2] << 8) > maxX) {
            posX = maxX - (boxes[2] << 8);
            velX = 0;
        }
        posY = floorY;

        // Any bar action ending goes back to [19][1] before the per-action checks run.
        if (testFlag(0x44000000)) {
            changeAction(ActionTable.actions[19][1]);
        }
        // On [19][1] the forward key moves, the backward key turns then moves, the attack key
        // plays [19][3], and key 2 or leaving the zone drops the hero.
        if (action == ActionTable.actions[19][1]) {
            if (InputHandler.isPressed(sideKey(true)) || InputHandler.isHeld(sideKey(true))) {
                changeAction(ActionTable.actions[19][0]);
            } else if (InputHandler.isPressed(sideKey(false)) || InputHandler.isHeld(sideKey(false))) {
                turnAround();
                changeAction(ActionTable.actions[19][0]);
            } else if (InputHandler.isPressed(16384)) {
                changeAction(ActionTable.actions[19][3]);
            } else if (InputHandler.isPressed(2) || !zoneHit) {
                setAction(6);
                startActionAt(ActionTable.actions[6][0], -1, 1);
            }
        } else if (action == ActionTable.actions[19][0]) {
            if (!InputHandler.isHeld(sideKey(true)) && !InputHandler.isHeld(sideKey(false))) {
                changeAction(ActionTable.actions[19][1]);
            } else if (InputHandler.isPressed(16384)) {
                changeAction(ActionTable.actions[19][3]);
            }
        } else if (action == ActionTable.actions[19][3]) {
            hitTargets(10);
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[19][1]);
            }
        } else if (action == ActionTable.actions[19][2] && testFlag(0x44000000)) {
            changeAction(ActionTable.actions[19][1]);
        }
    }

    /**
     * State 15 lasts only while wallClimbable is set, there is no low ceiling, rightBlocked is
     * clear and isHeld accepts the mask sideMask(true) | 1; otherwise the hero falls.
     */
    public void updateWallClimb() {
        if (!wallClimbable || lowCeiling || rightBlocked || !InputHandler.isHeld(sideMask(true) | 1)) {
            setAction(6);
            changeAction(ActionTable.actions[6][0]);
        }
    }

    /**
     * Key 1 climbs up into state 12 and key 2 drops with velX 0; [13][1] drops on its own after 30
     * updates, and [13][2] and [13][3] go back to [13][0] when they end.
     */
    public void updateHang() {
        if (InputHandler.isPressed(1)) {
            setAction(12);
            changeAction(ActionTable.actions[12][0]);
            setFlag(0x42000000);
        } else {
            if (InputHandler.isPressed(2)) {
                setAction(6);
                startActionAt(ActionTable.actions[6][0], 8, 1);
                velX = 0;
            } else if (action == ActionTable.actions[13][3]) {
                if (testFlag(0x44000000)) {
                    changeAction(ActionTable.actions[13][0]);
                }
            } else if (action == ActionTable.actions[13][1]) {
                if (actionTime >= 30) {
                    setAction(6);
                    startActionAt(ActionTable.actions[6][0], 8, 1);
                    velX = 0;
                }
            } else if (action == ActionTable.actions[13][2]) {
                if (testFlag(0x44000000)) {
                    changeAction(ActionTable.actions[13][0]);
                }
            }
        }
    }

    /**
     * Switch sequence: [36][0] leads to [36][1]; key 2 plays [36][3], which returns to state 0.
     */
    public void updateSwitch() {
        skipStep = true;
        if (action == ActionTable.actions[36][0]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[36][1]);
            }
        } else if (action == ActionTable.actions[36][1]) {
            if (InputHandler.isPressed(2) || InputHandler.isHeld(2)) {
                changeAction(ActionTable.actions[36][3]);
            } else if (InputHandler.isPressed(16384)) {
            }
        } else if (action == ActionTable.actions[36][2]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[36][1]);
            }
        } else if (action == ActionTable.actions[36][3]) {
            if (testFlag(0x44000000)) {
                setAction(0);
                changeAction(ActionTable.actions[0][0]);
            }
        }
    }

    /**
     * On a wall slide, key 1 with canHang moves the hero to the grab point and into state 12;
     * otherwise [23][0] settles into [23][1], where key 1 plays [23][2] and key 2 plays [23][3].
     */
    public void updateWallSlide() {
        if (canHang) {
            if (InputHandler.isPressed(1) || InputHandler.isHeld(1)) {
                posX = grabX;
                posY = grabY;
                setAction(12);
                changeAction(ActionTable.actions[12][0]);
                setFlag(0x42000000);
            }
        }

        if (action == ActionTable.actions[23][0]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[23][1]);
            }
        }

        if (action == ActionTable.actions[23][1]) {
            if (InputHandler.isPressed(1)) {
                changeAction(ActionTable.actions[23][2]);
            }
            if (InputHandler.isPressed(2)) {
                changeAction(ActionTable.actions[23][3]);
            }
        } else if (action == ActionTable.actions[23][2]) {
            // Releasing key 1 goes back to [23][1]; while held, upward motion stops once the box
            // bottom is above leftEdge.
            if (!InputHandler.isHeld(1)) {
                changeAction(ActionTable.actions[23][1]);
            } else {
                readBoxes(1, boxes);
                if (boxes[3] < leftEdge) {
                    velY = 0;
                }
            }
        } else if (action == ActionTable.actions[23][3]) {
            // Releasing key 2 goes back to [23][1]; once the box bottom passes rightEdge the hero
            // falls.
            if (!InputHandler.isHeld(2)) {
                changeAction(ActionTable.actions[23][1]);
            }
            readBoxes(1, boxes);
            if (boxes[3] > rightEdge) {
                setAction(6);
                startActionAt(ActionTable.actions[6][0], -1, 1);
            }
        } else if (action == 11) {
            readBoxes(0, boxes);
            setAction(8);
            changeAction(ActionTable.actions[36][1]);
        }
    }

    /**
     * Hits with range 1000 each update and keeps immune at 1 until [35][0] ends, then returns to
     * state 0 with immune 0.
     */
    public void updateVictory() {
        hitTargets(1000);
        immune = 1;
        if (action == ActionTable.actions[35][0]) {
            if (testFlag(0x44000000)) {
                setAction(0);
                startActionAt(ActionTable.actions[0][0], 8, -1);
                immune = 0;
            }
        }
    }

    /**
     * When the hurt action ends, state 0 and 4 are resumed directly from pendingAction; any other
     * value goes through returnToIdle.
     */
    public void updateHurt() {
        if (testFlag(0x44000000)) {
            addFlag(0x5A000000);
            if (pendingAction == 0) {
                setAction(pendingAction);
                changeAction(ActionTable.actions[0][0]);
            } else if (pendingAction == 4) {
                setAction(pendingAction);
                changeAction(ActionTable.actions[4][0]);
            } else {
                returnToIdle();
            }
        }
    }

    /**
     * Door sequence: [45][0] settles into [45][1], and when GameState.passageTime reaches 11 the
     * hero either leaves through the final door or is moved to savedX/savedY with the camera, mode
     * and map refreshed before [45][2] plays.
     */
    public void updateEnterDoor() {
        if (action == ActionTable.actions[45][0]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[45][1]);
            }
        }

        if (GameState.passageTime == 11) {
            if (finalDoor) {
                GameState.setFailed(false);
                GameState.changeScreen(8);
            } else {
                posX = savedX;
                posY = savedY;
                snapPosition();
                updateCamera();
                GameState.setMode(1);
                GameState.setTransition(false);
                GameState.refreshMap = true;
                changeAction(ActionTable.actions[45][2]);
            }
        }

        // When [45][2] ends the hero returns to state 0 and effects 12 and 13 are played.
        if (action == ActionTable.actions[45][2]) {
            if (testFlag(0x44000000)) {
                setAction(0);
                changeAction(ActionTable.actions[0][0]);
                GameState.playEffect(0, 12);
                GameState.playEffect(0, 13);
            }
        }
    }

    /**
     * Airborne handler: catchHold has priority, then turning and horizontal steering, hanging,
     * wall climbing, and finally the jump action chains, each of which enters land state 7 when
     * grounded.
     */
    public void updateJump() {
        if (catchHold()) {
            return;
        }

        if (InputHandler.isPressed(sideKey(false))) {
            if (aimMode == 0) {
                turnAround();
            }
        }

        // Keys 4 and 8 set velX to -2048 or 2048, 8 pixels per update, instead of accelerating.
        if (aimMode == 0) {
            if (InputHandler.isPressed(4)) {
                velX = -2048;
            }
            if (InputHandler.isPressed(8)) {
                velX = 2048;
            }
        }

        // Hanging needs velY below TileMap.fallLimit << 9, fallLimit times 2 pixels; with
        // fallLimit 4 that is 2048 units.
        if (canHang && (pendingAction != 13 || actionTime > 5) && velY < (TileMap.fallLimit << 9)) {
            posX = grabX;
            posY = grabY;
            setAction(13);
            changeAction(ActionTable.actions[13][0]);
            return;
        }

        // Climbing a wall starts only while rising or at the top of the jump, velY <= 0.
        if (wallClimbable) {
            if (InputHandler.isHeld(1 | sideMask(true)) && velY <= 0) {
                setAction(15);
                changeAction(ActionTable.actions[15][0]);
                addFlag(0x42000000);
            }
        }
        // When [5][0] ends, 0x40000800 picks the [5][1]→[5][2] chain, otherwise [5][3]→[5][4].
        if (action == ActionTable.actions[5][0]) {
            if (testFlag(0x44000000)) {
                if (testFlag(0x40000800)) {
                    changeAction(ActionTable.actions[5][1]);
                } else {
                    changeAction(ActionTable.actions[5][3]);
                }
            }
        } else if (action == ActionTable.actions[5][1]) {
            if (testFlag(0x44000000)) {
                addFlag(0x41000000);
                changeAction(ActionTable.actions[5][2]);
            }
        } else if (action == ActionTable.actions[5][3]) {
            if (testFlag(0x44000000)) {
                addFlag(0x41000000);
                changeAction(ActionTable.actions[5][4]);
            }
        } else if (action == ActionTable.actions[5][4] || action == ActionTable.actions[5][11]) {
            if (grounded) {
                setAction(7);
                changeAction(ActionTable.actions[7][0]);
            }
        } else if (action == ActionTable.actions[5][8]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[5][9]);
            }
        } else if (action == ActionTable.actions[5][9]) {
            if (testFlag(0x44000000)) {
                addFlag(0x41000000);
                changeAction(ActionTable.actions[5][10]);
            }
        } else if (action == ActionTable.actions[5][10]) {
            if (grounded) {
                setAction(7);
                changeAction(ActionTable.actions[7][0]);
            }
        }

        // A second chain [5][5]→[5][6]→[5][7], which lands with [7][1] instead of [7][0].
        if (action == ActionTable.actions[5][5]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[5][6]);
            }
        } else if (action == ActionTable.actions[5][6]) {
            if (testFlag(0x44000000)) {
                addFlag(0x41000000);
                changeAction(ActionTable.actions[5][7]);
            }
        } else if (action == ActionTable.actions[5][7]) {
            if (grounded) {
                setAction(7);
                changeAction(ActionTable.actions[7][1]);
            }
        }
    }

    /**
     * Returns to state 0 when the load action [46][0] ends.
     */
    public void updateLoad() {
        if (action == ActionTable.actions[46][0]) {
            if (testFlag(0x44000000)) {
                setAction(0);
                changeAction(ActionTable.actions[0][0]);
            }
        }
    }

    /**
     * Falls again if the ground is lost; otherwise waits for 0x44000000 and then goes through
     * returnToIdle.
     */
    public void updateLand() {
        if (!grounded) {
            setAction(6);
            changeAction(ActionTable.actions[6][0]);
        } else if (testFlag(0x44000000)) {
            returnToIdle();
        }
    }

    /**
     * Runs while attached to the anchor box in state 26; falling cancels it. From [26][0] or
     * [26][1], key 4 while right of the anchor or key 8 while left of it plays [26][2], the
     * opposite combinations play [26][3] unless slowed, in which case the update ends without
     * moving the box.
     */
    public void updatePush() {
        if (!grounded) {
            setAction(6);
            changeAction(ActionTable.actions[6][0]);
        } else {
            if (action == ActionTable.actions[26][1]) {
                if (InputHandler.isHeld(4) || InputHandler.isHeld(8)) {
                    boolean toLeft = InputHandler.isHeld(4);
                    if (toLeft && posX > anchor.posX || !toLeft && posX < anchor.posX) {
                        changeAction(ActionTable.actions[26][2]);
                    } else {
                        if (notSlowed()) {
                            changeAction(ActionTable.actions[26][3]);
                        } else {
                            return;
                        }
                    }
                    // Keeps the hero flush against the box after the action change.
                    followBox();
                } else if (InputHandler.isPressed(16384) || InputHandler.isPressed(2)) {
                    anchor.velX = 0;
                    // Steps 4 pixels, 1024 units, away from the box before returning to state 0:
                    // negative when the flip flag is set, positive otherwise.
                    posX += testFlag(0x80000001) ? -1024 : 1024;
                    setAction(0);
                    changeAction(ActionTable.actions[0][0]);
                } else if (InputHandler.isHeld(1) && canJumpAcross()) {
                    posX = jumpX;
                    posY = jumpY;
                    setAction(27);
                    setFlag(0x42000000);
                    changeAction(ActionTable.actions[27][0]);
                }
            } else if (action == ActionTable.actions[26][0]) {
                if (InputHandler.isHeld(4) || InputHandler.isHeld(8)) {
                    boolean toLeft = InputHandler.isHeld(4);
                    if (toLeft && posX > anchor.posX || !toLeft && posX < anchor.posX) {
                        changeAction(ActionTable.actions[26][2]);
                    } else {
                        if (notSlowed()) {
                            changeAction(ActionTable.actions[26][3]);
                        } else {
                            return;
                        }
                    }
                    followBox();
                } else if (InputHandler.isHeld(1) && canJumpAcross()) {
                    posX = jumpX;
                    posY = jumpY;
                    setAction(27);
                    setFlag(0x42000000);
                    changeAction(ActionTable.actions[27][0]);
                }
            } else if (action == ActionTable.actions[26][2]) {
                // [26][2] returns to [26][0] and stops the box when velX is 0 or the key matching
                // the current facing is released.
                followBox();
                if (anchor != null && (velX == 0
                        || (action == ActionTable.actions[26][2]
                        && ((facing() == -1 && !InputHandler.isHeld(4))
                        || (facing() == 1 && !InputHandler.isHeld(8)))))) {
                    changeAction(ActionTable.actions[26][0]);
                    anchor.velX = 0;
                }
            } else if (action == ActionTable.actions[26][3]) {
                if (action == ActionTable.actions[26][3]
                        && ((facing() == 1 && !InputHandler.isHeld(4))
                        || (facing() == -1 && !InputHandler.isHeld(8))
                        || !notSlowed())) {
                    changeAction(ActionTable.actions[26][1]);
                    anchor.velX = 0;
                }
            }
        }
    }

    /**
     * [48][1] checks hits with range 17 until it ends; any other consume action just returns to
     * state 0 when it ends.
     */
    public void updateConsume() {
        if (action == ActionTable.actions[48][1]) {
            if (testFlag(0x44000000)) {
                setAction(0);
                changeAction(ActionTable.actions[0][0]);
            } else {
                hitTargets(17);
            }
        } else {
            if (testFlag(0x44000000)) {
                setAction(0);
                changeAction(ActionTable.actions[0][0]);
            }
        }
    }

    /**
     * Running state 2: the attack key plays [8][5], losing ground falls, otherwise attacks and
     * item keys are handled before jump, crouch and stopping.
     */
    public void updateRun() {
        if (InputHandler.isPressed(16384)
                && state == 2) {
            setAction(8);
            changeAction(ActionTable.actions[8][5]);
        } else if (!grounded) {
            setAction(6);
            changeAction(ActionTable.actions[6][0]);
        } else {
            handleAttacks();
            handleItemKeys();

            if (InputHandler.isPressed(2) && aimMode == 0) {
                setAction(4);
                changeAction(ActionTable.actions[4][5]);
            } else if (InputHandler.isPressed(1) && aimMode == 0) {
                setAction(5);
                // Tries [5][5] first; if changeAction refuses it, plays [5][0] and sets 0x40000800
                // so updateJump picks the [5][1] chain.
                if (!changeAction(ActionTable.actions[5][5])) {
                    changeAction(ActionTable.actions[5][0]);
                    setFlag(0x40000800);
                }
                // Lifts the hero 2 pixels and detaches from the anchor before leaving the ground.
                posY -= 512;
                onEvent(2, anchor);
                setFlag(0x42000000);
            } else {
                if (testFlag(0x44000000)) {
                    // runTicks++ > 6 fails for 0 through 6 and succeeds on the eighth check, so
                    // release must persist; both checks below may count in one update.
                    if (!InputHandler.isHeld(sideKey(true)) && runTicks++ > 6) {
                        returnToIdle();
                        runTicks = 0;
                    }
                }
                if (InputHandler.isHeld(sideKey(true)) && GameState.dashTimer <= 0
                        && runTicks++ > 6) {
                    returnToIdle();
                    runTicks = 0;
                }

                // Near an edge while holding forward the hero enters edge state 14 with posX at
                // edgeX minus bounds[8] pixels.
                if (edgeNear && InputHandler.isHeld(sideKey(true))) {
                    setAction(14);
                    posX = edgeX - (bounds[8] << 8);
                    startActionAt(ActionTable.actions[14][0], 8, -1);
                }
            }
        }
    }

    /**
     * State 20 checks hits with range 20 each update; key 1 jumps into [5][1], and slipping or
     * zone type 4 drops the hero.
     */
    public void updateCrouchCharge() {
        if (GameState.isPaused()) {
            return;
        }
        hitTargets(20);
        if (InputHandler.isPressed(1)) {
            setAction(5);
            startActionAt(ActionTable.actions[5][1], 0, 1);
            setFlag(0x42000000);
        } else if (slipping || zoneType == 4) {
            setAction(6);
            startActionAt(ActionTable.actions[6][0], 8, 3);
        }
    }

    /**
     * Checks hits with range 10 until 0x44000000 tests set, then returns to state 0.
     */
    public void updateCooldown() {
        hitTargets(10);
        if (testFlag(0x44000000)) {
            setAction(0);
            changeAction(ActionTable.actions[0][0]);
            addFlag(0x40010000);
        }
    }

    /**
     * Crouch state 4. immune is reset each update and only [4][1] sets it back to 1; falling turns
     * the hero toward velX when that side isn't blocked.
     */
    public void updateCrouch() {
        immune = 0;
        if (!grounded) {
            setAction(6);
            if (!leftBlocked && facing() == 1 && velX < 0) {
                turnAround();
            } else if (!rightBlocked && facing() == -1 && velX > 0) {
                turnAround();
            }
            changeAction(ActionTable.actions[6][0]);
        }

        // [4][5] is the entry into crouch and settles into [4][0] when it ends.
        if (action == ActionTable.actions[4][5]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[4][0]);
            }
        }
        if (action == ActionTable.actions[4][0]) {
            if (InputHandler.isPressed(sideKey(false))) {
                turnAround();
                return;
            }
            if (InputHandler.isPressed(16384)) {
                if (!inZone) {
                    changeAction(ActionTable.actions[4][3]);
                } else {
                    handleAttacks();
                }
            }

            // A double tap of forward after 5 updates plays [4][1]; a plain press or hold plays
            // [4][2]; key 2 with ledgeBelow enters state 12 at the ledge; key 1 stands up via
            // returnToIdle.
            if (InputHandler.isDoubleTapped(sideKey(true)) && actionTime > 5) {
                changeAction(ActionTable.actions[4][1]);
            } else if (InputHandler.isPressed(sideKey(true)) || InputHandler.isHeld(sideKey(true))) {
                addFlag(0x42000000);
                changeAction(ActionTable.actions[4][2]);
            } else if (InputHandler.isPressed(2) && ledgeBelow) {
                setAction(12);
                posX = ledgeX;
                posY = ledgeY;
                setFacing(ledgeDir);
                changeAction(ActionTable.actions[12][1]);
            } else if (InputHandler.isPressed(1)) {
                returnToIdle();
            }
        } else if (action == ActionTable.actions[4][3]) {
            hitTargets(17);
            if (testFlag(0x44000000)) {
                if (!InputHandler.isPressed(16384)) {
                    changeAction(ActionTable.actions[4][0]);
                }
            }
        } else if (action == ActionTable.actions[4][2]) {
            if (testFlag(0x44000000) && !InputHandler.isHeld(sideKey(true))) {
                changeAction(ActionTable.actions[4][0]);
            } else if (InputHandler.isDoubleTapped(sideKey(true)) && actionTime > 5) {
                changeAction(ActionTable.actions[4][1]);
            } else if (canShoot) {
                setAction(34);
                changeAction(ActionTable.actions[34][0]);
            }
        } else if (action == ActionTable.actions[4][1]) {
            immune = 1;
            if (testFlag(0x44000000)) {
                immune = 0;
                actionTime = 0;
                changeAction(ActionTable.actions[4][0]);
            }
        } else if (action == ActionTable.actions[4][6]) {
            if (testFlag(0x44000000)) {
                setAction(0);
                changeAction(ActionTable.actions[0][0]);
            }
        }
    }

    /**
     * When [16][0] ends the hero turns around and jumps as [5][1] with velX of 3840, 15 pixels per
     * update, in the new facing.
     */
    public void updateLeap() {
        if (action == ActionTable.actions[16][0]) {
            if (testFlag(0x44000000)) {
                setAction(5);
                startActionAt(ActionTable.actions[5][1], 8, -1);
                turnAround();
                velX = (facing() == 1) ? 3840 : -3840;
            }
        }
    }

    /**
     * Falls if the ground is lost, otherwise returns to state 0 when the stop action ends.
     */
    public void updateStop() {
        if (!grounded) {
            setAction(6);
            changeAction(ActionTable.actions[6][0]);
        } else if (testFlag(0x44000000)) {
            setAction(0);
            changeAction(ActionTable.actions[0][0]);
        }
    }

    /**
     * State 34: [34][0] settles into [34][1]; falling leaves, the backward key turns, key 1 enters
     * state 35 when canShoot is set or state 0 otherwise, and forward walks unless slipping.
     */
    public void updateShoot() {
        if (action == ActionTable.actions[34][0]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[34][1]);
            }
        }
        if (!grounded) {
            setAction(6);
            changeAction(ActionTable.actions[6][0]);
        } else if (InputHandler.isPressed(sideKey(false))
                || InputHandler.isHeld(sideKey(false))) {
            turnAround();
        } else {
            if (InputHandler.isPressed(1) && canShoot) {
                setAction(35);
                changeAction(ActionTable.actions[35][0]);
                setFlag(0x42000000);
            } else if (InputHandler.isPressed(1)) {
                setAction(0);
                changeAction(ActionTable.actions[0][0]);
            } else if ((InputHandler.isHeld(sideKey(true)) || InputHandler.isPressed(sideKey(true))) && !slipping) {
                setAction(1);
                changeAction(ActionTable.actions[1][0]);
                addFlag(0x42000000);
            } else if (InputHandler.isPressed(1) || InputHandler.isDoubleTapped(4)) {
                if (!lowCeiling) {
                    if (slipping || pushed) {
                        turnAround();
                        // Re-places the hero at its own pixel position after turning while
                        // slipping or pushed.
                        placeAt(posX >> 8, posY >> 8);
                    }
                    setAction(0);
                    changeAction(ActionTable.actions[0][0]);
                }
            }
        }
    }

    /**
     * Rope state 24 in order: release the held-key animations back to [24][0], leave with the
     * attack key, climb or descend, apply swing keys, then step the pendulum and place the hero on
     * the rope.
     */
    public void updateRopeSwing() {
        if (testFlag(0x44000000) &&
                ((action == ActionTable.actions[24][1] && !InputHandler.isHeld(4))
                        || (action == ActionTable.actions[24][2] && !InputHandler.isHeld(8))
                        || (action == ActionTable.actions[24][4] && !InputHandler.isHeld(2))
                        || (action == ActionTable.actions[24][3] && !InputHandler.isHeld(1)))) {
            changeAction(ActionTable.actions[24][0]);
        }
        if (InputHandler.isPressed(0x00004000)) {
            setAction(5);
            startActionAt(ActionTable.actions[5][1], 0, 1);
            setFlag(0x42000000);
            // Undoes setAction(24)'s flag changes: bit 0x1000000 back on, bit 0x20 off.
            flags |= 0x1000000;
            flags &= ~0x00000020;
            return;
        } else if (ropeClimbable && (InputHandler.isPressed(1) || InputHandler.isHeld(1))) {
            // extendDist of 6 becomes 4 and is clamped to 5, so the hero never climbs closer than
            // 5 pixels.
            extendDist -= 2;
            if (extendDist < 5) {
                extendDist = 5;
            }
            if (action != ActionTable.actions[24][3]) {
                changeAction(ActionTable.actions[24][3]);
                addFlag(0x42000000);
            }
        }

        if (ropeClimbable && (InputHandler.isPressed(2) || InputHandler.isHeld(2))) {
            extendDist += 5;
            if (action != ActionTable.actions[24][4]) {
                changeAction(ActionTable.actions[24][4]);
                addFlag(0x42000000);
            }
            // With extendLimit 60, an extendDist of 58 becomes 63 in one update and the hero drops
            // off with the same flag changes as the attack exit.
            if (extendDist >= extendLimit) {
                setAction(6);
                startActionAt(ActionTable.actions[6][0], -1, 3);
                flags |= 0x1000000;
                flags &= ~0x00000020;
                return;
            }
        }


        if (InputHandler.isHeld(4) && leftReady) {
            if (action != ActionTable.actions[24][1]) {
                changeAction(ActionTable.actions[24][1]);
                setFlag(0x42000000);
            }

            // First swing from rest: turnVel 8 with turnStep of -2 slows it back toward zero over
            // 4 updates before updatePendulum reverses it.
            if (atRest) {        // 第一次摇摆
                turnVel = 8;
                atRest = false;
                turnLeft = true;
                flipped = false;
                turnStep = -turnSpeed;
            } else if (turnVel <= 0) {
                turnVel += -Math.abs(turnVel / 2);
            } else {
                turnVel += 4;
            }
            leftReady = false;
        }
        if (InputHandler.isHeld(8) && rightReady) {
            if (action != ActionTable.actions[24][2]) {
                changeAction(ActionTable.actions[24][2]);
                setFlag(0x42000000);
            }

            if (atRest) {
                turnVel = -8;
                atRest = false;
                turnLeft = false;
                flipped = false;
                turnStep = turnSpeed;
            } else if (turnVel >= 0) {
                // Mirror of the key 4 case: 6 becomes 9, while a negative turnVel loses 4.
                turnVel += Math.abs(turnVel / 2);
            } else {
                turnVel -= 4;
            }
            rightReady = false;
        }
        // The position is rebuilt from anchorX/anchorY plus an offset of extendDist pixels at
        // turnAngle each update instead of being moved by velocity.
        updatePendulum();
        int off_x = MathUtil.offsetX(extendDist << 8, turnAngle);
        int off_y = MathUtil.offsetY(extendDist << 8, turnAngle);
        posX = anchorX + off_x;
        posY = anchorY + off_y;
    }

    /**
     * Edge state 14: a wall contact can first turn it into a wall slide, then each edge action is
     * handled.
     */
    public void updateEdge() {
        if (wallHit && (pendingAction != 23 || actionTime > 10)) {
            // The wall is taken only when posY is no more than 10 pixels below rightEdge; posY
            // then snaps to rightEdge.
            if (posY <= ((rightEdge + 10) << 8)) {
                posY = rightEdge << 8;
                setFacing(facingBias);
                // Facing -1 places the hero one pixel right of stageX.
                posX = stageX + (((facing() == -1) ? 1 : 0) << 8);
                startActionAt(ActionTable.actions[23][0], -1, 3);
                setAction(23);
                addFlag(0x42000000);
                setFacing(facingBias);
            }
        }

        // On [14][0], key 1 leaps, canHang hangs at the grab point, and releasing forward or the
        // end of the action plays [14][1].
        if (action == ActionTable.actions[14][0]) {
            if (InputHandler.isPressed(1)) {
                setAction(16);
                startActionAt(ActionTable.actions[16][0], 8, -1);
            } else if (canHang) {
                posX = grabX;
                posY = grabY;
                setAction(13);
                changeAction(ActionTable.actions[13][0]);
            } else if (!InputHandler.isHeld(sideKey(true)) || testFlag(0x44000000)) {
                setFlag(0x42000000);
                changeAction(ActionTable.actions[14][1]);
            }
        } else if (action == ActionTable.actions[14][1]) {
            if (InputHandler.isPressed(1)) {
                setAction(16);
                startActionAt(ActionTable.actions[16][0], 8, -1);
            } else if (grounded) {
                setAction(7);
                startActionAt(ActionTable.actions[7][0], 8, -1);
            }
        } else if (action == ActionTable.actions[14][2]) {
            if (testFlag(0x44000000)) {
                setAction(5);
                startActionAt(ActionTable.actions[5][1], 8, -1);
                turnAround();
            }
        }
    }

    /**
     * Standing state 0. Falling leaves; otherwise item keys, turning (or aiming with key 4 when
     * aimMode is set) and attacks are handled, then [0][0] picks the next state from keys and
     * nearby ladders, ledges, ledge jumps and switches.
     */
    public void updateIdle() {
        if (!grounded) {
            setAction(6);
            changeAction(ActionTable.actions[6][0]);
        } else {
            handleItemKeys();

            if (aimMode == 0) {
                if (InputHandler.isPressed(sideKey(false))
                        || InputHandler.isHeld(sideKey(false))) {
                    turnAround();
                    return;
                }
            } else {
                if (InputHandler.isHeld(4)
                        && action != ActionTable.actions[0][2]) {
                    changeAction(ActionTable.actions[0][2]);
                } else if (!InputHandler.isHeld(4)
                        && action != ActionTable.actions[0][0]) {
                    changeAction(ActionTable.actions[0][0]);
                }
            }

            handleAttacks();
            if (action == ActionTable.actions[0][0]) {
                // After idleDelay updates with no key held, [0][0] moves to [0][1], which returns
                // to [0][0] when it ends.
                if (stateLasted(idleDelay)) {
                    if (!InputHandler.isAnyHeld()) {
                        changeAction(ActionTable.actions[0][1]);
                    }
                }

                // Key 2 prefers a ladder below, then a ledge below, then crouching with actionTime
                // starting at 5 so a double tap in crouch is allowed at once.
                if (InputHandler.isPressed(2) && aimMode == 0) {
                    if (ladderBelow) {
                        setAction(28);
                        posX = grabX;
                        posY = grabY;
                        setFlag(0x4A000000);
                        changeAction(ActionTable.actions[28][2]);
                    } else if (ledgeBelow) {
                        setAction(12);
                        posX = ledgeX;
                        posY = ledgeY;
                        setFacing(ledgeDir);
                        changeAction(ActionTable.actions[12][1]);
                        return;
                    } else if (setAction(4)) {
                        changeAction(ActionTable.actions[4][5]);
                        actionTime = 5;
                        return;
                    }
                }

                // A double tap of forward dashes in state 2; with aimMode set this also needs
                // GameState.dashTimer above 0.
                if (InputHandler.isDoubleTapped(sideKey(true))) {
                    if (aimMode == 0 && setAction(2)) {
                        changeAction(ActionTable.actions[2][0]);
                        addFlag(0x42000000);
                        return;
                    } else if (aimMode != 0 && GameState.dashTimer > 0 && setAction(2)) {
                        changeAction(ActionTable.actions[2][0]);
                        addFlag(0x42000000);
                        return;
                    }
                }

                if (InputHandler.isHeld(sideKey(true)) || InputHandler.isPressed(sideKey(true))) {
                    setAction(1);
                    changeAction(ActionTable.actions[1][0]);
                    addFlag(0x42000000);
                } else if (InputHandler.isHeld(1) && canJumpAcross()) {
                    posX = jumpX;
                    posY = jumpY;
                    setAction(27);
                    setFlag(0x42000000);
                    changeAction(ActionTable.actions[27][0]);
                } else if (switchNear && (InputHandler.isPressed(1) || InputHandler.isHeld(1))) {
                    setAction(36);
                    changeAction(ActionTable.actions[36][0]);
                    posX = switchX;
                } else if (InputHandler.isPressed(1) && aimMode == 0) {
                    setAction(5);
                    changeAction(ActionTable.actions[5][0]);
                    setFlag(0x42000000);
                    addFlag(0x40000800);
                    posY -= 512;
                    onEvent(2, anchor);
                }
            }
            else if (action == ActionTable.actions[0][1]) {
                if (testFlag(0x44000000)) {
                    changeAction(ActionTable.actions[0][0]);
                }
            }
        }

    }

    /**
     * Returns null; drawing goes through draw and GameState.spriteSets instead.
     */
    public byte[][] getSprites() {
        return null;
    }

    private int actionAt(SpriteSet sprite) {
        return sprite.getFrameId(action, actionArg);
    }

    /**
     * Tests hit boxes from readBoxes(2) against targets and applies damage, combo counting, the
     * HUD effect and kill statistics for each target hit. range is only read for -1.
     */
    private void hitTargets(int range) {
        readBoxes(2, boxes);
        // A zero-width or zero-height attack box means the current frame has no attack, so nothing
        // is tested.
        if (boxes[0] == boxes[2] || boxes[1] == boxes[3]) {
            return;
        }

        SpriteSet sprite = GameState.spriteSets[spriteIndex];
        if (!hitReady()) {
            return;
        }
        if (range == -1) {
            int animNo = actionAt(sprite);
            if (animNo == 13) {
                animNo = 20;
            }
            if (animNo == 14) {
                animNo = 30;
            }
            if (animNo == 15) {
                animNo = 60;
            }
        }

        Actor target = null;

        if (hitAllMode != 0) {
            for (int i = GameState.firstActor; i != -1; i = GameState.nextActor[i]) {
                target = GameState.actors[i];
                // A target must have bit 1 in its kind's typeFlags, positive stats[0] and
                // 0x80000008 set, and must be in range or hittable through isHittable.
                if ((GameState.typeFlags[target.kind] & 1) != 0) {
                    if (target.stats[0] > 0 && target.testFlag(0x80000008)) {
                        if (isInHitRange(target) || isHittable(target)) {
                            setFlag(0x40010000);
                            hitCount++;
                            // Each hit restarts the combo timer at 0 and replaces the single HUD
                            // effect at cameraX+190, cameraY.
                            hitTimer = 0;
                            hitActive = true;
                            clearEffect(effectSlot);
                            effectSlot = addEffect(GameState.resourceIds[51], (short) 0, GameState.cameraX + 240 - 50, GameState.cameraY, 40, 110, true, (byte) 1, 72);
                            target.setFlag(0x40800000);
                            dealDamage(target);
                            // Kills are counted in statCounters[3] when dealDamage leaves the
                            // target at or below 0 health.
                            if (target.stats[0] <= 0) {
                                GameState.statCounters[3]++;
                            }
                            spendHit();
                        }
                    }
                }
            }
        } else {
            // With hitAllMode 0 only one neighbour is tested, chosen by the flip flag.
            if (testFlag(0x80000001)) {
                target = leftEnemy;
            }
            else {
                target = rightEnemy;
            }

            if (isInHitRange(target) || isHittable(target)) {
                setFlag(0x40010000);
                hitCount++;
                hitTimer = 0;
                hitActive = true;
                clearEffect(effectSlot);
                effectSlot = addEffect(GameState.resourceIds[51], (short) 0, GameState.cameraX + 240 - 50, GameState.cameraY, 40, 110, true, (byte) 1, 72);
                target.setFlag(0x40800000);
                dealDamage(target);
                if (target.stats[0] <= 0) {
                    GameState.statCounters[3]++;
                }
                spendHit();
            }
        }
    }

    /**
     * Applies half the damage with integer division, so 7 takes 3 and 1 takes 0, yet any call
     * while not immune and alive still raises 0x40100000 for handleDamage and returns true.
     */
    public boolean takeDamage(int damage) {
        int taken = damage / 2;

        if (immune <= 0 && stats[0] > 0) {
            stats[0] -= taken;
            setFlag(0x40100000);
            return true;
        }
        return false;
    }

    /**
     * The [8][9] action hits targets with behaviour 10 only on its updates 42 and 84.
     */
    private boolean isHittable(Actor target) {
        return target.hasBehavior(10)
                && action == ActionTable.actions[8][9]
                && (actionTime == 42 || actionTime == 84);
    }

    /**
     * Finds an actor blocking the way, using the pixel part of velX as direction or the facing
     * when that is 0; velX of 200 gives 0 and falls back to facing.
     */
    public void updateLock() {
        int dir = velX >> 8;
        if (dir == 0) {
            dir = facing();
        }

        Actor blocker = findTarget(dir, -1);
        if (blocker != null) {
            if (blocker.stats[0] > 0) {
                // While slowed, slipping or in states 28, 12, 8 or 9, the blocker is pushed aside
                // and the hero stops; otherwise the hero itself is pushed beside the blocker.
                if (Actor.slowed || Actor.slipping || state == 28 || state == 12 || state == 8 || state == 9) {
                    blocker.pushX = blocker.besideX(this) - (posX + velX);
                    lockX = 0;
                    velX = 0;
                } else {
                    pushX = besideX(blocker) - (posX + velX);
                }
            }
        }
    }

    /**
     * Decides whether the hero can jump across the anchor box, storing the landing point in
     * jumpX/jumpY. The tile column just ahead of the box edge, padded by 15 pixels, must hold no
     * tile value 10 over twice the body height in rows.
     */
    private boolean canJumpAcross() {
        int x1 = ((posX >> 8) + ((facing() == -1) ? bounds[0] - 15
                : bounds[2] + 15)) / 16 + ((facing() == -1) ? 1 : -1);
        int y1 = (bounds[3] + (posY >> 8)) / 16;
        int y2 = (bounds[1] + (posY >> 8)) / 16;
        // With bounds[1] -32, bounds[3] 0 and posY at 100 px, y1 = 6 and y2 = 4, so rows 2 through
        // 6 are tested.
        int top = y2 - (y1 - y2);
        for (int i = top; i <= y1; i++) {
            if (TileMap.tileAt(x1, i) == 10) {
                return false;
            }
        }

        // The anchor must have flag 0x10, sit on the same pixel row, and lie on the side the hero
        // faces; the landing point is its far box edge, one pixel above its box top.
        if (anchor != null && anchor.hasFlag(0x10)) {
            anchor.loadBoxes(1, boxes);
            if ((posY >> 8) == (anchor.posY >> 8)) {
                if (testFlag(0x80000001) && posX > anchor.posX) {
                    jumpX = anchor.posX + (boxes[2] << 8);
                    jumpY = anchor.posY + (boxes[1] << 8) - 256;
                    return true;
                }
                if (!testFlag(0x80000001) && posX < anchor.posX) {
                    jumpX = anchor.posX + (boxes[0] << 8);
                    jumpY = anchor.posY + (boxes[1] << 8) - 256;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts chargeTimer down and, while it is positive, picks the first slot in chargeMask whose
     * key for chargeStep is pressed. That slot becomes chargeIndex for fireCharge, and other slots
     * whose key isn't pressed or whose row is at its last step are removed from the mask.
     */
    public void updateChargeTimer() {
        if (chargeTimer <= 0) {
            return;
        }
        chargeTimer--;
        for (int i = 0; i < slotCount; i++) {
            if ((chargeMask & (1 << i)) != 0) {
                if (InputHandler.isPressed(powerTable[i][chargeStep])) {
                    chargeIndex = i;
                    for (int j = 0; j < slotCount; j++) {
                        if (i != j) // 不包含当前bit位(表示当前选择的子弹的bit位标志)
                        {
                            if ((chargeMask & (1 << j)) != 0) {
                                if (!InputHandler.isPressed(powerTable[j][chargeStep])
                                        || chargeStep >= powerTable[j].length - 1) {
                                    chargeMask &= ~(1 << j);    // 其它不匹配的子弹都做"不能选择"标记
                                }
                            }
                        }
                    }
                    chargeTimer = -1;        // 已经找到对应子弹槽,直接返回
                    return;
                }
            }
        }
    }

    /**
     * Key 0x20 starts consume action [48][0]; key 0x40 starts [48][1] when stats[13] is above 20
     * and spends 20 of it, so 25 leaves 5 and exactly 20 is not enough.
     */
    public void handleItemKeys() {
        if (InputHandler.isPressed(0x00000020)) {
            setAction(48);
            changeAction(ActionTable.actions[48][0]);
        } else if (InputHandler.isPressed(0x00000040) && this.stats[13] > 20) {
            setAction(48);
            changeAction(ActionTable.actions[48][1]);
            this.stats[13] -= 20;
            this.stats[13] = (this.stats[13] < 0) ? 0 : this.stats[13];
        }
    }

    /**
     * A fresh attack press with no enemy to grab starts the chain: startCharge(1) enables slot 0,
     * updateChargeTimer sees key 0x4000 pressed and sets chargeIndex 0, and fireCharge plays
     * action 40 at chargeStep 0. Result 2 enters state 9 instead. Either way the first neighbour
     * found is marked or attacked.
     */
    public void handleInteract() {
        byte result = pickInteraction();
        if (result == 1) {
            setAction(8);
            startCharge(1);
            if (aimMode != 0) {
                setFlag(0x40010000);
            }
            updateChargeTimer();
            fireCharge();
            if (leftEnemy != null) {
                leftEnemy.markAttacker(this);
                attack(leftEnemy);
            } else if (rightEnemy != null) {
                rightEnemy.markAttacker(this);
                attack(rightEnemy);
            }
        } else if (result == 2) {
            setAction(9);
            changeAction(ActionTable.actions[9][0]);
            if (leftEnemy != null) {
                attack(leftEnemy);
            } else if (rightEnemy != null) {
                attack(rightEnemy);
            }
        }
    }

    /**
     * Returns -1 unless the attack key is newly pressed; 2 when a neighbour that isn't facing the
     * hero overlaps its box with margin 16 and is faced by the hero; 1 otherwise.
     */
    public byte pickInteraction() {
        loadBoxes(1, boxes);
        if (InputHandler.isPressed(0x00004000)) {
            if (leftEnemy != null && !leftEnemy.faces(this)
                    && leftEnemy.overlaps(posX, posY, boxes, 16)
                    && faces(leftEnemy)) {
                return 2;
            }
            if (rightEnemy != null && !rightEnemy.faces(this)
                    && rightEnemy.overlaps(posX, posY, boxes, 16)
                    && faces(rightEnemy)) {
                return 2;
            }
            return 1;
        }
        return -1;
    }

    /**
     * Plays the queued chain step, restarts the hitWindow countdown and advances chargeStep. With
     * 0x40010000 set and aimMode 0, stats[13] also grows by 11 per call.
     */
    public boolean fireCharge() {
        if (chargeIndex < 0) {                        // 没有需要射出的子弹时直接返回false
            return false;
        }
        if (testFlag(0x40010000) && aimMode == 0) {
            // At 85, 85+11 = 96 > 90, so chargeLevel rises and stats[13] restarts at 0; once
            // chargeLevel is 2 it stays at 90.
            if (this.stats[13] + 11 > 90) {
                if (GameState.chargeLevel < 2) {
                    GameState.chargeLevel++;
                    stats[13] = 0;
                } else {
                    stats[13] = 90;
                }
            } else {
                stats[13] += 11;
            }
        }
        // Past the first step the chain continues only while 0x40010000 tests set.
        if (!testFlag(0x40010000) && chargeStep != 0) {
            return false;
        }
        changeAction(frameTable[chargeIndex][chargeStep]);
        chargeTimer = hitWindow;
        chargeStep++;
        // After the third step of slot 0 (action 42) chargeStep is 3, the row length, so bit 0 is
        // cleared.
        if (chargeStep >= frameTable[chargeIndex].length) { // 已经射完所有相关的子弹,清除bit位标志
            chargeMask &= ~(1 << chargeIndex);
        }
        chargeIndex = -1;
        return true;
    }

    /**
     * Extends the base setAction with player-specific setup; it returns false and changes nothing
     * here when the base refuses the state.
     */
    public boolean setAction(int id) {
        if (!super.setAction(id)) {
            return false;
        }
        // Flag bit 0x1 is kept only for states 0 to 4 with no anchor attached and cleared
        // otherwise.
        if ((id == 0 || id == 1 || id == 2 || id == 3 || id == 4) && anchor == null) {
            flags |= 0x00000001;
        } else {
            flags &= ~0x00000001;
        }

        addFlag(0x5A000000);

        // Default camera offsets per aimMode; states 19 and 28 override them below.
        if (aimMode != 0) {
            cameraOffset = 0x50C;
        } else {
            cameraOffset = 0x80C;
        }
        setFlag(0x40002000);

        // Per-state entry work; state 16 runs updateLeap at once.
        switch (id) {
            case 5:
            case 6:
            case 14:
                lastY = posY;
                break;
            case 13:
            case 26:
                addFlag(0x40002000);
                break;
            case 16:
                updateLeap();
                break;
            case 19:
                cameraOffset = 0x609;
                break;
            case 24:
                // Starting on the rope: hanging straight below the anchor at angle 64 with flipped
                // set, both swing keys ready, and turnVel and turnStep signed from the facing;
                // 0xFEFFFFFF clears bit 0x1000000.
                posX = anchorX;
                posY = anchorY + (extendDist << 8);
                turnLeft = (facing() == -1);
                turnAngle = 64;
                flipped = true;
                atRest = false;
                leftReady = true;
                rightReady = true;
                turnVel = (facing() == -1) ? 8 : -8;
                turnStep = (facing() == -1) ? turnSpeed : -turnSpeed;
                flags &= 0xFEFFFFFF;
                flags |= 0x00000020;
                break;
            case 28:
                cameraOffset = 0x808;
                addFlag(0x40002000);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Resets the chain: chargeStep 0, no queued slot, countdown at hitWindow, and chargeMask set
     * to -1 for every slot or to just the given bits, so mask 1 enables slot 0 only.
     */
    public void startCharge(int mask) {
        if (GameState.isPaused()) {
            return;
        }
        chargeTimer = hitWindow;
        chargeIndex = -1;
        chargeMask = 0;
        if (mask == -1) {
            chargeMask = -1;
        } else {
            chargeMask |= mask;
        }
        chargeStep = 0;
    }

    /**
     * Chooses the resting state from the caller's state: a low ceiling forces crouch with
     * actionTime 5, running (state 2) goes to stop state 3, crouching goes to [4][6], anything
     * else to state 0.
     */
    public void returnToIdle() {
        if (state == 12) {
            startActionAt(ActionTable.actions[0][0], 8, -1);
        }
        changeAction(ActionTable.actions[0][0]);
        readBoxes(1, boxes);
        Actor.alignBoxes(boxes, facing(), 0);
        if (lowCeiling) {
            setAction(4);
            changeAction(ActionTable.actions[4][0]);
            actionTime = 5;
        } else if (state == 2) {
            setAction(3);
            changeAction(ActionTable.actions[3][0]);
        } else if (state == 4) {
            setAction(4);
            changeAction(ActionTable.actions[4][6]);
        } else {
            setAction(0);
            changeAction(ActionTable.actions[0][0]);
        }

    }

    /**
     * Skips the update when the actor is gone, except in GameState states 13 and 14; leftEnemy and
     * rightEnemy are cleared afterwards so they must be set again before the next think.
     */
    public void think() {
        if (GameState.state != 13 && GameState.state != 14 && isGone()) {
            return;
        }
        updateFrame();
        leftEnemy = null;
        rightEnemy = null;
    }

    public void renderExtra(Graphics g) {
    }

    /**
     * Skipped while Actor.cameraTarget is set. Each byte of cameraZone overrides the matching byte
     * of cameraOffset when nonzero; the low byte sets a vertical offset and the next byte a
     * horizontal one.
     */
    public void updateCamera() {
        if (Actor.cameraTarget != null) {
            return;
        }

        int code = cameraZone & 0xFF000000;
        code |= (cameraZone & 0xFF) != 0 ? cameraZone & 0xFF : cameraOffset & 0xFF;
        code |= (cameraZone & 0xFF00) != 0 ? cameraZone & 0xFF00 : cameraOffset & 0xFF00;

        // Low byte 0x0C from offset 0x80C gives (12-8)*20 = 80, placing the camera 80 pixels above
        // the hero; 0x09 gives 20 and 0x08 gives 0.
        int cam_y = (posY >> 8) - (((code & 0xFF) - 8) * 20);
        // Second byte 0x08 gives offset_x 0; 0x05 from 0x50C gives -3 and offset_x -45, so the
        // camera sits 45 pixels right of the hero.
        int cam_x = ((code & 0xFF00) - 2048) >> 8;
        int offset_x = cam_x * 15;
        cam_x = (posX >> 8) - offset_x;

        // Bit 0x01000000 holds the camera x, 0x08000000 holds its y, and 0x02000000 keeps y fixed
        // while x follows the hero only within cameraMinX..cameraMaxX.
        if ((code & 0x01000000) != 0) {
            cam_x = Actor.cameraX;
            lockTo();
        } else if ((code & 0x08000000) != 0) {
            cam_y = Actor.cameraY;
            lockTo();
        } else if ((code & 0x02000000) != 0) {
            // A range narrower than 240 pixels is recentred to 120 pixels either side of the
            // current camera x.
            if (Actor.cameraMaxX - Actor.cameraMinX < 240) {
                cam_x = Actor.cameraX;
                Actor.cameraMinX = Actor.cameraX - 120;
                Actor.cameraMaxX = Actor.cameraX + 120;
            } else if (posX >> 8 < Actor.cameraMinX + 120 + offset_x) {
                cam_x = Actor.cameraMinX + 120;
            } else if (posX >> 8 > Actor.cameraMaxX - 120 + offset_x) {
                cam_x = Actor.cameraMaxX - 120;
            }
            cam_y = Actor.cameraY;
            if (lockCamera) {
                lockTo();
            }
        }
        GameState.setCamera(cam_x, cam_y);

        // cameraZone is cleared unless one of the lock bits is set, so an unlocked zone lasts one
        // update.
        if ((code & 0x01000000) == 0 && (code & 0x08000000) == 0 && (code & 0x02000000) == 0) {
            cameraZone = 0;
        }
    }

    /**
     * Per-update driver. Order matters: timers first, then blocking and platform riding, charge
     * and damage handling, and the chain key window, so damage can override the state before its
     * handler runs.
     */
    public void updateFrame() {
        if (GameState.cutsceneId >= 0 && (GameState.player.readParam(16399) == 0 || GameState.player.readParam(16399) == 1)) {
            return;
        }

        if (frozen) {
            return;
        }

        if (this.state != 36) {
            skipStep = false;
        }

        actionTime++;

        if (hitActive) {
            hitTimer++;
        }
        // A hit at update t sets hitTimer to 0; it reaches 16 at update t+16, ending the combo and
        // freeing the HUD effect.
        if (hitTimer > 15) {
            hitTimer = 0;
            hitCount = 0;
            hitActive = false;
            clearEffect(effectSlot);
            addFlag(0x40010000);
        }

        updateLock();
        ridePlatform();
        updateCharge();
        handleDamage();
        updateChargeTimer();

        // Actor.killed forces death action [11][1] from any other state, which updateDeath treats
        // as losing a life.
        if (Actor.killed && state != 11) {
            setAction(11);
            setFlag(0x42000000);
            changeAction(ActionTable.actions[11][1]);
        }

        // States with no case here do nothing in this update.
        switch (state) {
            case 0:
                updateIdle();
                break;
            case 2:
                updateRun();
                break;
            case 12:
                updateClimb();
                break;
            case 24:
                updateRopeSwing();
                break;
            case 6:
                updateFall();
                break;
            case 5:
                updateJump();
                break;
            case 4:
                updateCrouch();
                break;
            case 7:
                updateLand();
                break;
            case 14:
                updateEdge();
                break;
            case 1:
                updateWalk();
                break;
            case 3:
                updateStop();
                break;
            case 34:
                updateShoot();
                break;
            case 10:
                updateHurt();
                break;
            case 8:
            case 9:
                updateAttack();
                break;
            case 28:
                updateLadder();
                break;
            case 16:
                updateLeap();
                break;
            case 15:
                updateWallClimb();
                break;
            case 13:
                updateHang();
                break;
            case 19:
                updateBar();
                break;
            case 35:
                updateVictory();
                break;
            case 20:
                updateCrouchCharge();
                break;
            case 30:
                updateSwim();
                break;
            case 36:
                updateSwitch();
                break;
            case 46:
                updateLoad();
                break;
            case 26:
                updatePush();
                break;
            case 27:
                updateLedgeJump();
                break;
            case 29:
                updateCooldown();
                break;
            case 11:
                updateDeath();
                break;
            case 49:
                if (testFlag(0x44000000)) {
                    setAction(0);
                    changeAction(ActionTable.actions[0][0]);
                }
                break;
            case 48:
                updateConsume();
                break;
            case 45:
                updateEnterDoor();
                break;
            case 23:
                updateWallSlide();
                break;
            default:
                break;
        }

        // Contact fields are cleared after dispatch, so each counts only when raised again before
        // the next update.
        zoneHit = false;
        ropeNear = false;
        wallHit = false;
        contactFlag = false;
        inZone = false;
    }

    /**
     * Walking state 1: entering a zone switches to swim state 30 at floorY, type 3 only after 3
     * updates; otherwise attacks, dash, jump and stopping are handled.
     */
    public void updateWalk() {
        if (zoneHit && (zoneType != 3 || actionTime >= 3)) {
            posY = floorY;
            setAction(30);
            changeAction(ActionTable.actions[30][8]);
        } else {
            if (!grounded) {
                setAction(6);
                changeAction(ActionTable.actions[6][0]);
            }

            handleAttacks();

            if (InputHandler.isDoubleTapped(sideKey(true))) {
                if (aimMode == 0 && setAction(2)) {
                    changeAction(ActionTable.actions[2][0]);
                    addFlag(0x42000000);
                    return;
                } else if (aimMode != 0 && GameState.dashTimer > 0 && setAction(2)) {
                    changeAction(ActionTable.actions[2][0]);
                    addFlag(0x42000000);
                    return;
                }
            }

            if (InputHandler.isPressed(1) && aimMode == 0) {
                setAction(5);
                changeAction(ActionTable.actions[5][0]);
                setFlag(0x42000000);
                posY -= 512;
                onEvent(2, anchor);
            } else if (!InputHandler.isHeld(sideKey(true))) {
                if (actionTime > 3) {
                    setAction(0);
                    changeAction(ActionTable.actions[0][0]);
                }
            }
        }
    }

    /**
     * Handles the attack key through handleInteract whether pressed or held, and key 0x10 for the
     * charged attack.
     */
    public void handleAttacks() {
        if (InputHandler.isPressed(0x00004000) || InputHandler.isHeld(0x00004000)) {
            handleInteract();
        }

        if (InputHandler.isPressed(0x00004000)
                && state == 2) {
            setAction(8);
            changeAction(ActionTable.actions[8][5]);
        }

        else if (InputHandler.isPressed(0x00000010) && GameState.chargeLevel > 0) {
            setAction(8);
            changeAction(ActionTable.actions[8][6 + GameState.chargeLevel]);
            GameState.counters[1]--;
            GameState.counters[1] = (GameState.counters[1] < 0) ? 0 : GameState.counters[1];
            GameState.refreshHud();
            if (GameState.counters[1] <= 0) {
                stats[13] = 0;
                GameState.chargeLevel = 0;
            }
        }
    }

    /**
     * Swim state 30. actionTime also advances by getSpeed on top of updateFrame's increment; each
     * branch handles one swim or hover action.
     */
    public void updateSwim()
    {
        actionTime += getSpeed();
        if (action == ActionTable.actions[30][4]) {
            // On [30][4], a double tap of key 1 with headroom starts the hover [30][5] at floorY;
            // otherwise GameState.hoverExpired drops the hero.
            if (InputHandler.isDoubleTapped(1) && !lowCeiling) {
                changeAction(ActionTable.actions[30][5]);
                GameState.startHover();
                posY = floorY;
            } else {
                if (GameState.hoverExpired()) {
                    setAction(6);
                    startActionAt(ActionTable.actions[6][0], -1, 1);
                }
            }
        } else if (action == ActionTable.actions[30][5]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[30][7]);
            }
        } else if (action == ActionTable.actions[30][0]) {
            if (InputHandler.isPressed(sideKey(true)) || InputHandler.isHeld(sideKey(true))) {
                changeAction(ActionTable.actions[30][1]);
            } else if (InputHandler.isPressed(sideKey(false))) {
                turnAround();
            } else if (InputHandler.isPressed(2) || !zoneHit) {
                setAction(6);
                startActionAt(ActionTable.actions[6][0], -1, 1);
            }
        } else if (action == ActionTable.actions[30][1]) {
            if (!zoneHit) {
                setAction(6);
                startActionAt(ActionTable.actions[6][0], -1, 1);
            } else if (!InputHandler.isHeld(sideKey(true))) {
                changeAction(ActionTable.actions[30][0]);
            }
        } else if (action == ActionTable.actions[30][6]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[30][7]);
            }
        } else if (action == ActionTable.actions[30][7]) {
            if (InputHandler.isPressed(sideKey(true)) || InputHandler.isHeld(sideKey(true))) {
                changeAction(ActionTable.actions[30][8]);
            } else if (InputHandler.isPressed(sideKey(false))) {
                turnAround();
            } else if (InputHandler.isPressed(2) || InputHandler.isHeld(2)) {
                changeAction(ActionTable.actions[30][9]);
                posY = floorY + 256;
            } else if (InputHandler.isPressed(1)) {
                setAction(5);
                changeAction(ActionTable.actions[5][0]);
                setFlag(0x42000000);
            }
        } else if (action == ActionTable.actions[30][8]) {
            // leaveHover returns to walking; losing the zone falls; releasing forward settles back
            // to [30][7].
            if (leaveHover) {
                setAction(1);
                changeAction(ActionTable.actions[1][0]);
                addFlag(0x42000000);
            } else if (!zoneHit) {
                setAction(6);
                startActionAt(ActionTable.actions[6][0], -1, 1);
            } else {
                if (!InputHandler.isHeld(sideKey(true))) {
                    changeAction(ActionTable.actions[30][7]);
                }
            }
        } else if (action == ActionTable.actions[30][2]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[30][7]);
            }
        } else if (action == ActionTable.actions[30][9]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[30][0]);
            }
        } else if (action == ActionTable.actions[30][10]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[30][7]);
            }
        } else if (action == ActionTable.actions[30][3]) {
            if (testFlag(0x44000000)) {
                changeAction(ActionTable.actions[30][0]);
            }
        }
    }  // end updateSwim

    private boolean notSlowed() {
        if (slowed) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Makes the anchor move with the hero and places the hero flush against it; slipping outside
     * [26][0] and [26][1] detaches instead.
     */
    public void followBox() {
        if (anchor == null) {
            DebugLog.assertTrue(false, "m_relativeMisc is null(in followBox())");
            return;
        }
        anchor.velX = velX;
        anchor.loadBoxes(1, boxes);
        loadBoxes(1, boxes2);
        if (testFlag(0x80000001)) {
            if (!slipping || action == ActionTable.actions[26][1] || action == ActionTable.actions[26][0]) {
                // Anchor right edge 12 and own left edge -8 place the hero 20 pixels right of the
                // anchor's posX.
                posX = anchor.posX + ((boxes[2] - boxes2[0]) << 8);
            } else {
                onEvent(2, anchor);
            }
        } else {
            if (!slipping || action == ActionTable.actions[26][1] || action == ActionTable.actions[26][0]) {
                posX = anchor.posX + ((boxes[0] - boxes2[2]) << 8);
            } else {
                onEvent(2, anchor);
            }
        }
    }

    /**
     * Returns key 8 when dir differs from the flip flag that draw passes to render, key 4
     * otherwise, so sideKey(true) is the forward key and sideKey(false) the backward one.
     */
    public int sideKey(boolean dir) {
        return (dir ^ this.testFlag(0x80000001)) ? 8 : 4;
    }

    /**
     * Uses the same condition as sideKey, returning 64 where sideKey returns 8 and 32 where it
     * returns 4.
     */
    public int sideMask(boolean dir) {
        return (dir != this.testFlag(0x80000001)) ? 64 : 32;
    }

    /**
     * Tries, in order, a zone, a rope, a wall, a ledge to hang from and a slip leap, returning
     * true as soon as one changes state. Each catch is skipped while pendingAction already names
     * that state and actionTime is still small, so a state just left isn't re-entered at once.
     */
    public boolean catchHold() {
        if (zoneHit) {
            if (zoneType == 0 && (pendingAction != 19 || actionTime > 3)) {
                System.out.println("m_y============================" + posY);
                this.posY = this.floorY;
                if (posX < minX) {
                    posX = (minX);
                } else if (this.posX > this.maxX) {
                    this.posX = (this.maxX);
                }
                this.setAction(19);
                this.changeAction(ActionTable.actions[19][1]);
            } else if (zoneType == 2 && (pendingAction != 20 || actionTime > 3)) {
                this.posX = (this.zoneX);
                this.posY = (this.floorY);
                this.setFacing(this.zoneDir);
                this.setAction(20);
                this.changeAction(ActionTable.actions[20][0]);
            } else if (zoneType == 1 && (pendingAction != 18 || actionTime > 3)) {
                this.posX = (this.zoneX);
                this.setAction(18);
                this.startActionAt(ActionTable.actions[18][1], -1, 1);
                if (this.posY < minY) {
                    this.posY = (this.minY);
                }
            } else if (zoneType == 3 && (pendingAction != 30 || actionTime > 5)) {
                this.posY = (this.floorY + 256);
                this.setAction(30);
                if (posX < minX) {
                    posX = (minX);
                } else if (this.posX > this.maxX) {
                    this.posX = (this.maxX);
                }

                // Entering zone type 3 with velY at or above fallThreshold plays [30][4] and
                // spawns an effect 30 pixels left of the hero; slower entries play [30][0].
                if (this.velY - fallThreshold >= 0) {
                    this.changeAction(ActionTable.actions[30][4]);
                    GameState.spawnEffect(false, (this.posX >> 8) - 30, this.posY >> 8, 0, 1, 35, 6, 34, 5, 255, 2, 2, 1);
                } else {
                    this.changeAction(ActionTable.actions[30][0]);
                }
            }
            this.addFlag(0x42000000);
            return true;
        }
        // A nearby rope starts state 24 through startActionAt.
        if (ropeNear && (pendingAction != 24 || actionTime > 5)) {
            startActionAt(ActionTable.actions[24][0], -1, 1);
            setAction(24);
            addFlag(0x42000000);
            return true;
        }
        // Falling onto a wall snaps to leftEdge when that row is nearer than rightEdge: at pixel
        // 100 with rightEdge 90 and leftEdge 105, 10 > 5 picks leftEdge.
        if (wallHit && (pendingAction != 23 || actionTime > 10)) {
            if (velY > 0 &&
                    Math.abs((posY >> 8) - rightEdge) > Math.abs((posY >> 8) - leftEdge)) {
                posY = (leftEdge << 8);
            } else {
                posY = (rightEdge << 8);
            }
            setFacing(facingBias);
            posX = stageX + ((facing() == -1 ? 1 : 0) << 8);
            startActionAt(ActionTable.actions[23][0], -1, 3);
            setAction(23);
            addFlag(0x42000000);
            return true;
        }
        // Hanging plays [13][3] when pendingAction is 0 and [13][0] otherwise.
        if (canHang && (pendingAction != 13 || actionTime > 5)) {
            posX = (grabX);
            posY = (grabY);
            if (pendingAction == 0) {
                setAction(13);
                changeAction(ActionTable.actions[13][3]);
            } else {
                setAction(13);
                changeAction(ActionTable.actions[13][0]);
            }
            return true;
        }

        // Slipping stops horizontal motion; key 1 or 0x40040000 with canLeap leaps, and a key 1
        // press also moves 8 pixels and sets velX to 3840 along the facing.
        if (slipping) {
            this.velX = 0;
            if ((InputHandler.isPressed(1) || this.testFlag(0x40040000)) && canLeap) {
                this.setAction(16);
                this.startActionAt(ActionTable.actions[16][0], 8, -1);
                if (InputHandler.isPressed(1)) {
                    if (this.facing() == 1) {
                        this.posX += (2048);
                    } else {
                        this.posX -= (2048);
                    }
                    this.velX = (this.facing() == 1 ? 3840 : -3840);
                }
                return true;
            }
        }

        // A low ceiling cancels upward motion when nothing was caught.
        if (lowCeiling && velY < 0) {
            velY = 0;
        }
        return false;
    }

    // 摆动角度限制在0..128之间, 64为竖直方向
    public void updatePendulum() {
        // One pendulum step: reverse when turnVel crosses zero against the swing, stop or flip
        // turnStep on passing back through 64, then accelerate, clamp and move.
        if (atRest) {
            return;
        }
        // Trace from setAction(24) facing -1: turnVel 8, turnStep 2; the first pass flips turnStep
        // to -2, the angle then goes 70, 74, 76, 76 as turnVel reaches 0 and the swing reverses
        // with both keys ready again.
        if (!turnLeft && turnVel >= 0 || turnLeft && turnVel <= 0) {
            turnLeft = !turnLeft;
            turnVel = 0;
            flipped = true;
            rightReady = true;
            leftReady = true;
        } else if ((turnLeft && turnAngle >= 64 || !turnLeft && turnAngle <= 64) && flipped) {
            // Passing the centre with turnVel of at most 2 stops the rope and centres the hero on
            // anchorX while in state 24.
            if (Math.abs(turnVel) <= 2) {
                atRest = true;
                turnVel = 0;
                if (state == 24) {
                    posX = anchorX;
                }
                rightReady = true;
                leftReady = true;
                return;
            }
            turnStep = -turnStep;
            flipped = false;
            turnAngle = 64;
        }
        turnVel += turnStep;
        if (Math.abs(turnVel) >= maxTurnStep) {
            turnVel = turnVel > 0 ? maxTurnStep : -maxTurnStep;
        }
        turnAngle += turnVel;
        if (turnAngle < 0) {
            turnAngle = 0;
        } else if (turnAngle > 128) {
            turnAngle = 128;
        }
    }

    /**
     * Sets aimMode and full health; with counters[1] above 0 the charge starts at level 2 and
     * stats[13] at 90, otherwise both start at 0.
     */
    public void initStats() {
        aimMode = readParam(16399);
        stats[0] = baseHealth;
        if (GameState.counters[1] <= 0) {
            GameState.chargeLevel = 0;
            stats[13] = 0;
        } else {
            GameState.chargeLevel = 2;
            stats[13] = 90;
        }
    }

    /**
     * Full restart: base reset, stats, state 0, flag bits 0x1000001, snapped position, and cleared
     * contact, switch and camera zone state.
     */
    public void reset() {
        super.reset();
        initStats();
        setAction(0);
        changeAction(ActionTable.actions[0][0]);
        flags |= 0x1000001;
        snapPosition();
        contactFlag = false;
        Actor.switchNear = false;
        cameraZone = 0;
    }

    /**
     * Draws the current action frame at the camera-relative pixel position, mirrored by the flip
     * flag, then the attached effects; nothing is drawn while paused or without a sprite set.
     */
    public void draw(Graphics g) {
        if (GameState.isPaused()) {
            return;
        }
        if (spriteIndex < 0) {
            return;
        }
        SpriteSet sprite = GameState.spriteSets[spriteIndex];
        int screenX = (posX >> 8) - GameState.cameraX;
        int screenY = (posY >> 8) - GameState.cameraY;
        sprite.render(g, action, actionArg, screenX, screenY, testFlag(0x80000001));
        if (InputHandler.isPressed(2048)) {
            renderExtra(g);
        }
        drawEffects(g, screenX, screenY, testFlag(0x80000001));
    }

    /**
     * Effects are drawn relative to the hero and freed once their draw returns true.
     */
    public void drawEffects(Graphics g, int x, int y, boolean flip) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null && effects[i].draw(g, x, y, flip)) {
                clearEffect(i);
            }
        }
    }

    /**
     * Event 1 adopts other as anchor and may start pushing it in state 26; event 2 releases it;
     * event 3 adopts it and copies its x into jumpX when it has flag 4; event 4 releases it and
     * re-runs ridePlatform. Anchor changes are skipped during [5][0].
     */
    public void onEvent(int event, Actor other) {
        switch (event) {
            case 1:
                if ((anchor == null || !anchor.equals(other)) && action != ActionTable.actions[5][0]) {
                    anchor = other;
                    resetMotion();
                }
                if (other != null && faces(other)) {
                    // States other than 1 and 2, or an anchor without flag 16, only start [26][1]
                    // from state 0 on a fresh attack press within 4 pixels vertically; keys are
                    // then cleared so the press isn't used twice.
                    if (state != 1 && state != 2 || !other.hasFlag(16)) {
                        if (state == 0 && other.hasFlag(16) && (InputHandler.isPressed(16384) && Math.abs(posY - other.posY) < 1024)) {
                            setAction(26);
                            changeAction(ActionTable.actions[26][1]);
                            followBox();
                            InputHandler.clearKeys();
                        }
                        break;
                    }
                    // Walking or running into an anchor with flag 16 within 4 pixels vertically
                    // starts [26][0] unless slipping or slowed.
                    if (Math.abs(posY - other.posY) < 1024 && !slipping && !slowed) {
                        setAction(26);
                        changeAction(ActionTable.actions[26][0]);
                        followBox();
                    }
                }
                break;
            case 2:
                if (anchor != null && anchor.equals(other)) {
                    anchor.velX = 0;
                    anchor = null;
                    if (state == 26) {
                        setAction(0);
                        changeAction(ActionTable.actions[0][0]);
                    }
                }
                break;
            case 3:
                if ((anchor == null || !anchor.equals(other)) && action != ActionTable.actions[5][0]) {
                    anchor = other;
                    resetMotion();
                }
                if (anchor != null && anchor.hasFlag(4)) {
                    jumpX = anchor.posX;
                }
                break;
            case 4:
                if (anchor != null && anchor.equals(other)) {
                    anchor = null;
                    ridePlatform();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts on 0x40100000 raised by takeDamage: health at or below 0 starts death action [11][0];
     * otherwise the hit reaction depends on the state, with a knock down of velY 2048 when
     * airborne and a switch to hurt state 10.
     */
    public void handleDamage() {
        if (testFlag(0x40100000)) {
            clearEffect(effectSlot);
            if (stats[0] <= 0) {
                setAction(11);
                startActionAt(ActionTable.actions[11][0], -1, 3);
                setFlag(0x42000000);
            } else {
                // A jump or fall first switches to [5][11], which updateJump lands from; bar and
                // rope states use their own hurt actions and skip state 10.
                if (state == 5 || state == 6) {
                    changeAction(ActionTable.actions[5][11]);
                }
                if (state == 19) {
                    changeAction(ActionTable.actions[19][2]);
                } else if (state == 24) {
                    changeAction(ActionTable.actions[24][0]);
                } else {
                    if (state == 4 || state == 38) {
                        changeAction(ActionTable.actions[4][4]);
                    }
                    if (state != 10) {
                        if (!grounded) {
                            velY = 2048;
                        }
                        setAction(10);
                    }
                }
            }
            addFlag(0x40100000);
        }
    }

}
