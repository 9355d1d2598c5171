/*
 * Checks engine pieces one at a time: flag words on an Actor, the edges of TileMap and
 * Actor.lineClear, InputHandler's double-tap timing, animation ends and one-hit-per-animation
 * attacks on the hero, and SpriteSet parsing. Play.start is called first so each check runs on a
 * freshly started level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineTest {
    @Test
    public void flagMasksPickTheirWord() {
        Actor a = Play.start();
        // Both flag words are cleared first, so flags left by the level's start cannot affect the
        // checks below.
        a.mainFlags = 0;
        a.stateFlags = 0;
        a.setFlag(0x80000001);
        assertTrue(a.testFlag(0x80000001));
        // The mask shares the low bit with the one just set but has different top bits, and it
        // must read false, so the top bits keep the two masks apart.
        assertFalse(a.testFlag(0x40000001));
        assertEquals(-1, a.facing());
        a.setFlag(0x40100000);
        a.addFlag(0x80000001);
        assertEquals(1, a.facing());
        assertTrue(a.testFlag(0x40100000));
    }

    @Test
    public void theLevelsSidesAreWallsAndItsBottomIsOpen() {
        Play.start();
        // Off the left and right edges a column reads as tile 1, while rows below the bottom and
        // above the top read as tile 0.
        assertEquals(1, TileMap.tileAt(-1, 5));
        assertEquals(1, TileMap.tileAt(TileMap.width, 5));
        assertEquals(0, TileMap.tileAt(5, TileMap.height));
        assertEquals(0, TileMap.tileAt(5, -1));
        // A horizontal sight line at y 200 from x 330 to 440 must be blocked, while one from 40 to
        // 140 must be clear.
        assertFalse(Actor.lineClear(330, 200, 440, 200));
        assertTrue(Actor.lineClear(40, 200, 140, 200));
    }

    @Test
    public void aDoubleTapNeedsTwoPressesCloseTogether() {
        Play.start();
        InputHandler.keyPressed(8);
        assertFalse(InputHandler.isDoubleTapped(8));
        InputHandler.keyReleased(8);
        // A second press three frames after the first counts as a double tap.
        Play.frames(3);
        InputHandler.keyPressed(8);
        assertTrue(InputHandler.isDoubleTapped(8));
        InputHandler.keyReleased(8);
        // Here the next press comes twelve frames after the last one, and it must not count.
        Play.frames(12);
        InputHandler.keyPressed(8);
        assertFalse(InputHandler.isDoubleTapped(8));
    }

    @Test
    public void anAnimationEndsOnceAndAnAttackHitsOncePerAnimation() {
        PlayerHero hero = Play.start();
        hero.changeAction(14);
        int ends = 0;
        for (int i = 0; i < 9; i++) {
            // The flag is put back before every move, so the count records how many of the nine
            // moves leave it set; three are expected.
            hero.addFlag(0x44000000);
            hero.move();
            ends += hero.testFlag(0x44000000) ? 1 : 0;
        }
        assertEquals(3, ends);
        hero.changeAction(40);
        assertTrue(hero.hitReady());
        hero.spendHit();
        assertFalse(hero.hitReady());
        // Starting the same action again must not re-arm a spent hit, but changing to a different
        // action must.
        hero.changeAction(40);
        assertFalse(hero.hitReady());
        hero.changeAction(41);
        assertTrue(hero.hitReady());
    }

    @Test
    public void aSpriteFilesLastLineNeedsNoLineBreak() {
        SpriteSet set = new SpriteSet("unterminated");
        // Frame 1 is the last of the two frames, and its first two values must come through as 3
        // and 4.
        assertEquals(2, set.frames.length);
        assertEquals(3, set.frame(1, 0)[0]);
        assertEquals(4, set.frame(1, 0)[1]);
    }
}
