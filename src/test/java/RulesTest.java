/*
 * Checks the game's rules one at a time. Each test sets static and hero fields straight to the
 * case under test, paints one or more frames, and reads the result back from those fields, the map
 * grids or painted pixels. Every test starts from Phone's fresh level-0 hero. calmBoss resets the
 * static AI fields before each boss setup.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules of play that the jobs rest on: the hero, the map, the minions, the boss and the seals. */
public class RulesTest extends Phone {

    /**
     * Called before each play() in the boss test, so each boss case starts from the same AI
     * values.
     */
    static void calmBoss() {
        PrinceHero.idle = true;
        PrinceHero.aiReady = true;
        PrinceHero.aiState = 0;
        PrinceHero.phaseTimer = 0;
        PrinceHero.attackPhase = 0;
        PrinceHero.firstRun = true;
    }

    @Test
    public void tierAttackAndArmourFollowExperience() throws Exception {
        on(() -> {
            PrinceHero hero = play(0);
            // Each row is {experience, tier, attack, armor}, and one paint recomputes the last
            // three from experience. For example, 5499 gives tier 9 while 5500 gives tier 10,
            // attack 70 and armor 50.
            int[][] cases = {{0, 0, 5, 0}, {650, 3, 20, 10}, {5499, 9, 60, 30}, {5500, 10, 70, 50}};
            for (int[] c : cases) {
                PrinceHero.experience = c[0];
                paint();
                assertArrayEquals(c, new int[] {PrinceHero.experience, PrinceHero.tier, hero.attack, PrinceHero.armor});
            }
        });
    }

    @Test
    public void eachLevelWalksOnlyOnItsOwnTilesAndStopsAtTheMapsEdges() throws Exception {
        on(() -> {
            // The tile ids each level lets the hero step onto. Level 2 is tried with ids 1 to 15,
            // the others with 1 to 9.
            int[][] walkable = {{3}, {1}, {15}, {3, 7}, {1, 2, 3}, {3, 4, 7, 8}};
            for (int level = 0; level < 6; level++) {
                PrinceHero hero = play(level);
                paint();
                // The tile just ahead is rewritten with each id, and the hero is reset to its
                // start, facing 1 and walking. One paint must move it exactly one 16-pixel tile
                // when, and only when, the id is walkable.
                int start = hero.x;
                int row = hero.y / 16;
                int ahead = hero.x / 16 + 1;
                for (int id = 1; id <= (level == 2 ? 15 : 9); id++) {
                    GameMap.baseGrid[row][ahead] = (byte) id;
                    hero.x = start;
                    hero.facing = 1;
                    PrinceHero.walking = true;
                    paint();
                    boolean expected = false;
                    for (int w : walkable[level])
                        expected |= w == id;
                    assertEquals("level " + level + ", tile " + id, expected, hero.x == start + 16);
                }
            }
            // Both ends of the row are made walkable. From x 17, facing 0 stops at x 1. From the
            // second-last column, facing 1 stops on the last column, and the camera stops where
            // the 128-pixel screen meets the map's right edge.
            PrinceHero hero = play(0);
            byte[] row = GameMap.baseGrid[hero.y / 16];
            row[0] = row[row.length - 1] = 3;
            hero.x = 17;
            hero.facing = 0;
            PrinceHero.walking = true;
            paint();
            paint();
            assertEquals(1, hero.x);
            hero.x = (row.length - 2) * 16 + 1;
            hero.facing = 1;
            paint();
            paint();
            assertEquals((row.length - 1) * 16 + 1, hero.x);
            assertEquals(row.length * 16 - 128, GameMap.cameraX);
        });
    }

    @Test
    public void eachPickupTypeGivesItsGainOnce() throws Exception {
        on(() -> {
            PrinceHero hero = play(1);
            paint();
            // Each mapTiles entry is {type, column, row}. Only the first tile of each type 0 to 8
            // is tried, and types above 8 are skipped.
            boolean[] seen = new boolean[9];
            for (byte[] tile : TileMap.mapTiles.clone()) {
                int type = tile[0];
                if (type > 8 || seen[type])
                    continue;
                seen[type] = true;
                // Expected gains: type 0 adds 10 to max health, and types 1 to 3 add 40, 20 and 60
                // experience. Types 4 to 8 add one of an item at index type − 2; for example, type
                // 5 adds a magicLock.
                int[] expected = {PrinceHero.maxHealth, PrinceHero.experience, hero.shadowWaters, hero.magicLocks,
                        hero.mysteryFlowers, hero.moonLights, hero.magicUmbrellas};
                if (type == 0)
                    expected[0] += 10;
                else if (type <= 3)
                    expected[1] += new int[] {40, 20, 60}[type - 1];
                else
                    expected[type - 2]++;
                standOn(hero, tile[1], tile[2]);
                // The check comes after two paints on the tile, so a gain applied on every frame
                // would show as double.
                paint();
                paint();
                assertArrayEquals("type " + type, expected, new int[] {PrinceHero.maxHealth, PrinceHero.experience,
                        hero.shadowWaters, hero.magicLocks, hero.mysteryFlowers, hero.moonLights, hero.magicUmbrellas});
            }
        });
    }

    @Test
    public void theHudBarShowsHealthAgainstItsMaximum() throws Exception {
        on(() -> {
            PrinceHero hero = play(0);
            hero.health = 50;
            // The HUD bar is read from pixels on row 116, with alpha masked off. At 50 of 100
            // health, x 50 is still red (0xE00707) and x 80 is black.
            Image screen = Image.createImage(128, 128);
            canvas.paint(screen.getGraphics());
            int[] bar = new int[2];
            screen.getRGB(bar, 0, 1, 50, 116, 1, 1);
            screen.getRGB(bar, 1, 1, 80, 116, 1, 1);
            assertEquals(0xE00707, bar[0] & 0xFFFFFF);
            assertEquals(0, bar[1] & 0xFFFFFF);
        });
    }

    @Test
    public void anAdjacentMinionHitsUnlessShadowWaterHoldsItAndDiesToTheHerosBlows() throws Exception {
        on(() -> {
            PrinceHero hero = play(0);
            // Standing on tile (10, 5) beside level 0's first minion, eight paints cost 10 health.
            standOn(hero, 10, 5);
            for (int i = 0; i < 8; i++)
                paint();
            assertEquals(90, hero.health);
            // Item index 2 spends the shadow water. Eight paints then alternate active off and on,
            // four blows facing 1. Health stays at 90, and the minion dies for 10 experience and
            // one kill.
            hero.shadowWaters = 1;
            MainCanvas.state = MainCanvas.ITEMS_SCREEN;
            canvas.itemIndex = 2;
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            MainCanvas.state = MainCanvas.PLAY_GAME;
            hero.facing = 1;
            for (int blow = 1; blow <= 8; blow++) {
                hero.active = blow % 2 == 0;
                paint();
            }
            assertEquals(90, hero.health);
            assertFalse(hero.minions[0].visible);
            assertEquals(10, PrinceHero.experience);
            assertEquals(1, Enemy.killCount);
        });
    }

    @Test
    public void itemsHealUpToTheMaximumAndTheFlowerAndLockWork() throws Exception {
        on(() -> {
            PrinceHero hero = play(0);
            MainCanvas.state = MainCanvas.ITEMS_SCREEN;
            // Index 1 uses a magic umbrella. At 95 health the first press heals to 100, and the
            // second, at full health, spends nothing, so one of the two umbrellas is left.
            canvas.itemIndex = 1;
            hero.magicUmbrellas = 2;
            hero.health = 95;
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(100, hero.health);
            assertEquals(1, hero.magicUmbrellas);

            // Index 3 uses a mystery flower, which raises attack from 5 to 15 on the next paint.
            // Moving flowerTime back just over 10 000 ms brings attack back to 5 within two
            // paints.
            canvas.itemIndex = 3;
            hero.mysteryFlowers = 1;
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            MainCanvas.state = MainCanvas.PLAY_GAME;
            paint();
            assertEquals(15, hero.attack);
            hero.flowerTime -= 10001;
            paint();
            paint();
            assertEquals(5, hero.attack);

            // Index 4 uses a magic lock on tile (12, 5) of level 0, paying 50 experience and
            // spending the lock.
            standOn(hero, 12, 5);
            MainCanvas.state = MainCanvas.ITEMS_SCREEN;
            canvas.itemIndex = 4;
            hero.magicLocks = 1;
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(50, PrinceHero.experience);
            assertEquals(0, hero.magicLocks);
        });
    }

    @Test
    public void theBossHitsOnContactPaysForItsKillOnceAndReturnsOnLaterLevels() throws Exception {
        on(() -> {
            // Case 1: on level 1's boss map, a boss 8 pixels above the hero costs 30 health in one
            // paint of contact.
            calmBoss();
            PrinceHero hero = play(1);
            GameMap.useBase = false;
            hero.boss.x = hero.x;
            hero.boss.y = hero.y - 8;
            paint();
            assertEquals(70, hero.health);

            // Case 2: a boss with exactly one blow of health, struck on three paints, pays 100
            // experience only once.
            calmBoss();
            hero = play(0);
            GameMap.useBase = false;
            standOn(hero, 2, 6);
            hero.boss.y = 80;
            hero.boss.health = hero.attack;
            hero.facing = 2;
            for (int blow = 0; blow < 3; blow++) {
                hero.active = true;
                paint();
            }
            assertEquals(100, PrinceHero.experience);
            assertFalse(hero.boss.visible);

            // Case 3: the boss is left one point short of a lethal blow, and experience must still
            // read 100 after the paint.
            calmBoss();
            hero = play(0);
            GameMap.useBase = false;
            standOn(hero, 2, 6);
            hero.boss.y = 80;
            hero.boss.health = hero.attack - 1;
            hero.facing = 2;
            hero.active = true;
            paint();
            assertEquals(100, PrinceHero.experience);

            // Case 4: on level 2, a boss with health -1 and a kill time 6000 ms ago is back,
            // visible with 250 health, after one paint, and the portal stays shut.
            calmBoss();
            hero = play(2);
            GameMap.useBase = false;
            hero.boss.health = -1;
            hero.bossKillTime = System.currentTimeMillis() - 6000;
            paint();
            assertTrue(hero.boss.visible);
            assertEquals(250, hero.boss.health);
            assertFalse(TileMap.portalOpen);
        });
    }

    @Test
    public void onLevelThreeTheSilverSealOpensTheTransferPointAndThePortal() throws Exception {
        on(() -> {
            // Level 3's silver seal is on base tile (9, 23), and the transfer point is tile (5, 3)
            // of the other map. Without the kill count set, the seal stays and the transfer keeps
            // the level at 3. With 36 kills the seal is taken and the transfer leads to level 4's
            // intro.
            PrinceHero hero = play(3);
            standOn(hero, 9, 23);
            paint();
            assertFalse(TileMap.silverSealTaken);
            GameMap.useBase = false;
            standOn(hero, 5, 3);
            paint();
            assertEquals(3, GameMap.currentLevel);

            GameMap.useBase = true;
            Enemy.killCount = 36;
            standOn(hero, 9, 23);
            paint();
            assertTrue(TileMap.silverSealTaken);
            assertTrue(TileMap.transferOpen);
            GameMap.useBase = false;
            standOn(hero, 5, 3);
            paint();
            assertEquals(4, GameMap.currentLevel);
            assertEquals(MainCanvas.LEVEL_INTRO, MainCanvas.state);
        });
    }

    @Test
    public void onLevelFiveTheSealsAndTheEvilEyeLeadToThePalaceEndingAndTheMenu() throws Exception {
        on(() -> {
            PrinceHero hero = play(5);
            canvas.menuOpened = true;
            Enemy.killCount = 41;
            // Each step is {1 for the base map, column, row}. The hero is placed at each in turn
            // and painted twice, with 41 kills and menuOpened set beforehand.
            int[][] steps = {{1, 30, 31}, {1, 1, 21}, {0, 13, 13}, {1, 3, 3}, {0, 7, 6}};
            for (int[] step : steps) {
                GameMap.useBase = step[0] == 1;
                standOn(hero, step[1], step[2]);
                paint();
                paint();
            }
            assertTrue(TileMap.crystalSealTaken && TileMap.evilEyeTaken);
            assertEquals(MainCanvas.PALACE_SCREEN, MainCanvas.state);
            // Twelve number-2 presses run the palace text to its end. That returns to the main
            // menu on level 0 and clears the menuOpened flag set above.
            for (int line = 0; line < 12; line++) {
                paint();
                canvas.keyPressed(MainCanvas.NUMBER_2);
            }
            assertEquals(MainCanvas.MAIN_MENU, MainCanvas.state);
            assertEquals(0, GameMap.currentLevel);
            assertFalse(canvas.menuOpened);
        });
    }

    @Test
    public void levelFilesGiveEachLayerItsSizeBorderAndWalkableTiles() throws Exception {
        on(() -> {
            play(2);
            // Level 2's base grid is 24 rows of 32 tiles, with tile 1 on the top border and 15 at
            // (22, 30). Its link grid has 16 rows, with rows 14 and 15 spot-checked.
            assertEquals(24, GameMap.baseGrid.length);
            assertEquals(32, GameMap.baseGrid[23].length);
            assertEquals(1, GameMap.baseGrid[0][5]);
            assertEquals(15, GameMap.baseGrid[22][30]);
            assertEquals(16, GameMap.linkGrid.length);
            assertEquals(15, GameMap.linkGrid[14][14]);
            assertEquals(1, GameMap.linkGrid[15][14]);
        });
    }
}
