/*
 * Runs the hero through four fixed spots of the shipped level with Play, checking its state
 * numbers and positions after each input. Positions are read as posX >> 8 and posY >> 8, which
 * turns the fixed-point values written by Play.moveTo (pixels shifted left by 8) back into pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClimbTest {
    @Test
    public void grabAndClimbTheLedge() {
        PlayerHero hero = Play.at(440, 255);
        Play.hold(8, 20);
        assertTrue(hero.rightBlocked);
        Play.tap(1);
        assertTrue(Play.until(13, 30));
        // Once state 13 is reached, the hero's pixel y plus its bounds[1] offset must come to
        // exactly 208.
        assertEquals(208, (hero.posY >> 8) + hero.bounds[1]);
        Play.tap(1);
        assertEquals(12, hero.state);
        assertTrue(Play.until(0, 40));
        assertEquals(207, hero.posY >> 8);
        assertTrue(hero.posX >> 8 >= 480);
    }

    @Test
    public void hangFromAndSwingOnTheRope() {
        PlayerHero hero = Play.at(1016, 255);
        Play.tap(1);
        Play.tap(8);
        assertTrue(Play.until(24, 10));
        Play.hold(8, 6);
        // Holding key 8 for six frames must move turnAngle off 64 while the hero stays in state
        // 24.
        assertTrue(hero.turnAngle != 64);
        assertEquals(24, hero.state);
        Play.hold(1, 4);
        // Holding key 1 for four frames must leave extendDist short of extendLimit.
        assertTrue(hero.extendDist < hero.extendLimit);
        Play.tap(16384);
        Play.tap(8);
        assertTrue(Play.until(0, 40));
        assertTrue(hero.posX >> 8 > 1136);
    }

    @Test
    public void dropFromTheBarAndJumpBackToIt() {
        PlayerHero hero = Play.at(752, 255);
        Play.tap(1);
        assertTrue(Play.until(19, 20));
        Play.tap(2);
        assertTrue(Play.until(0, 40));
        assertEquals(255, hero.posY >> 8);
        Play.tap(1);
        assertTrue(Play.until(19, 20));
    }

    @Test
    public void onlyAHeroOnThePlatformRidesItEvenWithTheBoxBeside() {
        // Standing at (1386, 287) for 40 frames must leave the hero's pixel x exactly where it was
        // put.
        PlayerHero hero = Play.at(1386, 287);
        Play.frames(40);
        assertEquals(1386, hero.posX >> 8);
        // Play.at restarts the level, so this part begins from a fresh level and not from the
        // first part's end.
        hero = Play.at(1160, 255);
        Play.hold(8, 150);
        Actor platform = Play.kind(3);
        // The hero is dropped 10 pixels left of the platform at y 279, and dx keeps the raw
        // fixed-point gap, so the later check demands the gap is kept to the sub-pixel.
        Play.moveTo((platform.posX >> 8) - 10, 279);
        int dx = hero.posX - platform.posX;
        Play.frames(120);
        assertEquals(279, hero.posY >> 8);
        assertEquals(dx, hero.posX - platform.posX);
    }
}
