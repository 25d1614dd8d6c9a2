/*
 * Runs the hero of a tile-based action game one level at a time. Each paint call moves the hero a
 * tile and draws the map. It then updates either the level boss (while level.useBase is off) or
 * the minions (while it is on), draws the hero, HUD and messages, and handles pickups. Boss
 * behaviour comes from small state machines chosen per level; they share static state (aiState,
 * phaseTimer, aiReady, idle, attackPhase) and report to the combat code through boss.active for a
 * contact hit and boss.health for death. Experience, tier, maxHealth and item counts are kept
 * here, and saveGame writes them to the "rpg" record store when a level is completed, for loadGame
 * to read back. startLevel must run before paint, because paint relies on the level, boss and
 * minions it creates.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Uses the x, y, health, attack, state and active fields of Entity. x and y are pixel positions
 * whose tile is x / 16 and y / 16. state picks the pose drawFrame shows: 0 to 3 follow facing and
 * 12 is the hit pose. active marks a pending sword swing, which fightMinion and updateActors each
 * clear once they have handled it.
 */
public final class PrinceHero extends Entity {
   Image heartImage = null;
   Image boyImage = null;
   Image swordImage = null;
   GameMap level = null;
   /**
    * One Enemy per entry of level.hotspots, in the same order: hotspots[i] holds the tile column
    * and row where minions[i] is drawn and tested for adjacency.
    */
   Enemy[] minions = null;
   BossSprite boss = null;
   /**
    * Set only by the one-argument constructor; checkPickups reaches toolView and the busy flag
    * through it.
    */
   MainCanvas canvas;
   /**
    * drawFrame indexes boyFrames up to 9 and drawFacingSword indexes swordFrames up to 2.
    */
   Image[] swordFrames = null;
   Image[] boyFrames = null;
   /**
    * Static, like the other progression fields, so these values belong to the class rather than
    * one hero; each constructor resets maxHealth, moveStep, tier and experience.
    */
   static int maxHealth;
   /**
    * Read by moveHero and drawHero; a transfer pickup clears it so the hero stops where he lands.
    */
   static boolean walking = false;
   /**
    * 16 makes every step exactly one tile, which the x / 16 and y / 16 tile tests throughout rely
    * on.
    */
   static int moveStep;
   static int tier;
   /**
    * Set by updateTier from experience; it is subtracted from every minion and boss hit.
    */
   static int armor;
   static int experience;
   /**
    * 0 left, 1 right, 2 up, 3 down, as moveHero applies it; it is also the resting pose number.
    */
   byte facing;
   /**
    * Shared by drawHero and drawBoy, which wrap it at different limits, and reset by a transfer
    * pickup.
    */
   byte animFrame = 0;
   /**
    * Type code of the last visibleTiles entry the hero stood on, or -1; drawPickupMessage shows
    * its text and then resets it.
    */
   int lastPickup = -1;
   /**
    * Millisecond timestamps where zero means not started; their 10-second checks subtract
    * MainCanvas.pausedTotalTime so time spent paused is not counted.
    */
   long flowerTime = 0L;
   long pauseCheckTime = 0L;
   long shadowWaterTime = 0L;
   long currentTime = 0L;
   /**
    * Start of the 45-second check in checkPickups; each call pushes it 1 ms later.
    */
   long sessionStart = System.currentTimeMillis();
   /**
    * Frame counter shared by drawExpMessage and drawPickupMessage; each message lasts until it
    * passes 5.
    */
   byte textTimer = 0;
   /**
    * Minion last found next to the hero by findMinionDirection or isFacingMinion, or -1;
    * drawMinions adds only this minion's lunge.
    */
   int minionIndex = -1;
   /**
    * Item counts; saveGame stores each as a single byte.
    */
   int shadowWaters;
   int mysteryFlowers;
   int magicUmbrellas;
   int moonLights;
   int magicLocks;
   /**
    * While true, fightMinion skips updateTier; it is cleared 10 unpaused seconds after flowerTime.
    */
   boolean flowerActive = false;
   boolean showExp = false;
   /**
    * Current boss AI state, shared by updateBossAi1 to 4, retreatBoss and the transfer pickup; its
    * meaning depends on which AI runs that tick.
    */
   static int aiState = 0;
   /**
    * Wander direction flags for moveBossHorizontal and moveBossVertical.
    */
   boolean movingLeft = false;
   Random random = new Random();
   boolean movingDown = false;
   boolean swayToggle = true;
   /**
    * False while freezeBoss holds the boss in place; updateActors lets a sword hit land only while
    * it is true.
    */
   static boolean idle = true;
   static int savedX;
   static int savedY;
   /**
    * One-shot latch for advanceBoss, restored by updateBossAi4; while it is false, updateBoss and
    * updateActors show the boss in state 1.
    */
   static boolean firstRun;
   /**
    * Set by an AI on a tick it spends wandering; updateBoss uses it to step attackPhase.
    */
   static boolean wanderedThisTick;
   /**
    * Countdown in AI ticks; each updateBossAi method decrements it once per call, and aiReady
    * turns true when it runs out.
    */
   static int phaseTimer;
   /**
    * When true the AI may change aiState; freezeBoss, startRecover and advanceBoss clear it to
    * hold a state, and the state-4 branches clear it to hold the retreat.
    */
   static boolean aiReady;
   static boolean introDone;
   /**
    * Picks which AI runs on levels 2 to 5; see updateBoss.
    */
   public static int attackPhase;
   /**
    * Cleared on the first boss respawn, so later kills add no experience and show no +100.
    */
   boolean canScore = true;
   /**
    * Time of the last boss kill on level 2 or above, or 0 when no respawn is pending.
    */
   long bossKillTime;
   long bossNow;
   byte bossRespawns;
   /**
    * A boss hit starts the upward shake that updateHitShake plays in 4-pixel increments.
    */
   boolean hitFlash;
   int shakeOffset;
   /**
    * Handle for the "rpg" record store, shared by openStore, closeStore, hasSave and the load and
    * save methods.
    */
   static RecordStore store;

   static {
      // Static fields are set once per class load, not per instance or level: neither constructor
      // nor startLevel resets aiState, phaseTimer, firstRun, aiReady, idle or attackPhase, so boss
      // AI state carries from one level into the next.
      firstRun = true;
      wanderedThisTick = false;
      phaseTimer = 0;
      aiReady = true;
      introDone = true;
      attackPhase = 0;
   }

   public PrinceHero(MainCanvas canvas) {
      this.facing = 1;
      moveStep = 16;
      tier = 0;
      // Carries experience and moonLights over from toolView's saved values. The no-argument
      // constructor starts both at zero and leaves canvas unset.
      experience = canvas.toolView.savedScore;
      this.facing = 1;
      this.shadowWaters = 0;
      this.mysteryFlowers = 0;
      this.magicUmbrellas = 0;
      this.moonLights = canvas.toolView.savedSpeed;
      this.magicLocks = 0;
      this.bossKillTime = 0L;
      this.bossRespawns = 0;
      this.hitFlash = false;
      this.shakeOffset = 0;
      this.canvas = canvas;
      // maxHealth follows the starting health, so the HUD bar begins full.
      this.health = 100;
      maxHealth = this.health;

      try {
         this.boyImage = Image.createImage("/boy.png");
         this.swordImage = Image.createImage("/sword.png");
         this.heartImage = Image.createImage("/heart.png");
      } catch (Exception e) {
      }

      // Cut into frames of 22 by 32 and 35 by 15 pixels; the source sheets are dropped once split.
      this.boyFrames = MainCanvas.splitImage(this.boyImage, 22, 32, 2, 5);
      this.boyImage = null;
      this.swordFrames = MainCanvas.splitImage(this.swordImage, 35, 15, 1, 3);
      this.swordImage = null;
   }

   public PrinceHero() {
      this.facing = 1;
      moveStep = 16;
      tier = 0;
      experience = 0;
      this.facing = 1;
      this.shadowWaters = 0;
      this.mysteryFlowers = 0;
      this.magicUmbrellas = 0;
      this.moonLights = 0;
      this.magicLocks = 0;
      this.bossKillTime = 0L;
      this.bossRespawns = 0;
      this.hitFlash = false;
      this.shakeOffset = 0;
      this.health = 100;
      maxHealth = this.health;

      try {
         this.boyImage = Image.createImage("/boy.png");
         this.swordImage = Image.createImage("/sword.png");
         this.heartImage = Image.createImage("/heart.png");
      } catch (Exception e) {
      }

      this.boyFrames = MainCanvas.splitImage(this.boyImage, 22, 32, 2, 5);
      this.boyImage = null;
      this.swordFrames = MainCanvas.splitImage(this.swordImage, 35, 15, 1, 3);
      this.swordImage = null;
   }

   final void startLevel(short levelIndex) {
      // Builds fresh per-level state: a new map and boss, stats derived from current experience,
      // and one Enemy per hotspot at that hotspot's tile.
      this.level = new GameMap(levelIndex);
      this.boss = new BossSprite();
      this.updateTier();
      Enemy.loadSprites(levelIndex);
      this.minions = new Enemy[this.level.hotspots.length];

      for(int index = 0; index < this.level.hotspots.length; ++index) {
         this.minions[index] = new Enemy(this.level.hotspots[index][0], this.level.hotspots[index][1]);
      }

      // Drops any sword swing left pending from before the level started.
      this.active = false;
      // Start positions are a tile corner plus 1 pixel, so level 1 starts at (65, 33), tile column
      // 4 and row 2. They are indexed by level.currentLevel, which must be 0 to 5.
      int[] startX = new int[]{33, 65, 33, 33, 33, 33};
      int[] startY = new int[]{33, 33, 49, 65, 33, 49};
      this.x = startX[this.level.currentLevel];
      this.y = startY[this.level.currentLevel];
      // State 1 matches the initial facing of 1, so the first frame shows the right-facing resting
      // pose.
      this.state = 1;
   }

   private void updateTier() {
      // Finds the tier whose band, from 100 times one threshold up to 100 times the next, holds
      // experience, then looks up attack and armor for that tier. Experience 350 falls in 300 to
      // 599, giving tier 2 with attack 15 and armor 10; 5500 or more gives tier 10 with attack 70
      // and armor 50. A negative experience matches no band and leaves tier as it was.
      int[] thresholds = new int[]{0, 1, 3, 6, 10, 15, 21, 28, 36, 45, 55};
      if (experience < 100 * thresholds[thresholds.length - 1]) {
         for(int index = 0; index < thresholds.length - 1; ++index) {
            if (experience >= 100 * thresholds[index] && experience < 100 * thresholds[index + 1]) {
               tier = index;
            }
         }
      } else {
         tier = thresholds.length - 1;
      }

      int[] attackByTier = new int[]{5, 10, 15, 20, 25, 30, 35, 40, 45, 60, 70};
      int[] armorByTier = new int[]{0, 5, 10, 10, 15, 15, 20, 20, 25, 30, 50};
      // updateActors calls this every frame and fightMinion does too unless flowerActive is set,
      // so any other change to attack or armor lasts only until the next call.
      this.attack = attackByTier[tier];
      armor = armorByTier[tier];
   }

   private void drawHud(Graphics graphics, int left, int top) {
      // Scales health to the 50-pixel bar: 60 of 120 gives 25. Coordinates add the camera offset,
      // so left and top are view positions; the 38 passed by paint centres the 52-pixel frame on
      // the 128-pixel-wide view.
      int fill = 50 * this.health / maxHealth;
      drawHealthBar(graphics, left + this.level.cameraX, top + this.level.cameraY, fill);
      graphics.drawImage(this.heartImage, left - 13 + this.level.cameraX, top + this.level.cameraY - 5, 0);
      if (!this.level.useBase && this.boss.visible) {
         // The divisors match the respawn health in updateRespawn, so a boss at full health fills
         // the bar: 250 / 5, 350 / 7, 750 / 15 and 1000 / 20 all give 50. This bar sits 108 pixels
         // above the hero's.
         byte[] divisors = new byte[]{2, 5, 5, 7, 15, 20};
         drawHealthBar(graphics, left + this.level.cameraX - 5, top + this.level.cameraY - 128 + 20, this.boss.health / divisors[this.level.currentLevel]);
      }

   }

   private static void drawHealthBar(Graphics graphics, int left, int top, int fill) {
      // Draws a 52 by 8 yellow frame with stepped two-pixel caps at each end, clears the 50 by 6
      // interior to black, then fills fill pixels of it red from the left; fill 50 is a full bar
      // and 0 draws no red.
      graphics.setColor(0xF8FC38);
      graphics.drawRect(left, top, 51, 7);
      graphics.fillRect(left - 1, top + 1, 1, 6);
      graphics.fillRect(left - 2, top + 2, 1, 4);
      graphics.fillRect(left + 52, top + 1, 1, 6);
      graphics.fillRect(left + 53, top + 2, 1, 4);
      graphics.setColor(0);
      graphics.fillRect(left + 1, top + 1, 50, 6);
      graphics.setColor(0xE00707);
      graphics.fillRect(left + 1, top + 1, fill, 6);
   }

   private void drawFrame(Graphics graphics, int pose, int left, int top, int anchor) {
      // Maps a pose to a sheet frame: 0 to 3 are resting facings, 4 to 11 walking pairs and 12 the
      // hit pose on frame 6. Left and right share images: poses 0 and 1 use frame 1, and 4/5 and
      // 6/7 use frames 4 and 9, the 1, 6 and 7 versions drawn mirrored. Every frame is lifted 2
      // pixels.
      byte[] frameForPose = new byte[]{1, 1, 0, 5, 4, 9, 4, 9, 2, 7, 3, 8, 6};
      if (pose != 1 && pose != 6 && pose != 7) {
         graphics.drawImage(this.boyFrames[frameForPose[pose]], left, top - 2, anchor);
      } else {
         // 8192 mirrors the frame horizontally
         DirectUtils.getDirectGraphics(graphics).drawImage(this.boyFrames[frameForPose[pose]], left, top - 2, anchor, 8192);
      }
   }

   private void drawHero(Graphics graphics) {
      if (walking) {
         // Walking alternates two poses per facing: 4/5, 6/7, 8/9 and 10/11 for facings 0 to 3.
         // animFrame cycles 0 to 5 here, so animFrame % 2 flips every frame.
         byte[] walkPoses = new byte[]{4, 6, 8, 10};
         if (this.animFrame > 4) {
            this.animFrame = 0;
         } else {
            ++this.animFrame;
         }

         // The frame's bottom-left corner goes 4 pixels left of x and 15 below y, before
         // drawFrame's 2-pixel lift, so the 32-pixel-tall sprite rises above the hero's tile.
         this.drawFrame(graphics, walkPoses[this.facing] + this.animFrame % 2, this.x - 4, this.y + 15, Graphics.LEFT | Graphics.BOTTOM);
      } else {
         // Standing still draws state: the facing, or 12 on a frame when the hero was hit.
         this.drawFrame(graphics, this.state, this.x - 4, this.y + 15, Graphics.LEFT | Graphics.BOTTOM);
      }

   }

   private void drawFacingSword(Graphics graphics) {
      // Frame 2 serves both sideways swings, mirrored when facing right, frame 1 the upward swing
      // and frame 0 the downward one; each offset puts the blade on the facing side.
      switch(this.facing) {
      case 0:
         graphics.drawImage(this.swordFrames[2], this.x - 11, this.y + 10, Graphics.LEFT | Graphics.BOTTOM);
         break;
      case 1:
         DirectUtils.getDirectGraphics(graphics).drawImage(this.swordFrames[2], this.x - 8, this.y + 5, Graphics.LEFT | Graphics.BOTTOM, 8192);
         break;
      case 2:
         graphics.drawImage(this.swordFrames[1], this.x - 7, this.y - 3, Graphics.LEFT | Graphics.BOTTOM);
         break;
      case 3:
         graphics.drawImage(this.swordFrames[0], this.x - 10, this.y + 20, Graphics.LEFT | Graphics.BOTTOM);
      }

   }

   private void drawPrince(Graphics graphics) {
      Image princeImage = null;

      try {
         princeImage = Image.createImage("/prince.png");
      } catch (Exception e) {
      }

      // The prince appears only once the boss is gone, at map position (160, 128), the bottom of
      // tile column 10 and row 8.
      if (!this.boss.visible) {
         graphics.drawImage(princeImage, 160, 128, Graphics.HCENTER | Graphics.BOTTOM);
         // Tiles 9 to 11 across and 7 to 9 down surround that spot; standing there plays the
         // ending, and stepping away resets StoryScene's bar so the ending starts over on return.
         if (this.x / 16 >= 9 && this.x / 16 <= 11 && this.y / 16 >= 7 && this.y / 16 <= 9) {
            StoryScene.drawEnding(graphics);
         } else {
            StoryScene.barShrinking = false;
            StoryScene.barHeight = 0;
         }
      }

   }

   private void checkPickups() {
      // Besides pickups, this drives toolView: stage 2 shows option 3 and skips the rest of the
      // method for this frame, pickups included.
      if (this.canvas.toolView.stage == 2) {
         this.canvas.toolView.option = 3;
         this.canvas.toolView.show();
      } else {
         // Because sessionStart moves 1 ms later per call, the 45-second limit counts wall time
         // less one millisecond per frame; once it passes with stage 0, the held key is released
         // before option 3 is shown.
         this.sessionStart += 1L;
         if ((System.currentTimeMillis() - this.sessionStart) / 1000L >= 45L && this.canvas.toolView.stage == 0) {
            this.canvas.toolView.option = 3;
            this.canvas.keyReleased(this.canvas.lastKey);
            this.canvas.toolView.show();
         } else {
            // busy is false only when currentLevel is at least toolView.level and toolView.level
            // is 2 or less, and only then is option 1 shown; toolView.level 1, for example, shows
            // it from level 1 on.
            if (this.level.currentLevel > this.canvas.toolView.level - 1 && this.canvas.toolView.level <= 2) {
               this.canvas.busy = false;
            } else {
               this.canvas.busy = true;
            }

            this.canvas.toolView.option = 1;
            if (!this.canvas.busy) {
               this.canvas.toolView.show();
            }

            // Each visibleTiles row holds a type code and a tile column and row, and the entry on
            // the hero's tile is handled. Types 0 to 8 are always consumed and 11 to 14 only once
            // shown. Types 9 (exit) and 10 (transfer) stay in place and act on every frame the
            // hero stands on them.
            for(int index = 0; index < TileMap.tileCount; ++index) {
               if (this.x / 16 == TileMap.visibleTiles[index][1] && this.y / 16 == TileMap.visibleTiles[index][2]) {
                  // Recorded even when the switch below does nothing; drawPickupMessage checks the
                  // same shown and open flags before printing.
                  this.lastPickup = TileMap.visibleTiles[index][0];
                  switch(TileMap.visibleTiles[index][0]) {
                  case 0:
                     // Raises only the cap; current health stays, so the HUD bar gets shorter.
                     maxHealth += 10;
                     break;
                  case 1:
                     experience += 40;
                     break;
                  case 2:
                     experience += 20;
                     break;
                  case 3:
                     experience += 60;
                     break;
                  case 4:
                     ++this.shadowWaters;
                     break;
                  case 5:
                     ++this.magicLocks;
                     break;
                  case 6:
                     ++this.mysteryFlowers;
                     break;
                  case 7:
                     ++this.moonLights;
                     break;
                  case 8:
                     ++this.magicUmbrellas;
                     break;
                  case 9:
                     // Exit rule per level: 0 to 2 need the boss gone; 3 needs the silver seal; 4
                     // needs the silver and gold seals with the boss gone; 5 needs all three seals
                     // and the evil eye, and switches to PALACE_SCREEN instead of advancing.
                     if (this.level.currentLevel < 3 && !this.boss.visible || this.level.currentLevel == 3 && TileMap.silverSealTaken || this.level.currentLevel == 4 && TileMap.silverSealTaken && TileMap.goldSealTaken && !this.boss.visible || this.level.currentLevel == 5 && TileMap.silverSealTaken && TileMap.goldSealTaken && TileMap.crystalSealTaken && TileMap.evilEyeTaken) {
                        if (this.level.currentLevel == 5) {
                           MainCanvas.state = MainCanvas.PALACE_SCREEN;
                        } else {
                           // The level number is raised before saveGame, so the saved record
                           // resumes at the next level; the canvas then switches to LEVEL_INTRO.
                           ++this.level.currentLevel;
                           this.saveGame();
                           MainCanvas.state = MainCanvas.LEVEL_INTRO;
                        }
                     }
                     break;
                  case 10:
                     if (TileMap.transferOpen) {
                        // Swaps between the boss grid and the minion base. Clearing walking and
                        // aiState stops the hero and returns the boss to state 0, and the camera
                        // is rebuilt for the hero's position.
                        this.level.useBase = !this.level.useBase;
                        walking = false;
                        aiState = 0;
                        this.scrollToHero();
                        // Each level then shifts the camera down by a fixed 16 to 64 pixels, on
                        // both directions of the swap.
                        if (this.level.currentLevel == 0) {
                           this.level.cameraY += 32;
                        }

                        if (this.level.currentLevel == 1) {
                           this.level.cameraY += 48;
                        }

                        if (this.level.currentLevel == 2) {
                           this.level.cameraY += 16;
                        }

                        if (this.level.currentLevel == 3) {
                           this.level.cameraY += 32;
                        }

                        if (this.level.currentLevel == 4) {
                           this.level.cameraY += 64;
                        }

                        if (this.level.currentLevel == 5) {
                           this.level.cameraY += 48;
                        }
                     }

                     // Restarts the animation counter shared by drawHero and drawBoy, whether or
                     // not the transfer point was open.
                     this.animFrame = 0;
                     break;
                  case 11:
                     // A seal can be taken only after unlockItems has shown it. Taking it turns
                     // the entry into type -1 at column -10, which no hero tile matches, so each
                     // seal is collected once.
                     if (TileMap.silverSealShown) {
                        TileMap.silverSealTaken = true;
                        if (this.level.currentLevel == 3) {
                           TileMap.transferOpen = true;
                        }

                        // On levels 4 and 5 the transfer point opens only when silver and gold are
                        // both held, whichever of the two is taken second.
                        if (this.level.currentLevel == 4 && TileMap.silverSealTaken && TileMap.goldSealTaken) {
                           TileMap.transferOpen = true;
                        }

                        if (this.level.currentLevel == 5 && TileMap.silverSealTaken && TileMap.goldSealTaken) {
                           TileMap.transferOpen = true;
                        }

                        TileMap.visibleTiles[index][0] = -1;
                        TileMap.visibleTiles[index][1] = -10;
                     }
                     break;
                  case 12:
                     if (TileMap.silverSealShown && TileMap.goldSealShown) {
                        TileMap.goldSealTaken = true;
                        if (this.level.currentLevel == 4 && TileMap.silverSealTaken && TileMap.goldSealTaken) {
                           TileMap.transferOpen = true;
                        }

                        if (this.level.currentLevel == 5 && TileMap.silverSealTaken && TileMap.goldSealTaken) {
                           TileMap.transferOpen = true;
                        }

                        TileMap.visibleTiles[index][0] = -1;
                        TileMap.visibleTiles[index][1] = -10;
                     }
                     break;
                  case 13:
                     if (TileMap.silverSealShown && TileMap.goldSealShown && TileMap.crystalSealShown) {
                        TileMap.crystalSealTaken = true;
                        // The crystal seal also opens the portal.
                        TileMap.portalOpen = true;
                        TileMap.visibleTiles[index][0] = -1;
                        TileMap.visibleTiles[index][1] = -10;
                     }
                     break;
                  case 14:
                     if (TileMap.evilEyeShown) {
                        TileMap.evilEyeTaken = true;
                        TileMap.visibleTiles[index][0] = -1;
                        TileMap.visibleTiles[index][1] = -10;
                     }
                  }

                  // Types 0 to 8 are cleared here whatever they did; entries already cleared to -1
                  // pass this test too and simply get the same values again.
                  if (TileMap.visibleTiles[index][0] <= 8) {
                     TileMap.visibleTiles[index][0] = -1;
                     TileMap.visibleTiles[index][1] = -10;
                  }
               }
            }

         }
      }
   }

   private void drawPickupMessage(Graphics graphics) {
      // Pickup handling runs from here, once per paint, before the message for lastPickup is
      // drawn.
      this.checkPickups();
      graphics.setColor(0xFFFFFF);
      // Two strings per type: index type * 2 holds the text and type * 2 + 1 a second line, which
      // is empty for every type. Types 9 to 14 get a name only while their flag is set; type 3,
      // for example, prints the +60 experience line.
      String[] messages = new String[]{"红樱桃: +10 生命上限", "", "蓝星石: +40 经验", "", "红星石: +20 经验", "", "绿星石: +60 经验", "", "法宝：无影水", "", "法宝：魔锁", "", "法宝：神秘花", "", "法宝：金月亮", "", "法宝：魔伞", "", TileMap.portalOpen ? "传送门" : "", "", TileMap.transferOpen ? "传输点" : "", "", TileMap.silverSealShown ? "银封印" : "", "", TileMap.goldSealShown ? "金封印" : "", "", TileMap.crystalSealShown ? "水晶封印" : "", "", TileMap.evilEyeShown ? "邪恶之睛" : "", ""};
      // A lastPickup whose flag is not set stays recorded, without drawing or advancing the timer,
      // until another tile replaces it.
      if (this.lastPickup >= 0 && this.lastPickup <= 8 || this.lastPickup == 11 && TileMap.silverSealShown || this.lastPickup == 12 && TileMap.goldSealShown || this.lastPickup == 13 && TileMap.crystalSealShown || this.lastPickup == 14 && TileMap.evilEyeShown || this.lastPickup == 10 && TileMap.transferOpen || this.lastPickup == 9 && TileMap.portalOpen) {
         ++this.textTimer;
         graphics.drawString(messages[this.lastPickup * 2], this.level.cameraX + 64, this.level.cameraY + 10, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString(messages[this.lastPickup * 2 + 1], this.level.cameraX + 64, this.level.cameraY + 30, Graphics.HCENTER | Graphics.TOP);
         // The sixth counted frame clears the message; textTimer is also advanced by
         // drawExpMessage, so two messages running together each end sooner.
         if (this.textTimer > 5) {
            this.lastPickup = -1;
            this.textTimer = 0;
         }
      }

   }

   final void killNearbyMinions() {
      // Clears every hotspot in the 8 by 8 tile square that runs from 3 tiles left of and above
      // the hero to 4 right of and below him; hero tile (10, 5) covers columns 7 to 14 and rows 2
      // to 9. Each cleared hotspot moves to column -30, so drawMinions draws it far off the map
      // and the adjacency tests miss it. Each one adds 10 experience and a kill, but
      // minions[i].visible is left unchanged.
      for(int index = 0; index < this.level.hotspots.length; ++index) {
         for(int col = this.x / 16 - 3; col <= this.x / 16 + 4; ++col) {
            for(int row = this.y / 16 - 3; row <= this.y / 16 + 4; ++row) {
               if (this.level.hotspots[index][0] == col && this.level.hotspots[index][1] == row) {
                  this.level.hotspots[index][0] = -30;
                  experience += 10;
                  ++Enemy.killCount;
               }
            }
         }
      }

   }

   private int findMinionDirection() {
      // Returns the side of the first visible minion in an orthogonally adjacent tile, whatever
      // the facing: 0 left, 1 right, 2 above, 3 below, or -1 if there is none. It also records
      // that minion in minionIndex; when several are adjacent, the lowest index wins.
      for(int index = 0; index < this.level.hotspots.length; ++index) {
         if (this.minions[index].visible) {
            if (this.x / 16 - 1 == this.level.hotspots[index][0] && this.y / 16 == this.level.hotspots[index][1]) {
               this.minionIndex = index;
               return 0;
            }

            if (this.x / 16 + 1 == this.level.hotspots[index][0] && this.y / 16 == this.level.hotspots[index][1]) {
               this.minionIndex = index;
               return 1;
            }

            if (this.y / 16 - 1 == this.level.hotspots[index][1] && this.x / 16 == this.level.hotspots[index][0]) {
               this.minionIndex = index;
               return 2;
            }

            if (this.y / 16 + 1 == this.level.hotspots[index][1] && this.x / 16 == this.level.hotspots[index][0]) {
               this.minionIndex = index;
               return 3;
            }
         }
      }

      this.minionIndex = -1;
      return -1;
   }

   private byte blockedDirection() {
      // Returns the facing direction when something stands in the way there, or -1, and moveHero
      // refuses a step in the returned direction. On the base grid the obstacle is a visible
      // minion in the next tile.
      if (this.level.useBase) {
         for(int index = 0; index < this.level.hotspots.length; ++index) {
            if (this.minions[index].visible && this.level.useBase) {
               if (this.x / 16 - 1 == this.level.hotspots[index][0] && this.y / 16 == this.level.hotspots[index][1] && this.facing == 0) {
                  return 0;
               }

               if (this.x / 16 + 1 == this.level.hotspots[index][0] && this.y / 16 == this.level.hotspots[index][1] && this.facing == 1) {
                  return 1;
               }

               if (this.y / 16 - 1 == this.level.hotspots[index][1] && this.x / 16 == this.level.hotspots[index][0] && this.facing == 2) {
                  return 2;
               }

               if (this.y / 16 + 1 == this.level.hotspots[index][1] && this.x / 16 == this.level.hotspots[index][0] && this.facing == 3) {
                  return 3;
               }
            }
         }

         return -1;
      } else {
         // Off the base grid only the boss blocks, and only rightward and downward. Facing right,
         // boss.x must lie from x to x + 32 with the two y values less than 16 apart, so a hero at
         // x 64 is blocked by a boss at x 80.
         if (this.boss.visible) {
            if (this.x + 32 >= this.boss.x && this.x + 32 <= this.boss.x + 32 && this.y > this.boss.y - 16 && this.y < this.boss.y + 16 && this.facing == 1) {
               return 1;
            }

            if (this.y + 32 >= this.boss.y && this.y + 32 <= this.boss.y + 32 && this.x > this.boss.x - 16 && this.x < this.boss.x + 16 && this.facing == 3) {
               return 3;
            }
         }

         return -1;
      }
   }

   private void drawMinions(Graphics graphics) {
      // nextInt() % 3 lies in -2 to 2. The first three hotspots shift by jitter * 2 - 1 (from -5
      // to 3 pixels) and the rest by the opposite amount (from -3 to 5), so the two groups shake
      // against each other.
      int jitter = new Random().nextInt() % 3;

      for(int index = 0; index < this.level.hotspots.length; ++index) {
         if (this.minions[index].visible) {
            int offsetX = 0;
            int offsetY = 0;
            // A minion in state 2, just struck, is drawn 20 pixels further along the hero's facing
            // direction as knockback.
            if (this.minions[index].state == 2) {
               if (this.facing == 0) {
                  offsetX = -20;
               } else if (this.facing == 1) {
                  offsetX = 20;
               } else if (this.facing == 2) {
                  offsetY = -20;
               } else if (this.facing == 3) {
                  offsetY = 20;
               }
            } else {
               offsetX = 0;
               offsetY = 0;
            }

            // Positions are tile times 16; only the minion in minionIndex adds its lunge offset.
            this.minions[index].drawSprite(graphics, this.minions[index].state, offsetX + this.level.hotspots[index][0] * 16 + (index / 3 == 0 ? jitter * 2 - 1 : 1 - jitter * 2) + (this.minionIndex != index ? 0 : this.minions[this.minionIndex].lungeX), offsetY + this.level.hotspots[index][1] * 16 + (this.minionIndex != index ? 0 : this.minions[this.minionIndex].lungeY));
         }
      }

   }

   private void attackMinion() {
      // Each frame an adjacent minion slides 2 pixels toward the hero (one on his left moves
      // right). After 8 frames its offset reaches 16, a full tile, and the strike resolves below;
      // until then state 0 is shown.
      if (this.findMinionDirection() != -1) {
         switch(this.findMinionDirection()) {
         case 0:
            this.minions[this.minionIndex].lungeX += 2;
            break;
         case 1:
            this.minions[this.minionIndex].lungeX -= 2;
            break;
         case 2:
            this.minions[this.minionIndex].lungeY += 2;
            break;
         case 3:
            this.minions[this.minionIndex].lungeY -= 2;
         }

         if (Math.abs(this.minions[this.minionIndex].lungeX) == 16 || Math.abs(this.minions[this.minionIndex].lungeY) == 16) {
            this.currentTime = System.currentTimeMillis();
            // After a full tile the lunge lands. It strikes only if 无影水 has never been used or
            // more than 10 s of unpaused time have passed since, and pausedTotalTime is consumed
            // when it does.
            if (this.shadowWaterTime <= 0L || this.currentTime - this.shadowWaterTime - MainCanvas.pausedTotalTime >= 10000L) {
               MainCanvas.pausedTotalTime = 0L;
               this.minions[this.minionIndex].fired = true;
            } else {
               this.minions[this.minionIndex].fired = false;
            }

            // State 1 and a lunge back at 0 start the next approach from the minion's own tile.
            this.minions[this.minionIndex].state = 1;
            this.minions[this.minionIndex].lungeX = 0;
            this.minions[this.minionIndex].lungeY = 0;
         } else {
            this.minions[this.minionIndex].state = 0;
         }
      }

   }

   private boolean isFacingMinion() {
      // Like findMinionDirection, but it counts a minion only on the side the hero faces, so the
      // sword hits what he looks at; it overwrites minionIndex with -1 when there is none.
      for(int index = 0; index < this.level.hotspots.length; ++index) {
         if (this.minions[index].visible) {
            if (this.x / 16 - 1 == this.level.hotspots[index][0] && this.y / 16 == this.level.hotspots[index][1] && this.facing == 0 || this.x / 16 + 1 == this.level.hotspots[index][0] && this.y / 16 == this.level.hotspots[index][1] && this.facing == 1 || this.y / 16 - 1 == this.level.hotspots[index][1] && this.x / 16 == this.level.hotspots[index][0] && this.facing == 2 || this.y / 16 + 1 == this.level.hotspots[index][1] && this.x / 16 == this.level.hotspots[index][0] && this.facing == 3) {
               this.minionIndex = index;
               return true;
            }
         }
      }

      this.minionIndex = -1;
      return false;
   }

   private void fightMinion(Graphics graphics) {
      // Order matters: attackMinion advances the approach and sets fired, the minion's strike is
      // then applied, and only then does the hero's swing run isFacingMinion, which replaces
      // minionIndex for the next draw.
      this.attackMinion();
      if (!this.flowerActive) {
         this.updateTier();
      }

      if (this.minionIndex != -1 && this.minions[this.minionIndex].fired) {
         // A strike costs the minion's attack less armor and shows the hit pose 12 this frame;
         // clearing fired limits each lunge to one hit.
         this.health -= this.minions[this.minionIndex].attack - armor;
         this.state = 12;
         this.minions[this.minionIndex].lungeX = 0;
         this.minions[this.minionIndex].fired = false;
      } else {
         this.state = this.facing;
      }

      this.pauseCheckTime = System.currentTimeMillis();
      // The flower ends 10 unpaused seconds after flowerTime. On any frame where it has not ended,
      // pausedTotalTime is zeroed, and the shadow water check and the boss respawn timer subtract
      // that same value.
      if (this.flowerTime > 0L && this.pauseCheckTime - this.flowerTime - MainCanvas.pausedTotalTime > 10000L) {
         this.flowerActive = false;
      } else {
         MainCanvas.pausedTotalTime = 0L;
      }

      // One pending swing deals attack once to the minion the hero faces and is then cleared. A
      // minion at 0 health or below becomes invisible and counts as a kill worth 10 experience.
      if (this.active) {
         this.drawFacingSword(graphics);
         if (this.isFacingMinion()) {
            this.minions[this.minionIndex].health -= this.attack;
            this.minions[this.minionIndex].state = 2;
            if (this.minions[this.minionIndex].health <= 0) {
               this.minions[this.minionIndex].visible = false;
               ++Enemy.killCount;
               experience += 10;
               this.showExp = true;
            }
         }

         this.active = false;
      }

      // The division runs first: for example, minionCounts 10 gives 3*2+2 = 8, so the ninth kill
      // opens the transfer point on levels 0 to 2.
      if (this.level.currentLevel <= 2 && Enemy.killCount > 3 * (Enemy.minionCounts[this.level.currentLevel] / 4) + 2) {
         TileMap.transferOpen = true;
      }

   }

   private void drawExpMessage(Graphics graphics) {
      if (this.showExp) {
         graphics.setColor(0xFFFFFF);
         // +10 matches a minion kill on the base grid; off it, the +100 boss text shows only while
         // canScore is set, though the timer still runs.
         if (this.level.useBase) {
            graphics.drawString("经验 + 10", this.level.cameraX + 64, this.level.cameraY + 10, Graphics.HCENTER | Graphics.TOP);
         } else if (this.canScore) {
            graphics.drawString("经验 + 100", this.level.cameraX + 64, this.level.cameraY + 10, Graphics.HCENTER | Graphics.TOP);
         }

         ++this.textTimer;
         // The message lasts six calls: timer values 1 to 5 keep it, and 6 ends it and resets the
         // shared timer.
         this.showExp = this.textTimer <= 5;
         this.textTimer = this.textTimer > 5 ? 0 : this.textTimer;
      }

   }

   /**
    * While movingLeft is false the boss moves toward larger x until it passes 96 plus a random
    * 0..59, then toward smaller x until it drops below 32 plus 0..59. The bound is rerolled on
    * every call.
    */
   private void moveBossHorizontal(int step) {
      int roll = this.random.nextInt();
      if (!this.movingLeft) {
         boss.x += step;
         if (boss.x > 96 + Math.abs(roll % 60)) {
            this.movingLeft = true;
         }
      } else {
         boss.x -= step;
         if (boss.x < 32 + Math.abs(roll % 60)) {
            this.movingLeft = false;
         }
      }

   }

   private void moveBossVertical(int step) {
      // Mirror of moveBossHorizontal on y: it moves up while movingDown is false until y is at
      // most 48 plus 0 to 59, then down until y is at least 96 plus 0 to 59, with a new random
      // bound each call.
      int roll = this.random.nextInt();
      if (!this.movingDown) {
         boss.y -= step;
         if (boss.y <= 48 + Math.abs(roll % 60)) {
            this.movingDown = true;
         }
      } else {
         boss.y += step;
         if (boss.y >= 96 + Math.abs(roll % 60)) {
            this.movingDown = false;
         }
      }

   }

   private void chaseHero(int step) {
      // Moves step pixels on both axes toward the hero, so the boss travels diagonally. An equal
      // coordinate counts as less, so a boss level with the hero on an axis alternates between
      // that coordinate and step past it.
      if (boss.x > x) {
         boss.x -= step;
      } else {
         boss.x += step;
      }

      if (boss.y > y) {
         boss.y -= step;
      } else {
         boss.y += step;
      }

   }

   private void retreatBoss(int step) {
      int push;
      // With the hero in the right half of the 128-pixel view the boss is pushed 16 pixels left,
      // otherwise 16 right.
      if (x - this.level.cameraX >= 64) {
         push = -16;
      } else {
         push = 16;
      }

      // Only state 4 calls this, so the boss keeps retreating while within 4 tiles and otherwise
      // drops to wandering with the timer cleared and the AI ready. While phaseTimer is above 5 it
      // is pushed sideways if within 48 pixels horizontally; after that it rises by step until y
      // is 32 or less.
      aiState = this.withinRange(4) ? aiState : 0;
      if (aiState == 4) {
         if (phaseTimer > 5) {
            if (boss.x > x - 48 && boss.x < x + 48) {
               boss.x += push;
            }
         } else if (boss.y > 32) {
            boss.y -= step;
         }
      } else {
         phaseTimer = 0;
         aiReady = true;
      }
   }

   private void startRecover() {
      // A contact: boss.active makes updateActors apply the boss's hit to the hero this frame. The
      // AI then moves to retreat, state 4, locked for 10 ticks.
      this.boss.active = true;
      aiState = 4;
      aiReady = false;
      phaseTimer = 10;
   }

   private static void blinkBoss() {
      // Hides and shows the boss as phaseTimer counts down during a freeze, flickering faster near
      // the end. It is hidden above 17, visible 15 to 17, hidden 13 to 14, visible 11 to 12,
      // hidden 9 to 10 and visible 7 to 8. From 6 (hidden) down to 1 it alternates every tick, and
      // it is visible at 0. updateBoss resets blinkVisible to true each tick, and a sword hit
      // lands only while it is true.
      if (phaseTimer > 17) {
         BossSprite.blinkVisible = false;
      }

      if (phaseTimer <= 17 && phaseTimer > 14) {
         BossSprite.blinkVisible = true;
      }

      if (phaseTimer <= 14 && phaseTimer > 12) {
         BossSprite.blinkVisible = false;
      }

      if (phaseTimer <= 12 && phaseTimer > 10) {
         BossSprite.blinkVisible = true;
      }

      if (phaseTimer <= 10 && phaseTimer > 8) {
         BossSprite.blinkVisible = false;
      }

      if (phaseTimer <= 8 && phaseTimer > 6) {
         BossSprite.blinkVisible = true;
      }

      if (phaseTimer == 6) {
         BossSprite.blinkVisible = false;
      }

      if (phaseTimer == 5) {
         BossSprite.blinkVisible = true;
      }

      if (phaseTimer == 4) {
         BossSprite.blinkVisible = false;
      }

      if (phaseTimer == 3) {
         BossSprite.blinkVisible = true;
      }

      if (phaseTimer == 2) {
         BossSprite.blinkVisible = false;
      }

      if (phaseTimer == 1) {
         BossSprite.blinkVisible = true;
      }

      if (phaseTimer == 0) {
         BossSprite.blinkVisible = true;
      }

   }

   private void toggleSway() {
      // Nudges the boss 2 pixels right or left on alternate calls once phaseTimer is 15 or less.
      // It runs after freezeBoss restores the saved position, so a frozen boss jitters around that
      // spot instead of drifting.
      this.swayToggle = !this.swayToggle;
      int sway = this.swayToggle ? 2 : -2;
      if (phaseTimer <= 15) {
         boss.x += sway;
      }

   }

   private void freezeBoss(int duration) {
      // The first call starts the hold: it saves the position, sets phaseTimer to duration, locks
      // the AI and clears any contact. Later calls pin the boss to the saved spot until the timer
      // reaches 0. The AIs decrement phaseTimer before calling this, so freezeBoss(10) started on
      // one tick releases ten ticks later, when the count hits 0.
      if (idle) {
         phaseTimer = duration;
         idle = false;
         savedX = boss.x;
         savedY = boss.y;
         aiReady = false;
         this.boss.active = false;
      } else {
         if (phaseTimer <= 0) {
            idle = true;
            aiReady = true;
         }

         boss.x = savedX;
         boss.y = savedY;
      }

   }

   private void teleportBoss() {
      // Places the boss 32 pixels above the hero, either level with him or 32 pixels to one side,
      // chosen from a random value 0 to 3.
      int choice = Math.abs(this.random.nextInt()) % 4;
      if (choice == 0) {
         boss.x = x - 32;
         boss.y = y - 32;
      }

      if (choice == 1) {
         boss.x = x;
         boss.y = y - 32;
      }

      if (choice == 2) {
         boss.x = x + 32;
         boss.y = y - 32;
      }

      if (choice == 3) {
         boss.x = x + 32;
         boss.y = y - 32;
      }

   }

   private void advanceBoss(int step) {
      // On the first call of a cycle, while the AI is ready, locks it for 40 ticks; updateBossAi4
      // leaves this state when the lock runs out and sets firstRun again for the next cycle.
      if (firstRun && aiReady) {
         aiReady = false;
         phaseTimer = 40;
         firstRun = false;
      }

      if (boss.x > x) {
         boss.x -= step;
      } else {
         boss.x += step;
      }

      if (boss.y > y) {
         boss.y -= step;
      } else {
         boss.y += step;
      }

      // Getting within 16 pixels of the hero on both axes flags a contact hit for updateActors.
      if (this.nearBoss()) {
         this.boss.active = true;
      }

   }

   private void updateBossAi1() {
      // States: 0 wanders at 4 pixels, 1 chases at 8, 2 makes contact, 4 retreats, and 3 does
      // nothing. Whenever the AI is ready the state is rebuilt from distance. Within 4 tiles the
      // boss chases, or retreats if bossAbove holds, or else makes contact if nearBoss holds;
      // farther away it wanders.
      wanderedThisTick = false;
      this.boss.state = 0;
      if (aiReady) {
         aiState = this.withinRange(4) ? 1 : 0;
         if (aiState == 1) {
            aiState = this.bossAbove() ? 4 : aiState;
         }

         if (aiState == 1) {
            aiState = this.nearBoss() ? 2 : aiState;
         }
      }

      // The post-decrement test sees the old value, so phaseTimer is -1 on the tick readiness
      // returns and keeps falling while nothing resets it.
      if (phaseTimer-- <= 0) {
         aiReady = true;
      }

      if (this.boss.health > 0) {
         switch(aiState) {
         case 0:
            wanderedThisTick = true;
            this.moveBossHorizontal(4);
            this.moveBossVertical(4);
            break;
         case 1:
            this.chaseHero(8);
            break;
         case 2:
            this.startRecover();
            break;
         case 3:
         default:
            break;
         case 4:
            this.retreatBoss(8);
            // Entering retreat while ready starts a 10-tick lock, so the ready check does not
            // reevaluate the retreat at once.
            if (aiReady) {
               phaseTimer = 10;
               aiReady = false;
            }
         }

      }
   }

   private void updateBossAi2() {
      wanderedThisTick = false;
      if (introDone) {
         introDone = false;
      }

      this.boss.state = 0;
      // Unlike updateBossAi1, the ready check only moves forward from particular states: 0 goes to
      // 1 when the hero is within 4 tiles, and 2 goes to 4 if bossAbove holds or to 3 if nearBoss
      // holds. States: 0 wanders at 6 pixels, 1 is frozen and swaying, 2 chases at 8, 3 makes
      // contact and 4 retreats.
      if (aiReady) {
         if (aiState == 0) {
            aiState = this.withinRange(4) ? 1 : 0;
         }

         if (aiState == 2) {
            aiState = this.bossAbove() ? 4 : aiState;
         }

         if (aiState == 2) {
            aiState = this.nearBoss() ? 3 : aiState;
         }
      }

      if (phaseTimer-- <= 0) {
         aiReady = true;
      }

      if (this.boss.health > 0) {
         switch(aiState) {
         case 0:
            wanderedThisTick = true;
            this.moveBossHorizontal(6);
            this.moveBossVertical(6);
            break;
         case 1:
            this.freezeBoss(10);
            this.toggleSway();
            // freezeBoss clears idle on its first call, so the move to chasing happens only once
            // the hold has ended.
            if (idle) {
               aiState = 2;
            }
            break;
         case 2:
            this.chaseHero(8);
            break;
         case 3:
            this.startRecover();
            break;
         case 4:
            this.retreatBoss(8);
            if (aiReady) {
               phaseTimer = 10;
               aiReady = false;
            }
         }

      }
   }

   private void updateBossAi3() {
      wanderedThisTick = false;
      this.boss.state = 0;
      // Sequence: 0 wanders, 1 freezes for 15 ticks while blinking, 2 teleports next to the hero
      // for one tick, and 3 chases at 12 pixels. From 3 it goes to 4 (retreat) when bossAbove
      // holds or to 5 (contact) when nearBoss holds.
      if (aiReady) {
         if (aiState == 0) {
            aiState = this.withinRange(4) ? 1 : 0;
         }

         if (aiState == 3) {
            aiState = this.bossAbove() ? 4 : aiState;
         }

         if (aiState == 3) {
            aiState = this.nearBoss() ? 5 : aiState;
         }
      }

      if (phaseTimer-- <= 0) {
         aiReady = true;
      }

      if (this.boss.health > 0) {
         switch(aiState) {
         case 0:
            wanderedThisTick = true;
            this.moveBossHorizontal(4);
            this.moveBossVertical(4);
            break;
         case 1:
            this.freezeBoss(15);
            blinkBoss();
            if (idle) {
               aiState = 2;
            }
            break;
         case 2:
            this.teleportBoss();
            aiState = 3;
            break;
         case 3:
            this.chaseHero(12);
            break;
         case 4:
            this.retreatBoss(8);
            if (aiReady) {
               phaseTimer = 10;
               aiReady = false;
            }
            break;
         case 5:
            this.startRecover();
         }

      }
   }

   private void updateBossAi4() {
      wanderedThisTick = false;
      this.boss.state = 0;
      // There is no nearBoss check here: from state 2 only bossAbove leads to retreat, and
      // advanceBoss flags contact itself. Sequence: 0 wanders, 1 freezes for 15 ticks while
      // blinking and swaying, 2 advances under a 40-tick lock, then 4 retreats with a 15-tick
      // hold.
      if (aiReady) {
         if (aiState == 0) {
            aiState = this.withinRange(4) ? 1 : 0;
         }

         if (aiState == 2) {
            aiState = this.bossAbove() ? 4 : aiState;
         }
      }

      if (phaseTimer-- <= 0) {
         aiReady = true;
      }

      if (this.boss.health > 0) {
         switch(aiState) {
         case 0:
            wanderedThisTick = true;
            this.moveBossHorizontal(4);
            this.moveBossVertical(4);
            break;
         case 1:
            this.freezeBoss(15);
            blinkBoss();
            this.toggleSway();
            if (idle) {
               aiState = 2;
            }
            break;
         case 2:
            this.advanceBoss(8);
            // aiReady here means the 40-tick lock set by advanceBoss has run out; restoring
            // firstRun lets the next advance set a new lock.
            if (aiReady) {
               aiState = 4;
               firstRun = true;
            }
            break;
         case 3:
            break;
         case 4:
            this.retreatBoss(8);
            if (aiReady) {
               phaseTimer = 15;
               aiReady = false;
            }
         }

      }
   }

   private void updateBoss() {
      // Visible by default each tick; blinkBoss may hide it later in the same tick.
      BossSprite.blinkVisible = true;
      if (!firstRun) {
         if (this.boss.active) {
            this.boss.state = 1;
         } else {
            this.boss.state = 0;
         }
      }

      switch(this.level.currentLevel) {
      case 0:
         this.guardBoss();
         break;
      case 1:
         this.updateBossAi1();
         break;
      case 2:
         if (attackPhase == 3) {
            attackPhase = 0;
         }

         if (attackPhase == 0) {
            this.updateBossAi2();
         } else {
            this.updateBossAi1();
         }

         // attackPhase advances only on ticks where the running AI wandered and set
         // wanderedThisTick. So on levels 2 to 4 a wandering boss runs the level's own AI one tick
         // in three and updateBossAi1 the other two. aiState is shared, so each tick's transition
         // rules come from whichever AI runs.
         if (wanderedThisTick) {
            ++attackPhase;
         }
         break;
      case 3:
         if (attackPhase == 3) {
            attackPhase = 0;
         }

         if (attackPhase == 0) {
            this.updateBossAi3();
         } else {
            this.updateBossAi1();
         }

         if (wanderedThisTick) {
            ++attackPhase;
         }
         break;
      case 4:
         if (attackPhase == 3) {
            attackPhase = 0;
         }

         if (attackPhase == 0) {
            this.updateBossAi3();
         } else {
            this.updateBossAi1();
         }

         if (wanderedThisTick) {
            ++attackPhase;
         }
         break;
      case 5:
         // Level 5 cycles through four phases: updateBossAi4, updateBossAi1, updateBossAi3 and
         // updateBossAi1. It moves to the next phase only after a tick spent wandering, and the
         // increment comes last, so one AI runs per tick.
         if (attackPhase == 4) {
            attackPhase = 0;
         }

         if (attackPhase == 0) {
            this.updateBossAi4();
         }

         if (attackPhase == 1) {
            this.updateBossAi1();
         }

         if (attackPhase == 2) {
            this.updateBossAi3();
         }

         if (attackPhase == 3) {
            this.updateBossAi1();
         }

         if (wanderedThisTick) {
            ++attackPhase;
         }
      }

      // Death is read from health; portalOpen then follows the boss, open whenever it is not
      // visible.
      if (this.boss.health <= 0) {
         this.boss.visible = false;
         this.boss.active = false;
      }

      TileMap.portalOpen = !this.boss.visible;
   }

   private void guardBoss() {
      if (this.boss.health > 0 && this.level.currentLevel == 0) {
         if (this.level.currentLevel >= 2 && this.level.currentLevel <= 3) {
            this.moveBossHorizontal(8);
            this.moveBossVertical(4);
            if (boss.x / 16 > x / 16 + 1 || boss.x / 16 < x / 16 - 1) {
               this.boss.state = 0;
            } else {
               this.boss.state = 1;
            }

            if (boss.x / 16 == x / 16 && boss.y / 16 <= y / 16 + 1 && boss.y / 16 >= y / 16 - 1) {
               this.boss.active = true;
            }
         } else {
            // Keeps the boss on the hero's column, rounding x down to a multiple of 5 and adding
            // 10 (x 33 gives 40). y creeps down by 4 while at or above the hero, jumps back 32
            // otherwise, and never falls below BossSprite.startY for the level.
            this.boss.x = x / 5 * 5 + 10;
            this.boss.y = this.boss.y <= y ? this.boss.y + 4 : this.boss.y - 32;
            this.boss.y = this.boss.y <= BossSprite.startY[this.level.currentLevel] ? BossSprite.startY[this.level.currentLevel] : this.boss.y;
            // State 1 while the boss is no more than 4 rows above the hero or anywhere below; boss
            // row 3 and hero row 7 give 7 >= 7, so state 1.
            if (this.boss.y / 16 + 4 >= y / 16) {
               this.boss.state = 1;
            } else {
               this.boss.state = 0;
            }

            // Reaching the hero's row or below flags a contact hit, which updateActors applies and
            // clears, so it recurs every tick the boss stays there.
            if (this.boss.y / 16 >= y / 16) {
               this.boss.active = true;
            }
         }

      }
   }

   private void updateActors(Graphics graphics) {
      // The boss AI runs first, so a contact flagged this tick is applied below in the same frame.
      this.updateBoss();
      this.updateTier();
      if (this.boss.active) {
         this.boss.state = 1;
         this.state = 12;
         // A contact costs boss.attack less armor and shows the hit pose; clearing active makes
         // each flag cost one hit.
         this.health -= this.boss.attack - armor;
         this.boss.active = false;
      } else {
         if (!firstRun) {
            this.boss.state = 1;
         } else {
            this.boss.state = 0;
         }

         this.state = this.facing;
      }

      // A swing can land only when the boss is neither frozen (idle false) nor blinked out and no
      // contact is pending; in that case the sword is drawn whether or not it hits.
      if (idle && BossSprite.blinkVisible && !this.boss.active && this.active) {
         this.drawFacingSword(graphics);
         // Hit areas by tile: facing up, the hero must be one row below the boss, in any column
         // except on levels 2 and 3, which also need its column. Facing down, he must be one row
         // above it in the same column. Facing left or right, he must be in the same row with the
         // boss's column equal to his or one further in that direction.
         if ((this.level.currentLevel < 2 || this.level.currentLevel > 3) && y / 16 == this.boss.y / 16 + 1 && this.facing == 2 || (this.level.currentLevel == 2 || this.level.currentLevel == 3) && this.boss.y / 16 + 1 == y / 16 && this.boss.x / 16 == x / 16 && this.facing == 2 || this.boss.y / 16 - 1 == y / 16 && this.boss.x / 16 == x / 16 && this.facing == 3 || this.boss.y / 16 == y / 16 && this.boss.x / 16 <= x / 16 && this.boss.x / 16 + 1 >= x / 16 && this.facing == 0 || this.boss.y / 16 == y / 16 && this.boss.x / 16 >= x / 16 && this.boss.x / 16 - 1 <= x / 16 && this.facing == 1) {
            this.boss.active = false;
            this.hitFlash = true;
            // -1 marks a kill that has already been rewarded, so later hits neither take it below -1
            // nor pay experience again or restart the respawn timer; a blow that lands exactly on
            // -1 is still a new kill.
            boolean rewarded = this.boss.health == -1;
            this.boss.health = rewarded ? -1 : this.boss.health - this.attack;
            if (this.boss.health <= 0 && !rewarded) {
               experience = this.canScore ? experience + 100 : experience;
               // Only from level 2 on does a kill start the respawn timer.
               if (this.level.currentLevel >= 2) {
                  this.bossKillTime = System.currentTimeMillis();
               }

               this.showExp = true;
               this.boss.health = -1;
            }
         }

         this.active = false;
      }

      // The shake runs on levels 0, 1, 4 and 5, and respawns on levels 2 to 5.
      if (this.level.currentLevel < 2 || this.level.currentLevel > 3) {
         this.updateHitShake();
      }

      if (this.level.currentLevel >= 2) {
         this.updateRespawn();
      }

   }

   private void updateRespawn() {
      this.bossNow = System.currentTimeMillis();
      // Indexed by level minus 2, so it covers levels 2 to 5: level 5 brings the boss back 10
      // unpaused seconds after the kill with 1000 health, and levels 2 to 4 after 5 seconds with
      // 250, 350 or 750.
      int[] respawnSeconds = new int[]{5, 5, 5, 10};
      int[] respawnHealth = new int[]{250, 350, 750, 1000};
      if (this.bossNow - this.bossKillTime - MainCanvas.pausedTotalTime > 1000 * respawnSeconds[this.level.currentLevel - 2] && this.bossKillTime > 0L) {
         MainCanvas.pausedTotalTime = 0L;
         ++this.bossRespawns;
         this.boss.visible = true;
         this.boss.state = 0;
         attackPhase = 0;
         this.boss.active = false;
         BossSprite.blinkVisible = true;
         this.boss.health = respawnHealth[this.level.currentLevel - 2];
         this.bossKillTime = 0L;
         TileMap.portalOpen = false;
         // After a respawn the boss no longer pays experience. visibleTiles entry 0 moves to
         // column -3, which no hero tile matches, until the respawned boss dies; it then returns
         // to column 6 with the portal open.
         this.canScore = false;
         TileMap.visibleTiles[0][1] = -3;
      }

      if (this.bossRespawns > 0 && !this.boss.visible) {
         TileMap.visibleTiles[0][1] = 6;
         TileMap.portalOpen = true;
         this.bossRespawns = 0;
      }

   }

   private void updateHitShake() {
      // Raises the boss by 4, 8, 12, 16 and 20 pixels on five successive frames, 60 pixels in all,
      // shown in state 2, then stops.
      if (this.hitFlash) {
         this.boss.state = 2;
         this.shakeOffset += 4;
         this.boss.y -= this.shakeOffset;
         if (this.shakeOffset >= 20) {
            this.shakeOffset = 0;
            this.hitFlash = false;
         }
      }

   }

   final void drawBoy(Graphics graphics, int left, int top) {
      // Cycles animFrame through 0, 1 and 2, drawing frame 3 on 0 and frame 8 otherwise; these are
      // the two frames of the downward walk, poses 10 and 11. The counter is the same one drawHero
      // uses.
      if (this.animFrame > 1) {
         this.animFrame = 0;
      } else {
         ++this.animFrame;
      }

      graphics.drawImage(this.boyFrames[this.animFrame == 0 ? 3 : 8], left, top, 0);
   }

   private void moveHero() {
      // Moves one full tile per frame, only while walking is set, into a tile that is walkable
      // for the level and not blocked.
      if (walking) {
         // walkable tile value per level
         int[] walkable = new int[]{3, 1, 15, 3, 3, 3};
         // Besides each level's walkable value, level 3 also walks on 7, level 4 on 2 and 1, and
         // level 5 on 4, 7 and 8; the tile tested is the one the hero would enter.
         byte tile;
         switch(this.facing) {
         case 0:
            if (this.x / 16 > 0 && this.y / 16 < this.level.activeRows && ((tile = this.level.activeGrid[this.y / 16][this.x / 16 - 1]) == walkable[this.level.currentLevel] || this.level.currentLevel == 3 && tile == 4 + walkable[this.level.currentLevel] || this.level.currentLevel == 4 && (tile == walkable[this.level.currentLevel] - 1 || tile == walkable[this.level.currentLevel] - 2) || this.level.currentLevel == 5 && (tile == 4 || tile == 7 || tile == 8)) && this.blockedDirection() != 0) {
               this.x -= moveStep;
               // The camera moves with the hero only while he is at least 64 pixels from the map
               // edges, keeping him mid-view, and it snaps to 0 near the left edge.
               if (this.x >= 64 && this.x < (this.level.activeCols - 1) * 16 - 64) {
                  this.level.cameraX -= moveStep;
               }

               if (this.x <= 64) {
                  this.level.cameraX = 0;
               }
            }
            break;
         case 1:
            if (this.x / 16 + 1 < this.level.activeCols && this.y / 16 < this.level.activeRows && ((tile = this.level.activeGrid[this.y / 16][this.x / 16 + 1]) == walkable[this.level.currentLevel] || this.level.currentLevel == 3 && tile == 4 + walkable[this.level.currentLevel] || this.level.currentLevel == 4 && (tile == walkable[this.level.currentLevel] - 1 || tile == walkable[this.level.currentLevel] - 2) || this.level.currentLevel == 5 && (tile == 4 || tile == 7 || tile == 8)) && this.blockedDirection() != 1) {
               this.x += moveStep;
               if (this.x >= 64 && this.x < this.level.activeCols * 16 - 64) {
                  this.level.cameraX += moveStep;
               }

               // Near the right edge the camera pins to the map width less the 128-pixel view, so
               // a 20-column map gives 192.
               if (this.x >= this.level.activeCols * 16 - 64) {
                  this.level.cameraX = this.level.activeCols * 16 - 128;
               }
            }
            break;
         case 2:
            if (this.y / 16 + 1 < this.level.activeRows && this.x / 16 < this.level.activeCols && ((tile = this.level.activeGrid[this.y / 16 - 1][this.x / 16]) == walkable[this.level.currentLevel] || this.level.currentLevel == 3 && tile == 4 + walkable[this.level.currentLevel] || this.level.currentLevel == 4 && (tile == walkable[this.level.currentLevel] - 1 || tile == walkable[this.level.currentLevel] - 2) || this.level.currentLevel == 5 && (tile == 4 || tile == 7 || tile == 8)) && this.blockedDirection() != 2) {
               this.y -= moveStep;
               if (this.y >= 64 && this.y < this.level.activeRows * 16 - 64) {
                  this.level.cameraY -= moveStep;
               }

               if (this.y <= 64) {
                  this.level.cameraY = 0;
               }
            }
            break;
         case 3:
            if (this.y / 16 + 1 < this.level.activeRows && this.x / 16 < this.level.activeCols && ((tile = this.level.activeGrid[this.y / 16 + 1][this.x / 16]) == walkable[this.level.currentLevel] || this.level.currentLevel == 3 && tile == 4 + walkable[this.level.currentLevel] || this.level.currentLevel == 4 && (tile == walkable[this.level.currentLevel] - 1 || tile == walkable[this.level.currentLevel] - 2) || this.level.currentLevel == 5 && (tile == 4 || tile == 7 || tile == 8)) && this.blockedDirection() != 3) {
               this.y += moveStep;
               if (this.y >= 64 && this.y < this.level.activeRows * 16 - 64) {
                  this.level.cameraY += moveStep;
               }

               if (this.y >= this.level.activeRows * 16 - 64) {
                  this.level.cameraY = this.level.activeRows * 16 - 128;
               }
            }
         }

      }
   }

   private static void unlockItems() {
      // Silver needs kills above 2*minionCounts/3+4, multiplying first; gold needs kills above
      // 3*(minionCounts/4)+4, dividing first. With minionCounts 12 these are 12 and 13, so the
      // 13th and 14th kills.
      if (GameMap.currentLevel >= 3 && Enemy.killCount > 2 * Enemy.minionCounts[GameMap.currentLevel] / 3 + 4) {
         TileMap.silverSealShown = true;
      }

      if (GameMap.currentLevel >= 4 && Enemy.killCount > 3 * (Enemy.minionCounts[GameMap.currentLevel] / 4) + 4) {
         TileMap.goldSealShown = true;
      }

      // The crystal seal appears on level 5 once silver and gold are taken, and the evil eye once
      // all three seals are taken.
      if (GameMap.currentLevel >= 5 && TileMap.silverSealTaken && TileMap.goldSealTaken) {
         TileMap.crystalSealShown = true;
      }

      if (GameMap.currentLevel == 5 && TileMap.silverSealTaken && TileMap.goldSealTaken && TileMap.crystalSealTaken) {
         TileMap.evilEyeShown = true;
      }

   }

   final void paint(Graphics graphics) {
      // Moving first means the map, camera and every test below use the new position.
      this.moveHero();
      this.level.draw(graphics);
      if (!this.level.useBase) {
         // On the boss grid the boss is drawn before updateActors moves it, so it shows last
         // tick's position; on the base grid minions are drawn before fightMinion runs.
         this.boss.drawBoss(graphics, this.boss.x, this.boss.y);
         this.updateActors(graphics);
         if (this.level.currentLevel == 5) {
            this.drawPrince(graphics);
         }
      } else {
         this.drawMinions(graphics);
         this.fightMinion(graphics);
      }

      // The hero is drawn after the actors so he appears on top, in the pose fightMinion or
      // updateActors set this frame.
      this.drawHero(graphics);
      this.drawHud(graphics, 38, 113);
      // Seal flags update before drawPickupMessage, which handles pickups and reads them.
      unlockItems();
      this.drawExpMessage(graphics);
      this.drawPickupMessage(graphics);
      // Game over is checked after all of the frame's damage.
      if (this.health <= 0) {
         MainCanvas.state = MainCanvas.GAME_OVER;
      }

   }

   private static void openStore() {
      try {
         // Opens the "rpg" store into the shared field, creating it if needed.
         store = RecordStore.openRecordStore("rpg", true);
      } catch (Exception e) {
      }

   }

   private static void closeStore() {
      try {
         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   /**
    * Record 1 holds 13 signed bytes: level and tier; health, maxHealth and experience as
    * hundreds/remainder pairs; then shadowWaters, mysteryFlowers, magicUmbrellas, moonLights and
    * magicLocks. An unreadable store leaves everything unchanged. Each byte must stay within 0..127 to read back unchanged;
    * health 250 returns from 2 and 50.
    */
   final void loadGame() {
      openStore();

      byte[] record;
      try {
         record = store.getRecord(1);
         // The store is closed as soon as the record's bytes are in hand; a missing record 1
         // closes it on the failure path instead.
         closeStore();
      } catch (Exception e) {
         closeStore();
         return;
      }

      // currentLevel is static in GameMap, since unlockItems reads it through the class, so this
      // sets the level for every reader.
      this.level.currentLevel = record[0];
      // tier is restored, but updateTier recomputes it from experience whenever it runs, at
      // startLevel and every frame.
      tier = record[1];
      this.health = record[2] * 100 + record[3];
      maxHealth = record[4] * 100 + record[5];
      experience = record[6] * 100 + record[7];
      this.shadowWaters = record[8];
      this.mysteryFlowers = record[9];
      this.magicUmbrellas = record[10];
      this.moonLights = record[11];
      this.magicLocks = record[12];
   }

   private void saveGame() {
      // larger values are stored as a hundreds byte followed by a remainder byte
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // ByteArrayOutputStream.write keeps only the low 8 bits of each int; experience 1234 is
      // stored as 12 and 34.
      stream.write(this.level.currentLevel);
      stream.write(tier);
      stream.write(this.health / 100);
      stream.write(this.health % 100);
      stream.write(maxHealth / 100);
      stream.write(maxHealth % 100);
      stream.write(experience / 100);
      stream.write(experience % 100);
      stream.write(this.shadowWaters);
      stream.write(this.mysteryFlowers);
      stream.write(this.magicUmbrellas);
      stream.write(this.moonLights);
      stream.write(this.magicLocks);
      // hasSave opens and closes the store itself, and a RecordStore that does not count its opens
      // (MicroEmulator's) would be left closed, so it is asked before the store is opened here.
      boolean saved = hasSave();
      openStore();

      try {
         // Record ids start at 1, so the first addRecord into an empty store makes the id loadGame
         // reads.
         if (saved) {
            // Record 1 is overwritten when the store already holds records, otherwise a record is
            // added.
            store.setRecord(1, stream.toByteArray(), 0, stream.toByteArray().length);
         } else {
            store.addRecord(stream.toByteArray(), 0, stream.toByteArray().length);
         }

         stream.close();
      } catch (Exception e) {
      } finally {
         closeStore();
      }

   }

   static boolean hasSave() {
      boolean found;
      try {
         // Passing false keeps a missing store from being created, so its absence throws and
         // counts as no save; the store is closed again before returning.
         store = RecordStore.openRecordStore("rpg", false);
         if (store.getNumRecords() > 0) {
            found = true;
         } else {
            found = false;
         }

         store.closeRecordStore();
      } catch (Exception e) {
         found = false;
      }

      return found;
   }

   private void scrollToHero() {
      // Rebuilds the camera from zero by walking tile by tile toward the hero, scrolling 16 pixels
      // whenever the next column or row would start 64 or more pixels into the view, capped at the
      // map size less 8 tiles. For hero column 10, columns 4 to 9 each scroll once, so cameraX is
      // 96 and his tile starts 64 pixels into the view. The row test sits inside the column loop,
      // so if the hero's column or row is 0 both offsets stay 0.
      int cameraLeft = 0;
      int cameraTop = 0;

      for(int col = 0; col < this.x / 16; ++col) {
         for(int row = 0; row < this.y / 16; ++row) {
            if (128 - (col * 16 - cameraLeft) <= 64 && cameraLeft / 16 < this.level.baseCols - 8) {
               cameraLeft += 16;
            }

            if (128 - (row * 16 - cameraTop) <= 64 && cameraTop / 16 < this.level.baseRows - 8) {
               cameraTop += 16;
            }
         }
      }

      this.level.cameraX = cameraLeft;
      this.level.cameraY = cameraTop;
   }

   private boolean bossAbove() {
      // True when boss.y exceeds the hero's y; since screen y grows downward, the boss is then
      // lower on screen.
      return boss.y > y;
   }

   private boolean nearBoss() {
      // Both axes within 16 pixels inclusive, a 33 by 33 pixel box around the hero.
      return boss.x >= x - 16 && boss.y >= y - 16 && boss.x <= x + 16 && boss.y <= y + 16;
   }

   private boolean withinRange(int tiles) {
      // Manhattan distance in pixels divided by 16, rounded down: dx 40 and dy 30 give 70 / 16 =
      // 4, within 4 tiles, while dx 50 and dy 30 give 5, which is not.
      return (Math.abs(boss.x - x) + Math.abs(boss.y - y)) / 16 <= tiles;
   }
}
