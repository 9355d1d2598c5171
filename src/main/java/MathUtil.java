/*
 * Small static helpers that share one Random: a range pick, box overlap, integer distance and
 * angle offsets.
 */
import java.util.Random;

public class MathUtil {
    private static Random random = new Random();

    public static int randomInt(int from, int to) {
        // Returns from up to to - 1, or from when the range is empty.
        return to > from ? from + random.nextInt(to - from) : from;
    }

    public static boolean overlaps(short[] a, short[] b) {
        // Boxes are [x1, y1, x2, y2] with inclusive edges, so touching boxes overlap.
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    // angles run 0..128 over half a turn: 0 points right, 64 down, 128 left
    public static int offsetX(int length, int angle) {
        // offsetX(10, 32) is 7, since cos of 45 degrees is about 0.707 and the cast truncates.
        return (int) (length * Math.cos(angle * Math.PI / 128));
    }

    public static int offsetY(int length, int angle) {
        return (int) (length * Math.sin(angle * Math.PI / 128));
    }
}
