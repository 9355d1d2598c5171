/*
 * Plays one bundled music track at a time through the MIDP media API, loading it from /bin/ with a
 * MIME type chosen by file suffix. play closes any earlier player before it creates, prefetches
 * and starts the next one. Static fields record the current and paused track with their loop
 * counts.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MusicPlayer {
   private static final String[] trackNames = {"menu.mid", "type-1.mid", "type-2.mid", "type-3.mid", "level.mid"};
   private static final int trackCount;
   private static final String[][] mimeTypes;
   public static int pausedTrack;
   public static int pausedLoopCount;
   public static int currentTrack;
   public static int loopCount;
   private static Player player;


   public static boolean isPlaying(int trackId) {
      return isTrackAudible(trackId);
   }

   /**
    * Scans the suffix table from its last entry back to the first and returns the paired type, or
    * null when nothing matches; level.mid ends with mid and gets audio/midi.
    */
   private static String mimeTypeFor(String fileName) {
      int ndx = mimeTypes.length;

      do {
         if(--ndx < 0) {
            return null;
         }
      } while(!fileName.endsWith(mimeTypes[ndx][0]));

      return mimeTypes[ndx][1];
   }

   private static boolean isTrackAudible(int trackId) {
      return false;
   }

   private static Player createPlayer(int trackId) throws Exception {
	   Player created = Manager.createPlayer("".getClass().getResourceAsStream("/bin/" + trackNames[trackId]), mimeTypeFor(trackNames[trackId]));
      created.realize();
      created.prefetch();
      return created;
   }

   /**
    * Does nothing when music is disabled or trackId is outside 0 to trackCount - 1, which is 0 to
    * 4 for five names; loop goes straight to setLoopCount.
    */
   public static void play(final int trackId, final int loop) {
      if(!GameState.musicEnabled) {
         ;
      } else if(0 <= trackId && trackId <= trackCount - 1) {
         if(player != null && (!isTrackAudible(trackId) && isTrackAudible(currentTrack))) {
            ;
         } else {
            try {
               // The old player is stopped and closed before the new one is assigned, so at most
               // one player is open here at a time.
               if(player != null && player.getState() == Player.STARTED) {
                  player.stop();
               }
               if(player != null) {
                  player.close();
               }

               player = createPlayer(trackId);
               currentTrack = trackId;
               loopCount = loop;
               player.addPlayerListener(new PlayerListener() {
                  public void playerUpdate(Player source, String event, Object data) {
                     if(event.equals("stopped") && isPlaying(currentTrack)) {
                        currentTrack = -1;
                        loopCount = -1;
                     }

                  }
               });
               player.setLoopCount(loop);
               player.start();
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
      }
   }

   public static void playOnce(int trackId) {
      play(trackId, 1);
   }

   public static void pause() {
      try {
         // Stops without closing, so the loaded player remains. The track is copied to
         // GameState.lastMusicTrack, and the paused fields keep it only when isTrackAudible
         // reports it; otherwise both become -1.
         if(player != null && player.getState() == Player.STARTED) {
            int futurePausedTrack = currentTrack;
            GameState.lastMusicTrack = currentTrack;
            int futurePausedLoop = loopCount;
            player.stop();
            if(isTrackAudible(futurePausedTrack)) {
               pausedTrack = futurePausedTrack;
               pausedLoopCount = futurePausedLoop;
            } else {
               pausedTrack = -1;
               pausedLoopCount = -1;
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public MusicPlayer() {
      currentTrack = -1;
   }

   static {
      // Runs after trackNames is set, so trackCount is 5.
      trackCount = trackNames.length;
      mimeTypes = new String[][]{{"mid", "audio/midi"}, {"amr", "audio/amr"}, {"wav", "audio/x-wav"}, {"aac", "audio/3gp"}};
   }
}
