/*
 * Describes the basic DITA topic document kind: root topic, matching schema and DTD files, a
 * display name and a localized file-type label. It also keeps a per-element table of extra
 * attribute names. One shared instance is created lazily via TopicHolder and returned by
 * getTopicInstance.
 */
package ca.melrara.content.dita.types;

import ca.melrara.dita.label.DitaHandler;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.dita.DitaType;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public final class TopicType extends DitaHandler
{
  //Member variables

  private static final String fileType;
  
  private static final Map<String, String[]> attributesByElement;
  static
  {
  
  
    // Runs once at class initialization; a missing bundle or filetype.topic key makes the class
    // fail to initialize.
    ResourceBundle localize = ResourceBundle.getBundle("CodexBundle", Locale.getDefault());
    fileType = localize.getString("filetype.topic");

    // Image receives both alt and longdescref; hazardsymbol and object receive only longdescref.
    attributesByElement = new HashMap<>();
    attributesByElement.put("hazardsymbol", new String[]{"longdescref"});
    attributesByElement.put("image", new String[]{"alt", "longdescref"});
    attributesByElement.put("object", new String[]{"longdescref"});      
  }
  
  
  //Base class methods
  
  @Override
  public final String getRootElementName() {return "topic";}
  
  @Override
  public final String getSchemaFile() {return "topic.xsd";}
  
  @Override
  public final String getDtdFile() {return "topic.dtd";}
  
  @Override
  public final String getDisplayName() {return "Topic";}

  @Override
  public final String getFileType() {return fileType;}

  public static AbstractHandlerFactory getTopicInstance()
  {
    return TopicHolder.instance;
  }
  
  private TopicType()
  {
    super();
  }

  /** Gives the holder class in this package access to the private constructor. */
  TopicType(byte marker)
  {
    this();
  }

  @Override
  public final DitaType getDocType() {return DitaType.TOPIC;}
  @Override
  public final Map<String, String[]> getAttributeDefaults() {return attributesByElement;}

  @Override
  public final ParentNode createRootNode()
  {
    // The cast fails with ClassCastException if createNode does not yield a ParentNode.
    return (ParentNode)createNode(null, "topic");
  }

}
