import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LevelTest {
    @Before
    public void start() {
        InputHandler.clearKeys();
        GameState.startLevel();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameState.update();
        }
    }

    static Actor actorOfKind(int kind) {
        for (int i = GameState.firstActor; i != -1; i = GameState.nextActor[i]) {
            if (GameState.actors[i].kind == kind) {
                return GameState.actors[i];
            }
        }
        return null;
    }

    @Test
    public void heroStandsAndMonstersStayInPlaceWithNoKeys() {
        frames(30);
        PlayerHero hero = GameState.player;
        assertTrue(hero.grounded);
        assertEquals(0, hero.state);
        assertEquals(56, hero.posX >> 8);
        assertEquals(255, hero.posY >> 8);
        Actor fighter = actorOfKind(14);
        assertTrue(fighter.grounded);
        assertEquals(255, fighter.posY >> 8);
        assertTrue(Math.abs((fighter.posX >> 8) - 1480) <= 40);
        assertEquals(2560, actorOfKind(45).posX >> 8);
    }
}
