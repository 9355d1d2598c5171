/*
 * Loads a text level and runs it. Actors sit in a 128-entry array chained from firstActor through
 * nextActor, newest first, and slots maps each record to its actor index (-1 not spawned, -2
 * removed). Each frame, update lets every actor but the hero think, counts down the hero's
 * immunity, lets the hero think, then moves every actor and drops the disabled ones. The camera
 * then follows the hero, records near the view are spawned and the HUD text is rebuilt. paint
 * draws tiles, actors, hero, effects, overlays and HUD in that order, and state 8 is the end
 * screen, where a key press reloads the level.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

// The level: its loader, the active actors, the per-frame update, the camera, the screens and the HUD.
public class GameState {
    public static PlayerHero player;
    public static Actor[] actors = new Actor[128];
    public static int firstActor = -1;
    public static int[] nextActor = new int[128];
    public static int[] slots = new int[0];
    public static int[][] records = new int[0][];
    public static int[] behaviors = new int[64];
    public static int[] typeFlags = new int[64];
    public static int[] spriteOf = new int[64];
    public static short[] resourceIds = new short[64];
    public static SpriteSet[] spriteSets = new SpriteSet[0];
    /**
     * Up to 16 effects at once; spawnEffect makes no new one when every slot is in use.
     */
    public static Effect[] effects = new Effect[16];
    public static int cameraX;
    public static int cameraY;
    public static int state;
    public static int passageTime;
    public static int mode = 1;
    public static int cutsceneId = -1;
    public static int[] counters = new int[4];
    public static int[] statCounters = new int[8];
    public static int chargeLevel;
    public static int bonus;
    public static int maxBonus = 100;
    public static boolean scoreFlag;
    public static int dashTimer;
    public static int fadeMode;
    public static int fadeTimer;
    public static boolean fadeActive;
    public static boolean paused;
    public static boolean failed;
    public static boolean transition;
    public static boolean refreshMap;
    public static int hoverTimer;
    public static boolean musicEnabled = true;
    public static int lastMusicTrack = 4;
    public static String hud = "";

    /**
     * Reads the resource a byte at a time, taking each byte as one char with no charset decoding.
     * Any failure prints the exception and yields an empty string.
     */
    public static String readText(String name) {
        try {
            InputStream in = GameState.class.getResourceAsStream(name);
            StringBuffer text = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                text.append((char) c);
            }
            in.close();
            return text.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Splits the text from index from on spaces and tabs; the space read past the end closes the
     * last number. A buffer of half the length plus one holds every number, since each takes a
     * digit and a separator. Example: parseInts("kind 3 1 5 2", 5) gives 3, 1, 5, 2. A token that
     * is not a number makes Integer.parseInt throw.
     */
    public static int[] parseInts(String line, int from) {
        int[] values = new int[line.length() / 2 + 1];
        int count = 0;
        int start = -1;
        for (int i = from; i <= line.length(); i++) {
            char c = i < line.length() ? line.charAt(i) : ' ';
            if (c == ' ' || c == '\t') {
                if (start >= 0) {
                    values[count++] = Integer.parseInt(line.substring(start, i));
                }
                start = -1;
            } else if (start < 0) {
                start = i;
            }
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    // the level file: sprite sets, the kinds (behaviour, type flags, sprite set), the tiles, then one record per actor
    public static void startLevel() {
        String text = readText("/level.txt");
        int[][] recs = new int[128][];
        int count = 0;
        String[] rows = new String[64];
        int rowCount = 0;
        SpriteSet[] sets = new SpriteSet[32];
        int setCount = 0;
        for (int at = 0; at < text.length(); ) {
            int end = text.indexOf('\n', at);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(at, end).trim();
            at = end + 1;
            // Trimmed lines are dispatched by prefix, and other lines are skipped. A kind line
            // gives kind, behaviour, type flags and sprite set; a res line gives an index and a
            // resource id; a | line gives a tile row; an a line gives an actor record.
            if (line.startsWith("sprite ")) {
                sets[setCount++] = new SpriteSet(line.substring(7).trim());
            } else if (line.startsWith("kind ")) {
                int[] v = parseInts(line, 5);
                behaviors[v[0]] = v[1];
                typeFlags[v[0]] = v[2];
                spriteOf[v[0]] = v[3];
            } else if (line.startsWith("res ")) {
                int[] v = parseInts(line, 4);
                resourceIds[v[0]] = (short) v[1];
            } else if (line.startsWith("|")) {
                rows[rowCount++] = line.substring(1);
            } else if (line.startsWith("a ")) {
                recs[count++] = parseInts(line, 2);
            }
        }
        spriteSets = new SpriteSet[setCount];
        System.arraycopy(sets, 0, spriteSets, 0, setCount);
        TileMap.load(rows, rowCount);
        records = new int[count][];
        System.arraycopy(recs, 0, records, 0, count);
        slots = new int[count];
        // Drops the previous level's actors and effects, and sets the HUD's lives to 3 and
        // counters[1] to 1.
        actors = new Actor[128];
        firstActor = -1;
        DebugLog.activeActors = 0;
        effects = new Effect[16];
        counters[0] = 3;
        counters[1] = 1;
        statCounters = new int[8];
        bonus = 0;
        scoreFlag = false;
        failed = false;
        fadeActive = false;
        setMode(1);
        Actor.killed = false;
        PlayerHero.lockCamera = false;
        PlayerHero.frozen = false;
        for (int i = 0; i < count; i++) {
            slots[i] = -1;
        }
        // Records of behaviour-0 kinds are spawned at once, since spawn makes them the hero. The
        // rest wait for spawnNear, which needs the camera the hero sets first.
        for (int i = 0; i < count; i++) {
            if (behaviors[records[i][0]] == 0) {
                spawn(i);
            }
        }
        state = 4;
        player.updateCamera();
        spawnNear();
        refreshHud();
    }

    // the level's actors come to life as the view nears them; the dead (-2) and those a spawner sends (flag 0x40) wait
    private static void spawnNear() {
        for (int i = 0; i < records.length; i++) {
            // records[i][8] is the x in pixels, and a record spawns within 220 pixels of the view
            // centre, cameraX + 120. Example: cameraX 100 puts the centre at 220, so a record at x
            // 400 (180 away) spawns.
            if (slots[i] == -1 && (records[i][2] & 0x40) == 0 && Math.abs(records[i][8] - cameraX - 120) < 220) {
                spawn(i);
            }
        }
    }

    /**
     * Grows records and slots by one entry each, copying both arrays, and returns the new record's
     * index with its slot marked not spawned.
     */
    public static int addRecord(int[] rec) {
        int[][] more = new int[records.length + 1][];
        System.arraycopy(records, 0, more, 0, records.length);
        more[records.length] = rec;
        records = more;
        int[] moreSlots = new int[slots.length + 1];
        System.arraycopy(slots, 0, moreSlots, 0, slots.length);
        moreSlots[slots.length] = -1;
        slots = moreSlots;
        return records.length - 1;
    }

    /**
     * Takes the lowest free array index and puts the actor at the head of the list. A pass over
     * the list that is already running therefore does not reach an actor spawned during it.
     */
    public static Actor spawn(int slot) {
        int kind = records[slot][0];
        Actor a = behaviors[kind] == 0 ? new PlayerHero() : new MonsterBrain();
        int i = 0;
        while (actors[i] != null) {
            i++;
        }
        actors[i] = a;
        slots[slot] = i;
        nextActor[i] = firstActor;
        firstActor = i;
        // slot, kind and spriteIndex must be set before reset, which reads the record and the
        // sprite set through them.
        a.slot = slot;
        a.kind = kind;
        a.spriteIndex = spriteOf[kind];
        if (a instanceof PlayerHero) {
            player = (PlayerHero) a;
        }
        a.reset();
        a.onEnter();
        DebugLog.incrementActors();
        return a;
    }

    /**
     * Unlinks the actor and marks its record -2, so spawnNear skips it; its array index becomes
     * free for spawn.
     */
    private static void remove(int index) {
        int prev = -1;
        for (int i = firstActor; i != -1; prev = i, i = nextActor[i]) {
            if (i == index) {
                if (prev == -1) {
                    firstActor = nextActor[i];
                } else {
                    nextActor[prev] = nextActor[i];
                }
                slots[actors[i].slot] = -2;
                actors[i] = null;
                DebugLog.activeActors--;
                return;
            }
        }
    }

    public static void getBox(int slot, short[] box) {
        for (int i = 0; i < 4; i++) {
            box[i] = (short) records[slot][4 + i];
        }
    }

    /**
     * Centres a 240 by 320 view on the point, clamped to the map. Example: a map 30 tiles (480
     * pixels) wide with x 400 gives min(280, 240) = 240.
     */
    public static void setCamera(int x, int y) {
        cameraX = Math.max(0, Math.min(x - 120, TileMap.width * 16 - 240));
        cameraY = Math.max(0, Math.min(y - 160, TileMap.height * 16 - 320));
    }

    // one frame: every active actor thinks (the hero last, after the objects that set its zones), then moves
    public static void update() {
        if (state == 8) {
            // The end screen waits for key -1, then reloads the level.
            if (InputHandler.isPressed(-1)) {
                startLevel();
            }
            InputHandler.think();
            return;
        }
        if (mode == 2 && passageTime < 11) {
            passageTime++;
        }
        for (int i = firstActor; i != -1; i = nextActor[i]) {
            if (actors[i] != player) {
                actors[i].think();
            }
        }
        if (player.immune > 0) {                                       // after the others' hits, before the hero's own
            player.immune--;
        }
        player.think();
        // next is read before move, so removing the actor does not break the walk; the hero is
        // never removed.
        for (int i = firstActor; i != -1; ) {
            Actor a = actors[i];
            int next = nextActor[i];
            a.move();
            if (a.isGone() && a != player) {
                remove(i);
            }
            i = next;
        }
        player.updateCamera();
        spawnNear();
        // A fade ends when its timer reaches 0, and at that point state 18 returns to 4.
        if (fadeActive && --fadeTimer <= 0) {
            fadeActive = false;
            if (state == 18) {
                state = 4;
            }
        }
        refreshHud();
        InputHandler.think();
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean on) {
        paused = on;
    }

    // mode 2 is a door's passage: passageTime counts it out, and at 11 the hero comes out at the other door
    public static void setMode(int m) {
        mode = m;
        passageTime = 0;
        transition = m == 2;
    }

    public static void setTransition(boolean on) {
        transition = on;
    }

    public static void setFailed(boolean lost) {
        failed = lost;
    }

    public static void changeScreen(int screen) {
        state = screen;
    }

    public static void refreshHud() {
        hud = "HP " + player.stats[0] + "  Lives " + counters[0] + "  Lv " + chargeLevel + "  Sp " + counters[1] + "  Bonus " + bonus;
    }

    public static void startHover() {
        hoverTimer = 30;
    }

    /**
     * Counts down on every call, so the 30th call after startHover reports it expired.
     */
    public static boolean hoverExpired() {
        return --hoverTimer <= 0;
    }

    public static void playEffect(int layer, int anim) {
        spawnEffect(false, player.posX >> 8, player.posY >> 8, anim, 1, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public static void spawnEffect(boolean left, int x, int y, int anim, int loops, int a, int b, int c, int d, int e, int f, int g, int h) {
        // Fills the first empty of the 16 slots, with resourceIds[52] as the resource.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == null) {
                effects[i] = new Effect(resourceIds[52], (short) anim, x, y, 0, 0, left, loops, 32);
                return;
            }
        }
    }

    public static void resetLevel() {
        player.reset();
    }

    public static void paint(Graphics g) {
        g.setColor(0x203048);
        g.fillRect(0, 0, 240, 320);
        TileMap.draw(g, cameraX, cameraY);
        // Actors render first, and the hero is drawn over them; an effect's slot is freed when its
        // draw returns true.
        for (int i = firstActor; i != -1; i = nextActor[i]) {
            actors[i].render(g);
        }
        player.draw(g);
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null && effects[i].draw(g, 0, 0, false)) {
                effects[i] = null;
            }
        }
        // The fade flashes on even timer values, red for fadeMode 1 and white otherwise.
        if (fadeActive && fadeTimer % 2 == 0) {
            g.setColor(fadeMode == 1 ? 0xFF4040 : 0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
        }
        // The passage curtain grows 15 pixels a frame from the top, reaching 165 pixels at
        // passageTime 11.
        if (transition) {
            g.setColor(0);
            g.fillRect(0, 0, 240, passageTime * 15);
        }
        g.setColor(0xFFFFFF);
        g.drawString(hud, 2, 2, Graphics.TOP | Graphics.LEFT);
        // The end screen is painted over everything else, HUD included.
        if (state == 8) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.drawString(failed ? "LEVEL LOST" : "LEVEL WON", 120, 130, Graphics.TOP | Graphics.HCENTER);
            g.drawString("press a key", 120, 155, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
