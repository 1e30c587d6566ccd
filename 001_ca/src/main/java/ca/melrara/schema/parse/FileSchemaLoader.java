package ca.melrara.schema.parse;

import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.Log;
import ca.melrara.schema.element.Element2;
import ca.melrara.schema.scope.ScopeStack;
import ca.melrara.schema.visit.ElementBinder;
import ca.melrara.schema.visit.SchemaLoader;

import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.parser.XSOMParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An implementation of {@link SchemaLoader} which associates schema file
 * names with a given list of folders on the class path. When asked to parse a schema
 * file, the list of folders is searched sequentially for a file name matching
 * that provided to the {@link #load(String)} method. This implementation's
 * {@link #load(String)} performs all required XMLSchema parsing using
 * XSOM and then visits the schema-model elements using visitors which
 * construct the {@link Element2} instances which are returned.
 */
public class FileSchemaLoader implements SchemaLoader
{
	/**
	 * Search order for schema files: the base folder first, then the four configured subfolders.
	 */
	final File[] dirs = new File[5];

	static {
		// XSOM makes a URL of every include's location before it asks the entity resolver, and the
		// DITA schemas include by "urn:" locations. Such URLs are never opened: the resolver
		// supplies their content.
		URL.setURLStreamHandlerFactory(protocol -> !"urn".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				throw new IOException("not a resource: " + u);
			}
		});
	}
	
	/**
	 * cfgdirs must hold at least four names; only the first four are used, each resolved under
	 * base.
	 */
	public FileSchemaLoader(File base, String[] cfgdirs)
	{
		dirs[0] = base;
		for (int i=0; i<4; i++)
			dirs[i+1] = new File(base, cfgdirs[i]);
	}
	
	@Override
	public final Map<String, Element2> load(String schemaname)
	{
		// XSOM itself parses each included or imported schema (by system id) once per load.
		final XSOMParser xsparser = new XSOMParser();
		xsparser.setEntityResolver(new IncludeEntityResolver(this));

		// find the named file in any config dir and parse it
		InputStream in = null;
		// A missing schema or a parse failure is logged and yields null, not an empty map.
		if ( (in = findResource(dirs, schemaname)) == null)
		{
			Log.write(this.getClass().getSimpleName()+".process() can't find "+schemaname);
			return null;
		}
		XSSchemaSet xsschemas = null;
		try
		{
			// The system id is the base against which XSOM resolves the includes.
			InputSource source = new InputSource(in);
			source.setSystemId(findURL(dirs, schemaname));
			xsparser.parse(source);
			xsschemas = xsparser.getResult();
		}
		catch (SAXException | RuntimeException e)
		{
			Log.write(this.getClass().getSimpleName()+".process() XSOMParser threw an exception: "+e.getMessage());
			return null;
		}
		if (xsschemas == null) return null;

		// TreeMap keeps the result ordered by element name.
		Map<String, Element2> entries = new TreeMap<String, Element2>();
		
		/*
		 * XSOM gives a collection of schemas (including their
		 * includes/imports) and each schema has its own top-level
		 * element declarations.
		 */
		// process all the <element> elements
		Iterator<XSSchema> xsitr1 = xsschemas.iterateSchema();
		while (xsitr1.hasNext())
		{
			XSSchema elemschema = xsitr1.next();
			
			// Each schema gets its own scope, so top-level names from different schemas do not see
			// each other.
			ScopeStack scope = new ScopeStack();

			// Add all the top-level elements and collect them into a peer list
			
			ElementBinder elembinder = new ElementBinder();
			Iterator<?> xsitr2 = elemschema.iterateElementDecls();
			while (xsitr2.hasNext())
			{
				XSElementDecl topel = (XSElementDecl) xsitr2.next();
				Element2 typedeldecl = Element2.create(topel);
				scope.addEntry(typedeldecl);
			}
			
			// process each top-level element once all the peers are collected

			for (Element2 typedecl : scope.entries())
			{
				XSElementDecl xsel = typedecl.getDecl();
				elembinder.bind(scope, xsel, typedecl);
				// A later schema overwrites an earlier entry with the same element name.
				if (typedecl != null) entries.put(xsel.getName(), typedecl);
			}
		}
		return entries;
	}
	
	static InputStream findResource(File[] cfgdirs, String baseName)
	{
		ClassLoader loader = FileSchemaLoader.class.getClassLoader();
		for (File cfgdir : cfgdirs)
		{
			File file = new File(cfgdir, baseName);
			try
			{
				String path = file.getPath();
				// Class-loader resource names use forward slashes, so Windows separators are
				// converted.
				if (AppInfo.isWindows) path = path.replaceAll("\\\\", "/");
		
				InputStream in;
				// The first folder holding the file wins; lookup errors are ignored and the next
				// folder is tried.
				if ( (in = loader.getResourceAsStream(path)) != null) return in;
			}
			catch (Exception e) {}
		}
		return null;
	}

	/**
	 * The URL of the file that {@link #findResource} opens, as a string.
	 */
	static String findURL(File[] cfgdirs, String baseName)
	{
		ClassLoader loader = FileSchemaLoader.class.getClassLoader();
		for (File cfgdir : cfgdirs)
		{
			String path = new File(cfgdir, baseName).getPath();
			if (AppInfo.isWindows) path = path.replaceAll("\\\\", "/");
			URL url;
			if ( (url = loader.getResource(path)) != null) return url.toExternalForm();
		}
		return null;
	}

}
