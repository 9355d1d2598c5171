/*
 * Keeps the level as character rows, answers tile queries for collision and draws the visible
 * tiles as coloured rectangles. load must run before tileAt or draw; tile (c, r) covers pixels
 * c*16 to c*16+15.
 */
import javax.microedition.lcdui.Graphics;

// The level's 16-pixel tiles: '#' solid, 'X' solid and stops a jump across (10), '~' water and '=' bar are drawn only.
public class TileMap {
    public static int fallLimit = 8;
    public static int width;
    public static int height;
    public static String[] rows = new String[0];

    public static void load(String[] lines, int count) {
        rows = new String[count];
        // Width comes from the first row alone; shorter rows read as empty past their end.
        System.arraycopy(lines, 0, rows, 0, count);
        height = count;
        width = count > 0 ? lines[0].length() : 0;
    }

    public static int tileAt(int col, int row) {
        if (col < 0 || col >= width) {
            // Columns off either side count as solid, so the level edges act as walls, while rows
            // above or below are empty.
            return 1;
        }
        if (row < 0 || row >= height || col >= rows[row].length()) {
            return 0;
        }
        char c = rows[row].charAt(col);
        return c == '#' ? 1 : c == 'X' ? 10 : 0;
    }

    public static void draw(Graphics g, int camX, int camY) {
        // camY 40 draws rows 2 through 22.
        for (int r = camY >> 4; r <= (camY + 320) >> 4 && r < height; r++) {
            for (int c = camX >> 4; c <= (camX + 240) >> 4 && c < rows[r].length(); c++) {
                char t = rows[r].charAt(c);
                if (t != '.') {
                    g.setColor(t == '#' ? 0x806040 : t == 'X' ? 0x604030 : t == '~' ? 0x3060C0 : 0xC0C0C0);
                    // A '=' tile is a 4-pixel strip, 6 pixels down its cell.
                    g.fillRect(c * 16 - camX, r * 16 - camY + (t == '=' ? 6 : 0), 16, t == '=' ? 4 : 16);
                }
            }
        }
    }
}
