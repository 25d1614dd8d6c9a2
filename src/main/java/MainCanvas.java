/*
 * Runs the game's screens as a state machine on a full-screen canvas: the static byte state
 * decides what paint draws and how keyPressed reacts. Key handlers and commandAction mostly just
 * change state and the menu indices, and the next paint renders the new state. For help, about,
 * load and main menu screens, paint builds a List or Form and hands the display to it; their
 * commands come back through commandAction, which always returns the display to this canvas.
 * menuOpened, set by the pause menu, decides whether a back command leads to the pause menu or the
 * main menu. The logo screens and the level intro advance through their own paint calls.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MainCanvas extends FullCanvas implements CommandListener {

  /**
   * X position of the left softkey icon; the right icon is always drawn at x 115, and both sit at
   * y 110.
   */
  static final int MENU_MARGIN = 5;
  static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * The four softkey icons are loaded once in the constructor; a load exception is swallowed, so
   * that image and any loaded after it stay null.
   */
  static Image pauseImage;
  static Image menuImage;
  static Image selectImage;
  static Image backImage;
  /**
   * Raw key codes the handlers compare against for the left and right soft keys.
   */
  static final int LEFT_SOFTKEY_VALUE = -6;
  static final int RIGHT_SOFTKEY_VALUE = -7;
  static final int NUMBER_2 = KEY_NUM2;
  static final int NUMBER_4 = KEY_NUM4;
  static final int NUMBER_6 = KEY_NUM6;
  static final int NUMBER_8 = KEY_NUM8;

  /**
   * Set by hideNotify when play is interrupted, and cleared again when the right soft key resumes.
   */
  static long pauseStartTime = 0;
  /**
   * Running sum of the milliseconds spent in GAME_PAUSED, added to each time play resumes.
   */
  static long pausedTotalTime = 0;

  /**
   * True once the pause menu has had a key press; while set, back commands and the no-record
   * screen lead to PAUSE_MENU instead of MAIN_MENU.
   */
  boolean menuOpened = false;

  /**
   * Screen ids switched on by paint and keyPressed; the values are not contiguous, and a state
   * missing from one of those switches is neither drawn nor handled by keys there.
   */
  static final byte FIRST_LOGO = -2;
  static final byte SECOND_LOGO = -1;
  static final byte LOGO_ANNOUNCE = 0;
  static final byte MAIN_MENU = 1;
  static final byte PAUSE_MENU = 2;
  static final byte PLAY_GAME = 3;
  static final byte HELP = 4;
  static final byte ABOUT_MENU = 7;
  static final byte STATUS_MENU = 10;
  static final byte STORY_INTRO = 11;
  static final byte ITEMS_SCREEN = 12;
  static final byte ATTRIBUTES_SCREEN = 13;
  static final byte TOOLBAR_SCREEN = 14;
  static final byte GAME_OVER = 15;
  static final byte LEVEL_INTRO = 16;
  static final byte PALACE_SCREEN = 17;
  static final byte GAME_PAUSED = 20;
  static final byte READ_RECORD = 23;
  static final byte HELP_TEXT = 33;
  static final byte KING_INTRO = 111;
  static byte state; // current screen

  /**
   * Set at the start of every paint and cleared by the cases that hand the display to a Form or
   * the help List; volatile so other threads see the latest value.
   */
  volatile boolean drawn = false;
  /**
   * Only set here, by the exit entries of the main and pause menus.
   */
  boolean exitRequested = false;
  PrinceHero game = null;
  StoryScene story = null;
  List mainList;
  List helpList;
  Form helpForm;
  Form aboutForm;
  Form recordForm;
  Command helpSelectCommand;
  Command helpBackCommand;
  Command helpListBackCommand;
  Command aboutBackCommand;
  Command recordBackCommand;
  WuKing midlet = null;
  boolean busy = false;
  ChargeCanvas toolView;
  StoreScreen storeScreen;

  /**
   * Static so the help list reopens on the last chosen entry; also selects which tip HELP_TEXT
   * shows.
   */
  static int helpIndex = 0;
  /**
   * Remembered selection, restored each time paint rebuilds the main list.
   */
  int mainIndex = 0;
  public int lastKey;
  /**
   * Counts paints of the current logo; after the seventh it resets and the logo may advance.
   */
  byte logoTick = 0;
  /**
   * Edge length of the growing corner squares in the level intro; grows by 5 per paint and is
   * reset when a key leaves LEVEL_INTRO.
   */
  int blackoutSize = 0;
  /**
   * Highlighted status-menu row, wrapping within 0..3.
   */
  int menuIndex = 0;
  /**
   * Highlighted item, wrapping within 0..4 in the same order as the item names drawn.
   */
  byte itemIndex = 0;
  /**
   * Cell in the 4-column tool grid, kept within 0..14 without wrapping.
   */
  byte toolIndex = 0;
  /**
   * Highlighted pause-menu entry, wrapping within 0..4.
   */
  byte pauseMenuIndex = 0;

  /**
   * Builds the store and charge screens on the midlet's display, the story scene and a hero,
   * starts the hero on GameMap.currentLevel, and opens on the first logo.
   */
  public MainCanvas(WuKing midlet) {
    this.midlet = midlet;
    storeScreen = new StoreScreen(this.midlet, this.midlet.display);
    toolView = new ChargeCanvas(this.midlet, this.midlet.display);

    story = new StoryScene();
    game = new PrinceHero(this);
    game.startLevel(GameMap.currentLevel);
    state = FIRST_LOGO;

    try {
      pauseImage = Image.createImage("/pause.png");
      menuImage = Image.createImage("/menu.png");
      selectImage = Image.createImage("/select.png");
      backImage = Image.createImage("/back.png");
    } catch (Exception e) {
    }
  }

  /**
   * Draws the screen for the current state; several cases also change the display or the state
   * instead of just drawing.
   */
  public final void paint(Graphics g) {
    g.setFont(smallFont);
    drawn = true;
    switch (state) {
      case FIRST_LOGO:
        drawLogo(g, 1);
        break;
      case SECOND_LOGO:
        drawLogo(g, 2);
        break;
      case LOGO_ANNOUNCE:
        drawLogo(g, 3);
        break;
      case ABOUT_MENU:
        // Each paint in this state builds a fresh Form and back command; commandAction matches
        // against the latest instances stored in these fields.
        fillScreen(g, 0);
        aboutForm = new Form("关于");
        String copyrightInfo = "示例软件\n工作室\nDEMO出品\n更多好游戏请登陆\nwww.demogame.example\n";
        aboutForm.append(copyrightInfo);
        aboutBackCommand = new Command("返回", Command.BACK, 1);
        aboutForm.addCommand(aboutBackCommand);
        aboutForm.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(aboutForm);
        drawn = false;
        break;
      case READ_RECORD:
        fillScreen(g, 0);
        recordForm = new Form("读记录");
        recordForm.append("无记录");
        recordBackCommand = new Command("返回", Command.BACK, 1);
        recordForm.addCommand(recordBackCommand);
        recordForm.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(recordForm);
        drawn = false;
        break;
      // The list is rebuilt on every paint and preselects mainIndex, so the last choice stays
      // highlighted.
      case MAIN_MENU:
        fillScreen(g, 0);
        String[] items = {"新游戏", "读取进度", "帮助", "关于", "退出游戏"};
        mainList = new List("悟空外传", List.IMPLICIT, items, null); //给出菜单的字符串
        mainList.setCommandListener(this); //为menu添加命令监听
        mainList.setSelectedIndex(mainIndex, true);
        Display.getDisplay(midlet).setCurrent(mainList);
        break;
      case PAUSE_MENU:
        try {
          drawPauseMenu(g);
          // Left icon means select and right icon means back, matching the left and right soft key
          // handling in keyPressed.
          g.drawImage(selectImage, MENU_MARGIN, 110, 0);
          g.drawImage(backImage, 115, 110, 0);
        } catch (Exception e) {
          System.out.println("aaaaaaaaaaaaa");
        }
        break;
      case PLAY_GAME:
        fillScreen(g, 0);
        game.paint(g);
        // The icon positions add GameMap.cameraX and cameraY to the same corner coordinates the
        // menu states use.
        g.drawImage(menuImage, MENU_MARGIN + GameMap.cameraX, 110 + GameMap.cameraY, 0);
        g.drawImage(pauseImage, 115 + GameMap.cameraX, 110 + GameMap.cameraY, 0);
        break;
      case STORY_INTRO:
        story.drawIntro(g);
        break;
      case PALACE_SCREEN:
        drawPalaceScreen(g);
        break;
      case KING_INTRO:
        drawCharacters(g, true);
        break;
      case LEVEL_INTRO:
        drawLevelIntro(g);
        break;
      case GAME_PAUSED:
        // The black fill covers 128x160 here, while fillScreen and fillBackground cover 128x128.
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        g.setColor(0xFFFFFF);
        g.drawString("--暂停--", 44, 64, 0);
        break;
      case GAME_OVER:
        drawGameOver(g);
        break;
      case STATUS_MENU:
        drawStatusMenu(g);
        g.drawImage(backImage, 115, 110, 0);
        // The select icon is hidden while row 0 is highlighted.
        if (menuIndex != 0)
          g.drawImage(selectImage, MENU_MARGIN, 110, 0);
        break;
      case ATTRIBUTES_SCREEN:
        drawStats(g);
        g.drawImage(backImage, 115, 110, 0);
        break;
      case ITEMS_SCREEN:
        drawItems(g);
        g.drawImage(selectImage, MENU_MARGIN, 110, 0);
        g.drawImage(backImage, 115, 110, 0);
        break;
      case TOOLBAR_SCREEN:
        drawTools(g);
        g.drawImage(backImage, 115, 110, 0);
        break;
      case HELP:
        fillScreen(g, 0);
        String[] helpItems = {"游戏简介", "条款信息", "游戏玩法", "按键操作"};
        // The back command leads to PAUSE_MENU or MAIN_MENU in commandAction, depending on
        // menuOpened.
        helpList = new List("游戏帮助", List.IMPLICIT, helpItems, null); //给出菜单的字符串
        helpList.setSelectedIndex(helpIndex, true);
        helpListBackCommand = new Command("返回", Command.BACK, 1);
        helpList.addCommand(helpListBackCommand); // 添加返回指令
        helpList.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(helpList);
        drawn = false;
        break;
      case HELP_TEXT:
        fillScreen(g, 0);
        helpForm = new Form("帮助");
        String[] tips = {"皇帝的宝贝公主被魔王诱拐,他派出当年的降魔高手--悟空前去搭救公主.\n悟空为了打败魔王,救出公主,要经过6回恶斗!",
                "红樱桃: +10 生命上限\n蓝星石: +40 经验\n红星石: +20 经验\n绿星石: +60 经验\n无影水:使怪物在10秒内不进行攻击."
                        +
                        "\n魔锁:环绕主角小范围的怪物将被杀死.\n神秘花:10秒内攻击力增加10点.\n金月亮:治疗伤害20点.\n魔伞:治疗伤害10点.\n传送门:能传送到下一关."
                        +
                        "\n传输点:能传送到同一关的某些神秘地点.\n银、金、水晶封印:有些关需要收集这些物品才能打开传输点.\n邪恶之瞳:魔王的魔法力之源.",
                "寻找装备和法宝，帮助悟空打败魔王.你的目标是到达囚禁公主的神秘魔宫.悟空通过闯关获得经验,新的一关将增加悟空的攻击和防御力."
                        +
                        "在进入新的一关之前,悟空必须寻找到传输点,进入每一个魔头的老窝,打败他!",
                "按方向键或2、4、6、8键:移动悟空" +
                        "\n键1:攻击" +
                        "\n左软键:打开菜单/选择" +
                        "\n右软键:暂停/取消" +
                        "\n"};
        helpForm = new Form("帮助");
        // helpIndex picks one of the four tips; a value outside 0..3 leaves the form empty.
        switch (helpIndex) {
          case 0:
            helpForm.append(tips[0]);
            break;
          case 1:
            helpForm.append(tips[1]);
            break;
          case 2:
            helpForm.append(tips[2]);
            break;
          case 3:
            helpForm.append(tips[3]);
            break;
          default:
            break;
        }
        helpBackCommand = new Command("返回", Command.BACK, 1);
        helpForm.addCommand(helpBackCommand); // 添加返回指令
        helpForm.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(helpForm);
        drawn = false;
        break;
    }
  }



  /**
   * Routes commands from the Lists and Forms by comparing both the displayable and the command
   * with the stored instances. The if chains are independent, so more than one may be tested per
   * call. The final setCurrent always returns the display to the canvas, whose next paint acts on
   * the new state.
   */
  public final void commandAction(Command c, Displayable d) {
    if (d == helpList && (c == List.SELECT_COMMAND || c == helpSelectCommand)) {// 如果选中了help list中的条目
      helpIndex = helpList.getSelectedIndex();
      state = HELP_TEXT;
    } else if (d == helpList && c == helpListBackCommand)// 如果help list按了返回键
    {
      // The back command returns to whichever menu opened help, as recorded in menuOpened.
      state = menuOpened ? PAUSE_MENU : MAIN_MENU;
    }
    if (d == helpForm && c == helpBackCommand)// 如果help form按了返回键
    {
      state = HELP;
    } else if (d == helpForm && c == helpListBackCommand)
    {
      state = menuOpened ? PAUSE_MENU : MAIN_MENU;
    }

    // mainIndex is stored first so a rebuilt main list reopens on the same entry.
    if (d == mainList && c == List.SELECT_COMMAND)// 如果选中了main list中的条目
    {
      mainIndex = mainList.getSelectedIndex();
      switch (mainList.getSelectedIndex()) {
        case 0: // 游戏开始
          state = STORY_INTRO;
          break;
        case 1: // 读取进度
          // Without a save, the no-record form is shown instead.
          if (PrinceHero.hasSave()) {
            try {
              // Loading replaces the hero, reads the save and restarts at the loaded level; if any
              // step throws, the no-record form is shown.
              GameMap.useBase = true;
              game = null;
              game = new PrinceHero(this);
              game.loadGame();
              game.startLevel(GameMap.currentLevel);
              state = PLAY_GAME;
            }
            catch (Exception e)
            {
              state = READ_RECORD;
            }
          } else {
            state = READ_RECORD;
          }
          break;
        case 2: // 帮助
          state = HELP;
          break;
        case 3: // 关于
          state = ABOUT_MENU;
          break;
        case 4: // 退出
          // Only raises the flag; state stays MAIN_MENU.
          exitRequested = true;
          break;
        default:
          break;
      }
    } else if (d == recordForm && c == recordBackCommand)// 如果readrecord form按了返回键
    {
      state = menuOpened ? PAUSE_MENU : MAIN_MENU;
    } else if (d == aboutForm && c == aboutBackCommand)// 如果about form按了返回键
    {
      state = menuOpened ? PAUSE_MENU : MAIN_MENU;
    }
    // Runs for every command, including ones that matched none of the branches above.
    Display.getDisplay(midlet).setCurrent(this);
  }

  /**
   * Only interrupting active play changes anything; other screens keep their state.
   */
  public final void hideNotify() {
    if(state == PLAY_GAME)
    {
        state = GAME_PAUSED;
        // The resume key adds the time since this to pausedTotalTime.
        pauseStartTime = System.currentTimeMillis();
    }
  }

  // key codes -1/-2/-3/-4 are up/down/left/right
  public final void keyPressed(int keyCode) {

    // Each state reads only the keys it needs. Any other key does nothing, except in the states
    // where every key acts: READ_RECORD, the two later logo screens, KING_INTRO, PALACE_SCREEN and
    // LEVEL_INTRO.
    switch (state) {

      // Any key leaves the no-record screen for whichever menu menuOpened names.
      case READ_RECORD:
        state = !menuOpened ? MAIN_MENU : PAUSE_MENU;
        break;

      // Any key skips the remaining logos; FIRST_LOGO has no case here and advances only by its
      // paint counter.
      case LOGO_ANNOUNCE:
        state = MAIN_MENU;
        break;

      case SECOND_LOGO:
        state = LOGO_ANNOUNCE;
        break;

      case PAUSE_MENU:
        // Any key on the pause menu marks it opened; every way back to the main menu clears the
        // flag again.
        menuOpened = true;
        // Right soft key goes back to the status menu; up and down wrap the highlight, for example
        // from 0 up to 4; left soft key runs the highlighted entry.
        switch (keyCode) {
          case RIGHT_SOFTKEY_VALUE:
            state = STATUS_MENU;
            break;
          case -1:
            pauseMenuIndex--;
            if(pauseMenuIndex < 0)
            {
              // Because pauseMenuIndex is a byte, decrementing 0 gives -1, which this test catches
              // and turns into 4.
              pauseMenuIndex = 4;
            }
            break;
          case -2:
            pauseMenuIndex++;
            if(pauseMenuIndex > 4)
            {
              pauseMenuIndex = 0;
            }
            break;
          case LEFT_SOFTKEY_VALUE:
            switch(pauseMenuIndex)
            {
              case 0:
                state = PLAY_GAME;
                break;

              case 1: // 读取进度
                if (PrinceHero.hasSave()) {
                  try {
                    GameMap.useBase = true;
                    game = null;
                    game = new PrinceHero(this);
                    game.loadGame();
                    game.startLevel(GameMap.currentLevel);
                    state = PLAY_GAME;
                  } catch (Exception ex) {
                    // The hero is already replaced, so the game cannot go on: the no-record form
                    // leads back to the main menu.
                    menuOpened = false;
                    state = READ_RECORD;
                  }
                } else {
                  state = READ_RECORD;
                }
                break;
              case 2: // 帮助
                state = HELP;
                break;
              // Clearing menuOpened here means later back commands lead to the main menu again.
              case 3: // 主菜单
                menuOpened = false;
                state = MAIN_MENU;
                break;
              case 4: // 退出
                exitRequested = true;
                break;
            }
        }
        break;

      case PLAY_GAME:
        // Right soft key hands over to the store screen; left soft key opens the status menu
        // without pausing.
        if(keyCode == RIGHT_SOFTKEY_VALUE)
        {
          StoreScreen.menuHidden = false;
          storeScreen.returnToMenu();
        }
        else if(keyCode == LEFT_SOFTKEY_VALUE) {
          state = STATUS_MENU;// 菜单
        }
        else if(keyCode == -1 || keyCode == NUMBER_2)
        {
          // Facing codes set here: 2 for up, 1 for right, 3 for down and 0 for left. keyReleased
          // copies the value into game.state.
          game.facing = 2;
          PrinceHero.walking = true;
        }
        else if(keyCode == -4 || keyCode == NUMBER_6)
        {
          game.facing = 1;
          PrinceHero.walking = true;
        }
        else if(keyCode == -2 || keyCode == NUMBER_8)
        {
            game.facing = 3;
            PrinceHero.walking = true;
        }
        else if(keyCode == -3 || keyCode == NUMBER_4)
        {
            game.facing = 0;
            PrinceHero.walking = true;
        }
        else if(keyCode == '1')
        {
            game.active = true;
        }
        else if(keyCode == '7') // 跳到下一关
        {
          // Advances one level and restarts the hero there in place.
          GameMap.currentLevel++;
          game.startLevel(GameMap.currentLevel);
        }
        break;

      case STORY_INTRO:
        // Only the left soft key leaves the story text.
        if(keyCode == LEFT_SOFTKEY_VALUE) {
          state = KING_INTRO;
        }
        break;
      case KING_INTRO:
        // Each key shows the next dialogue page; pages run from 0 to lineCount / 2 - 1. For
        // example, with lineCount 8 the pages are 0..3, and the key pressed on page 3 resets the
        // index and starts a new hero at level 0.
        if(story.lineIndex < story.lineCount / 2 - 1)
        {
          story.lineIndex++;
        }
        else
        {
          story.lineIndex = 0;
          GameMap.currentLevel = 0;
          game = null;
          game = new PrinceHero(this);
          // The level itself is started by the key press that leaves LEVEL_INTRO.
          state = LEVEL_INTRO;
        }
        break;
      // Same paging as the king's dialogue. The last page restarts level 0 with a new hero and
      // returns to the main menu.
      case PALACE_SCREEN:
        if(story.lineIndex < story.lineCount / 2 - 1)
        {
          story.lineIndex++;
        }
        else
        {
          story.lineIndex = 0;
          GameMap.currentLevel = 0;
          game = null;
          game = new PrinceHero(this);
          game.startLevel(GameMap.currentLevel);
          menuOpened = false;
          state = MAIN_MENU;
        }
        break;
      case LEVEL_INTRO:
        // Any key skips the remaining animation. Resetting blackoutSize lets the next level intro
        // start from zero.
        blackoutSize = 0;
        GameMap.useBase = true;
        game.startLevel(GameMap.currentLevel);
        state = PLAY_GAME;
        break;
      case GAME_OVER:
        // Only the left soft key leaves the game-over screen; it resets to a new hero on level 0.
        if(keyCode == LEFT_SOFTKEY_VALUE) {
          GameMap.currentLevel = 0;
          game = new PrinceHero(this);
          game.startLevel(GameMap.currentLevel);
          menuOpened = false;
          state = MAIN_MENU;
        }
        break;
      case GAME_PAUSED:
        // Adds the pause length to the total. For example, paused at 10000 ms and resumed at 13500
        // ms adds 3500.
        if(keyCode == RIGHT_SOFTKEY_VALUE)// 继续游戏
        {
            state = PLAY_GAME;
            pausedTotalTime += System.currentTimeMillis() - pauseStartTime;
            pauseStartTime = 0;
        }
        break;

      case STATUS_MENU:
        switch (keyCode) {
          case LEFT_SOFTKEY_VALUE:
            // Rows open their screens: 0 attributes, 1 items, 2 tools, 3 the pause menu with its
            // highlight reset to the first entry.
            switch (menuIndex) {
              case 1: // item
                state = ITEMS_SCREEN;
                break;
              case 0: // status
                state = ATTRIBUTES_SCREEN;
                break;
              case 2: // tools
                state = TOOLBAR_SCREEN;
                break;
              case 3: // option
                pauseMenuIndex = 0;
                state = PAUSE_MENU;
                break;
              default:
                break;
            }
            break;
          case RIGHT_SOFTKEY_VALUE:
            // Resetting menuIndex makes the next visit open on the status row.
            state = PLAY_GAME;
            menuIndex = 0;
            break;
          case -1:
            menuIndex--;
            if (menuIndex < 0)
              menuIndex = 3;
            break;
          case -2:
            menuIndex++;
            if (menuIndex > 3)
              menuIndex = 0;
            break;
          default:
            break;
        }

        break;

      case ATTRIBUTES_SCREEN:
        if (keyCode == RIGHT_SOFTKEY_VALUE) {
          state = STATUS_MENU;
        }

        break;
      case ITEMS_SCREEN:
        if (keyCode == RIGHT_SOFTKEY_VALUE) {
          state = STATUS_MENU;
          itemIndex = 0;
        }
        else if(keyCode == LEFT_SOFTKEY_VALUE)
        {
          switch(itemIndex)
          {
            case 1:
              // Each case follows itemIndex in the drawn order: 0 moon, 1 umbrella, 2 shadow
              // water, 3 flower, 4 lock. Healing items need health below maximum and are capped.
              // For example, health 95 with maximum 100 plus an umbrella gives 105, which is
              // clamped to 100.
              if(game.health < PrinceHero.maxHealth && game.magicUmbrellas > 0)
              {
                game.magicUmbrellas--;
                game.health += 10;
                game.health = game.health >= PrinceHero.maxHealth ? PrinceHero.maxHealth : game.health;
              }
              break;
            case 3:
              if(game.mysteryFlowers > 0)
              {
                // The start time and the flowerActive flag are left for PrinceHero to read; the
                // +10 attack applies at once.
                game.flowerTime = System.currentTimeMillis();
                game.attack += 10;
                game.mysteryFlowers--;
                game.flowerActive = true;
              }
              break;
            case 2:
              if(game.shadowWaters > 0)
              {
                game.shadowWaterTime = System.currentTimeMillis();
                game.shadowWaters--;
                // The new count is stored in the charge canvas's savedGold field, and all six
                // saved values are written back through ChargeCanvas.saveState.
                midlet.canvas.toolView.savedGold = game.shadowWaters;
                ChargeCanvas.saveState(midlet.canvas.toolView.level, midlet.canvas.toolView.stage,
                                       midlet.canvas.toolView.savedScore, midlet.canvas.toolView.savedSpeed,
                                       midlet.canvas.toolView.savedGold, midlet.canvas.toolView.savedCoins);
              }
              break;
            case 0:
              if(game.health < PrinceHero.maxHealth && game.moonLights > 0)
              {
                game.moonLights--;
                // The moon-light count is kept in the charge canvas's savedSpeed field before all
                // six values are saved.
                midlet.canvas.toolView.savedSpeed = game.moonLights;
                ChargeCanvas.saveState(midlet.canvas.toolView.level, midlet.canvas.toolView.stage,
                                       midlet.canvas.toolView.savedScore, midlet.canvas.toolView.savedSpeed,
                                       midlet.canvas.toolView.savedGold, midlet.canvas.toolView.savedCoins);
                game.health += 20;
                game.health = game.health >= PrinceHero.maxHealth ? PrinceHero.maxHealth : game.health;
              }
              break;
            case 4:
              if(game.magicLocks > 0)
              {
                game.killNearbyMinions();
                game.magicLocks --;
              }
              break;
            default:
              break;
          }
        }
        else if (keyCode == -1) {
          itemIndex--;
          if (itemIndex < 0)
            itemIndex = 4;
        } else if (keyCode == -2) {
          itemIndex++;
          if (itemIndex > 4)

            itemIndex = 0;
        }
        break;
      case TOOLBAR_SCREEN:
        // Left and right move one cell and stop at 0 and 14. Up and down move a whole row of 4,
        // only when the result stays in 0..14; for example, 9 down gives 13, while 11 cannot move
        // down.
        if (keyCode == RIGHT_SOFTKEY_VALUE) {
          state = STATUS_MENU;
          toolIndex = 0;
        } else if (keyCode == -3) {
          if (toolIndex > 0)
            toolIndex--;
        } else if (keyCode == -4) {
          if (toolIndex < 14)
            toolIndex++;
        } else if (keyCode == -1) {
          if (toolIndex >= 4)
            toolIndex -= 4;
        } else if (keyCode == -2) {
          if (toolIndex <= 10)
            toolIndex += 4;
        }
        break;
    }
  }

  /**
   * Releasing any direction key stops walking and copies the last facing into game.state.
   */
  public final void keyReleased(int keyCode)
  {
      lastKey = keyCode;
      if(keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4 || keyCode == NUMBER_6
       || keyCode == NUMBER_4 || keyCode == NUMBER_2 || keyCode == NUMBER_8)
      {
          game.state = game.facing;
          PrinceHero.walking = false;
      }
  }


  /**
   * Fills only the top 128x128 area.
   */
  private static void fillScreen(Graphics g, int color) {
    g.setColor(color);
    g.fillRect(0, 0, 128, 128);
  }

  private void drawGameOver(Graphics g) {
    fillBackground(g);
    g.setColor(0xDE6B39);
    g.drawString("游戏结束", 64, 70, Graphics.HCENTER
        | Graphics.BOTTOM);
  }

  /**
   * Loads the logo image on every paint. After seven paints, logo 1 moves to LOGO_ANNOUNCE and
   * logo 3 to MAIN_MENU; for logo 2, only the counter resets.
   */
  private void drawLogo(Graphics g, int i) {
    fillScreen(g, 0xFFFFFF);
    Image logoImg = null;
    try {
      logoImg = Image.createImage("/logo" + i + ".png");
    } catch (Exception e) {
    }
    g.drawImage(logoImg, 64, 64, Graphics.HCENTER
        | Graphics.VCENTER);
    logoTick++;
    if (logoTick > 6) {
      logoTick = 0;
      switch (i) {
        case 3:
          state = MAIN_MENU;
          break;
        case 1:
          state = LOGO_ANNOUNCE;
          break;
      }
    }
  }

  /**
   * Shared panel background for the menu and text screens.
   */
  static void fillBackground(Graphics g) {
    g.setColor(0x014F60);
    g.fillRect(0, 0, 128, 128);
  }

  /**
   * Each paint draws four black squares in the corners, then grows them by 5. On the fifteenth
   * paint the squares are 70 px, the size becomes 75, and the title is drawn over a fresh
   * background. The name index assumes currentLevel lies within 0..5.
   */
  private void drawLevelIntro(Graphics g) {
    String[] levels = {"地宫", "石阵", "枫林", "幽谷", "丘陵", "魔宫"};
    g.setColor(0);
    g.fillRect(0, 0, blackoutSize, blackoutSize);
    g.fillRect(128-blackoutSize, 0, blackoutSize, blackoutSize);
    g.fillRect(0, 128-blackoutSize, blackoutSize, blackoutSize);
    g.fillRect(128-blackoutSize, 128-blackoutSize, blackoutSize, blackoutSize);
    blackoutSize += 5;
    if(blackoutSize > 74)
    {
      fillBackground(g);
      g.setColor(0xDE6B39);
      g.drawString("第" + (GameMap.currentLevel + 1) + "关", 64,
                   45, Graphics.TOP |
                   Graphics.HCENTER);
      g.drawString(levels[GameMap.currentLevel] + "迷宫", 64,
                   72, Graphics.TOP |
                   Graphics.HCENTER);
    }

  }

  /**
   * Loads the palace backdrop from its resource on every call.
   */
  private static void drawPalace(Graphics g) {
    Image i = null;

    try {
      i = Image.createImage("/palace.png");
    } catch (Exception e) {
    }
    g.drawImage(i, 0,0, 0);
  }

  private void drawPalaceScreen(Graphics g) {
    drawPalace(g);
    drawCharacters(g, false);
  }

  /**
   * With onlyKing, as in KING_INTRO, only the king and the boy are drawn. Otherwise the prince is
   * added too, and the boy uses frame 6 on the last dialogue page.
   */
  private void drawCharacters(Graphics g, boolean onlyKing)
  {
    Image k = null;
    Image p = null;

    try {
      k = Image.createImage("/king.png");
      if(!onlyKing)
        p = Image.createImage("/prince.png");
    } catch (Exception e) {
    }
    drawPalace(g);
    int boyFrame = 0;
    if(!onlyKing)
    {
      if(story.lineIndex >= story.lineCount / 2 - 1)
        boyFrame = 6;
    }
    g.drawImage(game.boyFrames[boyFrame], 55, 90, 0);
    g.drawImage(k, 35, 40, 0);
    if(!onlyKing)
      g.drawImage(p,75,40,0);
    story.drawDialogue(g, onlyKing);
  }

  /**
   * Two outlines 1 px apart form a 2 px frame.
   */
  private static void drawDoubleRect(Graphics g, int x, int y, int w, int h)
  {
    g.drawRect(x,y,w,h);
    g.drawRect(x + 1, y + 1, w - 2, h - 2);
  }

  /**
   * Draws the four left-hand rows at an 18 px pitch and highlights row menuIndex at y = 1 + 18 *
   * menuIndex. For tools, the panels are rearranged into a wide bottom box for the description and
   * a shorter right box for the grid; the other rows show the boy in the lower left box. The right
   * panel then shows the content of the highlighted row.
   */
  private void drawStatusMenu(Graphics g) {

    fillBackground(g);
    g.setColor(0xDE6B39);
    drawDoubleRect(g, 1, 2, 42, 16);
    drawDoubleRect(g, 1, 20, 42, 16);
    drawDoubleRect(g, 1, 38, 42, 16);
    drawDoubleRect(g, 1, 56, 42, 16);
    if (menuIndex == 2) {
      // Enlarge tools menu
      drawDoubleRect(g, 1, 74, 125, 52);
      drawDoubleRect(g, 45, 2, 81, 70);
    } else {
      drawDoubleRect(g, 1, 75, 42, 50);
      drawDoubleRect(g, 45, 2, 81, 124);
      game.drawBoy(g, 12, 88);
    }

    g.drawString("状态", 4, 6, 0);
    g.drawString("法宝", 4, 24, 0);
    g.drawString("功效", 4, 42, 0);
    g.drawString("设置", 4, 60, 0);
    g.setColor(0xFECB00);
    drawDoubleRect(g, 1, 1 + 18 * menuIndex, 42, 18);
    switch (menuIndex) {
      case 0: // status
        g.setColor(0xDE6B39);
        String[] statNames = {"等级:", "生命:", "经验:", "攻击:", "防御:"};
        // Health is drawn with the maximum after it, for example 80/100.
        int[] statValues = {PrinceHero.tier, game.health,	PrinceHero.experience, game.attack, PrinceHero.armor};

        g.drawString("悟空", 71, 12, 0);
        for (int i = 0; i < 5; i++) {
          if (i == 1) {
            g.drawString(statNames[i] + "" + statValues[i] + "/" + PrinceHero.maxHealth, 50, 30 + i * 18,
                0);
          } else {
            g.drawString(statNames[i] + "" + statValues[i], 50, 30 + i * 18, 0);
          }
        }
        break;

      case 1: // items
        g.setColor(0xDE6B39);
        String[] itemNames = {"金月亮", "魔伞", "无影水", "神秘花", "魔锁"};
        int[] itemCounts = {game.moonLights, game.magicUmbrellas, game.shadowWaters, game.mysteryFlowers, game.magicLocks};
        for (int i = 0; i < 5; i++) {
          g.drawString(itemNames[i] + " " + itemCounts[i], 50, 18 + i * 20, 0);
        }

        break;
      case 2: // tools
        Image t = null;
        try {
          t = Image.createImage("/tools.png");
        } catch (Exception e) {
        }
        g.drawImage(t,54,6,0);
        break;
      case 3: // options

        game.drawBoy(g, 12, 88);
        String[] optionNames = {"继续游戏", "读取进度", "帮助", "主菜单", "退出"};
        g.setColor(0xDE6B39);
        for (int i = 0; i < optionNames.length; i++) {
          g.drawString(optionNames[i], 85, 19 + 16 * i, (Graphics.HCENTER |
              Graphics.TOP));
        }
        break;
    }
  }

  /**
   * Draws the status rows again over the menu drawn first, using the same layout.
   */
  private void drawStats(Graphics g) {
    drawStatusMenu(g);
    g.setColor(0xDE6B39);
    String[] statNames = {"等级:", "生命:", "经验:", "攻击:", "防御:"};
    int[] statValues = {PrinceHero.tier, game.health,	PrinceHero.experience, game.attack, PrinceHero.armor};
    g.drawString("悟空", 71, 12, 0);
    for (int i = 0; i < 5; i++) {
      if (i == 1) {
        g.drawString(statNames[i] + "" + statValues[i] + "/" + PrinceHero.maxHealth, 50, 30 + i * 18,
            0);
      } else {
        g.drawString(statNames[i] + "" + statValues[i], 50, 30 + i * 18, 0);
      }
    }
  }

  private void drawTools(Graphics g) {
    drawStatusMenu(g);
    Image t = null;
    try {
      t = Image.createImage("/tools.png");
    } catch (Exception e) {
    }
    g.drawImage(t, 54, 6, 0);
    g.setColor(0xFFFFFF);
    // The highlight frames the cell at column toolIndex % 4 and row toolIndex / 4, on a 16 px
    // grid. For example, toolIndex 6 gives x 85 and y 21.
    g.drawRect(53 + 16 * (toolIndex % 4),
               11 + 16 * (toolIndex / 4) - 6, 17, 17);
    drawToolDescription(g);
  }

  /**
   * Draws every item line, then redraws the selected line in the highlight colour over it.
   */
  private void drawItems(Graphics g) {
    drawStatusMenu(g);
    g.setColor(0xDE6B39);
    String[] itemNames = {"金月亮", "魔伞", "无影水", "神秘花", "魔锁"};
    int[] itemCounts = {game.moonLights, game.magicUmbrellas, game.shadowWaters, game.mysteryFlowers, game.magicLocks};
    for (int i = 0; i < 5; i++) {
      g.drawString(itemNames[i] + " " + itemCounts[i], 50, 18 + i * 20, 0);
    }
    g.setColor(0xFECB00);
    g.drawString(itemNames[itemIndex] + " " + itemCounts[itemIndex], 50, 18 + itemIndex * 20, 0);

  }

  private void drawToolDescription(Graphics g) {
    g.setColor(0xDE6B39);
    // Four strings per tool, 60 in all for the 15 grid cells; only the first three of each group
    // are drawn.
    String[] tips = {"红樱桃: +10 生命上限", "", "", "",
                     "蓝星石: +40 经验", "", "", "",
                     "红星石: +20 经验", "", "", "",
                     "绿星石: +60 经验", "", "", "",
                     "无影水:", "使怪物在10秒内不", "进行攻击.", "",
                     "魔锁:", "环绕主角小范围的", "怪物将被杀死.", "",
                     "神秘花:", "10秒内攻击力增加", "10点.", "",
                     "金月亮:", "治疗伤害20点.", "", "",
                     "魔伞:", "治疗伤害10点.", "", "",
                     "传送门:", "能传送到下一关.", "", "",
                     "传输点:", "能传送到同一关的", "某些神秘地点.", "",
                     "银封印:", "有些关需要收集此", "物才能打开传输点.", " ",
                     "金封印:", "有些关需要收集此", "物才能打开传输点.", "",
                     "水晶封印:", "有些关需要收集此", "物才能打开传输点.", "",
                     "邪恶之瞳:", "魔王的魔法力之源.", "", ""
    };
    g.drawString(tips[4 * toolIndex], 64, 80, (Graphics.HCENTER |
        Graphics.TOP));
    g.drawString(tips[4 * toolIndex + 1], 64, 96, (Graphics.HCENTER |
        Graphics.TOP));
    g.drawString(tips[4 * toolIndex + 2], 64, 112, (Graphics.HCENTER |
        Graphics.TOP));
  }

  /**
   * Draws the option list on top of the status menu and redraws entry pauseMenuIndex in the
   * highlight colour at y = 19 + 16 * index.
   */
  private void drawPauseMenu(Graphics g)
  {
    drawStatusMenu(g);
    game.drawBoy(g,12,88);
    String[] optionNames = {"继续游戏", "读取进度", "帮助", "主菜单", "退出"};
    g.setColor(0xDE6B39);
    for (int i = 0; i < optionNames.length; i++)
    {
      g.drawString(optionNames[i], 85, 19 + 16 * i, (Graphics.HCENTER |
          Graphics.TOP));
    }
    g.setColor(0xFECB00);
    g.drawString(optionNames[pauseMenuIndex], 85, 19 + 16 * pauseMenuIndex, (Graphics.HCENTER |
        Graphics.TOP));

  }

  /**
   * Cuts src into rows × columns tiles stored row by row, so tile (i, j) is at index i * columns +
   * j. Each tile is a new image filled with ARGB 0, with src drawn shifted so that tile's region
   * lands at the origin. For example, with 3 columns, tile (1, 2) is index 5 and src is drawn at
   * (-2 * tileWidth, -tileHeight).
   */
  public static Image[] splitImage(Image src, int tileWidth,
      int tileHeight, int rows, int columns){
          Image[] split = new Image[rows * columns];

          for(int i = 0;i < rows; i++){
              for(int j = 0;j < columns; j++){
                  split[i * columns + j] = DirectUtils.createImage(tileWidth, tileHeight, 0);

                  Graphics g = split[i * columns + j].getGraphics();
                  g.drawImage(src, -j * tileWidth, -i * tileHeight,
                          Graphics.LEFT | Graphics.TOP);
              }
          }

          return split;
  }
}
