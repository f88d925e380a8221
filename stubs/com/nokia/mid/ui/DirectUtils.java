// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry here serves: only what
// MidletUtils.drawTransformed calls, drawn through MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

   public static DirectGraphics getDirectGraphics(Graphics graphics) {
      return new DirectGraphics(graphics);
   }
}
