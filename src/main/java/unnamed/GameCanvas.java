/*
 * Runs the whole game on one canvas. A thread calls run, and each tick it enters any requested
 * state, moves the hero while playing and repaints. Key events set bits in keys or go to the menu.
 * changeState only records the next state, so the tick thread makes every switch. Entering play
 * either restores save slot 1 or loads the map behind the loading screen, then places the hero and
 * clamps the view.
 */
package unnamed;

import com.action.TileMap;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one screen: a thread ticks it, and it shows the title menu, the loading screen or play.
 */
public final class GameCanvas extends Canvas implements Runnable {

   static final byte STATE_MENU = 1;
   static final byte STATE_LOADING = 2;
   static final byte STATE_PLAY = 3;
   static final int TICK_MILLIS = 50;
   static final int HERO_SPEED = 4;
   // The cell a new game starts on.
   static final int START_COLUMN = 2;
   static final int START_ROW = 2;
   public static int screenWidth;
   public static int screenHeight;
   static GameCanvas current;
   static boolean saveDisabled = false;
   GameMidlet midlet;
   GameSaveManager saveManager;
   MenuScreen menu;
   Dialog dialog = new Dialog();
   MenuView menuView;
   HeroView heroView = new HeroView();
   PlotView plotView;
   /**
    * Starts on the loading screen with the menu requested, so the first tick enters the menu.
    */
   byte state = STATE_LOADING;
   byte nextState = STATE_MENU;
   volatile boolean running = true;
   int progress;
   // The direction keys held, one bit per game action.
   int keys;
   byte mapX;
   byte mapY;
   byte heroCellX;
   byte heroCellY;
   byte[] flags = new byte[64];
   boolean hasLodMap;
   byte saveSlotA;
   byte saveSlotB;
   int pendingTimer;
   /**
    * When set, entering play restores slot 1 instead of starting fresh, and it is cleared as it is
    * used.
    */
   boolean skipRequested;

   GameCanvas(GameMidlet midlet) {
      this.midlet = midlet;
      current = this;
      setFullScreenMode(true);
      screenWidth = getWidth();
      screenHeight = getHeight();
      TileMap.viewWidth = screenWidth;
      TileMap.viewHeight = screenHeight;
      saveManager = new GameSaveManager(this);
      menuView = new MenuView(this);
      plotView = new PlotView(this);
      // The channel data file: its first header byte offers more games, at the address in its
      // second string.
      MidletUtils.loadData("/image/data.dat");
      MidletUtils.moreGamesOffered = MidletUtils.dataHeader[0] != 0;
      MidletUtils.moreGamesAddress = MidletUtils.dataStrings[1];
      menu = new MenuScreen(this);
      saveManager.loadSettings();
   }

   static boolean isSaveDisabled() {
      return saveDisabled;
   }

   // The state changes on the next tick, so a screen may ask for it while it paints.
   static void changeState(byte newState) {
      current.nextState = newState;
   }

   public void run() {
      while(running) {
         if(nextState != state) {
            enter(nextState);
         }

         if(state == STATE_PLAY) {
            tickPlay();
         }

         MidletUtils.playMusic((byte)-1);
         repaint();
         try {
            Thread.sleep(TICK_MILLIS);
         } catch (InterruptedException ex) {
         }
      }
   }

   private void enter(byte newState) {
      if(newState == STATE_MENU) {
         // Menu images load while the loading screen shows; state becomes the menu only after
         // loadImages returns, at the end of enter.
         state = STATE_LOADING;
         progress = 0;
         menu.loadImages();
      } else {
         if(skipRequested) {
            skipRequested = false;
            saveManager.loadGame(1);
            // The saved cell becomes pixels, for example cell 3 gives 48.
            heroView.setPosition(0, heroCellX * TileMap.TILE_SIZE, heroCellY * TileMap.TILE_SIZE);
         } else {
            try {
               // If the map is missing, the trace is printed and the hero is still placed on the
               // start cell.
               startLoading("loding");
               loadMap("lodmap");
               finishLoading("loding");
            } catch (IOException ex) {
               ex.printStackTrace();
            }
            heroView.setPosition(0, START_COLUMN * TileMap.TILE_SIZE, START_ROW * TileMap.TILE_SIZE);
         }
         MidletUtils.clampCamera(heroView);
      }

      state = newState;
   }

   // The direction keys move the hero through the walls' collision, and the view follows.
   private void tickPlay() {
      int dx = 0;
      int dy = 0;
      // Left wins over right and up over down when both are held; left and up held give dx -4, dy
      // -4.
      if((keys & 1 << LEFT) != 0) {
         dx = -HERO_SPEED;
      } else if((keys & 1 << RIGHT) != 0) {
         dx = HERO_SPEED;
      }

      if((keys & 1 << UP) != 0) {
         dy = -HERO_SPEED;
      } else if((keys & 1 << DOWN) != 0) {
         dy = HERO_SPEED;
      }

      // The collision box in map pixels, with inclusive right and bottom edges: a hero at (32, 32)
      // with offset 2 and size 12 spans 34 to 45 both ways.
      int left = heroView.getX(0) + heroView.getBoxX(0);
      int top = heroView.getY(0) + heroView.getBoxY(0);
      MidletUtils.resolveCollision(heroView, 0, left, top, left + heroView.getBoxWidth(0) - 1, top + heroView.getBoxHeight(0) - 1, dx, dy, TileMap.WALL);
      MidletUtils.updateMovement(heroView, 0);
   }

   // The loading screen shows from here until the state that asked for the map is entered.
   final void startLoading(String screen) {
      // State is set directly, not through changeState, so the loading bar paints at once; each
      // reportProgress adds one step.
      state = STATE_LOADING;
      progress = 0;
      reportProgress();
   }

   final void loadMap(String name) throws IOException {
      // getResourceAsStream gives null for a missing resource, which becomes an IOException here.
      InputStream stream = getClass().getResourceAsStream("/map/" + name + ".txt");
      if(stream == null) {
         throw new IOException("No map " + name);
      }

      TileMap.load(stream);
      reportProgress();
   }

   final void finishLoading(String screen) {
      reportProgress();
   }

   final void reportProgress() {
      ++progress;
      repaint();
      // serviceRepaints paints the bar now, while this thread is still busy loading.
      serviceRepaints();
   }

   protected void paint(Graphics graphics) {
      if(state == STATE_MENU) {
         menu.render(graphics);
      } else if(state == STATE_PLAY) {
         TileMap.draw(graphics);
         graphics.setColor(0xFFCC00);
         graphics.fillRect(TileMap.toScreenX(heroView.getX(0)) + heroView.getBoxX(0), TileMap.toScreenY(heroView.getY(0)) + heroView.getBoxY(0), heroView.getBoxWidth(0), heroView.getBoxHeight(0));
      } else {
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.setColor(0xFFFFFF);
         // Each progress step adds 20 pixels to the bar, capped 40 short of the screen width; 3
         // steps give 60.
         graphics.fillRect(20, screenHeight / 2, Math.min(progress * 20, screenWidth - 40), 6);
      }
   }

   // The menu takes the game action where a key has one, else the key code.
   protected void keyPressed(int keyCode) {
      int action = gameAction(keyCode);
      if(state == STATE_MENU) {
         menu.handleKey(action != 0 ? action : keyCode);
      } else if(state == STATE_PLAY) {
         if(keyCode == -6) {
            saveManager.saveGame(1);
            saveManager.saveSettings();
         } else if(keyCode == -7) {
            changeState(STATE_MENU);
         } else {
            // Other keys set the bit of their game action for tickPlay; a key with no action sets
            // bit 0.
            keys |= 1 << action;
         }
      }
   }

   protected void keyReleased(int keyCode) {
      keys &= ~(1 << gameAction(keyCode));
   }

   private int gameAction(int keyCode) {
      try {
         return getGameAction(keyCode);
      } catch (IllegalArgumentException ex) {
         // getGameAction throws IllegalArgumentException for a code that is not a valid key, and
         // that case gives 0.
         return 0;
      }
   }
}
