/*
 * Describes the DITA bookmap document kind on top of the plain map kind. It supplies the root,
 * schema, DTD, content-type and display names, plus a file-type label taken from a resource
 * bundle. It also accepts a few extra element names and maps bookmap element names to container
 * node classes. Any name its switch does not handle goes to the map type's createContainer. One
 * shared instance is built lazily through BookMapHolder and returned by getBookMapInstance.
 */
package ca.melrara.content.dita.types;

import ca.melrara.html.element.SequenceElement;
import ca.melrara.editor.block.html.table.TableCaption;
import ca.melrara.editor.block.html.table.TableFoot;
import ca.melrara.editor.block.html.table.TableHead;
import ca.melrara.editor.block.html.table.TableRowBox;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.richtext.block.ChildrenBox;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.dita.DitaType;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A structure type for managing a DITA bookmap document.
 */
public final class BookMapType extends MapType
{
	
	//Class variables
	
	private static final Set<String> dateWords;
	private static final Map<String, String[]> attributesByElement;
	/** The document type name. */
	private static final String fileType2;
	static
	{
	  
	  
	  // Runs once, during class initialization, with the default locale of that moment. A missing
	  // bundle or filetype.bookmap key throws MissingResourceException, which fails initialization
	  // and leaves the class unusable. MapType is initialized first as the superclass, so its
	  // filetype.map key must also exist.
	  ResourceBundle localize = ResourceBundle.getBundle("CodexBundle", Locale.getDefault());
	  fileType2 = localize.getString("filetype.bookmap");
	  
			
		// Extra names for isKnownElement. Day, month and year have no case in createContainer, so
		// the map type builds them.
		dateWords = new HashSet<>();
			dateWords.add("completed");
			dateWords.add("day");
			dateWords.add("month");
			dateWords.add("started");
			dateWords.add("year");
			
		attributesByElement = new HashMap<>();
			attributesByElement.put("backmatter", new String[]{"query"});
			attributesByElement.put("frontmatter", new String[]{"query"});
	}
	
	//Base class members

	@Override
  public final boolean isKnownElement(String name)
	{
		// The local set is checked first, so day returns true without asking the map type; a name
		// such as chapter is answered by the inherited check.
		return (dateWords.contains(name) || super.isKnownElement(name));
	}
	
	@Override
	public final String getRootElementName() {return "bookmap";}
	
	@Override
	public final String getSchemaFile() {return "bookmap.xsd";}
	
	@Override
	public final String getContentType() {return "bookmap";}
	
	@Override
	public final String getDtdFile() {return "bookmap.dtd";}

	@Override
	public final String getDisplayName() {return "BookMap";}
	
	@Override
	public final String getFileType() {return fileType2;}

	@Override
	public final String getFormatName() {return "ditamap";}

	/**
	 * The first call loads BookMapHolder, which builds the instance; later calls return the same
	 * object. The inherited static getMapInstance still returns the plain map instance.
	 */
	public static AbstractHandlerFactory getBookMapInstance()
	{
		return BookMapHolder.instance;
	}
			
	//Constructors
	
	private BookMapType()
	{
		super();
	}
	
	/** Gives the holder class in this package access to the private constructor. */
	BookMapType(byte marker)
	{
		this();
	}
	
	//Base class methods
	
	@Override
	public final DitaType getDocType() {return DitaType.BOOKMAP;}
	/**
	 * Returns only this class's backmatter and frontmatter entries, as the shared static map
	 * itself, so a caller's change is seen by every later caller.
	 */
	@Override
	public final Map<String, String[]> getAttributeDefaults() {return BookMapType.attributesByElement;}

	@Override
	public final ParentNode createRootNode()
	{
		return (ParentNode)createNode(null, "bookmap");
	}
			
	//Utility methods
			
	@Override
	protected final ParentNode createContainer(ElementHandler handler)
	{
		ParentNode node;
		
		// Matching uses the lower-cased value, so Chapter reaches the TableHead case. Labels
		// stacked without a body share the body that follows them.
		switch (handler.getAttributeNames().toLowerCase())
		{
			//alphabetical list of group elements:
			case "abbrevlist":
			case "amendments":
			case "bibliolist":
			case "bookabstract":
			case "booklist":
			case "colophon":
			case "dedication":
			case "figurelist":
			case "indexlist":
			case "preface":
			case "tablelist":
			case "toc":
						
				node = new TableRowBox(handler);
				break;
							
			case "bookmeta":
			case "bookrights":
			case "publisherinformation":
						
				node = new ChildrenBox(handler);
				break;
						
			case "copyrfirst":
			case "copyrlast":
						
				node = new TableCaption(handler);
				break;
				
			case "started":
			case "completed":
								
				node = new TableCaption(handler);
				break;
			
			case "appendices":
			case "appendix":
			case "chapter":
			case "draftintro":
			case "part":
			case "glossarylist":
			case "trademarklist":
										
				node = new TableHead(handler);
				break;
				
			case "organization":
			case "shortdesc":
								
				node = new SequenceElement(handler);
				break;
									
			case "notices":
											
				node = new TableFoot(handler);
				break;
	
			// Unlisted names such as topicref or reltable get the map type's node classes.
			default:
				node = super.createContainer(handler);
		}	
				
		return node;
	}

}
