package com.se.game.goods;

import javax.microedition.rms.RecordStoreException;

import unnamed.GameSaveManager;

/**
 * The hero's goods and quick-key slots, each kept in its own record store beside a save slot's
 * main record.
 */
public final class GoodsStorage {

   // How many of each kind of goods the hero carries.
   public static byte[] goods = new byte[16];
   // The kind of goods on each quick key: 7, *, 9, # and 0.
   public static byte[] slots = new byte[5];

   public static void writeGoods(int slot) {
      // The store name is the kind plus the slot, such as "goods1" for slot 1.
      GameSaveManager.writeRecord("goods" + slot, goods, goods.length);
   }

   public static void readGoods(int slot) throws RecordStoreException {
      // Replaces the array, so references to the old one stop seeing changes.
      goods = GameSaveManager.readRecord("goods" + slot);
   }

   public static void writeGoodsSlots(int slot) {
      GameSaveManager.writeRecord("goodsSlots" + slot, slots, slots.length);
   }

   public static void readGoodsSlots(int slot) throws RecordStoreException {
      slots = GameSaveManager.readRecord("goodsSlots" + slot);
   }
}
