/*
 * Supplies XSOM with the content of included schemas that are named by URN. It takes the file name
 * out of the URN and searches the owning loader's folders for it. It returns null, which leaves
 * resolution to the parser, when the id is absent or too short, or when the file is not found.
 */
package ca.melrara.schema.parse;

import ca.melrara.plugin.Log;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

final class IncludeEntityResolver implements EntityResolver
{
	private FileSchemaLoader loader;

	IncludeEntityResolver(FileSchemaLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public final InputSource resolveEntity(String publicId, String systemId)
	{
		if (systemId == null) return null;
		
		String[] parts = systemId.split(":");
		// Only "urn:oasis:names:tc:dita:xsd:<file>:<version>" names a schema file.
		if (parts.length < 7) return null;
		// Index 6 is the seventh colon-separated field, the file name in the URN form above; any
		// later fields, such as the version, are ignored.
		String key = parts[6];
		
		InputStream in;
		if ( (in = FileSchemaLoader.findResource(loader.dirs, key)) != null)
		{
			// The system id lets XSOM resolve the included schema's own includes.
			InputSource source = new InputSource(in);
			source.setSystemId(systemId);
			return source;
		}
		
		Log.write(this.getClass().getSimpleName()+".resolveEntity() can't find included schema "+key);	
		return null;
	}
}
