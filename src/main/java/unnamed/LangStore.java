package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Persistent storage for a string in the "Lang_store" record store.
 */
public final class LangStore {
	/**
	 * Stays null until open() succeeds, so open() must run before any other method.
	 */
	public RecordStore store = null;

	/**
	 * Check if the the store is emtpy
	 * @return True - If the store is empty
	 */
	public boolean isEmpty() {
		try {
			// A store that is not open counts as empty, so setString then takes the add path.
			return (this.store.getNumRecords() > 0) ? false : true;
		}
		catch(RecordStoreNotOpenException ex) {
                    ex.printStackTrace();
                    return true;
		}
	}

	/**
	 * Open the record store or create it if one doesn't exist.
	 */
	public void open() {
		try {
			// Passing true creates the store when it is missing; a failure is only printed and
			// store keeps its old value.
			this.store = RecordStore.openRecordStore(Main.Main.LANG_STORE, true);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Closes the record store.
	 */
	public void close() {
		try {
			this.store.closeRecordStore();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Add a string record
	 * @param addString The string to add
	 */
	public void addString(String addString) {
		try {
			// Set the value and add the record
			byte[] temp = writeUtf(addString);
			// In a new store the first record gets id 1, the id setString and getString use.
			this.store.addRecord(temp, 0, temp.length);
		} 
		catch (RecordStoreException ex) {
			ex.printStackTrace();
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Read a string from the specified input.
	 * @param data The input to read from.
	 * @return The string from the input.
	 */
	private static String readUtf(byte[] data) throws IOException {
        
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
            // Reads the two-byte length prefix written by writeUTF, then that many encoded bytes.
            String value = dis.readUTF();
            dis.close();
            return value;
		}
        catch(Exception e) {
        	e.printStackTrace();
        	return null;
		}
	}

	/**
	 * Write a string from the specified input.
	 * @param value The input string to write to a array of bytes.
	 * @return The array of bytes which should be added to the recordstore
	 */
	private static byte[] writeUtf(String value) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos= new DataOutputStream(baos);
		try {
			// writeUTF rejects strings whose encoded form exceeds 65535 bytes; that case returns
			// null here.
			dos.writeUTF(value);
			dos.close();
			return baos.toByteArray();
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Set the string kept in the first record, adding the record
	 * if the store is empty.
	 * @param s The string to set, replacing any old value
	 */
	public void setString(String s) {
		// Only record 1 is rewritten; records added later through addString are left as they are.
		if(isEmpty()) {
			addString(s);
			return;
		}
		try {
			byte[] temp = writeUtf(s);
			this.store.setRecord(1, temp, 0, temp.length);
		} 
		catch (RecordStoreException ex) {
			ex.printStackTrace();
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Get the previously saved string from the first record
	 * @return Returns the string that was set.
	 */
	public String getString() {
		byte[] dl = null;
		// Returned when record 1 cannot be read; a decode failure in readUtf gives null instead.
		String value = "";
		try {
			dl = this.store.getRecord(1);
			value = readUtf(dl);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Get the total size of the string records saved.
	 * @return The amount of bytes that the store takes up.
	 */
	public int getStoreSize() {
		int byteLen = 0;
		try {
			// Returns 0 when the store is not open or the query fails.
			byteLen = this.store.getSize();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return byteLen;
	}

	/**
	 * Gets the total space free for records to be saved.
	 * @return Bytes available for the store to store.
	 */
	public int getFreeStoreSize() {
		int freeSpace = 0;
		try {
			// Returns 0 when the store is not open or the query fails.
			freeSpace = this.store.getSizeAvailable();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return freeSpace;
	}

}
