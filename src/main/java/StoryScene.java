/*
 * Draws the story text. The intro scrolls up and then hands over to MainCanvas's KING_INTRO state;
 * the dialogue shows one line of the before or after script; the ending puts a line on a bar that
 * pulses down from the top of the view. The scroll and bar counters are static, so they carry over
 * between instances and calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScene {
   int lineIndex;
   int lineCount;
   String[] currentLines;
   Image skipImage;
   String[] introLines;
   static String[] dialogueBefore;
   static String[] dialogueAfter;
   static int scrollOffset;
   static int barHeight;
   static boolean barShrinking;

   public StoryScene() {
      this.currentLines = null;
      this.introLines = new String[]{"富饶的珈兰国突然遭", "到一群恶魔的袭击，", "这些恶魔烧杀抢掠", "无恶不做，还抢走了", "皇帝心爱的公主。公主", "不但美丽而且很善良。", "皇帝正在着急的", "时候，悟空突然赶到，", "皇帝向他讲述了事情", "的经过。", "恳请悟空救", "出他的女儿，", "并赶走恶魔。", " ", " ", " ", " ", " ", " ", " "};
      this.lineIndex = 0;
      this.lineCount = 0;

      try {
         this.skipImage = Image.createImage("/skip.png");
      } catch (Exception e) {
         ;
      }

   }

   final void drawIntro(Graphics graphics) {
      this.lineCount = introLines.length;
      MainCanvas.fillBackground(graphics);
      graphics.setColor(0xDE6B39);
      scrollOffset += 2;
      if(scrollOffset < 440) {
         for(int i = 0; i < lineCount; ++i) {
            if(i * 20 + 125 - scrollOffset > 8) {
               graphics.drawString(introLines[i], 64, i * 20 + 125 - scrollOffset, Graphics.HCENTER | Graphics.TOP);
            }
         }
      } else {
         MainCanvas.state = MainCanvas.KING_INTRO;
         scrollOffset = 0;
      }

      // The skip image is drawn on every call, including the call that ends the intro.
      graphics.drawImage(skipImage, 5, 110, 0);
   }

   final void drawDialogue(Graphics graphics, boolean before) {
      if(before) {
         currentLines = dialogueBefore;
      } else {
         currentLines = dialogueAfter;
      }

      graphics.setColor(0xFFFFFF);
      lineCount = currentLines.length;
      // Only indices up to half the length are shown: 0 to 9 of the 19 before lines and 0 to 12 of
      // the 25 after lines. This method does not advance lineIndex.
      if(lineIndex <= lineCount / 2) {
         graphics.drawString(currentLines[lineIndex], 64, 44, Graphics.HCENTER | Graphics.TOP);
      }

   }

   static void drawEnding(Graphics graphics) {
      drawAnimatedBar(graphics);
      graphics.setColor(0xFFFFFF);
      // evilEyeTaken chooses the one closing line over the two-line prompt.
      if(TileMap.evilEyeTaken) {
         // Text y is tied to barHeight, so the lines move with the bar's lower edge.
         graphics.drawString("  我们回家吧.", GameMap.cameraX + 10, GameMap.cameraY + barHeight - 20 - 5, 0);
      } else {
         graphics.drawString(" 你需要找到", GameMap.cameraX + 5, GameMap.cameraY + barHeight - 26 - 7, 0);
         graphics.drawString("邪恶魔法石来拯救我.", GameMap.cameraX + 5, GameMap.cameraY + barHeight - 14 - 7, 0);
      }

   }

   private static void drawAnimatedBar(Graphics graphics) {
      // While barShrinking is false, the bar grows 2 per call up to 36. While it is true, the bar
      // shrinks 1 per call down to 0, then the cycle repeats: 18 + 36 = 54 calls.
      if(!barShrinking) {
         barHeight += 2;
         if(barHeight >= 36) {
            barShrinking = true;
         }
      } else {
         barHeight = barHeight > -40?barHeight - 1:0;
         if(barHeight == 0) {
            barShrinking = false;
         }
      }

      graphics.setColor(201, 57, 18);
      // The bar spans the full 128-pixel view width from the camera's top-left corner.
      graphics.fillRect(GameMap.cameraX, GameMap.cameraY, 128, barHeight);
   }

   static {
      dialogueBefore = new String[]{"悟空：皇帝不要忧伤！", "我一定帮你救出公主", "皇帝：……", "悟空：十几个时辰之内", "我会找到魔王", "并击败他们", "皇帝：我很担心我的", "女儿", "悟空：放心吧！", "皇帝：但是魔鬼人多", "势众，很是厉害！", "悟空：不用怕！", "皇帝：大圣你可不能", "轻敌啊！", "而且他们都很狡猾。", "悟空：是吗？", "老孙我才不怕呢。", "皇帝：要小心!", "悟空：好的,老孙去也!"};
      dialogueAfter = new String[]{"皇帝：哦，我的女儿，", "我多么想见到你啊！", "悟空：太好了！", "现在你们终于团聚了。", "我的任务也完成了！", "皇帝：大圣啊，", "你帮助我国击退恶魔，", "还救出我的女儿。", "悟空：没什么，", "这是我应该做的。", "不必言谢。", "皇帝：大圣过谦了。", "悟空：哈哈，一家团聚了。", "皇帝：但是……", "悟空：但是什么？", "皇帝：让我怎么", "感谢你？", "悟空：？？？？？？", "皇帝：你为我们做了", "这么多。", "你是我们的恩人。", "悟空：这没什么。", "举手之劳。", "皇帝：哈哈", "悟空：哈哈哈"};
      scrollOffset = 0;
      barHeight = 0;
      barShrinking = false;
   }
}
