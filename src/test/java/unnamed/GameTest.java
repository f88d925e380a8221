/*
 * Drives the game end to end. Each test starts the MIDlet headless in MicroEmulator at 240 by 320
 * and waits for the title menu. It then calls key handlers directly on the canvas and checks the
 * menu, canvas, hero and saved state. Keys arrive on the test thread while the canvas thread
 * ticks, so tests wait for state changes with waitFor. tearDown ends the tick loop so the next
 * MIDlet runs alone.
 */
package unnamed;

import static org.junit.Assert.*;

import com.action.TileMap;
import com.se.game.goods.GoodsStorage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Each job of the game through the real MIDlet, started in MicroEmulator with no window.
 */
public class GameTest {

   /**
    * Digit key codes equal their characters' codes: '2' is 50.
    */
   static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;
   GameMidlet midlet;
   GameCanvas canvas;

   // Starts the MIDlet as at a fresh program start and waits for the title screens.
   static GameMidlet start() throws Exception {
      // Statics keep their values across tests in one JVM, so the saved flag and music are reset
      // before each start.
      MidletUtils.savedFlag = 0;
      MidletUtils.musicEnabled = false;
      Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "unnamed.GameMidlet"});
      GameMidlet midlet = (GameMidlet)MIDletBridge.getCurrentMIDlet();
      waitFor(midlet.canvas, GameCanvas.STATE_MENU);
      return midlet;
   }

   static void waitFor(GameCanvas canvas, byte state) throws InterruptedException {
      // Tries up to 200 times, 25 ms apart, about 5 seconds, until both state and nextState match,
      // so a pending change is not taken for arrival; then the assert fails if the state never
      // came.
      for(int i = 0; i < 200 && (canvas.state != state || canvas.nextState != state); ++i) {
         Thread.sleep(25);
      }
      assertEquals(state, canvas.state);
   }

   @Before
   public void setUp() throws Exception {
      midlet = start();
      canvas = midlet.canvas;
   }

   @After
   public void tearDown() {
      canvas.running = false;
   }

   void keys(int[] codes) {
      for(int i = 0; i < codes.length; ++i) {
         canvas.keyPressed(codes[i]);
         // Each key is released right after its press, so no direction bit stays set.
         canvas.keyReleased(codes[i]);
      }
   }

   // Holds a direction key until the hero stops or passes x 200.
   void walk(int gameAction) throws InterruptedException {
      int code = canvas.getKeyCode(gameAction);
      canvas.keyPressed(code);
      int last;
      do {
         last = canvas.heroView.getX(0);
         // Samples every ten ticks; an x unchanged over 500 ms means the hero is blocked.
         Thread.sleep(10 * GameCanvas.TICK_MILLIS);
      } while(canvas.heroView.getX(0) != last && canvas.heroView.getX(0) < 200);
      canvas.keyReleased(code);
   }

   void startNewGame() throws InterruptedException {
      // Five leaves the title and five on the first entry opens the story; the presses of code 1
      // then lead on to play, which waitFor awaits.
      keys(new int[]{KEY_5, KEY_5, 1, 1, 1, 1});
      waitFor(canvas, GameCanvas.STATE_PLAY);
   }

   @Test
   public void pressStartLeadsToMenuAndCursorWrapsBothWays() {
      assertEquals(MenuScreen.SCREEN_PRESS_START, canvas.menu.screenState);
      keys(new int[]{KEY_5});
      assertEquals(MenuScreen.SCREEN_NONE, canvas.menu.screenState);
      // Left from the first entry wraps to the last, and right wraps back to the first.
      keys(new int[]{KEY_4});
      assertEquals("退出游戏", canvas.menu.MENU_STRINGS[canvas.menu.ORDER[canvas.menu.cursor]]);
      keys(new int[]{KEY_6});
      assertEquals("开始游戏", canvas.menu.MENU_STRINGS[canvas.menu.ORDER[canvas.menu.cursor]]);
   }

   @Test
   public void storyPagesAdvanceOnTheirOwnThenPlayStartsOnTheMap() throws Exception {
      keys(new int[]{KEY_5, KEY_5});
      assertEquals(MenuScreen.SCREEN_STORY, canvas.menu.screenState);
      Graphics graphics = Image.createImage(240, 320).getGraphics();
      // Painting drives the story's character-by-character dialog, at most 1000 paints, until the
      // cursor moves on.
      for(int i = 0; i < 1000 && canvas.menu.cursor == 0; ++i) {
         canvas.paint(graphics);
      }
      assertEquals(1, canvas.menu.cursor);
      keys(new int[]{1, 1, 1});
      waitFor(canvas, GameCanvas.STATE_PLAY);
      // The test map is 30 tiles wide: 30 * 16 = 480.
      assertEquals(480, TileMap.getWidth());
      assertEquals(2 * TileMap.TILE_SIZE, canvas.heroView.getX(0));
      // Left runs into the outer wall; right scrolls the view.
      walk(Canvas.LEFT);
      assertEquals(TileMap.TILE_SIZE, canvas.heroView.getX(0));
      walk(Canvas.RIGHT);
      // A negative screen x for map x 0 means the view has scrolled right.
      assertTrue(TileMap.toScreenX(0) < 0);
   }

   @Test
   public void continueWithoutSaveShowsNoRecordAndStays() throws Exception {
      keys(new int[]{KEY_5, KEY_6, KEY_5});
      assertEquals(MenuScreen.SCREEN_RECORD, canvas.menu.screenState);
      assertEquals(0, MidletUtils.savedFlag);
      keys(new int[]{KEY_5});
      // Four ticks leave time for any queued state change, and none must happen.
      Thread.sleep(4 * GameCanvas.TICK_MILLIS);
      assertEquals(MenuScreen.SCREEN_RECORD, canvas.menu.screenState);
      assertEquals(GameCanvas.STATE_MENU, canvas.state);
   }

   @Test
   public void saveInPlayThenContinueRestoresTheGame() throws Exception {
      startNewGame();
      walk(Canvas.RIGHT);
      // The save keeps the hero's cell, so the expected x is rounded down to a multiple of 16.
      int savedX = canvas.heroView.getX(0) / 16 * 16;
      canvas.heroView.exp = 1234;
      canvas.heroView.isFemale = true;
      canvas.heroView.equipSlots[5] = 9;
      canvas.heroView.skillA = 3;
      canvas.plotView.lodCount = 1;
      canvas.plotView.lodIds = new int[]{0};
      GoodsStorage.goods[2] = 7;
      GoodsStorage.slots[4] = 2;
      keys(new int[]{-6});

      // Everything saved is overwritten, so the checks after continue pass only if loading
      // restored it.
      canvas.heroView.setPosition(0, 48, 48);
      canvas.heroView.exp = 0;
      canvas.heroView.isFemale = false;
      canvas.heroView.equipSlots[5] = 0;
      GoodsStorage.goods = new byte[16];
      GoodsStorage.slots = new byte[5];
      keys(new int[]{-7});
      waitFor(canvas, GameCanvas.STATE_MENU);
      keys(new int[]{KEY_6, KEY_5});
      assertEquals(1, MidletUtils.savedFlag);
      keys(new int[]{KEY_5});
      waitFor(canvas, GameCanvas.STATE_PLAY);

      assertEquals(savedX, canvas.heroView.getX(0));
      // Y 32 is start row 2, which walking right leaves unchanged.
      assertEquals(32, canvas.heroView.getY(0));
      assertEquals(1234, canvas.heroView.exp);
      assertTrue(canvas.heroView.isFemale);
      assertEquals(9, canvas.heroView.equipSlots[5]);
      assertEquals(1, canvas.flags[56]);
      assertEquals(7, GoodsStorage.goods[2]);
      assertEquals(2, GoodsStorage.slots[4]);
      assertEquals(3, GameSaveManager.readRecord("Type")[2]);
   }

   @Test
   public void lodFlagsFollowTheSavedCount() throws Exception {
      // Save and load twice with different lod counts and ids, checking flags 56 to 60 after each.
      canvas.plotView.lodCount = 2;
      canvas.plotView.lodIds = new int[]{5, 0};
      canvas.saveManager.saveGame(1);
      canvas.saveManager.loadGame(1);
      assertArrayEquals(new byte[]{0, 1, 0, 0, 0}, new byte[]{canvas.flags[56], canvas.flags[57], canvas.flags[58], canvas.flags[59], canvas.flags[60]});

      canvas.plotView.lodCount = 4;
      canvas.plotView.lodIds = new int[]{0, 5, 5, 0};
      canvas.saveManager.saveGame(1);
      canvas.saveManager.loadGame(1);
      assertArrayEquals(new byte[]{1, 1, 0, 0, 1}, new byte[]{canvas.flags[56], canvas.flags[57], canvas.flags[58], canvas.flags[59], canvas.flags[60]});
   }

   @Test
   public void helpPagesScrollAndBackKeysStepOut() {
      keys(new int[]{KEY_5, KEY_6, KEY_6, KEY_5});
      assertEquals(MenuScreen.SCREEN_HELP, canvas.menu.screenState);
      keys(new int[]{KEY_8, KEY_5});
      // Down and select enter mode 2 with a dialog of several pages, which 8 and 2 then page.
      assertEquals(2, canvas.menu.mode);
      assertTrue(canvas.dialog.getCount() > 1);
      keys(new int[]{KEY_8});
      assertEquals(2, canvas.dialog.getIndex());
      keys(new int[]{KEY_2});
      assertEquals(1, canvas.dialog.getIndex());
      // Each -7 backs out one level: first from the help text to the help list, then to the main
      // menu.
      keys(new int[]{-7});
      assertEquals(0, canvas.menu.mode);
      assertEquals(MenuScreen.SCREEN_HELP, canvas.menu.screenState);
      keys(new int[]{-7});
      assertEquals(MenuScreen.SCREEN_NONE, canvas.menu.screenState);
   }

   @Test
   public void aboutTextFitsOnePageThatDoesNotScroll() {
      keys(new int[]{KEY_5, KEY_6, KEY_6, KEY_6, KEY_5});
      assertEquals(MenuScreen.SCREEN_ABOUT, canvas.menu.screenState);
      assertEquals("游戏关于", canvas.dialog.lines[0]);
      // The about text fits one page, so scrollDown keeps the index at 1.
      assertEquals(1, canvas.dialog.getCount());
      keys(new int[]{KEY_8});
      assertEquals(1, canvas.dialog.getIndex());
   }

   @Test
   public void soundSettingTogglesMusic() {
      keys(new int[]{KEY_5, KEY_4, KEY_4, KEY_5});
      assertEquals(MenuScreen.SCREEN_SOUND, canvas.menu.screenState);
      keys(new int[]{KEY_6});
      assertTrue(MidletUtils.musicEnabled);
      keys(new int[]{KEY_4});
      assertFalse(MidletUtils.musicEnabled);
   }

   @Test
   public void exitEndsTheMidlet() {
      keys(new int[]{KEY_5, KEY_4, KEY_5});
      assertFalse(canvas.running);
      // Exit destroys the MIDlet, so the emulator no longer reports it as current.
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
   }

   @Test
   public void moreGamesHandsItsAddressToTheLink() throws Exception {
      // What the channel data file gives; in tests it does not load.
      MidletUtils.moreGamesOffered = true;
      MidletUtils.dataStrings[1] = "http://wap.publisher.example";
      MidletUtils.moreGamesAddress = MidletUtils.dataStrings[1];
      // The menu is rebuilt after the offer is set, its images loaded, and swapped in for the
      // canvas's own.
      MenuScreen menu = new MenuScreen(canvas);
      menu.loadImages();
      canvas.menu = menu;
      final String[] requested = new String[1];
      // The emulator's message listener captures the text shown for the link request.
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable throwable) {
            requested[0] = text;
         }
      });
      keys(new int[]{KEY_5, KEY_6, KEY_6, KEY_5});
      assertEquals(MenuScreen.SCREEN_MORE_GAMES, canvas.menu.screenState);
      keys(new int[]{KEY_5});
      for(int i = 0; i < 40 && requested[0] == null; ++i) {
         Thread.sleep(25);
      }
      assertTrue(requested[0].endsWith("http://wap.publisher.example"));
      assertFalse(canvas.running);
      // Resets the static offer so later tests see the menu without it.
      MidletUtils.moreGamesOffered = false;
   }
}
