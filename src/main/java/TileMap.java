/*
 * Loads the shared tile images and, for each level, two tables of placed tiles, then draws the
 * entries of one table that fall in the camera view. Each entry is {type, column, row}: the type
 * indexes tileImages, and a cell is 16 pixels square. Types up to 8 draw whenever they are in
 * view; higher types draw only while their static flag, and for some the level, allows it.
 * drawTiles reads only static tables, so a TileMap must be built for the level first; its
 * constructor also clears every flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   Image tileSheet = null;
   static Image[] tileImages = null;
   static byte[][] visibleTiles = null;
   static byte[][] mapTiles = null;
   static byte[][] extraTiles = null;
   static byte tileCount = 0;
   /**
    * Shared across the game: drawTiles reads portalOpen, transferOpen and the four Shown flags,
    * and StoryScene.drawEnding reads evilEyeTaken.
    */
   static boolean portalOpen;
   static boolean transferOpen;
   static boolean silverSealShown;
   static boolean goldSealShown;
   static boolean crystalSealShown;
   static boolean evilEyeShown;
   static boolean silverSealTaken;
   static boolean goldSealTaken;
   static boolean crystalSealTaken;
   static boolean evilEyeTaken;

   /**
    * Clears the portal, transfer and seal flags for the new level, so conditional tiles start
    * hidden.
    */
   public TileMap(short level) {
      portalOpen = false;
      transferOpen = false;
      silverSealShown = false;
      goldSealShown = false;
      crystalSealShown = false;
      evilEyeShown = false;
      silverSealTaken = false;
      goldSealTaken = false;
      crystalSealTaken = false;
      evilEyeTaken = false;

      try {
         this.tileSheet = Image.createImage("/tools.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      tileImages = MainCanvas.splitImage(this.tileSheet, 16, 16, 4, 4);
      // The sheet is dropped after splitting, so only the 16-by-16 tile images stay referenced.
      this.tileSheet = null;

      // Only levels 0 to 5 set tables; any other level leaves the previous level's tables in
      // place.
      switch(level) {
      case 0:
         // An entry such as {4, 4, 2} draws tile image 4 at pixel (64, 32).
         mapTiles = new byte[][]{{0, 6, 15}, {1, 2, 5}, {2, 30, 14}, {4, 4, 2}, {4, 29, 15}, {4, 30, 10}, {5, 11, 15}, {6, 19, 2}, {7, 30, 6}, {7, 23, 10}, {8, 8, 7}, {8, 11, 2}, {8, 24, 3}, {8, 29, 2}, {8, 19, 6}, {10, 2, 10}};
         // extraTiles is the table drawTiles uses when useMapTiles is false.
         extraTiles = new byte[][]{{10, 2, 9}, {9, 12, 2}, {8, 13, 11}, {8, 13, 14}, {7, 12, 9}};
         return;
      case 1:
         mapTiles = new byte[][]{{0, 1, 5}, {0, 1, 19}, {0, 21, 1}, {0, 20, 19}, {1, 5, 2}, {1, 22, 7}, {1, 12, 12}, {1, 1, 20}, {1, 22, 17}, {2, 10, 1}, {2, 11, 1}, {2, 21, 8}, {2, 6, 6}, {2, 14, 20}, {3, 1, 8}, {3, 22, 2}, {4, 19, 12}, {4, 6, 5}, {4, 12, 16}, {5, 21, 17}, {6, 7, 20}, {6, 2, 11}, {7, 20, 6}, {7, 19, 7}, {7, 6, 13}, {7, 7, 14}, {7, 18, 20}, {8, 20, 10}, {8, 20, 14}, {8, 12, 2}, {8, 2, 13}, {8, 11, 18}, {10, 3, 9}};
         extraTiles = new byte[][]{{9, 6, 2}, {10, 2, 10}};
         return;
      case 2:
         mapTiles = new byte[][]{{0, 1, 3}, {0, 30, 3}, {0, 4, 21}, {0, 30, 18}, {1, 1, 10}, {1, 25, 3}, {1, 10, 9}, {1, 27, 10}, {1, 15, 12}, {1, 7, 17}, {2, 1, 14}, {2, 16, 12}, {2, 25, 17}, {2, 7, 3}, {2, 8, 3}, {2, 29, 13}, {3, 6, 10}, {3, 16, 3}, {3, 14, 12}, {3, 17, 12}, {3, 24, 21}, {4, 18, 12}, {4, 20, 5}, {4, 9, 8}, {4, 10, 19}, {4, 1, 17}, {5, 30, 10}, {5, 6, 22}, {6, 12, 6}, {6, 13, 12}, {6, 21, 22}, {7, 19, 3}, {7, 4, 11}, {7, 16, 22}, {7, 17, 21}, {7, 24, 21}, {8, 28, 4}, {8, 27, 3}, {8, 22, 12}, {8, 9, 12}, {8, 4, 18}, {8, 10, 15}, {10, 3, 11}};
         extraTiles = new byte[][]{{9, 5, 4}, {0, 14, 4}, {8, 8, 14}, {7, 13, 13}, {7, 10, 12}, {7, 13, 9}, {10, 2, 12}};
         return;
      case 3:
         mapTiles = new byte[][]{{0, 2, 8}, {0, 10, 19}, {0, 28, 20}, {0, 29, 27}, {0, 19, 5}, {1, 2, 6}, {1, 8, 7}, {1, 23, 7}, {1, 29, 8}, {1, 29, 10}, {1, 23, 18}, {1, 8, 18}, {1, 2, 26}, {1, 29, 24}, {1, 15, 1}, {2, 2, 20}, {2, 13, 5}, {2, 16, 16}, {2, 14, 23}, {3, 15, 1}, {3, 16, 1}, {3, 18, 5}, {3, 3, 4}, {3, 10, 13}, {3, 21, 12}, {3, 17, 27}, {4, 3, 11}, {4, 8, 10}, {4, 18, 6}, {4, 26, 19}, {4, 14, 27}, {5, 29, 13}, {5, 17, 20}, {5, 2, 13}, {6, 21, 14}, {6, 29, 20}, {6, 12, 20}, {6, 3, 27}, {6, 6, 19}, {7, 12, 5}, {7, 8, 8}, {7, 9, 8}, {7, 29, 17}, {7, 2, 27}, {7, 3, 21}, {8, 10, 17}, {8, 24, 24}, {8, 21, 24}, {8, 2, 28}, {8, 2, 5}, {10, 3, 10}, {11, 9, 23}};
         extraTiles = new byte[][]{{9, 5, 3}, {7, 2, 9}, {7, 8, 13}, {8, 10, 10}, {8, 12, 9}, {8, 12, 12}, {10, 3, 12}};
         return;
      case 4:
         mapTiles = new byte[][]{{0, 1, 1}, {0, 16, 1}, {0, 30, 1}, {0, 1, 15}, {0, 16, 15}, {0, 30, 15}, {0, 1, 30}, {0, 16, 30}, {0, 30, 30}, {1, 8, 9}, {1, 30, 9}, {1, 22, 22}, {2, 15, 15}, {2, 9, 24}, {3, 2, 16}, {3, 23, 8}, {4, 3, 8}, {4, 10, 2}, {4, 22, 11}, {4, 30, 20}, {4, 15, 22}, {4, 7, 30}, {5, 9, 23}, {5, 16, 14}, {5, 17, 1}, {5, 1, 28}, {6, 22, 8}, {6, 29, 16}, {6, 3, 22}, {6, 17, 16}, {7, 21, 1}, {7, 8, 8}, {7, 13, 13}, {7, 30, 29}, {7, 4, 27}, {7, 4, 13}, {8, 22, 1}, {8, 3, 1}, {8, 2, 7}, {8, 2, 21}, {8, 15, 23}, {8, 24, 29}, {8, 30, 21}, {10, 4, 8}, {11, 29, 29}, {12, 13, 13}};
         extraTiles = new byte[][]{{9, 2, 2}, {0, 14, 10}, {7, 13, 12}, {7, 12, 7}, {8, 9, 11}, {8, 2, 13}, {8, 9, 8}, {10, 2, 8}};
         return;
      case 5:
         mapTiles = new byte[][]{{0, 3, 4}, {0, 27, 4}, {0, 1, 24}, {0, 30, 22}, {0, 11, 36}, {1, 17, 21}, {2, 13, 3}, {2, 1, 15}, {2, 30, 15}, {2, 1, 30}, {2, 30, 30}, {3, 18, 3}, {3, 25, 30}, {4, 8, 3}, {4, 7, 9}, {4, 6, 24}, {4, 20, 22}, {4, 30, 36}, {5, 14, 21}, {5, 25, 15}, {6, 14, 3}, {6, 6, 15}, {6, 6, 30}, {6, 26, 30}, {7, 1, 3}, {7, 21, 3}, {7, 30, 9}, {7, 9, 12}, {7, 1, 37}, {7, 30, 37}, {8, 21, 5}, {8, 14, 15}, {8, 23, 21}, {8, 22, 32}, {8, 9, 30}, {8, 1, 21}, {8, 30, 24}, {8, 14, 24}, {8, 17, 23}, {8, 3, 15}, {10, 4, 9}, {11, 30, 31}, {12, 1, 21}, {14, 3, 3}};
         extraTiles = new byte[][]{{9, 7, 6}, {0, 12, 4}, {0, 1, 3}, {10, 3, 8}, {13, 13, 13}};
      }

   }

   static void drawTiles(Graphics graphics, boolean useMapTiles) {
      visibleTiles = useMapTiles ? mapTiles : extraTiles;
      // Every table here has well under 127 entries, so the byte cast keeps the true length.
      tileCount = (byte)visibleTiles.length;

      for(int i = 0; i < tileCount; ++i) {
         // only tiles inside the 128x128 view; tile types 9-14 depend on their flag and the level
         if(visibleTiles[i][0] != -1 && visibleTiles[i][1] * 16 - GameMap.cameraX >= 0 && visibleTiles[i][1] * 16 - GameMap.cameraX <= 128 && visibleTiles[i][2] * 16 - GameMap.cameraY >= 0 && visibleTiles[i][2] * 16 - GameMap.cameraY <= 128 && (visibleTiles[i][0] <= 8 || visibleTiles[i][0] == 9 && portalOpen || visibleTiles[i][0] == 10 && transferOpen || GameMap.currentLevel >= 3 && visibleTiles[i][0] == 11 && silverSealShown || GameMap.currentLevel >= 4 && visibleTiles[i][0] == 12 && goldSealShown || GameMap.currentLevel == 5 && (visibleTiles[i][0] == 13 && crystalSealShown || visibleTiles[i][0] == 14 && evilEyeShown))) {
            // Drawn at the cell position times 16 in map coordinates; anchor 0 places the image by
            // its top-left corner.
            graphics.drawImage(tileImages[visibleTiles[i][0]], visibleTiles[i][1] * 16, visibleTiles[i][2] * 16, 0);
         }
      }
   }
}
