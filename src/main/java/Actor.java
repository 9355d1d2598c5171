/*
 * Holds the state every actor shares and the engine step that moves it. Positions and speeds are
 * in 1/256 pixel, so one pixel is a shift by 8. Each frame think() decides what to do. move() then
 * applies the current sprite frame's speeds and gravity, pushes the body box out of solid 16-pixel
 * tiles, and refreshes the sensing booleans (grounded, blocked, edges, ledges, hang points) that
 * think() reads on the next frame. Flag masks pick a word by bit 30: set means stateFlags, clear
 * means mainFlags, and the top two bits are dropped. boxes2 is scratch that floorActor,
 * isNearWithin and besideX overwrite, so it must be read right after the call that filled it.
 */
import javax.microedition.lcdui.Graphics;

// Base of every actor: state, animation, flags, motion in 1/256 pixel, tile sensing, boxes and contact.
public abstract class Actor {
    /**
     * Adds one pixel per frame to velY on each gravity frame; MAX_FALL caps a fall at 7 pixels per
     * frame (1792 / 256).
     */
    public static final int GRAVITY = 256;
    public static final int MAX_FALL = 1792;
    /**
     * floorTop returns this when no actor floor is under the feet; it lies far below any real
     * pixel row, so it never matches a feet row.
     */
    public static final int NO_FLOOR = -100000;
    public static int cameraX;
    public static int cameraY;
    public static int cameraMinX;
    public static int cameraMaxX;
    public static Actor cameraTarget;
    public static boolean killed;
    public static boolean slipping;
    public static boolean slowed;
    public static boolean switchNear;

    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int state;
    public int pendingAction;
    public int actionTime;
    public int action = -1;
    public int actionArg;
    public int cameraOffset;
    /**
     * animPos[0] is the frame index that updateFrame advances; move copies it into actionArg when
     * it changes.
     */
    public short[] animPos = new short[2];
    public int flags;
    public int stateFlags;                                             // the word of the masks 0x4.......
    public int mainFlags;                                              // the word of the masks 0x8.......
    public int[] params = new int[20];
    public short[] stats = new short[16];
    public short[] bounds = new short[10];
    /**
     * Body box in world pixels, refilled each frame by move and read by collide and sense.
     */
    public short[] boxes = new short[4];
    public short[] boxes2 = new short[4];
    public byte[] spriteData = new byte[0];
    public int kind;
    public int slot = -1;
    public int spriteIndex;
    /**
     * Frames left in which takeDamage refuses hits; GameState.update counts the hero's down once a
     * frame.
     */
    public int immune;
    /**
     * The action whose hit is spent; -1 lets any attack animation hit.
     */
    public int hitAction = -1;
    public boolean enabled = true;
    public boolean actionRefused;
    public Actor anchor;
    public int anchorX;
    public int anchorY;
    public int lockX;
    public int pushX;
    public int cameraZone;
    public int moveDir;
    public boolean grounded;
    public boolean lowCeiling;
    public boolean leftBlocked;
    public boolean rightBlocked;
    public boolean blocked;
    public boolean edgeNear;
    public int edgeX;
    public boolean canHang;
    public int grabX;
    public int grabY;
    public boolean ledgeBelow;
    public int ledgeX;
    public int ledgeY;
    public int ledgeDir;
    public int jumpX;
    public int jumpY;
    public int fallThreshold = MAX_FALL + 256;                         // no splash: ActionTable has none ([30][4] is -1)
    public boolean visible;
    public boolean flagged;
    public boolean unlocked;
    public boolean cancelled;
    public boolean onLadder;
    public boolean ladderBelow;
    public boolean wallClimbable;
    public boolean canShoot;
    public boolean canLeap;
    public boolean pushed;
    public boolean leaveHover;
    public int switchX;

    public abstract void think();

    public void render(Graphics g) {
    }

    /**
     * Rebuilds the actor from its level record: [1] is the starting animation, [2] and [3] the two
     * flag words, [8] and [9] the position in pixels, and [10] and [11] the speeds. action is set
     * to -1 first, so changeAction always restarts the animation, even one equal to the last.
     * bounds takes the body box of frame 0 of animation 0 (frame entries 8 to 11), the standing
     * box that sense uses for the ceiling test and for the hang and ledge places.
     */
    public void reset() {
        int[] rec = GameState.records[slot];
        flags = rec[2];
        mainFlags = rec[3];
        stateFlags = 0;
        posX = rec[8] << 8;
        posY = rec[9] << 8;
        velX = rec[10];
        velY = rec[11];
        state = 0;
        action = -1;
        changeAction(rec[1]);
        System.arraycopy(GameState.spriteSets[spriteIndex].frame(0, 0), 8, bounds, 0, 4);
        bounds[8] = bounds[2];
        anchor = null;
        enabled = true;
    }

    public void onEnter() {
        setFlag(0x40080000);
    }

    public void enableGravity() {
        setFlag(0x40002000);
    }

    public void idle() {
        addFlag(0x40080000);
    }

    public void resetState() {
        anchorX = posX;
        anchorY = posY;
    }

    // the hero's hurt state (10): refused while it is immune, dying or passing a door; it plays the hurt animation
    // (a crouched hero keeps handleDamage's) and the hit is followed by 10 frames without another
    public boolean setAction(int id) {
        boolean hurt = id == 10 && this == GameState.player;
        actionRefused = hurt && (immune > 0 || state == 11 || state == 45);
        if (actionRefused) {
            return false;
        }
        // pendingAction keeps the state being left, and actionTime restarts so stateLasted and
        // inCooldown count from this change.
        pendingAction = state;
        state = id;
        actionTime = 0;
        if (hurt) {
            immune = 10;
            if (pendingAction != 4 && pendingAction != 38) {
                changeAction(ActionTable.actions[10][0]);
            }
        }
        return true;
    }

    /**
     * A negative id is refused and leaves the animation alone; the current id is accepted without
     * a restart. A new id starts at frame 0 and lets the attack hit again. It also clears the
     * stateFlags bit 0x04000000 that move sets when updateFrame reports true, and applies the
     * first frame's horizontal speed.
     */
    public boolean changeAction(int anim) {
        if (anim < 0) {
            return false;
        }
        if (anim != action) {
            action = anim;
            animPos[0] = 0;
            animPos[1] = 0;
            actionArg = 0;
            hitAction = -1;
            addFlag(0x44000000);
            startFrame();
        }
        return true;
    }

    // a frame's dx sets the horizontal speed when the frame starts; one without stops a body that stands or floats
    private void startFrame() {
        short[] f = GameState.spriteSets[spriteIndex].frame(action, actionArg);
        // With gravity on, a body in the air whose frame has no dx and a nonzero f[3] keeps its
        // velX, so the speed carries across such frames. Example: dx 2 while facing left gives
        // velX = -512, two pixels a frame to the left.
        if (hasFlag(0x1000000) && (f[1] != 0 || grounded || !testFlag(0x40002000) || f[3] == 0)) {
            velX = f[1] * facing() << 8;
        }
    }

    // MonsterBrain sets the hero's animation right after its state: a refused state keeps its animation,
    // and the refusal ends there, so a later step (the spring sets its animation first) is not refused
    public boolean setActionStep(int anim) {
        boolean refused = actionRefused;
        actionRefused = false;
        return !refused && changeAction(anim);
    }

    public void startActionAt(int anim, int alignX, int alignY) {
        // Resetting action forces changeAction to restart even the running animation.
        action = -1;
        changeAction(anim);
    }

    /**
     * Every bit of the mask must be set. Example: testFlag(0x80000001) reads bit 0 of mainFlags,
     * and testFlag(0x40002000) reads bit 13 of stateFlags.
     */
    public boolean testFlag(int mask) {
        int bits = mask & 0x3FFFFFFF;
        return (((mask & 0x40000000) != 0 ? stateFlags : mainFlags) & bits) == bits;
    }

    public void setFlag(int mask) {
        if ((mask & 0x40000000) != 0) {
            stateFlags |= mask & 0x3FFFFFFF;
        } else {
            mainFlags |= mask & 0x3FFFFFFF;
        }
    }

    /**
     * Clears the mask's bits in the same word that setFlag would set them in.
     */
    public void addFlag(int mask) {
        if ((mask & 0x40000000) != 0) {
            stateFlags &= ~(mask & 0x3FFFFFFF);
        } else {
            mainFlags &= ~(mask & 0x3FFFFFFF);
        }
    }

    /**
     * Checks the record's plain flags word, with no word selection; every bit of the mask must be
     * set.
     */
    public boolean hasFlag(int mask) {
        return (flags & mask) == mask;
    }

    public boolean hasTypeFlag(int mask) {
        return (GameState.typeFlags[kind] & mask) != 0;
    }

    public boolean hasBehavior(int id) {
        return GameState.behaviors[kind] == id;
    }

    /**
     * Keys below 16399 index bounds. Larger keys read the record from entry 12 on, so 16399 gives
     * records[slot][12] and 16401 gives [14]. A key past the record's end gives 0.
     */
    public short readParam(int key) {
        if (key < 16399) {
            return bounds[key];
        }
        int[] rec = GameState.records[slot];
        return (short) (key - 16399 + 12 < rec.length ? rec[key - 16399 + 12] : 0);
    }

    public void setValue(int key, int value) {
        GameState.records[slot][key] = value;
    }

    public int facing() {
        // Bit 0 of mainFlags marks facing left.
        return testFlag(0x80000001) ? -1 : 1;
    }

    public void setFacing(int dir) {
        if (dir == -1) {
            setFlag(0x80000001);
        } else {
            addFlag(0x80000001);
        }
    }

    public void turnAround() {
        setFacing(-facing());
    }

    public void turnTo(Actor other) {
        setFacing(other.posX < posX ? -1 : 1);
    }

    public boolean faces(Actor other) {
        return other != null && (other.posX < posX ? -1 : 1) == facing();
    }

    // in close combat the attacker turns to the target
    public void attack(Actor other) {
        if (isNearWithin(other, 16)) {
            turnTo(other);
        }
    }

    public void markAttacker(Actor attacker) {
        setFlag(0x40000400);
    }

    /**
     * Clears the bit that markAttacker sets and turns to face the hero.
     */
    public void clearAlert() {
        addFlag(0x40000400);
        turnTo(GameState.player);
    }

    // stopMoving drops the push of updateLock; resetMotion stops a fall or a jump (a falling body's animation moves it)
    public void stopMoving() {
        pushX = 0;
    }

    public void resetMotion() {
        velY = 0;
    }

    public void placeAt(int x, int y) {
        posX = x << 8;
        posY = y << 8;
    }

    /**
     * Moves down pixel by pixel until the tile under the next row is solid, testing only the
     * column of the position, for at most 160 pixels; the sub-pixel part of y is dropped. Example:
     * starting at y 37 above solid tile row 3 (pixels 48 to 63), it stops at y 47.
     */
    public void snapPosition() {
        int x = posX >> 8;
        int y = posY >> 8;
        for (int i = 0; i < 160 && TileMap.tileAt(x >> 4, (y + 1) >> 4) == 0; i++) {
            y++;
        }
        posY = y << 8;
    }

    // ride the moving platform whose top the feet stand on, whichever actor the anchor is
    public void ridePlatform() {
        Actor floor = floorActor();
        // floorActor leaves the platform's box in boxes2, so boxes2[1] is its top. Only a body
        // whose position row is exactly one pixel above that top rides, which is the row collide
        // snaps a landing to.
        if (floor != null && floor.hasFlag(4) && (posY >> 8) == boxes2[1] - 1) {
            posX += floor.velX;
        }
    }

    public void updateCharge() {
        // Caps stats[13] at 90; no lower bound is applied.
        if (stats[13] > 90) {
            stats[13] = 90;
        }
    }

    public int getSpeed() {
        return 1;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public boolean isGone() {
        return !enabled;
    }

    public boolean stateLasted(int ticks) {
        return actionTime >= ticks;
    }

    public boolean inCooldown(int ticks) {
        return actionTime < ticks;
    }

    // boxes: n is 1 for the body, 2 for the attack; loadBoxes is relative to the position, readBoxes in the world
    public void loadBoxes(int n, short[] box) {
        short[] f = GameState.spriteSets[spriteIndex].frame(action, actionArg);
        // A frame holds the attack box at entries 4 to 7 and the body box at entries 8 to 11, each
        // as x1, y1, x2, y2.
        int at = n == 2 ? 4 : 8;
        for (int i = 0; i < 4; i++) {
            box[i] = f[at] == f[at + 2] ? -16384 : f[at + i];                // no attack box: an empty box far away
        }
        // Facing left mirrors the x range about the position: a body from -6 to 5 becomes -5 to 6.
        alignBoxes(box, facing(), 0);
    }

    public void readBoxes(int n, short[] box) {
        loadBoxes(n, box);
        box[0] += posX >> 8;
        box[2] += posX >> 8;
        box[1] += posY >> 8;
        box[3] += posY >> 8;
    }

    public static void alignBoxes(short[] box, int dir, int dx) {
        if (dir == -1) {
            short x1 = box[0];
            box[0] = (short) -box[2];
            box[2] = (short) -x1;
        }
        box[0] += dx;
        box[2] += dx;
    }

    public boolean overlaps(int x, int y, short[] box, int margin) {
        // Widens the other's box by margin pixels on each side, then tests it against this actor's
        // body in world pixels.
        short[] other = new short[]{(short) ((x >> 8) + box[0] - margin), (short) ((y >> 8) + box[1] - margin),
                (short) ((x >> 8) + box[2] + margin), (short) ((y >> 8) + box[3] + margin)};
        short[] own = new short[4];
        readBoxes(1, own);
        return MathUtil.overlaps(own, other);
    }

    public boolean isNearWithin(Actor other, int margin) {
        // Fills this actor's boxes2 with the other's body box, relative to the other's position.
        other.loadBoxes(1, boxes2);
        return overlaps(other.posX, other.posY, boxes2, margin);
    }

    public boolean canReach(Actor other) {
        return isNearWithin(other, 0);
    }

    // near: the other's body is inside this actor's level box
    public boolean isNear(Actor other) {
        short[] own = new short[4];
        short[] body = new short[4];
        // The level box is the record's entries 4 to 7, used as world pixels just as they are
        // stored.
        GameState.getBox(slot, own);
        other.readBoxes(1, body);
        return MathUtil.overlaps(own, body);
    }

    public boolean isInHitRange(Actor other) {
        if (other == null) {
            return false;
        }
        short[] hit = new short[4];
        short[] body = new short[4];
        readBoxes(2, hit);
        other.readBoxes(1, body);
        // A box whose x1 equals x2, as loadBoxes makes for a frame without an attack box, never
        // hits.
        return hit[0] != hit[2] && MathUtil.overlaps(hit, body);
    }

    // an attack animation hits once: spendHit marks it as spent
    public boolean hitReady() {
        return hitAction != action;
    }

    public void spendHit() {
        hitAction = action;
    }

    /**
     * Refused while immune, or when health is already 0 or below. Otherwise health drops with no
     * lower bound and stateFlags bit 0x00100000 is set. It returns true only when the hit was
     * taken, so updateSwing spends a hit only on one that landed.
     */
    public boolean takeDamage(int damage) {
        if (immune <= 0 && stats[0] > 0) {
            stats[0] -= damage;
            setFlag(0x40100000);
            return true;
        }
        return false;
    }

    public void dealDamage(Actor other) {
        other.takeDamage(10);
    }

    public void updateSwing(Actor other) {
        // params[0] is the damage. The hit is spent only when the target takes it, so a target
        // that is immune now can still be hit later in the same animation.
        if (hitReady() && isInHitRange(other) && other.takeDamage(params[0])) {
            spendHit();
        }
    }

    /**
     * Shifts this body forward by this frame's horizontal move plus dir pixels. It returns the
     * first listed actor that has type flag 1 and mainFlags bit 3, lies on the dir side, and has a
     * body overlapping the shifted box; kindFilter -1 accepts any kind. The list runs newest spawn
     * first, so among several overlaps the latest spawned wins.
     */
    public Actor findTarget(int dir, int kindFilter) {
        short[] body = new short[4];
        readBoxes(1, body);
        body[0] += (velX >> 8) + dir;
        body[2] += (velX >> 8) + dir;
        for (int i = GameState.firstActor; i != -1; i = GameState.nextActor[i]) {
            Actor a = GameState.actors[i];
            if (a != this && (kindFilter == -1 || a.kind == kindFilter) && (GameState.typeFlags[a.kind] & 1) != 0
                    && a.testFlag(0x80000008) && (a.posX - posX) * dir > 0) {
                a.readBoxes(1, boxes2);
                if (MathUtil.overlaps(body, boxes2)) {
                    return a;
                }
            }
        }
        return null;
    }

    public Actor findNear(int kindFilter, int box, int range, int dx, int dy) {
        return findTarget(facing(), kindFilter);
    }

    // the x at which this actor stands beside the other, touching it
    public int besideX(Actor other) {
        // When the other is to the right, this body's right edge ends one pixel left of the
        // other's left edge; otherwise its left edge starts one pixel right of the other's right
        // edge. Example: other at x 100 with box left -8 and own right 6 gives 100 - 8 - 6 - 1 =
        // 85, so this right edge is 91 and the other starts at 92.
        short[] own = new short[4];
        loadBoxes(1, own);
        other.loadBoxes(1, boxes2);
        if (other.posX > posX) {
            return other.posX + ((boxes2[0] - own[2] - 1) << 8);
        }
        return other.posX + ((boxes2[2] - own[0] + 1) << 8);
    }

    /**
     * slots holds the actor index of a live record, -1 for one not yet spawned and -2 for one
     * removed. For any negative entry, a new actor is spawned only when create is set. A negative
     * record index gives null.
     */
    public Actor spawnActor(int slot, boolean create) {
        if (slot < 0) {
            return null;
        }
        if (GameState.slots[slot] >= 0) {
            return GameState.actors[GameState.slots[slot]];
        }
        return create ? GameState.spawn(slot) : null;
    }

    public Actor getActor(int slot) {
        return spawnActor(slot, true);
    }

    public Actor spawnShot(int kind, int step, boolean left, int x, int y) {
        // The shot's record holds its kind and starting animation step, no plain flags, mainFlags
        // 8, and a 16-pixel level box centred on x, y. The position and zero speeds follow. Each
        // shot appends a new record.
        int[] rec = new int[]{kind, step, 0, 8, x - 8, y - 8, x + 8, y + 8, x, y, 0, 0};
        Actor shot = GameState.spawn(GameState.addRecord(rec));
        shot.setFacing(left ? -1 : 1);
        return shot;
    }

    public static void spawnEffect(int kind, int anim, int x, int y, boolean left) {
        GameState.spawnEffect(left, x >> 8, y >> 8, anim, 1, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public boolean hasClearLine() {
        // The line runs from 30 pixels above this actor's position to 16 pixels above the hero's.
        return lineClear(posX >> 8, (posY >> 8) - 30, GameState.player.posX >> 8, (GameState.player.posY >> 8) - 16);
    }

    public static boolean lineClear(int x1, int y1, int x2, int y2) {
        // Samples steps + 1 points from start to end, about 8 pixels apart along the longer axis,
        // and fails on the first solid tile. Example: from (0,0) to (40,10) steps is 6, so the
        // points fall about every 6.7 pixels in x.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 8 + 1;
        for (int i = 0; i <= steps; i++) {
            if (TileMap.tileAt((x1 + (x2 - x1) * i / steps) >> 4, (y1 + (y2 - y1) * i / steps) >> 4) != 0) {
                return false;
            }
        }
        return true;
    }

    // the camera lock keeps the hero inside the locked view
    public static void lockTo() {
        Actor p = GameState.player;
        int min = cameraMinX;
        int max = cameraMaxX;
        // A lock span narrower than the 240-pixel screen is replaced by 240 pixels centred on
        // Actor.cameraX. The hero's body box is then pushed back inside the span, with the left
        // edge checked first.
        if (max - min < 240) {
            min = cameraX - 120;
            max = cameraX + 120;
        }
        p.loadBoxes(1, p.boxes2);
        if ((p.posX >> 8) + p.boxes2[0] < min) {
            p.posX = (min - p.boxes2[0]) << 8;
        } else if ((p.posX >> 8) + p.boxes2[2] > max) {
            p.posX = (max - p.boxes2[2]) << 8;
        }
    }

    // the engine's step after think(): animation, motion from the frame, gravity, tiles and sensing
    public void move() {
        SpriteSet sprite = GameState.spriteSets[spriteIndex];
        short[] f = sprite.frame(action, actionArg);
        // Only actors with plain flag 0x1000000 get physics; the rest only animate. Each axis is
        // moved and resolved on its own, x first, before sensing.
        if (hasFlag(0x1000000)) {
            // A frame's dy sets the vertical speed outright. Otherwise gravity runs only with
            // stateFlags bit 13 and a nonzero f[3]; failing both, the body stops vertically.
            // Example: from rest, velY goes 256, 512 and so on, and holds at 1792 from the seventh
            // frame.
            if (f[2] != 0) {
                velY = f[2] << 8;
            } else if (testFlag(0x40002000) && f[3] != 0) {
                velY = Math.min(velY + GRAVITY, MAX_FALL);
            } else {
                velY = 0;
            }
            posX += velX + pushX;
            collide(true);
            posY += velY;
            collide(false);
            sense();
        }
        // pushX is used for this frame only, so a push has to be set again every frame.
        pushX = 0;
        if (sprite.updateFrame(action, animPos, null)) {
            setFlag(0x44000000);
        }
        // A new frame index applies that frame's horizontal speed.
        if (actionArg != animPos[0]) {
            actionArg = animPos[0];
            startFrame();
        }
        readBoxes(1, boxes);
        // Visible when the body box touches the 240 by 320 view at the GameState camera.
        visible = boxes[2] >= GameState.cameraX && boxes[0] < GameState.cameraX + 240
                && boxes[3] >= GameState.cameraY && boxes[1] < GameState.cameraY + 320;
        if (this == GameState.player) {
            killed = (posY >> 8) > TileMap.height * 16 + 32;                // fell out of the level: back to its record's place
            if (killed) {
                posX = GameState.records[slot][8] << 8;
                posY = GameState.records[slot][9] << 8;
                velX = 0;
                velY = 0;
            }
        }
    }

    /**
     * True when any 16-pixel tile the box touches, edges included, is nonzero.
     */
    private boolean solidIn(short[] box) {
        for (int r = box[1] >> 4; r <= box[3] >> 4; r++) {
            for (int c = box[0] >> 4; c <= box[2] >> 4; c++) {
                if (TileMap.tileAt(c, r) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no solid tile in the body box, a body that is falling or at rest lands with its
     * position one pixel above the top of any actor floor within reach. Inside a solid tile, the
     * direction of the move picks the side. Moving right puts the box's right edge on the last
     * pixel before the tile column that holds it. Example: right edge 37 and position pixel 30
     * give 32 - 1 - 7 = 24, so the edge lands on 31.
     */
    private void collide(boolean horizontal) {
        readBoxes(1, boxes);
        if (!solidIn(boxes)) {
            int top = floorTop();
            if (!horizontal && velY >= 0 && top != NO_FLOOR) {
                posY = (top - 1) << 8;
                velY = 0;
            }
            return;
        }
        if (horizontal) {
            if (velX + pushX > 0) {
                posX = ((boxes[2] >> 4 << 4) - 1 - (boxes[2] - (posX >> 8))) << 8;
            } else if (velX + pushX < 0) {
                posX = ((boxes[0] >> 4 << 4) + 16 + ((posX >> 8) - boxes[0])) << 8;
            }
            // The speed on that axis is zeroed even when it was already zero.
            velX = 0;
        } else {
            if (velY > 0) {
                posY = ((boxes[3] >> 4 << 4) - 1 - (boxes[3] - (posY >> 8))) << 8;
            } else if (velY < 0) {
                posY = ((boxes[1] >> 4 << 4) + 16 + ((posY >> 8) - boxes[1])) << 8;
            }
            velY = 0;
        }
    }

    private void sense() {
        readBoxes(1, boxes);
        int dir = facing();
        // feet is the pixel row just under the position. grounded needs a solid tile on that row
        // across the body's width, or an actor floor whose top is that row, which is where collide
        // leaves a landing.
        int feet = (posY >> 8) + 1;
        short[] probe = new short[]{boxes[0], (short) feet, boxes[2], (short) feet};
        grounded = solidIn(probe) || floorTop() == feet;
        // The side probes are one-pixel columns just outside the box, from its top down to one
        // pixel above its bottom.
        probe = new short[]{(short) (boxes[0] - 1), boxes[1], (short) (boxes[0] - 1), (short) (boxes[3] - 1)};
        leftBlocked = solidIn(probe);
        probe[0] = probe[2] = (short) (boxes[2] + 1);
        rightBlocked = solidIn(probe);
        blocked = dir == 1 ? rightBlocked : leftBlocked;
        // lowCeiling tests the standing box from bounds against solid tiles at the current
        // position, down to the position row.
        probe = new short[]{(short) ((posX >> 8) + bounds[0]), (short) ((posY >> 8) + bounds[1]), (short) ((posX >> 8) + bounds[2]), (short) (posY >> 8)};
        lowCeiling = solidIn(probe);
        // The front is the pixel just past the box on the facing side. An edge is near when the
        // tile under it on the feet row is empty and no anchor is set.
        int front = dir == 1 ? boxes[2] + 1 : boxes[0] - 1;
        edgeNear = grounded && anchor == null && TileMap.tileAt(front >> 4, feet >> 4) == 0;
        edgeX = (dir == 1 ? front : front + 1) << 8;
        // a ledge below the front edge: down climbs down to hang from it, facing back
        ledgeBelow = edgeNear && TileMap.tileAt(front >> 4, (feet >> 4) + 1) == 0;
        ledgeDir = -dir;
        // The hang faces back. Facing left, its left edge is on the empty column's first pixel;
        // facing right, its right edge is on that column's last pixel. ledgeY puts the top of the
        // standing box on the feet row.
        ledgeX = (dir == 1 ? (front >> 4 << 4) + bounds[2] : (front >> 4 << 4) + 15 - bounds[2]) << 8;
        ledgeY = (feet - bounds[1]) << 8;
        canHang = false;
        // In the air, a hang point is a solid tile 2 pixels ahead, on the row of the box top plus
        // 8. The tiles above it and above the body's own column must be empty, and the box top
        // must be within 8 pixels of the tile's top. Example: top 70 gives row 4 (pixels 64 to
        // 79), and 64 is 6 from 70, so it qualifies.
        if (!grounded) {
            int col = (dir == 1 ? boxes[2] + 2 : boxes[0] - 2) >> 4;
            int top = boxes[1];
            int row = (top + 8) >> 4;
            if (TileMap.tileAt(col, row) != 0 && TileMap.tileAt(col, row - 1) == 0
                    && TileMap.tileAt(((posX >> 8) >> 4), row - 1) == 0 && Math.abs(row * 16 - top) <= 8) {
                canHang = true;
                // grabX puts the standing body's near edge on the pixel beside the tile, and grabY
                // puts its top on the tile's top.
                grabX = (dir == 1 ? col * 16 - 1 - bounds[2] : col * 16 + 16 + bounds[2]) << 8;
                grabY = (row * 16 - bounds[1]) << 8;
            }
        }
    }

    // boxes and platforms (plain flags 0x10 and 0x4) are floors too: the top of one under the feet, within reach
    private int floorTop() {
        return floorActor() == null ? NO_FLOOR : boxes2[1];
    }

    /**
     * Returns the first listed actor with plain flag 0x10 or 0x4 whose body spans the position's x
     * and whose top lies from one pixel below the position row to 8 pixels above it. Its body box
     * is left in boxes2.
     */
    private Actor floorActor() {
        int x = posX >> 8;
        int feet = posY >> 8;
        for (int i = GameState.firstActor; i != -1; i = GameState.nextActor[i]) {
            Actor a = GameState.actors[i];
            if (a != this && (a.flags & 0x14) != 0) {
                a.readBoxes(1, boxes2);
                if (x >= boxes2[0] && x <= boxes2[2] && feet >= boxes2[1] - 1 && feet <= boxes2[1] + 8) {
                    return a;
                }
            }
        }
        return null;
    }
}
