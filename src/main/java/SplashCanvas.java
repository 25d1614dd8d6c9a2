import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas de presentación que muestra el logotipo centrado y finaliza el
 * MIDlet tras el tiempo de muestra.
 */
public final class SplashCanvas extends Canvas implements Runnable
{
    private MIDlet midlet;
    
    private Image logoImage;
    
    private long delayMillis;
    
    private int logoX;
    
    private int logoY;
    
    /**
     * Constructor de SplashCanvas.
     *
     * @param pM MIDlet padre
     * @param pW ancho del canvas
     * @param pH alto del canvas
     * @param pD tiempo de muestra
     */
    public SplashCanvas(MIDlet pM, int pW, int pH, int pD)
    {
        super();
        
        try
        {
            this.logoImage = Image.createImage("/logo2.png");
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
        }
        
        // Half the canvas size, paired with the HCENTER|VCENTER anchor in paint(): a 240x320
        // canvas gives 120,160.
        this.logoX = pW >> 1;
        this.logoY = pH >> 1;
        
        this.midlet = pM;
        this.delayMillis = pD;
        
        // Started last so run() sees midlet and delayMillis already assigned; starting it earlier
        // could read a null midlet or a zero delay.
        new Thread(this).start();
    }

    /**
     * Renderización del splash.
     *
     * @param g canvas gráfico
     */
    protected void paint(Graphics g)
    {
      g.drawImage(logoImage, logoX, logoY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Implementación de Runnable.
     */
    public void run()
    {
        while (true)
        {
            try
            {
                Thread.sleep(delayMillis);
            }
            catch (InterruptedException ie)
            {
                ie.printStackTrace();
            }
            // Reached even if the sleep is interrupted, ending the splash early.
            midlet.notifyDestroyed();
            return;
        }
    }
}
