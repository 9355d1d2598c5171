/*
 * Checks that a pickup restores health and that doors move the hero or end the level, stepping the
 * shipped level with Play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemTest {
    @Test
    public void aPickupHealsTheHurtHeroAndADoorTakesItToItsPair() {
        PlayerHero hero = Play.at(1970, 255);
        hero.stats[0] = 40;
        Play.hold(8, 16);
        // Health 40 must become 90 within 16 frames of holding key 8.
        assertEquals(90, hero.stats[0]);
        Play.moveTo(2208, 255);
        Play.tap(1);
        assertEquals(45, hero.state);
        // Damage taken while in state 45 must not stop the hero from arriving at (2336, 255) with
        // no transition left running.
        hero.takeDamage(20);
        assertTrue(Play.until(0, 60));
        assertTrue(!GameState.transition);
        assertEquals(2336, hero.posX >> 8);
        assertEquals(255, hero.posY >> 8);
    }

    @Test
    public void theFinalDoorWinsTheLevel() {
        PlayerHero hero = Play.at(2720, 255);
        Play.tap(1);
        for (int i = 0; i < 60 && GameState.state != 8; i++) {
            Play.frames(1);
        }
        // A win also ends in state 8, told apart from a loss only by failed being false.
        assertEquals(8, GameState.state);
        assertTrue(!GameState.failed);
    }
}
