/*
 * Sets up a boss enemy whose position, attack and health come from six-entry tables indexed by
 * GameMap.currentLevel, and loads that level's image split into frames. drawBoss picks a frame by
 * state and keeps lastState at 1 for a short countdown after the boss leaves state 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossSprite extends Entity {
	
	
	static Image bossSheet;
	static Image[] frames;
	
	static byte[] startY;
	
	static int holdTicks = 2;
	static int lastState = 0;
	
	
	public static boolean blinkVisible = true;
	
    public BossSprite() {
    	startY = new byte[] {
    			'1', '1', 'a', 'a', '!', '1'
    	};
        this.x = 49;
        // currentLevel must be 0 to 5, since startY, attacks and healths each hold six entries.
        this.y = startY[GameMap.currentLevel];
        this.state = 0;
        this.visible = true;
        this.active = false;
        
        setLevel(GameMap.currentLevel);
        
        try {
           bossSheet = Image.createImage("/boss" + GameMap.currentLevel + ".png");
           frames = MainCanvas.splitImage(bossSheet, 32, 32, 1, 3);
           // The whole sheet is dropped once split, so only frames is kept.
           bossSheet = null;
        } catch ( Exception e ) {}
        
    }

    private void setLevel(final int level) {
    	
    	int[] attacks = {
    			20, 30, 40, 60, 80, 100
    	};
    	int[] healths = {
    			100, 250, 250, 350, 750, 1000
    	};
        this.attack = attacks[level];
        this.health = healths[level];
    }
    
    
    final void drawBoss( Graphics aG, int aX, int aY ) {
    	if ( state == 1 ) {
    		// Entering state 1 records it and resets the countdown.
    		lastState = state;
    		holdTicks = 2;
    	} 
    	
    	// once the state has changed, lastState is cleared after holdTicks more frames
    	if ( state != lastState ) {
    		// Post-decrement tests 2, 1, then 0, so lastState clears on the third frame after
    		// state leaves 1.
    		if ( holdTicks-- <= 0 ) {
    			lastState = 0;
    		}
    	}
    	
    	if ( blinkVisible && !GameMap.useBase && visible ) {
    		// frames[state] needs state within the frame count; the image is centered on aX with
    		// its bottom at aY + 16.
    		aG.drawImage(frames[state], aX, aY + 16, Graphics.HCENTER | Graphics.BOTTOM);
    	
    	}
    	
    }
}
