/*
 * Persists binary SMS whose language could not be decoded, in a record store opened by open.
 * addUndecoded packs the sender address, a record id, the language code, a read flag and the raw
 * payload into one record. getRecord and getAll decode records back, getAll returning them in
 * reverse enumeration order, and deleteRecord removes one by the id getRecord fills in. Failures
 * are printed and give null, blank or zero results instead of exceptions.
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

public final class UndecodedSmsStore {

    public RecordStore store;

    public UndecodedSmsStore(){
        store = null;
    }

    public final boolean isEmpty(){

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
                            // Creates the store if needed; unlike the statistics store it starts
                            // with no records.
                            store = RecordStore.openRecordStore(Main.Main.UNDECODED_SMS_STORE,true);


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
      * The record id is written as -1; the real id assigned by addRecord is filled in only when
      * getRecord reads the record back.
      */
     public final void addUndecoded(String address, byte lang, byte[] payload) {

         UndecodedSms sms = new UndecodedSms();
         sms.address = address;
         sms.payload = payload;
         sms.languageId = lang;
         sms.recordId = -1;
         sms.read = false;

        try
        {
            byte b[] = encodeRecord(sms);
            store.addRecord(b, 0, b.length);
        }
        catch (RecordStoreException rse)
        {
            rse.printStackTrace();
        }
        catch(IOException e){
                e.printStackTrace();
        }
    }

    private static UndecodedSms decodeRecord(byte[] data) throws IOException
    {
            UndecodedSms result=null;
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(is);
            try
            {
                    result = new UndecodedSms();

                    result.address = dis.readUTF();
                    result.recordId =  dis.readInt();
                    result.languageId = dis.readByte();
                    result.read = dis.readBoolean();
                    // Closing a ByteArrayInputStream has no effect, so available() below still
                    // reports the bytes not yet read.
                    dis.close();
                    // UTF length prefix and address, record id, language and read flag precede
                    // the payload: all that the reads above took. For a 5-character ASCII address
                    // the header is 13 bytes.
                    int headerLen = data.length - is.available();
                    // Everything after the header is the payload, copied out unchanged.
                    result.payload = new byte[data.length - headerLen];
                    System.arraycopy(data,headerLen,result.payload,0,(data.length - headerLen));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = null;
            }
            return result;
    }


    /**
     * Writes address as UTF, record id, language, read flag and then the payload bytes with no
     * length prefix, so the payload runs to the end of the record.
     */
    private static byte[] encodeRecord(UndecodedSms record) throws IOException
    {
            byte[] result;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            try
            {
                    dos.writeUTF(record.address);
                    dos.writeInt(record.recordId);
                    dos.writeByte(record.languageId);
                    dos.writeBoolean(record.read);
                    dos.write(record.payload);

                    dos.close();
                    result = os.toByteArray();

            }
            catch (Exception e)
            {
                    // A null address or payload can't be written; the caller's catch reports it.
                    throw new IOException(e.toString());
            }

            return result;

    }

     /**
      * Sets recordId to the store id so the caller can delete the record; a read failure returns a
      * blank object, a decode failure null.
      */
     private UndecodedSms getRecord(int id){

            UndecodedSms result = new UndecodedSms();
            byte[] data = null;


            try{

                data = store.getRecord(id);
                result = decodeRecord(data);
                result.recordId = id;

            }catch(Exception e){
                e.printStackTrace();
            }

            return result;
    }

    public final UndecodedSms[] getAll() {
       UndecodedSms sms;
       UndecodedSms[] smss = null;

       try{

           // No filter or comparator, so the order is whatever the enumeration gives.
           RecordEnumeration recenum = store.enumerateRecords(null,null,true);
           int count = recenum.numRecords();
           smss = new UndecodedSms[count];

           int index = 0;
           while(recenum.hasNextElement())
           {

               sms = getRecord(recenum.nextRecordId());
               // Fills from the end, reversing the enumeration order: with 3 records the first
               // goes to index 2 and the last to index 0.
               smss[count - index - 1] = sms;
               index++;
           }
           recenum.destroy();
       }
       catch(Exception e)
       {
           e.printStackTrace();
           // Any failure discards the partly filled array and returns null.
           smss = null;
       }

       return smss;

    }

   /**
    * Takes the store id set by getRecord; failures, such as an unknown id, are only printed.
    */
   public final void deleteRecord(int id)
    {
        try
        {

            store.deleteRecord(id);

        }
        catch(Exception re){re.printStackTrace();}
    }

   /**
    * Both size queries return 0 when the store can't be asked.
    */
   public final int getSize(){

        int result = 0;
        try{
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
