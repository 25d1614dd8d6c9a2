/*
 * Runs a full-screen store menu. paint draws state 0, a four-item menu with a cursor, or state 1,
 * a fixed text page; keyPressed moves selected, switches state or buys. Each buy method sets the
 * game canvas's toolView option and payload text, then calls show. The constructor makes this
 * screen current at once, and goBack and returnToMenu pass the display between it and the game
 * canvas.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoreScreen extends FullCanvas {
   Display display;
   Image cursorImage;
   WuKing game;
   String[] menuItems;
   int selected;
   int width;
   int height;
   int state;
   /**
    * Starts true in the static block; while it is true, state 0 draws only the background.
    */
   public static boolean menuHidden;

   StoreScreen(WuKing game, Display display) {
      this.selected = 1;
      this.state = 0;
      this.display = display;
      this.game = game;
      width = 128;
      height = 128;
      this.display.setCurrent(this);

      try {
         // On failure a message is printed and cursorImage stays null.
         this.cursorImage = Image.createImage("/piktogramka-1.png");
      } catch (Exception e) {
         System.out.println("加载图片有问题");
      }

      // Index 0 is left blank so rows line up with selected, which runs 1 to 4; rows 5 and 6 are
      // blank too.
      menuItems = new String[7];
      menuItems[0] = "  ";
      menuItems[1] = "     购买30点 生命上限";
      menuItems[2] = "    购买 180  点经验";
      menuItems[3] = "    购买 三个  金月亮";
      menuItems[4] = "    购买 三个  无影水";
      menuItems[5] = "  ";
      menuItems[6] = "  ";
   }

   public final void paint(Graphics graphics) {
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

      switch(state) {
      case 0:
         drawMenu(graphics);
         if(!menuHidden) {
            for(int i = 1; i < 7; ++i) {
               graphics.drawString(menuItems[i], width / 2, i * 20 + 20, Graphics.HCENTER | Graphics.TOP);
            }

            // The cursor sits one pixel above the selected row's text, so selected 2 puts it at y
            // 59 against the row at y 60.
            graphics.drawImage(cursorImage, width / 2 - 40, selected * 20 + 19, Graphics.HCENTER | Graphics.TOP);
            // These labels sit over the left and right soft keys.
            graphics.drawString("购买", 0, height, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("返回", width, height, Graphics.RIGHT | Graphics.BOTTOM);
         }
         break;
      case 1:
         drawMenu(graphics);
         graphics.drawString("11111111,", width / 2, height / 2 - 20, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("22222222,", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("33333333,", width / 2, height / 2 + 20, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("返回", width, height, Graphics.RIGHT | Graphics.BOTTOM);
      }

      // Requesting a repaint at the end of each paint keeps the screen redrawing.
      this.repaint();
   }

   public final void keyPressed(int key) {
      int code = Math.abs(key);
      switch(code) {
      // Code 7 has no break, so after goBack it also runs the state switch, which handles no code
      // 7 and then repaints.
      case 7:
         goBack();
      default:
         switch(state) {
         case 0:
            switch(code) {
            // Moving up from row 1 wraps to row 4, and moving down from row 4 wraps to row 1, so
            // selected stays within 1 to 4.
            case 1:
               if(selected != 1) {
                  --selected;
               } else {
                  selected = 4;
               }
               break;
            case 2:
               if(selected != 4) {
                  ++selected;
               } else {
                  selected = 1;
               }
               break;
            case 5:
            case 6:
               switch(selected) {
               case 1:
                  buyHealthCap();
                  break;
               case 2:
                  buyExp();
                  break;
               case 3:
                  buyMoonLight();
                  break;
               case 4:
                  buyShadowWater();
                  break;
               case 5:
                  showReceipt();
                  break;
               default:
                  break;
               }
            }
         }

         this.repaint();
      }
   }

   private void buyHealthCap() {
      this.game.canvas.toolView.option = 4;
      // The payload joins a fixed prefix, the Channel and Console application properties, and a
      // suffix from -2 to -5 that matches option 4 to 7 for rows 1 to 4.
      this.game.canvas.toolView.payloadText = new StringBuffer()
              .append("4503TJ-003-")
              .append(this.game.getAppProperty("Channel"))
              .append("-37-")
              .append(this.game.getAppProperty("Console"))
              .append("-2")
              .toString();
      this.game.canvas.toolView.show();
   }

   private void buyExp() {
      this.game.canvas.toolView.option = 5;
      this.game.canvas.toolView.payloadText = new StringBuffer()
              .append("4503TJ-003-")
              .append(this.game.getAppProperty("Channel"))
              .append("-37-")
              .append(this.game.getAppProperty("Console"))
              .append("-3")
              .toString();
      this.game.canvas.toolView.show();
   }

   private void buyMoonLight() {
      this.game.canvas.toolView.option = 6;
      this.game.canvas.toolView.payloadText = new StringBuffer()
              .append("4503TJ-003-")
              .append(this.game.getAppProperty("Channel"))
              .append("-37-")
              .append(this.game.getAppProperty("Console"))
              .append("-4")
              .toString();
      this.game.canvas.toolView.show();
   }

   private void buyShadowWater() {
      this.game.canvas.toolView.option = 7;
      this.game.canvas.toolView.payloadText = new StringBuffer()
              .append("4503TJ-003-")
              .append(this.game.getAppProperty("Channel"))
              .append("-37-")
              .append(this.game.getAppProperty("Console"))
              .append("-5")
              .toString();
      this.game.canvas.toolView.show();
   }

   private void showReceipt() {
      state = 1;
   }

   private void goBack() {
      // From the text page this only returns to the menu; from the menu it hands the display back
      // to the game canvas.
      if(state == 1) {
         state = 0;
      } else {
         this.display.setCurrent(this.game.canvas);
      }

   }

   private void drawMenu(Graphics graphics) {
      // Fills the screen blue, refills an area inset by 6 pixels, then leaves a pale text colour
      // set for the strings drawn after it.
      graphics.setColor(0, 91, 170);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(0, 0, 0);
      graphics.setColor(0, 91, 170);
      graphics.fillRect(6, 6, width - 12, height - 12);
      graphics.setColor(255, 255, 214);
   }

   public final void returnToMenu() {
      // Resets to the menu page before taking the display, so a return never lands on the text
      // page.
      state = 0;
      this.display.setCurrent(this);
   }

   static {
      menuHidden = true;
   }
}
