/*
 * Keeps sending statistics in a record store holding one record, read and written as record 1.
 * open creates the store and, if it is empty, a first record with a default maximum length.
 * addStats adds part counts to the stored totals and setMaxLength replaces only the length; both
 * read the record, change it and write it back, or append a first record when the store is empty.
 * Records are three ints written and read by a matching pair of helpers. Failures are printed and
 * otherwise ignored, and open has to run before other calls use the store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class StatsStore {
	
	public RecordStore store;
	
	public StatsStore(){
		store = null;
	}
	
	private boolean isEmpty(){
		
            try {
                // A store that is not open counts as empty.
                if(store.getNumRecords() <= 0)
                    return true;
                else
                    return false;
            } catch(RecordStoreNotOpenException e)
            {
                e.printStackTrace();
                return true;
            }
	}

	public final void open(){
		try{
			// A new store gets one record, which record store numbering makes id 1, with maxLength
			// 152 and zero part counts.
			store = RecordStore.openRecordStore(Main.Main.STAT_STORE,true);
			

			//create the only entry
            if(isEmpty())
            {
                StatsRecord sr = new StatsRecord();
                sr.maxLength = 152;
                appendRecord(sr);
            }
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	public final void close(){
		try{
			store.closeRecordStore();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	 /**
	  * Adds a new record rather than replacing one; callers use it only on an empty store, which
	  * keeps the single record at id 1.
	  */
	 private void appendRecord(StatsRecord sr)
	    {
	        try
	        {
	            byte b[] = encodeStats(sr);
	            store.addRecord(b, 0, b.length);
	        }
	        catch (RecordStoreException rse)
	        {
	            rse.printStackTrace();
	        }
            catch(IOException e)
            {
                e.printStackTrace();
            }
	    }


    /**
     * Reads the three ints in the order encodeStats writes them; a short or damaged record gives
     * null.
     */
    private static StatsRecord decodeStats(byte[] data) throws IOException
	{
        StatsRecord result = null;
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(is);
		
		try
		{
            result = new StatsRecord();

            result.rawParts = dis.readInt();
            result.compressedParts = dis.readInt();
            result.maxLength = dis.readInt();

            dis.close();
		} 
			
		catch (Exception e) 
		{
			e.printStackTrace();
            result = null;
		}
		
		return result;
	}
	
	
	/**
	 * Writes rawParts, compressedParts and maxLength as big-endian ints, 12 bytes in all.
	 */
	private static byte[] encodeStats(StatsRecord stats) throws IOException
	{
        byte[] result;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		
		try
		{
            dos.writeInt(stats.rawParts);
            dos.writeInt(stats.compressedParts);
            dos.writeInt(stats.maxLength);
		
			dos.close();
			result = os.toByteArray();
		}
		catch (Exception e){
            result = null;
			e.printStackTrace();
		}
		
		return result;
	}

    /**
     * Adds the part counts to the stored totals; maxLength keeps its stored value. On an empty store
     * the given record becomes the first one.
     */
    public final void addStats(StatsRecord stat){
        StatsRecord stored;

        if(isEmpty())
        {
            appendRecord(stat);
            return;
        }

        try{
            // Read-modify-write of record 1, e.g. stored totals 10 and 4 plus a send counting 3
            // and 1 become 13 and 5.
            stored = getStats();
            stored.rawParts += stat.rawParts;
            stored.compressedParts += stat.compressedParts;

            byte b[] = encodeStats(stored);

            // Overwrites record 1 in place, so the store keeps a single record.
            store.setRecord(1, b, 0, b.length);

        }catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }catch(IOException e){
			e.printStackTrace();
		}
    }

    /**
     * Replaces only maxLength and keeps the part totals.
     */
    public final void setMaxLength(int maxLength){
        StatsRecord result;

        if(isEmpty())
        {
            result = new StatsRecord();
            result.maxLength = maxLength;
            appendRecord(result);
            return;
        }

        try{
            result = getStats();
            result.maxLength = maxLength;

            byte b[] = encodeStats(result);
            store.setRecord(1, b, 0, b.length);

        }catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }catch(IOException e){
			e.printStackTrace();
		}
    }

    //there is only one entry
    public final StatsRecord getStats(){

		// If reading record 1 fails, this blank record with zeros is returned; if decoding fails,
		// the result is null.
		StatsRecord result = new StatsRecord();
		byte[] data = null;
		
		try{

			data = store.getRecord(1);
			result = decodeStats(data);

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

    public final int getSize(){

        int result = 0;
        try{
            // Returns 0 when the store can't be queried, e.g. when it is not open.
            result = store.getSize();
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public final int getSizeAvailable(){
        int result = 0;

        try{
            result = store.getSizeAvailable();
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }
	

}
