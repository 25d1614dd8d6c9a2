/*
 * Runs the game's single Canvas as a byte-valued state machine. The static state field selects
 * what paint draws and how keyPressed reacts, and most key handlers only change state or a cursor
 * for the next paint to show. Menu, help, about and no-record screens are built as LCDUI List and
 * Form objects inside paint and made current, and commandAction maps their commands back to a
 * state before making this canvas current again. The in-game panels (status, items, tools, pause)
 * share drawPanel and the cursors panelIndex, skillIndex, itemIndex and pauseCursor. The fromGame
 * flag decides whether back actions return to the pause menu or the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Takes input both as key events on the canvas and as commands from its own Lists and Forms; the
 * two paths meet only through the shared static state.
 */
public final class GameCanvas extends Canvas implements CommandListener {
    /* 状态机:左软键键值为-22/22,右软键键值为-21/21. */
    /** 启动画面0 */
    static final byte FIRST_LOGO = -2;
    /** 启动画面1 */
    static final byte SECOND_LOGO = -1;
    /** 启动画面2 */
    static final byte LOGO_ANNOUNCE = 0;
    /** 选择主菜单 */
    static final byte MAIN_MENU = 1;
    /** 游戏中 */
    static final byte PLAY_GAME = 3;
    /** 暂停主菜单 */
    static final byte PAUSE_MENU = 2;
    /** 帮助菜单 */
    static final byte HELP = 4;
    /** 关于 */
    static final byte ABOUT_MENU = 7;
    /** 属性面板 */
    static final byte STATUS_MENU = 10;
    /** 新游戏开场 */
    static final byte STORY_INTRO = 11;
    /** 法宝 */
    static final byte ITEMS_SCREEN = 12;
    /** 状态 */
    static final byte ATTRIBUTES_SCREEN = 13;
    /** 功效 */
    static final byte TOOLBAR_SCREEN = 14;
    /** 游戏结束 */
    static final byte GAME_OVER = 15;
    /** 关卡开场 */
    static final byte LEVEL_INTRO = 16;
    /** 结局画面 */
    static final byte PALACE_SCREEN = 17;
    /** 暂停游戏 */
    static final byte GAME_PAUSED = 20;
    /** 无记录提示 */
    static final byte READ_RECORD = 23;
    /** 动画 */
    static final byte KING_INTRO = 111;
    /** 帮助菜单项目 */
    static final byte HELP_TEXT = 33;
    /** 是否响应按键 */
    public static boolean inputEnabled = true;

    /**
     * Static pause bookkeeping: when GAME_PAUSED is left, the time since pauseStartTime is added
     * to totalPauseTime and pauseStartTime goes back to 0.
     */
    static long pauseStartTime = 0;
    static long totalPauseTime = 0;

    /**
     * Selected row of the help List, 0..3. It picks which helpDetails entry HELP_TEXT shows, and
     * it is restored as the List selection when HELP is drawn again.
     */
    int helpIndex = 0;

    /**
     * Set on any key in PAUSE_MENU. Cleared when leaving to the main menu, after game over, after
     * the palace ending, and when a load from the pause menu fails.
     */
    boolean fromGame = false; // 表示是否从游戏中进入菜单
    /**
     * Static, so one current screen is shared by everything that reads GameCanvas.state. Values
     * are the byte constants above; a value with no case in paint draws nothing.
     */
    static byte state;
    /**
     * Set true at the start of paint and keyPressed, and set false in paint by the screens that
     * hand the display over to a List or Form.
     */
    boolean repaintPending;
    PrinceHero player = null;
    StoryScene story = null;

    List mainMenu;
    Command selectCommand;

    List helpMenu;
    Command selectListCommand;

    Form helpForm;
    Command helpBackCommand;
    Command formBackCommand;

    Form aboutForm;
    Command aboutBackCommand;

    Form recordForm;
    Command recordBackCommand;

    /**
     * Logical screen size. Much of the drawing code uses the literals 176 and 208 directly, so
     * changing these two fields does not resize every screen.
     */
    static int screenWidth = 176;
    static int screenHeight = 208;

    /** 面板在屏幕上的偏移 */
    static int panelX = 20;
    static int panelY = 20;

    /**
     * Soft-key icons, loaded once in the constructor and shared statically. If one load throws,
     * the icons after it in the try block stay null.
     */
    static Image menuIcon;
    static Image pauseIcon;
    static Image selectIcon;
    static Image backIcon;

    WuKing midlet = null;

    /**
     * Set by the exit entries of the main menu and the pause menu, without changing state.
     */
    boolean exitRequested;
    boolean unusedFlag;

    /**
     * The saved fields of toolView mirror item counts. Using 金月亮 or 无影水 copies the new count into
     * it and persists it through ChargeCanvas.saveState.
     */
    ChargeCanvas toolView;
    StoreScreen storeScreen;
    /**
     * Last chosen main-menu row, restored as the List selection each time MAIN_MENU is drawn.
     */
    int menuIndex = 0;
    /**
     * Raw code of the latest key press. It is stored before the inputEnabled check, so it updates
     * even while input is disabled.
     */
    public int lastKey;
    /**
     * Paint counter for the logo screens. drawLogo advances it on each paint and moves to the next
     * screen after the seventh.
     */
    byte animFrame = 0;

    /**
     * Side length of the four black corner squares in the level-intro wipe. It grows by 5 per
     * paint and is reset to 0 when a key starts the level.
     */
    int wipeSize = 0;

    /**
     * Scene images, loaded lazily by drawPalace and drawScene. KING_INTRO clears all three when
     * its dialogue ends.
     */
    Image palaceImage = null;
    Image kingImage = null;
    Image princeImage = null;

    /**
     * Selected tab of drawPanel: 0 状态, 1 法宝, 2 功效, 3 设置. Tabs are 24 pixels apart. Tab 2 changes
     * the panel layout and the height of the yellow content frame.
     */
    int panelIndex = 0;
    /**
     * Cell of the 4-column tool grid, kept within 0..14 by the TOOLBAR_SCREEN keys. It also
     * indexes four description strings per item.
     */
    byte itemIndex = 0;
    /**
     * Row in the 法宝 list, 0..4, in the order 金月亮, 魔伞, 无影水, 神秘花, 魔锁. The item-use switch and
     * drawSkillPanel both follow this order.
     */
    byte skillIndex = 0;
    /**
     * Row in the five-entry pause menu, 0..4, wrapping at both ends.
     */
    byte pauseCursor = 0;

    /**
     * Builds the helper screens, the story scene and a PrinceHero started on GameMap.currentLevel
     * before any paint, so paint and the key handlers can use player and story straight away.
     */
    public GameCanvas(WuKing midlet1) {

        this.midlet = midlet1;

        // Full-screen mode hides the command bar while the canvas draws its own soft-key icons.
        // MAIN_MENU turns it off; STORY_INTRO and loading a save from the main menu turn it back
        // on.
        setFullScreenMode(true);

        // Starting at SECOND_LOGO means the first paint shows /logo2.png. From here the splash order
        // is SECOND_LOGO, LOGO_ANNOUNCE, then the main menu.
        state = SECOND_LOGO;
        storeScreen = new StoreScreen(midlet1, midlet1.display);

        toolView = new ChargeCanvas(midlet1, midlet1.display);

        story = new StoryScene();

        player = new PrinceHero(midlet1.canvas);
        player.startLevel(GameMap.currentLevel);

        try {
            menuIcon = Image.createImage("/menu.png");
            pauseIcon = Image.createImage("/pause.png"); // 加载图标
            selectIcon = Image.createImage("/select.png");
            backIcon = Image.createImage("/back.png");
        } catch (java.lang.Exception ex) {
        }

    }

    // 按当前状态绘制画面
    public final void paint(Graphics g) {
        // Marks a repaint as pending. The List and Form screens below clear the flag again once
        // they have switched the display away from this canvas.
        repaintPending = true;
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
        // Each paint in MAIN_MENU builds a fresh List, leaves full-screen mode and makes the List
        // current. The canvas only returns when commandAction calls setCurrent(this).
        case MAIN_MENU: {
            setFullScreenMode(false);
            repaintPending = false;
            fillScreen(g, 0);
            String[] s = { "新游戏", "载入游戏", "帮助", "关于", "退出游戏" };
            mainMenu = new List("悟空外传", List.IMPLICIT, s, null);
            mainMenu.setCommandListener(this);
            // Restores the previous choice, so coming back from help or about keeps the cursor on
            // the same row.
            mainMenu.setSelectedIndex(menuIndex, true);
            selectCommand = new Command("选择", Command.SCREEN, 1);
            mainMenu.addCommand(selectCommand);
            mainMenu.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(mainMenu);
            break;
        }

        // Game frame: player.paint draws the world. The pause and menu icons are then drawn near
        // the bottom corners, offset by GameMap.cameraX and cameraY, with the clip saved before
        // and restored after.
        case PLAY_GAME:
            try {
                fillScreen(g, 0);
                player.paint(g);
                int savedClipWidth = g.getClipWidth();
                int savedClipHeight = g.getClipHeight();
                int savedClipX = g.getClipX();
                int savedClipY = g.getClipY();
                g.setClip(GameMap.cameraX, GameMap.cameraY, 176 + GameMap.cameraX, 208 + GameMap.cameraY);
                g.drawImage(pauseIcon, 5 + GameMap.cameraX, GameMap.cameraY + 195 - 8, 0);
                g.drawImage(menuIcon, 138 + GameMap.cameraX, GameMap.cameraY + 195 - 8, 0);
                g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        // As with MAIN_MENU, the help List is rebuilt on each paint with helpIndex preselected.
        // Its back command returns to PAUSE_MENU or MAIN_MENU, depending on fromGame.
        case HELP: { // 帮助列表
            repaintPending = false;
            fillScreen(g, 0);
            String[] helpItems = { "游戏简介", "条款信息", "游戏玩法", "按键操作" };
            helpMenu = new List("游戏帮助", List.IMPLICIT, helpItems, null);
            helpMenu.setSelectedIndex(helpIndex, true);
            helpBackCommand = new Command("返回", Command.BACK, 1);
            helpMenu.addCommand(helpBackCommand);
            helpMenu.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(helpMenu);
            break;
        }
        // Builds a Form holding the one helpDetails entry chosen by helpIndex; an index outside
        // 0..3 leaves the form empty. Its back command leads to HELP.
        case HELP_TEXT: { // 显示对应详情
            repaintPending = false;
            fillScreen(g, 0);
            helpForm = new Form("帮助");

            String[] helpDetails = {
                    "皇帝的宝贝公主被魔王诱拐,他派出当年的降魔高手--悟空前去搭救公主.\n"
                            + "悟空为了打败魔王,救出公主,要经历6回恶斗!",
                    "红樱桃: +10 生命上限\n" + "蓝星石: +40 经验\n" + "红星石: +20 经验\n" + "绿星石: +60 经验\n" + "无影水:使怪物在10秒内不进行攻击.\n"
                            + "魔锁:环绕主角小范围的怪物将被杀死.\n" + "神秘花:10秒内攻击力增加10点.\n" + "金月亮:治疗伤害20点.\n" + "魔伞:治疗伤害10点.\n" + "传送门:能传送到下一关.\n"
                            + "传输点:能传送到同一关的某些神秘地点.\n" + "银、金、水晶封印:有些关需要收集这些物品才能打开传输点.\n" + "邪恶之睛:魔王的魔法力之源.",
                    "寻找装备和法宝，帮助悟空打败魔王.你的目标是到达囚禁公主的神秘魔宫.悟空通过闯关获得经验,新的一关将增加悟空的攻击和防御力.在进入新的一关之前,悟空必须寻找到传输点,进入每一个魔头的老窝,打败他!",
                    "按方向键或2、4、6、8键:移动悟空\n" + "键1:攻击\n" + "右软键:打开菜单/选择\n" + "左软键:暂停/取消\n" };
            helpForm = new Form("帮助");
            // 根据帮助列表中的选中项显示对应内容
            switch (helpIndex) {
            case 0:
                helpForm.append(helpDetails[0]);
                break;
            case 1:
                helpForm.append(helpDetails[1]);
                break;
            case 2:
                helpForm.append(helpDetails[2]);
                break;
            case 3:
                helpForm.append(helpDetails[3]);
                break;
            }
            formBackCommand = new Command("返回", Command.BACK, 1);
            helpForm.addCommand(formBackCommand);
            helpForm.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(helpForm);
            break;
        }
        // Pause menu drawn over the status panel. drawPauseMenu renders the entries, then the back
        // and select icons and the yellow content frame are added with the whole screen as clip.
        case PAUSE_MENU: { // 暂停菜单
            drawPauseMenu(g);

            int currentClipWidth = g.getClipWidth();
            int currentClipHeight = g.getClipHeight();
            int clipX = g.getClipX();
            int clipY = g.getClipY();

            // 左下角：返回图标，右下角：选择图标
            g.setClip(0, 0, 176, 208);
            g.drawImage(backIcon, 5, 182, 0);
            g.drawImage(selectIcon, 138, 182, 0);

            // 选中框
            g.setColor(0xfecb00);
            int frameWidth = 100;
            int frameHeight;
            // With panelIndex 2 the frame is shorter (92 instead of 135), matching drawPanel's
            // shorter content box on that tab. When the menu is opened from tab 3, the 135-pixel
            // frame is used.
            if (panelIndex == 2) {
                frameHeight = 92;
                drawFrame(g, panelX + 46, panelY + 4, frameWidth, frameHeight);
            } else {
                frameHeight = 135;
                drawFrame(g, panelX + 46, panelY + 4, frameWidth, frameHeight);
            }
            g.setClip(clipX, clipY, currentClipWidth, currentClipHeight);

            break;
        }

        // Status panel with four tabs. The select icon appears only when a tab other than the
        // first is selected, because the left soft key does nothing on tab 0.
        case STATUS_MENU: {
            drawPanel(g);
            // 保存原始裁剪区域
            int drawClipWidth = g.getClipWidth();
            int drawClipHeight = g.getClipHeight();
            int drawClipX = g.getClipX();
            int drawClipY = g.getClipY();

            g.setClip(0, 0, 176, 208);

            // 绘制返回图标
            g.drawImage(backIcon, 5, 182, 0);
            // 恢复原始裁剪区域
            g.setClip(drawClipX, drawClipY, drawClipWidth, drawClipHeight);

            if (panelIndex != 0) {
                int drawClipWidth1 = g.getClipWidth();
                int drawClipHeight1 = g.getClipHeight();
                int drawClipX1 = g.getClipX();
                int drawClipY1 = g.getClipY();

                g.setClip(0, 0, 176, 208);

                // 绘制选择图标
                g.drawImage(selectIcon, 138, 182, 0);
                // 恢复原始裁剪区域
                g.setClip(drawClipX1, drawClipY1, drawClipWidth1, drawClipHeight1);
            }

            break;
        }
        // No-record prompt shown as a Form. Its back command returns to the pause menu or the main
        // menu, depending on fromGame.
        case READ_RECORD:
            fillScreen(g, 0);
            recordForm = new Form("读纪录");
            recordForm.append("无纪录");
            recordBackCommand = new Command("返回", Command.BACK, 1);
            recordForm.addCommand(recordBackCommand);
            recordForm.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(recordForm);
            break;

        // About page, built as a Form on each paint; its back command returns by fromGame like the
        // others.
        case ABOUT_MENU: {
            repaintPending = false;
            fillScreen(g, 0);

            String LICENSE = "星河游戏\n工作室\nDEMOGAME出品\n更多好游戏请登陆\nwww.demogame.example\n";

            aboutForm = new Form("关于");
            aboutForm.append(LICENSE);
            aboutBackCommand = new Command("返回", Command.BACK, 1);
            aboutForm.addCommand(aboutBackCommand);
            aboutForm.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(aboutForm);
            break;
        }

        // Story scene with only the king; keys page through story.lineIndex.
        case KING_INTRO:
            drawScene(g, true);
            break;

        // Opening story in full-screen mode. The left soft key moves on to KING_INTRO and resets
        // StoryScene.scrollOffset.
        case STORY_INTRO:
            setFullScreenMode(true);
            story.drawIntro(g);
            break;
        // 法宝 list from drawSkillPanel, with back and select icons. keyPressed enters this state
        // only from tab 1, so panelIndex is 1 and the 135-pixel frame is drawn.
        case ITEMS_SCREEN: {
            drawSkillPanel(g);

            // 保存原始裁剪区域
            int savedClipWidth = g.getClipWidth();
            int savedClipHeight = g.getClipHeight();
            int savedClipX = g.getClipX();
            int savedClipY = g.getClipY();

            g.setClip(0, 0, 176, 208);

            // 绘制左下角“返回”图标
            g.drawImage(backIcon, 5, 182, 0);
            // 绘制右下角“选择”图标
            g.drawImage(selectIcon, 138, 182, 0);

            // 恢复原始裁剪区域
            g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);

            // 选中框
            g.setColor(0xfecb00);
            int width = 100;
            int height1;
            if (panelIndex == 2) {
                height1 = 92;
                drawFrame(g, panelX + 46, panelY + 4, width, height1);
            } else {
                height1 = 135;
                drawFrame(g, panelX + 46, panelY + 4, width, height1);
            }

            break;
        }

        // Attribute view. Only the back icon is drawn because -21/21 is the only key this state
        // handles.
        case ATTRIBUTES_SCREEN: {
            drawStatusPanel(g);

            // 保存原始裁剪区域
            int savedClipWidth1 = g.getClipWidth();
            int savedClipHeight1 = g.getClipHeight();
            int savedClipX1 = g.getClipX();
            int savedClipY1 = g.getClipY();

            g.setClip(0, 0, 176, 208);

            // 绘制左下角“返回”图标
            g.drawImage(backIcon, 5, 182, 0);

            // 恢复原始裁剪区域
            g.setClip(savedClipX1, savedClipY1, savedClipWidth1, savedClipHeight1);
            break;
        }
        // 功效 grid: drawItemPanel draws the tool sheet, the cursor and the description. keyPressed
        // enters this state only from tab 2, so the 92-pixel frame is drawn.
        case TOOLBAR_SCREEN: {
            drawItemPanel(g);

            // 保存原始裁剪区域
            int savedClipWidth3 = g.getClipWidth();
            int savedClipHeight3 = g.getClipHeight();
            int savedClipX3 = g.getClipX();
            int savedClipY3 = g.getClipY();

            g.setClip(0, 0, 176, 208);

            // 绘制左下角“返回”图标
            g.drawImage(backIcon, 5, 182, 0);

            // 恢复原始裁剪区域
            g.setClip(savedClipX3, savedClipY3, savedClipWidth3, savedClipHeight3);

            // 选中框
            g.setColor(0xfecb00);
            int width1 = 100;
            int height3;
            if (panelIndex == 2) {
                height3 = 92;
                drawFrame(g, panelX + 46, panelY + 4, width1, height3);
            } else {
                height3 = 135;
                drawFrame(g, panelX + 46, panelY + 4, width1, height3);
            }

            break;
        }
        case GAME_OVER:
            drawGameEnd(g);
            break;

        case LEVEL_INTRO:
            drawIntro(g);
            break;

        case PALACE_SCREEN:
            drawPalaceScene(g);
            break;
        // Black screen with a centred label; keyPressed resumes play only on -21/21.
        case GAME_PAUSED:
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(0xffffff);
            g.drawString("--暂停--", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        default:
            break;
        }
        return;
    }

    /**
     * Maps commands from the help List, help Form, main-menu List, no-record Form and about Form
     * to a new state. It then always makes this canvas current, so the next paint acts on that
     * state.
     */
    public final void commandAction(Command _cmd, Displayable _d) {
        // 1. 帮助列表页的任意点击 → 跳帮助详情
        if (_d == helpMenu && (_cmd == List.SELECT_COMMAND || _cmd == selectListCommand)) {
            helpIndex = helpMenu.getSelectedIndex(); // 存帮助列表选中索引
            state = HELP_TEXT; // 进帮助详情（根据helpIndex显示内容）
        }
        // 2. 帮助列表页的“返回”→ 回暂停菜单或主菜单
        else if (_d == helpMenu && _cmd == helpBackCommand) {
            state = fromGame ? PAUSE_MENU : MAIN_MENU;

        }
        // This is a separate if, not part of the chain above, so it is tested on every command; it
        // only matches the back command of the help Form.
        if (_d == helpForm && _cmd == formBackCommand) {
            state = HELP;
        } // 详情页“返回”→ 回帮助列表

        // 主菜单选择逻辑
        if ((_d == mainMenu && _cmd == List.SELECT_COMMAND) || _cmd == selectCommand) {
            // Kept so the List reopens on the same row.
            menuIndex = mainMenu.getSelectedIndex();
            switch (mainMenu.getSelectedIndex()) {
            case 0: // 新游戏
                state = STORY_INTRO;
                break;
            case 1: // 读取记录
                // 先检查是否有游戏记录
                if (PrinceHero.hasSave()) {
                    try {
                        setFullScreenMode(true);
                        GameMap.useBase = true; // 设置加载标志
                        player = null;
                        player = new PrinceHero(midlet.canvas); // 创建新PrinceHero实例
                        player.loadGame(); // 重置玩家状态
                        player.startLevel(GameMap.currentLevel); // 加载关卡
                        state = PLAY_GAME; // 进入游戏状态
                    } catch (Exception e) {
                        state = READ_RECORD; // 记录无法读取时显示提示
                    }
                } else {
                    state = READ_RECORD; // 无记录时显示提示
                }
                break;
            case 2: // 帮助
                state = HELP;
                break;
            case 3: // 关于
                state = ABOUT_MENU;
                break;
            case 4: // 退出
                exitRequested = true;
                break;
            }
        }
        // 无记录页返回
        else if (_d == recordForm && _cmd == recordBackCommand) {
            state = fromGame ? PAUSE_MENU : MAIN_MENU;
        }
        // 帮助页返回
        else if (_d == helpForm && _cmd == helpBackCommand) {
            state = fromGame ? PAUSE_MENU : MAIN_MENU;
        }
        // 关于页返回
        else if (_d == aboutForm && _cmd == aboutBackCommand) {
            state = fromGame ? PAUSE_MENU : MAIN_MENU;
        }

        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Handles keys per state. Each navigation key is accepted as both its negative and its
     * positive code. Almost every branch only updates state, a cursor or a player field, and the
     * result shows on the next paint.
     */
    public final void keyPressed(int key) {
        lastKey = key;
        repaintPending = true;
        if (!inputEnabled)
            return; // 按键禁用时直接跳过所有按键处理

        // Any key skips the current logo; drawLogo also advances through the same order on its own
        // after seven paints.
        switch (state) {
        case FIRST_LOGO:
            state = SECOND_LOGO;
            break;
        case SECOND_LOGO:
            state = LOGO_ANNOUNCE;
            break;
        case LOGO_ANNOUNCE:
            state = MAIN_MENU;
            break;
        // Codes -1/-2/-5/-6 and the keypad digits 2, 4, 6, 8 (codes 50, 52, 54, 56) both move the
        // hero. Digits 2, 4, 6, 8 give facing 2, 0, 1, 3, and -1, -2, -5, -6 give the same four
        // values in that order. keyReleased stops walking.
        case PLAY_GAME:
            switch (key) {
            case -22:
            case 22:
                System.out.println("LEFT_KEY_Soft == " + key);
                state = STATUS_MENU;
                break;
            // The right soft key clears StoreScreen.menuHidden and hands over to storeScreen.
            // state stays PLAY_GAME.
            case -21:
            case 21:
                StoreScreen.menuHidden = false;
                storeScreen.returnToMenu();
                break;
            case -6:
            case 6:
                player.facing = 3;
                PrinceHero.walking = true;
                break;
            case -5:
            case 5:
                player.facing = 1;
                PrinceHero.walking = true;
                break;
            case -2:
            case 2:
                player.facing = 0;
                PrinceHero.walking = true;
                break;
            case -1:
            case 1:
                player.facing = 2;
                PrinceHero.walking = true;
                break;
            // Keypad 1 only sets player.active; it does not change state.
            case 49:
                player.active = true;
                break;
            case 50:
                System.out.println("UP_KEY_Code == " + key);
                player.facing = 2;
                PrinceHero.walking = true;
                break;
            case 52:
                System.out.println("LEFT_KEY_Code == " + key);
                player.facing = 0;
                PrinceHero.walking = true;
                break;
            case 54:
                System.out.println("RIGHT_KEY_Code == " + key);
                player.facing = 1;
                PrinceHero.walking = true;
                break;
            case 55:
                // Keypad 7 increments GameMap.currentLevel before loading, so it moves to the next
                // level.
                player.startLevel(++GameMap.currentLevel);
                break;
            case 56:
                System.out.println("DOWN_KEY_Code == " + key);
                player.facing = 3;
                PrinceHero.walking = true;
                break;
            default:
                break;
            }
            break;

        // fromGame is set before the key is examined, so a later back action from help or the
        // no-record prompt returns here.
        case PAUSE_MENU:
            // 记录暂停菜单启动来源
            fromGame = true;

            switch (key) {
            case -22:
            case 22:
                // The left soft key confirms the entry under pauseCursor. The order matches the
                // labels in drawPauseMenu.
                switch (pauseCursor) {
                case 0: // 继续游戏
                    state = PLAY_GAME;
                    pauseCursor = 0; // 重置光标
                    panelIndex = 0; // 确保菜单再开是“状态”页
                    break;
                case 1: // 读取进度
                    if (PrinceHero.hasSave()) {
                        try {
                            // Same load sequence as the main menu. The flag is set before the new
                            // PrinceHero is built and the level loaded. If anything throws, player
                            // may already have been replaced, so the no-record prompt leads back to
                            // the main menu.
                            GameMap.useBase = true; // 设置加载标志
                            player = null;
                            player = new PrinceHero(midlet.canvas); // 创建新PrinceHero实例
                            player.loadGame(); // 重置玩家状态
                            player.startLevel(GameMap.currentLevel); // 加载关卡
                            state = PLAY_GAME; // 进入游戏状态
                            pauseCursor = 0; // 重置光标
                            panelIndex = 0; // 确保菜单再开是“状态”页
                        } catch (Exception e) {
                            fromGame = false;
                            state = READ_RECORD;
                        }
                    } else {
                        state = READ_RECORD; // 无记录时显示提示
                    }
                    break;
                case 2: // 帮助
                    state = HELP;
                    break;
                case 3: // 主菜单
                    fromGame = false; // 重置游戏来源标记
                    state = MAIN_MENU;
                    pauseCursor = 0; // 重置光标
                    panelIndex = 0; // 确保菜单再开是“状态”页
                    break;
                case 4: // 退出
                    exitRequested = true;
                    break;
                }
                break;
            case -21:
            case 21:
                state = STATUS_MENU;
                break;
            case -6:
            case 6:
                // Down moves the cursor with wraparound: from 4 it becomes 5 and then 0.
                pauseCursor++;
                if (pauseCursor > 4) {
                    pauseCursor = 0;
                }
                break;

            case -1:
            case 1:
                // pauseCursor is a byte, so 0 minus 1 gives -1, which wraps to 4.
                pauseCursor--;
                if (pauseCursor < 0) {
                    pauseCursor = 4;
                }
                break;
            default:
                break;
            }
            break;

        case STATUS_MENU: // 属性面板
            // The left soft key opens the sub-screen for the current tab, and tab 0 has none. The
            // right soft key returns to play and resets the tab, so the panel reopens on 状态.
            switch (key) {
            case -22:
            case 22:
                // 二级页面
                switch (panelIndex) {
                case 0: // 状态
                    break;
                case 1: // 法宝
                    state = ITEMS_SCREEN;
                    break;
                case 2: // 功效
                    state = TOOLBAR_SCREEN;
                    break;
                case 3: // 设置
                    pauseCursor = 0;
                    state = PAUSE_MENU;
                }
                break;
            case -21:
            case 21:
                state = PLAY_GAME;
                panelIndex = 0;
                break;
            case -6:
            case 6:
                // Tabs wrap: 3 plus 1 gives 0, and 0 minus 1 gives 3.
                panelIndex++;
                if (panelIndex > 3)
                    panelIndex = 0;
                break;
            case -1:
            case 1:
                panelIndex--;
                if (panelIndex < 0)
                    panelIndex = 3;
                break;
            }
            break;

        case STORY_INTRO:
            if (key == -22 || key == 22) {
                state = KING_INTRO;
                StoryScene.scrollOffset = 0;
            }
            break;

        case ITEMS_SCREEN:
            switch (key) {
            case -22:
            case 22:
                // The left soft key uses one charge of the selected item when its condition holds.
                // Nothing happens when the count is 0.
                switch (skillIndex) {
                case 0:
                    // 金月亮 heals 20 and 魔伞 heals 10. Either is used only while hp is below maxHp
                    // and a charge remains, and hp is capped at maxHp. Only this item and 无影水 copy
                    // their count into toolView and call ChargeCanvas.saveState here.
                    if (player.health < PrinceHero.maxHealth && player.moonLights > 0) {
                        player.moonLights--;
                        // 更新ChargeCanvas的savedSpeed
                        midlet.canvas.toolView.savedSpeed = player.moonLights;
                        // 持久化保存
                        ChargeCanvas.saveState(midlet.canvas.toolView.level, midlet.canvas.toolView.stage, midlet.canvas.toolView.savedScore,
                                midlet.canvas.toolView.savedSpeed, midlet.canvas.toolView.savedGold, midlet.canvas.toolView.savedCoins);
                        // Example: health 95 with maxHealth 100 becomes 115 and is capped to 100,
                        // so part of the heal is lost.
                        player.health += 20;
                        if (player.health >= PrinceHero.maxHealth) {
                            player.health = PrinceHero.maxHealth;
                        }
                    }
                    break;

                case 1:
                    if (player.health < PrinceHero.maxHealth && player.magicUmbrellas > 0) {
                        player.magicUmbrellas--;
                        player.health += 10;
                        if (player.health >= PrinceHero.maxHealth) {
                            player.health = PrinceHero.maxHealth;
                        }
                    }
                    break;
                case 2:

                    // Records the start time of the effect and consumes one charge, then mirrors
                    // the count into toolView and persists it.
                    if (player.shadowWaters > 0) {
                        player.shadowWaterTime = System.currentTimeMillis();
                        player.shadowWaters--;
                        // 同步ChargeCanvas的savedGold并持久化保存
                        midlet.canvas.toolView.savedGold = player.shadowWaters;
                        ChargeCanvas.saveState(midlet.canvas.toolView.level, midlet.canvas.toolView.stage, midlet.canvas.toolView.savedScore,
                                midlet.canvas.toolView.savedSpeed, midlet.canvas.toolView.savedGold, midlet.canvas.toolView.savedCoins);
                    }
                    break;
                case 3:
                    if (player.mysteryFlowers > 0) {
                        // Stamps the start time, adds 10 attack and sets flowerActive. This
                        // handler does not remove the bonus.
                        player.flowerTime = System.currentTimeMillis();
                        player.attack += 10;
                        player.mysteryFlowers--;
                        player.flowerActive = true;
                    }
                    break;
                case 4:
                    // killNearbyMinions() runs while the charge is still counted; the charge is removed
                    // afterwards.
                    if (player.magicLocks > 0) {
                        // 调用 PrinceHero 的魔锁逻辑
                        player.killNearbyMinions();
                        player.magicLocks--;
                    }
                    break;
                default:
                    break;
                }
                break;

            case -21:
            case 21:
                // Goes back to the status panel with the list cursor reset to the first item.
                state = STATUS_MENU;
                skillIndex = 0;
                break;
            case -6:
            case 6:
                skillIndex++;
                if (skillIndex > 4)
                    skillIndex = 0;
                break;
            case -1:
            case 1:
                skillIndex--;
                if (skillIndex < 0)
                    skillIndex = 4;
                break;
            }
            break;

        case ATTRIBUTES_SCREEN:
            switch (key) {
            case -21:
            case 21:
                state = STATUS_MENU;
                break;
            }
            break;

        case TOOLBAR_SCREEN:
            // The cursor moves on a 4-wide grid of 15 cells (0..14). A move that would leave that
            // range is refused, not wrapped.
            switch (key) {
            case -21:
            case 21:
                state = STATUS_MENU;
                itemIndex = 0;
                break;
            case -6:
            case 6:
                // Down adds one row: from 10 it goes to 14, but from 11 it is refused because 15
                // would be out of range.
                if (itemIndex <= 10) {
                    itemIndex += 4;
                }
                break;
            case -5:
            case 5:
                // Right and left step one cell without stopping at row edges, so pressing right on
                // 3 goes to 4, the start of the next row.
                if (itemIndex < 14) {
                    itemIndex++;
                }
                break;
            case -2:
            case 2:
                if (itemIndex > 0) {
                    itemIndex--;
                }
                break;
            case -1:
            case 1:
                // Up subtracts a row only from the second row on.
                if (itemIndex >= 4) {
                    itemIndex -= 4;
                }
                break;
            }
            break;
        case GAME_OVER:
            // The left soft key restarts at level 0 with a fresh PrinceHero and returns to the
            // main menu.
            if (key == -22 || key == 22) {

                GameMap.currentLevel = 0;
                player = new PrinceHero(midlet.canvas);
                player.startLevel(GameMap.currentLevel);
                fromGame = false; // 重置游戏来源标记
                state = MAIN_MENU;
            }
            break;

        case LEVEL_INTRO:

            // Any key ends the wipe, even part way through: it resets wipeSize, sets
            // GameMap.useBase and starts the current level.
            wipeSize = 0;
            GameMap.useBase = true;
            player.startLevel(GameMap.currentLevel);
            state = PLAY_GAME;
            break;
        case PALACE_SCREEN:
            // Same paging as KING_INTRO, but the last page returns to the main menu.
            if (story.lineIndex < story.lineCount / 2 - 1) {
                // Example: with lineCount 10, lineIndex runs 0..4, and the key pressed at 4 ends
                // the scene.
                story.lineIndex++;
            } else {
                story.lineIndex = 0;
                GameMap.currentLevel = 0;
                player = null;
                player = new PrinceHero(midlet.canvas);
                player.startLevel(GameMap.currentLevel);
                fromGame = false; // 重置游戏来源标记
                state = MAIN_MENU;
            }
            break;

        case GAME_PAUSED:
            // Only -21/21 resumes. The time since pauseStartTime is added to the static
            // totalPauseTime, and the start mark is cleared.
            if (key == -21 || key == 21) {
                state = PLAY_GAME;
                totalPauseTime += System.currentTimeMillis() - pauseStartTime; // 恢复时间
                pauseStartTime = 0;
            }
            break;

        case READ_RECORD:
            // Any key leaves the no-record prompt: to the pause menu when it was reached from the
            // game, otherwise to the main menu.
            if (fromGame) {
                state = PAUSE_MENU; // 从游戏中进入→返回暂停菜单
            } else {
                state = MAIN_MENU; // 从主菜单进入→返回主菜单
            }
            break;

        case KING_INTRO:
            // Each key shows the next page. After the last page the game resets to level 0 with a
            // new PrinceHero, goes to the level intro, and drops the scene images so they reload.
            if (story.lineIndex < story.lineCount / 2 - 1) {
                story.lineIndex++;
            } else {
                story.lineIndex = 0;
                GameMap.currentLevel = 0;
                player = null;
                player = new PrinceHero(midlet.canvas);
                state = LEVEL_INTRO;
                kingImage = null;
                princeImage = null;
                palaceImage = null;
            }
            break;

        }
        return;
    }

    public final void keyReleased(int key) {

        // Releasing any movement key stops motion and remembers the facing. The set must cover
        // every code that sets PrinceHero.walking in keyPressed.
        if (key == -1 || key == -6 || key == -2 || key == -5 || key == 50 || key == 52 || key == 54 || key == 56
                || key == 1 || key == 6 || key == 2 || key == 5) {
            player.state = player.facing;
            PrinceHero.walking = false;
        }
    }

    // 切到后台时暂停游戏
    public final void hideNotify() {
        // Losing the screen during play shows the GAME_PAUSED pause screen on return, which only
        // -21/21 leaves. A game loaded from the main menu list is in PLAY_GAME before the canvas is
        // shown, so showing it does not pause.
        if (state == PLAY_GAME) // 如果从PLAY_GAME切走
        {
            state = GAME_PAUSED;
        }
    }

    public final void showNotify() {
    }

    /**
     * Fills the logical screen with colour _c, given as 0xRRGGBB.
     */
    private static void fillScreen(Graphics g, int _c) {
        g.setColor(_c);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Game-over screen: dark background with a centred title. keyPressed waits for the left soft
     * key.
     */
    private void drawGameEnd(Graphics g) {
        fillDark(g);
        g.setColor(0xde6b39);
        g.drawString("游戏结束", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Draws logo i (1..3) from /logo<i>.png and loads it again on every paint. Logos 1 and 2 sit
     * on white, logo 3 on black. animFrame counts paints; the seventh paint resets it and advances
     * the state, so each logo lasts seven paints unless a key skips it.
     */
    private void drawLogo(Graphics g, int i) {
        if (i == 1 || i == 2) {
            fillScreen(g, 0xffffff);
        } else {
            fillScreen(g, 0);
        }

        Image img = null;
        try {
            img = Image.createImage("/logo" + i + ".png");
        } catch (Exception e) {

        }

        // Centred horizontally at x 88, half of the 176-pixel width.
        g.drawImage(img, 88, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        animFrame++;
        if (animFrame > 6) {
            animFrame = 0;
            switch (i) {
            case 1:
                state = SECOND_LOGO;
                break;
            case 2:
                state = LOGO_ANNOUNCE;
                break;
            case 3:
                state = MAIN_MENU;
                break;
            }
        }
        return;
    }

    /**
     * Dark background shared by the panels, the game-over screen and the level-intro title.
     */
    static void fillDark(Graphics g) {
        g.setColor(0x014f60);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Level-intro wipe: four black squares grow from the corners by 5 pixels per paint. Once
     * wipeSize passes 98 (half the width plus 10), the dark title card covers them on the same
     * paint. Starting from 0, this happens on the 20th paint, when 95 becomes 100.
     */
    private void drawIntro(Graphics g) {

        String[] p = { "地宫", "石阵", "枫林", "幽谷", "丘陵", "魔宫" };
        g.setColor(0);
        g.fillRect(0, 0, wipeSize, wipeSize);
        g.fillRect(screenWidth - wipeSize, 0, wipeSize, wipeSize);
        g.fillRect(0, screenHeight - wipeSize, wipeSize, wipeSize);
        g.fillRect(screenWidth - wipeSize, screenHeight - wipeSize, wipeSize, wipeSize);
        wipeSize += 5;
        if (wipeSize > screenWidth / 2 + 10) {

            fillDark(g);
            g.setColor(0xde6b39);
            // Levels are stored from 0 and shown from 1.
            g.drawString("第" + (GameMap.currentLevel + 1) + " 关", screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
            // Six level names, so GameMap.currentLevel must be 0..5 whenever this screen is painted.
            g.drawString(p[GameMap.currentLevel] + "迷宫", screenWidth / 2, 80, Graphics.TOP | Graphics.HCENTER);

        }
    }

    /**
     * Lazy load: the call that loads the image returns without drawing it. A failed load is
     * printed and tried again on the next call.
     */
    private void drawPalace(Graphics g) {

        if (palaceImage == null) {
            try {
                palaceImage = Image.createImage("/palace.png");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        g.drawImage(palaceImage, 0, 0, 0);
    }

    private void drawPalaceScene(Graphics g) {

        // In PALACE_SCREEN drawPalace runs here and again inside drawScene. On the first paint the
        // first call loads the image and the second draws it.
        drawPalace(g);
        drawScene(g, false);
    }

    /**
     * Draws the story scene: the palace background, then the first 22 by 32 frame of
     * player.boyFrames[0] via drawImageClipped, then the king and, unless onlyKing, the prince,
     * then the dialogue from story. The vertical positions derive from screenWidth, giving 118 and
     * 48 with the default width.
     */
    private void drawScene(Graphics g, boolean onlyKing) {

        try {
            // The king and prince images load lazily and are kept until KING_INTRO finishes and
            // clears them. onlyKing true draws only the king (KING_INTRO); false also loads and draws
            // the prince (PALACE_SCREEN).
            if (kingImage == null) {
                kingImage = Image.createImage("/king.png");
            }
            if (onlyKing) {
            } else {

                if (princeImage == null) {
                    princeImage = Image.createImage("/prince.png");
                }
            }

        } catch (Exception e) {
            // A load failure is printed, and drawing continues with whatever images did load.
            e.printStackTrace();
        }

        drawPalace(g);

        drawImageClipped(g, 70, screenWidth / 2 + 30, player.boyFrames[0], 0, 0, 22, 32, 0);

        g.drawImage(kingImage, 60, screenWidth / 2 - 40, 0);
        if (onlyKing) {
        } else {
            g.drawImage(princeImage, 95, screenWidth / 2 - 40, 0);
        }

        story.drawDialogue(g, onlyKing);

    }

    /**
     * Two nested rectangles give a 2-pixel border. Graphics.drawRect covers w+1 by h+1 pixels, so
     * the inner one uses w-2 and h-2 to sit one pixel inside.
     */
    private static void drawFrame(Graphics g, int x0, int y0, int w, int h) {
        g.drawRect(x0, y0, w, h);
        g.drawRect(x0 + 1, y0 + 1, w - 2, h - 2);
    }

    /**
     * Draws the shared tabbed panel: four tab frames down the left, a lower box, a content box
     * sized by panelIndex, the tab labels, a yellow highlight on the selected tab, and that tab's
     * content. The caller's clip is restored before the content is drawn.
     */
    private void drawPanel(Graphics g) {
        int w = g.getClipWidth(), h = g.getClipHeight();
        int clpX = g.getClipX(), clpY = g.getClipY();
        fillDark(g);

        g.setColor(0xde6b39);
        drawFrame(g, panelX - 10, panelY + 4, 50, 20);

        drawFrame(g, panelX - 10, panelY + 28, 50, 20);

        drawFrame(g, panelX - 10, panelY + 52, 50, 20);

        drawFrame(g, panelX - 10, panelY + 76, 50, 20);
        // Tab 2 uses a wide lower box (156 by 62) for the tool descriptions and a shorter content
        // box. The other tabs keep a small lower box with the hero figure.
        if (panelIndex == 2) {

            drawFrame(g, panelX - 10, panelY + 100, 156, 62);

            drawFrame(g, panelX + 46, panelY + 4, 100, 91);
        } else {

            drawFrame(g, panelX - 10, panelY + 100, 50, 39);

            drawFrame(g, panelX + 46, panelY + 4, 100, 135);
            player.drawBoy(g, panelX, panelY + 103);
        }

        g.setClip(0, 0, 176, 208);
        g.drawString("状态", panelX - 4, panelY + 7 - 2, 0);
        g.drawString("法宝", panelX - 4, panelY + 31 - 2, 0);
        g.drawString("功效", panelX - 4, panelY + 55 - 2, 0);

        g.drawString("设置", panelX - 4, panelY + 79 - 2, 0);

        g.setColor(0xfecb00);
        // The highlight's y is panelY + 4 + panelIndex * 24; with panelY 20 and panelIndex 2 that
        // is 72, the top of the 功效 tab.
        drawFrame(g, panelX - 10, panelY + 4 + panelIndex * 24, 50, 20);
        g.setClip(clpX, clpY, w, h);

        switch (panelIndex) {
        case 0:
            g.setColor(0xde6b39);
            String[] c = { "等级:", "生命:", "经验:", "攻击:", "防御:" };
            // Values line up with the labels in c. tier, experience, armor and maxHealth are
            // static on PrinceHero; health and attack belong to this player.
            int[] st = { PrinceHero.tier, player.health, PrinceHero.experience, player.attack, PrinceHero.armor };
            g.drawString("悟空", panelX + 63, panelY + 12, 0);

            for (int i = 0; i < 5; i++) {
                if (i == 1) {
                    // Health is shown as current/maximum, for example 生命:  80/100. Rows are 18
                    // pixels apart, starting at panelY + 30.
                    g.drawString(c[i] + "  " + st[i] + "/" + PrinceHero.maxHealth, panelX + 49, panelY + 26 + 4 + i * 18, 0);
                } else {
                    g.drawString(c[i] + "  " + st[i], panelX + 49, panelY + 26 + 4 + i * 18, 0);
                }
            }
            break;
        case 1:
            g.setColor(0xde6b39);
            String d[] = { "金月亮", "魔伞", "无影水", "神秘花", "魔锁", };
            int sk[] = { player.moonLights, player.magicUmbrellas, player.shadowWaters, player.mysteryFlowers, player.magicLocks, };

            for (int i = 0; i < sk.length; i++) {
                g.drawString(d[i] + " " + sk[i], panelX + 49, panelY + 18 + i * 20, 0);
            }

            break;
        case 2:
            Image tools = null;
            try {
                // The tool sheet is loaded again on every paint of this tab.
                tools = Image.createImage("/tools.png");
            } catch (Exception e) {
                e.printStackTrace();
            }

            g.drawImage(tools, panelX + 55, panelY + 12, 0);
            break;
        // Tab 3 shows the pause entries with no highlight; PAUSE_MENU draws them again with the
        // cursor row in yellow.
        case 3:
            String[] menuItems = { "继续游戏", "读取进度", "帮助", "主菜单", "退出" };
            g.setColor(0xde6b39);

            int origClpX = g.getClipX();
            int origClpY = g.getClipY();
            int origClpW = g.getClipWidth();
            int origClpH = g.getClipHeight();

            g.setClip(0, 0, 176, 208);

            // 绘制菜单项
            for (int i = 0; i < menuItems.length; i++) {
                int y = panelY + 19 + i * 18;
                g.drawString(menuItems[i], panelX + 90, y, Graphics.TOP | Graphics.HCENTER);
            }

            g.setClip(origClpX, origClpY, origClpW, origClpH);
            break;
        }

    }

    /**
     * Draws the panel for the current tab, then writes the hero's stats over it at the same
     * positions tab 0 uses.
     */
    private void drawStatusPanel(Graphics g) {

        drawPanel(g);

        g.setColor(0xde6b39);

        String c[] = { "等级:", "生命:", "经验:", "攻击:", "防御:" };

        int st[] = { PrinceHero.tier, player.health, PrinceHero.experience, player.attack, PrinceHero.armor };

        g.drawString("悟空", panelX + 63, panelY + 12, 0);
        for (int i = 0; i < 5; i++) {

            if (i == 1) {
                g.drawString(c[i] + ":  " + st[i] + "/" + PrinceHero.maxHealth, panelX + 49, panelY + 26 + 4 + i * 18, 0);

            } else {
                g.drawString(c[i] + ":  " + st[i], panelX + 49, panelY + 26 + 4 + i * 18, 0);
            }

        }

    }

    /**
     * Draws the panel, the tool sheet and a 17 by 17 cursor box, then the description for the
     * cell. Example: itemIndex 6 gives column 2 and row 1, so the box sits at panelX + 86, panelY
     * + 27.
     */
    private void drawItemPanel(Graphics g) {

        drawPanel(g);

        Image tools = null;
        try {

            tools = Image.createImage("/tools.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        g.drawImage(tools, panelX + 55, panelY + 12, 0);

        g.setColor(0xfecb00);
        g.drawRect(panelX + 54 + 16 * (itemIndex % 4), panelY + 11 + 16 * (itemIndex / 4), 17, 17);

        drawItemDescription(g);
    }

    /**
     * Lists the five item counts, then redraws the skillIndex row in yellow at the same spot to
     * mark it.
     */
    private void drawSkillPanel(Graphics g) {
        drawPanel(g);
        g.setColor(0xde6b39);
        String k[] = { "金月亮", "魔伞", "无影水", "神秘花", "魔锁" };
        int sk[] = { player.moonLights, player.magicUmbrellas, player.shadowWaters, player.mysteryFlowers, player.magicLocks };
        for (int i = 0; i < sk.length; i++) {

            g.drawString(k[i] + " " + sk[i], panelX + 49, panelY + 18 + i * 20, 0);
        }
        g.setColor(0xfecb00);
        g.drawString(k[skillIndex] + " " + sk[skillIndex], panelX + 49, panelY + 18 + skillIndex * 20, 0);

    }

    private void drawItemDescription(Graphics g) {

        g.setColor(0xde6b39);
        // 每个物品占4行说明
        String item[] = {

                "红樱桃: +10 生命上限", "", "", "", "蓝星石: +40 经验", "", "", "", "红星石: +20 经验", "", "", "", "绿星石: +60 经验", "", "",
                "", "无影水:", "使怪物在10秒内不", "进行攻击.", "", "魔锁:", "环绕主角小范围的", "怪物将被杀死.", "", "神秘花:", "10秒内攻击力增加", "10点.", "", "金月亮:", "治疗伤害20点.",
                "", "", "魔伞:", "治疗伤害10点.", "", "", "传送门:", "能传送到下一关.", "", "", "传输点:", "能传送到同一关的",
                "某些神秘地点.", "", "银封印:", "有些关需要收集此", "物才能打开传输点.", " ", "金封印:", "有些关需要收集此", "物才能打开传输点.", "", "水晶封印:",
                "有些关需要收集此", "物才能打开传输点.", "", "邪恶之睛:", "魔王的魔法力之源.", "", "",

        };

        g.setColor(0xde6b39);
        int w = g.getClipWidth(), h = g.getClipHeight();
        int clpX = g.getClipX(), clpY = g.getClipY();
        g.setClip(0, 0, 176, 208);
        // Each item owns four strings in the table, starting at itemIndex * 4, and only the first
        // three are drawn. The table holds 15 items, so itemIndex must stay within 0..14, which
        // the key handling for TOOLBAR_SCREEN enforces.
        g.drawString(item[itemIndex * 4], panelX - 3, panelY + 102, 0);
        g.drawString(item[itemIndex * 4 + 1], panelX - 3, panelY + 118, 0);
        g.drawString(item[itemIndex * 4 + 2], panelX - 3, panelY + 134, 0);
        g.setClip(clpX, clpY, w, h);

    }

    /**
     * Draws the panel and the five pause entries, centred at panelX + 90 and 18 pixels apart, with
     * the whole screen as clip. It then redraws the pauseCursor row in yellow.
     */
    private void drawPauseMenu(Graphics g) {
        drawPanel(g);
        String[] menuItems = { "继续游戏", "读取进度", "帮助", "主菜单", "退出" };
        g.setColor(0xde6b39);

        int origClpX = g.getClipX();
        int origClpY = g.getClipY();
        int origClpW = g.getClipWidth();
        int origClpH = g.getClipHeight();

        g.setClip(0, 0, 176, 208);

        // 绘制菜单项
        for (int i = 0; i < menuItems.length; i++) {

            int y = panelY + 19 + i * 18;
            g.drawString(menuItems[i], panelX + 90, y, Graphics.TOP | Graphics.HCENTER);

        }

        // 绘制选中项
        g.setColor(0xfecb00);
        int selY = panelY + 19 + pauseCursor * 18;
        g.drawString(menuItems[pauseCursor], panelX + 90, selY, Graphics.TOP | Graphics.HCENTER);
        // 恢复裁剪区域
        g.setClip(origClpX, origClpY, origClpW, origClpH);

    }

    /**
     * Draws the c_w by c_h region at (c_x, c_y) of _img at (_x, _y). The clip is set to the
     * destination rectangle and the whole image is shifted by the source origin, so only that
     * region shows. Example: source x 22 drawn at x 70 places the image at 48, so its column 22
     * lands at 70.
     */
    static void drawImageClipped(Graphics g, int _x, int _y, Image _img, int c_x, int c_y, int c_w, int c_h, int anch) {
        int w = g.getClipWidth(), h = g.getClipHeight();
        int clpX = g.getClipX(), clpY = g.getClipY();
        g.setClip(_x, _y, c_w, c_h);
        g.drawImage(_img, _x - c_x, _y - c_y, anch);
        g.setClip(clpX, clpY, w, h);
    }

    // 逐列绘制图像的水平镜像
    static void drawTiledImage(Graphics _g, int _x, int _y, Image _img, int srcX, int srcY, int _w, int _h) {
        int w = _g.getClipWidth(), h = _g.getClipHeight(), clpX = _g.getClipX(), clpY = _g.getClipY();
        int x;
        _g.setClip(_x, _y, _w, _h);
        // One drawImage per column through a 1-pixel clip: destination column x shows source
        // column srcX + _w - 1 - x. Example: _w 4 and srcX 0 put source column 3 at x 0 and column
        // 0 at x 3. The number of draw calls equals _w.
        for (x = 0; x < _w; x++) {
            _g.setClip(_x + x, _y, 1, _h);
            _g.drawImage(_img, _x + x - srcX - _w + x + 1, _y - srcY, 0);
        }
        _g.setClip(clpX, clpY, w, h);
    }

}
