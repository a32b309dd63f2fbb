/*
 * Keeps SMS messages as records in a MIDP RecordStore named by Main.REC_STORE. open must run
 * before any other instance method, since each uses store, and close releases it. encodeMessage
 * serializes a message as address, body, record id and read flag, and decodeMessage reads those
 * fields back in the same order. readMessage and readAll stamp the store's own record id onto each
 * message, and updateMessage and deleteMessage take that id as their key. Most failures are
 * printed and turned into default results rather than thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SmsStore{
	public RecordStore store = null;

	public final boolean isEmpty() {
		try {
			if (store.getNumRecords() <= 0) return true;
			return false;
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
			// A store that is not open counts as empty.
			return true;
		}
	}
	
	public final void open() {
		try {
			// The true flag creates the store when it does not exist yet.
			store = RecordStore.openRecordStore(Main.Main.REC_STORE, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	public final void close() {
		try {
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} 

	public static void deleteStore() {
		// Deletion is only tried when the suite owns at least one record store.
		if (RecordStore.listRecordStores() != null) {
			try {
				RecordStore.deleteRecordStore(Main.Main.REC_STORE);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public final void addMessage(String address, String body) {
		SmsMessage s = new SmsMessage();
		s.address = address;
		s.body = body;
		// The record id is replaced by the real one when read back.
		s.recordId = -1;
		s.read = false;
		try {
			byte[] rec = encodeMessage(s);
			store.addRecord(rec, 0, rec.length);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	// Deserialize bytes read from the store into a SmsMessage
	private static SmsMessage decodeMessage(byte[] data) throws IOException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		try {
			SmsMessage msg = new SmsMessage();
			msg.address = dataInputStream.readUTF();
			msg.body = dataInputStream.readUTF();
			msg.recordId = dataInputStream.readInt();
			msg.read = dataInputStream.readBoolean();
			dataInputStream.close();
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	// Serialize SmsMessage into a byte array for writing to the store 
	private static byte[] encodeMessage(SmsMessage msg) throws IOException{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
		try {
			// Field order here must match decodeMessage; writeUTF prefixes each string with its
			// length.
			dataOutputStream.writeUTF(msg.address);
			dataOutputStream.writeUTF(msg.body);
			dataOutputStream.writeInt(msg.recordId);
			dataOutputStream.writeBoolean(msg.read);
			dataOutputStream.close();
			return outputStream.toByteArray();

		} catch (Exception e) {
			// A null address or body can't be written; the caller's catch reports it.
			throw new IOException(e.toString());
		}
	}
	
	public final void updateMessage(int index, SmsMessage msg) {
		try {
			byte[] rec = encodeMessage(msg);
			// index is a record id as stamped by readMessage, not an array position.
			store.setRecord(index, rec, 0, rec.length);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private SmsMessage readMessage(int id) {
		SmsMessage msg = new SmsMessage();
		byte[] rec = null;
		try {
			rec = store.getRecord(id);
			msg = decodeMessage(rec);
			// Exposes the record id so callers can pass it to updateMessage or deleteMessage. A
			// record that fails to decode leaves null here; one that cannot be read yields a blank
			// SmsMessage.
			msg.recordId = id;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return msg;
	}
	
	public final SmsMessage[] readAll() {
		RecordEnumeration re;
		try {
			// No filter or comparator, so enumeration order is left to the implementation; the
			// enumeration is kept updated.
			re = store.enumerateRecords(null, null, true);
			int numRecords = re.numRecords();
			SmsMessage[] msgs = new  SmsMessage[numRecords];

			int i = 0;
			while (re.hasNextElement()){
				// Slots are filled from the end, so the first enumerated record lands last in the
				// array.
				msgs[numRecords - i - 1] = readMessage(re.nextRecordId());
				++i;
			}
			re.destroy();
			return msgs;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// null, not an empty array, signals that enumeration failed.
		return null;
	}

	public final void deleteMessage(int id) {
		try {
			store.deleteRecord(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getStoreSize() {
		// This and getStoreSizeAvailable return 0 when the store cannot be queried.
		int size = 0;
		try {
			size = store.getSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public final int getStoreSizeAvailable() {
		int size = 0;
		try {
			size = store.getSizeAvailable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
}
