/*
 * Describes the plain DITA map document kind and serves as the base for the bookmap kind. It gives
 * root, schema, DTD, display and format names and a localized file-type label. It also builds a
 * table of extra attribute names per element and maps relationship-table and topic-reference
 * element names to node classes. Its methods are non-final and its constructor protected so a
 * subclass can override them. The shared instance comes from MapHolder on the first getMapInstance
 * call.
 */
package ca.melrara.content.dita.types;

import ca.melrara.dita.label.DitaHandler;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.topic.layout.ColumnGroup;
import ca.melrara.topic.layout.FolderItem;
import ca.melrara.topic.layout.GroupBox;
import ca.melrara.topic.layout.LeafItem;
import ca.melrara.topic.layout.NavTitle;
import ca.melrara.topic.layout.Table;
import ca.melrara.topic.layout.TopicRef;
import ca.melrara.topic.layout.TopicRefLink;
import ca.melrara.topic.layout.TableRow;
import ca.melrara.dita.DitaType;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A base class for managing a DITA map document.
 */
public class MapType extends DitaHandler
{
		
	//Member variables

	private static final String fileType;
	/** Bindings of additional attributes by group element. */
	private static final Map<String, String[]> attributesByElement;
	static
	{


		// Also runs before BookMapType's static block, because a superclass is initialized first;
		// a missing filetype.map key therefore breaks both kinds.
		ResourceBundle localize = ResourceBundle.getBundle("CodexBundle", Locale.getDefault());
		fileType = localize.getString("filetype.map");

		// Seven of the ten entries add query; image adds alt and longdescref, and hazardsymbol and
		// object add only longdescref.
		attributesByElement = new HashMap<>();
		attributesByElement.put("anchorref", new String[]{"query"});
		attributesByElement.put("glossref", new String[]{"query"});
		attributesByElement.put("hazardsymbol", new String[]{"longdescref"});
		attributesByElement.put("image", new String[]{"alt", "longdescref"});
		attributesByElement.put("keydef", new String[]{"query"});
		attributesByElement.put("mapref", new String[]{"query"});
		attributesByElement.put("object", new String[]{"longdescref"});
		attributesByElement.put("topicref", new String[]{"query"});
		attributesByElement.put("topicset", new String[]{"query"});
		attributesByElement.put("topicsetref", new String[]{"query"});
	}

	//Base class methods

	@Override
	public String getRootElementName()
  {
    return "map";
  }

	@Override
	public String getSchemaFile()
  {
    return "map.xsd";
  }

	@Override
	public String getDtdFile()
  {
    return "map.dtd";
  }

	@Override
	public String getDisplayName()
  {
    return "Map";
  }

	@Override
	public String getFileType()
  {
    return fileType;
  }

	@Override
	public String getFormatName()
  {
    return "ditamap";
  }

	public static AbstractHandlerFactory getMapInstance()
  {
    return MapHolder.instance;
  }

	/**
	 * Protected access lets BookMapType extend this class and lets MapHolder, in the same package,
	 * call it directly.
	 */
	protected MapType()
	{
		super();
	}

	@Override
	public DitaType getDocType()
  {
    return DitaType.MAP;
  }
	@Override
	public Map<String, String[]> getAttributeDefaults()
  {
    return attributesByElement;
  }

	@Override
	public ParentNode createRootNode()
	{
		return (ParentNode)createNode(null, "map");
	}

	//Utility methods

	@Override
	protected ParentNode createContainer(ElementHandler handler)
	{
		ParentNode node;

		// Lower-casing makes the match case-insensitive: RelRow becomes relrow and yields a
		// TableRow.
		switch (handler.getAttributeNames().toLowerCase())
		{
			case "mapref":

				node = new GroupBox(handler);
				break;

			case "relcell":
				node = new FolderItem(handler);
				break;

			case "relcolspec":
				node = new LeafItem(handler);
				break;

			case "relheader":
				node = new ColumnGroup(handler);
				break;

			case "relrow":
				node = new TableRow(handler);
				break;

			case "reltable":
				node = new Table(handler);
				break;

			case "topichead":

				node = new NavTitle(handler);
				break;

			case "topicref":

				node = new TopicRef(handler);
				break;

			case "topicset":

				node = new TopicRefLink(handler);
				break;

			// Names not listed, including those BookMapType passes up, go to DitaHandler's
			// createContainer.
			default:
				node = super.createContainer(handler);
		}

		return node;
	}

}
