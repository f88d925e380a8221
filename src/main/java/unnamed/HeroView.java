package unnamed;

import com.action.Actor;

/**
 * The hero, actor 0, with what a save keeps of it.
 */
public final class HeroView extends Actor {

   boolean isFemale;
   byte stateA;
   byte stateB;
   byte[] equipSlots = new byte[6];
   byte ammo;
   byte levelA;
   byte levelB;
   byte skillA;
   byte skillB;
   int exp;
   int gold;
   int hp;
   int mp;
   int atk;
   int def;
   int spd;
   int money;
   int lv;
   int hpMax;

   HeroView() {
      // A single actor, so index 0 is the only valid one.
      super(1);
      // A 12 by 12 box inside the 16-pixel cell, so the hero fits through a one-tile gap.
      boxX[0] = 2;
      boxY[0] = 2;
      boxWidth[0] = 12;
      boxHeight[0] = 12;
   }
}
