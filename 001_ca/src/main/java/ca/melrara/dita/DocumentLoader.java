/*
 * Turns a file into a DOM document whose single "topic" root holds the body nodes that Apache Tika
 * extracts, and adds URI path helpers and a recursive delete. loadDocument probes the MIME type,
 * opens the file as a TikaInputStream and passes it to parseStream. parseStream picks a parser by
 * MIME prefix and collects the parser's output in a DomContentHandler. The returned nodes are then
 * moved into a fresh document. Parse and DOM failures are logged and reported as null instead of
 * thrown, and the URI helpers return null when the new URI cannot be built.
 */
package ca.melrara.dita;

import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tika.exception.TikaException;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.parser.html.HtmlParser;
import org.apache.tika.parser.pdf.PDFParser;
import org.apache.tika.parser.rtf.RTFParser;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DocumentLoader {

	/**
	 * Only the MIME prefix is checked, so "text/html; charset=UTF-8" still selects HtmlParser; a
	 * null or other type falls back to auto-detection. Returns the handler's nodes, or null after
	 * logging an IO, SAX or Tika failure, and leaves the stream open for the caller.
	 */
	public final NodeList parseStream(InputStream stream, String mimeType) {
		Parser parser;
		
		try {
			if (mimeType != null && mimeType.startsWith("text/html")) {
				parser = new HtmlParser();
			} else if (mimeType != null && mimeType.startsWith("text/rtf")) {
				parser = new RTFParser();
			} else if (mimeType != null && mimeType.startsWith("application/pdf")) {
				parser = new PDFParser();
			} else {
				parser = new AutoDetectParser();
			}
			DomContentHandler taxHandler = new DomContentHandler();
			Metadata md = new Metadata();
			ParseContext ctx = new ParseContext();
			// The application locale reaches the parser through the parse context.
			ctx.set(Locale.class, AppInfo.locale);
			parser.parse(stream, taxHandler, md, ctx);
			return taxHandler.getNodes();
		} catch (IOException e) {
			Log.write("CxTika.parse() - got IOException parsing input stream.\n"
					+ e.getMessage());
		} catch (SAXException e) {
			Log.write("CxTika.parse() - got SAXException parsing input stream.\n"
					+ e.getMessage());
		} catch (TikaException e) {
			Log.write("CxTika.parse() - got TikaException parsing input stream.\n"
					+ e.getMessage());
		}
		return null;
	}

	public final Document loadDocument(File f) {
		String mimeType = null;
		
		try {
			// If probing throws or finds nothing, mimeType stays null and parseStream auto-detects
			// the format.
			mimeType = Files.probeContentType(f.toPath());
		} catch (IOException e) {
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The new document gets one topic root that will receive every parsed node.
			Document doc = db.newDocument();
			Element topicEl = doc.createElement("topic");
			doc.appendChild(topicEl);

			NodeList contentBodyNodes;
			// try-with-resources closes the file stream before the nodes are moved, whether or not
			// parsing succeeded.
			try (InputStream in = TikaInputStream.get(f)) {
				contentBodyNodes = parseStream(in, mimeType);
			}
			if (contentBodyNodes == null) {
				return null;
			}
			// The count is fixed here so the loop runs once per original node even as the list
			// shrinks.
			int len = contentBodyNodes.getLength();

			// Each moved node leaves the list, so the first item is taken
			// every time.
			for (int i = 0; i < len; ++i) {
				Node n = contentBodyNodes.item(0);
				// adoptNode moves the node out of the handler's document; appending a node owned
				// by another document would raise a WRONG_DOCUMENT DOMException.
				doc.adoptNode(n);
				topicEl.appendChild(n);
			}
			// Normalizing merges adjacent text nodes that the move may leave side by side.
			doc.normalizeDocument();
			return doc;
		} catch (DOMException | IOException | ParserConfigurationException e) {
			Log.write("CxTika.parse() - got exception\n"
					+ e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the URI of the directory containing the given URI's path.
	 * 
	 * @param uri
	 * @return
	 */
	public static URI getParentUri(final URI uri) {
		// The decoded URI path is split with File, so the parent uses the platform separator.
		String filePath = uri.getPath();
		File f = new File(filePath);
		String parentPath = f.getParent();

		// On Windows the parent path comes back with backslashes; they become slashes and a
		// leading slash is added so the URI path stays absolute.
		if (AppInfo.isWindows) {
			parentPath = "/" + parentPath.replace('\\', '/');
		}
		try {
			// Only the path changes; scheme, user info, host, port, query and fragment are kept,
			// and a construction failure gives null.
			URI result = new URI(uri.getScheme(), uri.getUserInfo(), 
				uri.getHost(), uri.getPort(), parentPath, uri.getQuery(), 
				uri.getFragment());
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Constructs a relative path leading from the path of the first URI to
	 * the path of the second one.
	 * 
	 * @param oldURI old URI.
	 * @param newBase new URI.
	 * @return URI that is relative from the old to the new URI.
	 */
	public static URI relativize(final URI oldURI, final URI newBase) {
		// newBaseParts is split from oldURI and oldFullParts from newBase, each starting at the
		// root.
		String[] newBaseParts = splitPath(new File(oldURI.getPath()));
		String[] oldFullParts = splitPath(new File(newBase.getPath()));
		// Example: /docs/a/x.xml against /docs/b/y.xml splits to ["", "docs", "a", "x.xml"] and
		// ["", "docs", "b", "y.xml"]; names compare case-insensitively, so matches is 2, two "../"
		// follow and the result is "../../b/y.xml".
		int matches = 0;

		// look for common path
		while (matches < Math.min(newBaseParts.length, oldFullParts.length)
				&& newBaseParts[matches].equalsIgnoreCase(oldFullParts[matches])) {
			matches++;
		}

		// constructs the relative path by going up as many directories
		// as necessary to reach a common ancestor.
		StringBuilder result = new StringBuilder();
		for (int i = matches; i < newBaseParts.length; i++) {
			result.append("../");
		}

		// add the unmatched portion
		for (int i = matches; i < oldFullParts.length; i++) {
			result.append(oldFullParts[i]);
			// Slashes go only between appended names, so the result has no trailing slash.
			if (i < oldFullParts.length - 1) {
				result.append('/');
			}
		}
		// With no scheme or authority the URI is relative; it carries newBase's query and
		// fragment.
		try {
			return new URI(null, null, result.toString(), newBase.getQuery(),
					newBase.getFragment());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Walks getParentFile up to the root, inserting each name at the front; the root "/"
	 * contributes an empty name, so /a/b gives ["", "a", "b"].
	 */
	private static String[] splitPath(File file) {
		Vector<String> parts = new Vector<String>();
		do {
			parts.add(0, file.getName());
		} while ((file = file.getParentFile()) != null);
		return parts.toArray(new String[parts.size()]);
	}
	
	/**
	 * Returns true when the DeleteTreeVisitor walk finishes without an IOException, false after
	 * logging one.
	 */
	public static boolean deleteRecursively(final File dir) {
		try {
			Files.walkFileTree(dir.toPath(), new DeleteTreeVisitor());
			return true;
		} catch (IOException e) {
			Log.write("IOUtil.delete threw an exception: "
					+ e.getClass().getSimpleName() + "\n" + e.getMessage());
			return false;
		}
	}
}
