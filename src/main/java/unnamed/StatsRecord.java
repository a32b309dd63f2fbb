/*
 * Raw and compressed part counts plus a maximum length for statistics.
 */
package unnamed;

public final class StatsRecord
{

    public int rawParts;
    public int compressedParts;
    public int maxLength;


    public StatsRecord()
    {

    }

}
