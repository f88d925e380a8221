package com.se.base;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

   // The image at that resource path, or null when it can't be read.
   public static Image loadImage(String path) {
      // Any failure, such as a missing resource or bad data, is printed and becomes null.
      try {
         return Image.createImage(path);
      } catch (Exception ex) {
         System.out.println("LoadImage " + path + ":" + ex);
         return null;
      }
   }
}
