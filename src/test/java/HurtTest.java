/*
 * Checks the ways the hero gets hurt in the shipped level: a trap that drains it until the level
 * is lost, a fighter's hit and a crate, and a fall out of the level. Each check steps frames one
 * by one up to a cap and then asserts the hero's state, health and position, along with
 * GameState's level state, lives and actor count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HurtTest {
    @Test
    public void aTrapHurtsTheHeroUntilTheLevelIsLost() {
        PlayerHero hero = Play.at(1808, 255);
        boolean hurt = false;
        // Steps at most 400 frames, stopping once GameState reaches state 8, and records whether
        // the hero was seen in state 10 on any of them.
        for (int i = 0; i < 400 && GameState.state != 8; i++) {
            Play.frames(1);
            hurt |= hero.state == 10;
        }
        assertTrue(hurt);
        assertTrue(hero.stats[0] <= 0);
        assertEquals(11, hero.state);
        assertEquals(8, GameState.state);
        assertTrue(GameState.failed);
        // After the loss, a single tap of key 16384 must move GameState to state 4 with a player
        // at full health of 100.
        Play.tap(16384);
        assertEquals(4, GameState.state);
        assertEquals(100, GameState.player.stats[0]);
        // The actor count kept by DebugLog must match the count found by walking the actor list.
        assertEquals(Play.alive(), DebugLog.activeActors);
    }

    @Test
    public void aFightersHitShowsTheHurtStateAndTheHeroWalksAwayFromTheCrate() {
        PlayerHero hero = Play.at(1400, 255);
        for (int i = 0; i < 400 && hero.stats[0] == 100; i++) {
            Play.frames(1);
        }
        assertEquals(10, hero.state);
        // The hurt state must also have set the hero's action to the first entry of row 10 in
        // ActionTable.
        assertEquals(ActionTable.actions[10][0], hero.action);
        assertTrue(Play.until(0, 20));
        hero = Play.at(1600, 255);
        Play.hold(8, 15);
        assertEquals(10, hero.state);
        // After key 8 leads into state 10, holding key 4 for 30 frames must keep the hero alive
        // and bring it left of pixel x 1615.
        Play.hold(4, 30);
        assertTrue(hero.stats[0] > 0);
        assertTrue(hero.posX >> 8 < 1615);
        Play.hold(8, 300);
        assertEquals(11, hero.state);
    }

    @Test
    public void aFallOutOfTheLevelTakesALifeAndTheHeroPlaysOnAtItsStart() {
        PlayerHero hero = Play.at(600, 255);
        Play.hold(8, 30);
        assertTrue(Play.until(0, 60));
        // The fall must leave counters[0] at 2, with the hero back at full health and grounded
        // within 16 pixels of the start x of 56.
        assertEquals(2, GameState.counters[0]);
        assertEquals(100, hero.stats[0]);
        assertTrue(Math.abs((hero.posX >> 8) - 56) < 16);
        assertTrue(hero.grounded);
    }
}
