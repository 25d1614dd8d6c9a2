/*
 * Checks the charge screens and the pause menu by their key paths alone. It also checks that the
 * charge record store round-trips through the ChargeCanvas constructor and ChargeCanvas.saveState,
 * starting from Phone's fresh state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The key paths of the charge screens and the pause menu, and what the charge store keeps. */
public class ScreensTest extends Phone {

    @Test
    public void aCancelledPurchaseSendsNothingAndGrantsNothing() throws Exception {
        on(() -> {
            play(0);
            // Right soft opens the store and left soft starts a purchase. Right soft on the
            // confirm screen cancels, so one charge paint ends the charge screen with nothing sent
            // and max health still 100.
            canvas.keyPressed(MainCanvas.RIGHT_SOFTKEY_VALUE);
            canvas.storeScreen.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertTrue(ChargeCanvas.chargeActive);
            canvas.toolView.keyPressed(MainCanvas.RIGHT_SOFTKEY_VALUE);
            paintCharge();
            assertFalse(ChargeCanvas.chargeActive);
            assertEquals(0, Connection.sent.size());
            assertEquals(100, PrinceHero.maxHealth);
        });
    }

    @Test
    public void theChargeStoreIsCreatedOnFirstRunAndReadBackWhole() throws Exception {
        on(() -> {
            // With the store deleted, the first constructor creates it with one record at level 1.
            // Values saved later are read back whole by a new ChargeCanvas, while the first
            // instance keeps the level it read.
            RecordStore.deleteRecordStore("charge");
            ChargeCanvas first = new ChargeCanvas(midlet, midlet.display);
            assertEquals(1, RecordStore.openRecordStore("charge", false).getNumRecords());
            assertEquals(1, new ChargeCanvas(midlet, midlet.display).level);
            ChargeCanvas.saveState(3, (byte) 1, 180, 3, 4, 130);
            ChargeCanvas again = new ChargeCanvas(midlet, midlet.display);
            assertEquals(1, first.level);
            int[] kept = {again.level, again.stage, again.savedScore, again.savedSpeed, again.savedGold, again.savedCoins};
            assertArrayEquals(new int[] {3, 1, 180, 3, 4, 130}, kept);
        });
    }

    @Test
    public void thePauseMenuWrapsAndItsEntriesReturnToIt() throws Exception {
        on(() -> {
            play(0);
            MainCanvas.state = MainCanvas.PAUSE_MENU;
            // From index 0, key -1 wraps to the last entry, 4, and -2 wraps back to 0. Entries 1,
            // 2 and 3 then open the record screen, help and the main menu, and right soft on the
            // pause menu opens the status menu.
            canvas.keyPressed(-1);
            assertEquals(4, canvas.pauseMenuIndex);
            canvas.keyPressed(-2);
            assertEquals(0, canvas.pauseMenuIndex);
            canvas.keyPressed(-2);
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.READ_RECORD, MainCanvas.state);
            // A record or help screen opened from the pause menu returns to the pause menu, not
            // the main menu.
            canvas.keyPressed(MainCanvas.NUMBER_2);
            assertEquals(MainCanvas.PAUSE_MENU, MainCanvas.state);
            canvas.keyPressed(-2);
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.HELP, MainCanvas.state);
            paint();
            canvas.commandAction(canvas.helpListBackCommand, canvas.helpList);
            assertEquals(MainCanvas.PAUSE_MENU, MainCanvas.state);
            canvas.keyPressed(-2);
            canvas.keyPressed(MainCanvas.LEFT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.MAIN_MENU, MainCanvas.state);
            assertFalse(canvas.menuOpened);
            MainCanvas.state = MainCanvas.PAUSE_MENU;
            canvas.keyPressed(MainCanvas.RIGHT_SOFTKEY_VALUE);
            assertEquals(MainCanvas.STATUS_MENU, MainCanvas.state);
        });
    }
}
