package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text shown in pages: "#r" breaks a line and lines wrap to the width given to show. A page is as
 * many lines as fit the height; the index counts pages from 1.
 */
final class Dialog {

   Font font = Font.getDefaultFont();
   String[] lines = new String[0];
   int lineCount;
   int linesPerPage = 1;
   int index = 1;
   int colour;
   // Characters of the page shown so far by the story's draw, and calls since all were shown.
   int shown;
   int held;
   int holdTicks;

   /**
    * flag and mode are false and 0 from every caller; this dialog has no other form.
    */
   final void show(String text, int width, int height, boolean flag, int mode, int colour) {
      this.colour = colour;
      // At least one line per page, even when the height is less than a line.
      linesPerPage = Math.max(1, height / font.getHeight());
      // Room for the most lines there can be. Each line holds at least one character, an empty
      // paragraph still takes a line, and each break uses two characters.
      lines = new String[text.length() + 1];
      lineCount = 0;
      int start = 0;
      int end;
      while((end = text.indexOf("#r", start)) >= 0) {
         wrap(text.substring(start, end), width);
         // Skips the two characters of "#r".
         start = end + 2;
      }
      wrap(text.substring(start), width);
      index = 1;
      shown = 0;
      held = 0;
   }

   // Each line takes as many characters as fit the width, and at least one.
   private void wrap(String paragraph, int width) {
      int begin = 0;
      do {
         // Start with one character, so a character wider than the width still gets a line. An
         // empty paragraph gives one empty line.
         int end = Math.min(begin + 1, paragraph.length());
         while(end < paragraph.length() && font.substringWidth(paragraph, begin, end + 1 - begin) <= width) {
            ++end;
         }
         lines[lineCount++] = paragraph.substring(begin, end);
         begin = end;
      } while(begin < paragraph.length());
   }

   final void clear() {
      lineCount = 0;
      index = 1;
      shown = 0;
      held = 0;
   }

   // Draws the current page, at most limit characters of it, and returns how many it drew.
   private int drawPage(Graphics graphics, int x, int y, int limit) {
      graphics.setColor(colour);
      graphics.setFont(font);
      int drawn = 0;
      int first = (index - 1) * linesPerPage;
      for(int i = first; i < lineCount && i < first + linesPerPage && drawn < limit; ++i) {
         String line = lines[i];
         // The last line is cut so the total drawn equals limit.
         if(drawn + line.length() > limit) {
            line = line.substring(0, limit - drawn);
         }
         // 20 is TOP | LEFT.
         graphics.drawString(line, x, y + (i - first) * font.getHeight(), 20);
         drawn += line.length();
      }
      return drawn;
   }

   final void draw(Graphics graphics, int x, int y) {
      drawPage(graphics, x, y, Integer.MAX_VALUE);
   }

   /**
    * The story's form: each call shows one more character of the page, and isDone turns true
    * holdTicks calls after the whole page is shown. mode and flag are -1 and false from its one
    * caller; this dialog has no other form.
    */
   final void draw(Graphics graphics, int x, int y, int mode, int holdTicks, boolean flag) {
      this.holdTicks = holdTicks;
      // Fewer drawn than asked means the whole page is out; from then on, calls count as held.
      if(drawPage(graphics, x, y, shown) < shown) {
         ++held;
      } else {
         ++shown;
      }
   }

   final boolean isDone() {
      // Strictly greater: true on the holdTicks+1st call after the page is complete.
      return held > holdTicks;
   }

   final int getIndex() {
      return index;
   }

   final int getCount() {
      // Rounds up: 4 lines at 2 per page give 2 pages; no lines give 0.
      return (lineCount + linesPerPage - 1) / linesPerPage;
   }

   final void scrollDown() {
      if(index < getCount()) {
         ++index;
      }
   }

   final void scrollUp() {
      if(index > 1) {
         --index;
      }
   }
}
