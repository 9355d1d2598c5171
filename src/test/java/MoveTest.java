/*
 * Checks the hero's basic moves in the shipped level: walking, jumping and landing, turning in
 * state 4, a wall that blocks it, and a low ceiling that keeps it in state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest {
    @Test
    public void walkJumpLandAndTurnWhileCrouched() {
        PlayerHero hero = Play.start();
        Play.hold(8, 10);
        assertEquals(1, hero.state);
        assertEquals(1, hero.facing());
        assertTrue(hero.posX >> 8 > 70);
        Play.frames(10);
        assertEquals(0, hero.state);
        Play.tap(1);
        // Play.tap runs one update, so state 5 must be reached on that same frame.
        assertEquals(5, hero.state);
        Play.frames(5);
        assertTrue(hero.posY >> 8 < 230);
        assertTrue(Play.until(7, 30));
        assertTrue(Play.until(0, 10));
        assertEquals(255, hero.posY >> 8);
        Play.tap(2);
        Play.frames(10);
        int x = hero.posX;
        // Turning while in state 4 must flip facing to -1 without moving the hero, down to the
        // fixed-point x.
        Play.tap(4);
        Play.frames(5);
        assertEquals(4, hero.state);
        assertEquals(-1, hero.facing());
        assertEquals(x, hero.posX);
    }

    @Test
    public void wallsStopTheHeroAndALowCeilingKeepsItCrouched() {
        PlayerHero hero = Play.at(330, 255);
        Play.hold(8, 12);
        assertTrue(hero.rightBlocked);
        assertEquals(345, hero.posX >> 8);
        Play.frames(10);
        Play.tap(2);
        Play.frames(10);
        // Holding key 8 for 24 frames after key 2 must leave the hero in state 4 under a low
        // ceiling, and key 1 must then fail to leave state 4 or raise it off y 255.
        Play.hold(8, 24);
        assertEquals(4, hero.state);
        assertTrue(hero.lowCeiling);
        Play.frames(10);
        Play.tap(1);
        Play.frames(5);
        assertEquals(4, hero.state);
        assertEquals(255, hero.posY >> 8);
    }
}
