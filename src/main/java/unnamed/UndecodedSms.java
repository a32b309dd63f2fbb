package unnamed;

/**
 * recordId holds -1 until UndecodedSmsStore loads it from a record.
 */
public final class UndecodedSms {
    public String address = "";
    public byte[] payload = null;
    public int recordId = -1;      // this shall be used to save this sms
    public boolean read;
    public byte languageId = -1;

    public UndecodedSms(){
        read = false;
    }

}
