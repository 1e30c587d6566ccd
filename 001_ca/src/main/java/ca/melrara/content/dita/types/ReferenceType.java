/*
 * Describes the DITA reference document kind: root reference, matching schema and DTD files, a
 * display name and a localized file-type label. It also holds a per-element table of extra
 * attribute names. One shared instance is created lazily through ReferenceHolder and returned by
 * getReferenceInstance.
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

public final class ReferenceType extends DitaHandler
{
  //Member variables

  private static final String fileType;
  
  private static final Map<String, String[]> attributesByElement;
  static
  {
  
  
    // Read once at class initialization with the default locale; a missing bundle or
    // filetype.reference key fails initialization.
    ResourceBundle localize = ResourceBundle.getBundle("CodexBundle", Locale.getDefault());
    fileType = localize.getString("filetype.reference");

    attributesByElement = new HashMap<>();
    attributesByElement.put("hazardsymbol", new String[]{"longdescref"});
    attributesByElement.put("image", new String[]{"alt", "longdescref"});
    attributesByElement.put("object", new String[]{"longdescref"});      
  }
  
  
  //Base class methods
  
  @Override
  public final String getRootElementName() {return "reference";}
  
  @Override
  public final String getSchemaFile() {return "reference.xsd";}
  
  @Override
  public final String getDtdFile() {return "reference.dtd";}
  
  @Override
  public final String getDisplayName() {return "Reference";}

  @Override
  public final String getFileType() {return fileType;}

  public static AbstractHandlerFactory getReferenceInstance()
  {
    return ReferenceHolder.instance;
  }
  
  private ReferenceType()
  {
    super();
  }

  /** Gives the holder class in this package access to the private constructor. */
  ReferenceType(byte marker)
  {
    this();
  }

  @Override
  public final DitaType getDocType() {return DitaType.REFERENCE;}
  /**
   * Hands out the shared static map, so callers should treat it as read-only; a change there is
   * seen by every later caller.
   */
  @Override
  public final Map<String, String[]> getAttributeDefaults() {return attributesByElement;}

  @Override
  public final ParentNode createRootNode()
  {
    // The cast throws ClassCastException if createNode returns something other than a ParentNode.
    return (ParentNode)createNode(null, "reference");
  }

}
