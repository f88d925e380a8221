/*
 * Draws small arrows as a filled triangle with a one-pixel outline in a second colour. Each
 * direction method picks the three corners and hands them to one shared painter.
 */
package com.zt.str;

import javax.microedition.lcdui.Graphics;

/**
 * Small filled arrows with their tip at x, y, size pixels long and twice as wide, outlined in
 * borderColour.
 */
public final class ArrowPainter {

   public static void drawLeft(Graphics graphics, int x, int y, int colour, int borderColour, int size) {
      // The tip is at x, y and the base lies size pixels to the right, spanning y - size to y +
      // size; for example size 4 at (10, 10) gives corners (14, 6) and (14, 14).
      drawArrow(graphics, x, y, x + size, y - size, x + size, y + size, colour, borderColour);
   }

   public static void drawRight(Graphics graphics, int x, int y, int colour, int borderColour, int size) {
      drawArrow(graphics, x, y, x - size, y - size, x - size, y + size, colour, borderColour);
   }

   public static void drawUp(Graphics graphics, int x, int y, int colour, int borderColour, int size) {
      drawArrow(graphics, x, y, x - size, y + size, x + size, y + size, colour, borderColour);
   }

   public static void drawDown(Graphics graphics, int x, int y, int colour, int borderColour, int size) {
      drawArrow(graphics, x, y, x - size, y - size, x + size, y - size, colour, borderColour);
   }

   private static void drawArrow(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3, int colour, int borderColour) {
      // The fill comes first so the outline drawn over it stays visible, and the graphics is left
      // set to borderColour.
      graphics.setColor(colour);
      graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
      graphics.setColor(borderColour);
      graphics.drawLine(x1, y1, x2, y2);
      graphics.drawLine(x2, y2, x3, y3);
      graphics.drawLine(x3, y3, x1, y1);
   }
}
