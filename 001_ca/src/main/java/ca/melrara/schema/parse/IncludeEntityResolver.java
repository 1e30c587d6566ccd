package ca.melrara.schema.parse;

import ca.melrara.plugin.Log;

import java.io.InputStream;
import java.util.Set;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves included and imported schemas through the loader's folders rather than their system
 * IDs.
 */
final class IncludeEntityResolver implements EntityResolver
{
	private FileSchemaLoader loader;
	private Set seen;

	IncludeEntityResolver(FileSchemaLoader loader, Set seen)
	{
		this.loader = loader;
		this.seen = seen;
	}

	@Override
	public final InputSource resolveEntity(String publicId, String systemId)
	{
		if (systemId == null) return null;
		
		String[] parts = systemId.split(":");
		String key = parts[6];
		if (seen.contains(key))  return null;	// already dealt with this one
		// Recorded before searching, so a key that is not found is not searched for again.
		seen.add(key);
		
		InputStream in;
		if ( (in = FileSchemaLoader.findResource(loader.dirs, key)) != null) return new InputSource(in);
		
		Log.write(this.getClass().getSimpleName()+".resolveEntity() can't find included schema "+key);	
		return null;
	}
}
