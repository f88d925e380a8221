/*
 * Builds the canvas and starts its tick thread on the first startApp only, and shows the canvas on
 * every start; exiting ends the tick loop and stops music before notifying the platform.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

   GameCanvas canvas;

   protected void startApp() {
      if(canvas == null) {
         canvas = new GameCanvas(this);
         new Thread(canvas).start();
      }

      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      canvas.running = false;
      MidletUtils.stopMusic();
   }

   final void exitApp() {
      destroyApp(true);
      notifyDestroyed();
   }

   final void openLink(String address) {
      try {
         platformRequest(address);
      } catch (ConnectionNotFoundException ex) {
         ex.printStackTrace();
      }
   }
}
