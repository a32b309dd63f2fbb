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

/**
 * Textstore to save and load drafts.
 */
public final class DraftStore {

	/**
	 * Stays null until open() succeeds, so open() must run before any other method.
	 */
	public RecordStore store = null;

	/**
	 * Check if the recordstore is empty
	 * @return True if it is empty, false if records exists.
	 */
	public boolean isEmpty() {
		try {
			// A store that is not open counts as empty.
			if(this.store.getNumRecords() > 0) {
				return false;
			}
		}
		catch(RecordStoreNotOpenException ex) {
			return true;
		}
		return true;
	}

	/**
	 * Open the record store or create it if one doesn't exist.
	 */
	public void open() {
		try {
			this.store = RecordStore.openRecordStore(Main.Main.DRAFT_STORE, true);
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
	 * Add a draft to the recordstore.
	 * @param address : The recipient's address.
	 * @param content : The content of the draft, so the text message.
	 * @param languageId : The language the draft was written in.
	 */
	public void addDraft(String address, String content, byte languageId) { 
		Draft d = new Draft();
		d.address = address;
		d.content = content;
		// This -1 is what gets serialised; getDraft puts the real record id in place on read.
		d.recordId = -1; //Placeholder, the real id is set when the draft is read back.
		d.languageId = languageId;
		try {
			// Set the value and add the record
			byte[] temp = writeDraft(d);
			// The id returned by addRecord is not kept; callers get ids through listDrafts.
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
	 * Read a draft from the specified input.
	 * @param data The input to read from.
	 * @return The draft from the array of bytes.
	 */
	private static Draft readDraft(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			Draft d = new Draft();

			// Read the address and message
            d.address = dis.readUTF();
            d.content = dis.readUTF();

			// Read the recordId and the language, the recordId should be 
            // overwirred if read from bytes.
            d.recordId = dis.readInt();
            d.languageId = dis.readByte();
            dis.close();
            return d;
		}

		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Write a draft to an array of bytes.
	 * @param d the draft to store
	 * @return The array of bytes which should be added to the recordstore
	 */
	private static byte[] writeDraft(Draft d) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos= new DataOutputStream(baos);
		try {

			// Write the address and message
            dos.writeUTF(d.address);
            dos.writeUTF(d.content);

			// Write the recordId and the language, the recordId should be 
            // overwirred if read from bytes.
			dos.writeInt(d.recordId);
			dos.writeByte(d.languageId);
			dos.close();
			return baos.toByteArray();
		}
		catch(Exception e) {
			// A null address or content can't be written; the caller's catch reports it.
			throw new IOException(e.toString());
		}
	}

	/**
	 * Updates a draft
	 * @param draftID The record id of the draft
	 * @param newDraft Draft to update
	 */
	public void updateDraft(int draftID, Draft newDraft) {
		try {
			byte[] temp = writeDraft(newDraft);
			// draftID must name an existing record; the recordId written inside the bytes is not
			// used on read.
			this.store.setRecord(draftID, temp, 0, temp.length);
		} 
		catch (RecordStoreException ex) {
			ex.printStackTrace();
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Get the previously saved draft from the record.
	 * @param id The id of the draft record
	 * @return Returns the draft saved to the id specified.
	 */
	public Draft getDraft(int id) {
		// Returned as is when getRecord fails; a readDraft failure makes the result null instead.
		Draft d = new Draft();
		byte[] dl = null;
		try {
			dl = this.store.getRecord(id);
			d = readDraft(dl);
			d.recordId = id;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	/**
	 * List the drafts that have been stored in the recordstore. 
	 * @return The array of drafts, or null on failure.
	 */
	public Draft[] listDrafts() {
		Draft d;
		RecordEnumeration re = null;
		Draft[] drafts = null;
		int i = 0;
		try {
			// No filter or comparator, so enumeration order is left to the implementation; true
			// keeps it tracking store changes.
			re = this.store.enumerateRecords(null, null, true);
			int count = re.numRecords();
			drafts = new Draft[count];

			// Fill the array in reverse enumeration order
			while(re.hasNextElement()) {
				int nextID = re.nextRecordId();
				d = getDraft(nextID);
				// First enumerated goes to the last slot, e.g. with count 3 the ids fill slots 2,
				// 1, 0.
				drafts[(count - i) - 1] = d;
				i++;
			}
			re.destroy();
		}
		catch(Exception ex) {
			ex.printStackTrace();
			// Any failure discards the partial array.
			return null;
		}
		return drafts;
	}
	/**
	 * Failures such as an unknown id are only printed.
	 */
	public void deleteDraft(int draftID) {
		try {
			store.deleteRecord(draftID);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the total size of the draft records saved.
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
