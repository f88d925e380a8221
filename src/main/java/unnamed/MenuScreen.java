/*
 * Drives the game's title menu: it loads the menu images, draws whichever sub-screen screenState
 * selects each frame, and changes that state from key presses. screenState starts at
 * SCREEN_PRESS_START, moves to the horizontal menu (SCREEN_NONE), and from there to the value
 * ORDER[cursor], which serves both as a MENU_STRINGS index and as a screen constant. cursor is
 * shared by every screen and means something different in each (menu entry, story page, help
 * entry), so each transition resets it to 0. Story and help text goes to game.dialog, which render
 * and handleKey both advance; loadImages must run before render reads the images array.
 */
package unnamed;

import com.se.base.ImageLoader;
import com.zt.str.ArrowPainter;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{

    /**
     * Builds ORDER, which maps a menu position to the entry shown and the screen it opens;
     * CURSOR_MAX is always the last index of ORDER, so the cursor wraps within it. With more games
     * offered, position 2 maps to 6, so fire there draws MENU_STRINGS[6] and opens
     * SCREEN_MORE_GAMES, and help moves to position 3.
     */
    public MenuScreen(GameCanvas canvas)
    {
        game = canvas;
        // Menu entry order; the longer list also offers "more games"
        if(MidletUtils.moreGamesOffered)
        {
            ORDER = new int[7];
            ORDER[0] = 0;
            ORDER[1] = 1;
            ORDER[2] = 6;
            ORDER[3] = 2;
            ORDER[4] = 3;
            ORDER[5] = 4;
            ORDER[6] = 5;
            CURSOR_MAX = 6;
        } else
        {
            ORDER = new int[6];
            ORDER[0] = 0;
            ORDER[1] = 1;
            ORDER[2] = 2;
            ORDER[3] = 3;
            ORDER[4] = 4;
            ORDER[5] = 5;
            CURSOR_MAX = 5;
        }
    }

    /**
     * Resets cursor and loads every file in fileNames into the same index of images, so images[0]
     * is the backdrop, images[1] and images[2] are the parts passed to drawPanel and images[3] is
     * the icon drawn beside selections. reportProgress runs three times and then once per file,
     * eight calls for the five names.
     */
    public final void loadImages()
    {
        try
        {
            cursor = 0;
            game.reportProgress();
            System.out.println("加载了");
            game.reportProgress();
            images = new Image[fileNames.length];
            game.reportProgress();
            // Keeps the prompt only if it is already the current screen; any other sub-screen
            // falls back to the main menu, so reloading never reopens a sub-screen.
            if(screenState == SCREEN_PRESS_START)
            {
                screenState = SCREEN_PRESS_START;
            } else
            {
                screenState = SCREEN_NONE;
            }
            // Stores the menu's MIDI resource name in shared MidletUtils state.
            MidletUtils.musicResource = "4.mid";
            for(int i = 0; i < fileNames.length; i++)
            {
                // Each path is /image/ plus the name, e.g. /image/m0.dat for index 0.
                images[i] = ImageLoader.loadImage((new StringBuffer()).append("/image/").append(fileNames[i]).toString());
                game.reportProgress();
            }

        }
        catch(Exception ex) { }
    }

    /**
     * Draws one frame: a black fill and the centered backdrop first, then a frame panel for every
     * sub-screen, then the content for the current screenState. It also steps blinkTick and, on
     * the story screen, advances pages, so it must be called once per frame for those to run.
     */
    public final void render(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Anchor 3 is Graphics.HCENTER | VCENTER, so the image is centered on the screen midpoint.
        graphics.drawImage(images[0], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
        // Sub-screens get a bordered panel inset 10 pixels, an inner fill inset 14, and a return
        // label anchored with 40 (RIGHT | BOTTOM) in the lower right corner.
        if(screenState != SCREEN_NONE && screenState != SCREEN_PRESS_START)
        {
            MidletUtils.drawPanel(graphics, 0x333333, 10, 10, GameCanvas.screenWidth - 21, GameCanvas.screenHeight - 21, images[1], images[2]);
            graphics.setColor(0x333333);
            graphics.fillRect(14, 14, GameCanvas.screenWidth - 29, GameCanvas.screenHeight - 29);
            graphics.setColor(0xffffff);
            graphics.drawString("返回", GameCanvas.screenWidth - 15, GameCanvas.screenHeight - 15, 40);
        }
        // blinkTick counts 0 to 100 and wraps; blinkTick / 2 % 2 then alternates 0 and 1 every two
        // frames (ticks 0 and 1 give 0, ticks 2 and 3 give 1), giving the one-pixel jitter of the
        // prompt, arrows and icons below. The limit of 100 stays inside the byte range.
        if(blinkTick < 100)
        {
            blinkTick++;
        } else
        {
            blinkTick = 0;
        }
        if(screenState == SCREEN_PRESS_START)
        {
            graphics.drawImage(images[0], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
            graphics.setColor(0xffffff);
            // Anchor 17 is HCENTER | TOP; adding the 0 or 1 blink value to y makes the prompt bob
            // by one pixel.
            graphics.drawString("按5号键继续游戏", GameCanvas.screenWidth / 2, blinkTick / 2 % 2 + GameCanvas.screenHeight / 2 + 60, 17);
        } else
        if(screenState == SCREEN_NONE)
        {
            MidletUtils.drawPanel(graphics, 0x333333, GameCanvas.screenWidth / 2 - 50, GameCanvas.screenHeight - 54, 100, 32, images[1], images[2]);
            graphics.setColor(0x333333);
            graphics.fillRect(GameCanvas.screenWidth / 2 - 46, GameCanvas.screenHeight - 50, 92, 24);
            graphics.setColor(0xffffff);
            // ORDER turns the cursor position into the label index, e.g. position 2 shows
            // MENU_STRINGS[6] when more games are offered and MENU_STRINGS[2] otherwise.
            graphics.drawString(MENU_STRINGS[ORDER[cursor]], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 45, 17);
            // The icon is drawn 55 pixels either side of center, and both copies shift one pixel
            // inward on alternate blink phases.
            graphics.drawImage(images[3], (GameCanvas.screenWidth / 2 - 55) + blinkTick / 2 % 2, GameCanvas.screenHeight - 50, 17);
            graphics.drawImage(images[3], GameCanvas.screenWidth / 2 + 55 - blinkTick / 2 % 2, GameCanvas.screenHeight - 50, 17);
        } else
        if(screenState == SCREEN_STORY)
        {
            elapsedTicks++;
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            game.dialog.draw(graphics, 13, 100, -1, 50, false);
            // A page advances when the dialog reports it is done: cursor runs 0 to 3 over the four
            // STORY_STRINGS, and once page 3 is done the game switches to STATE_PLAY. handleKey
            // advances the same pages on any key, so a page can end either way.
            if(cursor < 3 && game.dialog.isDone())
            {
                cursor++;
                game.dialog.clear();
                game.dialog.show(STORY_STRINGS[cursor], GameCanvas.screenWidth - 20, 80, false, 0, 0xffffff);
            } else
            if(cursor == 3 && game.dialog.isDone())
            {
                GameCanvas.changeState(GameCanvas.STATE_PLAY);
            }
            graphics.setColor(0xffffff);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Anchor 40 pins the skip label to the bottom right corner.
            graphics.drawString("跳过", GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
        } else
        if(screenState == SCREEN_RECORD)
        {
            MidletUtils.drawPanel(graphics, 0x333333, GameCanvas.screenWidth / 2 - 60, 50, 120, 64, images[1], images[2]);
            graphics.setColor(0x444444);
            // The highlight sits at 54 + cursor * 70; cursor is reset to 0 on entry, so it covers
            // the single record row drawn at y 70.
            graphics.fillRect(GameCanvas.screenWidth / 2 - 56, 54 + cursor * 70, 112, 56);
            graphics.setColor(0xffffff);
            // A savedFlag of zero means no saved record, so both this text and the continue key in
            // handleKey test it.
            if(MidletUtils.savedFlag == 0)
            {
                graphics.drawString("无记录", GameCanvas.screenWidth / 2 - 5, 70, 17);
            } else
            {
                // Shows the saved time as day, hour and minute with their suffixes, e.g. 5日14时30分.
                graphics.drawString((new StringBuffer()).append(MidletUtils.dayOfMonth).append("日").append(MidletUtils.hourOfDay).append("时").append(MidletUtils.minuteOfHour).append("分").toString(), GameCanvas.screenWidth / 2 - 5, 70, 17);
            }
        } else
        if(screenState == SCREEN_SOUND)
        {
            graphics.setColor(0xffffff);
            graphics.drawString("音乐", GameCanvas.screenWidth / 2 - 40, GameCanvas.screenHeight / 2, 17);
            // Shows the flag that handleKey toggles with left or right; the arrows either side
            // jitter outward by one pixel.
            if(MidletUtils.musicEnabled)
            {
                graphics.drawString("开", GameCanvas.screenWidth / 2 + 20, GameCanvas.screenHeight / 2, 17);
            } else
            {
                graphics.drawString("关", GameCanvas.screenWidth / 2 + 20, GameCanvas.screenHeight / 2, 17);
            }
            ArrowPainter.drawLeft(graphics, GameCanvas.screenWidth / 2 - blinkTick / 2 % 2, GameCanvas.screenHeight / 2 + 5, 0xffffff, 0, 5);
            ArrowPainter.drawRight(graphics, GameCanvas.screenWidth / 2 + 35 + blinkTick / 2 % 2, GameCanvas.screenHeight / 2 + 5, 0xffffff, 0, 5);
        } else
        if(screenState == SCREEN_ABOUT)
        {
            game.dialog.draw(graphics, 20, 20);
            graphics.setColor(0);
            // The down arrow appears while getIndex is below getCount, and the up arrow once
            // getIndex exceeds 1.
            if(game.dialog.getIndex() < game.dialog.getCount())
            {
                ArrowPainter.drawDown(graphics, 88, 197 - blinkTick / 2 % 2, 0xffffff, 0, 5);
            }
            if(game.dialog.getIndex() > 1)
            {
                ArrowPainter.drawUp(graphics, 88, 187 + blinkTick / 2 % 2, 0xffffff, 0, 5);
            }
        } else
        if(screenState == SCREEN_HELP)
        {
            // mode 0 shows the three help topics, MENU_STRINGS[7] to [9], stacked 50 pixels apart
            // with the icon on the cursor row; a non-zero mode shows the chosen topic's text paged
            // through game.dialog.
            if(mode == 0)
            {
                graphics.setColor(0x333333);
                for(int i = 0; i < 3; i++)
                {
                    MidletUtils.drawPanel(graphics, 0x333333, GameCanvas.screenWidth / 2 - 45, 30 + i * 50, 90, 32, images[1], images[2]);
                    graphics.fillRect(GameCanvas.screenWidth / 2 - 41, 34 + i * 50, 82, 24);
                    graphics.setColor(0xffffff);
                    graphics.drawString(MENU_STRINGS[i + 7], GameCanvas.screenWidth / 2, 35 + i * 50, 17);
                }

                graphics.drawImage(images[3], 30 - blinkTick / 2 % 2, 35 + cursor * 50, 0);
                graphics.drawImage(images[3], 120 + blinkTick / 2 % 2, 35 + cursor * 50, 0);
            } else
            {
                game.dialog.draw(graphics, 20, 20);
                graphics.setColor(0);
                if(game.dialog.getIndex() < game.dialog.getCount())
                {
                    ArrowPainter.drawDown(graphics, 88, 197 - blinkTick / 2 % 2, 0xffffff, 0, 5);
                }
                if(game.dialog.getIndex() > 1)
                {
                    ArrowPainter.drawUp(graphics, 88, 187 + blinkTick / 2 % 2, 0xffffff, 0, 5);
                }
            }
        } else
        if(screenState == SCREEN_MORE_GAMES)
        {
            graphics.setColor(0xffffff);
            graphics.drawString("更多游戏", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 30, 17);
            // The address line reads entry 1 of MidletUtils.dataStrings; anchor 36 puts the
            // confirm label at the bottom left.
            graphics.drawString((new StringBuffer()).append("请访问：").append(MidletUtils.dataStrings[1]).toString(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
            graphics.drawString("确定", 15, GameCanvas.screenHeight - 15, 36);
        }
    }

    /**
     * Handles one key code for the current screen: the labelled block dispatches by screenState,
     * and after it the -7 check runs for every screen except the story, so help keys that break
     * out early still reach it. Fire is taken as KEY_NUM5, FIRE or -6 throughout.
     */
    public final void handleKey(int i)
    {
label0:
        {
            if(screenState == SCREEN_PRESS_START)
            {
                if(i == Canvas.KEY_NUM5 || i == Canvas.FIRE || i == -6)
                {
                    screenState = SCREEN_NONE;
                }
            } else
            if(screenState == SCREEN_NONE)
            {
                // Left and right wrap: left at 0 goes to CURSOR_MAX (6 with more games, 5 without)
                // and right at CURSOR_MAX goes back to 0.
                if(i == Canvas.LEFT || i == Canvas.KEY_NUM4)
                {
                    if(cursor > 0)
                    {
                        cursor--;
                    } else
                    {
                        cursor = CURSOR_MAX;
                    }
                } else
                if(i == Canvas.RIGHT || i == Canvas.KEY_NUM6)
                {
                    if(cursor < CURSOR_MAX)
                    {
                        cursor++;
                    } else
                    {
                        cursor = 0;
                    }
                } else
                if(i == Canvas.KEY_NUM5 || i == Canvas.FIRE || i == -6)
                {
                    // The ORDER value becomes screenState directly because menu indices and screen
                    // constants match: 0 story, 1 record, 2 help, 3 about, 4 sound, 5 exit, 6 more
                    // games.
                    screenState = ORDER[cursor];
                    if(ORDER[cursor] == SCREEN_ABOUT)
                    {
                        game.dialog.clear();
                        game.dialog.show(aboutText, 120, 160, false, 0, 0xffffff);
                    } else
                    if(ORDER[cursor] == SCREEN_RECORD)
                    {
                        game.menuView.showMenu(1);
                    } else
                    if(ORDER[cursor] == SCREEN_EXIT)
                    {
                        MidletUtils.musicEnabled = false;
                        game.midlet.exitApp();
                    }
                    // cursor is reset after ORDER[cursor] is read and before the story's first
                    // page is shown, so the story starts at STORY_STRINGS[0] and every sub-screen
                    // starts at its first item.
                    cursor = 0;
                    if(screenState == SCREEN_STORY)
                    {
                        // elapsedTicks restarts here and render adds one per story frame.
                        elapsedTicks = 0;
                        game.dialog.clear();
                        game.dialog.show(STORY_STRINGS[cursor], GameCanvas.screenWidth - 20, 80, false, 0, 0xffffff);
                    }
                }
            } else
            if(screenState == SCREEN_STORY)
            {
                // Any key advances a story page; after the fourth page (cursor 3) the game goes to
                // STATE_PLAY.
                if(cursor < 3)
                {
                    cursor++;
                    game.dialog.clear();
                    game.dialog.show(STORY_STRINGS[cursor], GameCanvas.screenWidth - 20, 80, false, 0, 0xffffff);
                } else
                if(cursor == 3)
                {
                    GameCanvas.changeState(GameCanvas.STATE_PLAY);
                }
            } else
            if(screenState == SCREEN_RECORD)
            {
                // skipRequested is set before switching to STATE_PLAY, unlike the story path,
                // which switches without it.
                if((i == Canvas.KEY_NUM5 || i == Canvas.FIRE || i == -6) && MidletUtils.savedFlag != 0)
                {
                    game.skipRequested = true;
                    GameCanvas.changeState(GameCanvas.STATE_PLAY);
                }
            } else
            if(screenState == SCREEN_SOUND)
            {
                // Any horizontal key flips music on or off; no other key changes it here.
                if(i == Canvas.LEFT || i == Canvas.RIGHT || i == Canvas.KEY_NUM4 || i == Canvas.KEY_NUM6)
                {
                    MidletUtils.musicEnabled = !MidletUtils.musicEnabled;
                }
            } else
            if(screenState == SCREEN_ABOUT)
            {
                if(i == Canvas.DOWN || i == Canvas.KEY_NUM8)
                {
                    game.dialog.scrollDown();
                } else
                if(i == Canvas.UP || i == Canvas.KEY_NUM2)
                {
                    game.dialog.scrollUp();
                }
            } else
            if(screenState == SCREEN_HELP)
            {
                if(i == Canvas.DOWN || i == Canvas.KEY_NUM8)
                {
                    // In the topic list, down wraps cursor from 2 to 0 and up from 0 to 2; inside
                    // a topic the same keys page the dialog.
                    if(mode == 0)
                    {
                        if(cursor < 2)
                        {
                            cursor++;
                        } else
                        {
                            cursor = 0;
                        }
                    } else
                    {
                        game.dialog.scrollDown();
                    }
                    // Leaving the block skips the fire check below but still reaches the -7 check.
                    break label0;
                }
                if(i == Canvas.UP || i == Canvas.KEY_NUM2)
                {
                    if(mode == 0)
                    {
                        if(cursor > 0)
                        {
                            cursor--;
                        } else
                        {
                            cursor = 2;
                        }
                    } else
                    {
                        game.dialog.scrollUp();
                    }
                    break label0;
                }
                if(i == Canvas.KEY_NUM5 || i == Canvas.FIRE || i == -6)
                {
                    // The list rows and HELP_STRINGS share indices 0 to 2, e.g. cursor 1 sets mode
                    // 2 and shows HELP_STRINGS[1].
                    mode = cursor + 1;
                    game.dialog.clear();
                    game.dialog.show(HELP_STRINGS[cursor], 120, 160, false, 0, 0xffffff);
                }
            } else
            if(screenState == SCREEN_MORE_GAMES && (i == -6 || i == Canvas.KEY_NUM5 || i == Canvas.FIRE))
            {
                game.midlet.exitApp();
                game.midlet.openLink(MidletUtils.moreGamesAddress);
            }
        }
        // -7 backs out one level: inside a help topic it returns to the topic list, otherwise to
        // the main menu, resetting cursor to 0 in both cases.
        if(i == -7 && screenState != SCREEN_STORY)
        {
            cursor = 0;
            if(mode != 0)
            {
                mode = 0;
            } else
            {
                mode = 0;
                screenState = SCREEN_NONE;
            }
        }
    }

    /**
     * Filled by loadImages in fileNames order; render reads indices 0 to 3.
     */
    public Image images[];
    /**
     * Indices 0 to 6 are main menu labels reached through ORDER; 7 to 9 are the help topic rows.
     */
    public String MENU_STRINGS[] = {
        "开始游戏", "继续游戏", "帮助", "关于", "游戏设置", "退出游戏", "更多游戏", "按键操作", "武器介绍", "装备介绍"
    };
    public String fileNames[] = {
        "m0.dat", "game_menu_bian.dat", "game_menu_jiao.dat", "game_menu_ico.dat", "m2.dat"
    };
    /**
     * Indexed by the help cursor 0 to 2, in the same order as MENU_STRINGS[7] to [9].
     */
    public String HELP_STRINGS[] = {
        "按键操作#r2.4.6.8和相应的方向键为移动键，5键为基本的攻击键。按3次5键实现三连击。按下快捷栏指定的按键（7.*，9,#,0）为物品快捷键。按下相应的按键使用相应的物品。切换武器和释放技能：1键为武器切换键，3键为释放技能键。1键切换至相应的武器，按3键可以释放该武器的专有技能。消耗魔法值。", "武器介绍#r大地之锤：#r此武器为初始武器。无特殊的属性和专有特性。#r#r怒之火蛇：#r此武器为火属性武器。攻击敌人有机率使敌人灼烧，持续减血的效果。并对场景中冰墙等冰属性的路障有破冰的作用。#r#r寒冷之痛：#r此武器为冰属性武器。攻击敌人有机率使敌人冻住，使敌人暂时失去所有能力的效果。并对场景中的植物路障有清除的效果。#r#r剧毒之触：#r此武器为毒属性武器。无特殊效果。#r#r雷霆战锤：#r此武器为雷属性武器。攻击敌人有机率使敌人减速。#r#r圣光之锤：#r此武器为神圣属性武器。虽然无攻击特性。但是拥有超强的攻击力。必杀技为释放强大的圣光之锤扫过战场。对接触到圣光之锤的敌人造成伤害。", "装备介绍：#r游戏中玩家可以在商人处购买防具，来提升自己的防御力。通过菜单内的背包项选定后装备。当装备上出现E字母显示已经装备此防具。#r#r装备升级：#r游戏中可以通过购买大，中，小的装备强化石来对武器和防具进行升级。升级相应的武器会增加武器的攻击力，和技能等。升级防具可以提升防御力，防具满级后会随机得到一种附加状态。有的可以使敌人持续受伤，有的可以定住敌人。"
    };
    public String aboutText = "游戏关于#r内容提供:#r示例游戏工作室代理发行#r客服联系人:张三#r电话:4000000000#remail: support@publisher.example";
    /**
     * Four pages shown in order as cursor goes 0 to 3; render and handleKey both use 3 as the last
     * page.
     */
    public String STORY_STRINGS[] = {
        "在很久以前的奥伦大陆上。生活着两个最强的种族。人族生活在地上，亚辛族生活在地下。这种和平持续了几千年。不知为何原因，亚辛族逐渐的来到了地上，来探索这个对他们来说神秘的世界。", "人类与亚辛族发生了小规模的冲突，亚辛族的首领企图与奥伦大陆塔纳城的国王谈判来分得他们大片的土地。因亚辛族身体外表还有剧毒，无法与人类共存。所以被塔纳国王拒绝了。", "谈判破裂#r双方展开了大规模的战争。亚辛族逐渐变得凶残无比。人类节节败退。", "作为塔纳城最后的希望，克鲁泽带领着塔纳城最精锐的部队-圣光骑士团出征，决定将亚辛族赶出奥伦大陆。"
    };
    /**
     * Reused by every screen: menu position, story page or help topic row.
     */
    public byte cursor;
    public byte blinkTick;
    public byte CURSOR_MAX;
    /**
     * Holds one of the SCREEN_ constants; starts at the press-to-continue prompt.
     */
    public int screenState = SCREEN_PRESS_START;
    // Non-zero while a help page is shown (selected entry + 1)
    public int mode = 0;
    public int elapsedTicks;
    /**
     * Constants 0 to 6 equal the MENU_STRINGS index of the entry that opens them, which lets
     * handleKey assign ORDER[cursor] straight to screenState; the two negative values are the
     * prompt and main menu, which no entry opens.
     */
    public static int SCREEN_PRESS_START = -2;
    public static int SCREEN_NONE = -1;
    public static int SCREEN_STORY = 0;
    public static int SCREEN_RECORD = 1;
    public static int SCREEN_SOUND = 4;
    public static int SCREEN_ABOUT = 3;
    public static int SCREEN_HELP = 2;
    public static int SCREEN_MORE_GAMES = 6;
    public static int SCREEN_EXIT = 5;
    /**
     * Built in the constructor; its length is CURSOR_MAX + 1.
     */
    public int ORDER[];
    /**
     * Owning canvas, used for progress reports, the shared dialog, menuView and the midlet.
     */
    GameCanvas game;

}
