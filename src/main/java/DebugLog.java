/**
 * Global debug switches and counters, with helpers that print asserts, traces and a running actor
 * count to standard output; only the trace output depends on traceEnabled.
 */
public class DebugLog {
   public static int activeActors;
   public static long timestamp = 0L;
   public static boolean profilingEnabled = false;
   public static boolean logToFile = false;
   public static boolean assertEnabled = true;
   public static boolean traceEnabled = true;
   public static boolean leakCheck = false;
   public static boolean slowMode = false;
   public static boolean debugDraw = false;


   /**
    * Prints only when the condition is false and a message is given; a false condition with a null
    * message stays silent.
    */
   public static void assertTrue(boolean condition, String msg) {
      try {
         if(!condition) {
            if(msg != null) {
               System.out.print(" !!! ASSERT: ");
               System.out.println(msg);
               return;
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * The count rises even when tracing is off; only its message is suppressed.
    */
   public static void incrementActors() {
      ++activeActors;
      if(traceEnabled) {
         trace(" ++ _active_actors_count " + activeActors);
      }

   }

   public static void logState(Actor actor) {
   }

   public static void trace(String text) {
      if(traceEnabled) {
         System.out.print("Trace > ");
         System.out.println(text);
      }

   }
}
