import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: loads the level, shows the game canvas and plays the level music.
public class GameMidlet extends MIDlet {
    private GameCanvas canvas;

    public void startApp() {
        if (canvas == null) {
            GameState.startLevel();
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
        MusicPlayer.play(GameState.lastMusicTrack, -1);
    }

    public void pauseApp() {
        MusicPlayer.pause();
        canvas.stop();
    }

    public void destroyApp(boolean unconditional) {
        pauseApp();
    }
}
