/*
 * Checks the low-level rules on their own: tile collision, view clamping and following, save byte
 * layout, clock, digit and rectangle drawing, shake, point placement, data-file decoding, image
 * transforms and dialog paging. The MIDlet starts once and its tick loop stops at once, so tests
 * call the static helpers with no canvas thread moving the map or view. Saving is switched back on
 * after the class.
 */
package unnamed;

import static org.junit.Assert.*;

import com.action.Actor;
import com.action.TileMap;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on. The MIDlet runs so that images and fonts work.
 */
public class RulesTest {

   static GameMidlet midlet;

   @BeforeClass
   public static void startMidlet() throws Exception {
      midlet = GameTest.start();
      midlet.canvas.running = false;
   }

   @AfterClass
   public static void restoreSaving() {
      GameCanvas.saveDisabled = false;
   }

   static void loadMap(String rows) throws Exception {
      TileMap.load(new ByteArrayInputStream(rows.getBytes("UTF-8")));
   }

   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // getRGB gives ARGB; masking the alpha byte lets colours compare as 0xRRGGBB.
      return rgb[0] & 0xFFFFFF;
   }

   static Image canvasImage(int width, int height) {
      Image image = Image.createImage(width, height);
      Graphics graphics = image.getGraphics();
      // Starts white, so an untouched pixel reads 0xFFFFFF.
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(0, 0, width, height);
      return image;
   }

   /**
    * A fresh actor at (0, 0) takes the move, so its position afterwards is exactly the move
    * collision allowed.
    */
   static int[] moveOf(int left, int top, int right, int bottom, int dx, int dy) {
      Actor actor = new Actor(1);
      MidletUtils.resolveCollision(actor, 0, left, top, right, bottom, dx, dy, TileMap.WALL);
      return new int[]{actor.getX(0), actor.getY(0)};
   }

   @Test
   public void collisionBlocksSlidesRoundCornersAndMovesFreely() throws Exception {
      // Row 0 is floor; row 1 is wall, floor, wall, so walls fill x 0 to 15 and 32 to 47 for y 16
      // to 31.
      loadMap("000\n101\n");
      // A box already against the left wall moving left gets no move.
      assertArrayEquals(new int[]{0, 0}, moveOf(16, 16, 27, 27, -4, 0));
      // Moving down with the box over the wall's edge and the gap, it slides 2 right toward the
      // gap instead.
      assertArrayEquals(new int[]{2, 0}, moveOf(8, 4, 19, 15, 0, 4));
      // The mirror case: a box overhanging the right wall slides 2 left.
      assertArrayEquals(new int[]{-2, 0}, moveOf(24, 4, 35, 15, 0, 4));
      // A box entirely above the gap drops the full 4.
      assertArrayEquals(new int[]{0, 4}, moveOf(20, 4, 27, 15, 0, 4));
   }

   @Test
   public void cameraAndScrollingStayInsideTheMap() throws Exception {
      StringBuffer rows = new StringBuffer();
      for(int i = 0; i < 40; ++i) {
         rows.append("000000000000000000000000000000\n");
      }
      loadMap(rows.toString());
      HeroView hero = new HeroView();
      // The map is 480 by 640 against a 240 by 320 view, so a hero at the bottom right clamps the
      // view to 240, 320, its largest values.
      hero.setPosition(0, 470, 630);
      MidletUtils.clampCamera(hero);
      assertEquals(-240, TileMap.toScreenX(0));
      assertEquals(-320, TileMap.toScreenY(0));
      hero.setPosition(0, 300, 400);
      MidletUtils.clampCamera(hero);
      assertEquals(-180, TileMap.toScreenX(0));
      // Right of the band by more than a step: one step of 8; by less: the remaining distance.
      MidletUtils.updateMovement(hero, 0);
      // From 180 the view moves one step of 8 to 188.
      assertEquals(-188, TileMap.toScreenX(0));
      hero.setPosition(0, 188 + 90, 400);
      MidletUtils.updateMovement(hero, 0);
      // The hero is now 90 right of the view; the view moves just 4 more, less than a full step.
      assertEquals(-192, TileMap.toScreenX(0));
      // Left of the band at the map's left edge: the view stays at 0.
      hero.setPosition(0, 10, 10);
      TileMap.setViewPosition(0, 0);
      MidletUtils.updateMovement(hero, 0);
      assertEquals(0, TileMap.toScreenX(0));
      assertEquals(0, TileMap.toScreenY(0));

      // A 64 by 32 map is smaller than the view, so the view stays at 0 both ways.
      loadMap("0000\n0000\n");
      hero.setPosition(0, 40, 20);
      MidletUtils.clampCamera(hero);
      MidletUtils.updateMovement(hero, 0);
      assertEquals(0, TileMap.toScreenX(0));
      assertEquals(0, TileMap.toScreenY(0));
   }

   @Test
   public void saveLayoutIsLittleEndianMaskedAndOffWhenDisabled() {
      GameSaveManager manager = new GameSaveManager(null);
      byte[] bytes = new byte[4];
      // writeInt returns the count written and stores the lowest byte first.
      assertEquals(4, manager.writeInt(bytes, 0, 0x12345678));
      assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, bytes);
      manager.writeByte(bytes, 0, 300);
      // writeByte keeps the low 8 bits: 300 - 256 = 44.
      assertEquals(44, bytes[0]);
      // The first argument is the low byte and is read unsigned: 0xFF gives 255, and FE FF FF FF
      // gives -2.
      assertEquals(255, GameSaveManager.bytesToInt((byte)-1, (byte)0, (byte)0, (byte)0));
      assertEquals(-2, GameSaveManager.bytesToInt((byte)-2, (byte)-1, (byte)-1, (byte)-1));
      GameCanvas.saveDisabled = true;
      // With saving disabled writeInt writes nothing and returns 0, so 44 stays.
      assertEquals(0, manager.writeInt(bytes, 0, 7));
      assertEquals(44, bytes[0]);
      GameCanvas.saveDisabled = false;
   }

   @Test
   public void readClockTakesTheHourOfTheDay() {
      // Sets a default zone whose local hour is 15 now, restoring the old zone after, and expects
      // readClock to give an hour of at least 12.
      int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
      TimeZone saved = TimeZone.getDefault();
      TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
      MidletUtils.readClock();
      TimeZone.setDefault(saved);
      assertTrue(MidletUtils.hourOfDay >= 12);
   }

   @Test
   public void digitsDrawWithAndWithoutLeadingZeros() {
      // Glyph d of the strip is filled with grey level 20 * d + 10.
      Image strip = Image.createImage(50, 5);
      Graphics stripGraphics = strip.getGraphics();
      for(int d = 0; d < 10; ++d) {
         stripGraphics.setColor(0x010101 * (20 * d + 10));
         stripGraphics.fillRect(d * 5, 0, 5, 5);
      }

      Image image = canvasImage(20, 5);
      // Value 7 in three 5-pixel cells with leading zeros reads 0, 0, 7: greys 10, 10 and 150.
      MidletUtils.drawDigits(image.getGraphics(), strip, 7, 2, 0, 5, 5, 3, true);
      assertEquals(0x010101 * 150, pixel(image, 13, 2));
      assertEquals(0x010101 * 10, pixel(image, 7, 2));
      assertEquals(0x010101 * 10, pixel(image, 1, 2));

      image = canvasImage(20, 5);
      // Without leading zeros only the last cell is drawn and the others stay white.
      MidletUtils.drawDigits(image.getGraphics(), strip, 7, 2, 0, 5, 5, 3, false);
      assertEquals(0x010101 * 150, pixel(image, 13, 2));
      assertEquals(0xFFFFFF, pixel(image, 7, 2));

      image = canvasImage(20, 5);
      // Zero still draws one digit, a 0 in the last cell.
      MidletUtils.drawDigits(image.getGraphics(), strip, 0, 2, 0, 5, 5, 3, false);
      assertEquals(0x010101 * 10, pixel(image, 13, 2));
      assertEquals(0xFFFFFF, pixel(image, 7, 2));
   }

   @Test
   public void alphaRectIsClippedAtTheEdges() {
      Image image = canvasImage(20, 20);
      Graphics graphics = image.getGraphics();
      graphics.setColor(0xFF0000);
      // Squares half off the top left, half off the bottom right and wholly outside: only parts
      // inside the image are painted.
      MidletUtils.fillAlphaRect(graphics, -5, -5, 10, 10, 255);
      MidletUtils.fillAlphaRect(graphics, 15, 15, 10, 10, 255);
      MidletUtils.fillAlphaRect(graphics, 25, 0, 10, 10, 255);
      assertEquals(0xFF0000, pixel(image, 4, 4));
      assertEquals(0xFFFFFF, pixel(image, 5, 5));
      assertEquals(0xFF0000, pixel(image, 19, 19));
      assertEquals(0xFFFFFF, pixel(image, 14, 14));
   }

   @Test
   public void shakeAlternatesAndDiesDown() {
      Graphics graphics = Image.createImage(1, 1).getGraphics();
      MidletUtils.startShake();
      int[] offsets = new int[14];
      for(int i = 0; i < offsets.length; ++i) {
         int before = graphics.getTranslateY();
         MidletUtils.applyShake(graphics);
         offsets[i] = graphics.getTranslateY() - before;
      }
      // The offset alternates direction and shrinks until it stops, and after that applyShake
      // moves nothing.
      assertArrayEquals(new int[]{3, -2, 2, -2, 2, -1, 1, -1, 1, 0, 0, 0, 0, 0}, offsets);
      assertFalse(MidletUtils.shaking);
   }

   @Test
   public void pointsLieFiftyPixelsFromTheCentre() {
      // Each point lies 50 from (100, 100): 29 gives straight up, 59 left and 89 down.
      assertArrayEquals(new int[]{100, 50}, MidletUtils.computePoint(100, 100, 29));
      assertArrayEquals(new int[]{50, 100}, MidletUtils.computePoint(100, 100, 59));
      assertArrayEquals(new int[]{100, 150}, MidletUtils.computePoint(100, 100, 89));
   }

   @Test
   public void dataFileValuesAreLittleEndianAndTrimmedUtf8() throws Exception {
      assertEquals(0x1234, MidletUtils.readShort(new byte[]{0x34, 0x12}));
      // FF FF gives -1, so the short is signed.
      assertEquals(-1, MidletUtils.readShort(new byte[]{-1, -1}));
      // Surrounding spaces are trimmed after the bytes decode as UTF-8.
      assertEquals("更多", MidletUtils.readString(" 更多 ".getBytes("UTF-8")));
   }

   @Test
   public void transformedImagesAreFlippedAndRotated() {
      Image source = Image.createRGBImage(new int[]{0xFFFF0000, 0xFF0000FF}, 2, 1, false);
      Image image = canvasImage(4, 4);
      // Transformation 2 swaps the two pixels left to right.
      MidletUtils.drawTransformed(source, image.getGraphics(), 2, 0, 0, Graphics.TOP | Graphics.LEFT);
      assertEquals(0x0000FF, pixel(image, 0, 0));
      assertEquals(0xFF0000, pixel(image, 1, 0));
      // Transformation 6 is a quarter turn counter-clockwise: the right pixel goes to the top.
      MidletUtils.drawTransformed(source, image.getGraphics(), 6, 2, 0, Graphics.TOP | Graphics.LEFT);
      assertEquals(0x0000FF, pixel(image, 2, 0));
      assertEquals(0xFF0000, pixel(image, 2, 1));
   }

   @Test
   public void dialogBreaksWrapsAndPages() {
      Dialog dialog = new Dialog();
      int lineHeight = dialog.font.getHeight();
      // A page one line high holds one line, and "#r" splits ab from cd.
      dialog.show("ab#rcd", 200, lineHeight, false, 0, 0);
      assertEquals(2, dialog.lineCount);
      assertEquals("cd", dialog.lines[1]);

      // A width of three W's wraps ten W's into 3, 3, 3 and 1, and two lines per page make 2
      // pages.
      dialog.show("WWWWWWWWWW", dialog.font.stringWidth("WWW"), 2 * lineHeight, false, 0, 0);
      assertEquals(4, dialog.lineCount);
      assertEquals("WWW", dialog.lines[0]);
      assertEquals(2, dialog.getCount());
      dialog.scrollDown();
      // Paging stops at the last page and again at page 1.
      dialog.scrollDown();
      assertEquals(2, dialog.getIndex());
      dialog.scrollUp();
      dialog.scrollUp();
      assertEquals(1, dialog.getIndex());
   }
}
