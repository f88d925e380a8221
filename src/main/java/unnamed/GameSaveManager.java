/*
 * Saves and restores a game slot as a fixed-layout byte record in a MIDP record store whose name
 * is recordPrefix plus the slot number. A separate four-byte record named "Type" holds the
 * settings. saveGame packs the header, hero fields and lod ids with writeByte and writeInt, and
 * loadGame reads them back in the same order with bytesToInt, so the two methods must change
 * together. Goods for the same slot go through GoodsStorage. readRecord and writeRecord keep each
 * store's data in record 1, and loadHeader reads only the first four bytes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import com.se.game.goods.GoodsStorage;

public final class GameSaveManager {

	public GameSaveManager(GameCanvas game) {
		this.game = game;
	}

	public final void loadGame(int i) {
		if (GameCanvas.isSaveDisabled())
			return;
		try {
			// If the slot has no record, readRecord throws before any field is assigned, and the
			// outer catch only prints the trace.
			byte abyte0[] = readRecord((new StringBuffer()).append(recordPrefix).append(i).toString());
			int j = 0;
			MidletUtils.savedFlag = abyte0[j++];
			MidletUtils.dayOfMonth = abyte0[j++];
			MidletUtils.hourOfDay = abyte0[j++];
			MidletUtils.minuteOfHour = abyte0[j++];
			// saveGame writes 1 for female and 2 otherwise, and any value other than 1 reads back
			// as male.
			byte byte0 = abyte0[j++];
			if (byte0 == 1)
				game.heroView.isFemale = true;
			else
				game.heroView.isFemale = false;
			game.mapX = abyte0[j++];
			game.mapY = abyte0[j++];
			// These two bytes hold the hero's cell, its position divided by 16 as written by
			// saveGame.
			game.heroCellX = abyte0[j++];
			game.heroCellY = abyte0[j++];
			game.heroView.stateA = abyte0[j++];
			game.heroView.stateB = abyte0[j++];
			game.heroView.equipSlots[0] = abyte0[j++];
			game.heroView.equipSlots[1] = abyte0[j++];
			game.heroView.equipSlots[2] = abyte0[j++];
			game.heroView.equipSlots[3] = abyte0[j++];
			game.heroView.equipSlots[4] = abyte0[j++];
			game.heroView.equipSlots[5] = abyte0[j++];
			game.heroView.ammo = abyte0[j++];
			game.heroView.levelA = abyte0[j++];
			game.heroView.levelB = abyte0[j++];
			// Java evaluates arguments left to right, so the first j++ is the lowest byte,
			// matching writeInt's little-endian order. The twenty single bytes before put exp at
			// offset 20.
			game.heroView.exp = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			game.heroView.gold = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			game.heroView.hp = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			game.heroView.mp = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			game.heroView.atk = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			game.heroView.def = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			game.heroView.spd = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			game.heroView.money = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			game.heroView.lv = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			game.heroView.hpMax = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			// Ten ints end at offset 60, so the count sits at 60 to 63 and the ids start at 64.
			game.plotView.lodCount = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
			// A count of zero or less leaves lodIds and hasLodMap as they were before the load.
			if (game.plotView.lodCount > 0) {
				game.hasLodMap = true;
				game.plotView.lodIds = new int[game.plotView.lodCount];
				for (int slot = 0; slot < game.plotView.lodCount; slot++) {
					game.plotView.lodIds[slot] = bytesToInt(abyte0[j++], abyte0[j++], abyte0[j++], abyte0[j++]);
					System.out.println((new StringBuffer()).append("===lod===").append(game.plotView.lodIds[slot]).toString());
				}

				// Only the ids that the count holds are read.
				if (game.plotView.lodIds[0] == 0)
					game.flags[56] = 1;
				// A zero id in one of the first four positions sets a fixed flag. Position 3 maps
				// to flag 60, not 59.
				if (game.plotView.lodCount > 1 && game.plotView.lodIds[1] == 0)
					game.flags[57] = 1;
				if (game.plotView.lodCount > 2 && game.plotView.lodIds[2] == 0)
					game.flags[58] = 1;
				if (game.plotView.lodCount > 3 && game.plotView.lodIds[3] == 0)
					game.flags[60] = 1;
			}
			// Goods are read under the same slot number that saveGame passes to GoodsStorage.
			GoodsStorage.readGoods(i);
			GoodsStorage.readGoodsSlots(i);
			try {
				// An IOException from the loader is only printed, and loadGame still returns
				// normally.
				game.plotView.loader.startLoading("loding");
				game.plotView.loader.loadMap("lodmap");
				game.plotView.loader.finishLoading("loding");
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
		} catch (RecordStoreException recordstoreexception) {
			recordstoreexception.printStackTrace();
		}
	}

	/**
	 * Same four-field order as loadSettings. Each value keeps only its low 8 bits.
	 */
	public final void saveSettings() {
		byte abyte0[] = new byte[4];
		int i = 0;
		i = writeByte(abyte0, i, game.saveSlotA);
		i = writeByte(abyte0, i, game.saveSlotB);
		i = writeByte(abyte0, i, game.heroView.skillA);
		i = writeByte(abyte0, i, game.heroView.skillB);
		writeRecord("Type", abyte0, abyte0.length);
	}

	public final void loadSettings() {
		try {
			// A missing "Type" store makes readRecord throw, so the four settings keep their
			// current values.
			byte abyte0[] = readRecord("Type");
			int i = 0;
			game.saveSlotA = abyte0[i++];
			game.saveSlotB = abyte0[i++];
			game.heroView.skillA = abyte0[i++];
			game.heroView.skillB = abyte0[i++];
		} catch (RecordStoreException recordstoreexception) {
			recordstoreexception.printStackTrace();
		}
	}

	public final void saveGame(int i) {
		int j = game.plotView.lodCount;
		// 65 fixed bytes followed by four bytes per lod id
		byte abyte0[] = new byte[65 + j * 4];
		int k = 0;
		byte byte0 = 1;
		// The first header byte is always 1. On load it goes into MidletUtils.savedFlag.
		k = writeByte(abyte0, k, byte0);
		// Refreshes the shared day, hour and minute so the header records the moment of saving.
		MidletUtils.readClock();
		k = writeByte(abyte0, k, MidletUtils.dayOfMonth);
		k = writeByte(abyte0, k, MidletUtils.hourOfDay);
		k = writeByte(abyte0, k, MidletUtils.minuteOfHour);
		if (game.heroView.isFemale)
			k = writeByte(abyte0, k, 1);
		else
			k = writeByte(abyte0, k, 2);
		k = writeByte(abyte0, k, game.mapX);
		k = writeByte(abyte0, k, game.mapY);
		// Pixel position over 16 gives the cell, e.g. x = 100 gives 6. Only one byte is stored,
		// and it reads back signed, so cell 200 loads as -56.
		k = writeByte(abyte0, k, game.heroView.getX(0) / 16);
		k = writeByte(abyte0, k, game.heroView.getY(0) / 16);
		k = writeByte(abyte0, k, game.heroView.stateA);
		k = writeByte(abyte0, k, game.heroView.stateB);
		k = writeByte(abyte0, k, game.heroView.equipSlots[0]);
		k = writeByte(abyte0, k, game.heroView.equipSlots[1]);
		k = writeByte(abyte0, k, game.heroView.equipSlots[2]);
		k = writeByte(abyte0, k, game.heroView.equipSlots[3]);
		k = writeByte(abyte0, k, game.heroView.equipSlots[4]);
		k = writeByte(abyte0, k, game.heroView.equipSlots[5]);
		k = writeByte(abyte0, k, game.heroView.ammo);
		k = writeByte(abyte0, k, game.heroView.levelA);
		k = writeByte(abyte0, k, game.heroView.levelB);
		// Each int takes four bytes, low byte first.
		k = writeInt(abyte0, k, game.heroView.exp);
		k = writeInt(abyte0, k, game.heroView.gold);
		k = writeInt(abyte0, k, game.heroView.hp);
		k = writeInt(abyte0, k, game.heroView.mp);
		k = writeInt(abyte0, k, game.heroView.atk);
		k = writeInt(abyte0, k, game.heroView.def);
		k = writeInt(abyte0, k, game.heroView.spd);
		k = writeInt(abyte0, k, game.heroView.money);
		k = writeInt(abyte0, k, game.heroView.lv);
		k = writeInt(abyte0, k, game.heroView.hpMax);
		// The count goes before the ids so loadGame knows how many four-byte ids follow.
		k = writeInt(abyte0, k, j);
		if (j > 0) {
			for (int slot = 0; slot < j; slot++) {
				k = writeInt(abyte0, k, game.plotView.lodIds[slot]);
				System.out.println((new StringBuffer()).append("===save===").append(game.plotView.lodIds[slot]).toString());
			}

		}
		// The main record is written before the goods, so a goods failure caught below leaves the
		// hero data already stored.
		writeRecord((new StringBuffer()).append(recordPrefix).append(i).toString(), abyte0, abyte0.length);
		System.out.println((new StringBuffer()).append(MidletUtils.savedFlag).append("\u8BB0\u5F55").append(MidletUtils.dayOfMonth).append("\u65E5").append(
				MidletUtils.hourOfDay).append("\u65F6").append(MidletUtils.minuteOfHour).append("\u5206").toString());
		try {
			GoodsStorage.writeGoods(i);
			GoodsStorage.writeGoodsSlots(i);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		game.pendingTimer = 10;
	}

	/**
	 * Returns the index just past the four written bytes, e.g. 0x01020304 at index 0 writes 04 03
	 * 02 01 and returns 4.
	 */
	public final int writeInt(byte abyte0[], int i, int j) {
		if (GameCanvas.isSaveDisabled())
			return 0;
		abyte0[i++] = (byte) (j & 0xff);
		abyte0[i++] = (byte) ((j & 0xff00) >> 8);
		abyte0[i++] = (byte) ((j & 0xff0000) >> 16);
		abyte0[i++] = (byte) ((j & 0xff000000) >> 24);
		return i;
	}

	public final int writeByte(byte abyte0[], int i, int j) {
		// Keeps the low 8 bits, e.g. 300 is stored as 44.
		abyte0[i++] = (byte) (j & 0xff);
		return i;
	}

	public static final int bytesToInt(byte byte0, byte byte1, byte byte2, byte byte3) {
		// Masking each shifted byte undoes sign extension, e.g. bytes (-1, 0, 0, 0) give 255, not
		// -1.
		return byte0 & 0xff | byte1 << 8 & 0xff00 | byte2 << 16 & 0xff0000 | byte3 << 24 & 0xff000000;
	}

	/**
	 * A missing store is created empty, and getRecord(1) then throws a RecordStoreException, which
	 * callers catch as "no save". The store is closed either way.
	 */
	public static final byte[] readRecord(String s) throws RecordStoreException {
		RecordStore recordstore = null;
		recordstore = RecordStore.openRecordStore(s, true);
		byte abyte0[] = null;
		try {
			abyte0 = recordstore.getRecord(1);
		} finally {
			recordstore.closeRecordStore();
		}
		return abyte0;
	}

	public static final void writeRecord(String s, byte abyte0[], int i) {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore(s, true);
			// A new store gets its first record added so that record 1 exists before setRecord
			// writes it.
			if (recordstore.getNumRecords() == 0)
				recordstore.addRecord(abyte0, 0, i);
			recordstore.setRecord(1, abyte0, 0, i);
			recordstore.closeRecordStore();
		} catch (RecordStoreException recordstoreexception) {
			try {
				recordstore.closeRecordStore();
			} catch (Exception closeexception) {
			}
		}
	}

	/**
	 * Reads only the four header bytes for a slot listing. If reading fails, a store named by the
	 * bare prefix is opened and closed instead.
	 */
	public final void loadHeader(int i) {
		try {
			int j = 0;
			byte abyte0[] = readRecord((new StringBuffer()).append(recordPrefix).append(i).toString());
			// These MidletUtils statics are shared with loadGame and saveGame, so each call
			// overwrites whatever the previous slot left there.
			MidletUtils.savedFlag = abyte0[j++];
			MidletUtils.dayOfMonth = abyte0[j++];
			MidletUtils.hourOfDay = abyte0[j++];
			MidletUtils.minuteOfHour = abyte0[j++];
		} catch (RecordStoreException recordstoreexception) {
			try {
				RecordStore.openRecordStore(recordPrefix, true).closeRecordStore();
			} catch (RecordStoreFullException recordstorefullexception) {
				recordstorefullexception.printStackTrace();
			} catch (RecordStoreNotFoundException recordstorenotfoundexception) {
				recordstorenotfoundexception.printStackTrace();
			} catch (RecordStoreException recordstoreexception1) {
				recordstoreexception1.printStackTrace();
			}
		}
	}

	GameCanvas game;
	/**
	 * Slot store names join this prefix and the slot number, e.g. slot 2 opens "cat22".
	 */
	String recordPrefix = "cat2";
}
