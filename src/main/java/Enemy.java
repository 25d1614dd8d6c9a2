/*
 * Sets an enemy's attack and health from per-level tables and draws one frame from a shared sprite
 * set. loadSprites must fill frames before drawSprite indexes it, and every table here has six
 * entries, so levels run 0 to 5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Entity {
   static Image spriteSheet;
   static Image[] frames;
   int lungeX;
   int lungeY;
   boolean fired;
   static int[] frameHeights = new int[]{19, 27, 13, 30, 30, 31};
   static int[] minionCounts = new int[]{15, 20, 36, 47, 59, 50};
   static int killCount;

   public Enemy(int x, int y) {
      this.lungeX = 0;
      this.lungeY = 0;
      this.fired = false;
      // killCount is static, so every new enemy resets the shared kill count.
      killCount = 0;
      this.x = x;
      this.y = y;
      super.state = 0;
      super.visible = true;
      this.fired = false;
      this.setStats(GameMap.currentLevel);
   }

   /**
    * For example, level 2 gives attack 25 and health 100; a level outside 0 to 5 throws.
    */
   private void setStats(int level) {
      int[] attacks = new int[]{10, 20, 25, 25, 40, 70};
      int[] healths = new int[]{20, 100, 100, 200, 300, 400};
      super.attack = attacks[level];
      super.health = healths[level];
   }

   static void loadSprites(int level) {
      try {
         spriteSheet = Image.createImage("/sprite" + level + ".png");
         // The frame height comes from GameMap.currentLevel, not from the level argument; if
         // loading fails, frames keeps its previous value.
         frames = MainCanvas.splitImage(spriteSheet, 16, frameHeights[GameMap.currentLevel], 1, 3);
         spriteSheet = null;
      } catch (Exception e) {
         ;
      }

   }

   final void drawSprite(Graphics graphics, byte frame, int drawX, int drawY) {
      if(GameMap.useBase && super.visible & (drawX >= GameMap.cameraX - 16) & (drawX < GameMap.cameraX + 128) & (drawY >= GameMap.cameraY) & (drawY < GameMap.cameraY + 128)) {
         // Lifts the frame by its height minus 16 so its bottom sits on the 16-pixel cell; level 3
         // frames are 30 high, so they draw 14 pixels above drawY.
         graphics.drawImage(frames[frame], drawX, drawY - (frameHeights[GameMap.currentLevel] - 16), 0);
      }

   }
}
