package com.action;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One tile map of 16-pixel tiles and the view over it. The view scrolls only inside the map, and
 * stays at 0 on a map smaller than the view.
 */
public final class TileMap {

   public static final int TILE_SIZE = 16;
   public static final int WALL = 1;
   // One colour per kind of tile, by tile value.
   static final int[] COLOURS = new int[]{0x3C6E28, 0x8C8C8C};
   /**
    * Empty until load, so width and height are 0 and getTile reports wall everywhere.
    */
   static byte[] tiles = new byte[0];
   static int columns;
   static int rows;
   static int viewX;
   static int viewY;
   public static int viewWidth;
   public static int viewHeight;

   /**
    * The map is text: one line per row of tiles, one digit per tile (0 floor, 1 wall), every row
    * as long as the first.
    */
   public static void load(InputStream stream) throws IOException {
      byte[] data = new byte[0];
      byte[] chunk = new byte[512];
      int read;
      while((read = stream.read(chunk)) > 0) {
         byte[] grown = new byte[data.length + read];
         System.arraycopy(data, 0, grown, 0, data.length);
         System.arraycopy(chunk, 0, grown, data.length, read);
         data = grown;
      }
      stream.close();

      columns = 0;
      // The first row's length: the bytes before the first one below '0', such as the line break.
      while(columns < data.length && data[columns] >= '0') {
         ++columns;
      }

      // Sized for the whole text; line breaks take no tile, so the end stays unused.
      tiles = new byte[data.length];
      int count = 0;
      for(int i = 0; i < data.length; ++i) {
         // Only digits become tiles. "000\n101\n" gives 6 tiles, 3 columns and 2 rows.
         if(data[i] >= '0' && data[i] <= '9') {
            tiles[count++] = (byte)(data[i] - '0');
         }
      }

      rows = count / columns;
      viewX = 0;
      viewY = 0;
   }

   // Pixels outside the map count as wall.
   public static int getTile(int x, int y) {
      if(x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
         return WALL;
      }

      // For x 20, y 17 on 3 columns: row 1, column 1, index 4.
      return tiles[y / TILE_SIZE * columns + x / TILE_SIZE];
   }

   public static int getWidth() {
      return columns * TILE_SIZE;
   }

   public static int getHeight() {
      return rows * TILE_SIZE;
   }

   /**
    * Not clamped, unlike scrollX and scrollY.
    */
   public static void setViewPosition(int x, int y) {
      viewX = x;
      viewY = y;
   }

   public static short toScreenX(int x) {
      return (short)(x - viewX);
   }

   public static short toScreenY(int y) {
      return (short)(y - viewY);
   }

   public static void scrollX(int dx) {
      // min comes before max: on a map narrower than the view the upper bound is negative, and max
      // lifts it to 0. A 480-wide map under a 240-wide view keeps viewX in 0 to 240.
      viewX = Math.max(0, Math.min(viewX + dx, getWidth() - viewWidth));
   }

   public static void scrollY(int dy) {
      viewY = Math.max(0, Math.min(viewY + dy, getHeight() - viewHeight));
   }

   // Fills each tile in view with the colour of its kind.
   public static void draw(Graphics graphics) {
      for(int row = viewY / TILE_SIZE; row < rows && row * TILE_SIZE < viewY + viewHeight; ++row) {
         for(int column = viewX / TILE_SIZE; column < columns && column * TILE_SIZE < viewX + viewWidth; ++column) {
            // Tile values index COLOURS, so only 0 and 1 can be drawn.
            graphics.setColor(COLOURS[tiles[row * columns + column]]);
            graphics.fillRect(column * TILE_SIZE - viewX, row * TILE_SIZE - viewY, TILE_SIZE, TILE_SIZE);
         }
      }
   }
}
