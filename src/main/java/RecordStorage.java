/*
 * Keeps one byte array per named record store. readRecord returns the first record, or null when
 * the store is empty, and creates the store if it is absent. writeRecord adds the first record or
 * overwrites it. deleteRecord removes the whole store. Every failure is rethrown as an IOException
 * carrying the store name.
 */
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class RecordStorage {
	
	public static byte[] readRecord(String name) throws IOException {
		byte[] data = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (rs.getNumRecords() >= 1) {
				data = re.nextRecord();
			}
			rs.closeRecordStore();
			return data;
		}
		catch (Exception ex) {
			throw new IOException("read('" + name + "')");
		}
	}
	
	public static void writeRecord(String name, byte[] data) throws IOException {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			// An empty store gets a new record. Otherwise the first enumerated record is replaced,
			// so the store keeps a single record.
			if (rs.getNumRecords() == 0) {
				rs.getNextRecordID();
				rs.addRecord(data, 0, data.length);
			} else {
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				int recId = re.nextRecordId();
				rs.setRecord(recId, data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception ex) {
			// If opening failed, rs is still null, and the close attempt's exception is caught by
			// the inner block.
			try {
				rs.closeRecordStore();
			}
			catch (Exception e) {
			}
			throw new IOException("write('" + name + "')");
		}
	}

	public static void deleteRecord(String name) throws IOException {
		try {
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception ex) {
			throw new IOException("write('" + name + "')");
		}
	}
}
