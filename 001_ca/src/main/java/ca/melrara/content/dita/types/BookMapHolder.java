package ca.melrara.content.dita.types;

/**
 * Creates a singleton instance of a bookmap file type.
 */
final class BookMapHolder
{
	
	//Class constants
	
	/**
	 * The singleton instance.
	 */
	static final BookMapType instance = new BookMapType((byte) 0);

}
