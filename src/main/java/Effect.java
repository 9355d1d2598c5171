/*
 * A short-lived animated sprite effect. Each draw renders the current frame from the sprite set
 * chosen by typeIndex, hands pos to that set to update, and counts down a lifetime. Flag bits
 * choose where it is placed, and draw returns true once the lifetime runs out so the caller can
 * drop it.
 */
import javax.microedition.lcdui.Graphics;

public class Effect {
   public int flags;
   public short animId = 0;
   public short[] pos = new short[2];
   public short typeIndex = 0;
   public int anchorX;
   public int anchorY;
   public int lifeTimer;
   public int startX = -100;
   public int startY = -100;


   /**
    * Flags are applied before the start point is read, so startX and startY are stored only when
    * initialFlags has bit 32; otherwise they stay at -100.
    */
   public Effect(short typeIndex, short sequenceId, int startX, int startY, int anchorX, int anchorY, boolean left, int lifetime, int initialFlags) {
      this.anchorX = 0;
      this.anchorY = 0;
      this.addFlags(initialFlags);
      this.typeIndex = typeIndex;
      this.animId = sequenceId;
      this.reset();
      if(this.hasFlag(32)) {
         this.startX = startX;
         this.startY = startY;
      }

      this.anchorX = anchorX;
      this.anchorY = anchorY;
      this.lifeTimer = lifetime;
   }

   public final boolean isPositionZero() {
      return this.pos[0] == 0 && this.pos[1] == 0;
   }

   public boolean draw(Graphics g, int x, int y, boolean mirror) {
      boolean finished = false;

      try {
         SpriteSet s = GameState.spriteSets[this.typeIndex];
         boolean renderMirror = mirror;
         int targetX;
         int targetY;
         // Bit 32 pins the effect to its stored world point and bit 16 follows the caller's world
         // point. Otherwise it sits at a screen point measured leftward from x 240 by anchorX.
         // Only the bit 16 mode keeps mirroring.
         if(this.hasFlag(32)) {
            targetX = this.startX - GameState.cameraX;
            targetY = this.startY - GameState.cameraY;
            renderMirror = false;
         } else if(this.hasFlag(16)) {
            targetX = x - GameState.cameraX;
            targetY = y - GameState.cameraY;
         } else {
            targetX = 240 - this.anchorX;
            targetY = this.anchorY;
            renderMirror = false;
         }

         s.render(g, this.animId, this.pos[0], targetX, targetY, renderMirror);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      this.updateFrame();
      // Only draws whose position is zero after the update count down; a lifetime of 2 ends on the
      // second such draw, while 0 or less never reaches zero.
      if(this.isPositionZero()) {
         --this.lifeTimer;
         if(this.lifeTimer == 0) {
            finished = true;
         }
      }

      return finished;
   }

   public void reset() {
      this.clearPosition();
   }

   public final void clearPosition() {
      this.pos[1] = 0;
      this.pos[0] = 0;
   }

   public void addFlags(int mask) {
      this.flags |= mask;
   }

   public boolean hasFlag(int mask) {
      return (this.flags & mask) == mask;
   }

   public final void updateFrame() {
      GameState.spriteSets[this.typeIndex].updateFrame(this.animId, this.pos, this);
   }
}
