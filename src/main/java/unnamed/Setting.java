package unnamed;

/**
 * Holds the data of a setting:
 * <p>
 * name
 * value
 * enabled
 * count 
 */
public final class Setting
{
    /**
     * Plain holder; fields start as null, false and 0 until assigned.
     */
    public String name;
    public String value;
    public boolean enabled;
    public int count;
}
