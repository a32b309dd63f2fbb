package unnamed;

/**
 * A draft message saved to a draft store.
 * 
 * The record id is the id to use for referencing this particular
 * store record, to display a list or similar.
 * 
 * The flags byte holds options of the draft.
 */
public final class Draft {
	/**
	 * Defaults: empty title, null content, and -1 for unset id and flags.
	 */
	public String title = "";
	public String content = null;
	public int recordId = -1; 
	public byte flags = -1;
}
