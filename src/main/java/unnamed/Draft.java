package unnamed;

/**
 * A draft message saved to a draft store.
 * 
 * The record id is the id to use for referencing this particular
 * store record, to display a list or similar.
 * 
 * The language id byte names the language the draft was written in.
 */
public final class Draft {
	/**
	 * Defaults: empty address, null content, and -1 for unset id and language.
	 */
	public String address = "";
	public String content = null;
	public int recordId = -1; 
	public byte languageId = -1;
}
