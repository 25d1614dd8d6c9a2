import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level tile layer. All tile state is static and shared, so building a new TileMap replaces it for
 * every caller.
 */
public final class TileMap {
   Image tileSheet = null;
   static Image[] tileImages = null;
   static byte[][] visibleTiles = (byte[][])null;
   static byte[][] mapTiles = (byte[][])null;
   static byte[][] extraTiles = (byte[][])null;
   static byte tileCount = 0;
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
    * Clears flags 9 to 18 for the new level, so conditional tiles start hidden.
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

      // Cuts the sheet into 16x16 tiles, 4 across and 4 down. Tile types up to 14 index into this
      // array, so it must hold at least 15 images.
      tileImages = MainCanvas.splitImage(this.tileSheet, 16, 16, 4, 4);
      // Drops the sheet reference once it has been split.
      this.tileSheet = null;

      // Each row is {tile type, column, row} in 16-pixel cells, so {4, 29, 15} puts type 4 at
      // pixel (464, 240). A level outside 0 to 5 leaves the previous tables in place.
      switch(level) {
      case 0:
         mapTiles = new byte[][]{{(byte)0, (byte)6, (byte)15}, {(byte)1, (byte)2, (byte)5}, {(byte)2, (byte)30, (byte)14}, {(byte)4, (byte)4, (byte)2}, {(byte)4, (byte)29, (byte)15}, {(byte)4, (byte)30, (byte)10}, {(byte)5, (byte)11, (byte)15}, {(byte)6, (byte)19, (byte)2}, {(byte)7, (byte)30, (byte)6}, {(byte)7, (byte)23, (byte)10}, {(byte)8, (byte)8, (byte)7}, {(byte)8, (byte)11, (byte)2}, {(byte)8, (byte)24, (byte)3}, {(byte)8, (byte)29, (byte)2}, {(byte)8, (byte)19, (byte)6}, {(byte)10, (byte)2, (byte)10}};
         extraTiles = new byte[][]{{(byte)10, (byte)2, (byte)9}, {(byte)9, (byte)12, (byte)2}, {(byte)8, (byte)13, (byte)11}, {(byte)8, (byte)13, (byte)14}, {(byte)7, (byte)12, (byte)9}};
         return;
      case 1:
         mapTiles = new byte[][]{{(byte)0, (byte)1, (byte)5}, {(byte)0, (byte)1, (byte)19}, {(byte)0, (byte)21, (byte)1}, {(byte)0, (byte)20, (byte)19}, {(byte)1, (byte)5, (byte)2}, {(byte)1, (byte)22, (byte)7}, {(byte)1, (byte)12, (byte)12}, {(byte)1, (byte)1, (byte)20}, {(byte)1, (byte)22, (byte)17}, {(byte)2, (byte)10, (byte)1}, {(byte)2, (byte)11, (byte)1}, {(byte)2, (byte)21, (byte)8}, {(byte)2, (byte)6, (byte)6}, {(byte)2, (byte)14, (byte)20}, {(byte)3, (byte)1, (byte)8}, {(byte)3, (byte)22, (byte)2}, {(byte)4, (byte)19, (byte)12}, {(byte)4, (byte)6, (byte)5}, {(byte)4, (byte)12, (byte)16}, {(byte)5, (byte)21, (byte)17}, {(byte)6, (byte)7, (byte)20}, {(byte)6, (byte)2, (byte)11}, {(byte)7, (byte)20, (byte)6}, {(byte)7, (byte)19, (byte)7}, {(byte)7, (byte)6, (byte)13}, {(byte)7, (byte)7, (byte)14}, {(byte)7, (byte)18, (byte)20}, {(byte)8, (byte)20, (byte)10}, {(byte)8, (byte)20, (byte)14}, {(byte)8, (byte)12, (byte)2}, {(byte)8, (byte)2, (byte)13}, {(byte)8, (byte)11, (byte)18}, {(byte)10, (byte)3, (byte)9}};
         extraTiles = new byte[][]{{(byte)9, (byte)6, (byte)2}, {(byte)10, (byte)2, (byte)10}};
         return;
      case 2:
         mapTiles = new byte[][]{{(byte)0, (byte)1, (byte)3}, {(byte)0, (byte)30, (byte)3}, {(byte)0, (byte)4, (byte)21}, {(byte)0, (byte)30, (byte)18}, {(byte)1, (byte)1, (byte)10}, {(byte)1, (byte)25, (byte)3}, {(byte)1, (byte)10, (byte)9}, {(byte)1, (byte)27, (byte)10}, {(byte)1, (byte)15, (byte)12}, {(byte)1, (byte)7, (byte)17}, {(byte)2, (byte)1, (byte)14}, {(byte)2, (byte)16, (byte)12}, {(byte)2, (byte)25, (byte)17}, {(byte)2, (byte)7, (byte)3}, {(byte)2, (byte)8, (byte)3}, {(byte)2, (byte)29, (byte)13}, {(byte)3, (byte)6, (byte)10}, {(byte)3, (byte)16, (byte)3}, {(byte)3, (byte)14, (byte)12}, {(byte)3, (byte)17, (byte)12}, {(byte)3, (byte)24, (byte)21}, {(byte)4, (byte)18, (byte)12}, {(byte)4, (byte)20, (byte)5}, {(byte)4, (byte)9, (byte)8}, {(byte)4, (byte)10, (byte)19}, {(byte)4, (byte)1, (byte)17}, {(byte)5, (byte)30, (byte)10}, {(byte)5, (byte)6, (byte)22}, {(byte)6, (byte)12, (byte)6}, {(byte)6, (byte)13, (byte)12}, {(byte)6, (byte)21, (byte)22}, {(byte)7, (byte)19, (byte)3}, {(byte)7, (byte)4, (byte)11}, {(byte)7, (byte)16, (byte)22}, {(byte)7, (byte)17, (byte)21}, {(byte)7, (byte)24, (byte)21}, {(byte)8, (byte)28, (byte)4}, {(byte)8, (byte)27, (byte)3}, {(byte)8, (byte)22, (byte)12}, {(byte)8, (byte)9, (byte)12}, {(byte)8, (byte)4, (byte)18}, {(byte)8, (byte)10, (byte)15}, {(byte)10, (byte)3, (byte)11}};
         extraTiles = new byte[][]{{(byte)9, (byte)5, (byte)4}, {(byte)0, (byte)14, (byte)4}, {(byte)8, (byte)8, (byte)14}, {(byte)7, (byte)13, (byte)13}, {(byte)7, (byte)10, (byte)12}, {(byte)7, (byte)13, (byte)9}, {(byte)10, (byte)2, (byte)12}};
         return;
      case 3:
         mapTiles = new byte[][]{{(byte)0, (byte)2, (byte)8}, {(byte)0, (byte)10, (byte)19}, {(byte)0, (byte)28, (byte)20}, {(byte)0, (byte)29, (byte)27}, {(byte)0, (byte)19, (byte)5}, {(byte)1, (byte)2, (byte)6}, {(byte)1, (byte)8, (byte)7}, {(byte)1, (byte)23, (byte)7}, {(byte)1, (byte)29, (byte)8}, {(byte)1, (byte)29, (byte)10}, {(byte)1, (byte)23, (byte)18}, {(byte)1, (byte)8, (byte)18}, {(byte)1, (byte)2, (byte)26}, {(byte)1, (byte)29, (byte)24}, {(byte)1, (byte)15, (byte)1}, {(byte)2, (byte)2, (byte)20}, {(byte)2, (byte)13, (byte)5}, {(byte)2, (byte)16, (byte)16}, {(byte)2, (byte)14, (byte)23}, {(byte)3, (byte)15, (byte)1}, {(byte)3, (byte)16, (byte)1}, {(byte)3, (byte)18, (byte)5}, {(byte)3, (byte)3, (byte)4}, {(byte)3, (byte)10, (byte)13}, {(byte)3, (byte)21, (byte)12}, {(byte)3, (byte)17, (byte)27}, {(byte)4, (byte)3, (byte)11}, {(byte)4, (byte)8, (byte)10}, {(byte)4, (byte)18, (byte)6}, {(byte)4, (byte)26, (byte)19}, {(byte)4, (byte)14, (byte)27}, {(byte)5, (byte)29, (byte)13}, {(byte)5, (byte)17, (byte)20}, {(byte)5, (byte)2, (byte)13}, {(byte)6, (byte)21, (byte)14}, {(byte)6, (byte)29, (byte)20}, {(byte)6, (byte)12, (byte)20}, {(byte)6, (byte)3, (byte)27}, {(byte)6, (byte)6, (byte)19}, {(byte)7, (byte)12, (byte)5}, {(byte)7, (byte)8, (byte)8}, {(byte)7, (byte)9, (byte)8}, {(byte)7, (byte)29, (byte)17}, {(byte)7, (byte)2, (byte)27}, {(byte)7, (byte)3, (byte)21}, {(byte)8, (byte)10, (byte)17}, {(byte)8, (byte)24, (byte)24}, {(byte)8, (byte)21, (byte)24}, {(byte)8, (byte)2, (byte)28}, {(byte)8, (byte)2, (byte)5}, {(byte)10, (byte)3, (byte)10}, {(byte)11, (byte)9, (byte)23}};
         extraTiles = new byte[][]{{(byte)9, (byte)5, (byte)3}, {(byte)7, (byte)2, (byte)9}, {(byte)7, (byte)8, (byte)13}, {(byte)8, (byte)10, (byte)10}, {(byte)8, (byte)12, (byte)9}, {(byte)8, (byte)12, (byte)12}, {(byte)10, (byte)3, (byte)12}};
         return;
      case 4:
         mapTiles = new byte[][]{{(byte)0, (byte)1, (byte)1}, {(byte)0, (byte)16, (byte)1}, {(byte)0, (byte)30, (byte)1}, {(byte)0, (byte)1, (byte)15}, {(byte)0, (byte)16, (byte)15}, {(byte)0, (byte)30, (byte)15}, {(byte)0, (byte)1, (byte)30}, {(byte)0, (byte)16, (byte)30}, {(byte)0, (byte)30, (byte)30}, {(byte)1, (byte)8, (byte)9}, {(byte)1, (byte)30, (byte)9}, {(byte)1, (byte)22, (byte)22}, {(byte)2, (byte)15, (byte)15}, {(byte)2, (byte)9, (byte)24}, {(byte)3, (byte)2, (byte)16}, {(byte)3, (byte)23, (byte)8}, {(byte)4, (byte)3, (byte)8}, {(byte)4, (byte)10, (byte)2}, {(byte)4, (byte)22, (byte)11}, {(byte)4, (byte)30, (byte)20}, {(byte)4, (byte)15, (byte)22}, {(byte)4, (byte)7, (byte)30}, {(byte)5, (byte)9, (byte)23}, {(byte)5, (byte)16, (byte)14}, {(byte)5, (byte)17, (byte)1}, {(byte)5, (byte)1, (byte)28}, {(byte)6, (byte)22, (byte)8}, {(byte)6, (byte)29, (byte)16}, {(byte)6, (byte)3, (byte)22}, {(byte)6, (byte)17, (byte)16}, {(byte)7, (byte)21, (byte)1}, {(byte)7, (byte)8, (byte)8}, {(byte)7, (byte)13, (byte)13}, {(byte)7, (byte)30, (byte)29}, {(byte)7, (byte)4, (byte)27}, {(byte)7, (byte)4, (byte)13}, {(byte)8, (byte)22, (byte)1}, {(byte)8, (byte)3, (byte)1}, {(byte)8, (byte)2, (byte)7}, {(byte)8, (byte)2, (byte)21}, {(byte)8, (byte)15, (byte)23}, {(byte)8, (byte)24, (byte)29}, {(byte)8, (byte)30, (byte)21}, {(byte)10, (byte)4, (byte)8}, {(byte)11, (byte)29, (byte)29}, {(byte)12, (byte)13, (byte)13}};
         extraTiles = new byte[][]{{(byte)9, (byte)2, (byte)2}, {(byte)0, (byte)14, (byte)10}, {(byte)7, (byte)13, (byte)12}, {(byte)7, (byte)12, (byte)7}, {(byte)8, (byte)9, (byte)11}, {(byte)8, (byte)2, (byte)13}, {(byte)8, (byte)9, (byte)8}, {(byte)10, (byte)2, (byte)8}};
         return;
      case 5:
         mapTiles = new byte[][]{{(byte)0, (byte)3, (byte)4}, {(byte)0, (byte)27, (byte)4}, {(byte)0, (byte)1, (byte)24}, {(byte)0, (byte)30, (byte)22}, {(byte)0, (byte)11, (byte)36}, {(byte)1, (byte)17, (byte)21}, {(byte)2, (byte)13, (byte)3}, {(byte)2, (byte)1, (byte)15}, {(byte)2, (byte)30, (byte)15}, {(byte)2, (byte)1, (byte)30}, {(byte)2, (byte)30, (byte)30}, {(byte)3, (byte)18, (byte)3}, {(byte)3, (byte)25, (byte)30}, {(byte)4, (byte)8, (byte)3}, {(byte)4, (byte)7, (byte)9}, {(byte)4, (byte)6, (byte)24}, {(byte)4, (byte)20, (byte)22}, {(byte)4, (byte)30, (byte)36}, {(byte)5, (byte)14, (byte)21}, {(byte)5, (byte)25, (byte)15}, {(byte)6, (byte)14, (byte)3}, {(byte)6, (byte)6, (byte)15}, {(byte)6, (byte)6, (byte)30}, {(byte)6, (byte)26, (byte)30}, {(byte)7, (byte)1, (byte)3}, {(byte)7, (byte)21, (byte)3}, {(byte)7, (byte)30, (byte)9}, {(byte)7, (byte)9, (byte)12}, {(byte)7, (byte)1, (byte)37}, {(byte)7, (byte)30, (byte)37}, {(byte)8, (byte)21, (byte)5}, {(byte)8, (byte)14, (byte)15}, {(byte)8, (byte)23, (byte)21}, {(byte)8, (byte)22, (byte)32}, {(byte)8, (byte)9, (byte)30}, {(byte)8, (byte)1, (byte)21}, {(byte)8, (byte)30, (byte)24}, {(byte)8, (byte)14, (byte)24}, {(byte)8, (byte)17, (byte)23}, {(byte)8, (byte)3, (byte)15}, {(byte)10, (byte)4, (byte)9}, {(byte)11, (byte)30, (byte)31}, {(byte)12, (byte)1, (byte)21}, {(byte)14, (byte)3, (byte)3}};
         extraTiles = new byte[][]{{(byte)9, (byte)7, (byte)6}, {(byte)0, (byte)12, (byte)4}, {(byte)0, (byte)1, (byte)3}, {(byte)10, (byte)3, (byte)8}, {(byte)13, (byte)13, (byte)13}};
      }

   }

   /**
    * Draws one table: mapTiles when useMapTiles is true, extraTiles otherwise.
    */
   static void drawTiles(Graphics graphics, boolean useMapTiles) {
      visibleTiles = useMapTiles ? mapTiles : extraTiles;
      // Held as a byte, so a table must stay within 127 rows.
      tileCount = (byte)visibleTiles.length;

      // A tile is kept only when its top-left corner lies 0 to 128 pixels past the camera, both
      // ends included. With cameraX 32, column 10 (x 160) passes at exactly 128. With cameraX 33,
      // a tile at x 32 is dropped even though 15 of its pixels would show. Types 0 to 8 always
      // draw, 11 needs level 3 or more, 12 needs level 4 or more, 13 and 14 need level 5, and
      // types above 14 never draw.
      for(int i = 0; i < tileCount; ++i) {
         // only tiles inside the 128x128 view; tile types 9-14 depend on their flag and the level
         if(visibleTiles[i][0] != -1 && visibleTiles[i][1] * 16 - GameMap.cameraX >= 0 && visibleTiles[i][1] * 16 - GameMap.cameraX <= 128 && visibleTiles[i][2] * 16 - GameMap.cameraY >= 0 && visibleTiles[i][2] * 16 - GameMap.cameraY <= 128 && (visibleTiles[i][0] <= 8 || visibleTiles[i][0] == 9 && portalOpen || visibleTiles[i][0] == 10 && transferOpen || GameMap.currentLevel >= 3 && visibleTiles[i][0] == 11 && silverSealShown || GameMap.currentLevel >= 4 && visibleTiles[i][0] == 12 && goldSealShown || GameMap.currentLevel == 5 && (visibleTiles[i][0] == 13 && crystalSealShown || visibleTiles[i][0] == 14 && evilEyeShown))) {
            // Draws at world pixels, the same coordinates the camera test uses. No camera offset
            // is subtracted here.
            graphics.drawImage(tileImages[visibleTiles[i][0]], visibleTiles[i][1] * 16, visibleTiles[i][2] * 16, 0);
         }
      }
   }
}
