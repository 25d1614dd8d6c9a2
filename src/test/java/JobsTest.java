/*
 * Drives each player-facing job of the game end to end. Each test wraps its steps in on(...),
 * feeds keys and commands to the shared canvas, and forces frames with paint() or paintCharge().
 * It then checks the static game state, the record stores and the messages the emulator recorded
 * as sent. The helpers above the tests read the charge record, select list entries and take level
 * 0's portal, and several tests chain them. Nearly all game state is static and shared, so every
 * test relies on Phone.newGame having reset it first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

/** One test for each job in JOBS.md, driven through the game's own keys, commands and paints. */
public class JobsTest extends Phone {

    /**
     * Reads the unlock level back from record 1 of the "charge" store: DataInputStream.readInt
     * decodes the record's first four bytes as a big-endian int. Opening with false throws if the
     * store is missing, so this needs the record that Phone.newGame writes through
     * ChargeCanvas.saveState before every test.
     */
    static int chargeLevel() throws Exception {
        return new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("charge", false).getRecord(1))).readInt();
    }

    /**
     * Reads the byte right after that int, byte 4 of record 1, which the activation test compares
     * against stages 1 and 2.
     */
    static byte chargeStage() throws Exception {
        return RecordStore.openRecordStore("charge", false).getRecord(1)[4];
    }

    /**
     * setSelectedIndex alone fires no command, so the canvas's command handler is called directly
     * with the implicit SELECT_COMMAND to make the list act as if the user chose the entry.
     */
    static void select(List list, int index) {
        list.setSelectedIndex(index, true);
        canvas.commandAction(List.SELECT_COMMAND, list);
    }

    @Test
    public void startShowsLogoOneThenLogoThreeThenTheMainMenu() throws Exception {
        // Phone.newGame appends a state only when it differs from the last one it saw, so this
        // checks the exact boot order with nothing in between.
        assertEquals(Arrays.asList(MainCanvas.FIRST_LOGO, MainCanvas.LOGO_ANNOUNCE, MainCanvas.MAIN_MENU), startStates);
        on(() -> {
            paint();
            // The title and labels are compared literally. Other tests choose entries by position:
            // 1 loads, 2 opens help, 3 opens about and 4 exits.
            assertEquals("悟空外传", canvas.mainList.getTitle());
            assertEquals(5, canvas.mainList.size());
            assertEquals("新游戏", canvas.mainList.getString(0));
            assertEquals("退出游戏", canvas.mainList.getString(4));
        });
    }

    @Test
    public void newGameRunsTheIntroTheKingsDialogueAndTheLevelIntroIntoLevelZero() throws Exception {
        on(() -> {
            paint();
            select(canvas.mainList, 0);
            assertEquals(MainCanvas.STORY_INTRO, MainCanvas.state);
            // The intro scrolls by itself: one paint moves StoryScene.scrollOffset on by exactly
            // 2.
            int scrolled = StoryScene.scrollOffset;
            paint();
            assertEquals(scrolled + 2, StoryScene.scrollOffset);
            // The left soft key leaves the scroll early and goes to the king's dialogue.
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.KING_INTRO, MainCanvas.state);
            // Each number-2 press after a paint moves to the next line, so lineIndex equals the
            // press count, 1 to 8. The ninth press, on the last line, leaves the dialogue for the
            // level intro.
            for (int line = 1; line <= 8; line++) {
                paint();
                canvas.keyPressed(MainCanvas.NUMBER_2);
                assertEquals(line, canvas.story.lineIndex);
            }
            paint();
            canvas.keyPressed(MainCanvas.NUMBER_2);
            assertEquals(MainCanvas.LEVEL_INTRO, MainCanvas.state);
            // Sixteen paints advance the level intro before the number-2 key starts play on level
            // 0.
            for (int i = 0; i < 16; i++)
                paint();
            canvas.keyPressed(MainCanvas.NUMBER_2);
            assertEquals(MainCanvas.PLAY_GAME, MainCanvas.state);
            assertEquals(0, GameMap.currentLevel);
            paint();
        });
    }

    @Test
    public void theHeroWalksWhileADirectionIsHeldAndTheCameraFollows() throws Exception {
        on(() -> {
            // play(0) puts the hero at x 33, which is column 2 of the 16-pixel grid (2 × 16 + 1,
            // as standOn computes it).
            PrinceHero hero = play(0);
            assertEquals(33, hero.x);
            // Key code -4 is held across two paints and released before a third. The hero ends 32
            // pixels on, at x 65 (column 4), and the camera has moved to 16.
            canvas.keyPressed(-4);
            paint();
            paint();
            canvas.keyReleased(-4);
            paint();
            assertEquals(65, hero.x);
            assertEquals(16, GameMap.cameraX);
            // The '7' character key changes the level at once; only the new level number, 1, is
            // checked.
            canvas.keyPressed('7');
            assertEquals(1, GameMap.currentLevel);
        });
    }

    @Test
    public void enoughKillsOpenTheTransferPointToTheBossWhoseDeathOpensThePortal() throws Exception {
        on(() -> {
            PrinceHero hero = play(0);
            // Twelve kills are set directly, so the next paint opens the transfer point on level
            // 0.
            Enemy.killCount = 12;
            paint();
            assertTrue(TileMap.transferOpen);
            // Standing on tile (2, 10) of the base map moves the hero to the boss map, which shows
            // as useBase turning false.
            standOn(hero, 2, 10);
            paint();
            assertFalse(GameMap.useBase);
            PrinceHero.idle = true;
            // The boss's health equals one hero blow, and it sits at y 80 while the hero stands on
            // tile (2, 6) facing 2 and active, so this one paint lands the killing blow.
            hero.boss.health = hero.attack;
            hero.boss.y = 80;
            standOn(hero, 2, 6);
            hero.facing = 2;
            hero.active = true;
            paint();
            // The kill pays 100 experience on the same paint, but the boss disappears and the
            // portal opens only on the paint after.
            assertEquals(100, PrinceHero.experience);
            paint();
            assertFalse(hero.boss.visible);
            assertTrue(TileMap.portalOpen);
        });
    }

    /** On level 0's boss map, with the boss dead, the hero steps onto the portal. */
    static void takeThePortalOfLevelZero(PrinceHero hero) {
        // The boss map is shown and the boss's health zeroed instead of fighting it. The first
        // paint deals with the dead boss, and the second, with the hero on tile (12, 2), steps
        // through the portal.
        GameMap.useBase = false;
        hero.boss.health = 0;
        paint();
        standOn(hero, 12, 2);
        paint();
    }

    @Test
    public void thePortalRaisesTheLevelSavesAndShowsTheNextLevelIntro() throws Exception {
        on(() -> {
            PrinceHero hero = play(0);
            takeThePortalOfLevelZero(hero);
            // The portal raises the level to 1, writes 1 as the first byte of record 1 in the
            // "rpg" store and shows the level intro. Number-2 then starts play back on the base
            // map.
            assertEquals(MainCanvas.LEVEL_INTRO, MainCanvas.state);
            assertEquals(1, GameMap.currentLevel);
            assertEquals(1, RecordStore.openRecordStore("rpg", false).getRecord(1)[0]);
            canvas.keyPressed(MainCanvas.NUMBER_2);
            assertEquals(MainCanvas.PLAY_GAME, MainCanvas.state);
            assertTrue(GameMap.useBase);
        });
    }

    @Test
    public void anUnpaidLevelUnlockFailsAndReturnsToTheMenu() throws Exception {
        on(() -> {
            // play(1) pays the unlock by setting toolView.level to 3. Setting it back to 1 leaves
            // level 1 unpaid, so the first paint raises charge screen state 10.
            play(1).level.currentLevel = 1;
            canvas.toolView.level = 1;
            paint();
            assertEquals(10, canvas.toolView.screenState);
            // Left soft on state 10 moves to state 20, and a second left soft sends. Delivery is
            // off, as Phone.newGame leaves it, so two messages are recorded to toolView.recipient
            // and the unlock does not go through.
            canvas.toolView.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            paintCharge();
            assertEquals(20, canvas.toolView.screenState);
            canvas.toolView.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            paintCharge();
            assertEquals(2, Connection.sent.size());
            assertEquals(canvas.toolView.recipient, ((String[]) Connection.sent.elementAt(0))[0]);
            // Right soft on the failed charge leaves for the main menu. Neither the in-memory
            // level nor the stored one moves from 1.
            canvas.toolView.keyPressed(MainCanvas.RIGHT_SOFTKEY_VALUE);
            paintCharge();
            assertEquals(MainCanvas.MAIN_MENU, MainCanvas.state);
            assertEquals(1, canvas.toolView.level);
            assertEquals(1, chargeLevel());
        });
    }

    @Test
    public void aPaidLevelUnlockRaisesAndStoresTheUnlockLevel() throws Exception {
        on(() -> {
            play(1);
            canvas.toolView.level = 1;
            paint();
            // With delivery on, one left soft press is enough. The first charge paint reaches
            // state 30, and the second raises the unlock level to 2 in memory and in the store and
            // ends the charge screen.
            Connection.setDelivering(true);
            canvas.toolView.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            paintCharge();
            assertEquals(30, canvas.toolView.screenState);
            paintCharge();
            assertEquals(2, canvas.toolView.level);
            assertEquals(2, chargeLevel());
            assertFalse(ChargeCanvas.chargeActive);
        });
    }

    @Test
    public void activationAfterFortyFiveSecondsStoresTheAnswer() throws Exception {
        on(() -> {
            // Moving sessionStart back 46 000 ms makes the session older than forty-five seconds,
            // so the next paint shows the activation screen, state 11.
            play(0).sessionStart -= 46000;
            paint();
            assertEquals(11, canvas.toolView.screenState);
            // Declining with right soft stores stage 2 in the charge record and returns to the
            // main menu.
            canvas.toolView.keyPressed(MainCanvas.RIGHT_SOFTKEY_VALUE);
            paintCharge();
            assertEquals(2, chargeStage());
            assertEquals(MainCanvas.MAIN_MENU, MainCanvas.state);

            // The stage is reset to 0 and a fresh hero's clock moved back again, so the prompt
            // returns. Accepting with left soft sends one message and, after two charge paints,
            // stores stage 1.
            canvas.toolView.stage = 0;
            play(0).sessionStart -= 46000;
            paint();
            canvas.toolView.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            paintCharge();
            paintCharge();
            assertEquals(1, chargeStage());
            assertEquals(1, Connection.sent.size());
        });
    }

    @Test
    public void theStoreSellsItsFourItemsThroughTheSmsConfirmScreen() throws Exception {
        on(() -> {
            PrinceHero hero = play(0);
            // With delivery on, right soft opens the store. Row n's purchase shows confirm state
            // 12 + n (13 to 16); one left soft buys, two charge paints finish it, and key -2 moves
            // to the next row.
            Connection.setDelivering(true);
            canvas.keyPressed(MainCanvas.RIGHT_SOFTKEY_VALUE);
            assertFalse(StoreScreen.menuHidden);
            for (int row = 1; row <= 4; row++) {
                canvas.storeScreen.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
                assertEquals(12 + row, canvas.toolView.screenState);
                canvas.toolView.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
                paintCharge();
                paintCharge();
                canvas.storeScreen.keyPressed(-2);
            }
            // One purchase of each row leaves these totals. The fourth message's body is compared
            // character for character, and savedCoins holds 130.
            assertEquals(130, PrinceHero.maxHealth);
            assertEquals(180, PrinceHero.experience);
            assertEquals(3, hero.moonLights);
            assertEquals(3, hero.shadowWaters);
            assertEquals("4503TJ-003-null-37-null-5", ((String[]) Connection.sent.elementAt(3))[1]);
            assertEquals(130, canvas.toolView.savedCoins);
        });
    }

    @Test
    public void theStatusMenuUsesItemsAndShowsTheToolGridAndThePauseMenu() throws Exception {
        on(() -> {
            PrinceHero hero = play(0);
            // Left soft from play opens the status menu; key -2 and left soft then open the items
            // screen.
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.STATUS_MENU, MainCanvas.state);
            canvas.keyPressed(-2);
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.ITEMS_SCREEN, MainCanvas.state);
            // The entry the items screen opens on spends one moonlight and raises health from 85
            // to 100.
            hero.moonLights = 1;
            hero.health = 85;
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(100, hero.health);
            assertEquals(0, hero.moonLights);
            paint();
            // Backing out with right soft, key -2 and left soft open the tool grid. Twenty presses
            // of -4 and one of -2 leave toolIndex at 14.
            canvas.keyPressed(MainCanvas.RIGHT_SOFTKEY_VALUE);
            canvas.keyPressed(-2);
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.TOOLBAR_SCREEN, MainCanvas.state);
            for (int i = 0; i < 20; i++)
                canvas.keyPressed(-4);
            canvas.keyPressed(-2);
            assertEquals(14, canvas.toolIndex);
            paint();
            // Backing out once more, the next status entry opens the pause menu, and left soft
            // there resumes play.
            canvas.keyPressed(MainCanvas.RIGHT_SOFTKEY_VALUE);
            canvas.keyPressed(-2);
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.PAUSE_MENU, MainCanvas.state);
            paint();
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.PLAY_GAME, MainCanvas.state);
        });
    }

    @Test
    public void loadGameRestoresTheSavedLevelAndHeroOrShowsNoRecord() throws Exception {
        on(() -> {
            // Phone.newGame deleted the "rpg" store, so loading shows the no-record text, and the
            // back command returns to the main menu.
            paint();
            select(canvas.mainList, 1);
            assertEquals(MainCanvas.READ_RECORD, MainCanvas.state);
            paint();
            assertEquals("无记录", ((StringItem) canvas.recordForm.get(0)).getText());
            canvas.commandAction(canvas.recordBackCommand, canvas.recordForm);
            assertEquals(MainCanvas.MAIN_MENU, MainCanvas.state);

            // Every saved field gets a distinct value before level 0's portal writes the save. A
            // fresh play(0) then replaces the live hero, so the later load can only get these
            // values from the store.
            PrinceHero hero = play(0);
            hero.health = 250;
            PrinceHero.maxHealth = 250;
            PrinceHero.experience = 1234;
            hero.shadowWaters = 3;
            hero.mysteryFlowers = 4;
            hero.magicUmbrellas = 5;
            hero.moonLights = 6;
            hero.magicLocks = 7;
            takeThePortalOfLevelZero(hero);
            play(0);
            MainCanvas.state = MainCanvas.MAIN_MENU;
            paint();
            select(canvas.mainList, 1);
            // Loading puts a new hero in canvas.game, so it is read only after the select.
            PrinceHero loaded = canvas.game;
            assertEquals(MainCanvas.PLAY_GAME, MainCanvas.state);
            assertEquals(1, GameMap.currentLevel);
            assertEquals(250, loaded.health);
            assertEquals(250, PrinceHero.maxHealth);
            assertEquals(1234, PrinceHero.experience);
            assertEquals(Arrays.asList(3, 4, 5, 6, 7), Arrays.asList(loaded.shadowWaters, loaded.mysteryFlowers,
                    loaded.magicUmbrellas, loaded.moonLights, loaded.magicLocks));

            // A three-byte record replaces the save. Loading it from pause menu entry 1 still
            // opens the record screen rather than play, and that screen's back command goes to the
            // main menu.
            RecordStore damaged = RecordStore.openRecordStore("rpg", false);
            damaged.setRecord(1, new byte[] {1, 0, 1}, 0, 3);
            damaged.closeRecordStore();
            MainCanvas.state = MainCanvas.PAUSE_MENU;
            canvas.pauseMenuIndex = 1;
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.READ_RECORD, MainCanvas.state);
            paint();
            canvas.commandAction(canvas.recordBackCommand, canvas.recordForm);
            assertEquals(MainCanvas.MAIN_MENU, MainCanvas.state);
        });
    }

    @Test
    public void helpShowsEachTopicAndReturnsToTheMenu() throws Exception {
        on(() -> {
            paint();
            // Help lists four topics, and topic 3 opens a form with the expected opening words.
            // Each back command goes up exactly one level: form to list, then list to main menu.
            select(canvas.mainList, 2);
            paint();
            assertEquals(4, canvas.helpList.size());
            select(canvas.helpList, 3);
            assertEquals(MainCanvas.HELP_TEXT, MainCanvas.state);
            paint();
            assertTrue(((StringItem) canvas.helpForm.get(0)).getText().startsWith("按方向键"));
            canvas.commandAction(canvas.helpBackCommand, canvas.helpForm);
            assertEquals(MainCanvas.HELP, MainCanvas.state);
            paint();
            canvas.commandAction(canvas.helpListBackCommand, canvas.helpList);
            assertEquals(MainCanvas.MAIN_MENU, MainCanvas.state);
        });
    }

    @Test
    public void aboutShowsItsFormAndReturnsToTheMenu() throws Exception {
        on(() -> {
            paint();
            select(canvas.mainList, 3);
            paint();
            assertEquals("关于", canvas.aboutForm.getTitle());
            canvas.commandAction(canvas.aboutBackCommand, canvas.aboutForm);
            assertEquals(MainCanvas.MAIN_MENU, MainCanvas.state);
        });
    }

    @Test
    public void losingTheScreenOrTheMidletPausingParksPlay() throws Exception {
        // The current render thread is kept before pausing. After pauseApp and startApp the test
        // expects this loop to end within five seconds and midlet.renderThread to name a live
        // thread.
        Thread loop = midlet.renderThread;
        on(() -> {
            play(0);
            // hideNotify parks play in GAME_PAUSED. Left soft leaves it there, right soft resumes,
            // and pausedTotalTime stays under 1000.
            canvas.hideNotify();
            assertEquals(MainCanvas.GAME_PAUSED, MainCanvas.state);
            paint();
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.GAME_PAUSED, MainCanvas.state);
            canvas.keyPressed(MainCanvas.RIGHT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.PLAY_GAME, MainCanvas.state);
            assertTrue(MainCanvas.pausedTotalTime < 1000);
            midlet.pauseApp();
            assertEquals(MainCanvas.GAME_PAUSED, MainCanvas.state);
            midlet.startApp();
            assertEquals(MainCanvas.PLAY_GAME, MainCanvas.state);
        });
        loop.join(5000);
        assertFalse("the paused render loop ended", loop.isAlive());
        assertTrue(midlet.renderThread.isAlive());
    }

    @Test
    public void healthZeroEndsTheGameAndLeftSoftStartsAFreshHero() throws Exception {
        on(() -> {
            // Pause menu entry 0 is chosen first. A level 2 hero at zero health then makes the
            // next paint end the game.
            MainCanvas.state = MainCanvas.PAUSE_MENU;
            canvas.pauseMenuIndex = 0;
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            PrinceHero hero = play(2);
            hero.health = 0;
            paint();
            assertEquals(MainCanvas.GAME_OVER, MainCanvas.state);
            // Left soft on game over goes to the main menu with level 0 and a new hero at 100
            // health. The help list's back command then returns to the main menu, where from the
            // pause menu it returns to the pause menu.
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.MAIN_MENU, MainCanvas.state);
            assertEquals(0, GameMap.currentLevel);
            assertNotSame(hero, canvas.game);
            assertEquals(100, canvas.game.health);
            paint();
            select(canvas.mainList, 2);
            paint();
            canvas.commandAction(canvas.helpListBackCommand, canvas.helpList);
            assertEquals(MainCanvas.MAIN_MENU, MainCanvas.state);
        });
    }

    /**
     * Polls every 10 ms for up to 200 rounds, about two seconds, while the emulator still reports
     * this midlet, then fails if it still does.
     */
    static void awaitExit(WuKing game) throws Exception {
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == game; i++)
            Thread.sleep(10);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void exitFromTheMainMenuOrThePauseMenuEndsTheMidlet() throws Exception {
        on(() -> {
            paint();
            select(canvas.mainList, 4);
        });
        // The wait runs on the test thread, outside on(...). Because the old midlet is no longer
        // current, the manual newGame call boots a new one. Key -1 from pause index 0 wraps to
        // entry 4, as ScreensTest checks, and left soft there exits.
        awaitExit(midlet);
        newGame();
        on(() -> {
            play(0);
            MainCanvas.state = MainCanvas.PAUSE_MENU;
            canvas.keyPressed(-1);
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
        });
        awaitExit(midlet);
    }
}
