// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry here serves: only what
// MidletUtils.drawTransformed calls, drawn through MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

   private final Graphics graphics;

   DirectGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   /**
    * manipulation is a rotation counter-clockwise (0, 90, 180, 270) plus 8192 for a horizontal
    * flip, applied after the rotation; it is drawn as the matching Sprite transform.
    */
   public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
      int transform;
      switch (manipulation) {
      case 90:
         transform = Sprite.TRANS_ROT270;
         break;
      case 180:
         transform = Sprite.TRANS_ROT180;
         break;
      case 270:
         transform = Sprite.TRANS_ROT90;
         break;
      case 8192:
         transform = Sprite.TRANS_MIRROR;
         break;
      case 8282:
         transform = Sprite.TRANS_MIRROR_ROT90;
         break;
      case 8372:
         transform = Sprite.TRANS_MIRROR_ROT180;
         break;
      case 8462:
         transform = Sprite.TRANS_MIRROR_ROT270;
         break;
      // Vertical flips (16384) are drawn unflipped in this stub, unlike the Nokia API, which
      // supports them.
      default:
         transform = Sprite.TRANS_NONE;
      }
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
   }
}
