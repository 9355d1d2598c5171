/*
 * Runs the game on its own thread: each pass calls GameState.update, then repaints and waits for
 * the paint, which hands drawing to GameState.paint, and sleeps out the rest of a 66 ms frame. Key
 * events become bit masks that InputHandler collects. start and stop share the thread field: stop
 * clears it and the loop ends at its next check, while start makes a new thread only when the
 * field is null.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The 240x320 game screen: its thread runs GameState's frame about 15 times a second and maps the keys.
public class GameCanvas extends Canvas implements Runnable {
    private Thread thread;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void stop() {
        thread = null;
    }

    public void run() {
        // A stopped loop sees the field is null or another thread and returns, so no two loops
        // keep running.
        while (thread == Thread.currentThread()) {
            long begin = System.currentTimeMillis();
            GameState.update();
            repaint();
            // Blocks until paint has run, so the next update never overlaps drawing.
            serviceRepaints();
            try {
                // A 20 ms frame sleeps 46 ms; a 70 ms frame still sleeps 10 ms.
                Thread.sleep(Math.max(10, 66 - (System.currentTimeMillis() - begin)));
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        GameState.paint(g);
    }

    // arrows or 2/4/6/8 move, FIRE or 5 attacks, 7 or # is the special attack, 1 and 3 the item keys, * debug
    public int keyBits(int keyCode) {
        // Number keys are checked before game actions, so 2/4/6/8 map directly; unknown keys give
        // 0, which InputHandler ignores.
        switch (keyCode) {
            case KEY_NUM2: return 1;
            case KEY_NUM8: return 2;
            case KEY_NUM4: return 4;
            case KEY_NUM6: return 8;
            case KEY_NUM5: return 16384;
            case KEY_NUM7: case KEY_POUND: return 16;
            case KEY_NUM1: return 32;
            case KEY_NUM3: return 64;
            case KEY_STAR: return 2048;
            default: break;
        }
        switch (getGameAction(keyCode)) {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 4;
            case RIGHT: return 8;
            case FIRE: return 16384;
            default: return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        InputHandler.keyPressed(keyBits(keyCode));
    }

    protected void keyReleased(int keyCode) {
        InputHandler.keyReleased(keyBits(keyCode));
    }
}
