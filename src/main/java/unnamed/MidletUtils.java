/*
 * Static helpers for a tile-based game: collision and camera scrolling for an Actor on the
 * TileMap, screen shake, digit and panel drawing, translucent fills, MIDI playback through the
 * Mobile Media API, and loading of a packed data resource. All state lives in static fields that
 * the calls share. startShake arms the timer that applyShake counts down once per call, and
 * playMusic and stopMusic keep player and musicPlaying in step. setVolume reads the current
 * player, so it works only after playMusic has created and prefetched one; loadData replaces
 * dataHeader and dataStrings on every call.
 */
package unnamed;

import com.action.Actor;
import com.action.TileMap;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidletUtils {

   /**
    * When set, updateMovement scrolls by zero on both axes instead of following the actor.
    */
   static boolean paused;
   public static DirectGraphics directGraphics;
   /**
    * Replaced with a fresh nine-slot array by each loadData call, so a load that fails partway
    * leaves later slots null.
    */
   public static String[] dataStrings;
   public static byte[] dataHeader;
   static boolean active = false;
   static boolean moreGamesOffered = false;
   static int frame = 0;
   static String lastText;
   static String currentText;
   static String deviceModel = "N7610";
   static String messageType = "sms";
   static String moreGamesAddress;
   static byte dayOfMonth = 0;
   static byte hourOfDay = 0;
   static byte minuteOfHour = 0;
   static byte savedFlag = 0;
   static boolean shaking = false;
   public static boolean musicEnabled = false;
   public static Player player = null;
   public static boolean musicPlaying = false;
   static boolean musicRetrying = false;
   /**
    * Expected range 0 to 4; setVolume maps each step to ten percent of the player's volume.
    */
   public static byte volumeLevel = 4;
   public static String musicResource = "";
   /**
    * Counts down once per applyShake call; startShake resets it to 12.
    */
   static byte shakeTimer = 16;
   static byte shakeOffset = 0;
   /**
    * Both tables hold 120 entries scaled by 1000, so any angle index passed to computePoint must
    * lie in 0 to 119.
    */
   public static final int[] sinTable;
   public static final int[] cosTable;


   /**
    * Checks the two corners of the box's leading edge at the moved position against solidTile,
    * testing the vertical axis first and then the horizontal axis. If both corners hit, that axis
    * is blocked. If only one hits, the move on that axis is cancelled and the box is nudged 2
    * pixels along the other axis, away from the blocked corner. For example, falling with only the
    * bottom-left corner blocked gives moveX 2 and moveY 0. Tiles are compared only for equality
    * with solidTile, so any other value counts as free.
    */
   public static final void resolveCollision(Actor actor, int index, int left, int top, int right, int bottom, int dx, int dy, int solidTile) {
      int moveX = 0;
      int moveY = 0;
      if(dy > 0) {
         if(TileMap.getTile(left, bottom + dy) == solidTile && TileMap.getTile(right, bottom + dy) == solidTile) {
            moveY = 0;
         } else if(TileMap.getTile(left, bottom + dy) == solidTile) {
            moveY = 0;
            moveX = 2;
         } else if(TileMap.getTile(right, bottom + dy) == solidTile) {
            moveY = 0;
            moveX = -2;
         } else {
            moveY = dy;
         }
      } else if(dy < 0) {
         if(TileMap.getTile(left, top + dy) == solidTile && TileMap.getTile(right, top + dy) == solidTile) {
            moveY = 0;
         } else if(TileMap.getTile(left, top + dy) == solidTile) {
            moveY = 0;
            moveX = 2;
         } else if(TileMap.getTile(right, top + dy) == solidTile) {
            moveY = 0;
            moveX = -2;
         } else {
            moveY = dy;
         }
      }

      // Runs after the vertical pass, so whenever dx is nonzero it overwrites moveX, and a
      // one-corner hit also overwrites the moveY chosen above.
      if(dx > 0) {
         if(TileMap.getTile(right + dx, top) == solidTile && TileMap.getTile(right + dx, bottom) == solidTile) {
            moveX = 0;
         } else if(TileMap.getTile(right + dx, top) == solidTile) {
            moveX = 0;
            moveY = 2;
         } else if(TileMap.getTile(right + dx, bottom) == solidTile) {
            moveX = 0;
            moveY = -2;
         } else {
            moveX = dx;
         }
      } else if(dx < 0) {
         if(TileMap.getTile(left + dx, top) == solidTile && TileMap.getTile(left + dx, bottom) == solidTile) {
            moveX = 0;
         } else if(TileMap.getTile(left + dx, top) == solidTile) {
            moveX = 0;
            moveY = 2;
         } else if(TileMap.getTile(left + dx, bottom) == solidTile) {
            moveX = 0;
            moveY = -2;
         } else {
            moveX = dx;
         }
      }

      // The casts keep only the low byte, so a step outside -128 to 127 wraps.
      actor.move(index, (byte)moveX, (byte)moveY);
   }

   /**
    * Centres the view on actor 0 but keeps it inside the map. With a screen 240 wide and the actor
    * at x 50, 50 - 120 is below 0, so centerX is 0, viewX becomes -120 and is then clamped to 0.
    * With the actor at x 300 on a 1000-wide map, viewX is 180.
    */
   static final void clampCamera(Actor actor) {
      int centerX = 0;
      int centerY = 0;
      if(actor.getX(0) - GameCanvas.screenWidth / 2 < 0) {
         centerX = 0;
      } else if(actor.getX(0) + GameCanvas.screenWidth / 2 > TileMap.getWidth()) {
         centerX = TileMap.getWidth() - GameCanvas.screenWidth / 2;
      } else {
         centerX = actor.getX(0);
      }

      if(actor.getY(0) - GameCanvas.screenHeight / 2 < 0) {
         centerY = 0;
      } else if(actor.getY(0) + GameCanvas.screenHeight / 2 > TileMap.getHeight()) {
         centerY = TileMap.getHeight() - GameCanvas.screenHeight / 2;
      } else {
         centerY = actor.getY(0);
      }

      int viewX = centerX - GameCanvas.screenWidth / 2;
      int viewY = centerY - GameCanvas.screenHeight / 2;
      // Needed because centerX 0 from the first branch, or a map smaller than the screen, gives a
      // negative view origin.
      if(viewX < 0) {
         viewX = 0;
      }

      if(viewY < 0) {
         viewY = 0;
      }

      TileMap.setViewPosition(viewX, viewY);
   }

   static final void startShake() {
      shaking = true;
      shakeTimer = 12;
   }

   /**
    * Each call moves the drawing origin vertically by plus or minus a quarter of the remaining
    * timer, flipping sign with the timer's parity. From 12 the offsets run 3, -2, 2, -2, 2, -1 and
    * so on, and at 0 the offset is 0 and shaking ends.
    */
   static final void applyShake(Graphics graphics) {
      if(shaking) {
         if(shakeTimer % 4 == 0) {
            shakeOffset = (byte)(shakeTimer / 4);
         }

         if(shakeTimer % 2 == 0) {
            shakeOffset = (byte)(shakeTimer / 4);
         } else {
            shakeOffset = (byte)(0 - shakeTimer / 4);
         }

         if(shakeTimer > 0) {
            --shakeTimer;
         } else {
            shaking = false;
         }
      } else {
         shakeOffset = 0;
      }

      graphics.translate(0, shakeOffset);
   }

   /**
    * Draws digits from the right end, the ones digit first, each cell cut from a horizontal strip
    * image in which digit d starts d * digitWidth from the left. For value 42 with four cells and
    * no leading zeros, 2 is drawn in the rightmost cell, 4 one cell to its left, and the two
    * higher cells are skipped. A value of 0 still draws a single 0 through the index == 0 case.
    */
   static final void drawDigits(Graphics graphics, Image digitsImage, int value, int x, int y, int digitWidth, int digitHeight, int digitCount, boolean showLeadingZeros) {
      int divisor = 1;
      byte digit = 0;

      for(int index = 0; index < digitCount; ++index) {
         if(value >= divisor) {
            digit = (byte)(value / divisor % 10);
         }

         int digitX;
         if(showLeadingZeros) {
            digitX = x + (digitCount - 1 - index) * digitWidth - index;
            graphics.setClip(digitX, y, digitWidth, digitHeight);
            // Shifting the strip left by digit * digitWidth lines the wanted glyph up with the
            // clip window set just above.
            graphics.drawImage(digitsImage, digitX - digit * digitWidth, y, 0);
         } else if(divisor <= value || value == 0 && index == 0) {
            digitX = x + (digitCount - 1 - index) * digitWidth - index;
            graphics.setClip(digitX, y, digitWidth, digitHeight);
            graphics.drawImage(digitsImage, digitX - digit * digitWidth, y, 0);
         }

         divisor *= 10;
         digit = 0;
      }

      // Restores a full-screen clip because each digit narrowed it.
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   /**
    * Scrolls the map so the actor stays inside a screen-space box: the collision box's right edge
    * at most 100, its left at least 55 (using screenX alone), its bottom at most 140 and its top
    * at least 70. The step is the speed on that axis, or 8 when that speed is 0. When the
    * overshoot is smaller than the step, only the overshoot is scrolled. For example, a right edge
    * at 105 with step 8 scrolls by 5.
    */
   public static final void updateMovement(Actor actor, int index) {
      short screenX = TileMap.toScreenX(actor.getX(index));
      short screenY = TileMap.toScreenY(actor.getY(index));
      int stepX = actor.getVelocityX(index) == 0?8:Math.abs(actor.getVelocityX(index));
      int stepY = actor.getVelocityY(index) == 0?8:Math.abs(actor.getVelocityY(index));
      byte boxX = actor.getBoxX(index);
      byte boxY = actor.getBoxY(index);
      byte boxWidth = actor.getBoxWidth(index);
      byte boxHeight = actor.getBoxHeight(index);
      if(paused) {
         TileMap.scrollY(0);
         TileMap.scrollX(0);
      } else {
         if(screenX + boxX + boxWidth > 100 && Math.abs(screenX + boxX + boxWidth - 100) >= stepX) {
            TileMap.scrollX(stepX);
         } else if(screenX + boxX + boxWidth > 100 && Math.abs(screenX + boxX + boxWidth - 100) < stepX) {
            TileMap.scrollX(Math.abs(screenX + boxX + boxWidth - 100));
         } else if(screenX < 55 && Math.abs(screenX - 55) >= stepX) {
            TileMap.scrollX(-stepX);
         } else if(screenX < 55 && Math.abs(screenX - 55) < stepX) {
            TileMap.scrollX(-Math.abs(screenX - 55));
         } else {
            TileMap.scrollX(0);
         }

         if(screenY + boxY + boxHeight > 140 && Math.abs(screenY + boxY + boxHeight - 140) >= stepY) {
            TileMap.scrollY(stepY);
         } else if(screenY + boxY + boxHeight > 140 && Math.abs(screenY + boxY + boxHeight - 140) < stepY) {
            TileMap.scrollY(Math.abs(screenY + boxY + boxHeight - 140));
         } else if(screenY + boxY < 70 && Math.abs(screenY + boxY - 70) >= stepY) {
            TileMap.scrollY(-stepY);
         } else if(screenY + boxY < 70 && Math.abs(screenY + boxY - 70) < stepY) {
            TileMap.scrollY(-Math.abs(screenY + boxY - 70));
         } else {
            TileMap.scrollY(0);
         }

      }
   }

   /**
    * Merges alpha into the top byte of the current colour and clips the rectangle to the area from
    * the origin to the clip width and height. It then draws a pixel block with alpha processing
    * turned on. For x = -10 and width 50, the rectangle becomes x = 0 and width 40.
    */
   public static final void fillAlphaRect(Graphics graphics, int x, int y, int width, int height, int alpha) {
      int color = graphics.getColor();
      color |= alpha << 24;
      if (x < 0) {
         width += x;
         x = 0;
      }
      if (x + width > graphics.getClipWidth()) {
         width = graphics.getClipWidth() - x;
      }
      if (y < 0) {
         height += y;
         y = 0;
      }
      if (y + height > graphics.getClipHeight()) {
         height = graphics.getClipHeight() - y;
      }

      // A rectangle clipped to a negative size, or lying wholly outside, draws nothing and
      // allocates no pixel buffer.
      if (width < 0 || height < 0 ||
          x > graphics.getClipWidth() || y > graphics.getClipHeight() ||
          x + width < 0 || y + height < 0) {
         return;
      }

      int[] array = new int[width * height];
      fillArray(array, array.length, color);

      drawRgbPixels(graphics, array, x, y, width, height);
   }
   // Fills the array by repeatedly copying the already filled prefix, doubling it each pass.
   private static void fillArray(int[] array, int total_length, int color) {
       // Trace for 5 elements: array[0] and array[1] are set directly, one copy fills slots 2 and
       // 3, and the last pass is cut to a single element, which is again set directly. A length of
       // 0 writes nothing.
       int copy_length = 1;
       int i = 0;
       int next = 1;

       while (i < total_length) {
           if (copy_length == 1) {
               array[i] = color;
           } else {
               System.arraycopy(array, 0, array, i, copy_length);
           }
           i = next;
           copy_length = next;
           if ((next = i + copy_length) >= total_length) {
               copy_length = total_length - i;
               next = total_length;
           }
       }
   }
   private static void drawRgbPixels(Graphics graphics, int[] pixels, int x, int y, int width, int height) {
       // Uses width as the scan length, so the pixel array must be a tightly packed block of width
       // times height.
       graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
   }

   /**
    * Returns offsets of up to 50 pixels from the centre, scaled down from the 1000-based tables.
    * Angle 29 reads 0 and 1000, which gives the point (centerX, centerY - 50). The y value is
    * subtracted because screen y grows downward.
    */
   static final int[] computePoint(int centerX, int centerY, int angle) {
      int[] point = new int[2];
      point[0] = (short)(centerX + 50 * sinTable[angle] / 1000);
      point[1] = (short)(centerY - 50 * cosTable[angle] / 1000);
      return point;
   }

   /**
    * Uses the device's default time zone. Day, hour and minute all fit in a byte.
    */
   public static final void readClock() {
      TimeZone zone = TimeZone.getDefault();
      Calendar calendar = Calendar.getInstance(zone);
      dayOfMonth = (byte)calendar.get(Calendar.DAY_OF_MONTH);
      hourOfDay = (byte)calendar.get(Calendar.HOUR_OF_DAY);
      minuteOfHour = (byte)calendar.get(Calendar.MINUTE);
   }

   /**
    * Tiles the edge image every 16 pixels along each side, then stamps the corner image, rotated
    * or flipped, at the four corners. For width 96, 96 / 16 - 2 = 4 top and bottom tiles are
    * drawn, starting 16 pixels in. The anchors are MIDP Graphics bit sums: 36 is bottom-left, 24
    * is top-right and 40 is bottom-right. The clip is reset to a fixed 240 by 320 area rather than
    * to the screen size.
    */
   public static final void drawPanel(Graphics graphics, int color, int x, int y, int width, int height, Image edgeImage, Image cornerImage) {
      for(int i = 0; i < width / 16 - 2; ++i) {
         drawTransformed(edgeImage, graphics, 4, x + i * 16 + 16, y + 16, 36);
         drawTransformed(edgeImage, graphics, 6, x + i * 16 + 16, y + height - 16, 0);
      }

      for(int i = 0; i < height / 16 - 2; ++i) {
         graphics.drawImage(edgeImage, x, y + i * 16 + 16, 0);
         drawTransformed(edgeImage, graphics, 2, x + width, y + i * 16 + 16, 24);
      }

      graphics.setColor(color);
      graphics.drawImage(cornerImage, x, y, 0);
      drawTransformed(cornerImage, graphics, 1, x, y + height, 36);
      drawTransformed(cornerImage, graphics, 2, x + width, y, 24);
      drawTransformed(cornerImage, graphics, 3, x + width, y + height, 40);
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Case 0 uses the plain MIDP drawImage. The others pass a Nokia DirectGraphics manipulation
    * value: 90, 180 or 270 is a rotation, 8192 is a horizontal flip, and the other values add one
    * of those rotations to the flip. An index outside 0 to 7 draws nothing.
    */
   public static final void drawTransformed(Image imageToDraw, Graphics graphics, int transformation, int x, int y, int anchor) {
       directGraphics = DirectUtils.getDirectGraphics(graphics);

       switch (transformation) {
           case 0:
               graphics.drawImage(imageToDraw, x, y, anchor);
               break;
           case 1:
               directGraphics.drawImage(imageToDraw, x, y, anchor, 8372);
               break;
           case 2:
               directGraphics.drawImage(imageToDraw, x, y, anchor, 8192);
               break;
           case 3:
               directGraphics.drawImage(imageToDraw, x, y, anchor, 180);
               break;
           case 4:
               directGraphics.drawImage(imageToDraw, x, y, anchor, 8462);
               break;
           case 5:
               directGraphics.drawImage(imageToDraw, x, y, anchor, 270);
               break;
           case 6:
               directGraphics.drawImage(imageToDraw, x, y, anchor, 90);
               break;
           case 7:
               directGraphics.drawImage(imageToDraw, x, y, anchor, 8282);
               break;
       }
   }

   public static final void setVolume(int level) {
      // Throws if player is null, and getControl needs a realized or prefetched player.
      VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
      volumeLevel = (byte)level;
      // A level outside 0 to 4 is still stored in volumeLevel but leaves the player's volume
      // unchanged.
      switch(volumeLevel) {
      case 0:
         control.setLevel(0);
         break;
      case 1:
         control.setLevel(10);
         break;
      case 2:
         control.setLevel(20);
         break;
      case 3:
         control.setLevel(30);
         break;
      case 4:
         control.setLevel(40);
      }

   }

   /**
    * Music starts only when it is enabled and not already playing. If music is disabled while
    * playing, it is stopped instead. A player that fails to start is closed. On media error -18
    * the whole load is tried once more.
    */
   public static final void playMusic(byte loopCount) {
      if(musicEnabled && !musicPlaying) {
         // Used only to reach Class.getResourceAsStream. The leading slash in the path makes the
         // lookup start from the root of the application's resources.
         Object loader = new Object();

         try {
            String path = "/image/" + musicResource;
            InputStream stream = loader.getClass().getResourceAsStream(path);
            player = Manager.createPlayer(stream, "audio/midi");
            player.setLoopCount(loopCount);
            // Prefetching also realizes the player, which setVolume needs before it can fetch the
            // VolumeControl.
            player.prefetch();
            setVolume(volumeLevel);
            player.start();
            musicPlaying = true;
         } catch (Exception ex) {
            System.out.println("Open mid Err " + ex);
            if(player != null) {
               player.close();
            }
            // The error is matched on its exact toString text. The musicRetrying flag limits this
            // to a single recursive attempt, and the flag is cleared after that attempt returns.
            if(ex.toString().equals("javax.microedition.media.MediaException: -18") && !musicRetrying) {
               musicRetrying = true;
               stopMusic();
               playMusic(loopCount);
               musicRetrying = false;
            }
         }

      } else {
         if(!musicEnabled && musicPlaying) {
            stopMusic();
         }

      }
   }

   public static final void stopMusic() {
      try {
         if(musicPlaying) {
            // musicPlaying is cleared only after close returns. If close throws, the flag stays
            // true and the next playMusic call will not start a new player.
            player.realize();
            player.close();
            musicPlaying = false;
         }
      } catch (Exception ex) {
         System.out.println("Close Mid Err " + ex);
      }

   }

   // Reads a two-byte header, nine length-prefixed strings and an optional length-prefixed image.
   public static final Image loadData(String path) {
      // The image stays null when the image length field is 0 or when reading fails before the
      // image is decoded.
      Image image = null;
      dataStrings = new String[9];
      dataHeader = new byte[2];
      Object loader = new Object();
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(loader.getClass().getResourceAsStream(path));
         byte[] single = new byte[1];
         stream.read(single);
         dataHeader[0] = single[0];
         stream.read(single);
         dataHeader[1] = single[0];

         int i;
         int imageLength;
         // Each string is a two-byte little-endian length followed by that many UTF-8 bytes.
         for(i = 0; i < 9; ++i) {
            byte[] lengthBytes = new byte[2];
            stream.readFully(lengthBytes);
            short length = readShort(lengthBytes);
            byte[] stringBytes = new byte[length];
            stream.readFully(stringBytes);
            dataStrings[i] = readString(stringBytes);
            System.out.println("data=" + dataStrings[i]);
         }

         byte[] imageLengthBytes = new byte[2];
         stream.readFully(imageLengthBytes);
         imageLength = readShort(imageLengthBytes);
         if(imageLength != 0) {
            byte[] imageBytes = new byte[imageLength];
            stream.readFully(imageBytes);
            image = Image.createImage(imageBytes, 0, imageBytes.length);
         }

         stream.close();
         System.gc();
      } catch (Exception ex) {
         System.out.println("LoadData:" + ex.toString());
         ex.printStackTrace();
         try {
            stream.close();
         } catch (Exception closeEx) {
         }
      }

      return image;
   }

   // Little-endian 16-bit value.
   public static final short readShort(byte[] bytes) {
      // The first byte is the low byte, so {0x34, 0x12} gives 0x1234, which is 4660.
      short value = (short)(bytes[0] & 255);
      value = (short)(value | (bytes[1] & 255) << 8);
      return value;
   }

   /**
    * Trims surrounding whitespace from the decoded text. If decoding fails, an empty string is
    * returned and the error is logged.
    */
   public static final String readString(byte[] bytes) {
      String text = "";

      try {
         text = (new String(bytes, "UTF-8")).trim();
      } catch (Exception ex) {
         System.out.println("getString:" + ex.toString());
      }

      return text;
   }

   static {
      // Entries run from 998 through 0, -1000 and 0 back to 1000, one step per index. cosTable
      // below holds the same values shifted by 30 entries.
      sinTable = new int[]{998, 994, 987, 978, 965, 951, 933, 913, 891, 866, 838, 809, 777, 743, 707, 669, 629, 587, 544, 500, 453, 406, 358, 309, 258, 207, 156, 104, 52, 0, -52, -104, -156, -207, -258, -309, -358, -406, -453, -500, -544, -587, -629, -669, -707, -743, -777, -809, -838, -866, -891, -913, -933, -951, -965, -978, -987, -994, -998, -1000, -998, -994, -987, -978, -965, -951, -933, -913, -891, -866, -838, -809, -777, -743, -707, -669, -629, -587, -544, -500, -453, -406, -358, -309, -258, -207, -156, -104, -52, 0, 52, 104, 156, 207, 258, 309, 358, 406, 453, 500, 544, 587, 629, 669, 707, 743, 777, 809, 838, 866, 891, 913, 933, 951, 965, 978, 987, 994, 998, 1000};
      cosTable = new int[]{52, 104, 156, 207, 258, 309, 358, 406, 453, 500, 544, 587, 629, 669, 707, 743, 777, 809, 838, 866, 891, 913, 933, 951, 965, 978, 987, 994, 998, 1000, 998, 994, 987, 978, 965, 951, 933, 913, 891, 866, 838, 809, 777, 743, 707, 669, 629, 587, 544, 500, 453, 406, 358, 309, 258, 207, 156, 104, 52, 0, -52, -104, -156, -207, -258, -309, -358, -406, -453, -500, -544, -587, -629, -669, -707, -743, -777, -809, -838, -866, -891, -913, -933, -951, -965, -978, -987, -994, -998, -1000, -998, -994, -987, -978, -965, -951, -933, -913, -891, -866, -838, -809, -777, -743, -707, -669, -629, -587, -544, -500, -453, -406, -358, -309, -258, -207, -156, -104, -52, 0};
   }
}
