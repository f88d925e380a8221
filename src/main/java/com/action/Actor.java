package com.action;

/**
 * Actors by index: a position, the last move as velocity, and a collision box given as an offset
 * from the position and a size.
 */
public class Actor {

   /**
    * Positions are ints, but a move is at most a byte per call.
    */
   protected int[] x;
   protected int[] y;
   /**
    * Bytes, as move takes them, so a velocity lies in -128 to 127.
    */
   protected byte[] velocityX;
   protected byte[] velocityY;
   protected byte[] boxX;
   protected byte[] boxY;
   protected byte[] boxWidth;
   protected byte[] boxHeight;

   /**
    * Every array has count entries, so indexes run 0 to count-1. Each actor starts at 0, 0, still,
    * with a zero-size box.
    */
   public Actor(int count) {
      x = new int[count];
      y = new int[count];
      velocityX = new byte[count];
      velocityY = new byte[count];
      boxX = new byte[count];
      boxY = new byte[count];
      boxWidth = new byte[count];
      boxHeight = new byte[count];
   }

   public final void setPosition(int index, int newX, int newY) {
      x[index] = newX;
      y[index] = newY;
   }

   // The move becomes the actor's velocity, so a blocked actor stands still.
   public final void move(int index, byte dx, byte dy) {
      x[index] += dx;
      y[index] += dy;
      velocityX[index] = dx;
      velocityY[index] = dy;
   }

   public final int getX(int index) {
      return x[index];
   }

   public final int getY(int index) {
      return y[index];
   }

   public final int getVelocityX(int index) {
      return velocityX[index];
   }

   public final int getVelocityY(int index) {
      return velocityY[index];
   }

   public final byte getBoxX(int index) {
      return boxX[index];
   }

   public final byte getBoxY(int index) {
      return boxY[index];
   }

   public final byte getBoxWidth(int index) {
      return boxWidth[index];
   }

   public final byte getBoxHeight(int index) {
      return boxHeight[index];
   }
}
