// The keys as bit masks: 1 up, 2 down, 4 left, 8 right, 16 special, 32 and 64 the item keys, 2048 debug, 16384 fire.
public class InputHandler {
    public static int pressed;
    public static int held;
    public static int released;
    public static int tapped;
    public static int down;
    public static int frame;
    /**
     * Per bit, the frame of its last press plus one, so 0 can mean never pressed even for a press
     * in frame 0.
     */
    private static int[] lastPress = new int[16];

    public static synchronized void keyPressed(int bits) {
        for (int b = 0; b < 16; b++) {
            if ((bits & (1 << b)) != 0) {
                // A second press within 8 frames counts as a tap: stored 10, now frame 17, gives
                // 18 - 10 = 8, so it taps.
                if (lastPress[b] != 0 && frame + 1 - lastPress[b] <= 8) {
                    tapped |= 1 << b;
                }
                lastPress[b] = frame + 1;
            }
        }
        pressed |= bits;
        down |= bits;
    }

    public static synchronized void keyReleased(int bits) {
        down &= ~bits;
        released |= bits;
    }

    // the per-frame step: what was pressed is held while it stays down
    public static synchronized void think() {
        // A key pressed and released between two calls shows in pressed and released but never in
        // held.
        held = down;
        pressed = 0;
        released = 0;
        tapped = 0;
        frame++;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    public static boolean isReleased(int mask) {
        return (released & mask) != 0;
    }

    public static boolean isDoubleTapped(int mask) {
        return (tapped & mask) != 0;
    }

    public static boolean isAnyHeld() {
        return held != 0;
    }

    /**
     * Leaves lastPress and frame as they are, so a double tap can span a clear.
     */
    public static synchronized void clearKeys() {
        pressed = 0;
        held = 0;
        released = 0;
        tapped = 0;
        down = 0;
    }
}
