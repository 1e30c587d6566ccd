/*
 * Loads XML from a URL, file, URI, string or byte array, works out its character encoding and its
 * DitaType, and parses it into a DOM with comments outside the root and whitespace-only text
 * removed. Every instance entry point passes its bytes through detectEncoding and then
 * scanDocType. detectEncoding guesses a charset from the first four bytes and lets an encoding
 * declaration on the first line override the guess. scanDocType reads the prolog lines for a
 * PUBLIC DOCTYPE or a noNamespaceSchemaLocation. parseBytes then hands the bytes to parseSource,
 * which looks at the DOM itself when the prolog gave no type. Results are kept in instance fields
 * that the getters return, so an instance reflects its most recent call.
 */
package ca.melrara.dita;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ca.melrara.plugin.Pair;
import ca.melrara.schema.element.Element2;
import lombok.SneakyThrows;

public class XmlParser
{
	public XmlParser()
	{
	}

	/**
	 * Each getter returns what the last readDocType or parse call on this instance recorded; all
	 * are null until such a call runs, and the prolog bytes stay null when the input had no byte
	 * order mark.
	 */
	public final byte[] getPrologBytes()
	{
		return _prologBytes;
	}
	public final Charset getCharset()
	{
		return _charset;
	}
	public final DitaType getDocType()
	{
		return _docType;
	}
	public final String getSystemId()
	{
		return _systemId;
	}
	public final String getPublicId()
	{
		return _publicId;
	}
	public final String getDoctypeName()
	{
		return _doctypeName;
	}
	public final String getSchemaLocation()
	{
		return _schemaLocation;
	}

	/**
	 * Wraps the text in a throwaway CODEX element so that several top-level nodes or bare text
	 * still form one well-formed document, then returns that element's children. Null input and
	 * any configuration, syntax or read failure all yield null; the factory keeps its defaults and
	 * no encoding or doc-type state is recorded.
	 */
	public static NodeList parseFragment(String xml)
	{
		if(xml==null)return null;
		xml="<CODEX>"+xml+"</CODEX>";
		final Document xml_doc;
		final Element documentElement;
		final NodeList nodelist;

		final DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		try
		{
			final DocumentBuilder builder=factory.newDocumentBuilder();
			xml_doc=builder.parse(new InputSource(new StringReader(xml)));
			documentElement=(xml_doc.getDocumentElement());
			nodelist=documentElement.getChildNodes();
		}
		catch(ParserConfigurationException pxe){ return null; }
		catch(SAXException sxe){ return null; }
		catch(IOException eX){ return null; }
		return nodelist;
	}
	public final Document parseUrl(URL url) throws IOException
	{
		final Vector<byte[]> buffers=new Vector<byte[]>();
		// Only content returned as an InputStream is accepted; any other content object ends in
		// the IOException at the bottom.
		final Object content=url.getContent();
		if(content instanceof InputStream)
		{
			int bc;
			final InputStream inst=(InputStream)content;
			try
			{
			do
			{
				byte[] buf=new byte[BUFSIZE];
				bc=inst.read(buf);
				if(bc>0)
				{
					// A short read is trimmed to its length, so the summed chunk lengths below
					// equal the real number of bytes read.
					if(bc<BUFSIZE)
						buf=java.util.Arrays.copyOf(buf,bc);
					buffers.add(buf);
				}
			}
			while(bc!=-1);
			}
			finally
			{
				inst.close();
			}
			// A stream that yields no bytes at all is reported as a missing file.
			if(buffers.isEmpty())
				throw new FileNotFoundException("File not found.");

			int fl=0;
			for(final byte[] b:buffers)fl+=b.length;
			if(fl==0)
				throw new IOException("Failed to read file.");

			final byte[] filebuf;
			// A single chunk is used as is; otherwise the chunks are concatenated in read order
			// into one array of the summed length.
			if(buffers.size()==1)
			{
				filebuf=buffers.firstElement();
				// Read a bunch
			}
			else
			{
				int cb=0;
				filebuf=new byte[fl];
				for(final byte[] b:buffers)
					for(int a=0;a<b.length;a++)
						filebuf[cb++]=b[a];
			}
			return parseBytes(filebuf);
		}
		throw new IOException("File cannot be read.");
	}
	@SneakyThrows
	public final DitaType readDocTypeFromFile(File inputFile)
	{
		if(!inputFile.exists())
			throw new FileNotFoundException("File not found.");
		if(!inputFile.canRead())
			throw new IOException("File cannot be read.");

		try(final FileInputStream fis=new FileInputStream(inputFile))
		{
			// Cleared first so that an empty file returns null rather than the type from an
			// earlier call.
			_docType=null;
			final byte[] filebuf=new byte[BUFSIZE];
			if(fis.read(filebuf)>0)
			{
				// The buffer is always BUFSIZE long, so detectEncoding can read four bytes even
				// from a tiny file; unread positions stay zero.
				final Pair<byte[],Charset> prolog=detectEncoding(filebuf);
				_prologBytes=prolog.left;
				_charset=prolog.right;

				// Use the charset but fallback to UTF-8
				this._docType=scanDocType(filebuf,_charset==null?StandardCharsets.UTF_8:_charset);
			}
		}
		catch(final IOException xe){ throw xe; }
		return _docType;
	}
	/**
	 * Same sniffing as readDocTypeFromFile, over the stream opened from the URI's URL; toURL
	 * throws for a relative URI.
	 */
	@SneakyThrows
	public final DitaType readDocTypeFromUri(URI inputUrl)
	{
		assert inputUrl != null;

		final URL url=inputUrl.toURL();

		try(final InputStream content=url.openStream();)
		{
			if(content==null)
				throw new IOException("File cannot be read.");

			_docType=null;
			final byte filebuf[]=new byte[BUFSIZE];
			if(content.read(filebuf)>0)
			{
				final Pair<byte[],Charset> prolog=detectEncoding(filebuf);
				_prologBytes=prolog.left;
				_charset=prolog.right;

				// Use the charset but fallback to UTF-8
				this._docType=scanDocType(filebuf,_charset==null?StandardCharsets.UTF_8:_charset);
			}
		}
		catch(final IOException xe){ throw xe; }
		return _docType;
	}

	/**
	 * State from the most recent call; scanDocType resets and refills the last four on every scan.
	 */
	private byte[] _prologBytes=null;
	private Charset _charset=null;
	private DitaType _docType=null;
	private String _systemId=null;
	private String _publicId=null;
	private String _doctypeName=null;
	private String _schemaLocation=null;

	/**
	 * The string is first encoded as UTF-8 only to sniff its declaration; if that names another
	 * charset, the string is re-encoded in it so the bytes agree with what the parser will decode.
	 * For example, text declaring encoding="ISO-8859-1" is passed on as Latin-1 bytes. Input under
	 * four UTF-8 bytes skips sniffing and is then rejected by parseBytes.
	 */
	public final Document parseString(String xml) throws IOException
	{
		if(xml==null)return null;
		final byte[] bytes=xml.getBytes(StandardCharsets.UTF_8);
		final Pair<byte[],Charset> prolog=bytes.length<4?null:detectEncoding(bytes);
		return parseBytes(prolog==null||prolog.right==null?bytes:xml.getBytes(prolog.right));
	}

	/**
	 * Four bytes is the least detectEncoding can inspect. The charset found is recorded for
	 * callers, but the parser receives the raw bytes with no encoding set and detects it itself.
	 */
	public final Document parseBytes(byte[] bytes) throws IOException
	{
		if(bytes.length<4)
			throw new IOException("Bad xml.");
		final Pair<byte[],Charset> prolog=detectEncoding(bytes);
		_prologBytes=prolog.left;
		_charset=prolog.right;

		// Use the charset but fallback to UTF-8
		this._docType=scanDocType(bytes,_charset==null?StandardCharsets.UTF_8:_charset);

		if(_charset==null)_charset=StandardCharsets.UTF_8;

		return parseSource(new InputSource(new ByteArrayInputStream(bytes)));
	}
	private Document parseSource(InputSource src) throws IOException
	{
		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();

		// These requests turn off validation, external DTD loading and external general and
		// parameter entities, so a DOCTYPE pointing at a DTD does not make the parser fetch it.
		dbf.setAttribute("http://xml.org/sax/features/validation",false);
		dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		// Do not resolve external entities
		dbf.setAttribute("http://xml.org/sax/features/external-general-entities",false);
		dbf.setAttribute("http://xml.org/sax/features/external-parameter-entities",false);

		dbf.setValidating(false);
		dbf.setNamespaceAware(true);

		DocumentBuilder builder;
		try
		{
			builder=dbf.newDocumentBuilder();
		}
		catch(ParserConfigurationException pce)
		{
			// Configuration and syntax errors both surface as the same IOException.
			throw new IOException("Bad xml.");
		}

		Document doc;
		try
		{
			doc=builder.parse(src);
		}
		catch(SAXException e)
		{
			throw new IOException("Bad xml.");
		}

		// Merges adjacent text nodes first, so the whitespace test later sees each run of text as
		// one node.
		doc.normalizeDocument();

		// Only when the prolog scan gave no type is the DOM consulted, in order: a schema-location
		// attribute on the root, then a doctype with both name and system id, then the root tag
		// alone.
		if(_docType==null)
		{
			readSchemaLocationAttr(doc);
			if(_schemaLocation!=null)
			{
				_docType=DitaType.fromNamespaceUri(_schemaLocation);
			}
			else
			{
				DocumentType dt=doc.getDoctype();
				if(dt!=null)
				{
					_doctypeName=dt.getName();
					_systemId=dt.getSystemId();
				}

				// Without a doctype name and system id, fall back to the root element
				if(_doctypeName!=null&&_systemId!=null)
					_docType=DitaType.fromElementAndExtension(_doctypeName,_systemId);
				else
					_docType=DitaType.fromElement(doc.getDocumentElement().getTagName());
			}
		}

		// For DitaType.XML the flag is false, so whitespace is trimmed even inside codeblock,
		// codeph and pre.
		removeComments(doc,_docType!=DitaType.XML);

		return doc;
	}
	/**
	 * Only comments that are direct children of the Document, before or after the root, are
	 * removed; the index steps back because the live NodeList shifts after each removal.
	 */
	private void removeComments(Document doc,boolean removeSpaces)
	{
		NodeList nl=doc.getChildNodes();
		Node node;
		for(int i=0;i<nl.getLength();i++)
		{
			node=nl.item(i);
			if(node.getNodeType()==Node.COMMENT_NODE)
			{
				doc.removeChild(node);
				i--;
			}
		}
		trimWhitespaceText(doc.getDocumentElement(),0,removeSpaces);
	}
	/**
	 * pre counts the codeblock, codeph or pre ancestors when legacy is true, and text is examined
	 * only while it is zero. For example, in p > codeblock > b, the b element is visited with
	 * pre=1 and its text is kept. CDATA sections count as Text nodes here.
	 */
	private void trimWhitespaceText(Element element,int pre,boolean legacy)
	{
		String elm;
		NodeList childList=element.getChildNodes();
		for(int nodeIndex=0;nodeIndex<childList.getLength();nodeIndex++)
		{
			final Node node=childList.item(nodeIndex);
			if(node instanceof Element)
			{
				elm=((Element)node).getTagName();
				trimWhitespaceText((Element)node,pre+(legacy&&
					("codeblock".equals(elm)||
					"codeph".equals(elm)||
					"pre".equals(elm))?1:0)
				,legacy);
			}
			else if(pre==0&&node instanceof Text)
			{
				String nodeData=node.getTextContent();
				nodeData=nodeData.replace("\r\n"," "); // remove windows line breaks
				nodeData=nodeData.replace("\n"," "); // remove UNIX line breaks
				nodeData=nodeData.replaceAll("[\\s]+"," "); // remove redundent spaces
				// In mixed content such as a paragraph, a space between two inline elements on one line
				// is text; whitespace that holds a line break only indents the file.
				if(nodeData.matches("^[\\s]+$")&&(node.getTextContent().indexOf('\n')>=0||!isMixed(element)))
				{
					node.getParentNode().removeChild(node);
					// Step back because removal shifts the live child list.
					nodeIndex--;
				}
			}
		}
	}

	/**
	 * False when there is no doc type, no schema map or no entry for the tag name.
	 */
	private boolean isMixed(Element element)
	{
		final Map<String,Element2> schemas=_docType==null?null:_docType.getSchemas();
		final Element2 model=schemas==null?null:schemas.get(element.getTagName());
		return model!=null&&model.isMixed();
	}

	/**
	 * Needs at least four bytes, which every caller guarantees. Returns the BOM bytes (null when
	 * none) with the charset, or null if the guessed charset is unsupported by the runtime.
	 */
	private static Pair<byte[],Charset> detectEncoding(byte[] filebuf)
	{
		/*
		00 00 FE FF Big-endian UCS-4
		FF FE 00 00 Little-endian UCS-4
		00 00 FF FE UCS-4 byte order is 2143
		FE FF 00 00 UCS-4 byte order is 3412
		EF BB BF UTF-8
		FF FE UTF-16LE
		FE FF UTF-16BE
		3C 00 00 00 UTF-32LE without BOM
		3C is '<' 00 00 00 is '\0'

		00 3C 00 3F UTF-16BE without BOM
		00 is '\0' 3C is '<' 00 3F is '\0' '?'

		3C 00 3F 00 UTF-16LE without BOM
		3C is '<' 00 is '\0' 3F is '?' 00 is '\0'

		3C 3F 78 6D UTF-8 without BOM
		3C is '<' 3F is '?' 78 is 'x' 6D is 'm'

		4C 6F A7 94
		4C is 'L' 6F is 'o' A7 is 0xA7 94 is 0x94
		Probably EBCDIC without BOM
		*/
		byte[] prolog=null;
		final byte A=filebuf[0],B=filebuf[1],C=filebuf[2],D=filebuf[3];
		String charsetEncoding=null;
		if(A==zero&&B==zero&&C==(byte)0xFE&&D==(byte)0xFF)
		{
			charsetEncoding="UTF-32BE";
			// Big-endian UCS-4
			prolog=new byte[]{A,B,C,D};
		}
		else if(D==zero&&C==zero&&B==(byte)0xFE&&A==(byte)0xFF)
		{
			// Tested before the two-byte FF FE check below; otherwise a UTF-32LE mark would be
			// taken as UTF-16LE.
			charsetEncoding="UTF-32LE";
			// Little-endian UCS-4
			prolog=new byte[]{A,B,C,D};
		}
		else
		{
			if(A==(byte)0xFF&&B==(byte)0xFE)
			{
				charsetEncoding="UTF-16LE";
				prolog=new byte[]{A,B};
			}
			else if(A==(byte)0xFE&&B==(byte)0xFF)
			{
				charsetEncoding="UTF-16BE";
				prolog=new byte[]{A,B};
			}
			else if(A==(byte)0xEF&&B==(byte)0xBB&&C==(byte)0xBF)
			{
				charsetEncoding="UTF-8";
				prolog=new byte[]{A,B,C};
			}
			// Charsets that don't use BOMs here
			else if((A=='<'||B=='<')&&C==zero&&D==zero)
			{
				// UTF-32LE without BOM
				charsetEncoding="UTF-32LE";
			}
			else if(A==zero&&B=='<'&&C==zero&&D=='?')
			{
				// Check heuristics for XML definition line
				// UTF-16BE
				charsetEncoding="UTF-16BE";
			}
			else if(A=='<'&&B==zero&&C=='?'&&D==zero)
			{
				// Check heuristics for XML definition line
				// UTF-16LE
				charsetEncoding="UTF-16LE";
			}
			else if(A=='<'&&B=='?'&&C=='x'&&D=='m')
			{
				// Check heuristics for XML definition line
				// UTF-8
				charsetEncoding="UTF-8";
			}
			else if(A=='L'&&B=='o'&&C==(byte)0xA7&&D==(byte)0x94)
			{
				// EBCDIC
				charsetEncoding="IBM037";
			}
			else
			{
				//If we didn't detect anything, assume it is UTF-8
				charsetEncoding="UTF-8";
			}
		}

		// Look for an encoding declaration in the first line
		String Scratch1;
		try
		{
			// The buffer is decoded in the guessed charset, but only its first line, where an XML
			// declaration sits, is read.
			final BufferedReader reader=new BufferedReader(new InputStreamReader(new ByteArrayInputStream(filebuf),charsetEncoding));
			Scratch1=reader.readLine();
			reader.close();
		}
		catch(UnsupportedEncodingException e)
		{
			return null;
		}
		catch(IOException e)
		{
			// Should really never happen
			return new Pair<byte[],Charset>(prolog,Charset.forName(charsetEncoding));
		}

		final int epi;
		// A declaration with spaces around the equals sign is not matched, and the guess stands.
		if((epi=Scratch1.indexOf("encoding="))<0)
			return new Pair<byte[],Charset>(prolog,Charset.forName(charsetEncoding));

		final int epx;
		// eqi points at the quote after encoding=, is stepped past it, and the next same quote
		// ends the name; encoding="UTF-16" yields UTF-16, replacing the guess. An unknown declared
		// name makes Charset.forName throw.
		int eqi=epi+9;
		if((epx=Scratch1.indexOf(Scratch1.charAt(eqi++),eqi))<0)
			return new Pair<byte[],Charset>(prolog,Charset.forName(charsetEncoding));

		return new Pair<byte[],Charset>(prolog,Charset.forName(Scratch1.substring(eqi,epx)));
	}
	/**
	 * Lines are joined without separators, so a DOCTYPE spread over several lines becomes one
	 * string the single-line patterns can match.
	 */
	private DitaType scanDocType(byte[] filebuf,Charset charset)
	{
		// lines before the root element, and from the root element on
		String pi1,pi2;

		pi1="";pi2="";
		_schemaLocation=null;_doctypeName=null;_systemId=null;_publicId=null;

		int left=1;
		boolean readOk=true;
		// Matches the root element's first line; <?xml and <!DOCTYPE lines fail because ? and !
		// are not word characters.
		final Pattern rootPattern=Pattern.compile("^\\s*<\\w.*");
		Matcher rootElement;

		// Split the lines at the first line that starts the root element
		String s;
		try(final BufferedReader reader=new BufferedReader(new InputStreamReader(new ByteArrayInputStream(filebuf),charset)))
		{
			while((s=reader.readLine())!=null)
			{
				rootElement=rootPattern.matcher(s);
				// left never returns to 1, so every line from the root element on goes to pi2.
				if(rootElement.matches())
					left=0;

				if(left!=0)
					pi1+=s;
				else
					pi2=pi2+s;
			}
		}
		catch(Exception c){ readOk=false; }

		// A decoding or read failure leaves all four fields null and the method returns null.
		if(readOk)
		{
			s=pi1;

			Matcher pm;
			// DOCTYPE declaration to schema
			pm=doctypePattern.matcher(s);
			// Only a PUBLIC declaration with both quoted identifiers matches; a SYSTEM-only
			// DOCTYPE falls through to the schema-location search.
			if(pm.matches())
			{
				try
				{
					_doctypeName=pm.group(1);
					_publicId=pm.group(2);
					_systemId=pm.group(3);
				}
				catch(IllegalStateException e) {}
				catch(IndexOutOfBoundsException eX) {}
			}
			else
			{
				// Otherwise look for a noNamespaceSchemaLocation attribute
				pm=schemaLocationDqPattern.matcher(s);
				if(pm.matches())
				{
					_schemaLocation=pm.group(1);
				}
				else
				{
					pm=schemaLocationSqPattern.matcher(s);
					if(pm.matches())
					{
						_schemaLocation=pm.group(1);
					}
					else
					{
						// The root element's lines are searched last, double quotes before single.
						pm=schemaLocationDqPattern.matcher(pi2);
						if(pm.matches())
						{
							_schemaLocation=pm.group(1);
						}
						else
						{
							pm=schemaLocationSqPattern.matcher(pi2);
							if(pm.matches())
							{
								_schemaLocation=pm.group(1);
							}
						}
					}
				}
			}
		}
		// A schema location outranks a DOCTYPE; with neither, null makes parseSource inspect the
		// DOM.
		if(_schemaLocation!=null)
		{
			return DitaType.fromNamespaceUri(_schemaLocation);
		}
		else
		{
			if(_doctypeName!=null&&_systemId!=null)
				return DitaType.fromElementAndExtension(_doctypeName,_systemId);
		}
		return null;
	}
	/**
	 * Matches by name suffix, so a prefix such as xsi: is accepted; if several match, the one
	 * visited last wins, and with none the field is left unchanged.
	 */
	private void readSchemaLocationAttr(Document doc)
	{
		final Element documentElement=doc.getDocumentElement();
		final NamedNodeMap doc_attributes=documentElement.getAttributes();
		for(int a=0;a<doc_attributes.getLength();a++)
		{
			final Attr attr=(Attr)doc_attributes.item(a);
			final String name=attr.getName();
			if(name!=null&&name.endsWith("noNamespaceSchemaLocation"))
			{
				_schemaLocation=attr.getValue();
			}
		}
	}
	/**
	 * Groups are the doctype name, public id and system id.
	 */
	private static final Pattern doctypePattern=Pattern.compile("^.*DOCTYPE\\s+([^\\s]+)\\s+PUBLIC\\s+\"([^\"]+)\"\\s+\"([^\"]+)\".*");
	private static final Pattern schemaLocationDqPattern=Pattern.compile("^.*noNamespaceSchemaLocation\\s*=\\s*\"([^\"]+)\".*");
	private static final Pattern schemaLocationSqPattern=Pattern.compile("^.*noNamespaceSchemaLocation\\s*=\\s*'([^']+)'.*");

	/**
	 * Chunk size for URL reads and the whole window the readDocType methods scan.
	 */
	private static final int BUFSIZE=1024;
	private static final byte zero=0;
}
