/*
 * Loads one level's tile images and two layout grids, and draws the visible part of one grid under
 * a camera offset. The constructor splits the level's tile sheet into 16-pixel tiles, stores
 * per-level byte pairs in hotspots, creates the level's TileMap and reads the B and L map
 * resources into the static baseGrid and linkGrid. draw picks one grid by the static useBase and
 * draws each non-empty tile whose top-left corner lies on the 128×128 screen. It then lets
 * TileMap.drawTiles draw with the same flag. Grids, camera and level are static, so building a
 * GameMap replaces them for all code that reads them.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap
{

    /**
     * Levels 0 to 5 each have a case below; any other value leaves tiles and hotspots null.
     */
    public GameMap(short level)
    {
        effects = null;
        currentLevel = 3;
        cameraX = 0;
        cameraY = 0;
        currentLevel = level;
        try
        {
            // A missing image is swallowed, leaving tileSheet null when splitImage receives it.
            tileSheet = Image.createImage("/map" + level + ".png");
        }
        catch(Exception e) { }
        // Created after currentLevel is set, so the TileMap gets this level.
        effects = new TileMap(currentLevel);
        switch(level)
        {
        case 0:
            // The product of the last two arguments, 2×3=6, equals flipThreshold[0], the highest
            // id this level draws unflipped.
            tiles = MainCanvas.splitImage(tileSheet, 16, 16, 2, 3);
            // Dropping the sheet once it is split leaves only the tile images referenced.
            tileSheet = null;
            // Per-level byte pairs kept in hotspots; level 0 has 15 of them.
            hotspots = (new byte[][] {
                new byte[] {
                    11, 5
                }, new byte[] {
                    12, 6
                }, new byte[] {
                    15, 9
                }, new byte[] {
                    14, 13
                }, new byte[] {
                    12, 14
                }, new byte[] {
                    4, 9
                }, new byte[] {
                    3, 8
                }, new byte[] {
                    27, 14
                }, new byte[] {
                    28, 13
                }, new byte[] {
                    26, 8
                }, new byte[] {
                    27, 7
                }, new byte[] {
                    15, 6
                }, new byte[] {
                    15, 2
                }, new byte[] {
                    19, 9
                }, new byte[] {
                    19, 10
                }
            });
            break;

        case 1:
            // 4×4=16, equal to flipThreshold[1].
            tiles = MainCanvas.splitImage(tileSheet, 16, 16, 4, 4);
            tileSheet = null;
            hotspots = (new byte[][] {
                new byte[] {
                    15, 8
                }, new byte[] {
                    9, 3
                }, new byte[] {
                    11, 4
                }, new byte[] {
                    10, 13
                }, new byte[] {
                    9, 12
                }, new byte[] {
                    1, 15
                }, new byte[] {
                    3, 8
                }, new byte[] {
                    2, 6
                }, new byte[] {
                    19, 16
                }, new byte[] {
                    20, 16
                }, new byte[] {
                    2, 15
                }, new byte[] {
                    2, 17
                }, new byte[] {
                    10, 21
                }, new byte[] {
                    11, 20
                }, new byte[] {
                    12, 21
                }, new byte[] {
                    4, 4
                }, new byte[] {
                    6, 3
                }, new byte[] {
                    15, 6
                }, new byte[] {
                    16, 5
                }, new byte[] {
                    17, 7
                }
            });
            break;

        case 2:
            // 3×8=24 tiles are split for this level.
            tiles = MainCanvas.splitImage(tileSheet, 16, 16, 3, 8);
            tileSheet = null;
            // With index 23 cleared, unflipped ids stop at flipThreshold[2]=23, which maps to
            // tiles[22].
            tiles[23] = null;
            hotspots = (new byte[][] {
                new byte[] {
                    2, 12
                }, new byte[] {
                    3, 13
                }, new byte[] {
                    3, 15
                }, new byte[] {
                    2, 16
                }, new byte[] {
                    22, 10
                }, new byte[] {
                    23, 9
                }, new byte[] {
                    5, 4
                }, new byte[] {
                    16, 6
                }, new byte[] {
                    23, 5
                }, new byte[] {
                    25, 11
                }, new byte[] {
                    22, 16
                }, new byte[] {
                    21, 19
                }, new byte[] {
                    17, 19
                }, new byte[] {
                    9, 21
                }, new byte[] {
                    7, 19
                }, new byte[] {
                    9, 4
                }, new byte[] {
                    10, 3
                }, new byte[] {
                    11, 4
                }, new byte[] {
                    22, 3
                }, new byte[] {
                    22, 7
                }, new byte[] {
                    21, 8
                }, new byte[] {
                    22, 13
                }, new byte[] {
                    21, 14
                }, new byte[] {
                    23, 14
                }, new byte[] {
                    27, 17
                }, new byte[] {
                    28, 18
                }, new byte[] {
                    26, 21
                }, new byte[] {
                    15, 15
                }, new byte[] {
                    16, 16
                }, new byte[] {
                    15, 17
                }, new byte[] {
                    16, 18
                }, new byte[] {
                    8, 10
                }, new byte[] {
                    7, 11
                }, new byte[] {
                    12, 21
                }, new byte[] {
                    13, 22
                }
            });
            break;

        case 3:
            // 6×4=24, equal to flipThreshold[3].
            tiles = MainCanvas.splitImage(tileSheet, 16, 16, 6, 4);
            tileSheet = null;
            hotspots = (new byte[][] {
                new byte[] {
                    15, 3
                }, new byte[] {
                    3, 5
                }, new byte[] {
                    3, 8
                }, new byte[] {
                    2, 9
                }, new byte[] {
                    2, 16
                }, new byte[] {
                    4, 19
                }, new byte[] {
                    2, 23
                }, new byte[] {
                    12, 6
                }, new byte[] {
                    10, 7
                }, new byte[] {
                    8, 13
                }, new byte[] {
                    8, 15
                }, new byte[] {
                    10, 14
                }, new byte[] {
                    8, 19
                }, new byte[] {
                    15, 6
                }, new byte[] {
                    14, 20
                }, new byte[] {
                    16, 20
                }, new byte[] {
                    17, 23
                }, new byte[] {
                    14, 25
                }, new byte[] {
                    16, 26
                }, new byte[] {
                    22, 9
                }, new byte[] {
                    23, 11
                }, new byte[] {
                    23, 14
                }, new byte[] {
                    21, 16
                }, new byte[] {
                    23, 23
                }, new byte[] {
                    25, 19
                }, new byte[] {
                    28, 12
                }, new byte[] {
                    29, 15
                }, new byte[] {
                    28, 16
                }, new byte[] {
                    29, 22
                }, new byte[] {
                    29, 5
                }, new byte[] {
                    20, 7
                }, new byte[] {
                    21, 7
                }, new byte[] {
                    21, 8
                }, new byte[] {
                    3, 16
                }, new byte[] {
                    9, 11
                }, new byte[] {
                    10, 10
                }, new byte[] {
                    21, 19
                }, new byte[] {
                    22, 20
                }, new byte[] {
                    28, 7
                }, new byte[] {
                    28, 9
                }, new byte[] {
                    28, 25
                }, new byte[] {
                    28, 26
                }, new byte[] {
                    28, 28
                }, new byte[] {
                    14, 16
                }, new byte[] {
                    17, 16
                }, new byte[] {
                    8, 23
                }, new byte[] {
                    9, 22
                }
            });
            break;

        case 4:
            // 3×3=9, equal to flipThreshold[4].
            tiles = MainCanvas.splitImage(tileSheet, 16, 16, 3, 3);
            tileSheet = null;
            hotspots = (new byte[][] {
                new byte[] {
                    5, 1
                }, new byte[] {
                    6, 1
                }, new byte[] {
                    2, 4
                }, new byte[] {
                    1, 5
                }, new byte[] {
                    14, 8
                }, new byte[] {
                    15, 7
                }, new byte[] {
                    16, 8
                }, new byte[] {
                    23, 12
                }, new byte[] {
                    20, 15
                }, new byte[] {
                    19, 15
                }, new byte[] {
                    1, 18
                }, new byte[] {
                    3, 17
                }, new byte[] {
                    25, 22
                }, new byte[] {
                    28, 22
                }, new byte[] {
                    29, 21
                }, new byte[] {
                    13, 17
                }, new byte[] {
                    15, 20
                }, new byte[] {
                    14, 13
                }, new byte[] {
                    23, 3
                }, new byte[] {
                    22, 4
                }, new byte[] {
                    27, 3
                }, new byte[] {
                    29, 4
                }, new byte[] {
                    30, 5
                }, new byte[] {
                    27, 29
                }, new byte[] {
                    15, 28
                }, new byte[] {
                    2, 27
                }, new byte[] {
                    13, 1
                }, new byte[] {
                    14, 2
                }, new byte[] {
                    16, 3
                }, new byte[] {
                    9, 5
                }, new byte[] {
                    8, 6
                }, new byte[] {
                    8, 11
                }, new byte[] {
                    9, 12
                }, new byte[] {
                    9, 20
                }, new byte[] {
                    8, 21
                }, new byte[] {
                    21, 29
                }, new byte[] {
                    22, 30
                }, new byte[] {
                    5, 22
                }, new byte[] {
                    3, 23
                }, new byte[] {
                    1, 11
                }, new byte[] {
                    2, 10
                }, new byte[] {
                    9, 28
                }, new byte[] {
                    26, 15
                }, new byte[] {
                    26, 8
                }, new byte[] {
                    19, 8
                }, new byte[] {
                    9, 15
                }, new byte[] {
                    20, 22
                }, new byte[] {
                    30, 24
                }, new byte[] {
                    13, 29
                }, new byte[] {
                    1, 24
                }, new byte[] {
                    6, 8
                }, new byte[] {
                    27, 17
                }, new byte[] {
                    27, 1
                }, new byte[] {
                    29, 13
                }, new byte[] {
                    6, 15
                }, new byte[] {
                    18, 27
                }, new byte[] {
                    23, 25
                }, new byte[] {
                    29, 10
                }, new byte[] {
                    15, 17
                }, new byte[] {
                    24, 15
                }, new byte[] {
                    12, 15
                }, new byte[] {
                    11, 22
                }
            });
            break;

        case 5:
            // 6×4=24, equal to flipThreshold[5].
            tiles = MainCanvas.splitImage(tileSheet, 16, 16, 6, 4);
            tileSheet = null;
            hotspots = (new byte[][] {
                new byte[] {
                    2, 5
                }, new byte[] {
                    3, 6
                }, new byte[] {
                    9, 5
                }, new byte[] {
                    10, 6
                }, new byte[] {
                    9, 9
                }, new byte[] {
                    23, 5
                }, new byte[] {
                    24, 3
                }, new byte[] {
                    25, 8
                }, new byte[] {
                    27, 6
                }, new byte[] {
                    29, 4
                }, new byte[] {
                    20, 30
                }, new byte[] {
                    15, 30
                }, new byte[] {
                    13, 31
                }, new byte[] {
                    18, 33
                }, new byte[] {
                    20, 35
                }, new byte[] {
                    10, 17
                }, new byte[] {
                    9, 22
                }, new byte[] {
                    21, 14
                }, new byte[] {
                    21, 17
                }, new byte[] {
                    21, 25
                }, new byte[] {
                    26, 22
                }, new byte[] {
                    28, 21
                }, new byte[] {
                    3, 23
                }, new byte[] {
                    4, 37
                }, new byte[] {
                    6, 36
                }, new byte[] {
                    17, 12
                }, new byte[] {
                    13, 10
                }, new byte[] {
                    10, 34
                }, new byte[] {
                    23, 36
                }, new byte[] {
                    15, 36
                }, new byte[] {
                    20, 10
                }, new byte[] {
                    6, 6
                }, new byte[] {
                    10, 25
                }, new byte[] {
                    28, 36
                }, new byte[] {
                    11, 12
                }, new byte[] {
                    23, 23
                }, new byte[] {
                    28, 24
                }, new byte[] {
                    17, 30
                }, new byte[] {
                    8, 37
                }, new byte[] {
                    6, 21
                }, new byte[] {
                    23, 7
                }, new byte[] {
                    22, 8
                }, new byte[] {
                    2, 9
                }, new byte[] {
                    19, 14
                }, new byte[] {
                    11, 20
                }, new byte[] {
                    10, 21
                }, new byte[] {
                    22, 28
                }, new byte[] {
                    21, 29
                }, new byte[] {
                    13, 34
                }, new byte[] {
                    18, 37
                }
            });
            break;
        }
        // loadMap builds into the static activeGrid and returns it. Each successful load allocates
        // a new array, so baseGrid and linkGrid are separate grids. If the L resource fails before
        // its array is allocated, linkGrid ends up the same array as baseGrid.
        baseGrid = loadMap("B", currentLevel);
        linkGrid = loadMap("L", currentLevel);
    }
    /**
     * Callers set cameraX, cameraY and useBase beforehand. The translation is left in place on
     * return, so TileMap.drawTiles and any later drawing on g also use world coordinates.
     */
    final void draw(Graphics g)
    {
        // Translating by minus the camera lets each tile be drawn at its world pixel position,
        // col*16 by row*16.
        g.translate(-cameraX, -cameraY);
        activeGrid = useBase ? baseGrid : linkGrid;
        activeRows = activeGrid.length;
        activeCols = activeGrid[0].length;
        // baseCols and baseRows always describe baseGrid, whichever grid is drawn.
        baseCols = GameMap.baseGrid[0].length;
        baseRows = GameMap.baseGrid.length;
        // tile ids above the level's threshold reuse an earlier tile, drawn mirrored
        int flipThreshold[] = {
            6, 16, 23, 24, 9, 24
        };
        // Example for level 0: threshold 6 and offset 3, so id 7 draws tiles[7-1-3] = tiles[3]
        // flipped, while id 5 draws tiles[4] unchanged. For level 1, id 17 draws tiles[17-1-10] =
        // tiles[6] flipped.
        int flipOffset[] = {
            3, 10, 7, 5, 0, 12
        };
        for(int row = 0; row < activeRows; row++)
            for(int col = 0; col < activeCols; col++)
            {
                // Id 0 means empty. Only tiles whose top-left corner lands within 0..128 on screen
                // are drawn. With cameraX 20, the tile at col 1 (x 16, screen x -4) is skipped
                // although 12 of its columns would show, while col 8 at screen x 108 is drawn.
                if(activeGrid[row][col] == 0 || (col << 4) - cameraX < 0 || (col << 4) - cameraX > 128 || (row << 4) - cameraY < 0 || (row << 4) - cameraY > 128)
                    continue;
                if(activeGrid[row][col] > flipThreshold[currentLevel])
                {
                    // 8192 is DirectGraphics.FLIP_HORIZONTAL; anchor 0 is treated as TOP|LEFT, as
                    // for the plain drawImage below.
                    DirectUtils.getDirectGraphics(g).drawImage(tiles[activeGrid[row][col] - 1 - flipOffset[currentLevel]], col << 4, row << 4, 0, 8192);
                } else
                {
                    // Ids from 1 up to the threshold index tiles[id-1], so id 1 is the first tile.
                    g.drawImage(tiles[activeGrid[row][col] - 1], col << 4, row << 4, 0);
                }
            }

        // TileMap draws with the same useBase flag while the camera translation is still in
        // effect.
        TileMap.drawTiles(g, useBase);
    }

    /**
     * Builds a grid from the resource /map/map<layer><level>.map, storing it in activeGrid as well
     * as returning it.
     */
    private byte[][] loadMap(String layer, int mapLevel)
    {
        byte header[] = new byte[4];
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map/map" + layer + mapLevel + ".map"));
            // header: two-digit row count followed by two-digit column count
            in.read(header);
            // The header bytes are ASCII digits: '2','0','3','0' give (50-48)*10+(48-48) = 20 rows
            // and 30 columns.
            int rows = (header[0] - 48) * 10 + (header[1] - 48);
            int cols = (header[2] - 48) * 10 + (header[3] - 48);
            // One buffer is reused for every row and sized to the column count.
            byte rowBuffer[] = new byte[cols];
            activeGrid = null;
            // Allocated only after the header is read. A failure opening the resource or reading
            // the header therefore leaves activeGrid as it was, and that old grid is returned.
            activeGrid = new byte[rows][cols];
            for(int row = 0; row < rows; row++)
            {
                // skip the two line-break bytes before each row of hex digits
                in.read();
                in.read();
                in.read(rowBuffer);
                for(int col = 0; col < cols; col++)
                    activeGrid[row][col] = rowBuffer[col] < 'a' ? (byte)(rowBuffer[col] - 48) : (byte)(rowBuffer[col] - 87);

            }

            in.close();
        }
        catch(Exception e) { }
        // If reading fails partway, the partly filled grid is returned with its unread cells still
        // 0, which draw treats as empty.
        return activeGrid;
    }

    /**
     * Dimensions of baseGrid, refreshed on every draw.
     */
    static int baseRows;
    static int baseCols;
    /**
     * Dimensions of the grid drawn most recently.
     */
    static int activeRows;
    static int activeCols;
    /**
     * Camera position in world pixels, shared by all code; draw culls and translates by it.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Working grid reference: loadMap builds into it, and draw points it at the grid being drawn.
     */
    static byte activeGrid[][];
    static byte baseGrid[][];
    static byte linkGrid[][];
    /**
     * True draws baseGrid and false draws linkGrid; the same value is passed to TileMap.drawTiles.
     */
    static boolean useBase = true;
    Image tileSheet;
    Image tiles[];
    TileMap effects;
    /**
     * Per-level byte pairs filled in by the constructor.
     */
    byte hotspots[][];
    /**
     * Static level index that draw uses to pick the flipThreshold and flipOffset entries; each new
     * GameMap sets it.
     */
    static short currentLevel = 0;
}
