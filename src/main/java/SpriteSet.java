import javax.microedition.lcdui.Graphics;

// An animation set read from /sprites/<name>.txt. The first line is the colour and the default body box;
// then one line per animation, its frames split by ',', each "ticks dx dy gravity [attack box [body box]]".
// Art is missing: a frame is drawn as a blank filled rectangle of its body box.
public class SpriteSet {
    /**
     * The colour comes from the header line.
     */
    public int color;
    public short[][][] frames;

    /**
     * Each frame is 13 shorts: [0] ticks, [1] dx, [2] dy, [3] gravity, [4..7] attack box, [8..11]
     * body box, [12] an id that is unique within the set.
     */
    public SpriteSet(String name) {
        String text = GameState.readText("/sprites/" + name + ".txt");
        if (!text.endsWith("\n")) {
            text += "\n";                                              // the last line may have no line break
        }
        int lineCount = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lineCount++;
            }
        }
        // The header line holds no animation, so a file with a header and two animation lines
        // gives two animations.
        frames = new short[lineCount - 1][][];
        int[] box = null;
        int anim = -1;
        int id = 0;
        // anim advances after every line, the header included, because continue still runs the
        // update. The header is read at -1 and the first animation line at 0.
        for (int at = 0; at < text.length(); anim++) {
            int end = text.indexOf('\n', at);
            String line = text.substring(at, end);
            at = end + 1;
            if (anim < 0) {
                box = GameState.parseInts(line, 0);
                color = box[0];
                continue;
            }
            int count = 1;
            for (int i = 0; i < line.length(); i++) {
                if (line.charAt(i) == ',') {
                    count++;
                }
            }
            frames[anim] = new short[count][];
            for (int f = 0; f < count; f++) {
                int comma = line.indexOf(',');
                // Only the text up to the next comma is parsed; the rest of the line is kept for
                // the next frame.
                int[] v = GameState.parseInts(comma < 0 ? line : line.substring(0, comma), 0);
                line = comma < 0 ? "" : line.substring(comma + 1);
                short[] frame = new short[13];
                for (int i = 0; i < 12; i++) {
                    // Missing values 0..7 become 0, and a missing body box is taken from header
                    // values 1..4. So "3 4" gives ticks 3, dx 4 and the header's body box.
                    frame[i] = (short) (i < v.length ? v[i] : i >= 8 ? box[i - 7] : 0);
                }
                // Ids run in file order across all animations, so the second animation's first
                // frame follows the first animation's last id.
                frame[12] = (short) id++;
                frames[anim][f] = frame;
            }
        }
    }

    public short[] frame(int anim, int frame) {
        // An animation index out of range reads animation 0. A frame past the end reads frame 0.
        short[][] a = frames[anim >= 0 && anim < frames.length ? anim : 0];
        return a[frame < a.length ? frame : 0];
    }

    public int getFrameId(int anim, int frame) {
        return frame(anim, frame)[12];
    }

    // pos[0] is the frame, pos[1] the tick in it; returns true when the last frame ends and the animation wraps to 0
    public boolean updateFrame(int anim, short[] pos, Effect effect) {
        short[][] a = frames[anim >= 0 && anim < frames.length ? anim : 0];
        // A frame of 3 ticks takes three calls, and the third moves on. A frame of 0 or 1 ticks
        // moves on with every call.
        if (++pos[1] < frame(anim, pos[0])[0]) {
            return false;
        }
        pos[1] = 0;
        if (++pos[0] < a.length) {
            return false;
        }
        pos[0] = 0;
        return true;
    }

    public void render(Graphics g, int anim, int frame, int x, int y, boolean flip) {
        short[] f = frame(anim, frame);
        g.setColor(color);
        // A flipped box is mirrored about x and keeps its width.
        int x1 = flip ? -f[10] : f[8];
        // Boxes are inclusive, so the width is right - left + 1.
        g.fillRect(x + x1, y + f[9], f[10] - f[8] + 1, f[11] - f[9] + 1);
        // The attack box is outlined only when its left and right differ. drawRect already spans
        // width + 1 pixels.
        if (f[4] != f[6]) {
            g.setColor(0xFF0000);
            g.drawRect(x + (flip ? -f[6] : f[4]), y + f[5], f[6] - f[4], f[7] - f[5]);
        }
    }
}
