/*
 * Starts GameMidlet in MicroEmulator's headless runner and checks the music through reflection:
 * the level's track 4 plays, destroyApp leaves its Player prefetched with the track kept, and
 * playing another track closes the old Player.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MusicTest {
    @Test
    public void theMidletPlaysTheLevelMusicAndPauseKeepsItsTrack() throws Exception {
        org.microemu.app.Headless.main(new String[]{"--logCallLocation", "false", "GameMidlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // The game classes are reached through the MIDlet's own class loader and reflection, not
        // through direct references in the test.
        ClassLoader loader = midlet.getClass().getClassLoader();
        Class music = loader.loadClass("MusicPlayer");
        Field player = music.getDeclaredField("player");
        // The player field is read through setAccessible, which makes the reflective reads below
        // work on a field that may not be public.
        player.setAccessible(true);
        assertEquals(4, music.getField("currentTrack").getInt(null));
        assertEquals(Player.STARTED, ((Player) player.get(null)).getState());
        // The app is destroyed through reflection with true passed as the unconditional argument.
        midlet.getClass().getMethod("destroyApp", boolean.class).invoke(midlet, Boolean.TRUE);
        assertEquals(Player.PREFETCHED, ((Player) player.get(null)).getState());
        assertEquals(4, music.getField("currentTrack").getInt(null));
        assertEquals(4, loader.loadClass("GameState").getField("lastMusicTrack").getInt(null));
        Player first = (Player) player.get(null);
        // play(1, -1) must close the Player taken before the call, so that Player ends in the
        // CLOSED state.
        music.getMethod("play", int.class, int.class).invoke(null, 1, -1);
        assertEquals(Player.CLOSED, first.getState());
    }
}
