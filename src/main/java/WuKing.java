import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet that owns the main canvas and a render thread; the thread keeps repainting until the
 * canvas asks to exit.
 */
public class WuKing extends MIDlet
    implements Runnable
{

    public WuKing()
    {
        display = Display.getDisplay(this);
        renderThread = new Thread(this);
        canvas = new MainCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void startApp()
        throws MIDletStateChangeException
    {
        // A game left in PLAY_GAME was parked in GAME_PAUSED by pauseApp, and resuming puts it
        // back in PLAY_GAME.
        if(MainCanvas.state == MainCanvas.GAME_PAUSED)
            MainCanvas.state = MainCanvas.PLAY_GAME;
        // Each resume starts a fresh thread, so the thread made in the constructor is replaced
        // before it ever runs, and a loop still running from before sees it is no longer current
        // and ends.
        renderThread = new Thread(this);
        // run() repaints only once the canvas has drawn, and MicroEmulator drops the paint that
        // setCurrent asked for while the MIDlet was being built, so the first one is asked here.
        canvas.repaint();
        renderThread.start();
    }

    protected void pauseApp()
    {
        if(MainCanvas.state == MainCanvas.PLAY_GAME)
            MainCanvas.state = MainCanvas.GAME_PAUSED;
        notifyPaused();
        // Clearing the field ends the running loop; startApp starts a new one.
        renderThread = null;
    }

    protected void destroyApp(boolean unconditional)
        throws MIDletStateChangeException
    {
    }

    public void run()
    {
        try
        {
            do
            {
                // The 150 ms sleep only happens once the canvas has drawn, so until then the loop
                // spins without pausing.
                if(canvas.drawn)
                {
                    Thread.sleep(150L);
                    // While the charge screen is up, only toolView is repainted.
                    if(!ChargeCanvas.chargeActive)
                    {
                        canvas.repaint();
                        canvas.serviceRepaints();
                    } else
                    {
                        canvas.toolView.repaint();
                    }
                }
            } while(!canvas.exitRequested && renderThread == Thread.currentThread());
            // A loop that pauseApp or a later startApp has replaced ends without destroying.
            if(!canvas.exitRequested)
                return;
            destroyApp(false);
            notifyDestroyed();
            return;
        }
        catch(Exception e)
        {
            // Any exception ends the loop without calling notifyDestroyed.
            return;
        }
    }

    volatile Thread renderThread;
    Display display;
    MainCanvas canvas;
}
