/*
 * Checks that with no input the hero stands still at its start point, and that actors appear only
 * once the hero is moved near them and then keep close to their own places.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest {
    @Test
    public void heroStandsAndMonstersStayInPlaceWithNoKeys() {
        PlayerHero hero = Play.start();
        Play.frames(20);
        assertTrue(hero.grounded);
        assertEquals(0, hero.state);
        assertEquals(56, hero.posX >> 8);
        assertEquals(255, hero.posY >> 8);
        // No kind 14 actor is in the list at the start; it is found only after the hero is moved
        // to pixel x 1420.
        assertEquals(null, Play.kind(14));
        Play.moveTo(1420, 255);
        Play.frames(20);
        Actor fighter = Play.kind(14);
        assertTrue(fighter.grounded);
        assertEquals(255, fighter.posY >> 8);
        assertTrue(Math.abs((fighter.posX >> 8) - 1480) <= 40);
        assertTrue(Math.abs((Play.kind(16).posX >> 8) - 1305) <= 12);
    }
}
