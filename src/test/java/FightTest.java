/*
 * Checks combat in the shipped level: the hero's attack on key 16384 against a kind 16 monster and
 * a kind 9 breakable, a kind 16 fighter built with style value 3, and a kind 15 fighter's scripted
 * move. Each check reads actor stats and states after a fixed number of frames, and finds actors
 * again with Play.kind, which returns null once an actor has left the list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    @Test
    public void fireHurtsAndKillsTheMonsterBesideTheHero() {
        PlayerHero hero = Play.at(1288, 287);
        Actor monster = Play.kind(16);
        int health = monster.stats[0];
        // The meter in stats[13] is zeroed so the later check for 11 measures only what this fight
        // adds.
        hero.stats[13] = 0;
        Play.tap(16384);
        assertEquals(8, hero.state);
        Play.frames(3);
        assertTrue(monster.stats[0] < health);
        Play.tap(16384);                                    // the combo's next press: the landed hit raises the meter once
        Play.frames(12);
        assertEquals(11, hero.stats[13]);
        // At most six more attacks, twelve frames apart, stopping early once the monster's health
        // reaches zero.
        for (int i = 0; i < 6 && monster.stats[0] > 0; i++) {
            Play.tap(16384);
            Play.frames(12);
        }
        // The kill must raise statCounters[3] to exactly 1, and twenty frames later the monster
        // must be gone from the actor list.
        assertEquals(1, GameState.statCounters[3]);
        Play.frames(20);
        assertEquals(null, Play.kind(16));
    }

    @Test
    public void aFighterOfStyleThreeStartsInItsStanceAndDies() {
        Play.start();
        // Each record for kind 16 gets 3 in slot 23 before the hero is moved near, so that a
        // monster built from the record afterwards carries the new value.
        for (int i = 0; i < GameState.records.length; i++) {
            if (GameState.records[i][0] == 16) {
                GameState.records[i][23] = 3;
            }
        }
        Play.moveTo(1288, 287);
        Actor monster = Play.kind(16);
        assertEquals(18, monster.state);
        Play.tap(16384);
        Play.frames(8);
        Play.tap(16384);
        Play.frames(4);
        assertEquals(6, monster.state);
    }

    @Test
    public void theBreakableTakesTenAHitAndBreaksOnTheThird() {
        Play.at(1692, 255);
        Play.tap(4);
        Actor breakable = Play.kind(9);
        // Each of the first two hits must take off 10, giving 30, 20, 10; the third hit reaches 0
        // and the breakable must be gone.
        for (int health = 20; health > 0; health -= 10) {
            Play.tap(16384);
            Play.frames(15);
            assertEquals(health, breakable.stats[0]);
        }
        Play.tap(16384);
        Play.frames(30);
        assertEquals(null, Play.kind(9));
    }

    @Test
    public void theDodgingFighterMovesBackThenJumpsAndLands() {
        Play.at(1615, 255);
        Actor fighter = Play.kind(15);
        int x = fighter.posX;
        // The action and its step are forced directly, so the fighter starts the move at once
        // without waiting for its own choice.
        fighter.setAction(16);
        fighter.setActionStep(17);
        for (int i = 0; i < 15 && fighter.state != 13; i++) {
            Play.frames(1);
        }
        // After up to 15 frames, waiting for state 13, the fighter must be more than 10 pixels (10
        // << 8 in fixed point) left of where it started.
        assertTrue(fighter.posX < x - (10 << 8));
        Play.frames(3);
        assertTrue(!fighter.grounded && fighter.posY >> 8 < 250);
        for (int i = 0; i < 30 && fighter.state != 10; i++) {
            Play.frames(1);
        }
        assertEquals(255, fighter.posY >> 8);
        assertTrue(fighter.grounded);
    }
}
