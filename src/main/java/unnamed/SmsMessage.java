package unnamed;

/**
 * Holds the data of a received SMS:
 * <p>
 * address
 * body
 * read
 * recordId 
 */
public final class SmsMessage
{
    /**
     * Plain holder; fields start as null, false and 0 until assigned.
     */
    public String address;
    public String body;
    public boolean read;
    public int recordId;
}
