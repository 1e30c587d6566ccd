package ca.melrara.content.dita.types;

/**
 * Creates a singleton instance of a basic map file type.
 */
final class MapHolder
{
	
	//Class constants
	
	/** The singleton instance. */
	static final MapType instance = new MapType();
	
}
