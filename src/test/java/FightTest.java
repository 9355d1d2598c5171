import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    @Test
    public void fireHurtsAndKillsTheMonsterBesideTheHero() {
        PlayerHero hero = Play.at(1288, 287);
        Actor monster = Play.kind(16);
        int health = monster.stats[0];
        Play.tap(16384);
        assertEquals(8, hero.state);
        Play.frames(8);
        assertTrue(monster.stats[0] < health);
        for (int i = 0; i < 6 && monster.stats[0] > 0; i++) {
            Play.tap(16384);
            Play.frames(12);
        }
        assertEquals(1, GameState.statCounters[3]);
        Play.frames(20);
        assertEquals(null, Play.kind(16));
    }
}
