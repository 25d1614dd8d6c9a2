/*
 * Boots the game under the headless emulator and returns it to one known state before every test,
 * then gives subclasses the helpers they share. newGame boots only when no midlet is current,
 * recording the start-up states, and then resets game, charge and message state inside on(...). on
 * runs a step on the event thread and rethrows its failure on the test thread. paint, paintCharge,
 * play and standOn drive single frames and place the hero.
 */
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts WuKing under MicroEmulator, headless, as a phone does, and runs each test step on the
 * emulator's event thread, where the game's own paints and keys run too.
 */
public abstract class Phone {

    /**
     * Like Runnable, but allowed to throw, so steps can call RecordStore methods directly.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Shared by every test and subclass; reassigned only when a new midlet is booted.
     */
    static WuKing midlet;
    static MainCanvas canvas;
    /** The states the canvas went through from the start to the main menu list. */
    static final ArrayList<Byte> startStates = new ArrayList<Byte>();

    @Before
    public void newGame() throws Exception {
        // The midlet boots once; later tests reuse it unless an earlier one made it exit.
        if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
            startStates.clear();
            // Record stores are kept in memory, so each boot starts with no saved data. Loading
            // through the system class loader means the game classes are the same ones the tests
            // read statics from.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "WuKing"});
            midlet = (WuKing) MIDletBridge.getCurrentMIDlet();
            canvas = midlet.canvas;
            long end = System.currentTimeMillis() + 10000;
            // Samples the state every 2 ms, keeping it only when it differs from the last kept
            // one, until the display shows a List or ten seconds pass.
            while (true) {
                byte state = MainCanvas.state;
                if (startStates.isEmpty() || startStates.get(startStates.size() - 1) != state)
                    startStates.add(state);
                if (midlet.display.getCurrent() instanceof javax.microedition.lcdui.List
                        || System.currentTimeMillis() > end)
                    break;
                Thread.sleep(2);
            }
        }
        // The reset runs on the event thread, so no paint or key is handled while it is half done.
        on(new Step() {
            public void run() throws Exception {
                org.microemu.cldc.sms.Connection.setDelivering(false);
                org.microemu.cldc.sms.Connection.sent.removeAllElements();
                // Deleting a store that does not exist throws, and that is ignored.
                try {
                    RecordStore.deleteRecordStore("rpg");
                } catch (Exception e) {
                }
                ChargeCanvas charge = canvas.toolView;
                charge.stage = 0;
                charge.screenState = 0;
                charge.savedScore = charge.savedSpeed = charge.savedGold = charge.savedCoins = 0;
                // play(0) sets the unlock level to 3, so level is set to 1 only after it.
                // saveState then writes level 1, stage 0 and zero counters to the charge store.
                play(0);
                charge.level = 1;
                ChargeCanvas.chargeActive = false;
                ChargeCanvas.saveState(1, (byte) 0, 0, 0, 0, 0);
                MainCanvas.pausedTotalTime = 0;
                canvas.menuOpened = false;
                GameMap.useBase = true;
                MainCanvas.state = MainCanvas.MAIN_MENU;
                midlet.display.setCurrent(canvas);
            }
        });
    }

    /** Runs the step on the event thread, between two of the game's own paints. */
    static void on(final Step step) throws Exception {
        // The step's throwable comes back through this array. Exceptions are rethrown as
        // Exceptions and the rest, such as failed assertions, as Errors.
        final Throwable[] failure = {null};
        final CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable() {
            public void run() {
                try {
                    step.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        // Waits at most ten seconds for the event thread to run the step.
        assertTrue("the event thread ran the step", done.await(10, TimeUnit.SECONDS));
        if (failure[0] instanceof Exception)
            throw (Exception) failure[0];
        if (failure[0] != null)
            throw (Error) failure[0];
    }

    /** One paint of the game screen, as the render loop asks for it. */
    static void paint() {
        // Draws into a fresh 128 × 128 off-screen image, so each call advances the game by one
        // frame without touching the display.
        canvas.paint(Image.createImage(128, 128).getGraphics());
    }

    static void paintCharge() {
        canvas.toolView.paint(Image.createImage(128, 128).getGraphics());
    }

    /** Puts the hero in play on the level, with its unlock paid so no charge screen comes up. */
    static PrinceHero play(int level) {
        canvas.toolView.level = 3;
        PrinceHero.walking = false;
        GameMap.currentLevel = (short) level;
        // Each call builds a new hero, so a reference to an earlier one no longer reflects play.
        canvas.game = new PrinceHero(canvas);
        canvas.game.startLevel(GameMap.currentLevel);
        MainCanvas.state = MainCanvas.PLAY_GAME;
        return canvas.game;
    }

    /** Places the hero on a tile. */
    static void standOn(PrinceHero hero, int col, int row) {
        // Tiles are 16 pixels, and the +1 puts the hero one pixel inside the tile. For example,
        // column 2, row 6 gives (33, 97).
        hero.x = col * 16 + 1;
        hero.y = row * 16 + 1;
    }
}
