import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HurtTest {
    @Test
    public void aTrapHurtsTheHeroUntilTheLevelIsLost() {
        PlayerHero hero = Play.at(1808, 255);
        boolean hurt = false;
        for (int i = 0; i < 400 && GameState.state != 8; i++) {
            Play.frames(1);
            hurt |= hero.state == 10;
        }
        assertTrue(hurt);
        assertTrue(hero.stats[0] <= 0);
        assertEquals(11, hero.state);
        assertEquals(8, GameState.state);
        assertTrue(GameState.failed);
        Play.tap(16384);
        assertEquals(4, GameState.state);
        assertEquals(100, GameState.player.stats[0]);
        assertEquals(Play.alive(), DebugLog.activeActors);
    }

    @Test
    public void aFallOutOfTheLevelTakesALifeAndTheHeroPlaysOnAtItsStart() {
        PlayerHero hero = Play.at(600, 255);
        Play.hold(8, 30);
        assertTrue(Play.until(0, 60));
        assertEquals(2, GameState.counters[0]);
        assertEquals(100, hero.stats[0]);
        assertTrue(Math.abs((hero.posX >> 8) - 56) < 16);
        assertTrue(hero.grounded);
    }
}
