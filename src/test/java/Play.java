// Test helper: plays the shipped level through GameState and InputHandler, as the canvas does.
public class Play {
    static PlayerHero start() {
        // Turns tracing off and clears keys left from an earlier test, then starts the level and
        // runs ten frames before returning the player.
        DebugLog.traceEnabled = false;
        InputHandler.clearKeys();
        GameState.startLevel();
        frames(10);
        return GameState.player;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameState.update();
        }
    }

    static void tap(int key) {
        // Press and release both come before the single update, so a tap relies on InputHandler
        // keeping the press for that frame.
        InputHandler.keyPressed(key);
        InputHandler.keyReleased(key);
        GameState.update();
    }

    static void hold(int key, int n) {
        InputHandler.keyPressed(key);
        frames(n);
        InputHandler.keyReleased(key);
    }

    static boolean until(int state, int max) {
        // Runs at most max updates and stops as soon as the player is in the given state; the
        // result shows whether the state was reached.
        for (int i = 0; i < max && GameState.player.state != state; i++) {
            GameState.update();
        }
        return GameState.player.state == state;
    }

    static PlayerHero at(int x, int y) {
        start();
        return moveTo(x, y);
    }

    static PlayerHero moveTo(int x, int y) {
        PlayerHero p = GameState.player;
        // Pixel coordinates are shifted left by 8 into fixed point; then twelve frames run so the
        // hero settles at its new place.
        p.posX = x << 8;
        p.posY = y << 8;
        frames(12);
        return p;
    }

    static int alive() {
        int n = 0;
        // Walks the linked actor list from firstActor through nextActor until the end marker -1.
        for (int i = GameState.firstActor; i != -1; i = GameState.nextActor[i]) {
            n++;
        }
        return n;
    }

    /**
     * Returns the first actor of that kind in list order, or null when none is in the list.
     */
    static Actor kind(int kind) {
        for (int i = GameState.firstActor; i != -1; i = GameState.nextActor[i]) {
            if (GameState.actors[i].kind == kind) {
                return GameState.actors[i];
            }
        }
        return null;
    }
}
